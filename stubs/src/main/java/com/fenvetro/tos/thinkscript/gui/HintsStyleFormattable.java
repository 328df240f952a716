// Stand-in for the thinkScript engine's hint text of a study or input, formatted for display.
package com.fenvetro.tos.thinkscript.gui;

/**
 * A hint written in a script (<code>#hint</code> comments) that can be shown as HTML text.
 */
public abstract class HintsStyleFormattable {
    /** The hint as HTML text (without the enclosing html tag). */
    public abstract String toFormattedString();

    /** The text of a default value: "(default is X)", or empty when there is none. */
    public static String formatDefaultValue(Object defaultValue) {
        return defaultValue == null ? "" : "(default is " + defaultValue + ")";
    }

    /** Turns the hint markup into HTML: line breaks become &lt;br&gt;. */
    protected static String processFormatting(String text) {
        return text == null ? "" : text.trim().replace("\n", "<br>");
    }
}
