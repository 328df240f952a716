// Stand-in for the trading platform's composite symbol expression, e.g. "=2*IBM-0.5*/ESZ24".
package com.fenvetro.tos.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A symbol expression: a plain symbol ("IBM"), or "=" followed by weighted symbols joined by
 * '+' and '-' ("=IBM+2*GOOG-MSFT*0.5"). Iterating gives the components in order.
 */
public class CompositeSymbol implements Iterable<CompositeSymbol.Component> {
    private final Component[] components;
    private final boolean composite;

    private CompositeSymbol(Component[] components, boolean composite) {
        this.components = components;
        this.composite = composite;
    }

    /**
     * Parses a symbol expression.
     *
     * @throws IllegalArgumentException when the expression is malformed
     */
    public static CompositeSymbol parseSymbol(String symbol) {
        if (symbol == null)
            throw new IllegalArgumentException("Symbol is null");
        String s = symbol.trim();
        if (!s.startsWith("="))
            return new CompositeSymbol(new Component[]{new Component(s, 1)}, false);
        List<Component> list = new ArrayList<>();
        int i = 1;
        int n = s.length();
        while (true) {
            while (i < n && s.charAt(i) == ' ')
                i++;
            double sign = 1;
            if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                sign = s.charAt(i) == '-' ? -1 : 1;
                i++;
            } else if (!list.isEmpty()) {
                throw new IllegalArgumentException("Expected '+' or '-' at " + i + " in " + symbol);
            }
            int end = i;
            while (end < n && (end == i || (s.charAt(end) != '+' && s.charAt(end) != '-')))
                end++;
            String term = s.substring(i, end).trim();
            if (term.isEmpty())
                throw new IllegalArgumentException("Missing symbol at " + i + " in " + symbol);
            list.add(parseTerm(term, sign, symbol));
            i = end;
            if (i >= n)
                break;
        }
        return new CompositeSymbol(list.toArray(new Component[0]), true);
    }

    private static Component parseTerm(String term, double sign, String expression) {
        String[] parts = term.split("\\*");
        if (parts.length > 2)
            throw new IllegalArgumentException("Invalid term '" + term + "' in " + expression);
        double weight = sign;
        String name = parts[0].trim();
        if (parts.length == 2) {
            String a = parts[0].trim();
            String b = parts[1].trim();
            Double wa = number(a);
            Double wb = number(b);
            if (wa != null && wb == null) {
                weight *= wa;
                name = b;
            } else if (wb != null && wa == null) {
                weight *= wb;
                name = a;
            } else {
                throw new IllegalArgumentException("Invalid term '" + term + "' in " + expression);
            }
        }
        if (name.isEmpty() || number(name) != null || name.contains(" "))
            throw new IllegalArgumentException("Invalid symbol '" + name + "' in " + expression);
        return new Component(name, weight);
    }

    private static Double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns the expression with repeated symbols merged and zero weights dropped; a single symbol of
     * weight 1 becomes a plain symbol.
     */
    public CompositeSymbol getNormalized() {
        Map<String, Double> weights = new LinkedHashMap<>();
        for (Component c : components)
            weights.merge(c.symbol, c.weight, Double::sum);
        weights.values().removeIf(w -> w == 0);
        if (weights.isEmpty())
            return this;
        List<Component> list = new ArrayList<>();
        weights.forEach((s, w) -> list.add(new Component(s, w)));
        boolean plain = list.size() == 1 && list.get(0).weight == 1;
        return new CompositeSymbol(list.toArray(new Component[0]), !plain);
    }

    /**
     * A single symbol with weight 1.
     */
    public boolean isSingular() {
        return components.length == 1 && components[0].weight == 1;
    }

    /**
     * More than one component, or a weighted one.
     */
    public boolean isTrueComposite() {
        return !isSingular();
    }

    /**
     * A composite of two or more futures.
     */
    public boolean isFuturesSpread() {
        if (components.length < 2)
            return false;
        for (Component c : components)
            if (!SymbolUtil.isFuturesSymbol(c.symbol))
                return false;
        return true;
    }

    public int getComponentCount() {
        return components.length;
    }

    public String getSymbol(int index) {
        return components[index].symbol;
    }

    public double getWeight(int index) {
        return components[index].weight;
    }

    @Override
    public Iterator<Component> iterator() {
        return Arrays.asList(components).iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompositeSymbol && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        if (!composite)
            return components[0].symbol;
        StringBuilder sb = new StringBuilder("=");
        for (int i = 0; i < components.length; i++) {
            double w = components[i].weight;
            if (w < 0)
                sb.append('-');
            else if (i > 0)
                sb.append('+');
            double a = Math.abs(w);
            if (a != 1)
                sb.append(a == (long) a ? Long.toString((long) a) : Double.toString(a)).append('*');
            sb.append(components[i].symbol);
        }
        return sb.toString();
    }

    /**
     * One weighted symbol of a composite.
     */
    public static class Component {
        private final String symbol;
        private final double weight;

        public Component(String symbol, double weight) {
            this.symbol = symbol;
            this.weight = weight;
        }

        public String getSymbol() {
            return symbol;
        }

        public double getWeight() {
            return weight;
        }

        @Override
        public String toString() {
            return weight == 1 ? symbol : weight + "*" + symbol;
        }
    }
}
