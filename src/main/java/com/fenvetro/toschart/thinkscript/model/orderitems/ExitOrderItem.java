/*
 * Immutable chart item for a closing order, adding its direction and the trade's profit or loss;
 * ThinkscriptExitOrderConverter fills it in.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.toschart.regular.model.ChartColor;

public class ExitOrderItem extends OrderItem {

    private final ExitOrderType type;
    /**
     * Copied unchanged from IExitOrder.getTradePL, with no conversion here.
     */
    private final double tradePl;

    public ExitOrderItem(OrderItemName name, ExitOrderType type, String text, int index, double value, int amount,
                         ChartColor tickColor, ChartColor arrowColor, double tradePl)
    {
        super(name, text, index, value, amount, tickColor, arrowColor);

        this.type = type;
        this.tradePl = tradePl;
    }

    @Override
    public ExitOrderType getType() {
        return type;
    }

    public double getTradePl() {
        return tradePl;
    }
}
