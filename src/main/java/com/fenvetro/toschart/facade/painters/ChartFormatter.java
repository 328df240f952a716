/*
 * Extends TimeFormatter with value and boolean formatting and parsing of a value from a string.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.model.Value;

public interface ChartFormatter extends TimeFormatter {

    Value formatValue(double value);

    String formatBoolean(double value);

    double parseValue(String stringValue);
}
