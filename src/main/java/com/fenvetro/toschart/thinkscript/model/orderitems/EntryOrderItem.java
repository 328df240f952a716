/*
 * Immutable chart item for an opening order, adding its direction and, once the position is
 * closed, the exit bar and price; ThinkscriptEntryOrderConverter fills it in.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.toschart.regular.model.ChartColor;

public class EntryOrderItem extends OrderItem {

    /**
     * The converter stores this when the order is not closed.
     */
    public static final int NO_EXIT_INDEX = -1;
    /**
     * NaN never equals itself, so test for it with Double.isNaN, not ==.
     */
    public static final double NO_EXIT_VALUE = Double.NaN;

    private final EntryOrderType type;
    private final int exitIndex;
    private final double exitValue;

    public EntryOrderItem(OrderItemName name, EntryOrderType type, String text, int index, double value, int amount,
                          ChartColor tickColor, ChartColor arrowColor, int exitIndex, double exitValue)
    {
        super(name, text, index, value, amount, tickColor, arrowColor);

        this.type = type;
        this.exitIndex = exitIndex;
        this.exitValue = exitValue;
    }

    @Override
    public EntryOrderType getType() {
        return type;
    }

    public int getExitIndex() {
        return exitIndex;
    }

    public double getExitValue() {
        return exitValue;
    }
}
