/*
 * Singleton that converts an IExitOrder to an ExitOrderItem, adding the exit direction and the
 * trade P/L before the shared fields. Its label ignores the amounts: it takes the same two shapes
 * as the entry label but is filled with zeros.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.tos.thinkscript.strategies.IExitOrder;

public class ThinkscriptExitOrderConverter extends ThinkscriptOrderConverter<IExitOrder, ExitOrderItem, ExitOrderItemBuilder> {

    public static final ThinkscriptExitOrderConverter INSTANCE = new ThinkscriptExitOrderConverter();

    private ThinkscriptExitOrderConverter() {
    }

    @Override
    protected OrderItemBuilder<ExitOrderItem> convertData(ExitOrderItemBuilder builder, IExitOrder order,
                                                          double positionAmount, double dollarValue)
    {
        // Type and P/L are set first because these setters exist only on ExitOrderItemBuilder; the
        // base setters return OrderItemBuilder.
        builder.withType(convertToExitType(order.getType()))
               .withTradePl(order.getTradePL());
        return super.convertData(builder, order, positionAmount, dollarValue);
    }

    private static ExitOrderType convertToExitType(com.fenvetro.tos.thinkscript.strategies.OrderType type) {
        switch (type) {
            case SELL:
                return ExitOrderType.SELL;
            case COVER:
                return ExitOrderType.COVER;
            default:
                // Entry types BUY and SHORT end up here, so an entry order passed to this
                // converter throws.
                throw new IllegalStateException(type + " is not an Exit order type");
        }
    }

    @Override
    protected ExitOrderItemBuilder createBuilder() {
        return new ExitOrderItemBuilder();
    }

    @Override
    protected String formatText(double positionAmount, double dollarValue) {
        return dollarValue == 1 ? "0" : "0 (0)";
    }
}
