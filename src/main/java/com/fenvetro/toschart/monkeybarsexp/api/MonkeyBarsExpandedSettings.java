/*
 * Settings for the expanded monkey-bars display: colour settings plus row height, toggleable point
 * of control, value area, open and close options, and a first-digit emphasis flag, with
 * subscribers told of changes.
 */
package com.fenvetro.toschart.monkeybarsexp.api;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.monkeybars.api.RowHeightModel;
import com.fenvetro.toschart.monkeybars.api.ToggleValueModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsColorSettings;

public interface MonkeyBarsExpandedSettings extends Subscribable<MonkeyBarsExpandedSettings.Event>, MonkeyBarsColorSettings {
    /**
     * Only one constant exists, so a subscriber learns that something changed but not what.
     */
    enum Event {
        CHANGE
    }

    RowHeightModel getRowHeightModel();

    ToggleValueModel<ChartColor> getPocColor();

    ToggleValueModel<ValueAreaModel> getVaModel();

    ToggleValueModel<ChartColor> getOpenPriceColor();

    ToggleValueModel<ChartColor> getClosePriceColor();

    boolean isEmphasizeFirstDigit();
}
