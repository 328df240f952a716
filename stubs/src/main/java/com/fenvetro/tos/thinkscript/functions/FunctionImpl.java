// Stand-in for the description of a function of the thinkScript language.
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.MultiPeriodParameterMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.PriceTypeMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;

import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;

/**
 * A function as the editor, the help and the inspector show it: its script name, its parameters (names, types,
 * defaults) and its group. Parameter arrays hold the whole Java parameter list; the first
 * {@link #getPrefixLength()} entries are passed by the engine (bar and offset), not by the script.
 */
public class FunctionImpl {
    protected final String scriptMethodName;
    protected final String originalMethodName;
    protected final Class<?>[] parameterTypes;
    protected final String[] parameterNames;
    protected final Object[] defaultValues;
    protected final Annotation[] customControls;
    protected final int prefixLength;
    protected final Class<?> returnType;
    protected String group;
    protected boolean hiddenSystem;
    protected boolean inputOption;
    protected boolean priceValue;
    protected boolean indexerAllowed = true;

    public FunctionImpl(String scriptMethodName, String originalMethodName, Class<?>[] parameterTypes,
                        String[] parameterNames, Object[] defaultValues, Annotation[] customControls, int prefixLength,
                        Class<?> returnType) {
        this.scriptMethodName = scriptMethodName;
        this.originalMethodName = originalMethodName;
        this.parameterTypes = parameterTypes;
        this.parameterNames = parameterNames;
        this.defaultValues = defaultValues;
        this.customControls = customControls;
        this.prefixLength = prefixLength;
        this.returnType = returnType;
    }

    public String getScriptMethodName() {
        return scriptMethodName;
    }

    /** The name the help shows: the script name. */
    public String getOrginalMethodName() {
        return scriptMethodName;
    }

    public String getGroup() {
        return group;
    }

    public boolean isHiddenSystem() {
        return hiddenSystem;
    }

    /** Whether the function is a constant-like option for inputs rather than a calculation. */
    public boolean isInputOption() {
        return inputOption;
    }

    /** Whether the function stands for a price (e.g. <code>close</code> called as a function). */
    public boolean isPriceValue() {
        return priceValue;
    }

    /** Whether a call may be followed by <code>[offset]</code>. */
    public boolean isIndexerAllowed() {
        return indexerAllowed;
    }

    public Class<?> getReturnType() {
        return returnType;
    }

    /** All Java parameter types, the prefix included. */
    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    /** The number of parameters a script passes. */
    public int getExpectedParamCount() {
        return parameterTypes.length - prefixLength;
    }

    /** The Java type of the script parameter (without prefix). */
    public Class<?> getJavaParamType(int index) {
        return parameterTypes[index + prefixLength];
    }

    /** The name of the parameter (prefix included in the index). */
    public String getParameterName(int index) {
        return parameterNames[index];
    }

    /** The default of the parameter (prefix included in the index), or null. */
    @Nullable
    public Object getDefaultValue(int index) {
        return defaultValues[index];
    }

    /** The default as a script would write it, or an empty text when the parameter has none. */
    public String getDefaultValueString(int index) {
        Object v = defaultValues[index];
        if (v == null)
            return "";
        if (v instanceof Boolean)
            return (Boolean) v ? "yes" : "no";
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite())
            return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    /** The index (without prefix) of the script parameter of that name (any case), or -1. */
    public int getNamedParameterIndex(String name) {
        for (int i = prefixLength; i < parameterNames.length; i++) {
            if (parameterNames[i] != null && parameterNames[i].equalsIgnoreCase(name))
                return i - prefixLength;
        }
        return -1;
    }

    /** The annotation that picks the editor of the script parameter (without prefix), or null. */
    @Nullable
    public Annotation getCustomControlAnnotation(int index) {
        return customControls[index + prefixLength];
    }

    /** The kind of the script parameter (without prefix). */
    public FunctionParameterType getFunctionParameterType(int index) {
        Annotation control = getCustomControlAnnotation(index);
        if (control instanceof ThinkScriptConstantRenderer || control instanceof DefaultThinkScriptConstantValue
            || control instanceof MultiPeriodParameterMarker || control instanceof PriceTypeMarker)
            return FunctionParameterType.PREDEFINED_CONSTANT;
        Class<?> type = getJavaParamType(index);
        if (type == boolean.class || type == Boolean.class)
            return FunctionParameterType.BOOLEAN;
        if (type == int.class || type == Integer.class || type == long.class)
            return FunctionParameterType.INTEGER;
        if (type == double.class || type == Double.class)
            return FunctionParameterType.DOUBLE;
        if (type == String.class)
            return FunctionParameterType.STRING;
        if (type == CustomColor.class)
            return FunctionParameterType.COLOR;
        if (type == Any.class || type == Object.class)
            return FunctionParameterType.ANY;
        return FunctionParameterType.PRICE;
    }

    @Override
    public String toString() {
        return scriptMethodName;
    }
}
