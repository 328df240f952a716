/*
 * Singleton that converts an IEntryOrder to an EntryOrderItem. It adds direction and exit data
 * before the shared fields, and builds the label from the position amount and the dollar value.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;

public class ThinkscriptEntryOrderConverter extends ThinkscriptOrderConverter<IEntryOrder, EntryOrderItem, EntryOrderItemBuilder> {

    public static final ThinkscriptEntryOrderConverter INSTANCE = new ThinkscriptEntryOrderConverter();
    /**
     * Resolved once, at class initialization. The first argument is the order count and the second
     * the formatted position amount.
     */
    private static final String ENTRY_ORDER_TEXT_TEMPLATE = LocalizerHook.getString_u("toschart.thinkscript.model.orderitems.ThinkscriptEntryOrderConverter.EntryOrderTextTemplate", "%1$d (%2$s)");

    private ThinkscriptEntryOrderConverter() {
    }

    @Override
    protected OrderItemBuilder<EntryOrderItem> convertData(EntryOrderItemBuilder builder, IEntryOrder order,
                                                           double positionAmount, double dollarValue)
    {
        // Exit bar and price are copied only for closed orders; open orders get NO_EXIT_INDEX and
        // NO_EXIT_VALUE. These setters come first because the base setters return
        // OrderItemBuilder.
        builder.withType(convertToEntryType(order.getType()))
                .withExitIndex(order.isClosed() ? order.getExitBar() : EntryOrderItem.NO_EXIT_INDEX)
                .withExitValue(order.isClosed() ? order.getExitTick() : EntryOrderItem.NO_EXIT_VALUE);
        return super.convertData(builder, order, positionAmount, dollarValue);
    }

    private static EntryOrderType convertToEntryType(com.fenvetro.tos.thinkscript.strategies.OrderType type) {
        switch (type) {
            case BUY:
                return EntryOrderType.BUY;
            case SHORT:
                return EntryOrderType.SHORT;
            default:
                // Exit types such as SELL or COVER end up here, so an exit order passed to this
                // converter throws.
                throw new IllegalStateException(type + " is not an Entry order type");
        }
    }

    @Override
    protected EntryOrderItemBuilder createBuilder() {
        return new EntryOrderItemBuilder();
    }

    @Override
    protected String formatText(double positionAmount, double dollarValue) {
        // When the dollar value is 1, the label is the truncated position amount, e.g. 100.7 gives
        // "100".
        if (dollarValue == 1) {
            return Integer.toString((int) positionAmount);
        } else {
            double roundedAmount = TosMath.round(positionAmount);
            long withoutFloatingPoint = (long) roundedAmount;
            // Drops a zero fraction, so a rounded 2500.0 prints "2500" and 2500.5 stays "2500.5".
            String formattedPositionAmount = roundedAmount == withoutFloatingPoint ? String.valueOf(withoutFloatingPoint) : String.valueOf(roundedAmount);
            // A truncated count, e.g. 2500 / 50 gives 50, so the template yields "50 (2500)".
            int orderAmount = (int) (positionAmount / dollarValue);
            return String.format(ENTRY_ORDER_TEXT_TEMPLATE, orderAmount, formattedPositionAmount);
        }
    }
}
