/*
 * Wraps another ThinkScriptBase and forwards every call to it unchanged except calculateBarsUntil,
 * which adds interruption handling. That method returns at once when the delegate already reports
 * an interruption. Otherwise it runs the delegate's calculation and swallows
 * ThinkScriptInterruptionException, logging it only when debug output is on. All state, including
 * the interruption flag, plots, orders and recalculation listener, lives in the delegate, and the
 * adapter holds only the reference.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.AlertsConfiguration;
import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptStrategyApi;
import com.fenvetro.tos.thinkscript.ValueLabelsConfiguration;
import com.fenvetro.tos.thinkscript.data.AbstractThinkScript;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ExtRegistry;
import com.fenvetro.tos.thinkscript.data.ExtRegistryPublic;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ISubscriptionLogic;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptHolderSupport;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.ThinkScriptBase;
import com.fenvetro.tos.thinkscript.data.UnsafeTestCounter;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClientScriptPublicApiAdapter implements ThinkScriptBase {

    /**
     * Debug logging is switched off when the class loads, so the interruption message in
     * calculateBarsUntil is normally not written.
     */
    private static final Logging log = Logging.getLogging(ClientScriptPublicApiAdapter.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Set once by the constructor and used by every method; no method here replaces it.
     */
    private final ThinkScriptBase delegate;

    public ClientScriptPublicApiAdapter(ThinkScriptBase delegate) {
        this.delegate = delegate;
    }

    /**
     * Runs the delegate's bar calculation up to curBar but turns an interruption into a quiet
     * return, so callers never see ThinkScriptInterruptionException from this method; other
     * exceptions pass through.
     */
    @Override
    public void calculateBarsUntil(int curBar) {
        // Checked first so an already interrupted script does not start a calculation at all.
        if (isInterrupted()) {
            return;
        }
        try {
            delegate.calculateBarsUntil(curBar);
        } catch (ThinkScriptInterruptionException e) {
            // The guard avoids building the message string when debug output is off.
            if (log.debugEnabled()) {
                log.debug("Script interrupted: " + e.getMessage());
            }
        }
    }

    /**
     * The remaining methods are plain forwards, so exceptions from these calls, interruption
     * included, reach the caller unchanged.
     */
    @Override
    public ScriptStrategyApi getStrategyApi() {
        return delegate.getStrategyApi();
    }

    @Override
    public IProfilesState getProfilesState() {
        return delegate.getProfilesState();
    }

    @Override
    public List<? extends IBasePlot> providePlots() {
        return delegate.providePlots();
    }

    @Override
    public ValueLabelsConfiguration getValueLabels() {
        return delegate.getValueLabels();
    }

    @NotNull
    @Override
    public AlertsConfiguration getAlertsConfiguration() {
        return delegate.getAlertsConfiguration();
    }

    @Override
    public ScriptProperties getScriptProperties() {
        return delegate.getScriptProperties();
    }

    @Override
    public IPastOffsetLogic getIPastOffsetLogic() {
        return delegate.getIPastOffsetLogic();
    }

    @Override
    public IInputsAndValues takeMetaInfo() {
        return delegate.takeMetaInfo();
    }

    @Override
    public ISubscriptionLogic getSubscriptionLogic() {
        return delegate.getSubscriptionLogic();
    }

    @Override
    public ScriptParameterValue<?> getInputValue(String inputName) {
        return delegate.getInputValue(inputName);
    }

    /**
     * Input changes go straight to the delegate; the adapter keeps no cached copy, so
     * getInputValue reflects them at once.
     */
    @Override
    public void setInputValue(String inputName, ScriptParameterValue<?> value) {
        delegate.setInputValue(inputName, value);
    }

    @Override
    public GenerationResult takeGenerationResult() {
        return delegate.takeGenerationResult();
    }

    @NotNull
    @Override
    public ExtRegistryPublic getPublicExternals() {
        return delegate.getPublicExternals();
    }

    @Override
    public Object takeGui() {
        return delegate.takeGui();
    }

    @Override
    public String[] getValuesByPropertyName(String property_name) {
        return delegate.getValuesByPropertyName(property_name);
    }

    @Override
    public void setupScriptRegistry() {
        delegate.setupScriptRegistry();
    }

    /**
     * The exit order and bar index are forwarded as given, and the returned list comes straight
     * from the delegate.
     */
    @Override
    public List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int curBar, IExitOrder exitOrder) {
        return delegate.getEntryOrdersGeneratedByTheSameInstruction(curBar, exitOrder);
    }

    @Override
    public String takeScriptName() {
        return delegate.takeScriptName();
    }

    @Override
    public ScriptDataAccessApi getScriptDataAccessApi() {
        return delegate.getScriptDataAccessApi();
    }

    @Override
    public ScriptCoreApi getScriptCoreApi() {
        return delegate.getScriptCoreApi();
    }

    @Override
    public void resetFoldingIterationCounter(int from) {
        delegate.resetFoldingIterationCounter(from);
    }

    @Override
    public int getCurrentBarIndex() {
        return delegate.getCurrentBarIndex();
    }

    @Override
    public int getFirstCalculationBar() {
        return delegate.getFirstCalculationBar();
    }

    @Override
    public int getFirstVisibleBar() {
        return delegate.getFirstVisibleBar();
    }

    @Override
    public ThinkScriptArgumentException getRuntimeError() {
        return delegate.getRuntimeError();
    }

    @Override
    public boolean hasRuntimeErrors() {
        return delegate.hasRuntimeErrors();
    }

    @Override
    public void handleRuntimeError(int from, ThinkScriptArgumentException e) {
        delegate.handleRuntimeError(from, e);
    }

    @Override
    public void handleInitError(ThinkScriptArgumentException e) {
        delegate.handleInitError(e);
    }

    @Override
    public void addError(String message) {
        delegate.addError(message);
    }

    /**
     * Both reset signals pass the caller's index through without checking it.
     */
    @Override
    public void resetByPrimarySignal(int primaryIndex) {
        delegate.resetByPrimarySignal(primaryIndex);
    }

    @Override
    public void resetBySecondarySignal(int primaryIndex) {
        delegate.resetBySecondarySignal(primaryIndex);
    }

    @Override
    public void resetCompletely() {
        delegate.resetCompletely();
    }

    /**
     * Unlike calculateBarsUntil, calculateScriptAndProfiles and calculateOnlyScript do not catch
     * interruption.
     */
    @Override
    public void calculateScriptAndProfiles() {
        delegate.calculateScriptAndProfiles();
    }

    @Deprecated
    @Override
    public void calculateOnlyScript() {
        delegate.calculateOnlyScript();
    }

    @Override
    public void resetRecDataSources() {
        delegate.resetRecDataSources();
    }

    @Override
    public void onClose() {
        delegate.onClose();
    }

    /**
     * The listener is registered on the delegate, so its callbacks come from there and are not
     * routed through this adapter.
     */
    @Override
    public void setRecalculationListener(TSRecalculationListener recalculationListener) {
        delegate.setRecalculationListener(recalculationListener);
    }

    /**
     * Index bookkeeping such as the last calculated and invalid indices is read from the delegate
     * on each call rather than stored.
     */
    @Override
    public int takeLastCalculatedIndex() {
        return delegate.takeLastCalculatedIndex();
    }

    @Override
    public void reinitData() {
        delegate.reinitData();
    }

    @Override
    public int takeInvalidIndex() {
        return delegate.takeInvalidIndex();
    }

    @Override
    public UnsafeTestCounter getRecalculateCommonTestCounter() {
        return delegate.getRecalculateCommonTestCounter();
    }

    @Override
    public UnsafeTestCounter getTestCalculateBar() {
        return delegate.getTestCalculateBar();
    }

    @Override
    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        return delegate.getEntryOrders();
    }

    @Override
    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        return delegate.getExitOrders();
    }

    /**
     * The varargs array is handed to the delegate as received.
     */
    @Override
    public void assignOrderConfigurations(IOrderConfiguration... orderConfigurations) {
        delegate.assignOrderConfigurations(orderConfigurations);
    }

    @Override
    public List<OrderConfiguration> getOrderInstances() {
        return delegate.getOrderInstances();
    }

    @Override
    public CustomColor getBackgroundColor() {
        return delegate.getBackgroundColor();
    }

    @Override
    public CustomColor takeTitleColor() {
        return delegate.takeTitleColor();
    }

    /**
     * The delegate extends the array, and whatever array it returns is passed back unchanged.
     */
    @Override
    public CustomColor[] extendColorArray(CustomColor[] array, CustomColor value) {
        return delegate.extendColorArray(array, value);
    }

    /**
     * interrupt and isInterrupted both act on the delegate, and calculateBarsUntil consults
     * isInterrupted before running.
     */
    @Override
    public void interrupt() {
        delegate.interrupt();
    }

    @Override
    public boolean isInterrupted() {
        return delegate.isInterrupted();
    }

    @Override
    public void ensureFirstBarInitialization() {
        delegate.ensureFirstBarInitialization();
    }

    @Override
    public ExtRegistry getExternals() {
        return delegate.getExternals();
    }

    @Override
    public String getNameAndInputs() {
        return delegate.getNameAndInputs();
    }

    @Override
    public BaseStrategy getStrategyState() {
        return delegate.getStrategyState();
    }

    @Override
    public ScriptHolderSupport getHoldersSupport() {
        return delegate.getHoldersSupport();
    }

    @Override
    public AbstractThinkScript asAbstractThinkScriptForTest() {
        // Test-support accessors are forwarded too, so tests can reach the wrapped script's
        // internals through the adapter.
        return delegate.asAbstractThinkScriptForTest();
    }

    @Override
    public int getFullyInvalidateCounterForUnitTest() {
        return delegate.getFullyInvalidateCounterForUnitTest();
    }

    @Override
    public List<FunctionDataSource> getAllFunctionDataSourcesForUnitTest() {
        return delegate.getAllFunctionDataSourcesForUnitTest();
    }

    @Override
    public BaseStrategyRegistry getInternalStrategyRegistry() {
        return delegate.getInternalStrategyRegistry();
    }
}
