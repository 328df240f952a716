/*
 * Displays one ComparisonCondition as a left-aligned row, "<point> of #n is [type] <point> of #m",
 * with a delete button on the right. The user can switch the comparison type through the combo
 * box. Edits go to the pattern through pattern.replace or pattern.remove, and this panel does not
 * rebuild itself when they happen. update installs a replacement of the same type and rebuilds all
 * child components. The combo offers only the current type plus the types for which
 * pattern.checkReplace accepts the swap.
 */
package com.fenvetro.toschart.patterns.wizard.ui_controls;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePoint;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition.ComparisonType;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * UI control for the comparison.
 */
final class ComparisonControlPanel extends JPanel {
    /**
     * Format arguments: %1$s is the point type's text and %2$s is "#" followed by the item's
     * 1-based index.
     */
    static final String FIRST_COMPARISON_ARGUMENT =
        getString_u("toschart.patterns.wizard.ui_controls.ComparisonControlPanel.FirstComparisonArgument",
            "%1$s of %2$s is");
    private static final String SECOND_COMPARISON_ARGUMENT =
        getString_u("toschart.patterns.wizard.ui_controls.ComparisonControlPanel.SecondComparisonArgument",
            "%1$s of %2$s");
    /**
     * Not final because update replaces it. The listeners read this field when they fire, so they
     * always act on the current condition.
     */
    private ComparisonCondition comparison;
    private final CandlestickPattern pattern;
    private final PatternWizardLafOwner lafOwner;

    ComparisonControlPanel(ComparisonCondition comparison, CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        super(new BorderLayout());
        this.comparison = comparison;
        this.pattern = pattern;
        this.lafOwner = lafOwner;
        createPanel();
    }

    /**
     * Precondition: the replacement has the same type as the current condition. This is checked
     * only when assertions are enabled.
     */
    void update(ComparisonCondition replacement) {
        assert replacement.getType() == comparison.getType();
        comparison = replacement;
        recreatePanel();
    }

    private void createPanel() {
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addHorizontalAlignment(mainPanel);
        // Order matters: spacer, first argument, type combo, then second argument, laid out left
        // to right.
        addComparisonArgument(FIRST_COMPARISON_ARGUMENT, comparison.getFrom(), mainPanel);
        mainPanel.add(createChangeTypeCombobox());
        addComparisonArgument(SECOND_COMPARISON_ARGUMENT, comparison.getTo(), mainPanel);
        add(mainPanel, BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.EAST);
    }

    private void addHorizontalAlignment(JPanel mainPanel) {
        // Spacer width is a font size of 3 converted to pixels, so it scales with the font.
        mainPanel.add(Box.createHorizontalStrut(lafOwner.getFontSizeConverter().convertFontSizeToPixels(3f)));
    }

    private void addComparisonArgument(String formatter, CandlePoint argument, JPanel mainPanel) {
        // The index is 1-based, so the item at list position 0 is shown as "#1".
        String index = "#" + getPatternItemIndexText(argument.getPatternItem());
        String text = String.format(formatter, argument.getType().getText(), index);
        mainPanel.add(new JLabel(text));
    }

    /**
     * removeAll must come first, otherwise createPanel would add a second row. revalidate and
     * repaint then refresh the layout and the display.
     */
    private void recreatePanel() {
        removeAll();
        createPanel();
        revalidate();
        repaint();
    }

    @NotNull
    private JComboBox<ComparisonType> createChangeTypeCombobox() {
        ComparisonType[] orderedComparisonValues = ComparisonType.valuesOrderedForUI();
        List<ComparisonType> candidates = new ArrayList<>();
        // The current type is always kept. Any other type is listed only if checkReplace accepts
        // the condition with that type at the moment the combo is built.
        for (ComparisonType value : orderedComparisonValues) {
            ComparisonCondition replacement = comparison.withType(value);
            if (value == comparison.getType() || pattern.checkReplace(comparison, replacement)) {
                candidates.add(value);
            }
        }
        ComparisonType[] comparisonTypes = new ComparisonType[candidates.size()];
        JComboBox<ComparisonType> comparisonTypeCombo = new JComboBox<>(candidates.toArray(comparisonTypes));
        // The selection is set before the listener is added, so the initial selection does not
        // trigger a replace.
        comparisonTypeCombo.setSelectedItem(comparison.getType());
        comparisonTypeCombo.addItemListener(e -> {
            // A selection change fires DESELECTED for the old item and SELECTED for the new one;
            // only SELECTED goes on to replace.
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }

            ComparisonType selected = (ComparisonType) comparisonTypeCombo.getSelectedItem();
            assert selected != comparison.getType() : "Replace attempt should be to different type";
            ComparisonCondition replacement = comparison.withType(selected);
            pattern.replace(comparison, replacement);
        });
        return comparisonTypeCombo;
    }

    @NotNull
    private String getPatternItemIndexText(PatternItem patternItem) {
        // indexOf returns -1 if the item is not in the pattern's item list, which the assertion
        // rejects.
        int index = pattern.getPatternItems().indexOf(patternItem);
        assert index != -1;
        return Integer.toString(index + 1);
    }

    @NotNull
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        JButton deleteButton = lafOwner.getComponentFactory().createIconButton(lafOwner.getPatternWizardLaf().getDeleteIcon());
        // The lambda reads the field at click time, so it removes whichever condition is current
        // after any update.
        deleteButton.addActionListener(e -> pattern.remove(comparison));
        buttonPanel.add(deleteButton);
        return buttonPanel;
    }
}
