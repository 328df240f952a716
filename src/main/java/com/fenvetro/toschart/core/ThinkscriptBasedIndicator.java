/*
 * Base for indicators backed by a Thinkscript indicator model plus a ScriptCode, which pairs the
 * script essence with a current display name. The essence and the name change independently.
 * setEssence keeps the current name when it swaps the essence, and rename keeps the essence. copy
 * builds the subclass instance through createCopy and then reapplies the current name. getScriptId
 * prefers the essence's name and falls back to the calculate settings id while no essence is set.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.script.ScriptApi;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class ThinkscriptBasedIndicator extends Indicator implements ScriptApi{
    @NonNls
    protected static final String DESERIALIZED_INDICATOR_ID = "temp_id";
    protected ScriptCode scriptCode;

    protected ThinkscriptBasedIndicator() {
        super();
        indicatorModel = createSpecialModel(DESERIALIZED_INDICATOR_ID);
    }

    protected ThinkscriptBasedIndicator(final ChartContext context, final ThinkscriptIndicatorModel indicatorModel) {
        super(context);
        this.indicatorModel = indicatorModel;
    }

    @Override
    public void assignIndicatorModel(ThinkscriptIndicatorModel indicatorModel) {
        super.assignIndicatorModel(indicatorModel);
    }

    public boolean hasVolumeDependency() {
        return getIndicatorModel().getCalculateSettings().isVolumeDependant();
    }

    public boolean hasProfileWithVolumeDependency() {
        return false;
    }

    public abstract String takeNameForDefaults();

    public abstract ThinkscriptBasedIndicator applyUserDefaults();
    
    /**
     * Needs scriptCode set, since copy reads its current name. The cast is unchecked, so a caller
     * expecting a type other than what createCopy returns gets a ClassCastException at its own
     * assignment.
     */
    public final <T extends ThinkscriptBasedIndicator> T copy() {
        return copy(getEssence(), getContext());
    }

    public final <T extends ThinkscriptBasedIndicator> T copy(final ScriptEssence essence, final ChartContext context) {
        @SuppressWarnings("unchecked")
        final T result = (T) createCopy(essence, context);
        // Applied after createCopy, so a user-given name survives even when it differs from the
        // essence's name.
        result.rename(scriptCode.getCurrentName());
        return result;
    }

    @Override
    public void setEssence(ScriptEssence essence) {
        // The first essence supplies the name; later essences keep the current one. For example,
        // after essence "A", a rename to "B" and then setEssence with essence "C", the name stays
        // "B".
        String currentName = essence.getName();
        if (scriptCode != null)
            currentName = scriptCode.getCurrentName(); // Remember current name
        scriptCode = new ScriptCode(currentName, essence);
    }

    @Override
    public ScriptEssence getEssence() {
        if (scriptCode == null)
            return null;
        return scriptCode.getEssence();
    }

    public ScriptCode getScriptCode() {
        return scriptCode;
    }

    public void rename(final String currentName) {
        // Precondition that setEssence has run; it is checked only when assertions are enabled.
        assert scriptCode != null;
        this.scriptCode = new ScriptCode(currentName, scriptCode.getEssence());
    }

    public final String getScriptId() {
        if (scriptCode == null)
            return getIndicatorModel().getCalculateSettings().getId();
        return scriptCode.getEssence().getName();
    }

    protected abstract ThinkscriptBasedIndicator createCopy(final ScriptEssence essence, final ChartContext context);

    public boolean canBeMovedToUpperListCategory() {
        return true;
    }

    @Override
    public ThinkscriptIndicatorModel getIndicatorModel() {
        return indicatorModel;
    }

	@Deprecated
    public abstract boolean isShowInputNames();
	@Deprecated
    public abstract void setShowInputNames(final boolean showInputNames);

    /**
     * Defaults are found by takeNameForDefaults, not by the current name, and the result may be
     * null.
     */
    @Nullable
    public final ThinkscriptBasedIndicator getDefault() {
        return getContext().getDefaultForStudy(takeNameForDefaults());
    }
}
