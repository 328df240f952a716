// Stand-in for the thinkScript engine's record of one filled strategy order in the trade history.
package com.fenvetro.tos.thinkscript.strategies;

import java.io.Serializable;

/**
 * A filled order: when, which side, how many at what price, the position and money after it and the profit
 * of the trade it closed (NaN for an entry).
 */
public class StateRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long time;
    private final OrderType type;
    private final double orderAmount;
    private final double tick;
    private final double position;
    private final double money;
    private final double tradePL;
    private final String strategyName;
    private final String orderName;

    public StateRecord(long time, OrderType type, double orderAmount, double tick, double position, double money,
        double tradePL, String strategyName, String orderName)
    {
        this.time = time;
        this.type = type;
        this.orderAmount = orderAmount;
        this.tick = tick;
        this.position = position;
        this.money = money;
        this.tradePL = tradePL;
        this.strategyName = strategyName;
        this.orderName = orderName;
    }

    public long getTime() {
        return time;
    }

    public OrderType getType() {
        return type;
    }

    /** "Buy" or "Sell". */
    public String getSide() {
        return type == OrderType.BUY || type == OrderType.COVER ? "Buy" : "Sell";
    }

    /** "Buy to Open", "Sell to Close", "Sell to Open" or "Buy to Close". */
    public String getFullSide() {
        switch (type) {
        case BUY:
            return "Buy to Open";
        case SELL:
            return "Sell to Close";
        case SHORT:
            return "Sell to Open";
        default:
            return "Buy to Close";
        }
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public double getTick() {
        return tick;
    }

    public double getPosition() {
        return position;
    }

    public double getMoney() {
        return money;
    }

    public double getTradePL() {
        return tradePL;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public String getOrderName() {
        return orderName;
    }
}
