/*
 * Base for painters of items that have high, low and close values. It provides a shared highlight
 * stroke, the y-range used for axis scaling, and two hooks that subclasses call while painting.
 * fillYDataAccumulator reports the largest finite high and smallest finite low among the visible
 * items. modifyGraphics and modifyColor default to antialiasing and the unchanged colour.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.BaseDataSequencePainter;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.model.hloc.HlocModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public abstract class HlocPainter<C, L, M extends HlocModel> extends BaseDataSequencePainter<C, L, M> {

        /**
         * A 3-pixel stroke used when an item or line is drawn highlighted.
         */
        protected static final Stroke HIGHLIGHT_STROKE = new BasicStroke(3);
    
        protected HlocPainter(ColorConverter<C, L> colorConverter) {
            super(colorConverter);
        }

        @Override
        public void fillYDataAccumulator(YDataAccumulator result, M model, VisibleChartData visibleData, TimeAxisConverter timeAxisConverter, L laf) {
            // The bounds start at opposite infinities so the first finite high or low replaces
            // each one.
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
            ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
            for (int i = 0; i < visibleItems.size(); i++) {
                ChartItem chartItem = visibleItems.get(i);
                double high = chartItem.getValue(model.getHighKey());
                if (!Double.isNaN(high) && !Double.isInfinite(high))
                    max = Math.max(max, high);

                double low = chartItem.getValue(model.getLowKey());
                if (!Double.isNaN(low) && !Double.isInfinite(low))
                    min = Math.min(min, low);
            }
            // If either bound never received a finite value, one of them is still infinite and max
            // < min, so nothing is added and this model contributes no y-range.
            if (max < min)
                return;
            result.add(new YData(max));
            result.add(new YData(min));
        }

        /**
         * The default enables antialiasing; subclasses may override to set other rendering
         * options.
         */
        protected void modifyGraphics(Graphics2D g2) {
            GraphicsUtils.enableAntialiasing(g2);
        }

        /**
         * Returns the colour unchanged; subclasses can override to change it per item.
         */
        protected Color modifyColor(VisibleChartData chartData, ChartItem item, Color color) {
            return color;
        }

    }
