// Stand-in for the thinkScript engine's named series of values per bar.
package com.fenvetro.tos.thinkscript.data;

/**
 * A series of values with a name (a plot or a price type).
 */
public interface INamedDataHolder extends IDataHolder {
    String getName();
}
