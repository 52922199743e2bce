// Stand-in for the ITLM toolkit's exception.
package com.ibm.it.rome.xslm.Exceptions;

public class ITLMException extends Exception {
	public ITLMException(String message) {
		super(message);
	}
}
