package es.lannefen.canigo.services.web.taglib.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that represents a dinamic item. A dinamic item
 * is an item which has tests that must be evaluated in
 * order to be rendered or not.
 *
 * It holds a list of tests which is applied to an object
 * which is passed as a parameter of the method. It is considered that
 * the items is enabled if all the tests return true.
 * 
 *
 */
public class DynamicItem extends SecuredItem implements Serializable{
	
	/**
	 * Serial version. 
	 */
	private static final long serialVersionUID = 1L;
	
	protected List tests = new ArrayList();

	/**
	 * Method to test the tests with a given
	 * populated object.
	 * 
	 * Item is enabled only if all the tests return
	 * true.
	 * 
	 * @param populatedValue: Object to test
	 * @return true if the item is enabled
	 */
	public boolean isEnabled(Object populatedValue) {
		
		// Stops at the first failing test, so later tests are not run; an empty list makes the
		// item enabled. Roles are not checked here; isAllowed in SecuredItem does that.
		Iterator it = tests.iterator();
		
		while (it.hasNext()) {
			Test currentTest = (Test)it.next();
			if (!currentTest.test(populatedValue)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Adds a new test to the list of tests to be executed
	 * 
	 * @param test: a Test.
	 */
	public void addTest(Test test) {
		this.tests.add(test);
	}
	
	public List getTests() {
		return tests;
	}

	public void setTests(List tests) {
		this.tests = tests;
	}
	
}
