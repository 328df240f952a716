package com.fenvetro.toschart.facade;

/**
 * Host hook for sharing the current chart with other traders.
 */
public interface SharingService {
    /**
     * Outputs whether sharing with other traders is enabled
     * @return {@code true} if sharing enabled, {@code false} otherwise.
     */
    boolean isSharingEnabled();

    /**
     * Performs sharing action
     */
    void shareChart();

}
