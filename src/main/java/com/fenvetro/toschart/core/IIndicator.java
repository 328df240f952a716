/*
 * Contract for an indicator: supplies its plots as named data holders and reports isHiddenZ.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.data.INamedDataHolder;

import java.util.List;

public interface IIndicator {

    List<? extends INamedDataHolder> providePlots();

    boolean isHiddenZ();
}
