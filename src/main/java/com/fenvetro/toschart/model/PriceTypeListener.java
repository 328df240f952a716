package com.fenvetro.toschart.model;

import com.dxfeed.event.candle.CandlePrice;

/**
 * The interface should be implemented for component that require knowledge
 * about current rendering price type event with price type notification.
 */
public interface PriceTypeListener {

	/**
	 * Called with the new candle price type when the rendered price type changes.
	 */
	void priceTypeChanged(CandlePrice price);

}
