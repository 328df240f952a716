/*
 * Splits a candle symbol whose base name is a composite expression into one CandleSymbol per
 * component. The full symbol's attribute suffix is copied onto each component, which is then
 * cleaned with ChartSymbolUtil.removeUnsupportedAttributes. A singular base keeps the unchanged
 * full symbol as its only component. The constructor also collects the set of SymbolKind values
 * found among the base components; instances never change after construction and compare by the
 * full symbol alone.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.util.CompositeSymbol;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Candle symbol that may be composed of several component symbols.
 * Each component carries the attributes of the full symbol.
 */
public class CompositeCandleSymbol {
    private final CandleSymbol fullSymbol;

    /**
     * Holds just the full symbol when the base is singular, otherwise one entry per base component
     * in the same order.
     */
    private final CandleSymbol[] components;

    private final CompositeSymbol baseComposite;

    /**
     * Distinct kinds of the base components; more than one kind means the composite mixes kinds.
     */
    private final Set<SymbolKind> symbolKind;

    private CompositeCandleSymbol(CandleSymbol fullSymbol, CandleSymbol[] components, CompositeSymbol baseComposite) {
        this.fullSymbol = fullSymbol;
        this.components = components != null ? components : new CandleSymbol[]{fullSymbol};
        this.baseComposite = baseComposite;

        Set<SymbolKind> tmpSet = EnumSet.noneOf(SymbolKind.class);
        for (CompositeSymbol.Component component : baseComposite) {
            tmpSet.add(SymbolKind.detectSymbol(component.getSymbol()));
        }
        this.symbolKind = Collections.unmodifiableSet(tmpSet);
    }

    public static CompositeCandleSymbol parseComposite(CandleSymbol symbol) {
        CompositeSymbol composite;
        try {
            composite = CompositeSymbol.parseSymbol(symbol.getBaseSymbol());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Error while parsing composite symbol " + symbol, e);
        }
        if (composite.isSingular()) {
            return new CompositeCandleSymbol(symbol, null, composite);
        }
        int componentCount = composite.getComponentCount();
        // take the attributes of the full symbol and append them to each component
        String symbolStr = symbol.toString();
        // The text after the base name is the attribute part: for a three-character base in
        // "XYZ{=d}" the suffix is "{=d}", and it is appended to each component symbol before
        // cleaning.
        String attributes = symbolStr.substring(symbol.getBaseSymbol().length(), symbolStr.length());
        CandleSymbol[] candleComponents = new CandleSymbol[componentCount];
        for (int i = 0; i < componentCount; i++) {
            candleComponents[i] = ChartSymbolUtil.removeUnsupportedAttributes(composite.getSymbol(i) + attributes);
        }
        return new CompositeCandleSymbol(symbol, candleComponents, composite);
    }

    public static CompositeCandleSymbol parseComposite(String symbol) {
        return parseComposite(CandleSymbol.valueOf(symbol));
    }

    /**
     * Spreads count as singular even though their base has several parts.
     */
    public boolean isSingular() {
        return baseComposite.isSingular() || isSpread();
    }

    public int getComponentCount() {
        return components.length;
    }

    public CandleSymbol[] getComponents() {
        // Returns a copy of the array so callers cannot reorder or replace the stored components.
        return components.clone();
    }

    public CandleSymbol getFullSymbol() {
        return fullSymbol;
    }

    public String getBaseSymbol() {
        return fullSymbol.getBaseSymbol();
    }

    public String getBaseSymbol(int index) {
        return baseComposite.getSymbol(index);
    }

    public CandleSymbol getSymbol(int index) {
        return components[index];
    }

    public CompositeSymbol getBaseComposite() {
        return baseComposite;
    }

    public Set<SymbolKind> getSymbolKind() {
        return symbolKind;
    }

    public boolean isCompositeSymbolKind() {
        return symbolKind.size() > 1;
    }

    public boolean isSpread() {
        return baseComposite.isFuturesSpread();
    }

    @Override
    public String toString() {
        return fullSymbol.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CompositeCandleSymbol that = (CompositeCandleSymbol) o;
        // Equality and hash use only the full symbol, since components and kinds are derived from
        // it.
        return fullSymbol.equals(that.fullSymbol);
    }

    @Override
    public int hashCode() {
        return fullSymbol.hashCode();
    }
}
