/*
 * Reads and writes one key=value attribute of a symbol string through MarketEventSymbols. It
 * converts the text to and from String, Date and the primitive types and their wrappers. Nested
 * expressions are stored with their braces turned into parentheses and their commas into pipes.
 * Missing optional attributes fall back to a default value on reading, and values equal to that
 * default are left out on writing.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.util.InvalidFormatException;
import com.fenvetro.util.TimeFormat;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.Date;

/**
 * Defines a generic attribute.
 * <p/>
 * Wraps attribute into symbol as follows:
 * <code>["(" key "=" value ")"]</code>, ie. attribute can be wrapped in brackets.
 * If there's need to use it inside attribute brackets then
 * it could be substituted by braces as follows: <code>[ "{" key "=" value "}" ]</code>.
 * <p/>
 * A register converts to brackets and brackets to braces. For example:
 * <code>GOOG{TK=(D)}</code> is equal to <code>GOOG(TK={D})</code>
 */

public class GenericAttribute {
    /**
     * Attribute name looked up in the request string, such as "since" or "root".
     */
    private final String key;
    private final boolean mandatory;
    /**
     * Returned as-is, without unmasking, when a non-mandatory attribute is absent. It is also the
     * value that putValue omits from the string.
     */
    private final String defaultValue;

    public GenericAttribute(String key) {
        this(key, false, "");
    }

    public GenericAttribute(String key, boolean mandatory, String defaultValue) {
        this.key = key;
        this.mandatory = mandatory;
        this.defaultValue = defaultValue;
    }

    /**
     * Dispatches on the exact class; primitive and wrapper types share a branch, and the result is
     * returned boxed. Any other type, including an enum, throws IllegalArgumentException.
     */
    public Object getValue(String request, Class<?> valueType) throws AttributeNotFoundException {
        if (valueType.equals(String.class)) {
            return getStringValue(request);
        }
        if (valueType.equals(Date.class)) {
            return getDateValue(request);
        }
        //ints
        if (valueType == int.class || valueType == Integer.class) {
            return getIntValue(request);
        }
        if (valueType == long.class || valueType == Long.class) {
            return getLongValue(request);
        }
        if (valueType == short.class || valueType == Short.class) {
            return getShortValue(request);
        }
        if (valueType == byte.class || valueType == Byte.class) {
            return getByteValue(request);
        }
        //flatingpoints
        if (valueType == double.class || valueType == Double.class) {
            return getDoubleValue(request);
        }
        if (valueType == float.class || valueType == Float.class) {
            return getFloatValue(request);
        }
        //booleans
        if (valueType == boolean.class || valueType == Boolean.class) {
            return getBooleanValue(request);
        }
        throw new IllegalArgumentException(valueType + " is not supported; Only String, Date or primitives are allowed!");
    }

    /**
     * This text is the input for every typed getter, so the mandatory check here applies to all of
     * them.
     */
    public String getStringValue(String request) throws AttributeNotFoundException {
        String attribute = MarketEventSymbols.getAttributeStringByKey(request, key);
        if (attribute == null) {
            if (mandatory) {
                throw new AttributeNotFoundException("Mandatory attribute '" + key + "' not found: " + request);
            }
            return defaultValue;
        }
        return unMaskSymbolExpression(attribute);
    }

    /**
     * For example, with key "corp", a default of "true" and a non-mandatory attribute, the value
     * true leaves the string unchanged, while false adds corp=false. A null mandatory value throws
     * NullPointerException. A null optional value is skipped.
     */
    public static String putValue(String request, String key, Object value, boolean mandatory, String defaultValue) {
        if (value == null) {
            if (mandatory) {
                throw new NullPointerException("Mandatory attribute '" + key + "' can't be null.");
            }
            return request;
        }
        // The comparison uses toString, so the default must be spelled exactly as the value
        // prints; "TRUE" would not suppress true.
        if (!mandatory && value.toString().equals(defaultValue)) {
            return request;
        }

        // Dates are written with milliseconds and a time-zone offset; all other values use
        // toString.
        String strValue = value instanceof Date
                ? TimeFormat.DEFAULT.withMillis().withTimeZone().format((Date) value)
                : value.toString();
        return MarketEventSymbols.changeAttributeStringByKey(request, key, maskSymbolExpression(strValue));
    }

    /**
     * An absent optional attribute with an empty default reaches parseInt as "" and fails here.
     * The same holds for the other numeric getters.
     */
    public int getIntValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Integer.parseInt(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    public long getLongValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Long.parseLong(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    public short getShortValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Short.parseShort(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    public byte getByteValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Byte.parseByte(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    public double getDoubleValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Double.parseDouble(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    public float getFloatValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Float.parseFloat(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    /**
     * Boolean.parseBoolean never throws, so any text other than "true", in any letter case, yields
     * false, and the catch is never reached.
     */
    public boolean getBooleanValue(String request) throws AttributeNotFoundException, NumberFormatException {
        try {
            return Boolean.parseBoolean(getStringValue(request));
        } catch (NumberFormatException ex) {
            throw generateFormatException(request);
        }
    }

    /**
     * The library's parse error is replaced by one that names the key and the whole request. The
     * new exception is not a declared checked exception.
     */
    public Date getDateValue(String request) throws AttributeNotFoundException {
        try {
            return TimeFormat.DEFAULT.parse(getStringValue(request));
        } catch (InvalidFormatException ex) {
            throw new InvalidFormatException("Incorrect date format of attribute '" + key + "' : " + request);
        }
    }

    /**
     * For example, "GOOG{tho=true}" is stored as "GOOG(tho=true)", so its braces and commas do not
     * end the outer attribute list early.
     */
    private static String maskSymbolExpression(String symbolExpression) {
        return symbolExpression.
                replace("{", "(").
                replace("}", ")").
                replace(",", "|");
    }

    /**
     * This is the reverse mapping, so a value that already contained parentheses or '|' before
     * encoding comes back with braces or commas instead.
     */
    private static String unMaskSymbolExpression(String symbolExpression) {
        return symbolExpression.
                replace("(", "{").
                replace(")", "}").
                replace("|", ",");
    }

    /**
     * Only builds the exception; every caller throws it, and the original parse error is not
     * attached as a cause.
     */
    private NumberFormatException generateFormatException(String symbol) {
        return new NumberFormatException("Incorrect format of attribute '" + key + "' : " + symbol);
    }
}
