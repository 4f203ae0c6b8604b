/*
 * Unchecked exception with an optional detail message. isAdLibrarySetupComplete declares it so
 * that subclasses may throw it.
 */
package com.beltenex.adLibrary.exception;

public class AdLibrarySetupNotCompletedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AdLibrarySetupNotCompletedException() {
	}

    public AdLibrarySetupNotCompletedException(final String detailMessage) {
        super(detailMessage);
    }

}
