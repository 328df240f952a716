// Stand-in for the volume profile display styles of the thinkScript engine's Monkey Bars.
package com.fenvetro.tos.thinkscript.functions;

/**
 * Which Monkey Bars profiles show their volume profile.
 */
public enum MonkeyVolumeShowStyle {
    NONE("None"),
    LAST("Last"),
    ALL("All");

    private final String guiName;

    MonkeyVolumeShowStyle(String guiName) {
        this.guiName = guiName;
    }

    public String getGuiName() {
        return guiName;
    }
}
