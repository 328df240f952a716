// Stand-in for the thinkScript engine's order types of AddOrder (OrderType.* of the language).
package com.fenvetro.tos.thinkscript.constants;

/**
 * The order type of an AddOrder instruction: side and position effect.
 */
public enum StrategyType {
    UNDEFINED(0),
    BUY_AUTO(1),
    BUY_TO_OPEN(2),
    BUY_TO_CLOSE(3),
    SELL_AUTO(4),
    SELL_TO_OPEN(5),
    SELL_TO_CLOSE(6),
    CONDITIONAL(7);

    private final int id;

    StrategyType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The type of that id, or UNDEFINED. */
    public static StrategyType findById(int id) {
        for (StrategyType type : values()) {
            if (type.id == id)
                return type;
        }
        return UNDEFINED;
    }
}
