// Stand-in for the public interface of a running script of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IInputsAndValues;
import com.fenvetro.tos.thinkscript.data.IProfilesState;
import com.fenvetro.tos.thinkscript.data.ISubscriptionLogic;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.util.tree.IntTreeMap;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A run-time instance of a compiled script: its inputs, its plots, its orders and its calculation over the bars.
 */
public interface ScriptPublicApi extends ScriptErrorsApi, ScriptPerformanceApi {
    GenerationResult takeGenerationResult();

    String takeScriptName();

    /** The inputs of the script with their current values. */
    IInputsAndValues takeMetaInfo();

    ScriptParameterValue<?> getInputValue(String inputName);

    /** Sets an input; the next calculation uses it. */
    void setInputValue(String inputName, ScriptParameterValue<?> value);

    /** What the script declares and uses, and the host's settings for it. */
    ScriptProperties getScriptProperties();

    /** How much history the script needs. */
    IPastOffsetLogic getIPastOffsetLogic();

    /** The plots of the script, in the order they are declared. */
    List<? extends IBasePlot> providePlots();

    IProfilesState getProfilesState();

    ValueLabelsConfiguration getValueLabels();

    @NotNull
    AlertsConfiguration getAlertsConfiguration();

    ISubscriptionLogic getSubscriptionLogic();

    ScriptDataAccessApi getScriptDataAccessApi();

    /** The background colour the script assigned, or null. */
    CustomColor getBackgroundColor();

    /** The first bar the chart shows. */
    int getFirstVisibleBar();

    /** The index of the last bar calculated, or -1. */
    int takeLastCalculatedIndex();

    /** Calculates the script on all bars of its data. */
    void calculateScriptAndProfiles();

    /** Calculates the script up to the bar (inclusive). */
    void calculateBarsUntil(int curBar);

    /** Drops what was calculated from the bar on, after the primary data changed there. */
    void resetByPrimarySignal(int primaryIndex);

    /** Drops the calculated values, so that the next calculation starts from the first bar. */
    void reinitData();

    /** Told when the script needs a recalculation. */
    void setRecalculationListener(TSRecalculationListener recalculationListener);

    /** Releases the script's subscriptions. */
    void onClose();

    /** The last run-time error, or null. */
    ThinkScriptArgumentException getRuntimeError();

    /** Stops the calculation. */
    void interrupt();

    /** The entry orders of a strategy by bar. */
    IntTreeMap<List<IEntryOrder>> getEntryOrders();

    /** The exit orders of a strategy by bar. */
    IntTreeMap<List<IExitOrder>> getExitOrders();

    /** The order instructions (<code>AddOrder</code> calls) of a strategy. */
    List<OrderConfiguration> getOrderInstances();
}
