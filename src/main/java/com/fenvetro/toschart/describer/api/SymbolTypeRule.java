/*
 * Symbol rule that selects symbols by one of four broad types, each type carrying its own display
 * label.
 */
package com.fenvetro.toschart.describer.api;

import java.util.Objects;

public final class SymbolTypeRule implements SymbolRule {
    public static final String PERSISTENCE_ID = "SymbolTypeRule";

    private static final long serialVersionUID = 1;

    /**
     * Each constant's label is what the rule's getUiName returns; for example, FUTURES gives "All
     * futures".
     */
    public enum Type {
        STOCK("All stock symbols"),
        FUTURES("All futures"),
        OPTIONS("All options"),
        FOREX("All Forex symbols");

        private final String uiName;

        Type(String uiName) {
            this.uiName = uiName;
        }

        String getUiName() {
            return uiName;
        }
    }

    private final Type symbolType;

    public SymbolTypeRule(Type symbolType) {
        this.symbolType = symbolType;
    }

    public Type getSymbolType() {
        return symbolType;
    }

    @Override
    public String getUiName() {
        return symbolType.getUiName();
    }

    @Override
    public String toString() {
        return "SymbolTypeRule{" +
                "symbolType=" + symbolType +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SymbolTypeRule that = (SymbolTypeRule) o;
        // Enum constants are singletons, so an identity comparison is enough.
        return symbolType == that.symbolType;
    }

    @Override
    public int hashCode() {
        // Mixing in the constant PERSISTENCE_ID changes every hash in the same way, so equal rules
        // still hash alike.
        return Objects.hash(PERSISTENCE_ID, symbolType);
    }
}
