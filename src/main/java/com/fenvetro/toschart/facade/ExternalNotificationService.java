package com.fenvetro.toschart.facade;

/**
 * Defines signatures of the methods related to showing messages and playing sounds.
 */
public interface ExternalNotificationService {

    /**
     * Adds a message to the message summary accessed from the "info bell"
     */
    void sendMessage(String message);

    /**
     * Plays a sound with the specified name.
     */
    void playSound(String sound);
}
