/*
 * Runs the indicator's script calculation through an injected executor. The outer class wraps the
 * thinkscript API in one cached async accessor, shared by every agent it creates. It remembers the
 * newest agent; accessor callbacks and recalculate requests act on that agent. Each agent queues
 * its model, loopback, update and close work as executor tasks. It also listens to settings
 * changes to refresh appearance and sequences.
 */
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.ExternalDataService;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.RecalculateChartDataTrigger;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.monkeybars.api.MonkeyBarsSettings;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApiDefaults;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.dataprovider.AbstractTsCalculationAgent;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.dataprovider.concurrent.AsyncDataAccessor;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.integration.MockStrategyConfigurationProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptBasedDataConverter;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

public class SingleThreadMonkeyBarsCalculation
        implements ThinkscriptCalculation<ThinkscriptCalculationAgent<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>>,
        RecalculateChartDataTrigger {

    private final static Logging log = Logging.getLogging(SingleThreadMonkeyBarsCalculation.class);

    private final ExecutorService executor;
    private final ScriptsStorage scriptsStorage;
    private final ChartMarketCentral central;
    private final MonkeyBarsSettings settings;
    private final AsyncDataAccessor<ThinkscriptApi, ThinkscriptApi> asyncDataAccessor;
    /**
     * Replaced on each createAgent call, so only the latest agent receives value-available
     * callbacks and expansion recalculations.
     */
    private MonkeyBarsAgent currentAgent;

    public SingleThreadMonkeyBarsCalculation(MonkeyBarsSettings settings, ExecutorService executor,
                                             ScriptsStorage scriptsStorage, ThinkscriptApi fSource,
                                             ChartMarketCentral central)
    {
        this.settings = settings;
        this.executor = executor;
        this.scriptsStorage = scriptsStorage;
        asyncDataAccessor = AsyncDataAccessor.create(SwingUtilities::invokeLater, executor, ThinkscriptApi.class, fSource, ThinkscriptApiDefaults.DEFAULTS);
        // When the accessor reports a new value, the current agent recalculates everything,
        // reading the field at callback time.
        asyncDataAccessor.setValueAvailableCallback(v -> currentAgent.recalculateAll());
        asyncDataAccessor.setCacheTimeout(3000L);
        this.central = central;
    }

    @Override
    public ThinkscriptCalculationAgent<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>
    createAgent(TimeSeq timeSeq, CalculationData calculationData, ThinkscriptCalculationListener listener)
    {
        MonkeyBarsAgent agent = new MonkeyBarsAgent(executor, central, asyncDataAccessor, scriptsStorage,
            timeSeq, listener, settings);
        // The sequences are handed to the converter on the calling thread, before the agent is
        // returned or becomes current.
        agent.getDataConverter().putAllSeqs(calculationData);
        currentAgent = agent;
        return agent;
    }

    @Override
    public void recalculate() {
        // The null check runs inside the task, so a request made before any agent exists does
        // nothing.
        executor.execute(() -> {
            if (currentAgent != null) {
                currentAgent.recalculateExpansion();
            }
        });
    }

    /**
     * The agent for one calculation: it routes API calls through the shared accessor's proxy, and
     * each public operation is wrapped as a task on the base class's executor.
     */
    private static class MonkeyBarsAgent
            extends AbstractTsCalculationAgent<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>
            implements ModelListener<MonkeyBarsSettings.Event>
    {
        private final MonkeyBarsDataConverter converter;
        private final MonkeyBarsSettings settings;
        private final AsyncDataAccessor<ThinkscriptApi, ThinkscriptApi> apiAsyncAccessor;

        private MonkeyBarsAgent(Executor executor, ChartMarketCentral central,
                AsyncDataAccessor<ThinkscriptApi, ThinkscriptApi> asyncDataAccessor, ScriptsStorage scriptsStorage,
                TimeSeq timeSeq, ThinkscriptCalculationListener listener, MonkeyBarsSettings settings)
        {
            super(central, ExternalDataService.VOID, asyncDataAccessor.getProxy(), new MockStrategyConfigurationProvider(), executor);
            this.apiAsyncAccessor = asyncDataAccessor;
            this.settings = settings;
            converter = new MonkeyBarsDataConverter(chartCoreApi, dataContext, scriptsStorage, timeSeq, dataLogic,
                    historicalBarsState, listener, settings);
            // Registered here and removed in close; settings events reach onModelChange until
            // then.
            settings.addListener(this);
        }

        @Override
        protected ThinkscriptBasedDataConverter getDataConverter() {
            return converter;
        }

        @Override
        public void addScripts(Map<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, ThinkscriptDescription> map, CalculationData calculationData) {
            getExecutor().execute(() -> {
                // Updating models and sequences and reinitializing in one task means the
                // recalculation sees both changes together.
                converter.addAll(map.keySet());
                converter.putAllSeqs(calculationData);
                reinitAndRecalculateData();
            });
        }

        @Override
        public void removeScripts(Iterable<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> remove, CalculationData calculationData) {
            getExecutor().execute(() -> {
                converter.removeAll(remove);
                converter.removeAllSeqs(calculationData);
                reinitAndRecalculateData();
            });
        }

        @Override
        public void recalculateAll() {
            // The super call is captured now but runs later as an executor task.
            getExecutor().execute(super::recalculateAll);
        }

        @Override
        public void recalculateScripts(ScriptProperty property) {
            getExecutor().execute(() -> super.recalculateScripts(property));
        }

        @Override
        public void setPlaybackMode(boolean playback) {
            getExecutor().execute(() -> super.setPlaybackMode(playback));
        }

        @Override
        public void update(RegularSubscriptionKey latSub) {
            getExecutor().execute(() -> {
                try {
                    // Clearing the cache first makes the update read API values through the
                    // accessor again instead of reusing cached ones.
                    apiAsyncAccessor.clearCache();
                    super.update(latSub);
                } catch (Throwable t) {
                    log.error("on #update()", t);
                    // Rethrown after logging, so the failure still reaches the executor running
                    // the task.
                    throw t;
                }
            });
        }

        @Override
        public Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
            getExecutor().execute(() -> {
                try {
                    dataLogic.addLoopbacks(loopbacks);
                    reinitAndRecalculateData();
                } catch (Throwable t) {
                    log.error("on #addAdditionalLoopbacks()", t);
                    throw t;
                }
            });
            // The returned Closeable does not remove the loopbacks itself; it queues the removal
            // on the same executor.
            Runnable task = () -> dataLogic.removeLoopbacks(loopbacks);
            return () -> getExecutor().execute(task);
        }

        @Override
        public void close() {
            // Closing the base agent is queued, while the listener is removed at once on the
            // calling thread. Settings events are therefore dropped even while the close task is
            // pending.
            getExecutor().execute(super::close);
            settings.removeListener(this);
        }

        @Override
        public void onModelChange(MonkeyBarsSettings.Event event) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Unlike update, errors here are only logged and not rethrown, so a failed
                    // settings refresh does not propagate.
                    try {
                        converter.updateAppearanceSettings(settings);
                        converter.updateSeqs(0);
                    } catch (Throwable t) {
                        log.error("on #onModelChange()", t);
                    }
                }
            });
        }
    }
}
