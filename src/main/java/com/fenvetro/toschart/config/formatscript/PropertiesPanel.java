/*
 * Provides a vertical panel of study-level checkboxes, "Show study" and "Show input names", that
 * subclasses extend with their own boxes. The constructor only creates and initialises the shared
 * checkboxes from the indicator's model; subclasses decide which boxes appear and in what order by
 * calling addCheckBox, then call fixMinimumSize. Every added checkbox forwards its clicks to the
 * FormatPanelListener as an UPDATE_PLOT_PANEL_ELEMENT_COMMAND event.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.thinkscript.model.InputTextRepresentation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class PropertiesPanel extends JPanel {

    private static final float INSET_CHECKBOX = 1;
    private static final String SHOW_STUDY_CHECKBOX_TEXT =
            LocalizerHook.getString_u("toschart.config.formatscript.PropertiesPanel.ShowStudyCheckbox", "Show study");
    private static final String SHOW_INPUT_NAMES_CHECKBOX_TEXT =
            LocalizerHook.getString_u("toschart.config.formatscript.PropertiesPanel.ShowInputNamesCheckbox", 
                    "Show input names");
    private static final String SHOW_HIDE_STUDY_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PropertiesPanel.ShowHideStudyTooltip", 
                    "Show/hide study");
    private static final String SHOW_HIDE_INPUTS_STATUS_STR_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.PropertiesPanel.ShowHideInputsInStatusStringTooltip", 
                    "Show/hide inputs in status string");

    private final ActionListener actionListener;
    protected final ThinkscriptBasedIndicator script;
    private final ChartLookAndFeel laf;

    protected final JCheckBox showStudy = new JCheckBox(SHOW_STUDY_CHECKBOX_TEXT);
    protected final JCheckBox showInputNames = new JCheckBox(SHOW_INPUT_NAMES_CHECKBOX_TEXT);

    public PropertiesPanel(ThinkscriptBasedIndicator script, final FormatPanelListener listener, ChartLookAndFeel laf) {
        this.script = script;
        this.laf = laf;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // One listener instance is shared by every checkbox passed to addCheckBox.
        actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_PLOT_PANEL_ELEMENT_COMMAND));
            }
        };
        showStudy.setToolTipText(SHOW_HIDE_STUDY_TOOLTIP);
        showStudy.setSelected(!script.getIndicatorModel().getUiSettings().isHidden());
        showInputNames.setToolTipText(SHOW_HIDE_INPUTS_STATUS_STR_TOOLTIP);
        // The box is checked only for NAMES_AND_VALUES; any other representation leaves it
        // cleared.
        boolean showInputNames = script.getIndicatorModel().getDataBoxSettings().getInputRepresentation()
                == InputTextRepresentation.NAMES_AND_VALUES;
        this.showInputNames.setSelected(showInputNames);
    }

    /**
     * Each box is followed by a rigid spacer, so the last one also leaves a trailing gap of the
     * converted inset height.
     */
    protected void addCheckBox(JCheckBox checkBox) {
        checkBox.addActionListener(actionListener);
        add(checkBox);
        int insetHeight = laf.getFontSizeConverter().convertFontSizeToPixels(INSET_CHECKBOX);
        add(Box.createRigidArea(new Dimension(0, insetHeight)));
    }

    public boolean isShowInputNames() {
        return showInputNames.isSelected();
    }

    public boolean isShowStudy() {
        return showStudy.isSelected();
    }

    /**
     * The height is captured from the preferred size at call time, so this must run after all
     * checkboxes have been added. The width is the common properties width also used by
     * PlotPanelElementDrop.
     */
    protected void fixMinimumSize() {
        setMinimumSize(new Dimension(FormatPanel.calulcatePropertiesWidth(laf), getPreferredSize().height));
    }

}
