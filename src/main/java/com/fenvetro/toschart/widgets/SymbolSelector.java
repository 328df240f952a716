package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;

/**
 * Pluggable symbol picker: a view, the current symbol, and listener registration.
 */
public interface SymbolSelector {

    /**
     * Return {@link JComponent} used to select symbols
     * @return {@link JComponent} used to select symbols
     */
    public JComponent getView();

    public String getSymbol();

    public void setSymbol(String symbol);

    public void addListener(SymbolSelectorListener listener);

    public void removeListener(SymbolSelectorListener listener);
}
