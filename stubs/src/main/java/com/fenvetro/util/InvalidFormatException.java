// Stand-in for the format exception of the maker's utility library.
package com.fenvetro.util;

/**
 * Thrown when a string does not have the expected format.
 */
public class InvalidFormatException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public InvalidFormatException(String message) {
        super(message);
    }

    public InvalidFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
