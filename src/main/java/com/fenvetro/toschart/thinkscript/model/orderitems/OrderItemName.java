/*
 * An order label paired with a flag that asks for the strategy's own name instead. Only UNDEFINED
 * sets the flag, because the two-argument constructor is private.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

public class OrderItemName {
    public static final OrderItemName UNDEFINED = new OrderItemName("", true);

    private final String name;
    private final boolean useStrategyName;

    public OrderItemName(String name) {
        this(name, false);
    }

    private OrderItemName(String name, boolean useStrategyName) {
        this.name = name;
        this.useStrategyName = useStrategyName;
    }

    public String getName() {
        return name;
    }

    public boolean isUseStrategyName() {
        return useStrategyName;
    }
}
