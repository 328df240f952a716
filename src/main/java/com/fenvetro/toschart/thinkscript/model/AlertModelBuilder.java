/*
 * Mutable builder for AlertModel: from copies every field of an existing alert, each with method
 * overwrites one field and returns the builder for chaining, and build makes an AlertModel from
 * the current values. AlertModel.migrate uses it to replace values field by field.
 */
package com.fenvetro.toschart.thinkscript.model;

public class AlertModelBuilder {

    private boolean enabled;
    private boolean sendMessage;
    private boolean playSound;
    /**
     * Starting values for a builder not filled by from are empty message and sound, CONDITIONAL
     * type and false flags; from overwrites them all, with null too if the source holds null.
     */
    private String message = "";
    private AlertModel.Type type = AlertModel.Type.CONDITIONAL;
    private String sound = "";

    public static AlertModelBuilder from(AlertModel model) {
        AlertModelBuilder builder = new AlertModelBuilder();
        builder.withEnabled(model.isEnabled());
        builder.withSendMessage(model.isSendMessage());
        builder.withPlaySound(model.isPlaySound());
        builder.withMessage(model.getMessage());
        builder.withType(model.getType());
        builder.withSound(model.getSound());
        return builder;
    }

    public AlertModelBuilder withEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AlertModelBuilder withSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
        return this;
    }

    public AlertModelBuilder withPlaySound(boolean playSound) {
        this.playSound = playSound;
        return this;
    }

    public AlertModelBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertModelBuilder withType(AlertModel.Type type) {
        this.type = type;
        return this;
    }

    public AlertModelBuilder withSound(String sound) {
        this.sound = sound;
        return this;
    }

    /**
     * Can be called more than once; each call returns a separate AlertModel, and later with calls
     * don't change models already built.
     */
    public AlertModel build() {
        return new AlertModel(enabled, sendMessage, playSound, message, type, sound);
    }
}
