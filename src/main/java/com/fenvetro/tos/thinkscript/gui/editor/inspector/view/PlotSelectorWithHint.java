/*
 * Wraps a plot combo box in a titled panel, with an optional help icon that opens a balloon
 * linking to the reference page of the selected plot. init fills the combo from a plot list and
 * selects a plot by name. Each selection re-derives the link from the stored script definition,
 * the reference base URL and the selected index, and the icon is present only when a link exists.
 * Combo actions are forwarded to the PlotListener, and the panel is hidden when there are no plots
 * or the script is invalid.
 */
package com.fenvetro.tos.thinkscript.gui.editor.inspector.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.StudyInputsModel;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PlotSelectorWithHint implements ItemListener {
    private static final String PLOT = LocalizerHook.getString_u(
            "toschart.thinkscript.gui.editor.inspector.view.PlotSelectorWithHint.Plot", "Plot:");
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JComboBox selector = new JComboBox();
    private final JLabel hintButton;
    private final String thinkscriptReferenceUrl;
    /**
     * Stored by init and read by showHintLabel, which writes the resulting link to plotUrl for the
     * balloon to use.
     */
    private ScriptDefinition essence;
    private String plotUrl;

    public PlotSelectorWithHint(PlotListener listener, String thinkscriptReferenceUrl, ThinkScriptLafOwner lafOwner) {
        this.thinkscriptReferenceUrl = thinkscriptReferenceUrl;
        selector.setFocusable(false);
        selector.setEditable(false);
        // Every combo action goes to the listener, including selections made through
        // setSelectedIndex or setSelectedItem.
        selector.addActionListener(e -> listener.onPlotEvent());
        selector.addItemListener(this);
        panel.add(selector, BorderLayout.CENTER);
        panel.add(GuiUtils.createTitledPanel(PLOT), BorderLayout.NORTH);

        hintButton = new JLabel(lafOwner.getBaseIconsLookAndFeel().getHelpIcon());
        Dimension preferredSize = hintButton.getPreferredSize();
        // Widens the label by 10 pixels beyond its icon's preferred width and keeps its height.
        hintButton.setPreferredSize(new Dimension((int) preferredSize.getWidth() + 10, (int) preferredSize.getHeight()));

        hintButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The balloon points at the middle of the icon's right edge in screen coordinates.
                // Its header is the selected plot name, or "null" if nothing is selected.
                Point point = new Point(hintButton.getLocationOnScreen().x + hintButton.getWidth(),
                        hintButton.getLocationOnScreen().y + hintButton.getHeight() / 2);
                BalloonPopupBuilder builder = lafOwner.getComponentFactory().createBalloonPopupBuilder();
                builder.withOwner(hintButton)
                        .withLink(plotUrl)
                        .withHeader(String.valueOf(selector.getSelectedItem()))
                        .withPointToShow(point)
                        .withFont(lafOwner.getThinkScriptLaf().getControlsFont())
                        .build()
                        .show(4);
            }
        });

    }

    public void applyPlots(StudyInputsModel parameterModel, String plotName) {
        List<String> plots = parameterModel.getPlotNames();
        boolean hasPlots = !plots.isEmpty();
        // With no plot name given, the first plot is chosen. With an empty list the panel is only
        // hidden and init is not called, so the stored definition and the combo contents stay as
        // they were.
        if (hasPlots) {
            String selectedPlotName = plotName == null ? plots.get(0) : plotName;
            init(selectedPlotName, parameterModel.getEssence(), plots, false);
        }
        panel.setVisible(hasPlots);
    }

    public int getSelectedIndex() {
        return selector.getSelectedIndex();
    }

    public void reset() {
        // Only a visible panel is reset, since a hidden one may hold an empty combo, where index 0
        // would be out of range.
        if (panel.isVisible()) {
            setSelectedIndex(0);
        }
    }

    public void setSelectedIndex(int index) {
        selector.setSelectedIndex(index);
    }

    public void setSelectedItem(Object item) {
        selector.setSelectedItem(item);
    }

    public Object getSelectedItem() {
        return selector.getSelectedItem();
    }

    public void init(String selectedPlotName, ScriptDefinition essence, List<String> plots, boolean isInvalidScript) {
        this.essence = essence;
        // The definition is stored even when the panel is then hidden.
        boolean disable = isInvalidScript || plots.isEmpty();
        if (disable) {
            panel.setVisible(false);
            return;
        }
        int size = plots.size();
        panel.setVisible(true);
        int selectedIndex = 0;
        String plotName = selectedPlotName == null ? null :
                IdentifierUtils.removeQuotes(selectedPlotName);
        // Quotes are stripped and the match ignores case. If several plots match, the last one
        // wins; if none match, index 0 is kept. For example, plots [Upper, Lower] and the name
        // "LOWER" select index 1.
        for (int i = 0; i < size; i++) {
            if (plots.get(i).equalsIgnoreCase(plotName)) {
                selectedIndex = i;
            }
        }
        // A new DefaultComboBoxModel built from a non-empty array selects its first element, so an
        // explicit selection is needed only for another index.
        selector.setModel(new DefaultComboBoxModel(plots.toArray()));
        if (selectedIndex != selector.getSelectedIndex()) {
            selector.setSelectedIndex(selectedIndex);
        }
        // The link is recomputed here as well, because no selection event runs when the index
        // stays the same.
        showHintLabel();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so the link is recomputed once per change, for the newly
        // selected item.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            showHintLabel();
        }
    }

    private void showHintLabel() {
        plotUrl = WebReferenceHintUtilities.composePlotPath(
                essence, thinkscriptReferenceUrl, selector.getSelectedIndex());
        // Without a composed link there is nothing to open, so the icon is removed from the east
        // slot.
        if (plotUrl != null) {
            panel.add(hintButton, BorderLayout.EAST);
        } else {
            panel.remove(hintButton);
        }
    }

    public JPanel getPanel() {
        return panel;
    }
}
