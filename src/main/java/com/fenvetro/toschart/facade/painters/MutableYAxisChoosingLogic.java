package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;

import javax.swing.JComponent;

/**
 * Choosing logic that builds resettable converters for a model and its component.
 */
public interface MutableYAxisChoosingLogic extends YAxisChoosingLogic {
    /**
     * Returns mutable y axis converter for the given result of indicator calculations in main chart component.
     */
    MutableYAxisConverter createConverter(IndicatorModel model, JComponent component);
}
