/*
 * Immutable settings for a study calculation: an id, a map of named input values, an indicator
 * location and a volume-dependence flag. Every change (changeInput, recreateWithNewInputs,
 * migrate) returns a new instance built through the four-argument constructor. That constructor
 * copies the given map, so later edits to the caller's map do not reach the settings. migrate()
 * merges values from an old and a default settings object into this one's inputs.
 */
package com.fenvetro.toschart.thinkscript.model;

import static java.util.Objects.requireNonNull;

import com.fenvetro.toschart.core.IndicatorLocation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class ThinkscriptCalculateSettings implements MigratableModel<ThinkscriptCalculateSettings> {

    private final String id;

    private final Map<String, Object> inputs;

    private final IndicatorLocation indicatorLocation;

    private final boolean volumeDependant;

    /**
     * Short form used when location and volume dependence are not given: BASE location and not
     * volume dependent.
     */
    public ThinkscriptCalculateSettings(@NonNls String id, Map<String, Object> inputs) {
        this(id, inputs, IndicatorLocation.BASE, false);
    }

    public ThinkscriptCalculateSettings(String id, Map<String, Object> inputs, IndicatorLocation indicatorLocation,
        boolean volumeDependant) {
        this.id = id;
        // A null map throws NullPointerException. The stored map is an unmodifiable view of a
        // private copy, so a put on the result of getInputs() throws
        // UnsupportedOperationException.
        this.inputs = Collections.unmodifiableMap(new HashMap<>(requireNonNull(inputs)));
        this.indicatorLocation = indicatorLocation;
        this.volumeDependant = volumeDependant;
    }

    @NotNull
    public Map<String, Object> getInputs() {
        return inputs;
    }

    public String getId() {
        return id;
    }

    public IndicatorLocation getIndicatorLocation() {
        return indicatorLocation;
    }

    public boolean isVolumeDependant() {
        return volumeDependant;
    }

    /**
     * Adds the key if it is absent, otherwise replaces its value; this instance is left unchanged.
     */
    public ThinkscriptCalculateSettings changeInput(String key, Object value) {
        Map<String, Object> newInputs = new HashMap<>(inputs);
        newInputs.put(key, value);
        return new ThinkscriptCalculateSettings(id, newInputs, indicatorLocation, volumeDependant);
    }

    /**
     * The size check only runs with assertions enabled, and key names are not compared, so a map
     * with different keys of the same size passes.
     */
    public ThinkscriptCalculateSettings recreateWithNewInputs(Map<String, Object> newInputs) {
        assert inputs.size() == newInputs.size();
        return new ThinkscriptCalculateSettings(id, newInputs, indicatorLocation, volumeDependant);
    }

    @Override
    public ThinkscriptCalculateSettings migrate(ThinkscriptCalculateSettings oldModel,
        ThinkscriptCalculateSettings defaultModel) {
        // set old values for unchanged by user inputs
        Map<String, Object> result = new HashMap<>(this.inputs);
        // Example: this has length=14, the default has length=14 and the old one has length=20, so
        // the result has length=20. If this had length=30, it would keep 30. Replacing values
        // through entry.setValue during iteration is allowed because it does not change the map's
        // structure.
        for (Map.Entry<String, Object> entry : result.entrySet()) {
            Object defaultValue = defaultModel.getInputs().get(entry.getKey());
            Object valueToCopy = oldModel.getInputs().get(entry.getKey());
            // A key missing from the default or from the old settings keeps this model's value,
            // and keys found only in the old settings are dropped.
            if (defaultValue != null && defaultValue.equals(entry.getValue()) && valueToCopy != null) {
                entry.setValue(valueToCopy);
            }
        }
        return new ThinkscriptCalculateSettings(id, result, indicatorLocation, volumeDependant);
    }
}
