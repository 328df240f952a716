/*
 * Lays out the help sidebar as a vertical split. The top is a scrollable column of collapsible
 * sections, one for each panel held by the side panel's HelpPanels; the bottom is the shared
 * read-only help text pane. Activated hyperlinks in that pane open in an external browser. When
 * editable, double-clicking a tree entry inserts its paste text into the script editor, and focus
 * landing on a tree or a section toggle is handed back to the editor's text control. The divider
 * position is saved to and restored from EditorSettings.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ScriptTextPane;
import com.fenvetro.tos.thinkscript.gui.SidePanel;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class ReferenceHelpPanel extends JPanel {

    private final ScriptTextPane scriptSuite;
    private final JSplitPane split;

    public ReferenceHelpPanel(SidePanel sidePanel, JTextPane helpArea, boolean editable) {
        super();
        setLayout(new BorderLayout());

        this.scriptSuite = sidePanel.getScriptSuite();

        helpArea.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activation opens the browser; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    Browser.openURL(e.getURL().toExternalForm());
                }
            }
        });

        helpArea.setEditable(false);

        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, createNorthPanel(sidePanel, editable), createSouthPanel(helpArea));
        // A resize weight of 1 gives all extra height to the section list, and the help text keeps
        // its size.
        split.setResizeWeight(1);
        add(split, BorderLayout.CENTER);
    }

    private static JScrollPane createSouthPanel(JTextPane helpArea) {
        JScrollPane pane = new JScrollPane(helpArea);
        pane.setBorder(BorderFactory.createEmptyBorder());
        return pane;
    }

    @SuppressWarnings("SameParameterValue")
    private JScrollPane createNorthPanel(SidePanel sidePanel, boolean editable) {
        JPanel descPanel = new JPanel(new MigLayout("nogrid, flowy, fillx, insets 0"));
        HelpPanels helpPanels = sidePanel.getHelpPanels();

        String dropDownParams = "growx, gap 0 0 0 0";
        // The order of these add calls is the top-to-bottom order of the sections.
        descPanel.add(createDropDownPanel(helpPanels.keywordPanel, editable), dropDownParams);
        descPanel.add(createDropDownPanel(helpPanels.declarationPanel, editable), dropDownParams);

        DropDownPanel functionPanel = createDropDownPanel(helpPanels.functionPanel, editable);
        descPanel.add(functionPanel, dropDownParams);
        // The functions section is the only one explicitly expanded here.
        functionPanel.setExpanded(true);

        descPanel.add(createDropDownPanel(helpPanels.constantPanel, editable), dropDownParams);
        descPanel.add(createDropDownPanel(helpPanels.dataTypesPanel, editable), dropDownParams);
        descPanel.add(createDropDownPanel(helpPanels.operatorsPanel, editable), dropDownParams);
        descPanel.add(createDropDownPanel(helpPanels.studiesPanel, editable), dropDownParams);

        JScrollPane result = new JScrollPane(descPanel);
        result.setBorder(BorderFactory.createEmptyBorder());
        // One scroll step equals the height of a text line in the current look and feel.
        int unitIncrement = GuiUtils.calculateStringHeight(sidePanel.getOwner().getLafOwner().getThinkScriptLaf());
        result.getVerticalScrollBar().setUnitIncrement(unitIncrement);

        return result;
    }

    private DropDownPanel createDropDownPanel(final DescriptionPanel panel, boolean editable) {
        if (editable) {
            // The paste-on-double-click listener is attached only when editable, so a read-only
            // sidebar never inserts text.
            panel.tree.addMouseListener(new DescriptionMouseListener(panel));
        }

        DropDownPanel dropDownPanel = new DropDownPanel(panel.getGuiName(), new JLabel(), panel) {
            @Override
            protected void doSetExpanded(boolean expanded) {
                super.doSetExpanded(expanded);
                // The panel's visibility follows the section's expanded state.
                panel.setVisible(expanded);
            }
        };

        // Focus is redirected to the editor so that typing after clicking in the help tree still
        // goes into the script.
        panel.tree.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                scriptSuite.getTextControl().requestFocusInWindow();
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        dropDownPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scriptSuite.getTextControl().requestFocusInWindow();
            }
        });

        return dropDownPanel;
    }

    public EditorSettings saveSettings(EditorSettings settings) {
        return EditorSettings.applyHelpDividerLocation(settings, split.getDividerLocation());
    }

    public void applySettings(EditorSettings settings) {
        split.setDividerLocation(settings.getHelpDividerLocation());
    }

    private class DescriptionMouseListener extends MouseAdapter {
        private final DescriptionPanel panel;

        private DescriptionMouseListener(DescriptionPanel panel) {
            this.panel = panel;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            int count = e.getClickCount();
            // Only even click counts continue (2, 4, ...): a single or triple click returns here,
            // and a count of 0 is excluded explicitly because 0 % 2 is 0.
            if (count == 0 || count % 2 != 0) {
                return;
            }
            Point p = e.getPoint();
            int selRow = panel.tree.getRowForLocation(p.x, p.y);
            // A click below or beside the rows is ignored. The node then comes from the current
            // selection, not from the clicked row.
            if (selRow == -1)
                return;
            TreePath path = panel.tree.getSelectionPath();
            if (path == null)
                return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            // Assumes every node's user object is a ReferenceClickableItem; any other type throws
            // a ClassCastException.
            ReferenceClickableItem clickable = (ReferenceClickableItem)node.getUserObject();
            String paste = clickable.getPaste();
            // Entries that have no paste text insert nothing.
            if (paste == null)
                return;
            scriptSuite.addText(paste);
        }
    }

}
