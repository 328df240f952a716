// Stand-in for the binding of the thinkScript engine's calls to the methods of plots and of the host's GUI.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.constants.AlertType;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.ConstantRecordHolder;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.PublicUtils;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Calls a method of a plot or of the GUI for a script's call: finds it by name (any case) and arity, with the bar
 * and offset first when the method takes them, and converts the script's values (Doubles and Strings) to its
 * parameter types (numbers, booleans, colours, constants, texts).
 */
final class ScriptCalls {
    private static final Logging log = Logging.getLogging(ScriptCalls.class);
    private static final ConstantRecordHolder CONSTANTS = new ConstantRecordHolder();

    static {
        BaseFunctions.declareColors(CONSTANTS);
        BaseFunctions.declareCurveStyles(CONSTANTS);
        BaseFunctions.commonConstants(CONSTANTS);
        BaseFunctions.addChartTypeConstant(CONSTANTS);
        for (AlertType type : AlertType.values())
            CONSTANTS.registerConstant(ConstantRecord.create(type.getId(), "Alert." + type.name()));
    }

    private ScriptCalls() {
    }

    /**
     * Calls the method; with bar &gt;= 0 a method that takes (bar, offset) or (bar) before the arguments is
     * preferred.
     * @return false when the target has no such method
     */
    static boolean invoke(Object target, String name, int bar, Object[] args) {
        return invoke(target, name, bar, args, null);
    }

    /**
     * Same, and a method that takes (bar, offset, core API) before the arguments gets the core API.
     * @return false when the target has no such method
     */
    static boolean invoke(Object target, String name, int bar, Object[] args, ScriptCoreApi core) {
        Method method = null;
        int prefix = 0;
        for (int p : bar >= 0 ? new int[]{3, 2, 1, 0} : new int[]{0}) {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == args.length + p
                    && (p == 0 || m.getParameterTypes()[0] == int.class)
                    && (p != 3 || core != null && m.getParameterTypes()[2] == ScriptCoreApi.class)) {
                    method = m;
                    prefix = p;
                    break;
                }
            }
            if (method != null)
                break;
        }
        if (method == null) {
            if (log.debugEnabled())
                log.debug("No method " + name + " with " + args.length + " arguments in " + target.getClass().getName());
            return false;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        if (prefix > 0)
            values[0] = bar;
        if (prefix > 1)
            values[1] = 0;
        if (prefix > 2)
            values[2] = core;
        for (int i = 0; i < args.length; i++)
            values[prefix + i] = convert(args[i], types[prefix + i]);
        try {
            method.invoke(target, values);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            throw new IllegalStateException(cause);
        }
    }

    static Object convert(Object value, Class<?> type) {
        if (type == double.class || type == Double.class)
            return number(value);
        if (type == int.class || type == Integer.class)
            return integer(value);
        if (type == boolean.class || type == Boolean.class)
            return bool(value);
        if (type == CustomColor.class)
            return color(value);
        if (type == Any.class)
            return any(value);
        if (type == String.class)
            return text(value);
        if (type == FunctionParameterWrapper.class)
            return new FunctionParameterWrapper<>(integer(value), false);
        return value;
    }

    static double number(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        ConstantRecord c = value instanceof String ? CONSTANTS.map.get(((String) value).toLowerCase(Locale.ROOT)) : null;
        return c != null && c.getValue() instanceof Number ? ((Number) c.getValue()).doubleValue() : Double.NaN;
    }

    static boolean bool(Object value) {
        return PublicUtils.double2boolean(number(value));
    }

    /** A number, or the id of a constant (a painting strategy, a curve, an enum). */
    static int integer(Object value) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        ConstantRecord c = value instanceof String ? CONSTANTS.map.get(((String) value).toLowerCase(Locale.ROOT)) : null;
        if (c == null)
            throw new ThinkScriptArgumentException("Not a number or constant: " + value);
        Object v = c.getValue();
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof Enum)
            return ((Enum<?>) v).ordinal();
        try {
            Field id = v.getClass().getField("id");
            return ((Number) id.get(v)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new ThinkScriptArgumentException("Not a numeric constant: " + value);
        }
    }

    static String text(Object value) {
        return value instanceof Double ? InternalFunctions.double2String((Double) value) : String.valueOf(value);
    }

    static Any any(Object value) {
        String text = text(value);
        return () -> text;
    }

    /**
     * A colour: one already made, <code>Color.X</code>, <code>Color.COLOR_n</code> (GetColor) or <code>rgb:r,g,b</code>
     * (CreateColor); else the default colour.
     */
    static CustomColor color(Object value) {
        if (value instanceof CustomColor)
            return (CustomColor) value;
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("rgb:")) {
                String[] parts = s.substring(4).split(",");
                return new CustomColor(new Color(clamp(parts[0]), clamp(parts[1]), clamp(parts[2])));
            }
            ConstantRecord c = CONSTANTS.map.get(s.toLowerCase(Locale.ROOT));
            if (c != null && c.getValue() instanceof CustomColor)
                return (CustomColor) c.getValue();
        }
        return CustomColor.DEFAULT;
    }

    private static int clamp(String component) {
        return Math.max(0, Math.min(255, Integer.parseInt(component.trim())));
    }
}
