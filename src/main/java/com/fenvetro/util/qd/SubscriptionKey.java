/*
 * An immutable pair of symbol and data record that identifies one subscription as a map key;
 * equality and hash use both parts.
 */
package com.fenvetro.util.qd;

import com.fenvetro.qd.DataRecord;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SubscriptionKey {
    private final String symbol;
    private final DataRecord record;

    /**
     * Nulls are rejected here, so equals and hashCode never meet one.
     */
    public SubscriptionKey(@NotNull String symbol, @NotNull DataRecord record) {
        this.symbol = Objects.requireNonNull(symbol);
        this.record = Objects.requireNonNull(record);
    }

    public String getSymbol() {
        return symbol;
    }

    public DataRecord getRecord() {
        return record;
    }

    @Override
    public String toString() {
        return "{" +
                "symbol='" + symbol + '\'' +
                ", record=" + record +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a plain key.
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionKey that = (SubscriptionKey) o;

        if (!symbol.equals(that.symbol)) return false;
        return record.equals(that.record);
    }

    @Override
    public int hashCode() {
        int result = symbol.hashCode();
        result = 31 * result + record.hashCode();
        return result;
    }
}
