package es.lannefen.canigo.services.web.lists;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listas dinamicas. Transparencia de buit <-> null
 */
public class DynaList extends ArrayList {

  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** Constante de clase de los objetos a crear por defecto */
  private final Class contentClass;

  /** Acumulador de iteradores activos, por referencias debiles */
  private List activeIterators;

  /**
   * Constructor
   */
  public DynaList() {
    this.activeIterators = new ArrayList();
    this.contentClass = Object.class;
  }

  /**
   * Constructor
   * @param clazz Clase de los objetos a crear por defecto
   */
  public DynaList(Class clazz) {
    this.activeIterators = new ArrayList();
    this.contentClass = clazz;
  }

  /**
   * Constructor
   * @param clazz Clase de los objetos a crear por defecto
   * @param dades Datos iniciales
   */
  public DynaList(Class clazz, Collection dades) {
    this(clazz);
    if (dades != null) {
      Iterator it = dades.iterator();
      while (it.hasNext()) {
        Object item = it.next();
        // Null items are dropped, so the initial list has no gaps.
        if (item != null) {
          this.add(item);
        }
      }
    }
  }

  /**
   * Constructor
   * @param clazz Clase de los objetos a crear por defecto
   * @param dades Mapa con datos iniciales
   */
  public DynaList(Class clazz, Map dades) {
    this(clazz);
    if (dades != null) {
      Iterator it = dades.keySet().iterator();
      while (it.hasNext()) {
        // Only the values are copied, in the key set's iteration order, and null values are
        // skipped.
        Object item = dades.get(it.next());
        if (item != null) {
          this.add(item);
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see java.util.ArrayList#get(int)
   */
  public Object get(int index) {
    Object obj = null;
    try {
      obj = super.get(index);
      if (obj == null && !this.locked()) {
        try {
          // contentClass needs an accessible no-argument constructor. Otherwise get returns null
          // and stores nothing.
          obj = contentClass.newInstance();
          // Inserting and then removing the shifted null replaces the slot in place, so the size
          // is unchanged.
          this.add(index, obj);
          this.remove(index + 1);
        } catch (IllegalAccessException ex) {
          //
        } catch (InstantiationException ex) {
          //
        }
      }
    } catch (IndexOutOfBoundsException sizeEx) {
      // Reading past the end grows the list. With size 2 and index 5, slots 2 to 4 get null and
      // slot 5 gets a new instance, giving size 6.
      try {
        obj = contentClass.newInstance();
        // De momento nulo
        for (int i = super.size(); i < index; i++) {
          this.add(null);
        }
        this.add(obj);
      } catch (IllegalAccessException ex) {
        //
      } catch (InstantiationException ex) {
        //
      }
    }
    return obj;
  }

  /**
   * @return Convierte a un Set.
   */
  public Set toSet() {
    // Nulls are dropped, and duplicates collapse according to the elements' equals and hashCode.
    Set result = new HashSet();
    Iterator it = this.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj != null) {
        result.add(obj);
      }
    }
    return result;
  }

  /**
   * @return Convierte a un List.
   */
  public List toList() {
    List result = new ArrayList();
    Iterator it = this.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (obj != null) {
        result.add(obj);
      }
    }
    return result;
  }

  /**
   * Elimina los nulls
   *
   * @return La DynaList sin nulls
   */
  public DynaList removeNulls() {
    // Drops every element isEmptyObject reports as empty, not only nulls. This list is left
    // unchanged.
    DynaList result = new DynaList(this.contentClass);
    Iterator it = this.iterator();
    while (it.hasNext()) {
      Object obj = it.next();
      if (!isEmptyObject(obj)) {
        result.add(obj);
      }
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.util.ArrayList#iterator()
   */
  public Iterator iterator() {
    // Each iterator registers itself, and while any is registered get leaves null slots unfilled.
    // It unregisters when hasNext returns false; one left early stops counting once it is no
    // longer referenced and has been garbage collected.
    return new DynaListIterator(super.iterator());
  }

  /*
   * (non-Javadoc)
   * @see java.util.ArrayList#indexOf(java.lang.Object)
   */
  public int indexOf(Object obj) {
    for (int i = 0; i < super.size(); i++) {
      Object ob = super.get(i);
      // Null elements never match, so indexOf(null) always returns -1.
      if (ob != null && ob.equals(obj)) {
        return i;
      }
    }
    return -1;
  }

  /*
   * (non-Javadoc)
   * @see java.util.ArrayList#size()
   */
  public int size() {
    return super.size();
  }

  /**
   * @return La clase por defecto a crear
   */
  public Class getContentClass() {
    return this.contentClass;
  }

  /**
   * @return Indica si no se pueden expander los elementos.
   */
  private boolean locked() {
    synchronized (DynaListIterator.class) {
      // Iteradores abandonados antes del final y ya recogidos
      for (Iterator it = this.activeIterators.iterator(); it.hasNext();) {
        if (((Reference) it.next()).get() == null) {
          it.remove();
        }
      }
      return !this.activeIterators.isEmpty();
    }
  }

  /**
   * Verifica si un objeto esta vacio o no.
   *
   * @param obj Objeto a comprobar
   * @return True si el objeto es nulo o todas sus propiedades están vacias. Un Number o un String nunca se considera vacio.
   */
  private boolean isEmptyObject(Object obj) {
    if (obj == null) {
      return true;
    }
    if ((obj instanceof Number) || (obj instanceof String)) {
      return false;
    }
    BeanInfo bi = null;
    try {
      bi = Introspector.getBeanInfo(obj.getClass());
    } catch (IntrospectionException ex) {
      throw new RuntimeException("Could not get BeanInfo for object: " + obj, ex);
    }
    PropertyDescriptor[] descriptors = bi.getPropertyDescriptors();
    for (int i = 0; i < descriptors.length; i++) {
      // Properties without a getter, and getClass, are ignored.
      if (descriptors[i].getReadMethod() == null || descriptors[i].getName().equals("class")) {
        continue;
      }
      try {
        // A getter that throws is skipped as if empty. Any other non-null value that is not a
        // String, such as 0 or false, makes the object non-empty.
        Object value = descriptors[i].getReadMethod().invoke(obj, null);
        if (value == null) {
          continue;
        }
        if (value instanceof String) {
          String s = (String) value;
          if (!s.equals("")) {
            return false;
          }
        } else return false;
      } catch (Exception ex) {
      }
    }
    return true;
  }

  /**
   * Iterador para las listas dinámicas
   *
   * Cada vez que se genera un iterador se lo mete en una lista.
   * Cada vez que se termina de iterar, se elimina del listado.
   */
  private class DynaListIterator implements Iterator {

    /** Objeto al que se delega la logica */
    private Iterator delegate = null;

    /** Registro del iterador, que no lo mantiene vivo */
    private final Reference registration = new WeakReference(this);

    /**
     * Constructor
     * 
     * @param aDelegate Objeto al que se delega la logica.
     */
    private DynaListIterator(final Iterator aDelegate) {
      this.delegate = aDelegate;
      // Registrar iterador
      synchronized (DynaListIterator.class) {
        // The lock is the shared class object, common to every DynaList instance. locked() first
        // drops the registrations of iterators already collected.
        DynaList.this.locked();
        DynaList.this.activeIterators.add(this.registration);
      }
    }

    @Override
    public boolean hasNext() {
      boolean hasNext = this.delegate.hasNext();
      if (!hasNext) {
        // Desregistrar iterador
        synchronized (DynaListIterator.class) {
          DynaList.this.activeIterators.remove(this.registration);
        }
      }
      return hasNext;
    }

    @Override
    public Object next() {
      return this.delegate.next();
    }

    @Override
    public void remove() {
      this.delegate.remove();
    }
  }
}
