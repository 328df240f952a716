// Stand-in for the registration of the base functions and constants of the thinkScript language.
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.MultiPeriodParameterMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.PriceTypeMarker;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.script.ScriptFunctions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Builds function records from Java methods and fills function and constant tables with what the language has.
 * The interpreter's own functions ({@link ScriptFunctions}) are the base functions; the option, profile, portfolio
 * and greeks functions of the platform are not part of the stand-in, so their tables stay as the host fills them.
 */
public final class BaseFunctions {
    private BaseFunctions() {
    }

    public static FunctionRecord getFunctionRecord(boolean plotMethod, boolean barArguments, Class<?> cls,
                                                   String scriptName, String methodName, boolean flag) {
        return getFunctionRecord(plotMethod, barArguments, cls, scriptName, methodName, flag, false, new Class[0]);
    }

    public static FunctionRecord getFunctionRecord(boolean plotMethod, boolean barArguments, Class<?> cls,
                                                   String scriptName, String methodName, boolean flag, Class<?>[] params) {
        return getFunctionRecord(plotMethod, barArguments, cls, scriptName, methodName, flag, false, params);
    }

    /**
     * A record of the Java method <code>methodName</code> of the class, called by scripts as <code>scriptName</code>
     * with the parameters <code>params</code>; with <code>barArguments</code> the engine passes the bar and the
     * offset first. Parameter names and defaults come from the method's annotations. The two flags tell the engine
     * how to call the function; the interpreter keeps them as given.
     */
    public static FunctionRecord getFunctionRecord(boolean plotMethod, boolean barArguments, Class<?> cls,
                                                   String scriptName, String methodName, boolean flag, boolean flag2,
                                                   Class<?>[] params) {
        int prefix = barArguments ? 2 : 0;
        Class<?>[] types = new Class<?>[prefix + params.length];
        for (int i = 0; i < prefix; i++)
            types[i] = int.class;
        System.arraycopy(params, 0, types, prefix, params.length);
        Method method = findMethod(cls, methodName, types);
        Annotation[][] annotations = method != null && method.getParameterCount() == types.length
            ? method.getParameterAnnotations() : new Annotation[types.length][0];
        String[] names = new String[types.length];
        Object[] defaults = new Object[types.length];
        Annotation[] controls = new Annotation[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = i == 0 && prefix > 0 ? "curBar" : i == 1 && prefix > 0 ? "offset" : "parameter" + (i - prefix + 1);
            for (Annotation a : annotations[i]) {
                if (a instanceof FunctionParameterName)
                    names[i] = ((FunctionParameterName) a).value();
                else if (a instanceof DefaultBooleanValue)
                    defaults[i] = ((DefaultBooleanValue) a).value();
                else if (a instanceof DefaultStringValue)
                    defaults[i] = ((DefaultStringValue) a).value();
                else if (a instanceof ThinkScriptConstantRenderer || a instanceof DefaultThinkScriptConstantValue
                    || a instanceof MultiPeriodParameterMarker || a instanceof PriceTypeMarker)
                    controls[i] = a;
            }
        }
        Class<?> returnType = method == null ? void.class : method.getReturnType();
        FunctionRecord record = new FunctionRecord(cls, plotMethod, scriptName, methodName, types, names, defaults,
            controls, prefix, returnType);
        record.setDynamic(flag || flag2);
        return record;
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(name))
                    return m;
            }
            return null;
        }
    }

    /** Adds the interpreter's built-in functions (averages, extremes, math). */
    public static void baseFunctions(IFunctionCollection functions) {
        for (String name : ScriptFunctions.names()) {
            String[] params = ScriptFunctions.parameterNames(name);
            boolean[] series = ScriptFunctions.seriesParameters(name);
            Double[] defaults = ScriptFunctions.defaults(name);
            Class<?>[] types = new Class<?>[params.length];
            for (int i = 0; i < types.length; i++)
                types[i] = series[i] ? IDataHolder.class : double.class;
            FunctionRecord record = new FunctionRecord(ScriptFunctions.class, false, name, name, types, params,
                defaults, new Annotation[params.length], 0, double.class);
            record.setGroup(series.length > 0 && series[0] ? "Tech Analysis" : "Math & Trig");
            functions.addFunction(record);
        }
    }

    /** The platform's option functions are not part of the stand-in. */
    public static void addOptionFunctions(IFunctionCollection functions) {
    }

    /** The platform's market maker move function is not part of the stand-in. */
    public static void addMarketMakerMove(IFunctionCollection functions) {
    }

    /** The offset of crossings is handled by the interpreter's <code>crosses</code>. */
    public static void addCrossesZeroOffset(IFunctionCollection functions) {
    }

    /** The platform's greeks are not part of the stand-in. */
    public static void theoreticalGreeks(IFunctionCollection functions) {
    }

    /** The platform's profile (Monkey Bars, volume profile) functions are not part of the stand-in. */
    public static void createProfileFunctions(IFunctionCollection functions) {
    }

    /** Style calls of plots are passed by the interpreter to the script's instance. */
    public static void commonPlotMethods(IFunctionCollection functions) {
    }

    /** Adds the constants of the enum under their ids, e.g. the sounds. */
    public static void registerConstants(ThinkScriptEnum[] values, ConstantRecordHolder holder) {
        for (ThinkScriptEnum<?> v : values) {
            Object value = v.getValue();
            String name = value instanceof String && ((String) value).contains(".") ? (String) value : v.getId();
            holder.registerConstant(ConstantRecord.create(value, name));
        }
    }

    /** Adds <code>Curve.FIRM</code> .. <code>Curve.POINTS</code>. */
    public static void declareCurveStyles(ConstantRecordHolder holder) {
        for (CurveConstants c : CurveConstants.values())
            holder.registerConstant(ConstantRecord.create(c.getId(), c.getConstantName()));
    }

    /** Adds the <code>Color.X</code> constants, one per predefined colour. */
    public static void declareColors(ConstantRecordHolder holder) {
        for (Field f : CustomColor.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == CustomColor.class) {
                try {
                    holder.registerConstant(ConstantRecord.create(f.get(null), "Color." + f.getName().replace("_COLOR", "")));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Adds <code>AverageType.X</code>, <code>PaintingStrategy.X</code> and <code>Double.NaN</code>. */
    public static void commonConstants(ConstantRecordHolder holder) {
        for (AverageType t : AverageType.values())
            holder.registerConstant(ConstantRecord.create(t, "AverageType." + t.name()));
        for (Field f : LineType.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == LineType.class) {
                try {
                    holder.registerConstant(ConstantRecord.create(f.get(null), "PaintingStrategy." + f.getName().replaceFirst("^_", "")));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        holder.registerConstant(ConstantRecord.create(Double.NaN, "Double.NaN"));
    }

    /** Adds the <code>ChartType.X</code> constants. */
    public static void addChartTypeConstant(ConstantRecordHolder holder) {
        for (ChartPaintingType t : ChartPaintingType.TS_CONSTANTS)
            holder.registerConstant(ConstantRecord.create(t, t.getConstantName()));
    }
}
