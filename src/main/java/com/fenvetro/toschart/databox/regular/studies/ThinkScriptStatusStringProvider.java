/*
 * Builds the status-string items and tooltip text for the thinkscript indicators of one subgraph.
 * createStatusStringItems walks the subgraph's indicators, skips those hidden in their UI
 * settings, and branches on indicator type. Symbols get an FPL value item. Studies and strategies
 * get order, title, plot and hloc rows through processStudy. Thermo indicators get only a title.
 * Every item is wrapped in a CloseableValue and tagged with a StatusStringItem priority constant,
 * and it reads its values later, in update, from the ChartItem under the crosshair. getTooltipText
 * builds one escaped HTML line per study or strategy, and the nested order item classes share one
 * visibility-then-render update path that subclasses tailor.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.StudiesDataBoxUtil;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.databox.statusString.StatusStringProvider;
import com.fenvetro.toschart.databox.statusString.items.TextStatusStringItem;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.ExitOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.OrderItem;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;
import com.fenvetro.toschart.util.StringEscapeUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

class ThinkScriptStatusStringProvider<L extends StatusStringLaf & PaletteLafOwner>
    implements StatusStringProvider<ThinkscriptIndicatorModel, L>
{
    /**
     * Format string with a single %s slot, filled by ExitOrderStatusStringItem with the formatted
     * getTradePl() value; the second argument is the text used when no localized string is found.
     */
    private static final String TRADE_PL_LABEL = LocalizerHook.getString_u(
        "toschart.databox.regular.studies.ThinkScriptStatusStringProvider.TradePlLabel", " pl=%s");

    /**
     * Label for fpl values, visible only for symbols
     */
    private static final String FPL = LocalizerHook.getString_u(
        "toschart.databox.regular.studies.ThinkScriptStatusStringProvider.Fpl", "FPL: ");

    /**
     * storage and descriptionStorage are used only to resolve an indicator's script text for
     * titles and tooltips; context and commonChartData feed the hidden checks.
     */
    private final ScriptsStorage storage;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final ChartContext context;
    private final CommonChartData commonChartData;

    ThinkScriptStatusStringProvider(ScriptsStorage storage, ThinkscriptDescriptionStorage descriptionStorage,
                                    ChartContext context, CommonChartData commonChartData)
    {
        this.storage = storage;
        this.descriptionStorage = descriptionStorage;
        this.context = context;
        this.commonChartData = commonChartData;
    }

    /**
     * Each branch of the switch adds zero or more items for one indicator, and `continue` inside
     * the switch moves straight on to the next indicator. Types other than SYMBOL, STUDY, STRATEGY
     * and THERMO match no case and add nothing.
     */
    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(
        SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>();

        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            // An indicator hidden in its UI settings contributes no item of any type.
            if (indicatorModel.getUiSettings().isHidden())
                continue;

            IndicatorType type = indicatorModel.getType();
            // The Y formatter is fetched per indicator because converters resolves it from the
            // indicator model.
            ChartFormatter formatter = converters.getYFormatter(indicatorModel);
            XAxisConverter xAxisConverter = converters.getXConverter();

            switch (type) {
                case SYMBOL:
                    StatusStringItem<?, L> fpl = new ValueStatusStringItem<L>(FPL) {
                        @Override
                        public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
                            // The base update runs first, so the base item state is refreshed
                            // before the FPL value is read.
                            super.update(chartItem, mousePoint, laf);

                            double value = chartItem.getValue(SymbolUtil.FPL);
                            // NaN means the bar has no FPL, and the whole component is hidden
                            // instead of showing an empty value; a value of 12.5, for example,
                            // stays visible and is formatted with DoubleFormat.MONEY.
                            boolean visible = !Double.isNaN(value);
                            getComponent().setVisible(visible); // show fpl only if it has value
                            if (!visible)
                                return;

                            String fplText = DoubleFormat.MONEY.format(value);
                            valueLabel.setValue(fplText);
                        }
                    };
                    result.add(new Prioritized<>(StatusStringItem.FPL, new CloseableValue<>(fpl)));
                    break;
                case STUDY:
                case STRATEGY:
                    // Studies and strategies that ThinkScriptDataBoxProvider.isHidden rejects add
                    // nothing, so the same hidden rule is applied here.
                    if (ThinkScriptDataBoxProvider.isHidden(indicatorModel, descriptionStorage, context,
                            commonChartData)) {
                        continue;
                    }
                    result.addAll(processStudy(indicatorModel, formatter, xAxisConverter));
                    break;
                // Thermo indicators show only their title row and no plot values, after the same
                // hidden check.
                case THERMO:
                    if (ThinkScriptDataBoxProvider.isHidden(indicatorModel, descriptionStorage, context,
                            commonChartData)) {
                        continue;
                    }
                    TextStatusStringItem<L> titleItem = extractTitleItem(indicatorModel);
                    result.add(new Prioritized<>(StatusStringItem.STUDY, new CloseableValue<>(titleItem)));
                    break;
            }
        }
        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
        SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        // we don't use status string pieces for thinkscript data boxes
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                                                    ChartItem chartItem, CrosshairPoint mousePoint,
                                                    ConvertersAndFormatters converters) {
        // Only STUDY and STRATEGY indicators get a tooltip line, one per indicator and all at
        // STUDY_TOOLTIP_PRIORITY. Unlike createStatusStringItems, this loop does not skip
        // indicators hidden in their UI settings.
        List<Prioritized<String>> result = new ArrayList<>();
        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() != IndicatorType.STUDY && indicatorModel.getType() != IndicatorType.STRATEGY)
                continue;

            ChartFormatter formatter = converters.getYFormatter(indicatorModel);
            String studyTooltip = createStudyTooltip(indicatorModel, chartItem, formatter);
            result.add(new Prioritized<>(STUDY_TOOLTIP_PRIORITY, studyTooltip));
        }
        return result;
    }

    /**
     * The tooltip text is the script text plus a space, then each plot's formatted value followed
     * by a space, then open, high, low and close for each hloc with a close. For example, script
     * text "AVG" with two plots formatting to 1.5 and 2 yields "AVG 1.5 2 ", and then "<br/>" is
     * appended.
     */
    private String createStudyTooltip(ThinkscriptIndicatorModel model, ChartItem item, ChartFormatter formatter) {
        String scriptText = ThinkscriptUiIntegrationUtil.getScriptText(model, storage, descriptionStorage);
        StringBuilder result = new StringBuilder(scriptText).append(' ');
        ThinkscriptIndicatorUISettings uiSettings = model.getUiSettings();
        //append values of all plots to the title
        for (ThinkscriptPlotModel plot : uiSettings.getPlots()) {
            // Every plot in the UI settings is printed, hidden or not, and a NaN value is passed
            // to ThinkScriptDataBoxUtil.formatValue as-is.
            double value = item.getValue(plot.getValuesKey());
            String str = ThinkScriptDataBoxUtil.formatValue(value, plot, formatter);
            result.append(str).append(" ");
        }
        for (RegularHlocModel<PaletteBasedColor> hlocModel : uiSettings.getHlocs()) {
            double closeValue = item.getValue(hlocModel.getCloseKey());
            // An hloc whose close is NaN is skipped entirely, so its open, high and low are not
            // printed either.
            if (Double.isNaN(closeValue)) {
                continue;
            }
            result.append(StudiesDataBoxUtil.formatValue(item.getValue(hlocModel.getOpenKey()), formatter)).append(" ")
                  .append(StudiesDataBoxUtil.formatValue(item.getValue(hlocModel.getHighKey()), formatter)).append(" ")
                  .append(StudiesDataBoxUtil.formatValue(item.getValue(hlocModel.getLowKey()), formatter)).append(" ")
                  .append(StudiesDataBoxUtil.formatValue(closeValue, formatter)).append(" ");
        }
        // The text is escaped before "<br/>" is appended, so characters such as '<' in the script
        // text show literally while the line break stays a markup tag.
        return StringEscapeUtils.escapeHTML(result.toString()) + "<br/>";
    }

    /**
     * Makes individual data rows of thinkscript indicators.
     *
     * @param indicatorModel indicator model of the plot/title
     * @param formatter Y-axis formatter
     * @param xAxisConverter x axis converter
     *
     * @return status string items of the study
     */
    @SuppressWarnings("unchecked")
    private List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> processStudy(
        ThinkscriptIndicatorModel indicatorModel, ChartFormatter formatter, XAxisConverter xAxisConverter)
    {
        assert indicatorModel.getType() == IndicatorType.STUDY || indicatorModel.getType() == IndicatorType.STRATEGY;
        ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();

        // Order items go in first and are returned even when the study has nothing else to show.
        // createOrdersItems may return the immutable empty list, so it is copied into an ArrayList
        // before the adds below.
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result =
            new ArrayList<>(createOrdersItems(uiSettings.getOrders(), formatter, xAxisConverter));

        List<ThinkscriptPlotModel> plots = uiSettings.getPlots();
        List<RegularHlocModel<PaletteBasedColor>> hlocs = uiSettings.getHlocs();
        // without visible plots and hlocs only the orders are shown
        boolean noPlotsOrHlocs = !ThinkScriptDataBoxUtil.containsVisiblePlots(plots, commonChartData) &&
            hlocs.isEmpty();
        // With no visible plots and no hlocs, no title row is added; a strategy like that shows
        // only its orders.
        if (noPlotsOrHlocs)
            return result;
        TextStatusStringItem<L> titleItem = extractTitleItem(indicatorModel);
        result.add(new Prioritized<>(StatusStringItem.STUDY, new CloseableValue<>(titleItem)));
        // With VALUES_AND_NAMES each row is labelled "Name: "; any other representation gives an
        // empty label, so only the value shows.
        boolean withNames = indicatorModel.getDataBoxSettings()
            .getPlotRepresentation() == PlotTextRepresentation.VALUES_AND_NAMES;
        for (ThinkscriptPlotModel plot : plots) {
            // Plots hidden at runtime or with a hidden title get no row of their own.
            if (ThinkscriptPlotRuntimeUtil.isHidden(plot, commonChartData)) {
                continue;
            }
            if (plot.isTitleHidden()) {
                continue;
            }
            // The label and default color are captured once, when the item is created; a plot
            // named "Avg" with names on gets the label "Avg: ".
            final String labelText = withNames ? plot.getName() + ": " : "";
            final PaletteBasedColor defaultColor = plot.getPaintingSettings().getColor();
            StatusStringItem<?, L> plotItem = new ValueStatusStringItem<L>(labelText) {
                @Override
                public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
                    super.update(chartItem, mousePoint, laf);
                    // The per-bar color under getColorKey() replaces the plot's default painting
                    // color only when the value is not NaN and that color is non-null.
                    double value = chartItem.getValue(plot.getValuesKey());

                    PaletteLookAndFeel palette = laf.getPaletteLookAndFeel();
                    Color color = defaultColor.getColor(palette);
                    if (!Double.isNaN(value)) {
                        PaletteBasedColor actualColor = chartItem.getValue(plot.getColorKey());
                        if (actualColor != null)
                            color = actualColor.getColor(palette);
                    }

                    StudiesDataBoxUtil.setPriceValue(chartItem.getValue(plot.getValuesKey()),
                                                     formatter, valueLabel, plot);

                    valueLabel.setForeground(color);

                    // The value label and the original component get the same color, so the label
                    // and the value are painted alike.
                    getOriginal().setForeground(color);
                }
            };
            result.add(new Prioritized<>(StatusStringItem.STUDY, new CloseableValue<>(plotItem)));
        }

        // Hloc rows are appended last and are built by StudiesDataBoxUtil from the indicator
        // model.
        result.addAll(StudiesDataBoxUtil.createHlocStatusStringItems(indicatorModel, formatter));
        return result;
    }

    /**
     * Each order yields two items over the same OrderModel, the exit item first and then the entry
     * item, and each decides its own visibility on every update.
     */
    private List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createOrdersItems(
            List<OrderModel> orders, ChartFormatter formatter, XAxisConverter xAxisConverter)
    {
        if (orders.isEmpty())
            return Collections.emptyList();

        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>();
        for (OrderModel order : orders) {
            StatusStringItem<?, L> exitOrderItem = new ExitOrderStatusStringItem<>(order, formatter);
            result.add(new Prioritized<>(StatusStringItem.EXIT_ORDER, new CloseableValue<>(exitOrderItem)));

            StatusStringItem<?, L> entryOrderItem = new EntryOrderStatusStringItem<>(order, formatter, xAxisConverter);
            result.add(new Prioritized<>(StatusStringItem.ENTRY_ORDER, new CloseableValue<>(entryOrderItem)));
        }
        return result;
    }

    /**
     * The title row takes its color key and default color from the first non-hidden plot.
     * Otherwise it falls back to the first hloc's color key with a null default color, and with
     * neither both stay null.
     */
    private TextStatusStringItem<L> extractTitleItem(ThinkscriptIndicatorModel indicatorModel) {
        String titleText = ThinkscriptUiIntegrationUtil.getScriptText(indicatorModel, storage, descriptionStorage);
        ThinkscriptPlotModel firstPlot = StudiesDataBoxUtil.firstNonHiddenPlot(indicatorModel, commonChartData);

        List<RegularHlocModel<PaletteBasedColor>> hlocs =
                indicatorModel.getUiSettings().getHlocs();

        ItemObjectKey<PaletteBasedColor> titleKey = null;
        PaletteBasedColor titleColor = null;

        if (firstPlot != null) {
            titleKey = firstPlot.getColorKey();
            titleColor = firstPlot.getPaintingSettings().getColor();
        } else if (!hlocs.isEmpty()) {
            titleKey = hlocs.get(0).getColorKey();
        }
        return new TextStatusStringItem<>(titleText, titleKey, titleColor);
    }

    private static abstract class OrderStatusStringItem<L extends StatusStringLaf & PaletteLafOwner,
                                                        I extends OrderItem>
            extends StatusStringItem<JLabel, L>
    {
        private final OrderModel orderModel;
        private final ItemObjectKey<I> orderKey;
        private final ChartFormatter formatter;

        protected OrderStatusStringItem(OrderModel orderModel, ItemObjectKey<I> orderKey, ChartFormatter formatter) {
            super(new JLabel());

            this.orderModel = orderModel;
            this.orderKey = orderKey;
            this.formatter = formatter;
        }

        @Override
        public void update(ChartItem item, CrosshairPoint mousePoint, L laf) {
            super.update(item, mousePoint, laf);
            I order = item.getValue(orderKey);
            // The short-circuit means shouldShowItem never receives a null order.
            boolean showItem = order != null && shouldShowItem(order, mousePoint);
            getComponent().setVisible(showItem);
            if (showItem)
                updateItemView(order, laf);
        }

        protected abstract boolean shouldShowItem(I order, CrosshairPoint mousePoint);

        private void updateItemView(I order, L laf) {
            StringBuilder text = collectItemData(order, formatter);
            JLabel valueLabel = getOriginal();
            valueLabel.setText(text.toString());
            // A non-null arrow color on the OrderModel overrides the arrow color of the individual
            // order.
            ChartColor chartColor = orderModel.getArrowColor() != null ?
                orderModel.getArrowColor() : order.getArrowColor();
            Color color = chartColor.getColor(laf.getPaletteLookAndFeel());
            valueLabel.setForeground(color);
        }

        /**
         * Builds "type amount @ price". For example, an order whose type name is "Buy" with amount
         * 100 and a value that formats to 25.50 yields "Buy 100 @ 25.50".
         */
        protected StringBuilder collectItemData(I order, ChartFormatter formatter) {
            return new StringBuilder()
                    .append(order.getType().getName())
                    .append(' ')
                    .append(order.getAmount())
                    .append(" @ ")
                    .append(formatter.formatValue(order.getValue()).getFullValue());
        }
    }

    /**
     * Entry rows appear only while the crosshair is on the bar where the order was placed.
     */
    private static class EntryOrderStatusStringItem<L extends StatusStringLaf & PaletteLafOwner>
            extends OrderStatusStringItem<L, EntryOrderItem>
    {
        private final XAxisConverter xAxisConverter;

        protected EntryOrderStatusStringItem(OrderModel orderModel, ChartFormatter formatter,
                                             XAxisConverter xAxisConverter)
        {
            super(orderModel, orderModel.getEntryKey(), formatter);
            this.xAxisConverter = xAxisConverter;
        }

        @Override
        protected boolean shouldShowItem(EntryOrderItem order, CrosshairPoint mousePoint) {
            // A crosshair located OUT never shows entry orders.
            if (mousePoint.getLocation() == CrosshairPoint.Location.OUT)
                return false;

            int orderAbsoluteIndex = order.getIndex();
            // The order's absolute index and the mouse X coordinate are both turned into visible
            // indices and truncated to int before comparing. A mouse position mapping to 41.7
            // becomes 41 and matches an order at visible index 41.
            int orderVisibleIndex = (int) xAxisConverter.convertIndexToVisibleIndex(orderAbsoluteIndex);
            int currentVisibleIndex = (int) xAxisConverter.convertCoordinateToVisibleIndex(mousePoint.getX());

            return currentVisibleIndex == orderVisibleIndex;
        }
    }

    /**
     * Exit rows show whenever the chart item holds an exit order, whatever the crosshair position.
     */
    private static class ExitOrderStatusStringItem<L extends StatusStringLaf & PaletteLafOwner>
            extends OrderStatusStringItem<L, ExitOrderItem>
    {
        protected ExitOrderStatusStringItem(OrderModel orderModel, ChartFormatter formatter) {
            super(orderModel, orderModel.getExitKey(), formatter);
        }

        @Override
        protected boolean shouldShowItem(ExitOrderItem order, CrosshairPoint mousePoint) {
            return true;
        }

        @Override
        protected StringBuilder collectItemData(ExitOrderItem order, ChartFormatter formatter) {
            // Appends the trade result to the base text, so with the default label "Buy 100 @
            // 25.50" becomes "Buy 100 @ 25.50 pl=12.00" for a trade result that formats to 12.00.
            return super.collectItemData(order, formatter)
                    .append(String.format(TRADE_PL_LABEL, formatter.formatValue(order.getTradePl()).getFullValue()));
        }
    }
}
