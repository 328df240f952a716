/*
 * Extends the core IndicatorModel with a UI-settings object of type S, whose plots and HLOCs share
 * color type C; the settings are set once and returned as given.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;

public class RegularIndicatorModel<C, S extends com.fenvetro.toschart.regular.model.RegularIndicatorUISettings<C, ?>> extends IndicatorModel {

    private final S uiSettings;

    public RegularIndicatorModel(IndicatorType indicatorType, S uiSettings) {
        super(indicatorType);
        this.uiSettings = uiSettings;
    }

    public S getUiSettings() {
        return uiSettings;
    }
}
