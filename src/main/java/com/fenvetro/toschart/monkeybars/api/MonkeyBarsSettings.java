/*
 * Read-only view of monkey bars display settings that subscribers can listen to for RECALCULATE or
 * REPAINT events. Optional features come wrapped in ToggleValueModel, so a disabled feature still
 * carries a value. The converter reads each getter and turns disabled toggles into null.
 */
package com.fenvetro.toschart.monkeybars.api;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsColorSettings;

public interface MonkeyBarsSettings extends Subscribable<MonkeyBarsSettings.Event>, MonkeyBarsColorSettings {
	enum Event {
		RECALCULATE,
		REPAINT;
	}

	RowHeightModel getRowHeightModel();

	ToggleValueModel<ChartColor> getPocColor();

	ToggleValueModel<ValueAreaModel> getVaModel();

	ToggleValueModel<ChartColor> getOpenPriceColor();

	ToggleValueModel<ChartColor> getClosePriceColor();

	boolean isEmphasizeFirstDigit();

	MonkeyBarVolumeShowStyle getVolumeShowStyle();

	ChartColor getVolumeColor();

	ToggleValueModel<ChartColor> getVolumePocColor();

	ToggleValueModel<ValueAreaModel> getVolumeVaModel();

	ToggleValueModel<ChartColor> getInitialBalanceColor();

	int getInitialBalanceRange();
}
