/*
 * Decides which indicators of a subgraph are drawn, and which of those take part in highlighting.
 * filterDisplayableIndicators walks the subgraph's indicators in order and drops each one ruled
 * out by a global setting, its own UI flag, the current aggregation period, the thinkscript
 * runtime or a zero-volume symbol. filterHighlightableIndicators starts from that result and
 * narrows it further. Both return a new read-only list, so the subgraph's own list is never
 * changed.
 */
package com.fenvetro.toschart.thinkscript;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.thinkscript.description.HidingMode;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptGlobalRuntimeUtils;
import com.fenvetro.toschart.utils.collections.ReadOnlyArrayList;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IndicatorFilter {
    private final ThinkscriptMixinModel settings;
    private final SubgraphModel<ThinkscriptIndicatorModel> subgraphModel;
    private final RegularSubscriptionProvider subscriptionProvider;
    private final ThinkscriptDescriptionStorage descriptionStorage;

    public IndicatorFilter(ThinkscriptMixinModel settings,
                           SubgraphModel<ThinkscriptIndicatorModel> subgraphModel,
                           RegularSubscriptionProvider subscriptionProvider,
                           ThinkscriptDescriptionStorage descriptionStorage) {
        this.settings = settings;
        this.subgraphModel = subgraphModel;
        this.subscriptionProvider = subscriptionProvider;
        this.descriptionStorage = descriptionStorage;
    }

    /**
     * Because && binds tighter than ||, the condition is five separate exclusion tests, and an
     * indicator is kept only if none of them holds. For example, a STUDY is dropped when studies
     * are disabled, while a SYMBOL indicator is dropped only when isSymbolHidden is true.
     */
    public ReadOnlyList<ThinkscriptIndicatorModel> filterDisplayableIndicators(VisibleChartData data) {
        ReadOnlyList<ThinkscriptIndicatorModel> allIndicators = subgraphModel.getIndicators();
        boolean studiesEnabled = settings.isStudiesEnabled();
        // Read once per call: when the visible data reports zero volume, every indicator whose
        // calculation depends on volume is dropped.
        boolean zeroVolume = data.getCommonValue(SymbolUtil.ZERO_VOLUME);
        List<ThinkscriptIndicatorModel> indicators = new ArrayList<>(1);
        for (ThinkscriptIndicatorModel indicator : allIndicators) {
            if (isThinkscript(indicator) && !studiesEnabled ||
                indicator.getUiSettings().isHidden() ||
                isHiddenOnAggregationPeriod(indicator) ||
                indicator.getType() == IndicatorType.SYMBOL && isSymbolHidden(data) ||
                indicator.getCalculateSettings().isVolumeDependant() && zeroVolume) {
                continue;
            }
            indicators.add(indicator);
        }
        return new ReadOnlyArrayList<>(indicators);
    }

    /**
     * The runtime's request to hide the symbol plot counts only while studies are enabled, so with
     * studies disabled the symbol plot stays whatever the runtime says.
     */
    private boolean isSymbolHidden(VisibleChartData visibleData) {
        boolean studiesEnabled = settings.isStudiesEnabled();
        return studiesEnabled && ThinkscriptGlobalRuntimeUtils.isSymbolPlotHiddenFromThinkscript(visibleData);
    }

    /**
     * Looks up the indicator's description by its calculation id; an indicator with no description
     * is never hidden by period. Otherwise it is hidden when its hiding modes contain INTRADAY on
     * an intraday subscription period, or DAILY on any other period.
     */
    private boolean isHiddenOnAggregationPeriod(ThinkscriptIndicatorModel indicator) {
        String id = indicator.getCalculateSettings().getId();
        ThinkscriptDescription description = descriptionStorage.getDescription(id);
        if (description == null) {
            return false;
        }
        Set<HidingMode> hidingModes = description.getHidingModes();
        HidingMode mode = subscriptionProvider.getSubscriptionKey().getPeriod().isIntraday() ?
            HidingMode.INTRADAY : HidingMode.DAILY;
        return hidingModes.contains(mode);
    }

    /**
     * Runs the display filter first, so a hidden indicator can never be highlighted. It then also
     * drops thinkscript indicators while highlighting is disabled, and every VOLUME indicator.
     */
    public ReadOnlyList<ThinkscriptIndicatorModel> filterHighlightableIndicators(VisibleChartData visibleData) {
        ReadOnlyList<ThinkscriptIndicatorModel> allIndicators = filterDisplayableIndicators(visibleData);
        boolean highlightingEnabled = settings.isHighlightingEnabled();
        List<ThinkscriptIndicatorModel> indicators = new ArrayList<>(1);
        for (ThinkscriptIndicatorModel indicator : allIndicators) {
            if (isThinkscript(indicator) && !highlightingEnabled ||
                indicator.getType() == IndicatorType.VOLUME) {
                continue;
            }
            indicators.add(indicator);
        }
        return new ReadOnlyArrayList<>(indicators);
    }

    /**
     * STUDY, STRATEGY and THERMO count as thinkscript types. Any other type, SYMBOL and VOLUME
     * included, does not, so the studies and highlighting switches leave them alone.
     */
    static boolean isThinkscript(ThinkscriptIndicatorModel indicator) {
        IndicatorType type = indicator.getType();
        switch (type) {
            case STUDY:
            case STRATEGY:
            case THERMO:
                return true;
            default:
                return false;
        }
    }
}
