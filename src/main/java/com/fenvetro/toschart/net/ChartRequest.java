/*
 * Turns a request object into a symbol string and back, using reflection over fields tagged with
 * ChartRequestAttribute. On encoding, the subclass's request key is the base symbol, and each
 * tagged field's getter value is written as a key=value attribute through
 * GenericAttribute.putValue. On decoding, ChartRequestRegistry picks the subclass from the base
 * symbol, and the no-arg constructor creates it. Each tagged field is then read with
 * GenericAttribute and pushed in through its setter. Only fields declared directly on the runtime
 * class are visited, so tagged fields inherited from a superclass are ignored.
 */
package com.fenvetro.toschart.net;

import com.fenvetro.util.ReflectionUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

public abstract class ChartRequest implements Serializable {
    private static final long serialVersionUID = -1130752075090173651L;

    /**
     * Exact string this object was parsed from; ChartRequestUtils reuses it as the response symbol
     * so the response matches what the subscriber sent.
     */
    private String decodedFrom;

    /**
     * Returns request key of chart request.
     */
    public abstract String getRequestKey();

    /**
     * A tagged field without a getter, a failing getter, or a null Long in an asDate field all end
     * up as the RuntimeException thrown in the catch below.
     */
    public String encodeToString() {
        String result = getRequestKey();
        try {
            for (Field field : getClass().getDeclaredFields()) {
                ChartRequestAttribute attribute = field.getAnnotation(ChartRequestAttribute.class);
                if (attribute != null) {
                    Method getter = ReflectionUtils.findGetter(field);
                    if (getter == null) {
                        throw new RuntimeException("Annotated field doesn't have getter method: " + field.getName());
                    }
                    String key = attribute.name();
                    Object value = getter.invoke(this);
                    // An asDate field holds epoch milliseconds, so it is wrapped in a Date and
                    // then written in the formatted date form rather than as a raw number.
                    if (isAsDateField(attribute, field)) {
                        value = new Date((Long) value);
                    }
                    result = GenericAttribute.putValue(result, key, value, attribute.mandatory(), attribute.defaultValue());
                }
            }
            return result;
        } catch (Exception ex) {
            throw new RuntimeException("Cannot get access to annotated field", ex);
        }
    }

    /**
     * Returns null when the base symbol matches no registered request key. A subclass without a
     * public no-arg constructor fails with a RuntimeException, while bad attribute text fails with
     * ChartRequestException.
     */
    public static ChartRequest decodeFromString(String request) throws ChartRequestException {
        Class<? extends ChartRequest> requestClass = ChartRequestRegistry.detectRequestClass(request);
        if (requestClass == null) {
            return null;
        }
        ChartRequest chartRequest;
        try {
            chartRequest = requestClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create chart request object!", e);
        }
        chartRequest.decodeRequest(request);
        return chartRequest;
    }

    public void decodeRequest(String request) throws ChartRequestException {
        try {
            for (Field field : getClass().getDeclaredFields()) {
                ChartRequestAttribute attribute = field.getAnnotation(ChartRequestAttribute.class);
                if (attribute != null) {
                    Method setter = ReflectionUtils.findSetter(field);
                    if (setter == null) {
                        throw new RuntimeException("Annotated field doesn't have setter method: " + field.getName());
                    }
                    GenericAttribute genericAttribute = new GenericAttribute(attribute.name(), attribute.mandatory(), attribute.defaultValue());
                    Class<?> type = field.getType();
                    // An asDate field is parsed as a Date and stored as its millisecond value. Any
                    // other field is parsed according to its declared Java type.
                    Object value = isAsDateField(attribute, field) ? genericAttribute.getDateValue(request).getTime() : genericAttribute.getValue(request, type);
                    setter.invoke(this, value);
                    // Recorded only after at least one tagged field has been set, so a subclass
                    // with no tagged fields never records its source string.
                    decodedFrom = request;
                }
            }
        } catch (Exception ex) {
            // Covers the missing-setter RuntimeException as well as parse and reflection failures,
            // and quotes the full input string in the message.
            throw new ChartRequestException("Chart request object cannot be parsed from given string '" + request + "'", ex);
        }
    }

    String getDecodedFrom() {
        return decodedFrom;
    }

    /**
     * Called on both encode and decode, so tagging a field that is not long or Long with asDate
     * fails the first time either direction runs.
     */
    private static boolean isAsDateField(ChartRequestAttribute attribute, Field field) {
        if (attribute.asDate()) {
            Class<?> type = field.getType();
            if (type != long.class && !type.equals(Long.class)) {
                throw new RuntimeException("Only long field can be used with 'asDate' flag: " + field.getName());
            }
            return true;
        }
        return false;
    }
}
