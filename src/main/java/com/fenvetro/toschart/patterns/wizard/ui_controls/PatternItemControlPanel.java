/*
 * Builds one row of the pattern editor for a single item: a fixed-width 1-based index label, a
 * combo box of item types, a middle panel that subclasses fill with their own controls, and a
 * delete button. The combo box offers only the types whose fresh default item the pattern accepts
 * as a replacement for this item. Choosing a type replaces the item with that default. Replace and
 * delete both target getPatternItem(), so a subclass that swaps its item in adjust keeps these
 * actions pointed at the current one.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;
import com.fenvetro.toschart.patterns.wizard.model.PatternItemType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

abstract class PatternItemControlPanel extends JPanel {
    /**
     * The index label width is given as a multiple of the font size and converted to pixels.
     */
    static final float INDEX_WIDTH_FONT_MULTIPLIER = 3;

    private final JPanel middlePanel;

    PatternItemControlPanel(CandlestickPattern pattern, PatternItem patternItem, int index,
                            PatternWizardLafOwner lafOwner) {
        super(new BorderLayout());

        // BoxLayout needs its target container when it is constructed, so the panel is first made
        // with a null layout and the layout is set afterwards.
        JPanel mainPanel = new JPanel(null);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.LINE_AXIS));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.add(createIndexLabel(index, lafOwner));
        final PatternItemType[] values = PatternItemType.values();
        final List<PatternItemType> candidates = new ArrayList<>();
        // Each type is tested with a newly created default instance, using the pattern's own
        // replace rule.
        for (final PatternItemType value : values) {
            if (pattern.checkReplace(patternItem, value.create())) {
                candidates.add(value);
            }
        }

        final JComboBox<PatternItemType> patternItemJComboBox =
                new JComboBox<>(candidates.toArray(new PatternItemType[candidates.size()]));

        // The current type is selected before the listener is attached, so this initial selection
        // does not trigger a replace.
        patternItemJComboBox.setSelectedItem(patternItem.getType());
        patternItemJComboBox.addItemListener((ItemEvent e) -> {
            // Changing the selection fires a DESELECTED event for the old item as well as a
            // SELECTED event for the new one. Only the SELECTED event acts.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            final PatternItemType selected = (PatternItemType) patternItemJComboBox.getSelectedItem();
            assert selected != patternItem.getType() && selected != null;

            final PatternItem replacement = selected.create();
            // getPatternItem() is used instead of the captured patternItem because adjust may have
            // swapped the item since construction.
            pattern.replace(getPatternItem(), replacement);
        });

        mainPanel.add(patternItemJComboBox);
        // Capping the maximum size at the preferred size stops BoxLayout from stretching the combo
        // box.
        patternItemJComboBox.setMaximumSize(patternItemJComboBox.getPreferredSize());

        // The gap between middle-panel controls is half the font size.
        final int horizontalGap = lafOwner.getFontSizeConverter().convertFontSizeToPixels(0.5F);
        middlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, horizontalGap, 0));

        mainPanel.add(middlePanel);

        final JPanel buttonPanel = new JPanel();
        final JButton deleteButton =
                lafOwner.getComponentFactory().createIconButton(lafOwner.getPatternWizardLaf().getDeleteIcon());
        deleteButton.addActionListener((ActionEvent actionEvent) -> pattern.remove(getPatternItem()));
        buttonPanel.add(deleteButton);

        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.EAST);
    }

    JPanel getMiddlePanel() {
        return middlePanel;
    }

    abstract PatternItem getPatternItem();

    abstract void adjust(PatternItem adjusted);

    /**
     * The label shows a 1-based index, so index 0 appears as "#1". Its width is fixed at three
     * font sizes and its minimum equals its preferred size, so the labels keep one width and line
     * up from row to row.
     */
    private static JLabel createIndexLabel(int index, PatternWizardLafOwner lafOwner) {
        final int width = lafOwner.getFontSizeConverter().convertFontSizeToPixels(INDEX_WIDTH_FONT_MULTIPLIER);
        final JLabel label = new JLabel("#" + Integer.toString(index + 1), SwingConstants.CENTER);
        final Dimension preferredSize = new Dimension(width, label.getPreferredSize().height);
        label.setPreferredSize(preferredSize);
        label.setMinimumSize(preferredSize);
        return label;
    }
}
