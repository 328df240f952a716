/*
 * Reuses the standard marking-line settings but turns off third-Friday lines for this chart type.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;

public class MonkeyBarsMarkingLinesSettings extends MarkingLinesSettings {


	public MonkeyBarsMarkingLinesSettings(ChartContext context) {
		super(context);
	}

	@Override
	public boolean isShowThirdFriday() {
		return false;
	}
}
