package com.ibm.annap.barcode.parser;

/**
 * Exception thrown during parsing of a bar code.
 *
 *
 */
public class BarCodeParserException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message text; there is no constructor that takes a cause.
	 */
	public BarCodeParserException(final String message) {
		super(message);
	}

}
