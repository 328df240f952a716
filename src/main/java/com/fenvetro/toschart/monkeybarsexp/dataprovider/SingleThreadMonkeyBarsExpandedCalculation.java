/*
 * Builds the calculation agent for the monkey bars expanded study on top of the generic
 * single-thread thinkscript calculation. createAgent builds a new agent from the inherited
 * executor, market central, async data accessor and a fresh notification runner. It records that
 * agent as currentAgent and loads every sequence of the given data into the agent's converter
 * before returning it. The agent passes script additions and removals to its converter and listens
 * on the shared settings. Each settings event queues an appearance update and then a recalculation
 * on the agent's executor. The listener is added in the agent's constructor and removed only in
 * onClose.
 */
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.correction.api.CorrectionsModel;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApiAdapter;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.dataprovider.ExternalNotificationServiceRunner;
import com.fenvetro.toschart.thinkscript.dataprovider.SingleThreadThinkscriptCalculation;
import com.fenvetro.toschart.thinkscript.dataprovider.ThinkScriptIndicatorCalculationAgent;
import com.fenvetro.toschart.thinkscript.dataprovider.concurrent.AsyncDataAccessor;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.integration.StrategyConfigurationProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class SingleThreadMonkeyBarsExpandedCalculation extends SingleThreadThinkscriptCalculation {
    /**
     * Shared by every agent this calculation creates; each agent registers its own listener on
     * this one instance.
     */
    private final MonkeyBarsExpandedSettings settings;

    public SingleThreadMonkeyBarsExpandedCalculation(MonkeyBarsExpandedSettings settings, ExecutorService executor,
                                                     ScriptsStorage scriptsStorage, ThinkscriptApi api, ChartMarketCentral central,
                                                     SubscriptionCentral<ValueType> dataCentral, CorrectionsModel correctionsModel,
                                                     StrategyConfigurationProvider strategyConfigurationProvider,
                                                     ExternalNotificationService notificationService) {
        super(scriptsStorage, api, executor, central, dataCentral, correctionsModel,
                strategyConfigurationProvider, notificationService);
        this.settings = settings;
    }

    @Override
    public ThinkscriptCalculationAgent<ThinkscriptIndicatorModel> createAgent(TimeSeq timeSeq, CalculationData data,
                                                                              ThinkscriptCalculationListener listener) {
        // Each agent gets its own runner wrapping the inherited notification service.
        ExternalNotificationServiceRunner notificationServiceRunner =
                new ExternalNotificationServiceRunner(notificationService);
        MonkeyBarsExpAgent monkeyBarsExpAgent = new MonkeyBarsExpAgent(executor, central, asyncDataAccessor,
                strategyConfigurationProvider, scriptsStorage, timeSeq, listener, settings, notificationServiceRunner);
        // The inherited currentAgent field is overwritten on every call, so it refers to the most
        // recently created agent.
        currentAgent = monkeyBarsExpAgent;

        // Sequences can only be loaded after construction, because the converter is created inside
        // the agent's constructor.
        monkeyBarsExpAgent.getDataConverter().putAllSeqs(data);
        return monkeyBarsExpAgent;
    }

    private static class MonkeyBarsExpAgent extends ThinkScriptIndicatorCalculationAgent {
        private final MonkeyBarsExpandedDataConverter converter;
        private final MonkeyBarsExpandedSettings settings;
        private final MonkeySettingsChangeListener monkeySettingsChangeListener;

        public MonkeyBarsExpAgent(
                Executor executor, ChartMarketCentral central,
                AsyncDataAccessor<ThinkscriptApi, ThinkscriptApiAdapter> apiAccessor,
                StrategyConfigurationProvider strategyConfigurationProvider,
                ScriptsStorage scriptsStorage, TimeSeq timeSeq,
                ThinkscriptCalculationListener listener, MonkeyBarsExpandedSettings settings,
                ExternalNotificationService externalNotificationService) {
            super(executor, central, apiAccessor, strategyConfigurationProvider, scriptsStorage, timeSeq);
            // Built after super() so it can use the inherited chartCoreApi, dataContext, dataLogic
            // and historicalBarsState. The caller's listener reaches the converter only through
            // createSafeCalculationListener.
            this.converter = new MonkeyBarsExpandedDataConverter(chartCoreApi, dataContext,
                    scriptsStorage, timeSeq, dataLogic, historicalBarsState, createSafeCalculationListener(listener),
                    settings, externalNotificationService);
            this.settings = settings;
            monkeySettingsChangeListener = new MonkeySettingsChangeListener();
            // Paired with the removal in onClose; until then every settings event schedules work
            // on this agent.
            this.settings.addListener(monkeySettingsChangeListener);
        }

        @Override
        protected MonkeyBarsExpandedDataConverter getDataConverter() {
            return converter;
        }

        @Override
        protected void onClose() {
            settings.removeListener(monkeySettingsChangeListener);
        }

        @Override
        protected void onScriptsAddition(Map<ThinkscriptIndicatorModel, ThinkscriptDescription> models) {
            // Only the indicator models are handed on; their descriptions are not used here.
            converter.addMonkeyBarsExp(models.keySet());
        }

        @Override
        protected void onScriptsRemoval(Iterable<ThinkscriptIndicatorModel> scripts) {
            // The account data agent is reset before the converter drops the removed scripts.
            accountDataAgent.reset();
            converter.removeMonkeyBarsExp(scripts);
        }

        private class MonkeySettingsChangeListener implements ModelListener<MonkeyBarsExpandedSettings.Event> {
            @Override
            public void onModelChange(MonkeyBarsExpandedSettings.Event event) {
                // The work runs on the agent's executor rather than on the thread that fired the
                // event. Appearance is updated first so that calculateData works with the new
                // settings.
                getExecutor().execute(() -> {
                    converter.updateAppearanceSettings();
                    calculateData();
                });
            }
        }
    }
}
