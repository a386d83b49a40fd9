/*
 * Wraps a Spring Errors object and exposes only its complete error list and error count, each read
 * from the wrapped instance on every call.
 */
package es.lannefen.canigo.services.webflow.validation;

import java.util.List;

import org.springframework.validation.Errors;

public class BindingResultAdapter {

	private Errors bindingResults;

	public BindingResultAdapter(Errors bindingResults) {
		this.bindingResults = bindingResults;
	}

	/**
	 * Returns the wrapped Errors list as is, untyped.
	 */
	public List getAllErrors() {
		return bindingResults.getAllErrors();
	}

	public int getErrorCount() {
		return bindingResults.getErrorCount();
	}

}
