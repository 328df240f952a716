/*
 * Builder for ExitOrderItem. withType and withTradePl return this subtype, so call them before the
 * base setters, which return OrderItemBuilder.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

class ExitOrderItemBuilder extends OrderItemBuilder<ExitOrderItem> {

    private ExitOrderType type;
    /**
     * Stays 0.0 if never set.
     */
    private double tradePl;

    public ExitOrderItemBuilder withType(ExitOrderType type) {
        this.type = type;
        return this;
    }

    public ExitOrderItemBuilder withTradePl(double tradePl) {
        this.tradePl = tradePl;
        return this;
    }

    @Override
    public ExitOrderItem build() {
        return new ExitOrderItem(name, type, text, index, value, amount, tickColor, arrowColor, tradePl);
    }
}
