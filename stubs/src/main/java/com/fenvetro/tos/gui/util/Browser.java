// Stand-in for the trading platform's web browser launcher.
package com.fenvetro.tos.gui.util;

import com.fenvetro.logging.Logging;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens links in the system browser.
 */
public final class Browser {

    private static final Logging log = Logging.getLogging(Browser.class);

    private Browser() {
    }

    /**
     * Opens the URL with the desktop's browser. Where there is none (headless, no desktop
     * support) or the URL is bad, the URL is logged instead.
     */
    public static void openURL(String url) {
        try {
            if (!java.awt.GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            log.info("No browser to open " + url);
        } catch (Exception e) {
            log.warn("Cannot open " + url, e);
        }
    }
}
