/*
 * Builds a read-only map from each chart style to a painter, with every painter sharing the given
 * colour converter. CANDLE and HEIKIN_ASHI each get their own CandlePainter instance.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class HlocPaintersByType {

    private HlocPaintersByType() {}

    public static <C, L> Map<ChartHlocStyle, RegularHlocPainter<C, L>> create(ColorConverter<C, L> colorConverter) {
        // An EnumMap keyed by style. The unmodifiable wrapper stops callers from replacing
        // painters, and a lookup for a style not put here returns null.
        Map<ChartHlocStyle, RegularHlocPainter<C, L>> map = new EnumMap<ChartHlocStyle, RegularHlocPainter<C, L>>(ChartHlocStyle.class);
        map.put(ChartHlocStyle.CANDLE, new CandlePainter<C, L>(colorConverter));
        map.put(ChartHlocStyle.CANDLE_TREND, new CandleTrendPainter<C, L>(colorConverter));
        map.put(ChartHlocStyle.HEIKIN_ASHI, new CandlePainter<C, L>(colorConverter));
        map.put(ChartHlocStyle.AREA, new RegularAreaPainter<C, L>(colorConverter));
        map.put(ChartHlocStyle.LINE, new RegularLinePainter<C, L>(colorConverter));
        map.put(ChartHlocStyle.BAR, new BarPainter<C, L>(colorConverter));
        map.put(ChartHlocStyle.EQUIVOLUME, new EquiVolumePainter<C, L>(colorConverter));
        return Collections.unmodifiableMap(map);
    }

}
