/*
 * Unchecked RuntimeException with an optional detail message. Callers need not declare or catch
 * it.
 */
package com.beltenex.adLibrary.exception;

public class MissingAdUrlParameterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MissingAdUrlParameterException() {
    }

    public MissingAdUrlParameterException(final String detailMessage) {
        super(detailMessage);
    }

}
