/*
 * Assembles a working Charting from overridable factory steps. createCharting builds a
 * ChartContext around the chart model, painter, look and feel and a wrapped ConfigurationProvider,
 * then gets an executor and a ChartMarketCentral and attaches the central to the context. It then
 * builds the Chart with its per-mode mixins, wraps it in a Charting and calls init and the
 * postConstruct hook. Subclasses must supply the market central and the configuration provider,
 * and may replace the executor, mixins, symbol selector and last price control. The builder holds
 * the chart model and the provider, so chartings built later by the same builder share them.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.control.ChartSymbolSelector;
import com.fenvetro.toschart.control.StylePanel;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.correction.DefaultCorrectionsModel;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.regular.RegularDataBoxProvider;
import com.fenvetro.toschart.databox.regular.cnbc.CnbcDataBoxProvider;
import com.fenvetro.toschart.databox.regular.corporateActions.CorporateActionsDataBoxProvider;
import com.fenvetro.toschart.databox.regular.drawings.DrawingDataBoxProvider;
import com.fenvetro.toschart.databox.regular.options.OptionDataBoxProvider;
import com.fenvetro.toschart.databox.regular.studies.ThinkScriptDataBoxProvider;
import com.fenvetro.toschart.databox.regular.zooming.ZoomingDataBoxProvider;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.monkeybars.dataprovider.MonkeyBarsDataProvider;
import com.fenvetro.toschart.monkeybars.dataprovider.SingleThreadMonkeyBarsCalculation;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpandedDataProvider;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.SingleThreadMonkeyBarsExpandedCalculation;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.provider.RegularMainDataProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.provider.SeasonalityDataProvider;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.model.StudiesAutoExpansionSetting;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;
import com.fenvetro.toschart.widgets.ChartLastPriceControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Issue the next Charting component
 *
 */
public abstract class ChartingBuilder {

    /**
     * Static, so every builder that keeps the default createExecutor hands this one thread to
     * every charting it builds; tasks from all of them run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("thinkscript"));

    /**
     * The same painter goes into the ChartContext and into the Chart.
     */
    protected final ChartPainter painter;
    protected final ChartLookAndFeel laf;

    /**
     * Every context this builder creates gets this same instance, so chartings built one after
     * another share one model unless setChartModel is called between builds.
     */
    protected ChartModel chartModel;
    /**
     * Stays null until setProvider is called or getProvider creates it lazily; createCharting
     * passes this field to Charting directly.
     */
    protected ConfigurationProvider provider;

    protected ChartingBuilder(final ChartPainter painter) {
        // Uses a freshly created default look and feel.
        this(painter, ChartLookAndFeel.createLookAndFeel());
    }

    protected ChartingBuilder(final ChartPainter painter, final ChartLookAndFeel laf) {
        this.laf = laf;
        this.chartModel = new ChartModel();
        this.painter = painter;
    }



    /**
     * Create {@link Charting} instance
     */
    public final Charting createCharting() {
        // Uses RemoveMissingUserScriptsLogic.INSTANCE as the missing-script policy; being final,
        // this overload can only be customised through the one-argument version.
        return createCharting(RemoveMissingUserScriptsLogic.INSTANCE);
    }


    public Charting createCharting(final MissingUserScriptsLogic missingScriptsLogic) {
        // Must run first: createContext calls getProvider, which fills the provider field that the
        // Charting constructor reads below.
        final ChartContext context = createContext();
        final ExecutorService executor = createExecutor();
        final ChartMarketCentral central = createMarketCentral(context, executor);
        // The central is attached to the context before the Chart is built from that context.
        context.setCentral(central);
        final Chart chart = new Chart(context, painter, missingScriptsLogic, createMixins(context, central, executor));
        // Passes the builder's current provider, so every charting from one builder shares a
        // single ConfigurationProvider.
        final Charting charting = new Charting(chart, provider);
        charting.init();
        // Runs after init, so overrides get a fully initialised charting; the default does
        // nothing.
        postConstruct(charting, central);
        return charting;
    }

    protected void postConstruct(final Charting charting, final ChartMarketCentral central) {

    }

    protected final ChartContext createContext() {
        // A new wrapper is made for each context, but all of them wrap the same provider instance.
        final ConfigurationProviderWrapper confWrapper = new ConfigurationProviderWrapper(getProvider());
        return new ChartContext(chartModel, painter, laf, confWrapper);
    }

    protected ConfigurationProvider getProvider() {
        // Creates the provider on first use and caches it; later calls return the cached instance
        // until setProvider replaces it.
        if (provider == null) {
            provider = createConfigurationProvider();
        }
        return provider;
    }

    /**
     * To use your own chart model, you can assign it to builder
     */
    public void setChartModel(final ChartModel chartModel) {
        // Only affects chartings created after this call, since createContext reads the field at
        // build time.
        this.chartModel = chartModel;
    }

    /**
     * Assign {@link ConfigurationProvider}.
     */
    public void setProvider(final ConfigurationProvider provider) {
        // Takes effect for later builds only; passing null makes the next getProvider call create
        // a new provider.
        this.provider = provider;
    }


    public StylePanel createManagePanel(final Charting charting, final boolean fullMode) {
        final Chart chart = charting.getChart();
        final ChartMixins<?, ?, ChartLookAndFeel> chartMixins = chart.getChartMixins();
        // With fullMode false no selector is built and null is passed; with fullMode true the
        // selector gets the chart's event manager.
        final JComponent symbolSelector = fullMode ? createSymbolSelector(chart.getContext().getEventManager()) : null;
        // In full mode this also registers the last price control with the charting as a side
        // effect, not just builds a component.
        final JComponent additionalPanel = fullMode ? createLastPriceControl(charting) : null;

        return new StylePanel(chart, symbolSelector, additionalPanel, chartMixins.getWholeComponentMixins());
    }

    @Nullable
    protected JComponent createSymbolSelector(final ChartEventManager eventManager) {
        return new ChartSymbolSelector(eventManager);
    }

    /**
     * Called once per createCharting, after the context and executor exist but before the central
     * is set on the context.
     */
    protected abstract ChartMarketCentral createMarketCentral(ChartContext context, ExecutorService executor);

    /**
     * Must not return null; getProvider caches whatever this returns.
     */
    @NotNull
    protected abstract ConfigurationProvider createConfigurationProvider();

    protected ChartModesMixins<?, ?> createMixins(final ChartContext context, final ChartMarketCentral central,
            final ExecutorService executor) {
        // Scripts come from the context's wrapped provider, while the API comes from the builder's
        // provider directly.
        final ScriptsStorage storage = context.getConfigurationProvider().getAllScriptsReadonlyStorage();
        final ThinkscriptApi api = getProvider().getMarketConfigurationService();
        final QdAgentProvider agent = new MarketCentralAgentProvider(central);

        // The lambda reads the style setting on each call instead of capturing its value at build
        // time, so later style changes are seen.
        final StudiesAutoExpansionSetting setting = () -> context.getCommonStyleSettings().isStudiesAutoExpand();

        // Each of the four modes gets empty lists for all three list arguments and differs only in
        // its data provider.
        final ChartMixins<ThinkscriptIndicatorModel, RegularMainDataProvider, ChartLookAndFeel> chartMixins =
                new ChartMixins<>(Collections.emptyList(), Collections.emptyList(),
                        new RegularMainDataProvider(agent, BufferTrigger.NOTHING), Collections.emptyList());

        final ChartMixins<SeasonalityIndicatorModel, SeasonalityDataProvider, ChartLookAndFeel> seasonalityMixins =
                new ChartMixins<>(Collections.emptyList(), Collections.emptyList(),
                        new SeasonalityDataProvider(agent, BufferTrigger.NOTHING), Collections.emptyList());

        // Both monkey bars calculations receive the executor passed in, so their work queues on
        // the same thread as any other tasks submitted there.
        final ChartMixins<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>, MonkeyBarsDataProvider, ChartLookAndFeel> monkeyBarsMixins =
                new ChartMixins<>(Collections.emptyList(), Collections.emptyList(),
                        new MonkeyBarsDataProvider(
                                new SingleThreadMonkeyBarsCalculation(context.getMonkeyBarsSettings(), executor, storage, api, central), context),
                        Collections.emptyList());

        // Uses the subscription central and external UI service from the builder's provider, plus
        // a new DefaultCorrectionsModel for each charting.
        final ChartMixins<ThinkscriptIndicatorModel, MonkeyBarsExpandedDataProvider, ChartLookAndFeel> monkeyBarsExpandedMixins =
                new ChartMixins<>(Collections.emptyList(), Collections.emptyList(),
                        new MonkeyBarsExpandedDataProvider(
                                new SingleThreadMonkeyBarsExpandedCalculation(context.getMonkeyBarsExpandedSettings(), executor, storage,
                                        api, central, getProvider().getMarketConfigurationService().getSubscriptionCentral(),
                                        new DefaultCorrectionsModel(), context, getProvider().getExternalUiService()),
                                context.getConfigurationProvider().getDescriptionStorage(), context, setting),
                        Collections.emptyList());

        // Argument order here is seasonality, regular chart, monkey bars, expanded monkey bars,
        // which differs from the declaration order above and must match the constructor's
        // parameters.
        return new ChartModesMixins<>(seasonalityMixins, chartMixins, monkeyBarsMixins, monkeyBarsExpandedMixins);
    }

    public static <L extends StatusStringLaf & DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    List<DataBoxProvider<ThinkscriptIndicatorModel, L>>
    createRegularDataBoxProviders(final ScriptsStorage storage, final ChartContext chartContext, final CommonChartData commonChartData,
            final List<DataBoxProvider<ThinkscriptIndicatorModel, L>> providers) {
        // Copies the caller's list so it is left unchanged; the caller's providers keep their
        // order and come first.
        final List<DataBoxProvider<ThinkscriptIndicatorModel, L>> modeProviders = new ArrayList<>(providers);
        // Seven fixed providers are appended in this order, so an empty input list yields exactly
        // these seven.
        modeProviders.add(new RegularDataBoxProvider());
        modeProviders.add(new ThinkScriptDataBoxProvider(storage, chartContext, commonChartData));
        modeProviders.add(new CorporateActionsDataBoxProvider());
        modeProviders.add(new CnbcDataBoxProvider(chartContext));
        modeProviders.add(new OptionDataBoxProvider(chartContext));
        modeProviders.add(new ZoomingDataBoxProvider(chartContext));
        modeProviders.add(new DrawingDataBoxProvider(chartContext));
        return modeProviders;
    }

    /**
     * Override this method for build last price control. By default this method creates a {@link ChartLastPriceControl}
     * and adds it to the charting.
     * @param charting {@link Charting} instance
     * @return {@link ChartLastPriceControl} for the charting
     */
    @Nullable
    protected JComponent createLastPriceControl(final Charting charting) {
        // An override may return null, in which case the full-mode manage panel gets no additional
        // component.
        final ChartLastPriceControl lastPriceControl = new ChartLastPriceControl();
        charting.addLastPriceControl(lastPriceControl);
        return lastPriceControl;
    }

    /**
     * Overriding this gives each charting its own executor instead of the shared static thread.
     */
    protected ExecutorService createExecutor() {
        return EXECUTOR;
    }


}
