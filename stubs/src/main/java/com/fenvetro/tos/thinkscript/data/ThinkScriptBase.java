// Stand-in for the thinkScript engine's full interface of a script instance (public and internal parts).
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FunctionDataSource;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.ScriptStrategyApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.strategies.BaseStrategy;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.IOrderConfiguration;

import java.util.List;

/**
 * A script instance with the parts that the engine and its tests use besides {@link ScriptPublicApi}.
 */
public interface ThinkScriptBase extends ScriptPublicApi {
    /** Sets up what the first bar needs before it is calculated. */
    void ensureFirstBarInitialization();

    ExtRegistry getExternals();

    /** The script name with its input values, e.g. <code>SimpleMovingAvg(close, 9)</code>. */
    String getNameAndInputs();

    BaseStrategy getStrategyState();

    ScriptHolderSupport getHoldersSupport();

    AbstractThinkScript asAbstractThinkScriptForTest();

    int getFullyInvalidateCounterForUnitTest();

    List<FunctionDataSource> getAllFunctionDataSourcesForUnitTest();

    BaseStrategyRegistry getInternalStrategyRegistry();

    void assignOrderConfigurations(IOrderConfiguration... orderConfigurations);

    void calculateOnlyScript();

    CustomColor[] extendColorArray(CustomColor[] array, CustomColor value);

    int getCurrentBarIndex();

    List<IEntryOrder> getEntryOrdersGeneratedByTheSameInstruction(int curBar, IExitOrder exitOrder);

    int getFirstCalculationBar();

    ExtRegistryPublic getPublicExternals();

    UnsafeTestCounter getRecalculateCommonTestCounter();

    ScriptCoreApi getScriptCoreApi();

    ScriptStrategyApi getStrategyApi();

    UnsafeTestCounter getTestCalculateBar();

    String[] getValuesByPropertyName(String propertyName);

    void handleInitError(ThinkScriptArgumentException e);

    boolean hasRuntimeErrors();

    void resetBySecondarySignal(int primaryIndex);

    void resetCompletely();

    void resetFoldingIterationCounter(int from);

    void resetRecDataSources();

    void setupScriptRegistry();

    Object takeGui();

    int takeInvalidIndex();

    CustomColor takeTitleColor();
}
