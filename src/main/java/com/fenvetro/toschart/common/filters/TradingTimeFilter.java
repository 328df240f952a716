/*
 * Static check that a time is a trade-day time for the symbol per BaseUtils; indicator symbols
 * must also fall in a trading period of Timing.CST.
 */
package com.fenvetro.toschart.common.filters;

import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.util.Timing;

public class TradingTimeFilter  {

	private TradingTimeFilter() {}

    public static boolean accept(final String baseSymbol, final long timeInMillis) {
		if (!BaseUtils.isTradeDayTime(baseSymbol, timeInMillis)) {
			return false;
		}
		if (SymbolUtil.isIndicatorSymbol(baseSymbol) && !Timing.CST.getByTime(timeInMillis).isTrading()) {
			return false;
		}
		return true;
	}

}
