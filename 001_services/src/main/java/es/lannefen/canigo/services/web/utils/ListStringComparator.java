/*
 * Orders strings with a US-locale Collator at primary strength, so case and accents are ignored
 * and "Apple" and "apple" compare equal. orderListString sorts a collection by copying it into a
 * TreeSet built on this comparator, where allowRepeats decides whether such equal strings are all
 * kept or only the first.
 */
package es.lannefen.canigo.services.web.utils;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class ListStringComparator implements Comparator {
    boolean allowRepeats = true;
    
    public ListStringComparator() {
    }
    
    public ListStringComparator(boolean allowRepeats) {
        this.allowRepeats = allowRepeats;
    }
    
    public int compare(Object o1, Object o2) {
        int result = 0;
        
        try {
            Collator c = Collator.getInstance(Locale.US);
            c.setStrength(Collator.PRIMARY);
            result = c.compare((String) o1, (String) o2);
            // never report equality so a TreeSet keeps duplicates
            if (this.allowRepeats && result == 0) {
                result = 1;
            }
        } catch (Exception e) {}
        return result;
    }
    
	public static Collection orderListString(Collection in, 
			boolean allowRepeats) throws Exception {
		Set retorn = null;
		
		// Null or empty input returns null, not an empty collection.
		if (in != null && in.size() != 0) {
            retorn = new TreeSet(new ListStringComparator(allowRepeats));
			retorn.addAll(in);
		}

		return retorn;
	}
}
