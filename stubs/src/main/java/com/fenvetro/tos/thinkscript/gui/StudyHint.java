// Stand-in for the thinkScript engine's hint of a study with the hints of its inputs.
package com.fenvetro.tos.thinkscript.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a study (<code>#hint: ...</code>) and of its inputs (<code>#hint name: ...</code>).
 */
public class StudyHint extends HintsStyleFormattable {
    private final String description;
    private final List<HintInput> inputs = new ArrayList<>();

    public StudyHint(String description) {
        this.description = description;
    }

    public void addInput(HintInput input) {
        inputs.add(input);
    }

    /** The hint of the input of that name (any case), or null. */
    public HintInput getByName(String inputName) {
        for (HintInput input : inputs) {
            if (input.getName().equalsIgnoreCase(inputName))
                return input;
        }
        return null;
    }

    @Override
    public String toFormattedString() {
        StringBuilder sb = new StringBuilder(processFormatting(description));
        for (HintInput input : inputs)
            sb.append("<br>").append(input.toFormattedString());
        return sb.toString();
    }
}
