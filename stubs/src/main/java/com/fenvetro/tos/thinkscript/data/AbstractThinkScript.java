// Stand-in for the thinkScript engine's base of a running script instance.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptInstance;

/**
 * A compiled script run by a calculator over the bars of its host, showing through a {@link ThinkScriptGui}.
 */
public class AbstractThinkScript extends ScriptInstance {
    /** Makes plain script instances. */
    public static final ThinkScriptInstanceFactory FACTORY = AbstractThinkScript::new;

    public AbstractThinkScript(ThinkScriptCalculator calculator, ThinkScriptGui gui, GenerationResult generationResult) {
        super(calculator, gui, generationResult);
    }

    /** The script name with its input values, e.g. <code>SimpleMovingAvg(close, 9)</code>. */
    public String getNameAndInputs() {
        StringBuilder sb = new StringBuilder(takeScriptName()).append('(');
        String[] names = takeMetaInfo().getOrderedInputNames();
        for (int i = 0; i < names.length; i++) {
            ScriptParameterValue<?> value = getInputValue(names[i]);
            if (i > 0)
                sb.append(", ");
            sb.append(value == null ? "" : value.getStringRepresentation());
        }
        return sb.append(')').toString();
    }
}
