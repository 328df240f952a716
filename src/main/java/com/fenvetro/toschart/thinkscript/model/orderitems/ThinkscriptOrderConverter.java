/*
 * Template for turning a strategy order into a chart item. convertToOrderItem asks the subclass
 * for a new builder, lets convertData fill it, then builds. Subclasses override convertData to set
 * their own fields first and then call this version for the shared ones, and they supply the label
 * through formatText.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.tos.thinkscript.strategies.IOrder;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

/**
 * Converts data from {@link com.fenvetro.tos.thinkscript.strategies.IOrder} objects
 * to {@link OrderItem} objects.
 * @see ThinkscriptEntryOrderConverter
 * @see ThinkscriptExitOrderConverter
 */
public abstract class ThinkscriptOrderConverter<O extends IOrder, I extends OrderItem, B extends OrderItemBuilder<I>> {

    public I convertToOrderItem(O order, double positionAmount, double dollarValue) {
        // A new builder on each call keeps conversions independent, so the shared INSTANCE
        // singletons hold no per-order state.
        return convertData(createBuilder(), order, positionAmount, dollarValue).build();
    }

    protected OrderItemBuilder<I> convertData(B builder, O order, double positionAmount, double dollarValue) {
        return builder.withName(createOrderItemName(order.getName()))
                .withAmount(order.getOrderAmount())
                .withIndex(order.getBarNumber())
                .withValue(order.getTick())
                .withText(formatText(positionAmount, dollarValue))
                .withArrowColor(ThinkscriptUiIntegrationUtil.convertToChartColor(order.getArrowColor()))
                .withTickColor(ThinkscriptUiIntegrationUtil.convertToChartColor(order.getTickColor()));
    }

    protected abstract B createBuilder();

    protected abstract String formatText(double positionAmount, double dollarValue);

    private static OrderItemName createOrderItemName(String name) {
        // A null name, or the placeholder "<strategy name>" in any letter case, maps to the shared
        // UNDEFINED instance, whose flag asks for the strategy's name instead.
        if (name == null || name.equalsIgnoreCase("<strategy name>")) {
            return OrderItemName.UNDEFINED;
        } else {
            return new OrderItemName(name);
        }
    }
}
