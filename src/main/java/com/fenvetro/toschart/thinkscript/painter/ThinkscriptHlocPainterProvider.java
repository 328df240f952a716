/*
 * Supplies hloc painters for thinkscript charts from one of two sets, both built in the
 * constructor with the same color converter. One is the default set from HlocPaintersByType. The
 * other is a range-painter set, used when the subscription's candle period type is price-based
 * according to AggregationUtils. The choice is made on every getPainter or getPaintersMap call by
 * reading the subscription provider, so it follows changes to the subscription without rebuilding
 * either set.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.painter.hloc.HlocPaintersByType;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.painter.range.RangeAreaPainter;
import com.fenvetro.toschart.thinkscript.painter.range.RangeBarPainter;
import com.fenvetro.toschart.thinkscript.painter.range.RangeCandlePainter;
import com.fenvetro.toschart.thinkscript.painter.range.RangeCandleTrendPainter;
import com.fenvetro.toschart.thinkscript.painter.range.RangeEquiVolumePainter;
import com.fenvetro.toschart.thinkscript.painter.range.RangeLinePainter;
import com.dxfeed.event.candle.CandleType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Around RegularHlocPainters for ThinkScript set.
 */
public class ThinkscriptHlocPainterProvider<L extends ToschartThinkScriptLafOwner> {
    /**
     * Covers seven styles, with HEIKIN_ASHI reusing the plain range candle painter. It is wrapped
     * unmodifiable, so callers of getPaintersMap cannot change it.
     */
    private static <L> Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> createPriceAggregationPainters(
        ColorConverter<PaletteBasedColor, L> colorConverter) {
        Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> map = new EnumMap<>(ChartHlocStyle.class);
        map.put(ChartHlocStyle.CANDLE, new RangeCandlePainter<>(colorConverter));
        map.put(ChartHlocStyle.CANDLE_TREND, new RangeCandleTrendPainter<>(colorConverter));
        map.put(ChartHlocStyle.HEIKIN_ASHI, new RangeCandlePainter<>(colorConverter));
        map.put(ChartHlocStyle.AREA, new RangeAreaPainter<>(colorConverter));
        map.put(ChartHlocStyle.LINE, new RangeLinePainter<>(colorConverter));
        map.put(ChartHlocStyle.BAR, new RangeBarPainter<>(colorConverter));
        map.put(ChartHlocStyle.EQUIVOLUME, new RangeEquiVolumePainter<>(colorConverter));
        return Collections.unmodifiableMap(map);
    }

    private final Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> simplePainters;
    private final Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> priceAggregationPainters;
    private final RegularSubscriptionProvider subscriptionProvider;

    public ThinkscriptHlocPainterProvider(ColorConverter<PaletteBasedColor, L> colorConverter,
        RegularSubscriptionProvider subscriptionProvider) {
        this.subscriptionProvider = subscriptionProvider;
        this.simplePainters = HlocPaintersByType.create(colorConverter);
        this.priceAggregationPainters = createPriceAggregationPainters(colorConverter);
    }

    /**
     * Get hloc painter by certain hloc type
     *
     * @param hlocStyle hloc type
     * @return painter object which provides all needed painting logic
     */
    public RegularHlocPainter<PaletteBasedColor, L> getPainter(ChartHlocStyle hlocStyle) {
        // Under price aggregation, a style absent from this set yields null from the EnumMap
        // rather than a painter from the other set.
        if (isPriceAggregationUsed()) {
            return priceAggregationPainters.get(hlocStyle);
        }
        return simplePainters.get(hlocStyle);
    }

    /**
     * Useful map if one need to iterate through painters.
     *
     * @return unmodifiable map of painters
     */
    public Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> getPaintersMap() {
        if (isPriceAggregationUsed()) {
            return priceAggregationPainters;
        }
        return simplePainters;
    }

    private boolean isPriceAggregationUsed() {
        // Reads the current subscription key on each call instead of caching the answer.
        final CandleType candleType = subscriptionProvider.getSubscriptionKey().getCandlePeriod().getType();
        return AggregationUtils.isPriceBasedType(candleType);
    }
}
