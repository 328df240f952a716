/*
 * Answers whether one thinkscript plot is hidden, looking up a runtime flag under the key stored
 * in its model.
 */
package com.fenvetro.toschart.thinkscript.runtime;

import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;

public class ThinkscriptPlotRuntimeUtil {

    private ThinkscriptPlotRuntimeUtil() {
    }

    /**
     * Checks is Plot to hidden from Thinkscript, base on static and dynamic properties
     */
    public static boolean isHidden(ThinkscriptPlotModel plotModel, CommonChartData chartData) {
        CommonObjectKey<Boolean> hiddenDynamicKey = plotModel.getHiddenDynamicKey();
        Boolean dynamicValue = chartData.getCommonValue(hiddenDynamicKey);
        // An absent dynamic value counts as not hidden, so a plot with no runtime flag is hidden
        // only when its static flag is set.
        boolean hiddenDynamic = dynamicValue == null ? false : dynamicValue;

        return plotModel.isHiddenStatic() || hiddenDynamic;
    }
}
