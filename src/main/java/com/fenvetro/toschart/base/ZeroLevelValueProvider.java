/*
 * Supplies zero-level values: a base value, and one looked up by a DoubleKey.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.core.model.item.DoubleKey;

@SuppressWarnings("unused")
public interface ZeroLevelValueProvider {

    double getBaseZeroLevelValue();

    double getZeroLevelValue(DoubleKey externalKey);

}
