/*
 * Pairs a built-in explanation message with an optional clickable link, given as link text and an
 * ActionListener to run. The type and text live in a BuiltinExplanationMessage that the
 * constructor creates, and the getters delegate to it. Equality and hashing cover the message, the
 * link text and the listener together.
 */
package com.fenvetro.toschart.model;

import java.awt.event.ActionListener;

public class ExplanationMessageWithLink {

    private final BuiltinExplanationMessage message;
    private final String linkText;
    private final ActionListener linkAction;

    /**
     * Builds a message without a link; both link fields stay null, and equals and hashCode treat a
     * null as matching another null.
     */
    public ExplanationMessageWithLink(BuiltinExplanationMessage.MessageType type, String message) {
        this(type, message, null, null);
    }

    public ExplanationMessageWithLink(BuiltinExplanationMessage.MessageType type, String message, String linkText, ActionListener linkAction) {
        this.message = new BuiltinExplanationMessage(type, message);
        this.linkText = linkText;
        this.linkAction = linkAction;
    }

    public ActionListener getLinkAction() {
        return linkAction;
    }

    public String getLinkText() {
        return linkText;
    }

    public BuiltinExplanationMessage.MessageType getType() {
        return message.getType();
    }

    public String getMessage() {
        return message.getMessage();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExplanationMessageWithLink)) return false;

        ExplanationMessageWithLink that = (ExplanationMessageWithLink) o;

        if (linkAction != null ? !linkAction.equals(that.linkAction) : that.linkAction != null) return false;
        if (linkText != null ? !linkText.equals(that.linkText) : that.linkText != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares using the usual 31 multiplier, with
        // a null adding 0, so equal instances hash alike.
        int result = (message != null ? message.hashCode() : 0);
        result = 31 * result + (linkText != null ? linkText.hashCode() : 0);
        result = 31 * result + (linkAction != null ? linkAction.hashCode() : 0);
        return result;
    }
}
