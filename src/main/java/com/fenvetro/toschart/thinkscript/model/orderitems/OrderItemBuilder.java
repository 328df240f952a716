/*
 * Mutable, chainable base builder for the fields every order item shares. Subclasses add their own
 * fields and implement build. Each converter call creates a fresh builder, so no builder state
 * carries over from one order to the next.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Color;

abstract class OrderItemBuilder<I extends OrderItem> {

    protected OrderItemName name;
    protected String text;
    /**
     * Unset numeric fields stay 0, and name and text stay null.
     */
    protected int index;
    protected double value;
    protected int amount;
    /**
     * Ticks default to cyan and arrows to magenta; the converters overwrite both with the order's
     * own colors.
     */
    protected ChartColor tickColor = new ChartColor(Color.CYAN);
    protected ChartColor arrowColor = new ChartColor(Color.MAGENTA);

    public OrderItemBuilder<I> withName(OrderItemName name) {
        this.name = name;
        return this;
    }

    public OrderItemBuilder<I> withText(String text) {
        this.text = text;
        return this;
    }

    public OrderItemBuilder<I> withIndex(int index) {
        this.index = index;
        return this;
    }

    public OrderItemBuilder<I> withValue(double value) {
        this.value = value;
        return this;
    }

    public OrderItemBuilder<I> withAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public OrderItemBuilder<I> withTickColor(ChartColor tickColor) {
        this.tickColor = tickColor;
        return this;
    }

    public OrderItemBuilder<I> withArrowColor(ChartColor arrowColor) {
        this.arrowColor = arrowColor;
        return this;
    }

    public abstract I build();
}
