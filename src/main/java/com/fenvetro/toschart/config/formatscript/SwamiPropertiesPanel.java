/*
 * Swami properties panel that shows only the base panel's show-study and show-input-names
 * checkboxes, then fixes its minimum size to fit them.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.toschart.core.Swami;
import com.fenvetro.toschart.model.ChartLookAndFeel;

public class SwamiPropertiesPanel extends PropertiesPanel {

    public SwamiPropertiesPanel(Swami swami, FormatPanelListener listener, ChartLookAndFeel laf) {
        super(swami, listener, laf);

        addCheckBox(showStudy);
        addCheckBox(showInputNames);

        fixMinimumSize();
    }
}
