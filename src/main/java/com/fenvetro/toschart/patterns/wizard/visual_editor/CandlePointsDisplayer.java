/*
 * Editor part that keeps every candle point named by a condition visible by giving it the REGULAR
 * style. update caches the comparisons and extremum conditions from the latest calculated pattern,
 * and addStyles reads those caches. update must therefore run before addStyles. The part ignores
 * mouse events, never reports itself active and paints nothing.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;

/**
 * <code>CandlePointsDisplayer</code> always displays candle points which are registered as subjects of some
 * conditions.
 */
final class CandlePointsDisplayer extends EditorPart {

    private Collection<CalculatedComparison> comparisons;

    private Collection<CalculatedExtremumCondition> extremumConditions;

    @Override
    void update(CalculatedCandlestickPattern calculatedPattern) {
        comparisons = calculatedPattern.getCalculatedComparisons();
        extremumConditions = calculatedPattern.getCalculatedExtremumConditions();
    }

    @Override
    void process(MouseEvent event, Converters converters) {

    }

    @Override
    void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
        // Mark every candle point used by a condition as regular
        for (CalculatedComparison comparison : comparisons) {
            // Both endpoints of each comparison are marked.
            styles.addStyle(comparison.getFrom(), CalculatedCandlePoint.CandlePointStyle.REGULAR);
            styles.addStyle(comparison.getTo(), CalculatedCandlePoint.CandlePointStyle.REGULAR);
        }

        for (CalculatedExtremumCondition extremumCondition : extremumConditions) {
            // For an extremum condition, the point is looked up on the target item by the candle
            // point type derived from the condition's type.
            styles.addStyle(extremumCondition.getTarget().getCandlePoint(
                extremumCondition.getUnderlying().getType().getCandlePointType()),
                CalculatedCandlePoint.CandlePointStyle.REGULAR);
        }
    }

    @Override
    boolean isActive() {
        return false;
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return 0;
    }

    @Override
    public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {

    }

    @Override
    void focusLost() {

    }

}
