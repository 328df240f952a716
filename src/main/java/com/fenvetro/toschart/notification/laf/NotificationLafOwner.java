package com.fenvetro.toschart.notification.laf;

import com.fenvetro.toschart.laf.BackgroundLafOwner;

/**
 * Additional capabilities for LAF needed for notifications.
 */
public interface NotificationLafOwner extends BackgroundLafOwner {
    /**
     * Supplies the notification icons and colour to painters and the popup.
     */
    NotificationLookAndFeel getNotificationLookAndFeel();
}
