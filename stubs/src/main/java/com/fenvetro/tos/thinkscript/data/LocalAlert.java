// Stand-in for the thinkScript engine's settings and state of one alert of a script.
package com.fenvetro.tos.thinkscript.data;

import java.io.Serializable;

/**
 * An alert of a script: whether it is on, how it tells (message, sound), its kind
 * ({@link com.fenvetro.tos.thinkscript.constants.AlertType} id) and whether it has fired.
 */
public class LocalAlert implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean enabled = true;
    private boolean sendMessage;
    private boolean playSound;
    private String message = "";
    private int type;
    private String sound;
    private volatile boolean done;

    public boolean getEnabled() {
        return enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    /** Whether the alert has fired (a once-alert is then disabled). */
    public boolean getIsDone() {
        return done;
    }

    public void setIsDone(boolean done) {
        this.done = done;
    }
}
