/*
 * Styles an HLOC series can be drawn in, one painter per style.
 */
package com.fenvetro.toschart.regular.model.hloc;

public enum ChartHlocStyle {

	BAR, CANDLE, CANDLE_TREND, LINE, AREA, HEIKIN_ASHI, EQUIVOLUME
}
