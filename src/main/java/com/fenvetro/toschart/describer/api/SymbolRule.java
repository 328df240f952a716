/*
 * Common serializable type of the symbol rules, each supplying a label for display.
 */
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;

public interface SymbolRule extends Serializable {
    String getUiName();
}
