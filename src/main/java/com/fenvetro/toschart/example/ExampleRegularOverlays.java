/*
 * Builds the standard chart's overlays into three lists that the host reads: drawing mixins,
 * context-menu contributors and data providers. An overlay usually gets one settings or model
 * object that is shared by its mixin and its provider, so both see the same state. Providers whose
 * data changes the calculated chart get the recalculate trigger, and those that only need a redraw
 * get the repaint trigger. Some overlays have only a mixin or only a provider, and two mixins also
 * appear in the menu list. The getters return the live lists rather than copies.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.bubbles.BubblesMixin;
import com.fenvetro.toschart.bubbles.dataprovider.HiLoBubblesDataProvider;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.CorporateActionsSettings;
import com.fenvetro.toschart.core.DefaultLikefolioEmptyDataNotificationService;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.RecalculateChartDataTrigger;
import com.fenvetro.toschart.core.settings.BubblesSettings;
import com.fenvetro.toschart.core.settings.DefaultLikefolioExternalSettings;
import com.fenvetro.toschart.core.settings.MarkingLinesSettings;
import com.fenvetro.toschart.core.settings.TradeHistorySettings;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixin;
import com.fenvetro.toschart.corporateactions.dataprovider.CnbcVideoDataProvider;
import com.fenvetro.toschart.corporateactions.dataprovider.RegularCorporateActionsDataProvider;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.highlighting.HighlightingMixin;
import com.fenvetro.toschart.highlighting.model.HighLightningSettings;
import com.fenvetro.toschart.likefolio.LikefolioMixin;
import com.fenvetro.toschart.likefolio.dataprovider.LikefolioClientDataProvider;
import com.fenvetro.toschart.likefolio.dataprovider.LikefolioTickerRequestProcessor;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.manualexpansion.ManualExpansionDataProvider;
import com.fenvetro.toschart.markinglines.MarkingMixin;
import com.fenvetro.toschart.markinglines.provider.MarkingDataProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.options.OptionsMixin;
import com.fenvetro.toschart.options.dataprovider.OptionDataProvider;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.studyobserver.StudyObserverMixin;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.tradehistory.TradeHistoryMixin;
import com.fenvetro.toschart.tradehistory.dataprovider.TradeExecutionHistoryDataProvider;
import com.fenvetro.toschart.tradehistory.dataprovider.TradeExecutionHistoryQDWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard mode's overlays, each mixin with the data provider that feeds it: marking lines, trade history,
 * corporate actions and videos, high and low bubbles, options, LikeFolio, session highlighting, the study observer
 * and the manual right expansion.
 */
public class ExampleRegularOverlays {
    /**
     * Used only by the study observer's callback below.
     */
    private static final Logging log = Logging.getLogging(ExampleRegularOverlays.class);

    /**
     * Each mixin draws one overlay on the chart.
     */
    private final List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> mixins = new ArrayList<>();
    /**
     * Holds only the mixins that also add context-menu items: corporate actions and LikeFolio.
     */
    private final List<ContextMenuProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> menuProviders =
            new ArrayList<>();
    /**
     * The data providers, which feed the overlays and fire the repaint or recalculate triggers.
     */
    private final List<AdditionalDataProvider<ThinkscriptIndicatorModel>> providers = new ArrayList<>();

    /**
     * @param chartData the standard mode's chart data
     * @param recalculate the trigger that recalculates the chart data (the thinkScript calculation)
     * @param repaint the trigger that repaints the chart when an overlay's data arrives
     */
    public ExampleRegularOverlays(ChartContext context, ConfigurationProvider provider, QdAgentProvider agents,
            QDTicker ticker, ChartData chartData, RecalculateChartDataTrigger recalculate, BufferTrigger repaint) {
        // The marking-lines settings go only to the mixin. The provider works from the context and
        // the repaint trigger.
        MarkingLinesSettings marking = new MarkingLinesSettings(context);
        mixins.add(new MarkingMixin<>(marking));
        providers.add(new MarkingDataProvider<>(context, repaint));

        // The same trade-history settings object goes to the mixin and the provider, so a settings
        // change reaches both the drawing and the data.
        TradeHistorySettings tradeHistory = new TradeHistorySettings(context);
        mixins.add(new TradeHistoryMixin<>(tradeHistory, context.getTimeZone(), provider.getUserNoteService(),
                context.getTickSizeProvider()));
        // Executions come from QD through the agent provider, and the provider fires a repaint
        // when they arrive.
        providers.add(new TradeExecutionHistoryDataProvider<>(new TradeExecutionHistoryQDWrapper(agents),
                provider.getUserInfoProvider(), repaint, tradeHistory, context));

        // These settings are shared by the mixin, the corporate-actions provider and the video
        // provider.
        CorporateActionsSettings corporateActions = new CorporateActionsSettings(context);
        CorporateActionsMixin<ThinkscriptIndicatorModel, ChartLookAndFeel> corporateActionsMixin =
                new CorporateActionsMixin<>(corporateActions, context.getAnchorKeyProvider());
        // The same mixin instance goes into both lists, so it draws the overlay and also
        // contributes menu items.
        mixins.add(corporateActionsMixin);
        menuProviders.add(corporateActionsMixin);
        // The context fills two of this provider's parameters. Because corporate actions alter the
        // chart data, this provider gets the recalculate trigger rather than repaint.
        providers.add(new RegularCorporateActionsDataProvider<>(corporateActions, chartData, context, context,
                recalculate));
        // Videos only need a redraw, so this provider gets the repaint trigger.
        providers.add(new CnbcVideoDataProvider<>(context, agents, repaint, corporateActions));

        // The bubbles provider reads highs and lows straight from the chart data and takes no
        // trigger.
        mixins.add(new BubblesMixin<>(new BubblesSettings(context), PaletteColorConverter.converter()));
        providers.add(new HiLoBubblesDataProvider<>(chartData, context.getAnchorKeyProvider()));

        // The context's option model is shared by the mixin and the provider. The provider is
        // given both the repaint and the recalculate triggers.
        mixins.add(new OptionsMixin<>(context.getOptionModel()));
        providers.add(new OptionDataProvider<>(chartData, context,
                context.getConfigurationProvider().getOptionProvider(), repaint, context.getOptionModel(),
                context.getTickSizeProvider(), context, recalculate));

        // One LikeFolio model backs both the mixin and the client provider. Its external settings
        // read from the context.
        LikefolioModel likefolio = new LikefolioModel(new DefaultLikefolioExternalSettings(context));
        LikefolioMixin<ChartLookAndFeel> likefolioMixin = new LikefolioMixin<>(likefolio);
        mixins.add(likefolioMixin);
        // LikeFolio also adds context-menu items.
        menuProviders.add(likefolioMixin);
        // Requests go over the ticker. The empty-data notification service reports when no data
        // comes back.
        providers.add(new LikefolioClientDataProvider(likefolio, new LikefolioTickerRequestProcessor(ticker), context,
                repaint, new DefaultLikefolioEmptyDataNotificationService(context), chartData, TimeProvider.DEFAULT));

        // Session highlighting has a mixin but no data provider.
        mixins.add(new HighlightingMixin<>(new HighLightningSettings(context)));

        // the platform's watch list is not rebuilt: the host logs the values it is given
        mixins.add(new StudyObserverMixin<>(chartData, () -> context.getLookAndFeel().getPaletteLookAndFeel(),
                context.getConfigurationProvider().getAllScriptsReadonlyStorage(),
                values -> log.debug("Study values: " + values)));

        // Manual right expansion has a provider but no mixin. Changing the expansion triggers a
        // recalculation.
        providers.add(new ManualExpansionDataProvider<>(context.getManualExpansionModel(), recalculate));
    }

    /**
     * Returns the live list, so anything a caller adds to it changes what this object holds.
     */
    public List<SubgraphMixin<ThinkscriptIndicatorModel, ChartLookAndFeel>> getMixins() {
        return mixins;
    }

    /**
     * The overlays that add items to the chart's context menu.
     */
    public List<ContextMenuProvider<ThinkscriptIndicatorModel, ChartLookAndFeel>> getMenuProviders() {
        // Returns the live list.
        return menuProviders;
    }

    public List<AdditionalDataProvider<ThinkscriptIndicatorModel>> getProviders() {
        // Returns the live list.
        return providers;
    }
}
