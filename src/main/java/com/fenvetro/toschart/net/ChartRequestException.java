package com.fenvetro.toschart.net;

/**
 * Exception that will be thrown when there's any error with parsing chart request.
 */
public class ChartRequestException extends Exception {
    private static final long serialVersionUID = 8355574902623989971L;

    public ChartRequestException(String message) {
        super(message);
    }

    public ChartRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message is taken from the cause.
     */
    public ChartRequestException(Throwable cause) {
        super(cause);
    }
}
