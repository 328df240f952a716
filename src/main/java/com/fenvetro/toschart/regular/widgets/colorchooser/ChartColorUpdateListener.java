package com.fenvetro.toschart.regular.widgets.colorchooser;

import com.fenvetro.toschart.regular.model.ChartColor;

/**
 * Called only after the user picks a color in the picker. Calling setColor from code does not
 * trigger it.
 */
public interface ChartColorUpdateListener {
    /**
     * Advise that the model has changed.
     *
     * @param chartColor new value
     */
    void onColorUpdate(ChartColor chartColor);
}
