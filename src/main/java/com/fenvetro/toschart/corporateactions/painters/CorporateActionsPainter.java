package com.fenvetro.toschart.corporateactions.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.corporateactions.laf.CorporateActionsLaf;
import com.fenvetro.toschart.corporateactions.laf.CorporateActionsLafOwner;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

/**
 * Stacks corporate action icons upward from the bottom of the chart area for each visible bar.
 * When exactly one action has short info, that text is drawn above the stack.
 * findCorporateActionsUnderMouse and checkIndex compute hit areas separately from paint.
 */
public class CorporateActionsPainter implements BackgroundPainter<CorporateActionsLafOwner> {

    public static final int DISTANCE_BETWEEN_ICONS = 1;
    private static final int DISTANCE_BETWEEN_ICON_AND_TEXT = 2;
    /**
     * Gap in pixels between the bottom of the Y pixel area and the lowest icon.
     */
    public static final double Y_INITIAL_OFFSET = 3.0;

    /**
     * Used only to find the widest normal icon, which sets the mouse search radius.
     */
    private static final Comparator<Icon> ICON_WIDTH_COMPARATOR = new Comparator<Icon>() {
        @Override
        public int compare(Icon o1, Icon o2) {
            return Integer.compare(o1.getIconWidth(), o2.getIconWidth());
        }
    };

    private final ConvertersAndFormatters converters;

    public CorporateActionsPainter(ConvertersAndFormatters converters) {
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends CorporateActionsLafOwner> chartGraphics, VisibleChartData visibleData) {
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);

        // Prepare necessary components
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        XAxisConverter xAxisConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        CorporateActionsLaf corporateActionsLaf = chartGraphics.getLookAndFeel().getCorporateActionsLaf();
        Font font = corporateActionsLaf.getBriefLegendFont();
        Map<CorporateActionsKey, Icon> normalIcons = initNormalIconsMap(corporateActionsLaf);
        Map<CorporateActionsKey, Icon> smallIcons = initSmallIconsMap(corporateActionsLaf);

        // Reused for every bar and cleared after each bar that had actions. Because it is an
        // EnumMap, icons stack in enum declaration order, whatever order the keys were found in.
        Map<CorporateActionsKey, CorporateActionInfo> availableActions = new EnumMap<>(CorporateActionsKey.class);

        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            for (CorporateActionsKey corporateAction : CorporateActionsKey.values()) {
                CorporateActionInfo value = item.getValue(corporateAction.getKey());
                if (value != null) {
                    availableActions.put(corporateAction, value);
                }
            }

            if (!availableActions.isEmpty()) {
                //if there only one icon to paint use normal size icon
                Map<CorporateActionsKey, Icon> icons = availableActions.size() == 1 ? normalIcons : smallIcons;
                ItemXBounds bounds = PaintUtils.calculateItemXBounds(xAxisConverter, i);
                double barCenter = bounds.getCenter();
                // Stacks start at the bottom of the Y pixel area, independent of price.
                int baseY = (int) (yConverter.getPixelHeight() - Y_INITIAL_OFFSET);
                int iconIndex = 0;
                int iconsAmount = availableActions.size();
                // y ends as the top of the last icon. With either layout the last icon is the
                // highest one, so the text is placed above the whole stack.
                int x, y = baseY;
                for (CorporateActionsKey key : availableActions.keySet()) {
                    Icon icon = icons.get(key);
                    x = (int) getIconX(barCenter, icon, iconsAmount, iconIndex);
                    y = (int) getIconY(baseY, icon, iconsAmount, iconIndex);
                    icon.paintIcon(null, g2, x, y);
                    iconIndex++;
                }

                paintShortInfo(g2, corporateActionsLaf, font, availableActions, barCenter, y);
                // Without this, actions from this bar would carry over into the next bar's stack.
                availableActions.clear();
            }
        }

        g2.dispose();
    }

    /**
     * Paints description when only one action in this bar has it.
     * If more than one action or no action in the bar has a description, nothing is painted.
     * @param g2 - Graphics 2D.
     * @param corporateActionsLaf - Corporate actions look and feel.
     * @param font - Font.
     * @param availableActions - All available corporate actions in the bar.
     * @param barCenter - Bar center.
     * @param y - Initial top y.
     */
    private static void paintShortInfo(Graphics2D g2, CorporateActionsLaf corporateActionsLaf, Font font,
                                       Map<CorporateActionsKey, CorporateActionInfo> availableActions, double barCenter, int y) {
        // Short info is drawn only when exactly one action has a non-empty text. A second text
        // aborts at once, and no text at all draws nothing.
        String shortInfo = null;
        boolean onlyOneDescription = false;
        for (CorporateActionInfo info : availableActions.values()) {
            String actionShortInfo = info.getShortInfo();
            if (actionShortInfo != null && !actionShortInfo.isEmpty()) {
                if (onlyOneDescription) {
                    //if there already were someone than we need several
                    // actions with descriptions. Skip this case
                    return;
                }
                shortInfo = actionShortInfo;
                onlyOneDescription = true;
            }
        }

        if (!onlyOneDescription) {
            // if there is no information for this corporate actions, do not display it
            return;
        }

        // Centers the text on the bar. Half the string width uses integer division, so odd widths
        // shift the text half a pixel left.
        int x = (int) (barCenter - g2.getFontMetrics(font).stringWidth(shortInfo) / 2);
        // drawString uses y as the baseline, so the text sits 2 pixels above the top icon.
        y -= DISTANCE_BETWEEN_ICON_AND_TEXT;
        g2.setColor(corporateActionsLaf.getBriefLegendColor());
        g2.setFont(font);
        g2.drawString(shortInfo, x, y);
    }

    private static Map<CorporateActionsKey, Icon> initSmallIconsMap(CorporateActionsLaf corporateActionsLaf) {
        // Each CorporateActionsKey that can appear on an item needs an entry here. A missing key
        // makes icons.get return null, and painting or hit testing would then throw.
        Map<CorporateActionsKey, Icon> smallIcons = new EnumMap<>(CorporateActionsKey.class); //keep it in strict order
        smallIcons.put(CorporateActionsKey.EARNINGS, corporateActionsLaf.getEarningsSmallIcon());
        smallIcons.put(CorporateActionsKey.EARNINGS_UNCONFIRMED, corporateActionsLaf.getEarningsUnconfirmedSmallIcon());
        smallIcons.put(CorporateActionsKey.CONFERENCE_CALL, corporateActionsLaf.getConferenceCallSmallIcon());
        smallIcons.put(CorporateActionsKey.DIVIDEND, corporateActionsLaf.getDividendSmallIcon());
        smallIcons.put(CorporateActionsKey.SPLIT, corporateActionsLaf.getSplitSmallIcon());
        return smallIcons;
    }

    private static Map<CorporateActionsKey, Icon> initNormalIconsMap(CorporateActionsLaf corporateActionsLaf) {
        Map<CorporateActionsKey, Icon> normalIcons = new EnumMap<>(CorporateActionsKey.class); //keep it in strict order
        normalIcons.put(CorporateActionsKey.EARNINGS, corporateActionsLaf.getEarningsIcon());
        normalIcons.put(CorporateActionsKey.EARNINGS_UNCONFIRMED, corporateActionsLaf.getEarningsUnconfirmedIcon());
        normalIcons.put(CorporateActionsKey.CONFERENCE_CALL, corporateActionsLaf.getConferenceCallIcon());
        normalIcons.put(CorporateActionsKey.DIVIDEND, corporateActionsLaf.getDividendIcon());
        normalIcons.put(CorporateActionsKey.SPLIT, corporateActionsLaf.getSplitIcon());
        return normalIcons;
    }

    /**
     * Returns corporate actions that are under mouse.
     * @param lafOwner - Chart look and feel owner.
     * @param mousePoint - Mouse position.
     * @param visibleData - Visible data.
     * @param converters - Chart converters.
     * @param <L> - Look and feel owner type.
     * @return - List of corporate actions that are under mouse or empty list.
     */
    public static <L extends CorporateActionsLafOwner> List<CorporateActionInfo> findCorporateActionsUnderMouse(L lafOwner,
                                                                                                                Point2D mousePoint, VisibleChartData visibleData, ConvertersAndFormatters converters) {
        XAxisConverter xAxisConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        CorporateActionsLaf laf = lafOwner.getCorporateActionsLaf();
        Map<CorporateActionsKey, Icon> normalIcons = initNormalIconsMap(laf);
        Map<CorporateActionsKey, Icon> smallIcons = initSmallIconsMap(laf);
        // Radius is half the widest normal icon. Small icons are not considered when sizing the
        // search range.
        int halfMaxIconWidth = Collections.max(normalIcons.values(), ICON_WIDTH_COMPARATOR).getIconWidth() / 2;
        double pointX = mousePoint.getX();

        // index of the bar that is on the very mouse coordinates
        final int exactIndex = (int) xAxisConverter.convertCoordinateToVisibleIndex(pointX);

        final int fromIndex = (int) xAxisConverter.convertCoordinateToVisibleIndex(pointX - halfMaxIconWidth);
        final int toIndex = (int) xAxisConverter.convertCoordinateToVisibleIndex(pointX + halfMaxIconWidth);

        // prepare sorted by distance to `mousePoint` X to collect corporate actions from bars with
        // closest to `mousePoint` X coordinate
        Set<Integer> indexes = new TreeSet<Integer>(new IndexesComparator(exactIndex));

        for (int index = fromIndex; index <= toIndex; index++) {
            indexes.add(index);
        }

        for (Iterator<Integer> iterator = indexes.iterator(); iterator.hasNext(); ) {
            int index = iterator.next();
            List<CorporateActionInfo> actions = checkIndex(visibleData, index, xAxisConverter, yConverter, mousePoint, normalIcons, smallIcons);
            if (!actions.isEmpty()) {
                return actions;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Returns corporate actions from bar with given index if mouse is over them.
     * @param visibleData - Visible data.
     * @param index - Index.
     * @param xAxisConverter - Chart X axis converter.
     * @param yConverter - Chart Y axis converter.
     * @param mousePoint - Mouse position.
     * @param normalIcons - Corporate actions to normal icons.
     * @param smallIcons - Corporate actions to small icons.
     * @return - Corporate actions or empty list.
     */
    private static List<CorporateActionInfo> checkIndex(VisibleChartData visibleData, int index,
                                                        XAxisConverter xAxisConverter, YAxisConverter yConverter,
                                                        Point2D mousePoint,
                                                        Map<CorporateActionsKey, Icon> normalIcons,
                                                        Map<CorporateActionsKey, Icon> smallIcons) {
        // One action uses normal icons, two or more use small ones, the same rule paint applies.
        Map<CorporateActionsKey, CorporateActionInfo> actions = findAllAvailableCorporateActions(visibleData, index);
        if (actions.isEmpty()) {
            return Collections.emptyList();
        }

        Map<CorporateActionsKey, Icon> icons = actions.size() == 1 ? normalIcons : smallIcons;

        // center of the bar
        ItemXBounds bounds = PaintUtils.calculateItemXBounds(xAxisConverter, index);
        double barCenter = bounds.getCenter();

        // `baseY` is the bottom boundary of the corporate actions for current index
        int baseY = (int) (yConverter.getPixelHeight() - CorporateActionsPainter.Y_INITIAL_OFFSET);
        int iconIndex = 0;
        int iconsAmount = actions.size();
        for (CorporateActionsKey key : actions.keySet()) {
            Icon icon = icons.get(key);
            // icon position follows the same layout that paint uses
            int x = (int) getIconX(barCenter, icon, iconsAmount, iconIndex);
            // `y` is the top of the current icon
            int y = (int) getIconY(baseY, icon, iconsAmount, iconIndex);
            Rectangle iconBounds = new Rectangle(x, y, icon.getIconWidth(), icon.getIconHeight());
            if (iconBounds.contains(mousePoint)) {
                return new ArrayList<CorporateActionInfo>(actions.values());
            }
            iconIndex++;
        }

        return Collections.emptyList();
    }

    /**
     * Collect all corporate actions at given `index` of `visibleData`.
     * @param visibleData - Visible data.
     * @param index - Index in `visibleData`'s items.
     * @return map from corporate action type to info. Empty map if there are no corporate actions.
     */
    private static Map<CorporateActionsKey, CorporateActionInfo> findAllAvailableCorporateActions(VisibleChartData visibleData,
                                                                                                  int index) {
        Map<CorporateActionsKey, CorporateActionInfo> actions = new EnumMap<>(CorporateActionsKey.class);
        ChartItem item = visibleData.getVisibleItems().get(index);
        for (CorporateActionsKey corporateAction : CorporateActionsKey.values()) {
            CorporateActionInfo value = item.getValue(corporateAction.getKey());
            if (value != null) {
                actions.put(corporateAction, value);
            }
        }
        return actions;
    }

    /**
     * Fewer than three icons share one centered column. With three or more, even indexes shift
     * left by 3/4 width and odd ones by 1/4 width, giving two columns that overlap by half a
     * width. Example: width 8, center 100 gives x = 94 for even and 98 for odd.
     */
    private static double getIconX(double barCenter, Icon icon, int iconsAmount, int iconIndex) {
        double iconWidth = icon.getIconWidth();
        if (iconsAmount < 3) {
            return barCenter - iconWidth / 2;
        } else {
            if (iconIndex % 2 == 0) {
                return barCenter - 3 * iconWidth / 4;
            } else {
                return barCenter - iconWidth / 4;
            }
        }
    }

    /**
     * Fewer than three icons stack with a DISTANCE_BETWEEN_ICONS gap. Example: height 8, baseline
     * 200 gives 192, then 183. With three or more, each column steps a full height and the odd
     * column is raised half a height: 192, 188, 184.
     */
    private static double getIconY(double yBaseline, Icon icon, int iconsAmount, int iconIndex) {
        double iconHeight = icon.getIconHeight();
        if (iconsAmount < 3) {
            return yBaseline - (iconIndex + 1) * iconHeight - iconIndex * DISTANCE_BETWEEN_ICONS;
        } else {
            if (iconIndex % 2 == 0) {
                return yBaseline - (iconIndex / 2 + 1) * iconHeight;
            } else {
                return yBaseline - (iconIndex / 2 + 1.5) * iconHeight;
            }
        }
    }

    /**
     * Comparator that compare absolute differences between indexes and given one
     */
    public static class IndexesComparator implements Comparator<Integer> {

        private final int index;

        /**
         * Creates new comparator with given index to check
         * @param index sample index
         */
        public IndexesComparator(int index) {
            this.index = index;
        }

        @Override
        public int compare(Integer o1, Integer o2) {
            int dif1 = Math.abs(index - o1);
            int dif2 = Math.abs(index - o2);
            if (dif1 == dif2) {
                return Integer.compare(o1, o2);
            } else {
                return Integer.compare(dif1, dif2);
            }
        }
    }
}
