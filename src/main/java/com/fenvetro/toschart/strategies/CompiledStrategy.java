/*
 * Specializes the compiled study for scripts of strategy type. It reports itself as a strategy and
 * orders itself only against other strategies, by their string form. It always plots on the
 * default Y axis, ignoring the volume model and the subgraph flags. The no-argument constructor,
 * the alert and order-configuration setters and the static resolver remain only as deprecated
 * entry points: the setters do nothing, and the resolver checks the script type before delegating
 * to the study resolver.
 */
package com.fenvetro.toschart.strategies;

import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

public class CompiledStrategy extends CompiledStudy {

    /**
     * @deprecated Use {@link #CompiledStrategy(ChartContext, ThinkscriptIndicatorModel)}
     */
    @Deprecated
    public CompiledStrategy() { }

    public CompiledStrategy(ChartContext ctx, ThinkscriptIndicatorModel compiledStrategy) {
        super(ctx, compiledStrategy);
    }

    /**
     * @deprecated No longer has any effect
     */
    @Deprecated
    @Override
    public void setAlerts(LocalAlert... alerts) {
    }

    /**
     * @deprecated No longer has any effect
     */
    @Deprecated
    public void setOrderConfigurations(OrderConfiguration... orderConfigurations) {
    }

    /**
     * @deprecated Use {@link #resolveStudy(ScriptEssence)}
     */
    @Deprecated
    public static CompiledStrategy resolveStrategy(ScriptEssence scriptEssence) {
        // Any other script type throws IllegalStateException, with the essence's string form in
        // the message.
        if(scriptEssence.takeScriptType() == ScriptType.STRATEGY)
            return (CompiledStrategy)CompiledStudy.resolveStudy(scriptEssence);
        throw new IllegalStateException("script type: " + scriptEssence);
    }

    @Override
    public int compareTo(ChartingScript other) {
        // Comparing with a script that is not a CompiledStrategy throws ClassCastException instead
        // of returning an order.
        if (!(other instanceof CompiledStrategy))
            throw new ClassCastException();
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean isStrategy() {
        return true;
    }

    @Override
    protected YAxisModel chooseYModel(YAxisModel defaultYAxisModel, YAxisModel volumeYModel, boolean superimpose, boolean isOnPriceSubgraph, boolean isOnVolumeSubgraph) {
        return defaultYAxisModel;
    }
}
