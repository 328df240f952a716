/*
 * Offers a redraw-as-channel item for non-vertical trend lines and for regression lines that are
 * not already regression channels, and builds the matching channel from the chosen line through
 * the chart context.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.Channel;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TrendLine;

import java.util.function.Consumer;
import java.util.function.Predicate;

class RedrawAsChannelActionMenuCreator extends RegularDrawingActionMenuCreator {

    public RedrawAsChannelActionMenuCreator(ChartContext context) {
        super(ActionItem.REDRAW_AS_CHANEL, createActionConsumer(context), createFilter());
    }

    private static Consumer<Drawing> createActionConsumer(ChartContext context) {
        return d -> {
            // RegressionLine is tested before TrendLine; a drawing of neither type does nothing,
            // though the filter admits only these two.
            if (d instanceof RegressionLine) {
                RegressionChannel.createRegressionChannelFromLine((RegressionLine) d, context);
            } else if (d instanceof TrendLine) {
                Channel.createChannelFromTrendLine((TrendLine) d, context);
            }
        };
    }

    private static Predicate<Drawing> createFilter() {
        return d -> {
            boolean isRegressionLine = d instanceof RegressionLine && !(d instanceof RegressionChannel);
            if (isRegressionLine) {
                return true;
            }
            // Trend lines qualify only when they are not vertical.
            return d instanceof TrendLine && !((TrendLine) d).isVertical();
        };
    }
}
