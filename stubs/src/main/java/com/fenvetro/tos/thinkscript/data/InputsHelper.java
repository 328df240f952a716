// Stand-in for the thinkScript engine's helpers for the input values of script instances.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.InspectorParameter;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Quotes names for the language and moves input values between script instances and their text form
 * (<code>(9, price = open)</code>).
 */
public final class InputsHelper {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private InputsHelper() {
    }

    /** The name in double quotes. */
    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The name as it is when it is an identifier, else quoted. */
    public static String quoteIfNeeded(String name) {
        return IDENTIFIER.matcher(name).matches() ? name : quote(name);
    }

    /**
     * Sets the inputs of a study from saved text values: the unnamed ones by position, the named ones by name.
     * @throws InspectorParameter.InvalidFormulaException when a name or value does not fit the study
     */
    public static void applySavedParametersToStudy(ScriptPublicApi study, List<String> unnamedParameters,
        Map<String, String> parameters) throws InspectorParameter.InvalidFormulaException
    {
        IInputsAndValues meta = study.takeMetaInfo();
        String[] names = meta.getOrderedInputNames();
        if (unnamedParameters != null) {
            if (unnamedParameters.size() > names.length)
                throw new InspectorParameter.InvalidFormulaException("Too many parameters: " + unnamedParameters.size());
            for (int i = 0; i < unnamedParameters.size(); i++)
                study.setInputValue(names[i], parse(meta.getType(names[i]), unnamedParameters.get(i)));
        }
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String name = meta.findSameBeanName(entry.getKey(), false);
                if (name == null)
                    throw new InspectorParameter.InvalidFormulaException("Unknown parameter: " + entry.getKey());
                study.setInputValue(name, parse(meta.getType(name), entry.getValue()));
            }
        }
    }

    private static ScriptParameterValue<?> parse(InputType type, String text) throws InspectorParameter.InvalidFormulaException {
        String value = text.trim();
        try {
            switch (type) {
            case INTEGER:
                return ScriptParameterValue.of(Integer.parseInt(value));
            case DOUBLE:
                return ScriptParameterValue.of(Double.parseDouble(value));
            case BOOLEAN:
                if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))
                    return ScriptParameterValue.of(true);
                if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false"))
                    return ScriptParameterValue.of(false);
                throw new InspectorParameter.InvalidFormulaException("Not a yes/no value: " + text);
            case PRICE:
                return ScriptParameterValue.of(FundamentalType.getFundamentalTypeByName(value));
            case ENUM:
            case PREDEFINED_CONST:
                return ScriptParameterValue.ofEnum(unquote(value));
            case SYMBOL:
                return ScriptParameterValue.ofSymbol(unquote(value));
            default:
                return ScriptParameterValue.of(unquote(value));
            }
        } catch (IllegalArgumentException e) {
            throw new InspectorParameter.InvalidFormulaException("Invalid value " + text + ": " + e.getMessage());
        }
    }

    private static String unquote(String value) {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
            ? value.substring(1, value.length() - 1) : value;
    }

    /**
     * The inputs of the study whose values differ from those of the defaults instance, as text:
     * <code>(name = value, ...)</code>, or empty when none differs.
     */
    public static String copyProperties(ScriptPublicApi study, ScriptPublicApi defaults) {
        StringBuilder sb = new StringBuilder();
        for (String name : study.takeMetaInfo().getOrderedInputNames()) {
            ScriptParameterValue<?> value = study.getInputValue(name);
            if (value == null || value.equals(defaults.getInputValue(name)))
                continue;
            sb.append(sb.length() == 0 ? "(" : ", ").append(quoteIfNeeded(name)).append(" = ")
                .append(value.getStringRepresentation());
        }
        return sb.length() == 0 ? "" : sb.append(")").toString();
    }
}
