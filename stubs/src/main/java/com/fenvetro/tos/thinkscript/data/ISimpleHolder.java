// Stand-in for the thinkScript engine's simple series of values per bar.
package com.fenvetro.tos.thinkscript.data;

/**
 * A value per bar index (e.g. a strategy's position or profit).
 */
public interface ISimpleHolder extends PlainIDataHolder {
}
