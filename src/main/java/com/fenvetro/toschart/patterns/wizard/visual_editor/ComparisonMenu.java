/*
 * Lets the user click a comparison label in the visual editor and then, from a popup, switch that
 * comparison to another type or delete it. Mouse events go through process. A left press on a
 * label records it as pressed. A left click that follows the press opens the popup through
 * labelClick. Any other event that is not ignored clears both fields. update rebuilds the label
 * deque from each new calculated pattern, and addStyles turns the pressed or selected comparison
 * into highlight styles. Every state change calls needRepaint.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Comparison part of Pattern Wizard.
 */
final class ComparisonMenu extends EditorPart {
    private final CandlestickPattern pattern;
    private final PatternWizardLafOwner lafOwner;

    // labels added back to front (so first in the deque is on top)
    private final Deque<CalculatedComparison.Label> labels = new LinkedList<>();
    // comparison under cursor + pressed or clicked (but menu not yet opened)
    private CalculatedComparison pressedComparison;
    // clicked (menu opened)
    private CalculatedComparison selectedComparison;

    ComparisonMenu(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        this.pattern = pattern;
        this.lafOwner = lafOwner;
    }

    @Override
    void update(CalculatedCandlestickPattern calculatedPattern) {
        // Clears any press or selection left over from the previous calculation before the labels
        // are rebuilt.
        reset();

        labels.clear();
        // Each label goes to the front, so the calculated order is reversed: comparisons A, B, C
        // give the deque C, B, A.
        for (CalculatedComparison comparison : calculatedPattern.getCalculatedComparisons()) {
            // (!) we're always adding to the first
            labels.addFirst(comparison.getLabel());
        }
    }

    @Override
    public void process(MouseEvent event, Converters converters) {
        // When something else has already consumed the event, any press or selection here is
        // dropped and the event is not handled.
        if (event.isConsumed()) {
            reset();
            return;
        }

        // Moves and left releases pass through without a reset, so the press survives until the
        // click event that follows the release.
        if (isIgnored(event)) {
            return;
        }

        // Only a fresh press, with nothing pressed or selected, starts the interaction; consuming
        // it keeps other parts from acting on the same press.
        if (pressedComparison == null && selectedComparison == null && MouseUtils.isLeftButtonPressed(event)) {
            Optional<CalculatedComparison.Label> clickable = MouseUtils.find(labels, event.getPoint(), converters);
            if (clickable.isPresent()) {
                event.consume();
                pressedComparison = clickable.get().getComparison();
                needRepaint();
            }
        } else if (pressedComparison != null && selectedComparison == null && MouseUtils.isLeftButtonClicked(event)) {
            // The click is matched against whatever label is under it now, which may differ from
            // the pressed one.
            Optional<CalculatedComparison.Label> clickable = MouseUtils.find(labels, event.getPoint(), converters);
            if (clickable.isPresent()) {
                event.consume();
                labelClick((JComponent) event.getSource(), clickable.get().getComparison());
            }
        } else {
            // Any other event clears the state, including a press while the popup is open.
            reset();
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return 0;
    }

    @Override
    public void paint(Graphics2D g2,
        Converters converters,
        Point cursor,
        PatternWizardLafOwner lafOwner)
    {
        // do nothing - styles are sufficient
    }

    @Override
    void focusLost() {
        reset();
    }

    @Override
    void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
        // The pressed comparison uses PRESSED styles, and the selected one (popup open) uses HOVER
        // styles.
        if (pressedComparison != null) {
            CalculatedComparison.addStyle(styles, pressedComparison, CalculatedComparison.ComparisonStyle.PRESSED, CalculatedCandlePoint.CandlePointStyle.PRESSED);
        }
        if (selectedComparison != null) {
            CalculatedComparison.addStyle(styles, selectedComparison, CalculatedComparison.ComparisonStyle.HOVER, CalculatedCandlePoint.CandlePointStyle.HOVER_COMPARISON);
        }
    }

    /**
     * Moves the comparison from pressed to selected. It offers one item for each other type that
     * pattern.checkReplace accepts, then always a delete item, and shows the popup under the
     * label's bottom center.
     */
    private void labelClick(JComponent invoker, CalculatedComparison comparison) {
        selectedComparison = comparison;
        pressedComparison = null;
        needRepaint();

        JPopupMenu popupMenu = new JPopupMenu();

        boolean atLeastOneAdded = false;
        // The lambdas capture target and replacement as they are now, so a menu action works on
        // the condition that existed when the menu opened.
        ComparisonCondition target = selectedComparison.getUnderlying();
        for (ComparisonCondition.ComparisonType type : ComparisonCondition.ComparisonType.valuesOrderedForUI()) {
            if (type == target.getType()) {
                continue;
            }

            ComparisonCondition replacement = target.withType(type);
            if (!pattern.checkReplace(target, replacement)) {
                continue;
            }

            JMenuItem replaceComparison = MenuUtils.createComparisonMenuItem(type, lafOwner);
            replaceComparison.addActionListener(e -> pattern.replace(target, replacement));
            popupMenu.add(replaceComparison);
            atLeastOneAdded = true;
        }

        // The separator only appears when at least one replace item sits above the delete item.
        if (atLeastOneAdded) {
            popupMenu.addSeparator();
        }

        JMenuItem deleteComparison = new JMenuItem(StringConstants.DELETE_BUTTON);
        deleteComparison.addActionListener(e -> pattern.remove(target));
        popupMenu.add(deleteComparison);

        Point p = selectedComparison.getLabel().getBottomCenter();
        popupMenu.show(invoker, p.x, p.y);
    }

    private void reset() {
        // Repaints only when something was actually highlighted, so repeated resets cost nothing.
        if (pressedComparison != null || selectedComparison != null) {
            pressedComparison = null;
            selectedComparison = null;
            needRepaint();
        }
    }

    private static boolean isIgnored(MouseEvent event) {
        return MouseUtils.isMouseMovement(event.getID()) || MouseUtils.isLeftButtonReleased(event);
    }
}
