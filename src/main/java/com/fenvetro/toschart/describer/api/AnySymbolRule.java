package com.fenvetro.toschart.describer.api;

/**
 * Symbol rule that matches every symbol; the rule of last resort among the symbol rules.
 */
public final class AnySymbolRule implements SymbolRule {
    public static final String PERSISTENCE_ID = "AnySymbol";

    private static final long serialVersionUID = 1;

    @Override
    public String getUiName() {
        return "All symbols";
    }

    @Override
    public String toString() {
        return "AnySymbolRule{}";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return PERSISTENCE_ID.hashCode();
    }
}
