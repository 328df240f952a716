// Stand-in for the compiled form of a thinkScript script (the engine's generated class).
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.InputType;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A compiled script: its inputs, its plots, its <code>declare</code>s and the statements that
 * {@link ScriptEvaluator} runs on each bar. Made by {@link ScriptParser}.
 */
public final class ScriptProgram {

    /** An input of the script. */
    public static final class Input {
        private final String name;
        private final InputType type;
        private final Object defaultValue;
        private final List<String> enumValues;

        Input(String name, InputType type, Object defaultValue, List<String> enumValues) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
            this.enumValues = Collections.unmodifiableList(enumValues);
        }

        public String getName() {
            return name;
        }

        public InputType getType() {
            return type;
        }

        /**
         * Integer, Double, Boolean, String, FundamentalType, or the name of the default choice (ENUM) or constant
         * (PREDEFINED_CONST, e.g. <code>AverageType.SIMPLE</code>).
         */
        public Object getDefault() {
            return defaultValue;
        }

        /** The choices of an ENUM input, else empty. */
        public List<String> getEnumValues() {
            return enumValues;
        }
    }

    final String name;
    final List<Input> inputs = new ArrayList<>();
    final List<String> plotNames = new ArrayList<>();
    final List<Integer> plotSlots = new ArrayList<>();
    /** The slots of the plots whose value is a number. */
    final Set<Integer> constantSlots = new java.util.HashSet<>();
    final Set<String> declares = new LinkedHashSet<>();
    final List<Stmt> statements = new ArrayList<>();
    final List<Stmt> styles = new ArrayList<>();
    /** The data types the script names (price inputs included). */
    final Set<FundamentalType> prices = java.util.EnumSet.noneOf(FundamentalType.class);
    int slotCount;
    int pastOffset;

    ScriptProgram(String name) {
        this.name = name;
    }

    public List<Input> getInputs() {
        return Collections.unmodifiableList(inputs);
    }

    @Nullable
    public Input getInput(String name) {
        for (Input input : inputs) {
            if (input.name.equalsIgnoreCase(name))
                return input;
        }
        return null;
    }

    public List<String> getPlotNames() {
        return Collections.unmodifiableList(plotNames);
    }

    /** The words of the script's <code>declare</code> statements, lower case. */
    public Set<String> getDeclares() {
        return Collections.unmodifiableSet(declares);
    }

    /** Whether the plot (by index) is a number, the same on every bar. */
    public boolean isConstantPlot(int plotIndex) {
        return constantSlots.contains(plotSlots.get(plotIndex));
    }

    /** Whether the script reads the volume. */
    public boolean usesVolume() {
        return prices.contains(FundamentalType.VOLUME);
    }

    /** Whether volume is the only data the script reads. */
    public boolean usesOnlyVolume() {
        return prices.size() == 1 && usesVolume();
    }

    /** Whether the script is one plain statement (the editor's wizard can show it). */
    public boolean isSimple() {
        return statements.size() <= 1 && styles.isEmpty() && !(statements.size() == 1 && statements.get(0) instanceof IfStmt);
    }

    /** The number of bars before a bar that the script reads (the longest look-back of its functions and offsets). */
    public int getPastOffset() {
        return pastOffset;
    }

    /** The <code>AddOrder</code> calls of the script, at any depth. */
    List<Action> orderCalls() {
        List<Action> calls = new ArrayList<>();
        collectOrderCalls(statements, calls);
        return calls;
    }

    private static void collectOrderCalls(List<Stmt> statements, List<Action> calls) {
        for (Stmt s : statements) {
            if (s instanceof Action && ((Action) s).target == null && "addorder".equalsIgnoreCase(((Action) s).method))
                calls.add((Action) s);
            if (s instanceof IfStmt) {
                collectOrderCalls(((IfStmt) s).then, calls);
                collectOrderCalls(((IfStmt) s).otherwise, calls);
            }
        }
    }

    // ---- the tree that the evaluator runs --------------------------------------------------------------------

    /** The state of one run over the bars. */
    static final class Ctx {
        final ScriptEvaluator.Bars bars;
        final double[][] slots;
        final Object[] inputValues;
        final ScriptEvaluator.Output out;
        /** The values of the scripts referenced, once run. */
        final java.util.Map<Reference, double[]> references = new java.util.HashMap<>();

        Ctx(ScriptEvaluator.Bars bars, int slotCount, Object[] inputValues, ScriptEvaluator.Output out) {
            this.bars = bars;
            this.slots = new double[slotCount][];
            int size = bars.size();
            for (int i = 0; i < slotCount; i++) {
                slots[i] = new double[size];
                java.util.Arrays.fill(slots[i], Double.NaN);
            }
            this.inputValues = inputValues;
            this.out = out;
        }

        double price(FundamentalType type, int bar) {
            if (bar < 0 || bar >= bars.size())
                return Double.NaN;
            switch (type) {
                case HL2:
                    return (bars.get(FundamentalType.HIGH, bar) + bars.get(FundamentalType.LOW, bar)) / 2;
                case HLC3:
                    return (bars.get(FundamentalType.HIGH, bar) + bars.get(FundamentalType.LOW, bar)
                        + bars.get(FundamentalType.CLOSE, bar)) / 3;
                case OHLC4:
                    return (bars.get(FundamentalType.OPEN, bar) + bars.get(FundamentalType.HIGH, bar)
                        + bars.get(FundamentalType.LOW, bar) + bars.get(FundamentalType.CLOSE, bar)) / 4;
                default:
                    return bars.get(type, bar);
            }
        }
    }

    /** An expression. */
    abstract static class Node {
        abstract double eval(Ctx ctx, int bar);

        /** The value as an object: a Double, or a String for texts and constants. */
        Object evalObject(Ctx ctx, int bar) {
            return eval(ctx, bar);
        }
    }

    /** An expression whose value at other bars can be read. */
    abstract static class SeriesNode extends Node {
        abstract double at(Ctx ctx, int bar);

        @Override
        double eval(Ctx ctx, int bar) {
            return at(ctx, bar);
        }
    }

    /** A node computed on every bar before its statement, into its own slot. */
    abstract static class SlotNode extends SeriesNode {
        int slot;

        abstract double compute(Ctx ctx, int bar);

        @Override
        double at(Ctx ctx, int bar) {
            return bar < 0 || bar >= ctx.slots[slot].length ? Double.NaN : ctx.slots[slot][bar];
        }
    }

    static final class Num extends Node {
        final double value;

        Num(double value) {
            this.value = value;
        }

        @Override
        double eval(Ctx ctx, int bar) {
            return value;
        }
    }

    /** A text or a named constant (<code>AverageType.SIMPLE</code>, an enum choice). */
    static final class Text extends Node {
        final String value;

        Text(String value) {
            this.value = value;
        }

        @Override
        double eval(Ctx ctx, int bar) {
            return Double.NaN;
        }

        @Override
        Object evalObject(Ctx ctx, int bar) {
            return value;
        }
    }

    static final class Price extends SeriesNode {
        final FundamentalType type;

        Price(FundamentalType type) {
            this.type = type;
        }

        @Override
        double at(Ctx ctx, int bar) {
            return ctx.price(type, bar);
        }
    }

    /** A price of another symbol, <code>close("MSFT")</code>, on the bars of the script's symbol. */
    static final class SymbolPrice extends SeriesNode {
        final FundamentalType type;
        final Node symbol;

        SymbolPrice(FundamentalType type, Node symbol) {
            this.type = type;
            this.symbol = symbol;
        }

        @Override
        double at(Ctx ctx, int bar) {
            Object name = symbol.evalObject(ctx, Math.max(bar, 0));
            return bar < 0 || bar >= ctx.bars.size() || !(name instanceof String) ? Double.NaN
                : ctx.bars.get((String) name, type, bar);
        }
    }

    static final class InputRef extends SeriesNode {
        final int index;

        InputRef(int index) {
            this.index = index;
        }

        @Override
        double at(Ctx ctx, int bar) {
            Object v = ctx.inputValues[index];
            if (v instanceof FundamentalType)
                return ctx.price((FundamentalType) v, bar);
            if (v instanceof Number)
                return ((Number) v).doubleValue();
            if (v instanceof Boolean)
                return (Boolean) v ? 1 : 0;
            return Double.NaN;
        }

        @Override
        Object evalObject(Ctx ctx, int bar) {
            Object v = ctx.inputValues[index];
            return v instanceof String ? v : eval(ctx, bar);
        }
    }

    static final class VarRef extends SeriesNode {
        final int slot;
        boolean recursive;

        VarRef(int slot) {
            this.slot = slot;
        }

        @Override
        double at(Ctx ctx, int bar) {
            if (bar < 0)
                return recursive ? 0 : Double.NaN;
            return bar >= ctx.slots[slot].length ? Double.NaN : ctx.slots[slot][bar];
        }
    }

    /** An expression kept per bar so that its past values can be read. */
    static final class Hidden extends SlotNode {
        final Node expr;

        Hidden(Node expr) {
            this.expr = expr;
        }

        @Override
        double compute(Ctx ctx, int bar) {
            return expr.eval(ctx, bar);
        }
    }

    static final class Offset extends Node {
        final SeriesNode base;
        final Node offset;

        Offset(SeriesNode base, Node offset) {
            this.base = base;
            this.offset = offset;
        }

        @Override
        double eval(Ctx ctx, int bar) {
            double off = offset.eval(ctx, bar);
            if (Double.isNaN(off))
                return Double.NaN;
            return base.at(ctx, bar - (int) off);
        }
    }

    static final class Unary extends Node {
        final String op;
        final Node arg;

        Unary(String op, Node arg) {
            this.op = op;
            this.arg = arg;
        }

        @Override
        double eval(Ctx ctx, int bar) {
            double v = arg.eval(ctx, bar);
            if (op.equals("-"))
                return -v;
            return Double.isNaN(v) ? Double.NaN : v == 0 ? 1 : 0;
        }
    }

    static final class Binary extends Node {
        final String op;
        final Node left;
        final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        Object evalObject(Ctx ctx, int bar) {
            if (op.equals("+")) {
                Object l = left.evalObject(ctx, bar);
                Object r = right.evalObject(ctx, bar);
                if (l instanceof String || r instanceof String)
                    return text(l) + text(r);
            }
            return eval(ctx, bar);
        }

        private static String text(Object value) {
            if (value instanceof Double) {
                double d = (Double) value;
                return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
            }
            return String.valueOf(value);
        }

        @Override
        double eval(Ctx ctx, int bar) {
            if (op.equals("==") || op.equals("!=")) {
                Object l = left.evalObject(ctx, bar);
                Object r = right.evalObject(ctx, bar);
                if (l instanceof String || r instanceof String) {
                    boolean eq = l instanceof String && r instanceof String && sameConstant((String) l, (String) r);
                    return eq == op.equals("==") ? 1 : 0;
                }
            }
            double l = left.eval(ctx, bar);
            if (op.equals("and") && l == 0)
                return 0;
            if (op.equals("or") && l != 0 && !Double.isNaN(l))
                return 1;
            double r = right.eval(ctx, bar);
            switch (op) {
                case "+": return l + r;
                case "-": return l - r;
                case "*": return l * r;
                case "/": return l / r;
                case "%": return l % r;
                case "^": return Math.pow(l, r);
                case "and": return Double.isNaN(l) || Double.isNaN(r) ? Double.NaN : r != 0 ? 1 : 0;
                case "or": return Double.isNaN(l) || Double.isNaN(r) ? Double.NaN : r != 0 ? 1 : 0;
                default:
                    break;
            }
            if (Double.isNaN(l) || Double.isNaN(r))
                return op.equals("!=") ? 1 : 0;
            switch (op) {
                case "==": return l == r ? 1 : 0;
                case "!=": return l != r ? 1 : 0;
                case "<": return l < r ? 1 : 0;
                case ">": return l > r ? 1 : 0;
                case "<=": return l <= r ? 1 : 0;
                case ">=": return l >= r ? 1 : 0;
                default: throw new IllegalStateException(op);
            }
        }
    }

    /** Whether two constant names are the same, ignoring case and the family prefix (<code>AverageType.</code>). */
    static boolean sameConstant(String a, String b) {
        return shortName(a).equalsIgnoreCase(shortName(b));
    }

    static String shortName(String constant) {
        return constant.substring(constant.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
    }

    static final class IfNode extends Node {
        final Node cond;
        final Node then;
        final Node otherwise;

        IfNode(Node cond, Node then, Node otherwise) {
            this.cond = cond;
            this.then = then;
            this.otherwise = otherwise;
        }

        @Override
        double eval(Ctx ctx, int bar) {
            double c = cond.eval(ctx, bar);
            if (Double.isNaN(c))
                return Double.NaN;
            return c != 0 ? then.eval(ctx, bar) : otherwise.eval(ctx, bar);
        }

        @Override
        Object evalObject(Ctx ctx, int bar) {
            double c = cond.eval(ctx, bar);
            return c != 0 && !Double.isNaN(c) ? then.evalObject(ctx, bar) : otherwise.evalObject(ctx, bar);
        }
    }

    /**
     * A colour made by <code>CreateColor(r, g, b)</code> (the value <code>rgb:r,g,b</code>) or
     * <code>GetColor(n)</code> (the value <code>Color.COLOR_n</code>).
     */
    static final class ColorNode extends Node {
        final Node[] args;

        ColorNode(Node[] args) {
            this.args = args;
        }

        @Override
        double eval(Ctx ctx, int bar) {
            return Double.NaN;
        }

        @Override
        Object evalObject(Ctx ctx, int bar) {
            if (args.length == 1)
                return "Color.COLOR_" + (int) args[0].eval(ctx, bar);
            return "rgb:" + (int) args[0].eval(ctx, bar) + "," + (int) args[1].eval(ctx, bar) + ","
                + (int) args[2].eval(ctx, bar);
        }
    }

    /**
     * A plot of another script run on the same bars with the given inputs (their values on the first bar); the other
     * script is run once per calculation, when its first value is read.
     */
    static final class Reference extends SlotNode {
        final ScriptProgram program;
        final Node[] inputs;
        final int plot;

        Reference(ScriptProgram program, Node[] inputs, int plot) {
            this.program = program;
            this.inputs = inputs;
            this.plot = plot;
        }

        @Override
        double compute(Ctx ctx, int bar) {
            double[] values = ctx.references.get(this);
            if (values == null) {
                ScriptEvaluator evaluator = new ScriptEvaluator(program);
                for (int i = 0; i < inputs.length; i++) {
                    if (inputs[i] != null)
                        evaluator.setInputValue(program.inputs.get(i).getName(), inputValue(ctx, i));
                }
                double[] result = new double[ctx.bars.size()];
                java.util.Arrays.fill(result, Double.NaN);
                evaluator.calculate(ctx.bars, 0, result.length, new ScriptEvaluator.Output() {
                    @Override
                    public void setPlot(int plotIndex, int b, double value) {
                        if (plotIndex == plot)
                            result[b] = value;
                    }
                });
                values = result;
                ctx.references.put(this, values);
            }
            return bar < values.length ? values[bar] : Double.NaN;
        }

        private Object inputValue(Ctx ctx, int i) {
            Node node = inputs[i];
            if (node instanceof Price)
                return ((Price) node).type;
            if (node instanceof InputRef) {
                Object v = ctx.inputValues[((InputRef) node).index];
                if (v instanceof FundamentalType)
                    return v;
            }
            Object v = node.evalObject(ctx, 0);
            Object def = program.inputs.get(i).getDefault();
            if (v instanceof Double && def instanceof Boolean)
                return (Double) v != 0;
            return v;
        }
    }

    /** A call of a built-in function, computed into its slot on every bar. */
    static final class Call extends SlotNode {
        final ScriptFunctions.Function function;
        final Node[] args;

        Call(ScriptFunctions.Function function, Node[] args) {
            this.function = function;
            this.args = args;
        }

        @Override
        double compute(Ctx ctx, int bar) {
            return function.compute(ctx, bar, this);
        }

        double arg(Ctx ctx, int i, int bar) {
            return args[i].eval(ctx, bar);
        }

        SeriesNode series(int i) {
            return (SeriesNode) args[i];
        }

        int length(Ctx ctx, int i, int bar) {
            double v = args[i].eval(ctx, bar);
            return Double.isNaN(v) ? -1 : (int) v;
        }
    }

    // ---- statements ------------------------------------------------------------------------------------------

    abstract static class Stmt {
        /** The nodes that keep their values per bar, computed before the statement in this order. */
        final List<SlotNode> prologue = new ArrayList<>();

        abstract void run(Ctx ctx, int bar);
    }

    /** <code>def x = ...</code>, <code>plot x = ...</code> or <code>x = ...</code>. */
    static final class Assign extends Stmt {
        final int slot;
        final Node expr;

        Assign(int slot, Node expr) {
            this.slot = slot;
            this.expr = expr;
        }

        @Override
        void run(Ctx ctx, int bar) {
            ctx.slots[slot][bar] = expr.eval(ctx, bar);
        }
    }

    /**
     * A call whose effect is on the chart (<code>AddLabel</code>, <code>AddOrder</code>, <code>Alert</code>, ...) or
     * a style call of a plot (<code>x.SetDefaultColor(...)</code>); the target is null for the first kind.
     */
    static final class Action extends Stmt {
        final String target;
        final String method;
        final Node[] args;
        final String[] argNames;
        /** The number of the call in the script, from 0. */
        final int site;

        Action(String target, String method, Node[] args, String[] argNames, int site) {
            this.target = target;
            this.method = method;
            this.args = args;
            this.argNames = argNames;
            this.site = site;
        }

        Object[] values(Ctx ctx, int bar) {
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = args[i].evalObject(ctx, bar);
            return values;
        }

        /** The arguments that are constants (numbers, texts, colours of numbers), known before a bar is run; else null. */
        Object[] constants() {
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                boolean constant = args[i] instanceof Num || args[i] instanceof Text || args[i] instanceof ColorNode
                    && java.util.Arrays.stream(((ColorNode) args[i]).args).allMatch(a -> a instanceof Num);
                values[i] = constant ? args[i].evalObject(null, 0) : null;
            }
            return values;
        }

        @Override
        void run(Ctx ctx, int bar) {
            ctx.out.onAction(target, method, site, bar, values(ctx, bar), argNames);
        }
    }

    /** <code>if cond then { ... } else { ... }</code>. */
    static final class IfStmt extends Stmt {
        final Node cond;
        final List<Stmt> then = new ArrayList<>();
        final List<Stmt> otherwise = new ArrayList<>();

        IfStmt(Node cond) {
            this.cond = cond;
        }

        @Override
        void run(Ctx ctx, int bar) {
            double c = cond.eval(ctx, bar);
            // the nodes of the inner statements are in the prologue of the outermost statement
            for (Stmt s : c != 0 && !Double.isNaN(c) ? then : otherwise)
                s.run(ctx, bar);
        }
    }
}
