package com.fenvetro.toschart.corporateactions.painters;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.corporateactions.api.VideoKey;
import com.fenvetro.toschart.corporateactions.laf.CorporateActionsLafOwner;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.Icon;

/**
 * Draws the CNBC video icon above every visible bar that has a CNBC video value.
 * findActiveChartedVideo rebuilds the same geometry, so both must change together.
 */
public class CnbcPainter implements BackgroundPainter<CorporateActionsLafOwner> {
    /**
     * offset from max point in pixels
     */
    private static final int VERTICAL_OFFSET = 10;

    private final ConvertersAndFormatters converters;
    private final AnchorKeyProvider anchorKeyProvider;

    /**
     * Creates CnbcPainter with given converters
     *
     * @param converters - converters to paint with {@code this}
     */
    public CnbcPainter(ConvertersAndFormatters converters, AnchorKeyProvider anchorKeyProvider) {
        this.converters = converters;
        this.anchorKeyProvider = anchorKeyProvider;
    }

    @Override
    public void paint(ChartGraphics<? extends CorporateActionsLafOwner> chartGraphics, VisibleChartData visibleData) {
        // Paints on a copy of the graphics so state changes stay local; the copy is disposed once
        // every bar is done.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        // Prepare necessary components
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        XAxisConverter xAxisConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        Icon videoIcon = chartGraphics.getLookAndFeel().getCorporateActionsLaf().getVideoIcon();

        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            // check if there video icon to paint
            if (item.getValue(VideoKey.CNBC.getKey()) != null) {
                // The icon anchors to the bar's top anchor value, not to a fixed key. Hit testing
                // must read the same key.
                double highValue = item.getValue(anchorKeyProvider.getTopAnchorKey());
                // Calculate position for icon.
                Point iconCoords = calculateIconCoordinates(i, highValue, videoIcon, xAxisConverter, yConverter);
                videoIcon.paintIcon(null, g2, iconCoords.x, iconCoords.y);
            }
        }

        g2.dispose();
    }

    /**
     * Return ChartedVideo if mouse is upon CNBC video icon
     * @param laf - corporate action look and feel
     * @param point - mouse point
     * @param visibleData - current visible chart data
     * @param converters - converters
     * @param anchorKeyProvider - top anchor key generator
     * @return - optional of charted video
     */
    public static Optional<ChartedVideo> findActiveChartedVideo(CorporateActionsLafOwner laf, Point2D point,
                                                                VisibleChartData visibleData, ConvertersAndFormatters converters, AnchorKeyProvider anchorKeyProvider) {
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        Icon icon = laf.getCorporateActionsLaf().getVideoIcon();
        int halfIconWidth = icon.getIconWidth() / 2;
        // Mouse x plus or minus half the icon width gives the range of bars whose centered icon
        // could cover the point.
        int startIndex = (int) xConverter.convertCoordinateToVisibleIndex(point.getX() - halfIconWidth);
        int endIndex = (int) xConverter.convertCoordinateToVisibleIndex(point.getX() + halfIconWidth);
        // Walks from right to left because paint draws in ascending index order. Where icons
        // overlap, the rightmost one is on top and should win the hit.
        for (int index = endIndex; index >= startIndex; index--) {
            ChartItem item = visibleData.getVisibleItems().get(index);
            ChartedVideo video = item.getValue(VideoKey.CNBC.getKey());
            if (video != null) {
                double highValue = item.getValue(anchorKeyProvider.getTopAnchorKey());
                Point iconCoords = calculateIconCoordinates(index, highValue, icon, xConverter, yConverter);
                // Same bounds as painted: top-left from calculateIconCoordinates, size from the
                // icon.
                Rectangle iconBounds = new Rectangle(iconCoords.x, iconCoords.y,
                        icon.getIconWidth(), icon.getIconHeight());
                if (iconBounds.contains(point)) {
                    return Optional.of(video);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns coordinates of video icon
     *
     * @param index        - index in visible data list
     * @param highValue    - high value at this index
     * @param icon         - Icon for this CNBC icon
     * @param xConverter   - X axis converter
     * @param yConverter   - Y axis converter
     * @return image top-left coordinates
     */
    private static Point calculateIconCoordinates(int index, double highValue, Icon icon,
                                                  XAxisConverter xConverter, YAxisConverter yConverter) {
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();
        // Example: bar center 100, icon 16x16 gives x = 92. A top value at pixel 50 gives y = 50 -
        // 10 - 16 = 24, so the icon's bottom edge sits VERTICAL_OFFSET pixels above the high.
        int x = (int) PaintUtils.calculateBarCenter(xConverter, index) - iconWidth / 2;
        int yHigh = (int) yConverter.convertValueToCoordinate(highValue);
        int y = yHigh - VERTICAL_OFFSET - iconHeight;
        return new Point(x, y);
    }
}
