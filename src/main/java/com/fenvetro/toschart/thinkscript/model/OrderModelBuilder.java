/*
 * Mutable builder for OrderModel. The two item keys and the strategy id are fixed at construction,
 * and every other field starts at a default that chained with-calls can replace before build().
 * from() seeds all fields from an existing model, which OrderModel.migrate relies on before
 * overriding selected fields. Each build() call makes a new OrderModel from the current field
 * values.
 */
package com.fenvetro.toschart.thinkscript.model;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.model.orderitems.EntryOrderItem;
import com.fenvetro.toschart.thinkscript.model.orderitems.ExitOrderItem;

import java.awt.Color;

public class OrderModelBuilder {

    private final ItemObjectKey<EntryOrderItem> entryKey;
    private final ItemObjectKey<ExitOrderItem> exitKey;
    private final String strategyId;

    /**
     * Defaults for fields never set: undefined name, enabled, UNDEFINED side, AUTO position, cyan
     * tick color and magenta arrow color.
     */
    private OrderName name = OrderName.UNDEFINED_NAME;
    private boolean enabled = true;

    private OrderModel.Side side = OrderModel.Side.UNDEFINED;
    private OrderModel.Position position = OrderModel.Position.AUTO;
    private ChartColor tickColor = new ChartColor(Color.CYAN);
    private ChartColor arrowColor = new ChartColor(Color.MAGENTA);

    public OrderModelBuilder(ItemObjectKey<EntryOrderItem> entryKey, ItemObjectKey<ExitOrderItem> exitKey,
        String strategyId) {
        this.entryKey = entryKey;
        this.exitKey = exitKey;
        this.strategyId = strategyId;
    }

    /**
     * Copies every field, including null colors, so calling build() on the unchanged result
     * reproduces the source model's values rather than the defaults.
     */
    public static OrderModelBuilder from(OrderModel orderModel) {
        OrderModelBuilder builder = new OrderModelBuilder(orderModel.getEntryKey(), orderModel.getExitKey(),
            orderModel.getStrategyId());

        builder.withName(orderModel.getName());
        builder.withEnabled(orderModel.isEnabled());
        builder.withSide(orderModel.getSide());
        builder.withPosition(orderModel.getPosition());
        builder.withTickColor(orderModel.getTickColor());
        builder.withArrowColor(orderModel.getArrowColor());

        return builder;
    }

    public OrderModelBuilder withName(OrderName name) {
        this.name = name;
        return this;
    }

    public OrderModelBuilder withEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public OrderModelBuilder withSide(OrderModel.Side side) {
        this.side = side;
        return this;
    }

    public OrderModelBuilder withPosition(OrderModel.Position position) {
        this.position = position;
        return this;
    }

    public OrderModelBuilder withTickColor(ChartColor tickColor) {
        this.tickColor = tickColor;
        return this;
    }

    public OrderModelBuilder withArrowColor(ChartColor arrowColor) {
        this.arrowColor = arrowColor;
        return this;
    }

    public OrderModel build() {
        return new OrderModel(entryKey, exitKey, strategyId, name, enabled, side, position, tickColor, arrowColor);
    }
}
