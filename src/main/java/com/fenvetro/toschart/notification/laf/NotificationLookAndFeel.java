/*
 * Supplies the normal and hover notification icons and the notification text colour.
 */
package com.fenvetro.toschart.notification.laf;

import java.awt.Color;

import javax.swing.Icon;

public interface NotificationLookAndFeel {
    Icon getNotificationIcon();

    Icon getNotificationOnHoverIcon();

    Color getNotificationForeground();
}
