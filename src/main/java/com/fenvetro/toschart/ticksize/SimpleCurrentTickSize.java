/*
 * Gets the current tick size by asking a TickSizeProvider about the symbol that a subclass
 * returns, so a subclass only has to supply that symbol.
 */
package com.fenvetro.toschart.ticksize;

public abstract class SimpleCurrentTickSize implements CurrentTickSize {

    private final TickSizeProvider tickSizeProvider;

    protected SimpleCurrentTickSize(TickSizeProvider tickSizeProvider) {
        this.tickSizeProvider = tickSizeProvider;
    }

    @Override
    public double getTickSize() {
        return tickSizeProvider.getTickSize(getSymbol());
    }

    protected abstract String getSymbol();
}
