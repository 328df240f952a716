package com.fenvetro.toschart.model.persistence;

/**
 * Unchecked failure to encode or decode a saved chart.
 */
public class CoderException extends RuntimeException {

    public CoderException(String message) {
        super(message);
    }

    public CoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public CoderException(Throwable cause) {
        super(cause);
    }
}
