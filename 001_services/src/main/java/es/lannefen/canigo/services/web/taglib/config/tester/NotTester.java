/*
 * Inverts the result of a wrapped tester, which is supplied through the constructor or setDelegate
 * before execute is called.
 */
package es.lannefen.canigo.services.web.taglib.config.tester;

import java.io.Serializable;

/**
 * Tester that performs negation of a delegate tester
 *
 */
public class NotTester implements Tester, Serializable {

	private static final long serialVersionUID = 1L;
	private Tester delegate;

	public NotTester() {}

	public NotTester(Tester delegate) {
		this.delegate = delegate;
	}

	public boolean execute(Object anObj, Object aValue) {
		// An instance built with the no-argument constructor has no delegate until one is set, so
		// execute throws here instead.
		if (delegate == null) {
			throw new IllegalStateException("Delegate tester must be set");
		}
		return !delegate.execute(anObj, aValue);
	}

	public Tester getDelegate() {
		return delegate;
	}

	public void setDelegate(Tester delegate) {
		this.delegate = delegate;
	}
}
