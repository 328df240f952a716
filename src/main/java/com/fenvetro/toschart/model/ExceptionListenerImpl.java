/*
 * Collects exceptions reported during java.beans serialization. NoSuchMethodException is only
 * logged at debug level. The first other exception is kept along with its message, and later ones
 * only set the error flag. getExceptionText joins that message with the first exception's string
 * form and stack trace.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;

import java.beans.ExceptionListener;
import java.util.Arrays;

public class ExceptionListenerImpl implements ExceptionListener {

    private static final Logging log = Logging.getLogging(ExceptionListenerImpl.class);
    private boolean hasError;

    private String exceptionText = "";
    private Exception firstException;

    static {
        // this listener is used for serialize/deserialize exceptions
        // such exceptions shouldn't be printed with stacktrace
        log.configureDebugEnabled(false);
    }

    public void exceptionThrown(Exception e) {
        final String message = e.getMessage();
        if (e instanceof NoSuchMethodException) {
            // we ignore no such methods
            if (log.debugEnabled())
                log.debug(message);
        } else {
            // Only the first error adds its message. For example, failures A then B give "msgA\n"
            // followed by A and its stack trace, and B's message is dropped. A null message
            // appends "null\n".
            if (!hasError) {
                firstException = e;
                exceptionText = exceptionText + message + "\n";
            }
            hasError = true;
        }
    }

    public boolean isHasError() {
        return hasError;
    }

    private String getFirstExceptionText() {
        if (firstException != null) {
            return " " + firstException + " " + Arrays.toString(firstException.getStackTrace());
        } else {
            return "";
        }
    }

    public Exception getFirstException() {
        return firstException;
    }

    public String getExceptionText() {
        return exceptionText + getFirstExceptionText();
    }
}
