/*
 * Posts and clears chart notices about unsupported patterns and trading-hours-only sessions.
 */
package com.fenvetro.toschart.patterns.mixins;

public interface PatternsUiNotificationService {
    
    void notifyPatternsNotSupported();
    
    void notifyDisabledExtendedTradingSessions();
    
    void clearPatternsNotifications();
    
}
