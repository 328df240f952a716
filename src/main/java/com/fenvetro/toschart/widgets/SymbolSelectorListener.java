/*
 * Callback that receives a symbol string through symbolChanged.
 */
package com.fenvetro.toschart.widgets;

public interface SymbolSelectorListener {

    void symbolChanged(String newSymbol);
}
