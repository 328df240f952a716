/*
 * Wraps another notification service so that each message or sound request is queued onto the
 * Swing event dispatch thread, and the call returns without waiting for the delegate.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.facade.ExternalNotificationService;

import javax.swing.SwingUtilities;

/**
 * Runs the delegate's actions on the Swing event dispatch thread
 */
public class ExternalNotificationServiceRunner implements ExternalNotificationService {

    private final ExternalNotificationService delegate;

    public ExternalNotificationServiceRunner(ExternalNotificationService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void sendMessage(String message) {
        // invokeLater queues the call even when it is made on the event dispatch thread, so
        // delivery is always deferred but keeps call order.
        SwingUtilities.invokeLater(() -> delegate.sendMessage(message));
    }

    @Override
    public void playSound(String sound) {
        SwingUtilities.invokeLater(() -> delegate.playSound(sound));
    }
}
