package com.fenvetro.toschart.drawings.service;

/**
 * Functional interface for listener of {@link DrawingsService}
 * events
 */
@FunctionalInterface
public interface DrawingsServiceListener {
    /**
     * LocalDrawingsService calls this synchronously, inside the changing method and after the
     * state change.
     */
    void processDrawingsEvent(DrawingsEvent event);
}
