/*
 * Draws a filled dot on the data point under the crosshair. The crosshair's x picks a visible
 * item, a value function reads a number from that item, and a y-axis converter turns that number
 * into a vertical pixel position. Instances are made through the Builder, which holds a default
 * for every setting and passes them all to the constructor in build(). Paint draws only when the
 * crosshair location is in the configured set, the index falls inside the visible items and the
 * value is not NaN; otherwise it returns without drawing.
 */
package com.fenvetro.toschart.facade.painters.generic;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MouseDotPainter<L> implements ForegroundPainter<L>  {
    private final ConvertersAndFormatters converters;
    private final int radius;
    private final Function<ChartItem, Color> colorSupplier;
    private final Function<ChartItem, Double> valueSupplier;
    private final Supplier<YAxisConverter> yAxisConverterSupplier;
    /**
     * These are the crosshair locations in which the dot is drawn; an empty set means the painter
     * never draws.
     */
    private final Set<CrosshairPoint.Location> locations;

    /**
     * The constructor is package-private, so outside code gets instances through
     * builder(converters).
     */
    MouseDotPainter(
            ConvertersAndFormatters converters,
            int radius,
            Function<ChartItem, Color> colorSupplier,
            Function<ChartItem, Double> valueSupplier,
            Supplier<YAxisConverter> yAxisConverterSupplier,
            Set<CrosshairPoint.Location> locations) {
        this.converters = converters;
        this.radius = radius;
        this.colorSupplier = colorSupplier;
        this.valueSupplier = valueSupplier;
        this.yAxisConverterSupplier = yAxisConverterSupplier;
        this.locations = locations;
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData, CrosshairPoint crosshairPoint) {
        if (!locations.contains(crosshairPoint.getLocation())) {
            return;
        }
        XAxisConverter xConverter = converters.getXConverter();
        // Flooring keeps a result between -1 and 0 negative, so it fails the range check.
        int index = (int) Math.floor(xConverter.convertCoordinateToVisibleIndex(crosshairPoint.getX()));
        if (index < 0 || index >= visibleData.size()) {
            return;
        }
        ChartItem chartItem = visibleData.getVisibleItems().get(index);
        double value = valueSupplier.apply(chartItem);
        if (Double.isNaN(value)) {
            return;
        }

        // The y converter is fetched from the supplier on every paint, so it reflects whatever the
        // supplier returns at that moment; the cast truncates the coordinate toward zero.
        int y = (int) yAxisConverterSupplier.get().convertValueToCoordinate(value);
        // The dot is centred on the bar slot of the index, not on the raw mouse x, so it snaps to
        // the data item.
        int x = (int) PaintUtils.calculateBarCenter(xConverter, index);
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);

        g2.setColor(colorSupplier.apply(chartItem));
        // The oval's box is offset by radius on each side: with radius 6 and centre (100, 40) it
        // is drawn at (94, 34) with size 12 by 12.
        g2.fillOval(x - radius, y - radius, 2 * radius, 2 * radius);

        g2.dispose();
    }

    public static <L> Builder<L> builder(ConvertersAndFormatters converters) {
        return new Builder<>(converters);
    }

    public static class Builder<L> {
        private final ConvertersAndFormatters converters;
        private int radius = 6;
        private Function<ChartItem, Color> colorSupplier = chartItem -> Color.RED;
        /**
         * With this default every value is NaN, so paint never draws until withValueKey or
         * withValueSupplier is set.
         */
        private Function<ChartItem, Double> valueSupplier = chartItem -> Double.NaN;
        private Supplier<YAxisConverter> yAxisConverterSupplier;
        private Set<CrosshairPoint.Location> locations = Collections.singleton(CrosshairPoint.Location.IN_CURRENT_SUBGRAPH);


        private Builder(ConvertersAndFormatters converters) {
            this.converters = converters;
            // By default the y converter comes from converters.getYConverter(null), and it is
            // looked up again on each paint.
            this.yAxisConverterSupplier = () -> converters.getYConverter(null);
        }

        public Builder<L> withRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder<L> withColor(Color color) {
            this.colorSupplier = (chartItem) -> color;
            return this;
        }

        public Builder<L> withColorSupplier(Function<ChartItem, Color> colorSupplier) {
            this.colorSupplier = colorSupplier;
            return this;
        }

        public Builder<L> withValueKey(DoubleKey key) {
            this.valueSupplier = (chartItem) -> chartItem.getValue(key);
            return this;
        }

        /**
         * The function should return NaN, not null, to skip an item, because paint unboxes the
         * result into a double.
         */
        public Builder<L> withValueSupplier(Function<ChartItem, Double> valueSupplier) {
            this.valueSupplier = valueSupplier;
            return this;
        }

        public Builder<L> withYAxisConverterSupplier(Supplier<YAxisConverter> yAxisConverterSupplier) {
            this.yAxisConverterSupplier = yAxisConverterSupplier;
            return this;
        }

        /**
         * Duplicates collapse into one set entry; calling this with no arguments leaves an empty
         * set, and then the dot is never drawn.
         */
        public Builder<L> withLocations(CrosshairPoint.Location... locations) {
            this.locations = Stream.of(locations).collect(Collectors.toSet());
            return this;
        }

        public MouseDotPainter<L> build() {
            return new MouseDotPainter<>(
                converters, radius, colorSupplier, valueSupplier, yAxisConverterSupplier, locations
            );
        }
    }
}
