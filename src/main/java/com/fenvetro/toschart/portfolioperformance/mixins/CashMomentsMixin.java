/*
 * Paints a funding or withdrawal icon at each visible item that carries a cash moment, centered on
 * that item's x position and its portfolio value, and answers tooltips by hit-testing those icons.
 * The painter records each drawn icon's bounds in iconsBounds, and getTooltip reads that list.
 * Tooltips therefore reflect the most recent paint, and a paint must run before getTooltip,
 * because until then iconsBounds is null.
 */
package com.fenvetro.toschart.portfolioperformance.mixins;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashOperationType;
import com.fenvetro.toschart.portfolioperformance.laf.ComparisonChartLaf;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.util.Pair;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;

/**
 * Draws cash Funding and cash Withdrawal icons on subgraph
 */
public class CashMomentsMixin<L extends ComparisonChartLaf>
        extends SubgraphMixin<SinglePlotIndicatorModel, L> {
    private static final String CASH_FUNDING_TOOLTIP =
            LocalizerHook.getString_u("toschart.portfolioperformance.mixins.CashMomentsMixin.CashFundingTooltip",
                    "Cash funding");

    private static final String CASH_WITHDRAWAL_TOOLTIP =
            LocalizerHook.getString_u("toschart.portfolioperformance.mixins.CashMomentsMixin.CashWithdrawalTooltip",
                    "Cash withdrawal");

    /**
     * Values under this key give each icon's vertical position; items whose value is NaN get no
     * icon.
     */
    private final DoubleKey portfolioDataKey;
    private final ItemObjectKey<CashMoment> cashMomentsKey;

    /**
     * Replaced with a new list on every paint; each entry holds the bounds and type of one drawn
     * icon, in painting coordinates.
     */
    private List<Pair<Rectangle2D, CashOperationType>> iconsBounds;

    public CashMomentsMixin(DoubleKey portfolioDataKey, ItemObjectKey<CashMoment> cashMomentsKey) {
        this.portfolioDataKey = portfolioDataKey;
        this.cashMomentsKey = cashMomentsKey;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
            SubgraphModel<SinglePlotIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        // The painter takes the icons from the look and feel supplied with the chart graphics on
        // each call.
        BackgroundPainter<ComparisonChartLaf> cashMomentsPainter = (chartGraphics, visibleData) -> {
            ReadOnlyList<ChartItem> items = visibleData.getVisibleItems();

            // Paints on a copy of the graphics, so enabling antialiasing does not affect other
            // painters; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
            GraphicsUtils.enableAntialiasing(g2);

            iconsBounds = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CashMoment cashMoment = items.get(i).getValue(cashMomentsKey);
                if (cashMoment != null) {
                    double value = items.get(i).getValue(portfolioDataKey);
                    // A NaN value gives no y coordinate, so that moment is neither drawn nor
                    // recorded for tooltips.
                    if (Double.isNaN(value)) {
                        continue;
                    }

                    // Any type other than FUNDING, including a null type, gets the withdrawal
                    // icon.
                    Icon icon = cashMoment.getType() == CashOperationType.FUNDING
                            ? chartGraphics.getLookAndFeel().getCashFundingIcon()
                            : chartGraphics.getLookAndFeel().getCashWithdrawalIcon();


                    // we need to paint icon
                    int x = (int) converters.getXConverter().convertVisibleIndexToCoordinate(i)
                            - icon.getIconWidth() / 2;
                    // The icon is centered on the point. For example, an x coordinate of 100 and a
                    // 16-pixel-wide icon give a left edge of 92, and the y coordinate is computed
                    // the same way.
                    int y = (int) converters.getYConverter(null).convertValueToCoordinate(value)
                            - icon.getIconHeight() / 2;
                    icon.paintIcon(null, g2, x, y);

                    // The recorded bounds equal the painted rectangle, so hit-testing matches what
                    // is drawn.
                    Rectangle2D.Double bound = new Rectangle2D.Double(x, y, icon.getIconWidth(), icon.getIconHeight());
                    Pair<Rectangle2D, CashOperationType> pair = new Pair<>(bound, cashMoment.getType());
                    iconsBounds.add(pair);
                }
            }

            g2.dispose();
        };

        // Registers the single painter with priority 4000.
        return Collections.singleton(Prioritized.create(4000, cashMomentsPainter));
    }

    @Override
    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<SinglePlotIndicatorModel> subgraphModel, Point2D mousePoint,
                                      VisibleChartData visibleData, ConvertersAndFormatters converters) {
        // we need to check hittest for icons
        double x = mousePoint.getX();
        // Tests the point against every recorded rectangle; where icons overlap, each hit icon
        // adds one tooltip entry, in paint order.
        double y = mousePoint.getY();

        return iconsBounds.stream()
                .filter(pair -> pair.getFirst().contains(x, y))
                .map(pair -> pair.second == CashOperationType.FUNDING ? CASH_FUNDING_TOOLTIP : CASH_WITHDRAWAL_TOOLTIP)
                .map(HtmlPiece::rawText)
                .collect(Collectors.toList());
    }
}
