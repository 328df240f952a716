/*
 * Represents one drawn trade marker: the executions on one side at one bar, their summary text,
 * and the bounds and orientation that TradePillCalculator assigns after construction. The
 * constructor builds the text once, as the total quantity at the quantity-weighted average price.
 */
package com.fenvetro.toschart.tradehistory.painter;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;
import com.fenvetro.toschart.tradehistory.api.TradeType;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class TradePill {
    /**
     * These sizes are in font-size units; TradePillCalculator converts them to pixels for the pill
     * height, the end radius and the extra width of a multi-trade pill.
     */
    public static final float PILL_HEIGHT = 1.6f;
    public static final float PILL_RADIUS = 0.7f;
    public static final float PILL_ARC_THICKNESS = 0.2f;
    public static final float PILL_GAP_THICKNESS = 0.1f;

    /**
     * Localized pattern whose first argument is the quantity and whose second is the price.
     */
    public static final String DESCRIPTION_FORMAT = LocalizerHook.getString_u("toschart.tradehistory.painter.TradePill.DescriptionFormat", "%1$s@%2$s");

    private final TickSizeProvider tickSizeProvider;
    private final int barYPosition;
    private final List<TradeInfo> trades;
    private final TradeType type;
    private boolean rightOriented;
    private String description;
    private Rectangle2D bounds;

    /**
     * trades must have at least one entry, because the side and the symbol are taken from the
     * first one.
     */
    public TradePill(int barYPosition, List<TradeInfo> trades, TickSizeProvider tickSizeProvider, ChartFormatter formatter) {
        this.barYPosition = barYPosition;
        this.trades = trades;
        this.type = trades.get(0).getType();
        this.tickSizeProvider = tickSizeProvider;
        createDescription(formatter);
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public TradeType getType() {
        return type;
    }

    public boolean isMultiple() {
        return trades.size() > 1;
    }

    public int getBarYPosition() {
        return barYPosition;
    }

    public List<TradeInfo> getTrades() {
        return trades;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRightOriented() {
        return rightOriented;
    }

    public void setRightOriented(boolean rightOriented) {
        this.rightOriented = rightOriented;
    }

    private void createDescription(ChartFormatter formatter) {
        double avgWeightedPrice = 0;
        double totalQty = 0;
        for (TradeInfo trade : trades) {
            avgWeightedPrice += trade.getPrice() * trade.getQuantity();
            totalQty += trade.getQuantity();
        }
        // Example: 100 at 10.0 and 300 at 12.0 give (1000 + 3600) / 400 = 11.5, so the text shows
        // a quantity of 400 at 11.5, before formatting.
        avgWeightedPrice /= totalQty;
        String symbol = trades.get(0).getSymbol();
        String price = tickSizeProvider.getPriceFormat(symbol).format(avgWeightedPrice);
        String qty = formatter.formatValue(totalQty).getFullValue();
        description = String.format(DESCRIPTION_FORMAT, qty, price);
    }

    @Override
    public String toString() {
        return description;
    }
}
