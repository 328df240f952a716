package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.toschart.widgets.DialogUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Implements accordion layout for multiple instances of {@link DropDownPanel}.
 */
public class Accordion extends JPanel {
    private final List<AccordionDropDownPanel> dropDownPanels = new ArrayList<>();
    private final GridBagConstraints gbc;
    /**
     * Vertical glue kept as the last grid row with weighty 1, so it takes all spare height and the
     * panels stay packed at the top.
     */
    private final Component bottomSpring = Box.createVerticalGlue();

    public Accordion() {
        setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = gbc.gridx = 0;
    }

    /**
     * Add new panel into accordion
     * @param comp content component
     * @param title panel title
     * @param titleComponents components to be added to the title panel
     * @return created panel
     */
    public DropDownPanel addPaneWithTitleComponents(JComponent comp, String title, JComponent... titleComponents) {
        // remove our spring
        remove(bottomSpring);
        // for all title components set opaque = false
        for (JComponent component : titleComponents) {
            component.setOpaque(false);
        }
        // join components for the given title components
        JPanel titlePanel = DialogUtils.joinComponentsIntoRow(titleComponents);
        titlePanel.setOpaque(false);
        AccordionDropDownPanel newPanel = new AccordionDropDownPanel(title, titlePanel, comp);
        // Every AccordionDropDownPanel starts expanded, so only the first panel added stays open.
        if (!dropDownPanels.isEmpty()) {
            // only the first panel stays expanded
            newPanel.setExpanded(false);
        }
        dropDownPanels.add(newPanel);
        // Panels get weighty 0 so only the spring row takes extra height. The spring was removed
        // above and is re-added one row below, so it is always the last row.
        gbc.weighty = 0;
        add(newPanel, gbc);
        // The next panel reuses this row, since the spring is removed from it first.
        gbc.gridy++;
        gbc.weighty = 1;
        // add our spring back
        add(bottomSpring, gbc);

        return newPanel;
    }

    /**
     * Drop-down panel that is expanded when created.
     */
    private static class AccordionDropDownPanel extends DropDownPanel {
        AccordionDropDownPanel(String button_text, JComponent title, JComponent content) {
            super(button_text, title, content);
            setExpanded(true);
        }
    }
}
