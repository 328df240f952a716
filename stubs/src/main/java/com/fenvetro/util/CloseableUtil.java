// Stand-in for the close helper of the maker's utility library.
package com.fenvetro.util;

import com.fenvetro.logging.Logging;

/**
 * Closes resources quietly.
 */
public class CloseableUtil {
    private static final Logging log = Logging.getLogging(CloseableUtil.class);

    private CloseableUtil() {}

    /**
     * Closes the resource if it is not null; a failure is logged, not thrown.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception e) {
            log.error("Failed to close " + closeable, e);
        }
    }
}
