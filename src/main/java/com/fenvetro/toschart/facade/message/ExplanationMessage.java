package com.fenvetro.toschart.facade.message;

/**
 * This should be implemented by message which can be shown to user.
 */
public interface ExplanationMessage {

    /**
     * Returns message which will be shown to user.
     *
     * @return explanation message
     */
    String getMessage();

    /**
     * Returns {@code true} if message should be shown to user.
     *
     * @return {@code true} if should be shown
     */
    boolean shouldBeShown();

    /**
     * Sets whether given message is disabled.
     */
    void setDisabled(boolean disabled);

    /**
     * Returns {@code true} if message should not be shown
     */
    boolean isDisabled();
}
