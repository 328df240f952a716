package com.fenvetro.toschart.regular.model.hloc;

import com.fenvetro.toschart.core.model.item.DoubleKey;

/**
 * Holds the four keys used to read open, high, low and close values from chart items. The keys are
 * fixed at construction.
 */
public class HlocModel {

	/**
	 * Key for open price
	 */
	private final DoubleKey openKey;
	/**
	 * Key for high price
	 */
	private final DoubleKey highKey;
	/**
	 * Key for low price
	 */
	private final DoubleKey lowKey;
	/**
	 * Key for close price
	 */
	private final DoubleKey closeKey;

	public HlocModel(DoubleKey openKey, DoubleKey highKey, DoubleKey lowKey, DoubleKey closeKey) {
		this.openKey = openKey;
		this.highKey = highKey;
		this.lowKey = lowKey;
		this.closeKey = closeKey;
	}

	public DoubleKey getOpenKey() {
		return openKey;
	}

	public DoubleKey getHighKey() {
		return highKey;
	}

	public DoubleKey getLowKey() {
		return lowKey;
	}

	public DoubleKey getCloseKey() {
		return closeKey;
	}
}
