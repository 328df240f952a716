// Stand-in for the value of a script input in the thinkScript engine.
package com.fenvetro.tos.thinkscript.parameter;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * The value of an input of a script, with its input type.
 */
public class ScriptParameterValue<T> {
    private final InputType type;
    private final T value;

    protected ScriptParameterValue(InputType type, T value) {
        this.type = type;
        this.value = value;
    }

    public static ScriptParameterValue<Integer> of(int value) {
        return new ScriptParameterValue<>(InputType.INTEGER, value);
    }

    public static ScriptParameterValue<Integer> of(Integer value) {
        return new ScriptParameterValue<>(InputType.INTEGER, value);
    }

    public static ScriptParameterValue<Double> of(double value) {
        return new ScriptParameterValue<>(InputType.DOUBLE, value);
    }

    public static ScriptParameterValue<Double> of(Double value) {
        return new ScriptParameterValue<>(InputType.DOUBLE, value);
    }

    public static ScriptParameterValue<Boolean> of(boolean value) {
        return new BooleanScriptParameterValue(value);
    }

    public static ScriptParameterValue<Boolean> of(Boolean value) {
        return new BooleanScriptParameterValue(value);
    }

    public static ScriptParameterValue<FundamentalType> of(@NotNull FundamentalType value) {
        return new PriceScriptParameterValue(value);
    }

    /** A text input's value. */
    public static ScriptParameterValue<String> of(String value) {
        return new StringScriptParameterValue(InputType.TEXT, value);
    }

    /** An enum input's choice. */
    public static ScriptParameterValue<String> ofEnum(String value) {
        return new StringScriptParameterValue(InputType.ENUM, value);
    }

    /** A symbol input's value. */
    public static ScriptParameterValue<String> ofSymbol(String value) {
        return new StringScriptParameterValue(InputType.SYMBOL, value);
    }

    public InputType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    /** The value as the script would write it. */
    public String getStringRepresentation() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ScriptParameterValue))
            return false;
        ScriptParameterValue<?> other = (ScriptParameterValue<?>) o;
        return type == other.type && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        return getStringRepresentation();
    }
}
