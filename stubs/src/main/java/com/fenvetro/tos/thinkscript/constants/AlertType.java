// Stand-in for the thinkScript engine's alert kinds (Alert.* of the language).
package com.fenvetro.tos.thinkscript.constants;

/**
 * When an alert of a script fires: once, once per bar, or on every tick.
 */
public enum AlertType {
    ONCE(0),
    BAR(1),
    TICK(2);

    private final int id;

    AlertType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getConstantName() {
        return "Alert." + name();
    }
}
