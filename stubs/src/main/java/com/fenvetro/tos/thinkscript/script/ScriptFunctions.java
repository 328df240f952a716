// Stand-in for the built-in functions of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Call;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Ctx;

import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The built-in functions that the interpreter knows, by lower-case name. A parameter whose name starts with
 * <code>*</code> takes a series (its past values are read); the others take a value at the bar.
 */
public final class ScriptFunctions {

    /** A built-in function. */
    abstract static class Function {
        final String name;
        /** Parameter names; a leading <code>*</code> marks a series. */
        final String[] params;
        /** Default values of the trailing parameters, null where a value is required. */
        final Double[] defaults;

        Function(String name, String[] params, Double... defaults) {
            this.name = name;
            this.params = params;
            this.defaults = new Double[params.length];
            System.arraycopy(defaults, 0, this.defaults, params.length - defaults.length, defaults.length);
        }

        boolean isSeries(int i) {
            return params[i].startsWith("*");
        }

        String paramName(int i) {
            return isSeries(i) ? params[i].substring(1) : params[i];
        }

        /** How far back the function reads its series, given the constant length argument, or 0. */
        int lookBack(double[] constants) {
            return 0;
        }

        abstract double compute(Ctx ctx, int bar, Call call);
    }

    private static final Map<String, Function> FUNCTIONS = new HashMap<>();

    /** A function over a window of <code>length</code> bars of a series ending at the bar. */
    private abstract static class WindowFunction extends Function {
        WindowFunction(String name) {
            super(name, new String[]{"*data", "length"}, 12.0);
        }

        @Override
        int lookBack(double[] constants) {
            return Double.isNaN(constants[1]) ? 0 : (int) constants[1];
        }

        @Override
        double compute(Ctx ctx, int bar, Call call) {
            int length = positive(call.length(ctx, 1, bar));
            if (bar - length + 1 < 0)
                return Double.NaN;
            double[] window = new double[length];
            for (int i = 0; i < length; i++) {
                window[i] = call.series(0).at(ctx, bar - length + 1 + i);
                if (Double.isNaN(window[i]))
                    return Double.NaN;
            }
            return of(window);
        }

        abstract double of(double[] window);
    }

    /** A function of values at the bar. */
    private abstract static class ValueFunction extends Function {
        ValueFunction(String name, String[] params, Double... defaults) {
            super(name, params, defaults);
        }

        @Override
        double compute(Ctx ctx, int bar, Call call) {
            double[] v = new double[call.args.length];
            for (int i = 0; i < v.length; i++)
                v[i] = call.arg(ctx, i, bar);
            return of(v);
        }

        abstract double of(double[] v);
    }

    private static void add(Function f) {
        FUNCTIONS.put(f.name.toLowerCase(Locale.ROOT), f);
    }

    private static void value(String name, String[] params, java.util.function.ToDoubleFunction<double[]> f) {
        add(new ValueFunction(name, params) {
            @Override
            double of(double[] v) {
                return f.applyAsDouble(v);
            }
        });
    }

    private static void window(String name, java.util.function.ToDoubleFunction<double[]> f) {
        add(new WindowFunction(name) {
            @Override
            double of(double[] window) {
                return f.applyAsDouble(window);
            }
        });
    }

    /** Whether the least-squares slope of the last length values of the series has that sign. */
    private static void trend(String name, int sign) {
        window(name, w -> {
            double mean = mean(w);
            double slope = 0;
            for (int i = 0; i < w.length; i++)
                slope += (i - (w.length - 1) / 2.0) * (w[i] - mean);
            return Math.signum(slope) == sign ? 1 : 0;
        });
    }

    /** The length, checked. */
    static int positive(int length) {
        if (length <= 0)
            throw new ThinkScriptArgumentException(ThinkScriptArgumentException.NOT_POSITIVE_LENGTH_MSG + ": " + length);
        return length;
    }

    static double mean(double[] w) {
        double sum = 0;
        for (double v : w)
            sum += v;
        return sum / w.length;
    }

    static double weighted(double[] w) {
        double sum = 0;
        double weights = 0;
        for (int i = 0; i < w.length; i++) {
            sum += w[i] * (i + 1);
            weights += i + 1;
        }
        return sum / weights;
    }

    /** An exponential average with the factor that the length gives, seeded with the first value. */
    private static double exponential(Ctx ctx, int bar, Call call, int dataArg, double alpha) {
        double value = call.series(dataArg).at(ctx, bar);
        double previous = call.at(ctx, bar - 1);
        if (Double.isNaN(value))
            return Double.NaN;
        return Double.isNaN(previous) ? value : previous + alpha * (value - previous);
    }

    private static double movingAverage(String type, Ctx ctx, int bar, Call call) {
        int length = positive(call.length(ctx, 2, bar));
        switch (ScriptProgram.shortName(type)) {
            case "EXPONENTIAL":
                return exponential(ctx, bar, call, 1, 2.0 / (length + 1));
            case "WILDERS":
                return exponential(ctx, bar, call, 1, 1.0 / length);
            default:
                if (bar - length + 1 < 0)
                    return Double.NaN;
                double[] w = new double[length];
                for (int i = 0; i < length; i++) {
                    w[i] = call.series(1).at(ctx, bar - length + 1 + i);
                    if (Double.isNaN(w[i]))
                        return Double.NaN;
                }
                return ScriptProgram.shortName(type).equals("WEIGHTED") ? weighted(w) : mean(w);
        }
    }

    static {
        window("Average", ScriptFunctions::mean);
        window("WMA", ScriptFunctions::weighted);
        window("Sum", w -> mean(w) * w.length);
        window("Highest", w -> {
            double max = Double.NEGATIVE_INFINITY;
            for (double v : w)
                max = Math.max(max, v);
            return max;
        });
        window("Lowest", w -> {
            double min = Double.POSITIVE_INFINITY;
            for (double v : w)
                min = Math.min(min, v);
            return min;
        });
        window("StDev", w -> {
            double m = mean(w);
            double sum = 0;
            for (double v : w)
                sum += (v - m) * (v - m);
            return Math.sqrt(sum / w.length);
        });
        add(new Function("ExpAverage", new String[]{"*data", "length"}, 12.0) {
            @Override
            int lookBack(double[] constants) {
                return Double.isNaN(constants[1]) ? 0 : (int) constants[1];
            }

            @Override
            double compute(Ctx ctx, int bar, Call call) {
                int length = positive(call.length(ctx, 1, bar));
                return exponential(ctx, bar, call, 0, 2.0 / (length + 1));
            }
        });
        add(new Function("WildersAverage", new String[]{"*data", "length"}, 12.0) {
            @Override
            int lookBack(double[] constants) {
                return Double.isNaN(constants[1]) ? 0 : (int) constants[1];
            }

            @Override
            double compute(Ctx ctx, int bar, Call call) {
                int length = positive(call.length(ctx, 1, bar));
                return exponential(ctx, bar, call, 0, 1.0 / length);
            }
        });
        add(new Function("MovingAverage", new String[]{"averageType", "*data", "length"}, 12.0) {
            @Override
            int lookBack(double[] constants) {
                return Double.isNaN(constants[2]) ? 0 : (int) constants[2];
            }

            @Override
            double compute(Ctx ctx, int bar, Call call) {
                return movingAverage(String.valueOf(call.args[0].evalObject(ctx, bar)), ctx, bar, call);
            }
        });
        add(new Function("TotalSum", new String[]{"*data"}) {
            @Override
            double compute(Ctx ctx, int bar, Call call) {
                double v = call.series(0).at(ctx, bar);
                double previous = call.at(ctx, bar - 1);
                return Double.isNaN(previous) ? v : previous + (Double.isNaN(v) ? 0 : v);
            }
        });
        // GetValue here takes only the series and an offset (default 0) and reads that many bars
        // back, while thinkScript's GetValue also takes a third parameter, a max offset.
        add(new Function("GetValue", new String[]{"*data", "length"}, 0.0) {
            @Override
            double compute(Ctx ctx, int bar, Call call) {
                int offset = call.length(ctx, 1, bar);
                return call.series(0).at(ctx, bar - offset);
            }
        });
        add(new Function("CompoundValue", new String[]{"length", "visible data", "historical data"}) {
            @Override
            double compute(Ctx ctx, int bar, Call call) {
                return bar < call.length(ctx, 0, bar) ? call.arg(ctx, 2, bar) : call.arg(ctx, 1, bar);
            }
        });
        add(new Function("BarNumber", new String[0]) {
            @Override
            double compute(Ctx ctx, int bar, Call call) {
                return bar + 1;
            }
        });
        add(new Function("TrueRange", new String[]{"*high", "*close", "*low"}) {
            @Override
            double compute(Ctx ctx, int bar, Call call) {
                double h = call.series(0).at(ctx, bar);
                double l = call.series(2).at(ctx, bar);
                double c = call.series(1).at(ctx, bar - 1);
                return Double.isNaN(c) ? h - l : Math.max(h, c) - Math.min(l, c);
            }
        });
        add(new Function("If", new String[]{"condition", "true value", "false value"}) {
            @Override
            double compute(Ctx ctx, int bar, Call call) {
                double c = call.arg(ctx, 0, bar);
                return Double.isNaN(c) ? Double.NaN : c != 0 ? call.arg(ctx, 1, bar) : call.arg(ctx, 2, bar);
            }
        });
        add(new Function("IsDoji", new String[]{"length", "bodyFactor"}, 20.0, 0.05) {
            @Override
            int lookBack(double[] constants) {
                return Double.isNaN(constants[0]) ? 0 : (int) constants[0];
            }

            @Override
            double compute(Ctx ctx, int bar, Call call) {
                // a body of at most bodyFactor of the average range of the last length bars
                int length = positive(call.length(ctx, 0, bar));
                if (bar - length + 1 < 0)
                    return Double.NaN;
                double range = 0;
                for (int i = bar - length + 1; i <= bar; i++)
                    range += ctx.price(FundamentalType.HIGH, i) - ctx.price(FundamentalType.LOW, i);
                double body = Math.abs(ctx.price(FundamentalType.CLOSE, bar) - ctx.price(FundamentalType.OPEN, bar));
                return Double.isNaN(range + body) ? Double.NaN : body <= call.arg(ctx, 1, bar) * range / length ? 1 : 0;
            }
        });
        trend("IsAscending", 1);
        trend("IsDescending", -1);
        value("Between", new String[]{"parameter", "value1", "value2"}, v -> v[0] >= v[1] && v[0] <= v[2] ? 1 : 0);
        value("AbsValue", new String[]{"value"}, v -> Math.abs(v[0]));
        value("Sqrt", new String[]{"value"}, v -> Math.sqrt(v[0]));
        value("Log", new String[]{"value"}, v -> Math.log(v[0]));
        value("Exp", new String[]{"number"}, v -> Math.exp(v[0]));
        value("Floor", new String[]{"value"}, v -> Math.floor(v[0]));
        value("Ceil", new String[]{"value"}, v -> Math.ceil(v[0]));
        value("Sign", new String[]{"number"}, v -> Math.signum(v[0]));
        value("Power", new String[]{"number", "power"}, v -> Math.pow(v[0], v[1]));
        value("Max", new String[]{"value1", "value2"}, v -> Math.max(v[0], v[1]));
        value("Min", new String[]{"value1", "value2"}, v -> Math.min(v[0], v[1]));
        value("IsNaN", new String[]{"value"}, v -> Double.isNaN(v[0]) ? 1 : 0);
        add(new ValueFunction("Round", new String[]{"value", "numberOfDigits"}, 2.0) {
            @Override
            double of(double[] v) {
                double scale = Math.pow(10, v[1]);
                return Math.round(v[0] * scale) / scale;
            }
        });
    }

    private ScriptFunctions() {
    }

    @Nullable
    static Function find(String name) {
        return FUNCTIONS.get(name.toLowerCase(Locale.ROOT));
    }

    /** The names of the built-in functions as scripts write them. */
    public static java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Function f : FUNCTIONS.values())
            names.add(f.name);
        return names;
    }

    /** The parameter names of the built-in function of that name (any case), or null. */
    @Nullable
    public static String[] parameterNames(String name) {
        Function f = find(name);
        if (f == null)
            return null;
        String[] names = new String[f.params.length];
        for (int i = 0; i < names.length; i++)
            names[i] = f.paramName(i);
        return names;
    }

    /** Which parameters of the built-in function take a series. */
    public static boolean[] seriesParameters(String name) {
        Function f = find(name);
        boolean[] series = new boolean[f == null ? 0 : f.params.length];
        for (int i = 0; i < series.length; i++)
            series[i] = f.isSeries(i);
        return series;
    }

    /** The default values of the parameters of the built-in function, null where a value is required. */
    public static Double[] defaults(String name) {
        Function f = find(name);
        return f == null ? new Double[0] : f.defaults.clone();
    }
}
