/*
 * Builder for EntryOrderItem that adds type and exit fields to the shared ones. Call these
 * subclass setters before the base setters, because the base setters return OrderItemBuilder and
 * no longer expose them.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

class EntryOrderItemBuilder extends OrderItemBuilder<EntryOrderItem> {

    /**
     * Stays 0, not NO_EXIT_INDEX, if never set; likewise exitValue stays 0.0 rather than NaN.
     */
    private int exitIndex;
    private double exitValue;
    private EntryOrderType type;

    public EntryOrderItemBuilder withExitIndex(int exitIndex) {
        this.exitIndex = exitIndex;
        return this;
    }

    public EntryOrderItemBuilder withExitValue(double exitValue) {
        this.exitValue = exitValue;
        return this;
    }

    public EntryOrderItemBuilder withType(EntryOrderType type) {
        this.type = type;
        return this;
    }

    @Override
    public EntryOrderItem build() {
        return new EntryOrderItem(name, type, text, index, value, amount, tickColor, arrowColor, exitIndex, exitValue);
    }
}
