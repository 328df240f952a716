/*
 * Builds the social-sentiment readouts for a subgraph that carries the Likefolio Java indicator:
 * one fixed data box piece, floating data box rows, status string items and tooltip lines. Five
 * LikefolioPlotInfoProvider instances are created once per provider and shared by every item it
 * builds, so all outputs read the same model, colors and visibility settings. Each entry point
 * first looks up the indicator and returns an empty list when it is absent. Otherwise it takes the
 * indicator's Y formatter and wraps it in PercentFormatterWrapper for the sentiment plot only.
 * Every output lists plots in the order mentions, neutral, positive, negative, sentiment.
 */
package com.fenvetro.toschart.databox.regular.likefolio;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.DefaultFixedDataBoxTitle;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.databox.statusString.items.TextStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.likefolio.api.StatsItem;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.model.LikefolioPaintingSettings;
import com.fenvetro.toschart.likefolio.model.LikefolioSettingsAccessor;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The type bound L joins every look-and-feel interface that any of the item classes needs, so one
 * L satisfies the fixed, floating and status string items alike.
 */
public class LikefolioDataboxProvider<L extends FixedDataBoxLafOwner
        & DataBoxLafOwner
        & StatusStringLaf
        & PaletteLafOwner
        & LikefolioLafOwner>
        implements DataBoxProvider<ThinkscriptIndicatorModel, L> {

    /**
     * The localized labels are looked up once, at class initialization, by key.
     * SOCIAL_SENTIMENT_LABEL heads the fixed piece title, the first status string item and the
     * first tooltip line.
     */
    private static final String SOCIAL_SENTIMENT_LABEL = LocalizerHook.getString_u(
                    "toschart.databox.regular.likefolio.LikefolioDataboxProvider.SocialSentimentLabel",
                    "Social Sentiment");

    private static final String MENTIONS_LABEL = LocalizerHook.getString_u(
                    "toschart.databox.regular.likefolio.LikefolioDataboxProvider.MentionsLabel",
                    "Mentions");

    private static final String NEUTRAL_LABEL = LocalizerHook.getString_u(
                    "toschart.databox.regular.likefolio.LikefolioDataboxProvider.NeutralLabel",
                    "Neutral");

    private static final String POSITIVE_LABEL = LocalizerHook.getString_u(
                    "toschart.databox.regular.likefolio.LikefolioDataboxProvider.PositiveLabel",
                    "Positive");

    private static final String NEGATIVE_LABEL = LocalizerHook.getString_u(
                    "toschart.databox.regular.likefolio.LikefolioDataboxProvider.NegativeLabel",
                    "Negative");

    private static final String SENTIMENT_LABEL = LocalizerHook.getString_u(
                    "toschart.databox.regular.likefolio.LikefolioDataboxProvider.SentimentLabel",
                    "Sentiment");

    /**
     * Passed to TosMath.round before the wrapped formatter runs, so sentiment is rounded before
     * the percent sign is added.
     */
    private static final int SENTIMENT_ROUNDING_PRECISION = 2;

    /**
     * Each field pairs a label with how to read its value, color and visibility. The same
     * instances back every item created by this provider.
     */
    private final LikefolioPlotInfoProvider mentionsPlot;
    private final LikefolioPlotInfoProvider negativePlot;
    private final LikefolioPlotInfoProvider positivePlot;
    private final LikefolioPlotInfoProvider neutralPlot;
    private final LikefolioPlotInfoProvider sentimentPlot;

    private final DialogComponentFactoryOwner dialogFactoryOwner;

    /**
     * The constructor builds the plots in a different order from their display order. Display
     * order is fixed by the create methods and getTooltipText, not by construction.
     */
    public LikefolioDataboxProvider(LikefolioModel model, DialogComponentFactoryOwner dialogFactoryOwner) {
        // Mentions has no color accessor and no plot settings. As a result it always counts as
        // visible, and its value label keeps its existing foreground.
        mentionsPlot = new LikefolioPlotInfoProvider(
                MENTIONS_LABEL,
                null,
                null,
                StatsItem::getMentionsCount,
                model);

        negativePlot = new LikefolioPlotInfoProvider(
                NEGATIVE_LABEL,
                LikefolioSettingsAccessor::getNegativeColor,
                LikefolioPaintingSettings::getNegativePlotSettings,
                StatsItem::getNegativeCount,
                model);

        positivePlot = new LikefolioPlotInfoProvider(POSITIVE_LABEL,
                LikefolioSettingsAccessor::getPositiveColor,
                LikefolioPaintingSettings::getPositivePlotSettings,
                StatsItem::getPositiveCount,
                model);

        neutralPlot = new LikefolioPlotInfoProvider(NEUTRAL_LABEL,
                LikefolioSettingsAccessor::getNeutralColor,
                LikefolioPaintingSettings::getNeutralPlotSettings,
                StatsItem::getNeutralCount,
                model);

        sentimentPlot = new LikefolioPlotInfoProvider(SENTIMENT_LABEL,
                LikefolioSettingsAccessor::getSentimentColor,
                LikefolioPaintingSettings::getSentimentPlotSettings,
                StatsItem::getSentiment,
                model);

        this.dialogFactoryOwner = dialogFactoryOwner;
    }

    /**
     * Returns the first indicator of type JAVA whose calculate-settings id is "Likefolio", or null
     * if no indicator matches. Every public builder relies on that null to produce nothing.
     */
    private static ThinkscriptIndicatorModel getLikefolioIndicator(SubgraphModel<ThinkscriptIndicatorModel> model) {
        for (ThinkscriptIndicatorModel indicatorModel : model.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.JAVA
                    && indicatorModel.getCalculateSettings().getId().equals("Likefolio"))
                return indicatorModel;
        }
        return null;
    }

    /**
     * Likefolio contributes no rows to the base piece. Its values go into the separate piece built
     * by createFixedDataBoxPieces.
     */
    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters converters) {
        // Without the indicator the subgraph has no Likefolio data to show, so no piece is
        // created.
        ThinkscriptIndicatorModel likefolio = getLikefolioIndicator(subgraphModel);
        if (likefolio == null)
            return Collections.emptyList();

        // The formatter is taken from the Likefolio indicator, so counts are rendered in that
        // indicator's Y format.
        ChartFormatter formatter = converters.getYFormatter(likefolio);

        List<FixedDataBoxItem<L>> items = createLikefolioFixedItems(formatter);

        DefaultFixedDataBoxTitle<?> title = new DefaultFixedDataBoxTitle<>(SOCIAL_SENTIMENT_LABEL, dialogFactoryOwner);

        FixedDataBoxPiece<L> piece = new FixedDataBoxPiece<>(title, items);
        // The piece is returned as a single entry at its own priority, titled with the localized
        // social sentiment heading.
        return Collections.singletonList(new Prioritized<>(FixedDataBoxPiece.LIKEFOLIO_PIECE_PRIORITY, piece));
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters converters) {
        ThinkscriptIndicatorModel likefolio = getLikefolioIndicator(subgraphModel);
        if (likefolio == null)
            return Collections.emptyList();

        ChartFormatter formatter = converters.getYFormatter(likefolio);

        List<FloatingDataBoxRow<L>> items = createLikefolioFloatingDataboxItems(formatter);

        // All five rows share one priority. Their relative order therefore comes from the list
        // built by createLikefolioFloatingDataboxItems.
        int priority = FloatingDataBoxRow.LIKEFOLIO_PRIORITY;

        // Pre-sized to the row count because every row is wrapped exactly once.
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>(items.size());
        items.forEach(dataBoxRow -> result.add(new Prioritized<>(priority, dataBoxRow)));

        return result;
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters converters) {
        ThinkscriptIndicatorModel likefolio = getLikefolioIndicator(subgraphModel);
        if (likefolio == null)
            return Collections.emptyList();

        ChartFormatter formatter = converters.getYFormatter(likefolio);

        List<CloseableValue<StatusStringItem<?, L>>> items = createLikefolioStatusStringItems(formatter);

        // As with the floating rows, all status string items share one priority, and their order
        // is the list order: heading first, then the five plots.
        int priority = StatusStringItem.LIKEFOLIO;

        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>(items.size());
        items.forEach(value -> result.add(new Prioritized<>(priority, value)));

        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                                                    ChartItem chartItem,
                                                    CrosshairPoint mousePoint,
                                                    ConvertersAndFormatters converters) {
        // With no indicator, no tooltip lines are produced at all, not even the heading.
        ThinkscriptIndicatorModel likefolio = getLikefolioIndicator(subgraphModel);
        if (likefolio == null)
            return Collections.emptyList();

        int priority = LIKEFOLIO_TOOLTIP_PRIORITY;

        List<Prioritized<String>> result = new ArrayList<>();
        // The heading line is added whenever the indicator exists, even if every plot is hidden.
        result.add(new Prioritized<>(priority, SOCIAL_SENTIMENT_LABEL + ":"));

        ThinkscriptIndicatorModel likefolioIndicator = getLikefolioIndicator(subgraphModel);
        ChartFormatter formatter = converters.getYFormatter(likefolioIndicator);

        // Only visible plots get a line. Mentions is always visible because it has no plot
        // settings, so at least one value line follows the heading.
        if (mentionsPlot.isVisible()) {
            result.add(new Prioritized<>(priority, createTooltipStringPiece(chartItem, mentionsPlot, formatter)));
        }
        if (neutralPlot.isVisible()) {
            result.add(new Prioritized<>(priority, createTooltipStringPiece(chartItem, neutralPlot, formatter)));
        }
        if (positivePlot.isVisible()) {
            result.add(new Prioritized<>(priority, createTooltipStringPiece(chartItem, positivePlot, formatter)));
        }
        if (negativePlot.isVisible()) {
            result.add(new Prioritized<>(priority, createTooltipStringPiece(chartItem, negativePlot, formatter)));
        }
        if (sentimentPlot.isVisible()) {
            // Sentiment alone is formatted through the percent wrapper, matching how the other
            // outputs show it.
            result.add(new Prioritized<>(priority, createTooltipStringPiece(
                    chartItem, sentimentPlot, new PercentFormatterWrapper(formatter)
            )));
        }

        return result;
    }

    /**
     * Builds one tooltip line as label, colon, full formatted value and a trailing space. For
     * example, a neutral count that formats as 42 gives "Neutral: 42 ".
     */
    private static String createTooltipStringPiece(ChartItem item,
                                                   LikefolioPlotInfoProvider plotInfoProvider,
                                                   ChartFormatter formatter) {
        // When the chart item has no stats, getValue returns NaN, and the formatter decides how
        // NaN is shown.
        Value value = formatter.formatValue(plotInfoProvider.getValue(item).doubleValue());
        return plotInfoProvider.getLabel() + ": " + value.getFullValue() + " ";
    }

    /**
     * Each item is wrapped in CloseableValue to match the interface's return type.
     */
    private List<CloseableValue<StatusStringItem<?, L>>> createLikefolioStatusStringItems(ChartFormatter formatter) {
        List<CloseableValue<StatusStringItem<?, L>>> result = new ArrayList<>();
        // A plain text item carrying the social sentiment heading comes first, so the status
        // string reads as the heading followed by the labelled values.
        result.add(new CloseableValue<>(new TextStatusStringItem(SOCIAL_SENTIMENT_LABEL, null)));

        result.add(new CloseableValue<>(new LikefolioStatusStringItem(mentionsPlot, formatter)));
        result.add(new CloseableValue<>(new LikefolioStatusStringItem(neutralPlot, formatter)));
        result.add(new CloseableValue<>(new LikefolioStatusStringItem(positivePlot, formatter)));
        result.add(new CloseableValue<>(new LikefolioStatusStringItem(negativePlot, formatter)));

        // Only the sentiment item gets the percent wrapper; the count items use the indicator
        // formatter unchanged.
        PercentFormatterWrapper percentFormatter = new PercentFormatterWrapper(formatter);
        result.add(new CloseableValue<>(new LikefolioStatusStringItem(sentimentPlot, percentFormatter)));

        return result;
    }

    /**
     * Same plot order and formatter choice as the status string and fixed items, so the three
     * views stay aligned.
     */
    private List<FloatingDataBoxRow<L>> createLikefolioFloatingDataboxItems(ChartFormatter formatter) {
        List<FloatingDataBoxRow<L>> result = new ArrayList<>();
        result.add(new LikefolioFloatingDataboxItem<>(mentionsPlot, formatter));
        result.add(new LikefolioFloatingDataboxItem<>(neutralPlot, formatter));
        result.add(new LikefolioFloatingDataboxItem<>(positivePlot, formatter));
        result.add(new LikefolioFloatingDataboxItem<>(negativePlot, formatter));

        ChartFormatter percentWrapper = new PercentFormatterWrapper(formatter);
        result.add(new LikefolioFloatingDataboxItem<>(sentimentPlot, percentWrapper));
        return result;
    }

    /**
     * Public, unlike the other builders, but it follows the same pattern: four count items with
     * the plain formatter, then sentiment with the percent wrapper.
     */
    public List<FixedDataBoxItem<L>> createLikefolioFixedItems(ChartFormatter formatter) {
        List<FixedDataBoxItem<L>> result = new ArrayList<>();
        result.add(new LikefolioFixedDataboxItem<>(mentionsPlot, formatter));
        result.add(new LikefolioFixedDataboxItem<>(neutralPlot, formatter));
        result.add(new LikefolioFixedDataboxItem<>(positivePlot, formatter));
        result.add(new LikefolioFixedDataboxItem<>(negativePlot, formatter));

        ChartFormatter percentWrapper = new PercentFormatterWrapper(formatter);
        result.add(new LikefolioFixedDataboxItem<>(sentimentPlot, percentWrapper));
        return result;
    }

    /**
     * Decorates another ChartFormatter so that formatted values end with a percent sign. Parsing,
     * boolean and time formatting are passed through unchanged.
     */
    private static class PercentFormatterWrapper implements ChartFormatter {
        private final ChartFormatter formatter;

        public PercentFormatterWrapper(ChartFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public Value formatValue(double price) {
            // NaN is passed straight to the wrapped formatter without rounding, so a bar with no
            // stats shows no percent sign.
            if (Double.isNaN(price)) {
                return formatter.formatValue(price);
            }

            //adds % sign to the wrapped formatter's value
            Value value = formatter.formatValue(TosMath.round(price, SENTIMENT_ROUNDING_PRECISION));
            // The value is rounded to SENTIMENT_ROUNDING_PRECISION and then formatted; '%' is
            // appended to the full text. For example, if the wrapped formatter renders the rounded
            // value as 12.35, the result is "12.35%".
            String fullValue = value.getFullValue() + '%';

            // A new Value is built from the full string alone through Value.withoutPips, instead
            // of reusing the wrapped formatter's Value.
            return Value.withoutPips(fullValue);
        }

        /**
         * The remaining methods delegate unchanged. parseValue is not adjusted for the added '%'
         * sign.
         */
        @Override
        public String formatBoolean(double price) {
            return formatter.formatBoolean(price);
        }

        @Override
        public double parseValue(String value) {
            return formatter.parseValue(value);
        }

        @Override
        public String formatTime(long time) {
            return formatter.formatTime(time);
        }
    }
}
