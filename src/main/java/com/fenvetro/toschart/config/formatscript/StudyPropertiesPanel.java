/*
 * Extends PropertiesPanel with checkboxes for a study: show study, show plot names, show input
 * names, and the left-axis option for non-strategy studies, added in that order. Left-axis changes
 * made by the user or through updateLeftAxis are published as a bound property named
 * LEFT_AXIS_PROPERTY, in addition to the shared format event that every added checkbox sends.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.thinkscript.model.PlotTextRepresentation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NonNls;

public class StudyPropertiesPanel extends PropertiesPanel {

    private static final String SHOW_PLOT_NAMES_CHECKBOX =
            LocalizerHook.getString_u("toschart.config.formatscript.StudyPropertiesPanel.ShowPlotNamesCheckbox", "Show plot names");
    private static final String LEFT_AXIS_CHECKBOX =
            LocalizerHook.getString_u("toschart.config.formatscript.StudyPropertiesPanel.LeftAxisCheckbox", "Left axis");
    private static final String SHOW_PLOTINFO_IN_TITLE_CHECKBOX =
            LocalizerHook.getString_u("toschart.config.formatscript.StudyPropertiesPanel.ShowPlotinfoInTitleCheckbox", 
                    "Show plot information in subgraph title");
    private static final String USE_LEFT_AXIS_FOR_STUDY_VALUES_TOOLTIP =
            LocalizerHook.getString_u("toschart.config.formatscript.StudyPropertiesPanel.UseLeftAxisForStudyValuesTooltip",
                    "Use the left axis for study values");

    @NonNls
    public static final String LEFT_AXIS_PROPERTY = "leftAxis";

    private final JCheckBox showPlotNames = new JCheckBox(SHOW_PLOT_NAMES_CHECKBOX);
    private final JCheckBox leftAxis = new JCheckBox(LEFT_AXIS_CHECKBOX);

    public StudyPropertiesPanel(Study study, FormatPanelListener listener, ChartLookAndFeel chartLookAndFeel) {
        super(study, listener, chartLookAndFeel);
        addCheckBox(showStudy);
        showPlotNames.setToolTipText(SHOW_PLOTINFO_IN_TITLE_CHECKBOX);
        // Checked only when the plot representation is VALUES_AND_NAMES.
        boolean showPlotNames = study.getIndicatorModel().getDataBoxSettings().getPlotRepresentation()
                == PlotTextRepresentation.VALUES_AND_NAMES;
        this.showPlotNames.setSelected(showPlotNames);
        addCheckBox(this.showPlotNames);
        addCheckBox(showInputNames);
        // Strategies never get the left-axis box. For them isLeftAxis returns the unclicked box's
        // state, and updateLeftAxis still sets that state and fires the property change.
        if (!study.isStrategy()) {
            leftAxis.setToolTipText(USE_LEFT_AXIS_FOR_STUDY_VALUES_TOOLTIP);
            leftAxis.setSelected(study.getIndicatorModel().getUiSettings().isLeftAxis());
            addCheckBox(leftAxis);
            leftAxis.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The old value is the negation of the new one, so the values always differ
                    // and the property change is always delivered. This listener runs in addition
                    // to the shared format listener attached by addCheckBox.
                    firePropertyChange(
                            LEFT_AXIS_PROPERTY,
                            !leftAxis.isSelected(),
                            leftAxis.isSelected()
                    );
                }
            });
        }
        // Called last so that the minimum height includes all the added checkboxes.
        fixMinimumSize();

    }

    public boolean isShowPlotNames() {
        return showPlotNames.isSelected();
    }

    /**
     * setSelected does not fire an ActionEvent, so only the property change is raised, not the
     * shared format event.
     */
    public void updateLeftAxis(boolean isLeftAxis) {
        leftAxis.setSelected(isLeftAxis);
        firePropertyChange(LEFT_AXIS_PROPERTY, !isLeftAxis, isLeftAxis);
    }

    public boolean isLeftAxis() {
        return leftAxis.isSelected();
    }
}
