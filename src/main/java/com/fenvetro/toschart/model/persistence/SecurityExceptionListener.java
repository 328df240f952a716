/*
 * Wraps another exception listener and rethrows any SecurityException, so it escapes the decoder
 * instead of being recorded. Every other exception goes to the wrapped listener unchanged.
 */
package com.fenvetro.toschart.model.persistence;

import java.beans.ExceptionListener;

public class SecurityExceptionListener implements ExceptionListener {

    private final ExceptionListener baseListener;

    public SecurityExceptionListener(ExceptionListener baseListener) {
        this.baseListener = baseListener;
    }

    @Override
    public void exceptionThrown(Exception e) {
        if (e instanceof SecurityException) {
            throw (SecurityException) e;
        }
        baseListener.exceptionThrown(e);
    }
}
