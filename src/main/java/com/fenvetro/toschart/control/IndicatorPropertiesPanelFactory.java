/*
 * Abstracts how an IndicatorPropertiesPanel is created for a thinkscript-based indicator, so
 * callers can supply their own factory or use DEFAULT_FACTORY. The generic laf argument must
 * provide dialog component, component and studies look-and-feel access at once.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.config.IndicatorPropertiesPanel;
import com.fenvetro.toschart.config.formatscript.FormatPanelFactory;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;

public interface IndicatorPropertiesPanelFactory {

    /**
     * Forwards every argument unchanged to the IndicatorPropertiesPanel constructor and always
     * passes false as its third parameter.
     */
    IndicatorPropertiesPanelFactory DEFAULT_FACTORY = new IndicatorPropertiesPanelFactory() {
        @Override
        public <L extends DialogComponentFactoryOwner & ComponentFactoryOwner & StudiesLafOwner> IndicatorPropertiesPanel createPanel(
                ThinkscriptBasedIndicator indicator,
                FormatPanelFactory formatPanelFactory,
                L laf,
                ThinkscriptDescriptionStorage descriptionStorage)
        {
            return new IndicatorPropertiesPanel(indicator, formatPanelFactory, false, laf, descriptionStorage);
        }
    };

    <L extends DialogComponentFactoryOwner & ComponentFactoryOwner & StudiesLafOwner> IndicatorPropertiesPanel createPanel(
            ThinkscriptBasedIndicator indicator,
            FormatPanelFactory formatPanelFactory,
            L laf,
            ThinkscriptDescriptionStorage descriptionStorage);

}
