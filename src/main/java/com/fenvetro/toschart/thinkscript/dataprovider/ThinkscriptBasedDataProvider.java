/*
 * Supplies chart data for ThinkScript-based indicators. init binds the main price, Heikin Ashi,
 * volume and count sequences into a CalculationData and creates a calculation agent through the
 * supplied ThinkscriptCalculation. It gives the agent a listener that pushes calculation sizes
 * into the chart data. register gathers each indicator's description, lets the subclass bind its
 * outputs and adds the scripts to the agent; closing the result removes them. Subscription,
 * recalculation, playback and loopback calls go to the agent, so init must run first. Calculation
 * results are coalesced so at most one Swing update is queued at a time.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.MultiClosableEntitiesSet;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.HeikinAshiKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * ThinkScript-based data provider
 */
public abstract class ThinkscriptBasedDataProvider<M extends IndicatorModel>  extends OldApiDataProvider
    implements AdditionalDataProvider<M>
{

    /**
     * Factory called on every init to build a new agent.
     */
    private final ThinkscriptCalculation<ThinkscriptCalculationAgent<M>> calculation;
    /**
     * Loopbacks that are told the new size after each delivered calculation.
     */
    private final MultiClosableEntitiesSet<AdditionalDataProviderLoopbacks> additionalLoopbacks = new MultiClosableEntitiesSet<>();

    protected final BufferTrigger trigger;

    /**
     * Replaced on each init; the previous agent is closed first.
     */
    private ThinkscriptCalculationAgent<M> calculationAgent;
    /**
     * Last subscription key seen; the chart item count is reset only when this changes.
     */
    private RegularSubscriptionKey currentSubscription;

    /**
     * Storage agent from the last init, cleared when a newer one arrives.
     */
    private DataStorageAgent mainAgent;

    protected ThinkscriptBasedDataProvider(BufferTrigger trigger,
            ThinkscriptCalculation<ThinkscriptCalculationAgent<M>> calculation) {
        super(trigger);
        this.calculation = Objects.requireNonNull(calculation);
        this.trigger = Objects.requireNonNull(trigger);
    }

    @Override
    protected final Closeable init(DataStorageAgent dataStorageAgent) {
        if (mainAgent != null) { // release previous agent
            mainAgent.clear();
        }
        mainAgent = dataStorageAgent;
        CalculationData data = new CalculationData();
        // The subscription key is held as an object initially set to the empty key.
        data.bind(dataStorageAgent, RegularSubscriptionKey.CURRENT_SUBSCRIPTION_KEY, new SimpleObjectHolder<>(RegularSubscriptionKey.emptyKey()));
        registerMainData(dataStorageAgent, data);
        if (calculationAgent != null)  {
            calculationAgent.close();
        }
        CalculationListener calculationListener = new CalculationListener();
        calculationAgent = calculation.createAgent(timeSeq, data, calculationListener);
        // Closing the result closes the agent and the listener. The closed listener turns already
        // queued Swing updates into no-ops.
        return new CloseableMultiplexor(Arrays.asList(calculationAgent, calculationListener));
    }

    /**
     * Binds ten double sequences and a zero-volume flag defaulting to false. Subclasses may
     * override this to bind more data.
     */
    protected void registerMainData(DataStorageAgent dataStorageAgent, CalculationData calculationData) {
        calculationData.bind(dataStorageAgent, SymbolUtil.CLOSE, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, SymbolUtil.OPEN, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, SymbolUtil.HIGH, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, SymbolUtil.LOW, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, HeikinAshiKey.CLOSE, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, HeikinAshiKey.OPEN, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, HeikinAshiKey.HIGH, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, HeikinAshiKey.LOW, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, SymbolUtil.VOLUME, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, SymbolUtil.COUNT, new ArrayDoubleSeq());
        calculationData.bind(dataStorageAgent, SymbolUtil.ZERO_VOLUME, new SimpleObjectHolder<>(false));
    }

    protected ThinkscriptCalculationAgent<M> getCalculationAgent() {
        return calculationAgent;
    }

    @Override
    public void manageSubscriptions(RegularSubscriptionKey subscriptionKey) {
        super.manageSubscriptions(subscriptionKey);
        assert calculationAgent != null;
        // A new or first key resets the item count to 0, so old bars are not shown until the new
        // calculation reports sizes. The agent is updated even for an unchanged key.
        if (currentSubscription == null || !currentSubscription.equals(subscriptionKey)) {
            currentSubscription = subscriptionKey;
            chartData.setItems(0);
        }
        // The time calculator is pointed at the symbol and period before the agent update is
        // requested.
        fakeTimeCalculator.setChartData(subscriptionKey.getSymbol().getFullSymbol(), subscriptionKey.getPeriod());
        calculationAgent.update(subscriptionKey);
    }

    @Override
    public void recalculateData() {
        super.recalculateData();
        assert calculationAgent != null;
        calculationAgent.recalculateAll();
    }

    @Override
    public void setPlaybackMode(boolean playback) {
        calculationAgent.setPlaybackMode(playback);
        // Items are cleared at once, while the agent applies the mode change later on its
        // executor.
        chartData.setItems(0);
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator adapter, SimpleAllDataStorage dataStorage) {
        return new SimpleChartData(100, allDataProvider, adapter);
    }

    /**
     * The subclass binds its outputs for the subgraph into calculationData and returns the
     * loopbacks value with its own closeable.
     */
    public abstract CloseableValue<AdditionalDataProviderLoopbacks> thinkscriptRegister(
            DataStorageAgent agent,
            SubgraphModel<M> subgraph,
            CalculationData calculationData);

    @Override
    public Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
        // Both this provider's set and the agent record the loopbacks; the returned closeable
        // undoes both.
        Closeable localCloseable = additionalLoopbacks.addEntities(loopbacks);
        Closeable closeable = calculationAgent.addAdditionalLoopbacks(loopbacks);
        return new CloseableMultiplexor(Arrays.asList(localCloseable, closeable));
    }

    protected abstract ThinkscriptDescription getDescription(M model);

    @Override
    public final CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent dataStorageAgent, SubgraphModel<M> subgraph) {
        // LinkedHashMap keeps the subgraph's indicator order, and a model listed twice keeps one
        // entry.
        final Map<M, ThinkscriptDescription> models = new LinkedHashMap<>();
        for(final M model : subgraph.getIndicators()) {
            models.put(model, getDescription(model));
        }
        CalculationData calculationData = new CalculationData();
        // Outputs are bound before addScripts, so the agent finds them when it puts the script
        // sequences.
        CloseableValue<AdditionalDataProviderLoopbacks> result = thinkscriptRegister(dataStorageAgent, subgraph, calculationData);
        calculationAgent.addScripts(models, calculationData);

        // Closing closes the storage agent, then removes the same models and calculation data from
        // the agent, then runs the subclass's closeable.
        final Closeable closeable = () -> {
            dataStorageAgent.close();
            calculationAgent.removeScripts(models.keySet(), calculationData);
        };
        return new CloseableValue<>(result.getValue(),
                new CloseableMultiplexor(Arrays.asList(closeable, result.getCloseable())));
    }

    private class CalculationListener implements ThinkscriptCalculationListener, Closeable {

        /**
         * Latest unconsumed event; null means no Swing task is queued.
         */
        private final AtomicReference<CalcEvent> actualEventReference = new AtomicReference<>();
        private volatile boolean closed;

        @Override
        public void afterCalculation(int size, int expansionSize) {
            if (closed) return;
            // A non-null previous event means a task is already queued and will read this newer
            // event. For example, sizes 500 and 501 arriving before Swing runs queue one task,
            // which applies 501 once.
            CalcEvent existingEvent = actualEventReference.getAndSet(new CalcEvent(size, expansionSize));
            if (existingEvent != null) {
                return;
            }
            SwingUtilities.invokeLater(() -> {
               if (closed) return;
               // Taking and clearing the event lets the next calculation queue a fresh task.
               CalcEvent actualEvent = actualEventReference.getAndSet(null);
               chartData.setItems(actualEvent.size, actualEvent.expansionSize);
               for (AdditionalDataProviderLoopbacks additionalLoopback : additionalLoopbacks) {
                   additionalLoopback.baseDataChanged(actualEvent.size, timeSeq);
               }
                // The buffer refresh is requested after the chart data and loopbacks have the new
                // size.
                trigger.needBufferUpdate();
            });
        }

        @Override
        public void close() {
            // Blocks both new events and tasks already queued on the Swing thread.
            closed = true;
        }
    }

    /**
     * Immutable pair of the sizes reported by one calculation.
     */
    private static class CalcEvent {
        private final int size;
        private final int expansionSize;

        CalcEvent(int size, int expansionSize) {
            this.size = size;
            this.expansionSize = expansionSize;
        }
    }
}
