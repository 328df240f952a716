/*
 * Immutable base holding what entry and exit order markers share. Each subclass supplies the
 * direction through getType, and the builders in this package create the instances.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.toschart.regular.model.ChartColor;

public abstract class OrderItem {

    private final OrderItemName name;
    /**
     * The label from the converter's formatText, e.g. "50 (2500)" for an entry.
     */
    private final String text;
    /**
     * Bar number copied from IOrder.getBarNumber.
     */
    private final int index;
    /**
     * Price copied from IOrder.getTick.
     */
    private final double value;
    private final int amount;
    private final ChartColor tickColor;
    private final ChartColor arrowColor;

    protected OrderItem(OrderItemName name, String text, int index, double value, int amount,
                        ChartColor tickColor, ChartColor arrowColor)
    {
        this.name = name;
        this.text = text;
        this.index = index;
        this.value = value;
        this.amount = amount;
        this.tickColor = tickColor;
        this.arrowColor = arrowColor;
    }

    public OrderItemName getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public double getValue() {
        return value;
    }

    public int getAmount() {
        return amount;
    }

    public abstract OrderType getType();

    public ChartColor getTickColor() {
        return tickColor;
    }

    public ChartColor getArrowColor() {
        return arrowColor;
    }
}
