package com.fenvetro.toschart.core;

import com.fenvetro.toschart.model.Study;

public class SymbolHelper {
	private SymbolHelper() {}

	public static boolean isSymbolOrInternalStudy(Indicator indicator) {
		// A symbol plot, or a script named "SymbolInternal".
		return indicator instanceof SymbolIndicator || isInternalStudy(indicator);
	}

	public static boolean isInternalStudy(Indicator indicator) {
		if (!(indicator instanceof ChartingScript)) {
			return false;
		}
		ChartingScript script = (ChartingScript) indicator;
		// Internal studies are recognized only by this exact name.
		return "SymbolInternal".equals(script.takeName());
	}

	public static void switchChartMode(ChartContext context, ChartModeName chartModeName) {
		context.getCommands().getChart().switchMode(chartModeName);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static void updateSymbolPlots(ChartContext context) {
		//Let's leave this just as stub
	}

	/**
	 * Returns whether base study - symbol plot or volume.
	 */
	public static boolean isBaseStudy(Indicator indicator) {
		// Base studies are symbol plots, the internal symbol study and volume.
		return isSymbolOrInternalStudy(indicator) || indicator instanceof VolumeIndicator;
	}

	/**
	 * Returns whether regular study - neither symbol plot nor volume.
	 */
	public static boolean isRegularStudy(Indicator ind) {
		// Only Study instances can be regular; other indicator types never are.
		return (ind instanceof Study) && !isBaseStudy(ind);
	}
}
