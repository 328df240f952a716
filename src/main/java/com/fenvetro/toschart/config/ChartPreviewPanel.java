/*
 * Builds a self-contained chart preview inside a Swing panel. A private ChartingBuilder subclass
 * wires preview data providers and mixins for four chart modes and creates no market central. The
 * constructor then sets the chart to a fixed symbol with one-year daily aggregation and hides the
 * scale button, bubbles, last labels and scrollbar. The chart context kept from construction is
 * exposed so callers can adjust style settings. applyStyleSettings copies monkey-bar colors from
 * another settings object and then re-applies the current chart mode.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.control.ChartPanel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModesMixins;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.CorporateActionsSettings;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.settings.DefaultZeroLevelValueProvider;
import com.fenvetro.toschart.core.settings.SeasonalityMixinSettings;
import com.fenvetro.toschart.core.thinkscript.ThinkscriptSettings;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixin;
import com.fenvetro.toschart.crosshair.CrosshairMixin;
import com.fenvetro.toschart.crosshair.RegularCrosshairBehaviour;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ChartingBuilder;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ColorStyleSettings;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.model.StubConfigurationProvider;
import com.fenvetro.toschart.model.StyleSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.monkeybars.MonkeyBarsSubgraphMixin;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.monkeybarsexp.MonkeyBarsExpandedSubgraphMixin;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.monkeybarsexp.dataprovider.MonkeyBarsExpandedItemsColorDataProvider;
import com.fenvetro.toschart.preview.monkeybars.PreviewChartProfileValue;
import com.fenvetro.toschart.preview.monkeybars.PreviewMonkeyBarsDataProvider;
import com.fenvetro.toschart.preview.monkeybars.PreviewMonkeyBarsValue;
import com.fenvetro.toschart.preview.monkeybarsexp.PreviewMonkeyBarsExpandedDataProvider;
import com.fenvetro.toschart.preview.regular.PreviewRegularDataProvider;
import com.fenvetro.toschart.preview.seasonality.PreviewSeasonalityCorpActionDataProvider;
import com.fenvetro.toschart.preview.seasonality.PreviewSeasonalityDataProvider;
import com.fenvetro.toschart.preview.seasonality.PreviewSeasonalityMonthBackgroundProvider;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.seasonality.SeasonalitySubgraphMixin;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixin;
import com.fenvetro.toschart.thinkscript.data.provider.OldApiDataProvider;
import com.fenvetro.toschart.thinkscript.dataprovider.symbolcolor.SymbolColorDataProvider;
import com.fenvetro.toschart.thinkscript.menu.StubThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.JPanel;

public class ChartPreviewPanel extends JPanel {

  /**
   * Period and range used for both the time and the monkey-bar aggregations, so every preview mode
   * shows one year of daily bars.
   */
  private static final ChartAggregationPeriod DEFAULT_PERIOD = ChartAggregationPeriod.DAY;
  private static final ChartRange DEFAULT_RANGE = ChartRange.YEAR1;
  /**
   * Fixed symbol handed to the chart commands; the preview data providers, not market data, supply
   * what is drawn.
   */
  private static final String SYMBOL_NAME = "IBM";
  /**
   * Context of the preview chart, kept so the style settings it holds can be read and changed
   * after construction.
   */
  private final ChartContext context;

  public ChartPreviewPanel(ChartLookAndFeel laf) {
    super(new BorderLayout());
    final PreviewChartingBuilder builder = new PreviewChartingBuilder(laf);
    final Charting charting = builder.createCharting();
    final Chart chart = charting.getChart();
    final ChartPanel chartPanel = chart.getChartView().getChartPanel();
    chartPanel.hideScaleButton();
    // Settings below are written into this context before prepareLayout and before the chart view
    // is added to the panel.
    context = chart.getContext();
    final StyleSettings styleSettings = context.getStyleSettings();
    ChartAggregationSettings aggSettings = styleSettings.getChartAggregationSettings();
    aggSettings.setTimeAggregationSettings(
            TimeFrameAggregationSettings.createTickOrTimeAggregation(DEFAULT_RANGE, DEFAULT_PERIOD));
    // Monkey-bar modes keep their own aggregation settings, so they are set separately to the same
    // one-year daily values.
    aggSettings.setMonkeyChartsAggSettings(
            TimeFrameAggregationSettings.createTickOrTimeAggregation(DEFAULT_RANGE, DEFAULT_PERIOD));
    // The symbol is set before prepareLayout is called on the chart.
    context.getCommands().setSymbol(SYMBOL_NAME);
    chart.prepareLayout();
    // Bubbles, last-price bubble and last labels are switched off in the preview's own common
    // settings.
    CommonStyleSettings css = context.getCommonStyleSettings();
    css.setShowLastPriceBubble(false);
    css.setShowBubbles(false);
    css.setShowLastLabels(false);
    // Hides the scrollbar panel; the view is then placed in the center of the BorderLayout to fill
    // the panel.
    charting.getChart().getChartView().getScrollbarPanel().setVisible(false);
    add(charting.getChart().getChartView(), BorderLayout.CENTER);
  }

  public ChartContext getChartContext() {
    return context;
  }

  /**
   * Only the monkey profile colors and the expanded-mode colors are copied from the argument. The
   * mode is then re-applied using the preview's own chart mode name, not the argument's, so the
   * copied colors take effect in whichever mode is current.
   */
  public void applyStyleSettings(CommonStyleSettings css) {
    ColorStyleSettings colorSettings = context.getCommonStyleSettings().getColorSettings();
    colorSettings.getMonkeyProfileTypeColors().assignMonkeyColors(css.getColorSettings().getMonkeyProfileTypeColors().getMonkeyColors());
    colorSettings.getMpExpandedTypeColors().assignMonkeyColors(css.getColorSettings().getMpExpandedTypeColors().getMonkeyColors());
    SymbolHelper.switchChartMode(context, context.getCommonStyleSettings().getChartModeName());
  }

  /**
   * Builder for the regular painter that replaces the market central, configuration and mixins
   * with preview versions.
   */
  private static class PreviewChartingBuilder extends ChartingBuilder {
    public PreviewChartingBuilder(ChartLookAndFeel laf) {
      super(ChartPainter.REGULAR, laf);
    }

    @Override
    protected ChartMarketCentral createMarketCentral(ChartContext context, ExecutorService executor) {
      // No market central is created; each mode's data comes from the preview data providers built
      // in createMixins.
      return null;
    }

    @Override
    protected ConfigurationProvider createConfigurationProvider() {
      // Stub configuration; createMixins reads its description and script storages through the
      // context.
      return new StubConfigurationProvider();
    }

    /**
     * Builds one ChartMixins set per chart mode. Each set pairs subgraph mixins with a main data
     * provider and extra providers.
     */
    @Override
    protected ChartModesMixins<?, ?> createMixins(ChartContext context,
      ChartMarketCentral central,
      ExecutorService executor) {
      OldApiDataProvider mainDataProvider = new PreviewRegularDataProvider(context);
      ConfigurationProviderWrapper configurationProvider = context.getConfigurationProvider();
        // This thinkscript mixin instance is shared by the regular set and the expanded
        // monkey-bars set.
        SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> thinkscriptMixin = new ThinkscriptMixin<>(
            new ThinkscriptSettings(context), PaletteColorConverter.converter(), context,
            configurationProvider.getDescriptionStorage(), configurationProvider.getAllScriptsReadonlyStorage(),
            context.getAnchorKeyProvider(), new DefaultZeroLevelValueProvider(context),
            new StubThinkscriptContextMenuCreator<>());
        // One crosshair behaviour is shared by the crosshair mixins of all four sets.
        RegularCrosshairBehaviour crosshairBehaviour = new RegularCrosshairBehaviour(context);
        SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> crosshairMixin = new CrosshairMixin<>(
            crosshairBehaviour);
        // An empty list of whole-component mixins is passed to every set.
        List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins = Collections.emptyList();
        // Symbol colors are computed from the regular provider's chart data and attached as an
        // additional provider.
        SymbolColorDataProvider symbolColorDataProvider = new SymbolColorDataProvider(mainDataProvider.getChartData());
        ChartMixins<ThinkscriptIndicatorModel, OldApiDataProvider, ChartLookAndFeel> regularMixins = new ChartMixins<>(
            Arrays.asList(thinkscriptMixin, crosshairMixin), wholeComponentMixins, mainDataProvider,
            Collections.<AdditionalDataProvider<ThinkscriptIndicatorModel>>singletonList(symbolColorDataProvider));
        OldApiDataProvider seasonalityDataProvider = new PreviewSeasonalityDataProvider(context);
        // The seasonality set combines the seasonality subgraph, the crosshair and corporate
        // actions, with a month background and corporate-action data as additional providers.
        AdditionalDataProvider<SeasonalityIndicatorModel> seasonalityMonthBackgroundProvider = new PreviewSeasonalityMonthBackgroundProvider(
            context);
        ChartMixins<SeasonalityIndicatorModel, OldApiDataProvider, ChartLookAndFeel> seasonalityMixins = new ChartMixins<>(
            Arrays.asList(
                new SeasonalitySubgraphMixin<>(new SeasonalityMixinSettings(context),
                    seasonalityDataProvider.getChartData(), context),
                new CrosshairMixin<>(crosshairBehaviour),
                new CorporateActionsMixin<>(new CorporateActionsSettings(context),
                    context.getAnchorKeyProvider())),
            wholeComponentMixins, seasonalityDataProvider,
            Arrays.<AdditionalDataProvider<SeasonalityIndicatorModel>>asList(
                seasonalityMonthBackgroundProvider, new PreviewSeasonalityCorpActionDataProvider(context)));
        // One object is both the main and the additional provider of the monkey-bars set.
        PreviewMonkeyBarsDataProvider monkeyBarsDataProvider = new PreviewMonkeyBarsDataProvider(
            context.getMonkeyBarsSettings(), context);
        ChartMixins<MonkeyBarsIndicatorModel<PreviewMonkeyBarsValue, PreviewChartProfileValue>, PreviewMonkeyBarsDataProvider, ChartLookAndFeel> monkeyBarsMixins = new ChartMixins<>(
            Arrays.asList(new MonkeyBarsSubgraphMixin<>(context.getMonkeyBarsSettings()),
                new CrosshairMixin<>(crosshairBehaviour)),
            wholeComponentMixins, monkeyBarsDataProvider,
            Collections.<AdditionalDataProvider<MonkeyBarsIndicatorModel<PreviewMonkeyBarsValue, PreviewChartProfileValue>>>singletonList(
                monkeyBarsDataProvider));
        MonkeyBarsExpandedSettings settings = context.getMonkeyBarsExpandedSettings();
        PreviewMonkeyBarsExpandedDataProvider mbeDataProvider = new PreviewMonkeyBarsExpandedDataProvider(settings,
            context);
        // The expanded provider's chart data feeds the items-color provider, which also acts as
        // one of this set's additional providers.
        ChartData chartData = mbeDataProvider.getChartData();
        ChartMixins<ThinkscriptIndicatorModel, PreviewMonkeyBarsExpandedDataProvider, ChartLookAndFeel> mpexpMixins = new ChartMixins<>(
            Arrays.<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>>asList(new MonkeyBarsExpandedSubgraphMixin<>(settings),
                new CrosshairMixin<>(crosshairBehaviour), thinkscriptMixin),
            wholeComponentMixins, mbeDataProvider,
            Arrays.<AdditionalDataProvider<ThinkscriptIndicatorModel>>asList(mbeDataProvider,
                new MonkeyBarsExpandedItemsColorDataProvider(chartData, settings)));
        // The four sets are passed in this order: seasonality, regular, monkey bars, expanded
        // monkey bars.
        return new ChartModesMixins<>(seasonalityMixins, regularMixins, monkeyBarsMixins, mpexpMixins);
    }
  }
}
