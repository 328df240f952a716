/*
 * Supplies a fixed ten-bar sample of open, high, low, close and volume, together with matching
 * Heikin-Ashi series, to the base preview provider under their chart keys.
 */
package com.fenvetro.toschart.preview.regular;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.regular.model.HeikinAshiKey;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PreviewRegularDataProvider extends PreviewDataProvider {

    //----[  Class properties  ]------------------------------------------------

    private static final Map<DoubleKey, double[]> VALUES;

    static {
        Map<DoubleKey, double[]> valuesMap = new HashMap<>();
        // All series have ten entries, one per preview bar, and are aligned by index.
        valuesMap.put(SymbolUtil.OPEN, new double[]{
                100.05, 100.01, 99.96, 100.14, 100.02, 99.94, 99.95, 100.04, 100.08, 100.15
        });
        valuesMap.put(SymbolUtil.HIGH, new double[]{
                100.12, 100.03, 100.1, 100.16, 100.11, 100.0, 100.07, 100.12, 100.16, 100.15
        });
        valuesMap.put(SymbolUtil.LOW, new double[]{
                100.0, 99.9, 99.93, 100.02, 99.94, 99.88, 99.92, 99.95, 100.01, 100.05
        });
        valuesMap.put(SymbolUtil.CLOSE, new double[]{
                100.1, 99.96, 99.96, 100.11, 100.0, 99.95, 100.04, 100.08, 100.15, 100.15
        });

        valuesMap.put(SymbolUtil.VOLUME, new double[]{
                1000, 800, 1500, 1100, 900, 500, 400, 800, 1000, 500
        });

        // The Heikin-Ashi bars after the first follow the usual formula: close is the mean of the
        // regular OHLC, for example bar 1 gives (100.01+100.03+99.9+99.96)/4 = 99.975. Open is the
        // mean of the previous Heikin-Ashi open and close, for example (100.05+100.1)/2 = 100.075.
        // Bar 0 copies the regular bar.
        valuesMap.put(HeikinAshiKey.OPEN, new double[]{
                100.05, 100.075, 100.025, 100.00625, 100.0569, 100.0372, 99.9898, 99.9924, 100.02, 100.06
        });
        // Each Heikin-Ashi high is the max of the regular high and the Heikin-Ashi open and close,
        // so bar 1 becomes 100.075 rather than 100.03.
        valuesMap.put(HeikinAshiKey.HIGH, new double[]{
                100.12, 100.075, 100.1, 100.16, 100.11, 100.0372, 100.07, 100.12, 100.16, 100.15
        });
        // Each Heikin-Ashi low is the min of the regular low and the Heikin-Ashi open and close,
        // so bar 3 becomes 100.00625 rather than 100.02.
        valuesMap.put(HeikinAshiKey.LOW, new double[]{
                100.0, 99.9, 99.93, 100.00625, 99.94, 99.88, 99.92, 99.95, 100.01, 100.05
        });
        valuesMap.put(HeikinAshiKey.CLOSE, new double[]{
                100.1, 99.975, 99.9875, 100.1075, 100.0175, 99.9425, 99.995, 100.0475, 100.1, 100.125
        });

        // The wrapper blocks changes to the map, but the arrays it holds can still be written in
        // place.
        VALUES = Collections.unmodifiableMap(valuesMap);
    }

    //----[  Constructor  ]-----------------------------------------------------

    public PreviewRegularDataProvider(BufferTrigger bufferTrigger) {
        // Every instance shares the same static map.
        super(VALUES, bufferTrigger);
    }
}
