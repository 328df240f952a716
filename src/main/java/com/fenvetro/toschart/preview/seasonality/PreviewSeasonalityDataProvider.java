/*
 * Builds four yearly seasonality curves of 48 points each, plus their per-point average under
 * AVERAGE_KEY, and hands the resulting map to the base preview provider. The map is filled and
 * averaged once, in the static initializer, and every instance then shares it. The 48 points match
 * the 12 months by 4 bars used by PreviewSeasonalityMonthBackgroundProvider.
 */
package com.fenvetro.toschart.preview.seasonality;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.preview.PreviewDataProvider;
import com.fenvetro.toschart.seasonality.provider.SeasonalityDataProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PreviewSeasonalityDataProvider extends PreviewDataProvider {

    //----[  Class properties  ]------------------------------------------------

    private static final Map<DoubleKey, double[]> VALUES;

    static {
        Map<DoubleKey, double[]> valuesMap = new HashMap<>();
        // YEAR_KEYS must hold at least four keys; if two of them were equal, a later put would
        // replace an earlier curve and the average would cover fewer years.
        valuesMap.put(SeasonalityDataProvider.YEAR_KEYS.get(0), new double[]{
            100.0098, 100.0034, 100.0125, 100.0060, 100.0017, 100.0045, 100.0077, 100.0130,
            100.0201, 100.0154, 100.0063, 100.0143, 100.0065, 100.0145, 100.0198, 100.0124,
            100.0175, 100.0185, 100.0246, 100.0168, 100.0092, 100.0107, 100.0101, 100.0003,
            100.0057, 100.0053, 100.0022, 99.9952, 99.9860, 99.9891, 99.9837, 99.9877,
            99.9956, 99.9939, 99.9902, 99.9803, 99.9847, 99.9918, 99.9939, 99.9955,
            99.9943, 100.0008, 99.9987, 99.9958, 99.9986, 100.0081, 100.0144, 100.0143});
        valuesMap.put(SeasonalityDataProvider.YEAR_KEYS.get(1), new double[]{
            100.0413, 100.0332, 100.0358, 100.0337, 100.0341, 100.0428, 100.0488, 100.0448,
            100.0622, 100.0585, 100.0463, 100.0462, 100.0442, 100.0609, 100.0607, 100.0578,
            100.0586, 100.0526, 100.0494, 100.0510, 100.0378, 100.0471, 100.0376, 100.0192,
            100.0344, 100.0305, 100.0267, 100.0298, 100.0178, 100.0136, 100.0023, 100.0066,
            100.0138, 100.0137, 100.0137, 100.0117, 100.0094, 100.0149, 100.0205, 100.0182,
            100.0109, 100.0155, 100.0128, 100.0072, 100.0171, 100.0309, 100.0353, 100.0453});
        valuesMap.put(SeasonalityDataProvider.YEAR_KEYS.get(2), new double[]{
            100.0881, 100.0896, 100.1048, 100.0998, 100.0854, 100.0900, 100.0954, 100.1022,
            100.1114, 100.1005, 100.0909, 100.1072, 100.1034, 100.1001, 100.1122, 100.1057,
            100.1103, 100.1120, 100.1218, 100.1076, 100.0988, 100.0901, 100.0980, 100.0914,
            100.0874, 100.0954, 100.0910, 100.0909, 100.0705, 100.0757, 100.0732, 100.0803,
            100.0792, 100.0822, 100.0767, 100.0712, 100.0762, 100.0792, 100.0872, 100.0789,
            100.0804, 100.0859, 100.0747, 100.0726, 100.0840, 100.0984, 100.0991, 100.1075});
        valuesMap.put(SeasonalityDataProvider.YEAR_KEYS.get(3), new double[]{
            100.0749, 100.0605, 100.0655, 100.0654, 100.0599, 100.0655, 100.0652, 100.0647,
            100.0664, 100.0549, 100.0438, 100.0619, 100.0541, 100.0605, 100.0664, 100.0576,
            100.0678, 100.0685, 100.0771, 100.0754, 100.0779, 100.0840, 100.0723, 100.0626,
            100.0712, 100.0735, 100.0659, 100.0566, 100.0392, 100.0497, 100.0425, 100.0442,
            100.0468, 100.0364, 100.0292, 100.0311, 100.0344, 100.0487, 100.0566, 100.0536,
            100.0546, 100.0706, 100.0675, 100.0724, 100.0689, 100.0757, 100.0842, 100.0900});

        // The length is taken from whichever array HashMap iteration yields first. Since all four
        // arrays hold 48 values, the choice does not matter.
        double[] averageSeasonality = new double[valuesMap.values().iterator().next().length];
        // Checked only when assertions are enabled; without them, a shorter first array would
        // shrink the average and a longer one would throw inside the loop.
        assert averageSeasonality.length == 48;

        // Averages point by point over the yearly curves. Point 0 gives (100.0098 + 100.0413 +
        // 100.0881 + 100.0749) / 4 = 100.053525.
        for (int index = 0; index < averageSeasonality.length; index++) {
            double averageValue = 0.0;
            for (double[] seasonality : valuesMap.values()) {
                averageValue += seasonality[index];
            }

            // valuesMap.size() is 4 here because the average is not yet in the map.
            averageSeasonality[index] = averageValue / valuesMap.size();
        }

        // Added only after the loop, so the average never feeds into its own computation.
        valuesMap.put(SeasonalityDataProvider.AVERAGE_KEY, averageSeasonality);

        // Every instance shares this map; its arrays can still be written in place.
        VALUES = Collections.unmodifiableMap(valuesMap);
    }

    //----[  Constructor  ]-----------------------------------------------------

    public PreviewSeasonalityDataProvider(BufferTrigger bufferTrigger) {
        super(VALUES, bufferTrigger);
    }
}
