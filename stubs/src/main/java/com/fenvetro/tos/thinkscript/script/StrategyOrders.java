// Stand-in for the order simulation of strategies of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.OrderConfiguration;
import com.fenvetro.tos.thinkscript.strategies.OrderType;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The orders of a strategy: each <code>AddOrder(type, condition, price, tradeSize, tickColor, arrowColor, name)</code>
 * whose condition holds on a bar opens or closes a position at the price (by default the next bar's open). AUTO
 * orders reverse an opposite position; TO_OPEN orders open only from flat; TO_CLOSE orders only close.
 */
final class StrategyOrders {
    /** The default number of shares of an order. */
    static final int DEFAULT_TRADE_SIZE = 100;

    private abstract static class Order {
        final OrderType type;
        final OrderConfiguration instruction;
        final int amount;
        final int bar;
        final double tick;

        Order(OrderType type, OrderConfiguration instruction, int amount, int bar, double tick) {
            this.type = type;
            this.instruction = instruction;
            this.amount = amount;
            this.bar = bar;
            this.tick = tick;
        }

        public OrderType getType() {
            return type;
        }

        public String getName() {
            return instruction.getName();
        }

        public int getOrderAmount() {
            return amount;
        }

        public int getBarNumber() {
            return bar;
        }

        public double getTick() {
            return tick;
        }

        public CustomColor getArrowColor() {
            return instruction.getArrowColor();
        }

        public CustomColor getTickColor() {
            return instruction.getTickColor();
        }

        public boolean isActive() {
            return instruction.isEnabled();
        }

        public OrderConfiguration getParentInstruction() {
            return instruction;
        }
    }

    private static final class Entry extends Order implements IEntryOrder {
        int exitBar = -1;
        double exitTick = Double.NaN;

        Entry(OrderType type, OrderConfiguration instruction, int amount, int bar, double tick) {
            super(type, instruction, amount, bar, tick);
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
            return exitTick;
        }
    }

    private static final class Exit extends Order implements IExitOrder {
        final double tradePL;

        Exit(OrderType type, OrderConfiguration instruction, int amount, int bar, double tick, double tradePL) {
            super(type, instruction, amount, bar, tick);
            this.tradePL = tradePL;
        }

        @Override
        public double getTradePL() {
            return tradePL;
        }
    }

    final IntTreeMap<List<IEntryOrder>> entries = new IntTreeMap<>();
    final IntTreeMap<List<IExitOrder>> exits = new IntTreeMap<>();
    final Map<Integer, OrderConfiguration> instructions = new LinkedHashMap<>();
    private final Deque<Entry> open = new ArrayDeque<>();
    /** Shares held: positive long, negative short. */
    private int position;

    /** Forgets the orders (not the instructions, whose settings the user may have changed). */
    void reset() {
        entries.clear();
        exits.clear();
        open.clear();
        position = 0;
    }

    /**
     * An AddOrder call on the bar. <code>defaultPrice</code> is the next bar's open (or the bar's close on the last
     * bar).
     */
    void addOrder(int site, int bar, Object[] args, String[] names, double defaultPrice) {
        Object typeArg = arg(args, names, 0, "type");
        Object condition = arg(args, names, 1, "condition");
        if (typeArg == null)
            throw new ThinkScriptArgumentException("AddOrder needs an order type");
        StrategyType type = type(String.valueOf(typeArg));
        OrderConfiguration instruction = register(site, type, args, names);
        if (!instruction.isEnabled() || condition == null || !ScriptCalls.bool(condition))
            return;
        Object priceArg = arg(args, names, 2, "price");
        double price = priceArg == null ? defaultPrice : ScriptCalls.number(priceArg);
        if (Double.isNaN(price))
            return;
        Object sizeArg = arg(args, names, 3, "tradeSize");
        int size = sizeArg == null ? DEFAULT_TRADE_SIZE : ScriptCalls.integer(sizeArg);
        boolean buy = type == StrategyType.BUY_AUTO || type == StrategyType.BUY_TO_OPEN || type == StrategyType.BUY_TO_CLOSE;
        boolean opens = type != StrategyType.BUY_TO_CLOSE && type != StrategyType.SELL_TO_CLOSE;
        boolean closes = type != StrategyType.BUY_TO_OPEN && type != StrategyType.SELL_TO_OPEN;
        if (buy ? position < 0 : position > 0) {
            if (closes)
                close(instruction, bar, price);
            else
                return;
        }
        if (opens && position == 0) {
            Entry e = new Entry(buy ? OrderType.BUY : OrderType.SHORT, instruction, size, bar, price);
            open.add(e);
            position = buy ? size : -size;
            entries.computeIfAbsent(bar, b -> new ArrayList<>()).add(e);
        }
    }

    /**
     * The order configuration of an AddOrder call site, made on its first call; the compiler makes it for each call
     * site whose arguments are known before a bar is run (null where not).
     */
    OrderConfiguration register(int site, StrategyType type, Object[] args, String[] names) {
        return instructions.computeIfAbsent(site, k -> {
            Object name = arg(args, names, 6, "name");
            return new OrderConfiguration(name == null ? type.name() + "#" + site : String.valueOf(name), type.getId(),
                ScriptCalls.color(orDefault(arg(args, names, 4, "tickColor"), "Color.DEFAULT")),
                ScriptCalls.color(orDefault(arg(args, names, 5, "arrowColor"), "Color.DEFAULT")));
        });
    }

    /** Registers the order configuration of the AddOrder call site at compile time, when its type is a constant. */
    void register(int site, Object[] args, String[] names) {
        Object typeArg = arg(args, names, 0, "type");
        if (typeArg != null)
            register(site, type(String.valueOf(typeArg)), args, names);
    }

    private void close(OrderConfiguration instruction, int bar, double price) {
        double pl = 0;
        int amount = 0;
        for (Entry e : open) {
            e.exitBar = bar;
            e.exitTick = price;
            pl += (price - e.tick) * e.amount * (e.type == OrderType.BUY ? 1 : -1);
            amount += e.amount;
        }
        OrderType type = position > 0 ? OrderType.SELL : OrderType.COVER;
        open.clear();
        position = 0;
        exits.computeIfAbsent(bar, b -> new ArrayList<>()).add(new Exit(type, instruction, amount, bar, price, pl));
    }

    private static Object orDefault(Object value, Object defaultValue) {
        return value == null ? defaultValue : value;
    }

    private static Object arg(Object[] args, String[] names, int position, String name) {
        for (int i = 0; i < args.length; i++) {
            if (names[i] != null && names[i].equalsIgnoreCase(name))
                return args[i];
        }
        int positional = 0;
        for (int i = 0; i < args.length; i++) {
            if (names[i] == null && positional++ == position)
                return args[i];
        }
        return null;
    }

    private static StrategyType type(String constant) {
        String shortName = constant.substring(constant.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        try {
            return StrategyType.valueOf(shortName);
        } catch (IllegalArgumentException e) {
            throw new ThinkScriptArgumentException("Unknown order type " + constant);
        }
    }
}
