/*
 * Combines three ThinkScript providers, for floating rows, status strings and fixed data box
 * items, behind one DataBoxProvider, and returns an empty list from each delegating method while
 * studies are hidden. Studies are hidden when the common style settings turn them off or when the
 * chart is painted in monkey profile or seasonality mode, and this is checked again on every call.
 * The three delegates are built in the constructor from the same scripts storage, description
 * storage, context and chart data. The static isHidden decides for one indicator whether it is
 * hidden, from its own UI flag, zero volume and its intraday or daily hiding modes.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxProvider;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.databox.statusString.StatusStringProvider;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.HidingMode;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Data box provider for aggregation of ThinkScript studies.
 * <br>Studies are hidden when showing studies is turned off in common style settings
 * or in monkey profile and seasonality chart modes.
 */
public class ThinkScriptDataBoxProvider<L extends StatusStringLaf & DataBoxLafOwner & PaletteLafOwner & FixedDataBoxLafOwner>
    implements DataBoxProvider<ThinkscriptIndicatorModel, L> {

    private final ChartContext context;
    /**
     * Each delegate is created once in the constructor and reused for every subgraph passed in.
     */
    private final FloatingDataBoxProvider<ThinkscriptIndicatorModel, L> floatingDataBoxProvider;
    private final StatusStringProvider<ThinkscriptIndicatorModel, L> statusStringProvider;
    private final FixedDataBoxProvider<ThinkscriptIndicatorModel, L> fixedDataBoxProvider;

    public ThinkScriptDataBoxProvider(ScriptsStorage scriptsStorage, ChartContext context, CommonChartData commonChartData) {
        this.context = context;
        // The description storage comes from the context's configuration provider and is shared by
        // all three delegates.
        ThinkscriptDescriptionStorage propertiesStorage = context.getConfigurationProvider().getDescriptionStorage();
        this.floatingDataBoxProvider = new ThinkScriptFloatingDataBoxProvider<L>(scriptsStorage, propertiesStorage, context, commonChartData);
        this.statusStringProvider = new ThinkScriptStatusStringProvider<L>(scriptsStorage, propertiesStorage, context, commonChartData);
        this.fixedDataBoxProvider = new ThinkScriptFixedDataBoxProvider<L>(scriptsStorage, propertiesStorage, context, commonChartData);
    }

    /**
     * Fixed data box items and fixed pieces both come from the fixed provider; this class only
     * puts the hidden check in front.
     */
    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters convertersAndFormatters)
    {
        if (isStudiesHidden()) {
            return Collections.emptyList();
        }
        return fixedDataBoxProvider.createItemsForBasePiece(subgraphModel, convertersAndFormatters);
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters convertersAndFormatters)
    {
        if (isStudiesHidden()) {
            return Collections.emptyList();
        }
        return fixedDataBoxProvider.createFixedDataBoxPieces(subgraphModel, convertersAndFormatters);
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters convertersAndFormatters)
    {
        if (isStudiesHidden()) {
            return Collections.emptyList();
        }
        return floatingDataBoxProvider.createFloatingDataBoxRows(subgraphModel, convertersAndFormatters);
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters convertersAndFormatters)
    {
        if (isStudiesHidden()) {
            return Collections.emptyList();
        }
        // Status string items and tooltip text both go to the status string provider.
        return statusStringProvider.createStatusStringItems(subgraphModel, convertersAndFormatters);
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ConvertersAndFormatters convertersAndFormatters)
    {
        // Status string pieces are never produced, not even when studies are shown.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
            ChartItem chartItem, CrosshairPoint crosshairPoint,
            ConvertersAndFormatters convertersAndFormatters)
    {
        if (isStudiesHidden()) {
            return Collections.emptyList();
        }
        return statusStringProvider.getTooltipText(subgraphModel, chartItem, crosshairPoint, convertersAndFormatters);
    }

    /**
     * Example: with studies turned off in the settings the result is true whatever the mode; with
     * studies on, it is true for SEASONALITY or MONKEY_PROFILE and false for any other painting
     * type.
     */
    private boolean isStudiesHidden() {
        if (!context.getCommonStyleSettings().isShowStudies()) {
            return true;
        }
        ChartPaintingType chartPaintingType = context.getChartMode().getChartPaintingType();
        return (chartPaintingType == ChartPaintingType.MONKEY_PROFILE) || (chartPaintingType == ChartPaintingType.SEASONALITY);
    }

    /**
     * Common hiding logic based on properties.
     *
     *
     * @param model model of thinkscript indicator
     * @param propertiesProvider configuration registry to get description w. {@link HidingMode}s
     * @param context chart context (for aggregation period)
     * @param commonChartData data object containing chart constants
     * @return whether thinkscript indicator should be hidden
     */
    static boolean isHidden(ThinkscriptIndicatorModel model,
                                           ThinkscriptDescriptionStorage propertiesProvider,
                                           ChartContext context,
                                           CommonChartData commonChartData) {
        // The checks run in order and the first one that matches returns true, so an indicator
        // hidden by its UI settings or by zero volume never reaches the description lookup.
        if (model.getUiSettings().isHidden()) {
            return true;
        }
        boolean volumeDependant = model.getCalculateSettings().isVolumeDependant();
        // If getCommonValue returns null for ZERO_VOLUME, the unboxing throws
        // NullPointerException.
        boolean zeroVolume = commonChartData.getCommonValue(SymbolUtil.ZERO_VOLUME);
        // Example: a volume dependant study on a symbol flagged with zero volume is hidden, while
        // the same study on a symbol with volume goes on to the hiding mode check.
        boolean hideVolumeDependingStudies = volumeDependant && zeroVolume;
        if (hideVolumeDependingStudies){
            return true;
        }

        String scriptId = model.getCalculateSettings().getId();
        Set<HidingMode> modes = propertiesProvider.getDescription(scriptId).getHidingModes();
        // The aggregation period picks exactly one mode: intraday periods map to INTRADAY and all
        // others to DAILY.
        HidingMode currentMode = CandlePeriodUtil.isIntraday(context.takeAggregationPeriod().getPeriod()) ? HidingMode.INTRADAY : HidingMode.DAILY;
        // A description that lists both modes hides the indicator for every period, and one that
        // lists neither never hides it at this step.
        return modes.contains(currentMode); // hide study per its properties
    }
}
