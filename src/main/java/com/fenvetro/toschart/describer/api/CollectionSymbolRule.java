/*
 * Symbol rule naming an explicit list of symbols, kept as an immutable copy and compared by
 * content.
 */
package com.fenvetro.toschart.describer.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CollectionSymbolRule implements SymbolRule {
    public static final String PERSISTENCE_ID = "CollectionSymbolRule";

    private static final long serialVersionUID = 1;

    @NotNull
    private final List<String> symbols;

    public CollectionSymbolRule(@NotNull List<String> symbols) {
        // Copies the list before wrapping it, so later changes to the caller's list do not reach
        // this rule. A null list throws NullPointerException.
        this.symbols = Collections.unmodifiableList(new ArrayList<>(Objects.requireNonNull(symbols)));
    }

    @NotNull
    public List<String> getSymbols() {
        return symbols;
    }

    @Override
    public String getUiName() {
        return "List of symbols";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionSymbolRule that = (CollectionSymbolRule) o;
        // List equality respects order and duplicates, so rules for [A, B] and [B, A] differ.
        return symbols.equals(that.symbols);
    }

    @Override
    public int hashCode() {
        return symbols.hashCode();
    }
}
