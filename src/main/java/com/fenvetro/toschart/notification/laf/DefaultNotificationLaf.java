/*
 * Supplies the default notification look: an exclamation icon for the normal and hover states,
 * each taken from IconInfo, and a foreground colour read from the Swing defaults at construction.
 */
package com.fenvetro.toschart.notification.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIDefaults;

public class DefaultNotificationLaf implements NotificationLookAndFeel {
    public static final IconInfo EXCLAMATION = new IconInfo("icon_exclamation.png", false,
            DefaultNotificationLaf.class);
    public static final IconInfo EXCLAMATION_OVER = new IconInfo("icon_exclamation_over.png", false,
            DefaultNotificationLaf.class);

    private final Color color;

    public DefaultNotificationLaf(UIDefaults defaults) {
        // The colour is read once here, so later changes to the defaults are not seen;
        // UIDefaults.getColor returns null when the key holds no Color.
        this(defaults.getColor("TextArea.foreground"));
    }

    private DefaultNotificationLaf(Color color) {
        this.color = color;
    }

    @Override
    public Icon getNotificationIcon() {
        // The icon is fetched from IconInfo on every call rather than cached in this class.
        return EXCLAMATION.getSizeDependentIcon();
    }

    @Override
    public Icon getNotificationOnHoverIcon() {
        return EXCLAMATION_OVER.getSizeDependentIcon();
    }

    @Override
    public Color getNotificationForeground() {
        return color;
    }
}
