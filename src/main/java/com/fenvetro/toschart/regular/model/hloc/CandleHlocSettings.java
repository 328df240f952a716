/*
 * Settings for candle-style HLOC series: wick and fill switches plus neutral, fill and outline
 * colors.
 */
package com.fenvetro.toschart.regular.model.hloc;

public interface CandleHlocSettings<C> extends HlocSettings {

	boolean isShowWicks();

	boolean isFillUp();

	boolean isFillDown();

	C takeNeutralColor();

	C takeFillUpColor();

	C takeFillDownColor();

	C takeUpColor();

	C takeDownColor();
}
