// Stand-in for the thinkScript engine's state of one strategy: its orders and trades over the bars.
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns the AddOrder calls of a strategy, bar by bar, into entry and exit orders: a buy opens or adds to a
 * long position (closing a short first), a sell closes longs (oldest first) and, for SELL_AUTO/SELL_TO_OPEN, opens
 * a short; the entries are limited by the strategy settings. Each fill is a {@link StateRecord}; the position and
 * the floating profit per bar go to the registry. The class also marks the package of the predefined strategies.
 */
public class BaseStrategy {
    /** A class of the package that holds the predefined strategies. */
    public static final Class<BaseStrategy> STRATEGIES_PACKAGE = BaseStrategy.class;

    private final String strategyName;
    private final StrategyConfiguration settings;
    private final IntTreeMap<List<IEntryOrder>> entryOrders = new IntTreeMap<>();
    private final IntTreeMap<List<IExitOrder>> exitOrders = new IntTreeMap<>();
    private final List<Entry> open = new ArrayList<>();
    private final List<StateRecord> trades = new ArrayList<>();
    private double realized;

    public BaseStrategy(String strategyName, StrategyConfiguration settings) {
        this.strategyName = strategyName;
        this.settings = settings;
    }

    /** Forgets all orders, to calculate the strategy again from the first bar. */
    public synchronized void reset() {
        entryOrders.clear();
        exitOrders.clear();
        open.clear();
        trades.clear();
        realized = 0;
    }

    /** The position: shares long (positive) or short (negative). */
    public synchronized int getPosition() {
        int position = 0;
        for (Entry e : open)
            position += e.type == OrderType.BUY ? e.amount : -e.amount;
        return position;
    }

    /**
     * An AddOrder call that fired on a bar.
     * @param instruction the AddOrder instruction (a disabled one places nothing)
     * @param amount the shares, or 0 for the default trade size
     */
    public synchronized void placeOrder(OrderConfiguration instruction, int bar, long time, double price, int amount,
        String name)
    {
        if (!instruction.isEnabled() || Double.isNaN(price))
            return;
        int size = amount > 0 ? amount : settings.getTradeSize();
        StrategyType type = instruction.getType();
        OrderPosEffectMode mode = instruction.getMode();
        boolean buy = type == StrategyType.BUY_AUTO || type == StrategyType.BUY_TO_OPEN || type == StrategyType.BUY_TO_CLOSE;
        boolean sell = type == StrategyType.SELL_AUTO || type == StrategyType.SELL_TO_OPEN || type == StrategyType.SELL_TO_CLOSE;
        boolean mayOpen = mode != OrderPosEffectMode.TO_CLOSE;
        boolean mayClose = mode != OrderPosEffectMode.TO_OPEN;
        int position = getPosition();
        if (buy) {
            if (position < 0 && mayClose)
                closeAll(OrderType.COVER, instruction, bar, time, price, name);
            if (mayOpen && (position >= 0 || mode == OrderPosEffectMode.AUTO))
                openEntry(OrderType.BUY, instruction, bar, time, price, size, name);
        } else if (sell) {
            if (position > 0 && mayClose)
                closeAll(OrderType.SELL, instruction, bar, time, price, name);
            if (mayOpen && (position <= 0 || mode == OrderPosEffectMode.AUTO))
                openEntry(OrderType.SHORT, instruction, bar, time, price, size, name);
        }
    }

    private void openEntry(OrderType type, OrderConfiguration instruction, int bar, long time, double price, int size,
        String name)
    {
        int sameSide = 0;
        for (Entry e : open) {
            if (e.type == type)
                sameSide++;
        }
        if (sameSide >= Math.max(1, settings.getEntryOrdersCount()))
            return;
        Entry entry = new Entry(type, instruction, bar, price, size, name);
        open.add(entry);
        entryOrders.computeIfAbsent(bar, k -> new ArrayList<>()).add(entry);
        trades.add(new StateRecord(time, type, size, price, getPosition(), realized, Double.NaN, strategyName, name));
    }

    private void closeAll(OrderType type, OrderConfiguration instruction, int bar, long time, double price, String name) {
        OrderType entryType = type == OrderType.SELL ? OrderType.BUY : OrderType.SHORT;
        for (Iterator<Entry> it = open.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e.type != entryType)
                continue;
            it.remove();
            double pl = (price - e.price) * e.amount * (entryType == OrderType.BUY ? 1 : -1);
            realized += pl;
            e.close(bar, price);
            Exit exit = new Exit(type, instruction, bar, price, e.amount, name, pl);
            exitOrders.computeIfAbsent(bar, k -> new ArrayList<>()).add(exit);
            trades.add(new StateRecord(time, type, e.amount, price, getPosition(), realized, pl, strategyName, name));
        }
    }

    /** The realized profit plus the open positions valued at the close of the bar. */
    public synchronized double getFpl(double close) {
        double fpl = realized;
        for (Entry e : open)
            fpl += (close - e.price) * e.amount * (e.type == OrderType.BUY ? 1 : -1);
        return fpl;
    }

    /** Writes the position and floating profit of the bar (after its orders) to the registry. */
    public void updateRegistry(BaseStrategyRegistry registry, int bar, double close) {
        registry.setPosition(bar, getPosition());
        registry.setFpl(bar, getFpl(close));
    }

    /** Adds the fills of this strategy to the registry's trade history. */
    public synchronized void publishTrades(BaseStrategyRegistry registry) {
        for (StateRecord trade : trades)
            registry.addState(trade);
    }

    public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
        return entryOrders;
    }

    public IntTreeMap<List<IExitOrder>> getExitOrders() {
        return exitOrders;
    }

    /** An order placed on a bar. */
    private abstract static class Order implements IOrder {
        final OrderType type;
        final OrderConfiguration instruction;
        final int bar;
        final double price;
        final int amount;
        final String name;

        Order(OrderType type, OrderConfiguration instruction, int bar, double price, int amount, String name) {
            this.type = type;
            this.instruction = instruction;
            this.bar = bar;
            this.price = price;
            this.amount = amount;
            this.name = name;
        }

        @Override
        public OrderType getType() {
            return type;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getOrderAmount() {
            return amount;
        }

        @Override
        public int getBarNumber() {
            return bar;
        }

        @Override
        public double getTick() {
            return price;
        }

        @Override
        public CustomColor getArrowColor() {
            return instruction.getArrowColor();
        }

        @Override
        public CustomColor getTickColor() {
            return instruction.getTickColor();
        }

        @Override
        public boolean isActive() {
            return instruction.isEnabled();
        }

        @Override
        public OrderConfiguration getParentInstruction() {
            return instruction;
        }
    }

    /** An entry, closed when an exit matched it. */
    private static final class Entry extends Order implements IEntryOrder {
        private int exitBar = -1;
        private double exitPrice = Double.NaN;

        Entry(OrderType type, OrderConfiguration instruction, int bar, double price, int amount, String name) {
            super(type, instruction, bar, price, amount, name);
        }

        void close(int bar, double price) {
            exitBar = bar;
            exitPrice = price;
        }

        @Override
        public boolean isClosed() {
            return exitBar >= 0;
        }

        @Override
        public int getExitBar() {
            return exitBar;
        }

        @Override
        public double getExitTick() {
            return exitPrice;
        }
    }

    /** An exit with the profit of the trade it closed. */
    private static final class Exit extends Order implements IExitOrder {
        private final double tradePL;

        Exit(OrderType type, OrderConfiguration instruction, int bar, double price, int amount, String name, double tradePL) {
            super(type, instruction, bar, price, amount, name);
            this.tradePL = tradePL;
        }

        @Override
        public double getTradePL() {
            return tradePL;
        }
    }
}
