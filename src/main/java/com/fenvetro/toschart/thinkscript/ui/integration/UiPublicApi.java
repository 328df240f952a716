/*
 * Serves a script's public API to UI code from a ThinkscriptIndicatorModel and a
 * ThinkscriptDescription rather than from a running calculation. The constructor wires the pieces
 * in a fixed order. It builds a UiInputsAndValues from the model's calculate settings and the
 * description, then passes that same object into a UiGenerationResult as its meta-info model.
 * Finally it records in its ScriptProperties whether the model's data-box settings show inputs.
 * Input lookups, meta info and the generation result are all answered by these two constructed
 * objects. Changes to the calculate settings object they were built from show up on the next
 * getInputValue call, while the show-inputs property stays as computed at construction.
 */
package com.fenvetro.toschart.thinkscript.ui.integration;

import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ScriptStrategyApi;
import com.fenvetro.tos.thinkscript.ValueLabelsConfiguration;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ExtRegistryPublic;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ISubscriptionLogic;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.UnsafeTestCounter;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UiPublicApi implements ScriptPublicApi {
    /**
     * Created per instance; the constructor sets IS_SHOW_INPUTS on it, and getScriptProperties
     * returns this same object.
     */
    private final ScriptProperties scriptProperties = new ScriptProperties();
    /**
     * Also serves as the generation result's meta-info model, so both views read the same
     * calculate settings and description.
     */
    private final IInputsAndValues inputsAndValues;
    private final GenerationResult generationResult;

    public UiPublicApi(ThinkscriptIndicatorModel model, ThinkscriptDescription description,
        ScriptDefinition scriptDefinition) {
        // Must be built before the generation result, which receives it as its meta-info model.
        this.inputsAndValues = new UiInputsAndValues(model.getCalculateSettings(), description);
        // Constructing UiGenerationResult scans the description for predefined-constant inputs, so
        // that scan happens once per UiPublicApi instance.
        this.generationResult = new UiGenerationResult(scriptDefinition, description, inputsAndValues);
        InputTextRepresentation inputRepresentation = model.getDataBoxSettings().getInputRepresentation();
        // Inputs count as shown for any representation other than NONE; the value is read once
        // here and is not refreshed if the data-box settings change later.
        scriptProperties.put(ScriptProperty.IS_SHOW_INPUTS, inputRepresentation != InputTextRepresentation.NONE);
    }

    public ScriptStrategyApi getStrategyApi() {
        throw new UnsupportedOperationException("Implement getStrategyApi");
    }

    @Override
    public IProfilesState getProfilesState() {
        throw new UnsupportedOperationException("Implement getProfilesState");
    }

    @Override
    public List<? extends IBasePlot> providePlots() {
        throw new UnsupportedOperationException("Implement providePlots");
    }

    @Override
    public ValueLabelsConfiguration getValueLabels() {
        throw new UnsupportedOperationException("Implement getValueLabels");
    }

    @Override
    @NotNull
    public AlertsConfiguration getAlertsConfiguration() {
        throw new UnsupportedOperationException("Implement getAlertsConfiguration");
    }

    @Override
    public ScriptProperties getScriptProperties() {
        // Returns the held object itself, so properties put by one caller are seen by later
        // callers.
        return scriptProperties;
    }

    @Override
    public IPastOffsetLogic getIPastOffsetLogic() {
        throw new UnsupportedOperationException("Implement getIPastOffsetLogic");
    }

    @Override
    public IInputsAndValues takeMetaInfo() {
        // Returns the same UiInputsAndValues that answers getInputValue, so meta info and values
        // stay consistent.
        return inputsAndValues;
    }

    @Override
    public ISubscriptionLogic getSubscriptionLogic() {
        throw new UnsupportedOperationException("Implement getSubscriptionLogic");
    }

    @Override
    public ScriptParameterValue<?> getInputValue(String inputName) {
        // Delegates to UiInputsAndValues, which reads the current raw value from the calculate
        // settings and wraps it by its declared type; the input name must be declared in the
        // description.
        return inputsAndValues.getInputValue(inputName);
    }

    @Override
    public void setInputValue(String inputName, ScriptParameterValue<?> value) {

    }

    @Override
    public GenerationResult takeGenerationResult() {
        // Returns the one UiGenerationResult built in the constructor on every call, so its
        // const-input registry is shared by all callers.
        return generationResult;
    }

    @NotNull
    public ExtRegistryPublic getPublicExternals() {
        throw new UnsupportedOperationException("Implement getPublicExternals");
    }

    public Object takeGui() {
        throw new UnsupportedOperationException("Implement takeGui");
    }

    public String[] getValuesByPropertyName(String property_name) {
        throw new UnsupportedOperationException("Implement getValuesByPropertyName");
    }

    public void setupScriptRegistry() {
        throw new UnsupportedOperationException("Implement setupScriptRegistry");
    }

    @Override
    public ScriptDataAccessApi getScriptDataAccessApi() {
        throw new UnsupportedOperationException("Implement getScriptDataAccessApi");
    }

    public ScriptCoreApi getScriptCoreApi() {
        throw new UnsupportedOperationException("Implement getScriptCoreApi");
    }

    public void resetFoldingIterationCounter(int from) {
        throw new UnsupportedOperationException("Implement resetFoldingIterationCounter");
    }

    public int getCurrentBarIndex() {
        throw new UnsupportedOperationException("Implement getCurrentBarIndex");
    }

    public int getFirstCalculationBar() {
        throw new UnsupportedOperationException("Implement getFirstCalculationBar");
    }

    @Override
    public int getFirstVisibleBar() {
        throw new UnsupportedOperationException("Implement getFirstVisibleBar");
    }

    public List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int curBar, IExitOrder exitOrder) {
        throw new UnsupportedOperationException("Implement getEntryOrdersGeneratedByTheSameInstruction");
    }

    public String takeScriptName() {
        throw new UnsupportedOperationException("Implement takeScriptName");
    }

    @Override
    public void resetByPrimarySignal(int primaryIndex) {
        throw new UnsupportedOperationException("Implement resetByPrimarySignal");
    }

    public void resetBySecondarySignal(int primaryIndex) {
        throw new UnsupportedOperationException("Implement resetBySecondarySignal");
    }

    public void calculateScriptAndProfiles() {
        throw new UnsupportedOperationException("Implement calculateScriptAndProfiles");
    }

    public void calculateOnlyScript() {
        throw new UnsupportedOperationException("Implement calculateOnlyScript");
    }

    public void resetRecDataSources() {
        throw new UnsupportedOperationException("Implement resetRecDataSources");
    }

    @Override
    public void onClose() {
        throw new UnsupportedOperationException("Implement onClose");
    }

    public void calculateBarsUntil(int curBar) throws ThinkScriptInterruptionException {
        throw new UnsupportedOperationException("Implement calculateBarsUntil");
    }

    @Override
    public void setRecalculationListener(TSRecalculationListener recalculationListener) {
        throw new UnsupportedOperationException("Implement setRecalculationListener");
    }

    public int takeLastCalculatedIndex() {
        throw new UnsupportedOperationException("Implement takeLastCalculatedIndex");
    }

    public void resetCompletely() {
        throw new UnsupportedOperationException("Implement resetCompletely");
    }

    @Override
    public void reinitData() {
        throw new UnsupportedOperationException("Implement reinitData");
    }

    public int takeInvalidIndex() {
        throw new UnsupportedOperationException("Implement takeInvalidIndex");
    }

    public UnsafeTestCounter getRecalculateCommonTestCounter() {
        throw new UnsupportedOperationException("Implement getRecalculateCommonTestCounter");
    }

    public UnsafeTestCounter getTestCalculateBar() {
        throw new UnsupportedOperationException("Implement getTestCalculateBar");
    }

    @Override
    public CustomColor getBackgroundColor() {
        throw new UnsupportedOperationException("Implement getBackgroundColor");
    }

    public CustomColor takeTitleColor() {
        throw new UnsupportedOperationException("Implement takeTitleColor");
    }

    public CustomColor[] extendColorArray(CustomColor[] array, CustomColor value) {
        throw new UnsupportedOperationException("Implement extendColorArray");
    }

    @Override
    public ThinkScriptArgumentException getRuntimeError() {
        throw new UnsupportedOperationException("Implement getRuntimeError");
    }

    public boolean hasRuntimeErrors() {
        throw new UnsupportedOperationException("Implement hasRuntimeErrors");
    }

    @Override
    public void handleRuntimeError(int from, ThinkScriptArgumentException e) {
        throw new UnsupportedOperationException("Implement handleRuntimeError");
    }

    public void handleInitError(ThinkScriptArgumentException e) {
        throw new UnsupportedOperationException("Implement handleInitError");
    }

    @Override
    public void addError(String message) {
        throw new UnsupportedOperationException("Implement addError");
    }

    @Override
    public void interrupt() {
        throw new UnsupportedOperationException("Implement interrupt");
    }

    @Override
    public boolean isInterrupted() {
        throw new UnsupportedOperationException("Implement isInterrupted");
    }

    @Override
    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        throw new UnsupportedOperationException("Implement getEntryOrders");
    }

    @Override
    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        throw new UnsupportedOperationException("Implement getExitOrders");
    }

    public void assignOrderConfigurations(IOrderConfiguration... orderConfigurations) {
        throw new UnsupportedOperationException("Implement assignOrderConfigurations");
    }

    @Override
    public List<OrderConfiguration> getOrderInstances() {
        throw new UnsupportedOperationException("Implement getOrderInstances");
    }
}
