package com.fenvetro.toschart.thinkscript.model;

/**
 * Name of a strategy order: a constant text, or one of the two special names (conditional, or not
 * given yet).
 */
public final class OrderName {

    /**
     * Kind of an order name.
     */
    public enum Type {
        CONSTANT,
        CONDITIONAL,
        UNDEFINED
    }

    public static final OrderName UNDEFINED_NAME = new OrderName(Type.UNDEFINED, "");
    public static final OrderName CONDITIONAL_NAME = new OrderName(Type.CONDITIONAL, "");

    private final Type type;
    private final String name;

    public OrderName(String name) {
        this(Type.CONSTANT, name);
    }

    private OrderName(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderName that = (OrderName) o;
        return type == that.type && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return 31 * type.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return type == Type.CONSTANT ? name : type.name();
    }
}
