/*
 * Answers input queries for a script by combining two sources. ThinkscriptCalculateSettings
 * supplies each input's current raw value, and ThinkscriptDescription supplies its declared
 * InputType and ordering. getInputValue looks up the raw value, asks getType for the declared type
 * and wraps the value in the matching ScriptParameterValue. The value's runtime class must
 * therefore agree with the type the description declares. getInputTypes and getOrderedInputNames
 * read the description afresh on each call and cache nothing.
 */
package com.fenvetro.toschart.thinkscript.ui.integration;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.parameter.PriceScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.parameter.StringScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UiInputsAndValues implements IInputsAndValues {
    private final ThinkscriptCalculateSettings calculateSettings;
    private final ThinkscriptDescription description;

    public UiInputsAndValues(ThinkscriptCalculateSettings calculateSettings, ThinkscriptDescription description) {
        this.calculateSettings = calculateSettings;
        this.description = description;
    }

    @Override
    public ScriptParameterValue<?> getInputValue(String inputName) {
        // The raw value comes from the settings' input map and is cast according to the declared
        // type, so its class must match; for example, an INTEGER input must hold an Integer, not a
        // Double.
        Object value = calculateSettings.getInputs().get(inputName);
        InputType type = getType(inputName);
        assert type != null;

        switch (type) {
            case BOOLEAN:
                return ScriptParameterValue.of((Boolean)value);
            case PRICE:
                FundamentalType param;
                // PRICE values may be stored either as a name String, resolved through
                // FundamentalType.getFundamentalTypeByName, or already as a FundamentalType; any
                // other class fails the cast below.
                if (value instanceof String) {
                    param = FundamentalType.getFundamentalTypeByName((String)value);
                } else {
                    param = (FundamentalType)value;
                }
                return new PriceScriptParameterValue(param);
            case INTEGER:
                return ScriptParameterValue.of((Integer)value);
            case DOUBLE:
                return ScriptParameterValue.of((Double)value);
            // Every InputType without its own case, PREDEFINED_CONST among them, expects a String
            // value and keeps its InputType inside the StringScriptParameterValue.
            default:
                return new StringScriptParameterValue(type, (String)value);
        }
    }

    @Nullable
    public String findSameBeanName(String name) {
        throw new UnsupportedOperationException("Implement findSameBeanName");
    }

    @Override
    @Nullable
    public InputType getType(String name) {
        // name must be a key of the description's input types, because the entry is dereferenced
        // directly to read its declared type.
        return description.getInputDescriptions().getInputTypes().get(name).getType();
    }

    @Override
    public Map<String, InputType> getInputTypes() {
        // Builds a new HashMap on each call, so callers may change it without touching the
        // description; its iteration order is HashMap order, and getOrderedInputNames gives
        // declaration order.
        Map<String, InputType> result = new HashMap<>();
        for (Map.Entry<String, OneInputDescription> entry : description.getInputDescriptions().getInputTypes().entrySet()) {
            result.put(entry.getKey(), entry.getValue().getType());
        }
        return result;
    }

    @Override
    @NotNull
    public String[] getOrderedInputNames() {
        // Order comes from the description's own ordered name list, copied into an array of the
        // same size.
        List<String> inputsOrder = description.getInputDescriptions().getOrderedInputNames();
        return inputsOrder.toArray(new String[inputsOrder.size()]);
    }

    @Override
    @Nullable
    public String findSameBeanName(String name, boolean useSameMethod) {
        throw new UnsupportedOperationException("Implement findSameBeanName");
    }

    public ScriptParameterValue<?> getDefaultValue(String name) {
        throw new UnsupportedOperationException("Implement getDefaultValue");
    }

    @NotNull
    public Map<String, ScriptParameterValue<?>> getDefaultValues() {
        throw new UnsupportedOperationException("Implement getDefaultValues");
    }
}
