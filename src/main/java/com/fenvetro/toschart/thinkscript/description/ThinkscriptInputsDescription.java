/*
 * Holds a script's inputs: names in a fixed order, a description for each name, and a default
 * value for each name. The constructor copies all three into unmodifiable collections, so the
 * instance stays as it was at construction even if the caller's list or maps change.
 */
package com.fenvetro.toschart.thinkscript.description;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public final class ThinkscriptInputsDescription {

    /**
     * Shared empty instance, used by ThinkscriptDescription.DESCRIPTION_FOR_INVALID.
     */
    public static final ThinkscriptInputsDescription DESCRIPTION_FOR_INVALID = new ThinkscriptInputsDescription(
            Collections.emptyList(),
            Collections.emptyMap(),
            Collections.emptyMap()
    );

    private final List<String> orderedInputNames;
    private final Map<String, OneInputDescription> inputTypes;
    private final Map<String, Object> defaultInputValues;

    public ThinkscriptInputsDescription(
            List<String> orderedInputNames,
            Map<String, OneInputDescription> inputTypes,
            Map<String, Object> defaultInputValues
    ) {
        // Null arguments throw NullPointerException from these copies. The maps are HashMaps with
        // no stable order, so iterate getOrderedInputNames when order matters.
        this.inputTypes = Collections.unmodifiableMap(new HashMap<>(inputTypes));
        this.orderedInputNames = Collections.unmodifiableList(new ArrayList<>(orderedInputNames));
        this.defaultInputValues = Collections.unmodifiableMap(new HashMap<>(defaultInputValues));
    }

    public List<String> getOrderedInputNames() {
        return orderedInputNames;
    }

    public Map<String, OneInputDescription> getInputTypes() {
        return inputTypes;
    }

    public Map<String, Object> getDefaultInputValues() {
        return defaultInputValues;
    }

    @NonNls
    @Override
    public String toString() {
        return "ThinkscriptInputsDescription{" +
                "orderedInputNames=" + orderedInputNames +
                ", inputTypes=" + inputTypes +
                '}';
    }
}
