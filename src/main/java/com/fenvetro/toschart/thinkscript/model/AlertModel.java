/*
 * Holds one thinkScript alert's settings: whether it is on, whether it sends a message or plays a
 * sound, its text, its sound and its type. Every field except enabled is final. copy and migrate
 * both return fresh instances; migrate goes through AlertModelBuilder so that each field keeps the
 * user's stored value wherever the new model still equals the new default.
 */
package com.fenvetro.toschart.thinkscript.model;

import java.util.Objects;

public class AlertModel implements MigratableModel<AlertModel> {

    public enum Type {
        ONCE,
        BAR,
        TICK,
        CONDITIONAL

    }

    /**
     * volatile because the deprecated setter can change it after construction, and readers on
     * other threads must see the new value.
     */
    private volatile boolean enabled;
    private final boolean sendMessage;
    private final boolean playSound;
    private final String message;
    private final AlertModel.Type type;
    private final String sound;

    public AlertModel(boolean enabled, boolean sendMessage, boolean playSound, String message, Type type, String sound) {
        this.enabled = enabled;
        this.sendMessage = sendMessage;
        this.playSound = playSound;
        this.message = message;
        this.type = type;
        this.sound = sound;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Deprecated
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public String getMessage() {
        return message;
    }

    public AlertModel.Type getType() {
        return type;
    }

    public String getSound() {
        return sound;
    }

    /**
     * Copies defined in new release filed from old alert.
     *
     * @param oldModel old alert
     * @param defaultModel default value from new latest version
     * @return new migrated alert model
     */
    @Override
    public AlertModel migrate(AlertModel oldModel, AlertModel defaultModel) {
        // Called on the new release's model. The builder starts from this model's values, and each
        // field where this equals the default takes the old model's value instead. Example:
        // default playSound false, this false, old true gives true; if this were true, differing
        // from the default, it stays true.
        AlertModelBuilder builder = AlertModelBuilder.from(this);
        if (isEnabled() == defaultModel.isEnabled()) {
            builder.withEnabled(oldModel.isEnabled());
        }
        if (isSendMessage() == defaultModel.isSendMessage()) {
            builder.withSendMessage(oldModel.isSendMessage());
        }
        if (isPlaySound() == defaultModel.isPlaySound()) {
            builder.withPlaySound(oldModel.isPlaySound());
        }
        if (getType() == defaultModel.getType()) {
            builder.withType(oldModel.getType());
        }
        // The String fields use Objects.equals, so a null message or sound compares without
        // throwing and null matches null.
        if (Objects.equals(getMessage(), defaultModel.getMessage())) {
            builder.withMessage(oldModel.getMessage());
        }
        if (Objects.equals(getSound(), defaultModel.getSound())) {
            builder.withSound(oldModel.getSound());
        }
        return builder.build();
    }

    public AlertModel copy() {
        return new AlertModel(isEnabled(), isSendMessage(), isPlaySound(), getMessage(), getType(), getSound());
    }
}
