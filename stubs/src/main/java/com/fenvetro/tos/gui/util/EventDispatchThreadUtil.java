// Stand-in for the trading platform's Swing thread check.
package com.fenvetro.tos.gui.util;

import com.fenvetro.logging.Logging;

import javax.swing.SwingUtilities;

/**
 * Checks that code meant for the Swing event dispatch thread runs there.
 */
public final class EventDispatchThreadUtil {

    private static final Logging log = Logging.getLogging(EventDispatchThreadUtil.class);

    private EventDispatchThreadUtil() {
    }

    /** Logs a warning naming the caller when called from another thread. */
    public static void checkEventDispatchThread() {
        if (!SwingUtilities.isEventDispatchThread()) {
            String caller = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()
                    .map(f -> f.getClassName() + "." + f.getMethodName()).orElse("?"));
            log.warn(caller + " called outside the event dispatch thread, in " + Thread.currentThread().getName());
        }
    }
}
