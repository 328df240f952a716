/*
 * Non-instantiable static helper that hands dividend adjustment parsing straight to
 * DividendAdjustment.parse.
 */
package com.fenvetro.toschart.model.persistence;

import com.fenvetro.toschart.symbol.DividendAdjustment;

public class DividendAdjustmentParser {

	private DividendAdjustmentParser() {
	}

	public static DividendAdjustment parse(String value) {
		return DividendAdjustment.parse(value);
	}
}
