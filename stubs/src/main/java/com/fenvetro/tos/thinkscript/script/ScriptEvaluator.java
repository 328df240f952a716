// Stand-in for the run-time part of a compiled thinkScript script.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Ctx;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.SlotNode;
import com.fenvetro.tos.thinkscript.script.ScriptProgram.Stmt;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Runs a {@link ScriptProgram} over bars: holds the values of its inputs and calculates its plots bar by bar.
 */
public final class ScriptEvaluator {

    /** The bars that a script is calculated on. */
    public interface Bars {
        int size();

        /** The value of that type at the bar (OPEN .. TIME). */
        double get(FundamentalType type, int index);

        /** The value of that type of another symbol at the time of the bar; NaN while its bars are not there. */
        default double get(String symbol, FundamentalType type, int index) {
            return Double.NaN;
        }
    }

    /** Receives what a script calculates. */
    public interface Output {
        void setPlot(int plotIndex, int bar, double value);

        /**
         * A call of the script for its effect on the chart: a style call of a plot (target = the plot's name, e.g.
         * <code>SetDefaultColor</code>, made once per calculation) or a chart call (target null, e.g.
         * <code>AddLabel</code>, <code>AddOrder</code>, made on every bar). Arguments are Doubles or Strings;
         * their names where the script named them, else null. The site numbers the calls of the script.
         */
        default void onAction(@Nullable String target, String method, int site, int bar, Object[] args, String[] argNames) {
        }
    }

    private final ScriptProgram program;
    private final Object[] inputValues;

    public ScriptEvaluator(ScriptProgram program) {
        this.program = program;
        List<ScriptProgram.Input> inputs = program.getInputs();
        inputValues = new Object[inputs.size()];
        for (int i = 0; i < inputValues.length; i++)
            inputValues[i] = inputs.get(i).getDefault();
    }

    public ScriptProgram getProgram() {
        return program;
    }

    /**
     * Sets an input: an Integer, Double, Boolean, String (a text, an enum choice or a constant's name), or for a PRICE
     * input a FundamentalType or its name. An unknown name is ignored.
     */
    public void setInputValue(String name, Object value) {
        List<ScriptProgram.Input> inputs = program.getInputs();
        for (int i = 0; i < inputs.size(); i++) {
            if (!inputs.get(i).getName().equalsIgnoreCase(name))
                continue;
            Object v = value;
            Object def = inputs.get(i).getDefault();
            if (def instanceof FundamentalType && v instanceof String)
                v = FundamentalType.getFundamentalTypeByName((String) v);
            else if (def instanceof Integer && v instanceof Number)
                v = ((Number) v).intValue();
            else if (def instanceof Double && v instanceof Number)
                v = ((Number) v).doubleValue();
            inputValues[i] = v;
        }
    }

    @Nullable
    public Object getInputValue(String name) {
        List<ScriptProgram.Input> inputs = program.getInputs();
        for (int i = 0; i < inputs.size(); i++) {
            if (inputs.get(i).getName().equalsIgnoreCase(name))
                return inputValues[i];
        }
        return null;
    }

    /** The number of bars before a bar that the script reads. */
    public int getPastOffset() {
        return program.getPastOffset();
    }

    /**
     * Calculates the bars from 0 to <code>to</code> (exclusive), calling the output for the bars from
     * <code>from</code>. The script's values are recalculated from the first bar, so recursive definitions keep
     * their history.
     */
    public void calculate(Bars bars, int from, int to, Output out) {
        int end = Math.min(to, bars.size());
        Ctx ctx = new Ctx(bars, program.slotCount, inputValues.clone(), out);
        for (Stmt style : program.styles) {
            ScriptProgram.Action a = (ScriptProgram.Action) style;
            out.onAction(a.target, a.method, a.site, Math.max(from, 0), a.values(ctx, 0), a.argNames);
        }
        for (int bar = 0; bar < end; bar++) {
            for (Stmt s : program.statements) {
                for (SlotNode n : s.prologue)
                    ctx.slots[n.slot][bar] = n.compute(ctx, bar);
                if (bar >= from || !(s instanceof ScriptProgram.Action))
                    s.run(ctx, bar);
            }
            if (bar >= from) {
                for (int p = 0; p < program.plotSlots.size(); p++)
                    out.setPlot(p, bar, ctx.slots[program.plotSlots.get(p)][bar]);
            }
        }
    }
}
