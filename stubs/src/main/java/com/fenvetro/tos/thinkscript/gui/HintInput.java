// Stand-in for the thinkScript engine's hint of one input of a study.
package com.fenvetro.tos.thinkscript.gui;

/**
 * The hint of an input: its name, description and default value.
 */
public class HintInput extends HintsStyleFormattable {
    private final String name;
    private final String description;
    private final Object value;

    public HintInput(String name, String description, Object value) {
        this.name = name;
        this.description = description;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** The default value of the input. */
    public Object getValue() {
        return value;
    }

    @Override
    public String toFormattedString() {
        return "<b>" + name + "</b>: " + processFormatting(description);
    }
}
