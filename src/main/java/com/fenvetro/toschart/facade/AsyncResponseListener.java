package com.fenvetro.toschart.facade;

/**
 * Listener that will be notified about async request completion
 */
public interface AsyncResponseListener<T> {
    /**
     * Invoked when request was completed.
     *
     * @param response result of the request.
     */
    void requestCompeted(T response);
}
