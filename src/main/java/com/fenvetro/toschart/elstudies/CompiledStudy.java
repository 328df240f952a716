/*
 * A Study backed by a compiled thinkscript model, plus static helpers that turn a ScriptEssence
 * into a runnable script. Strategies go through ChartingScript.createCompiledStrategy, while
 * studies are compiled with ScriptHelper first. Every resolve path calls
 * Utils.fixScriptBodyModification on the essence before building anything. The instance methods
 * treat VOLUME-located studies as volume data with integer Y values, read palette colors, and give
 * a cloned study its own essence copy.
 */
package com.fenvetro.toschart.elstudies;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.LocalAlert;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompiledStudy extends Study {

    @Deprecated
    public CompiledStudy() {
    }

    public CompiledStudy(ChartContext context, ThinkscriptIndicatorModel model) {
        super(context, model);
    }

    /**
     * Deprecated and does nothing; the alerts passed in are ignored.
     */
    @Deprecated
    public void setAlerts(final LocalAlert[] alerts) {
    }

    @Deprecated
    public static <T extends ChartingScript> T resolveStudy(ScriptEssence essence) {
        // Resolves against the shared mock context, not a real chart context.
        ChartContext context = Indicator.MOCK_CONTEXT.get();

        // An RSI strategy essence is renamed to RSIStrat in place, so the caller's essence object
        // is changed too.
        if (essence.takeScriptType() == ScriptType.STRATEGY && "RSI".equals(essence.getName())) {
            essence.setName("RSIStrat");
        }

        return resolveScript(essence, context);
    }

    @NotNull
    private static <T extends ChartingScript> T resolveScript(ScriptEssence essence, ChartContext context) {
        // Fails fast on a null context, before the essence is modified or compiled.
        if (context == null) {
            throw new NullPointerException("context");
        }

        Utils.fixScriptBodyModification(essence);

        // Strategies are built straight from the essence and skip the ScriptHelper compilation
        // used for studies below.
        if (essence.isStrategy()) {
            return (T) ChartingScript.createCompiledStrategy(essence, context);
        }

        GenerationResult result = ScriptHelper.compileEssence(essence);
        // The cast is unchecked, so a caller that asks for the wrong ChartingScript subtype gets a
        // ClassCastException only when it uses the result.
        return (T) ChartingScript.createCompiledStudy(result, essence, context);
    }

    public static <T extends ChartingScript> T resolveStudy(ScriptEssence essence, ChartContext context) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        ChartingScript script = resolveScript(essence, context);
        return (T) script;
    }

    /**
     * Returns null when compilation reports errors; otherwise it returns a new script instance
     * bound to the given calculator and GUI.
     */
    public static ScriptPublicApi resolveScript(
            ScriptEssence essence,
            ThinkScriptGui gui,
            ThinkScriptCalculator calculator
    ) {
        Utils.fixScriptBodyModification(essence);
        GenerationResult result = ScriptHelper.compileEssence(essence);

        return result.hasErrors()
                ? null
                : CompileUtils.newScriptInstance(result, calculator, gui);
    }

    // overridden to add VOLUME
    @Override
    public boolean isStudyForVolumeData() {
        // A study counts as volume data only when its model is placed at the VOLUME location.
        return getIndicatorModel().getIndicatorLocation() == IndicatorLocation.VOLUME;
    }

    @Override
    public boolean hasOnlyIntegerOnYAxis() {
        // Volume studies get integer-only Y-axis values even when the base class would not require
        // them.
        return super.hasOnlyIntegerOnYAxis() || isStudyForVolumeData();
    }

    public void setPalette(Map<String, CustomColor> palette) {
        assignPalette(palette);
    }

    public static CustomColor getPaletteColor(String name, Study study) {
        ChartColor color =
                study.getIndicatorModel().getUiSettings().getDefinedColors().getColors().get(name);
        CustomColor result = ThinkscriptUiIntegrationUtil.convertToCustomColor(color);
        // A missing or DEFAULT color becomes COLOR_0, so callers never get null or DEFAULT back.
        return (result == null || result == CustomColor.DEFAULT)
                ? CustomColor.COLOR_0
                : result;
    }

    /**
     * After the base clone handling, this copies the name, body and script type of the clone's
     * essence into a new ScriptEssence and sets it on this study, so this study holds a separate
     * essence object from the clone.
     */
    @Override
    public void onClone(Indicator clone) {
        super.onClone(clone);
        CompiledStudy compiledStudy = (CompiledStudy) clone;
        ScriptEssence essence = compiledStudy.getEssence();
        ScriptEssence cloneEssence = new ScriptEssence(essence.getName(), essence.getBody(), essence.takeScriptType());
        setEssence(cloneEssence);
    }

}
