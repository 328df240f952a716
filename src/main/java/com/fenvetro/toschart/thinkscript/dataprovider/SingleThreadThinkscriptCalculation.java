/*
 * Wraps the thinkscript API in one asynchronous proxy and creates calculation agents that all run
 * on a shared executor. Only the most recently created agent is kept in currentAgent. The
 * adapter's value-update callback, the accessor's value-available callback and recalculate() all
 * route work to that agent. recalculate does nothing until createAgent has been called once.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.common.server.PriceAggregationDataProvider;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.RecalculateChartDataTrigger;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.correction.CorrectionEventsApplier;
import com.fenvetro.toschart.correction.api.CorrectionEvent;
import com.fenvetro.toschart.correction.api.CorrectionsModel;
import com.fenvetro.toschart.facade.ExternalNotificationService;
import com.fenvetro.toschart.facade.integration.pubsub.SubscriptionCentral;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApiAdapter;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApiDefaults;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationAgent;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.dataprovider.concurrent.AsyncDataAccessor;
import com.fenvetro.toschart.thinkscript.integration.StrategyConfigurationProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptDataConverter;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;

public class SingleThreadThinkscriptCalculation
        implements RecalculateChartDataTrigger, ThinkscriptCalculation<ThinkscriptCalculationAgent<ThinkscriptIndicatorModel>>
{
    protected final Executor executor;
    protected final ScriptsStorage scriptsStorage;
    protected final ThinkscriptApi api;
    protected final AsyncDataAccessor<ThinkscriptApi, ThinkscriptApiAdapter> asyncDataAccessor;
    protected final ChartMarketCentral central;
    protected final CorrectionsModel correctionsModel;
    protected final StrategyConfigurationProvider strategyConfigurationProvider;
    protected final ExternalNotificationService notificationService;
    protected final UserInfoProvider userInfoProvider;
    private final PriceAggregationDataProvider priceAggregationDataProvider;

    protected AbstractTsCalculationAgent<ThinkscriptIndicatorModel> currentAgent;

    public SingleThreadThinkscriptCalculation(
            ScriptsStorage scriptsStorage, ThinkscriptApi api,
            ExecutorService executor, ChartMarketCentral central,
            SubscriptionCentral<ValueType> dataCentral, CorrectionsModel correctionsModel,
            StrategyConfigurationProvider strategyConfigurationProvider,
            ExternalNotificationService notificationService)
    {
        // Delegates with the VOID user-info and price-aggregation providers.
        this(scriptsStorage, api, executor, central, dataCentral, correctionsModel, strategyConfigurationProvider,
                notificationService, UserInfoProvider.VOID, PriceAggregationDataProvider.VOID);
    }

    public SingleThreadThinkscriptCalculation(
            ScriptsStorage scriptsStorage, ThinkscriptApi api,
            ExecutorService executor, ChartMarketCentral central,
            SubscriptionCentral<ValueType> dataCentral, CorrectionsModel correctionsModel,
            StrategyConfigurationProvider strategyConfigurationProvider,
            ExternalNotificationService notificationService, UserInfoProvider userInfoProvider,
            PriceAggregationDataProvider priceAggregationDataProvider)
    {
        this.executor = executor;
        this.scriptsStorage = scriptsStorage;
        final ThinkscriptApiAdapter apiAdapter = new ThinkscriptApiAdapter(api, dataCentral);
        // The accessor is given the Swing event-queue scheduler as well as the calculation
        // executor, plus defaults for API values not yet available.
        asyncDataAccessor = AsyncDataAccessor.create(
                SwingUtilities::invokeLater,
                executor,
                ThinkscriptApi.class,
                apiAdapter,
                ThinkscriptApiDefaults.DEFAULTS
        );
        // Markers are reset before recalculating, so the full recalculation does not rely on
        // markers from the previous pass; both steps run on the executor.
        apiAdapter.setValuesUpdatedCallback(() ->
        {
            executor.execute(() ->
            {
                asyncDataAccessor.resetCalculationMarkers();
                currentAgent.recalculateAll();
            });
        });
        // Runs on whichever thread the accessor uses to report a value and targets the agent
        // current at that moment.
        asyncDataAccessor.setValueAvailableCallback(value -> currentAgent.recalculateAll());
        asyncDataAccessor.setCacheTimeout(3000L);
        // From here on, api refers to the asynchronous proxy rather than the instance passed in,
        // which is reached only through the adapter.
        this.api = asyncDataAccessor.getProxy();
        this.central = central;
        this.correctionsModel = correctionsModel;
        this.strategyConfigurationProvider = strategyConfigurationProvider;
        this.notificationService = notificationService;
        this.userInfoProvider = userInfoProvider;
        this.priceAggregationDataProvider = priceAggregationDataProvider;
    }

    @Override
    public ThinkscriptCalculationAgent<ThinkscriptIndicatorModel> createAgent(
            TimeSeq timeSeq,
            CalculationData data,
            ThinkscriptCalculationListener listener)
    {
        // The notification service is wrapped in ExternalNotificationServiceRunner before the
        // agent receives it.
        MyAgent agent = new MyAgent(executor, central, asyncDataAccessor, strategyConfigurationProvider, scriptsStorage,
                correctionsModel, timeSeq, listener, new ExternalNotificationServiceRunner(notificationService),
                userInfoProvider, priceAggregationDataProvider);
        // Replaces the previous agent as the callback target; the previous agent is not closed
        // here.
        currentAgent = agent;
        // Seeds the converter with every sequence in the initial data before the caller gets the
        // agent.
        agent.getDataConverter().putAllSeqs(data);
        return agent;
    }

    @Override
    public void recalculate()
    {
        if (currentAgent == null)
            return;
        // currentAgent is read when the task runs, so it may reach an agent created after this
        // call.
        executor.execute(() -> currentAgent.recalculateExpansion());
    }

    /**
     * Adds correction handling and a data converter to the base agent. The listener is registered
     * in the constructor and removed only in onClose, so the agent must be closed to detach it.
     */
    private static class MyAgent extends ThinkScriptIndicatorCalculationAgent
    {
        private final ThinkscriptDataConverter converter;
        private final CorrectionsModel correctionsModel;
        private final ModelListener<CorrectionEvent> correctionModelListener;

        public MyAgent(Executor executor,
                                 ChartMarketCentral central,
                                 AsyncDataAccessor<ThinkscriptApi, ThinkscriptApiAdapter> apiAccessor,
                                 StrategyConfigurationProvider strategyConfigurationProvider,
                                 ScriptsStorage scriptsStorage,
                                 CorrectionsModel correctionsModel,
                                 TimeSeq timeSeq,
                                 ThinkscriptCalculationListener listener,
                                 ExternalNotificationService externalNotificationService,
                                 UserInfoProvider userInfoProvider,
                                 PriceAggregationDataProvider priceAggregationDataProvider) {
            super(executor, central, apiAccessor, strategyConfigurationProvider, scriptsStorage, timeSeq,
                    userInfoProvider, new AtrValueSubstitution(priceAggregationDataProvider));
            this.correctionsModel = correctionsModel;
            // Corrections are applied to whatever data dataLogic::getMiData returns at the time of
            // each event.
            correctionModelListener = new CorrectionEventsApplier(dataLogic::getMiData);
            correctionsModel.addListener(correctionModelListener);
            // The caller's listener is wrapped by createSafeCalculationListener before the
            // converter receives it.
            this.converter = new ThinkscriptDataConverter(chartCoreApi, scriptsStorage, timeSeq, dataLogic,
                    historicalBarsState, createSafeCalculationListener(listener), externalNotificationService);
        }

        @Override
        protected ThinkscriptDataConverter getDataConverter() {
            return converter;
        }

        @Override
        protected void onClose() {
            correctionsModel.removeListener(correctionModelListener);
        }
    }
}
