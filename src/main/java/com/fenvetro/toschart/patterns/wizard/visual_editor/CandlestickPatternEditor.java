package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Editor of {@link CandlestickPattern}.
 */
public final class CandlestickPatternEditor
    implements ModelListener<CandlestickPattern.PatternEvent>, YAxisBoundsProvider {

    private final CandlestickPattern pattern;
    private final ListenersHandler<Event> listeners = new ListenersHandler<>();
    private CalculatedCandlestickPattern calculatedPattern;

    private final PatternItemAdder patternItemAdder;
    private final List<EditorPart> editorParts;
    private final List<EditorPart> mutuallyExclusive;
    private final CandlePointsDisplayer candlePointsDisplayer;

    public CandlestickPatternEditor(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        // Requires a consistent pattern; this is checked only when assertions are enabled.
        assert pattern.calculate().getType() == CandlestickPatternSimplexSolver.Result.Type.CONSISTENT;
        this.pattern = pattern;
        // Fill displayed parts collections
        patternItemAdder = new PatternItemAdder(pattern, lafOwner);

        PatternHighlighter patternHighlighter = new PatternHighlighter();
        ConditionAdder conditionAdder = new ConditionAdder(pattern, lafOwner);
        PatternItemMenu patternItemMenu = new PatternItemMenu(pattern);
        ComparisonMenu comparisonMenu = new ComparisonMenu(pattern, lafOwner);
        PatternItemMover patternItemMover = new PatternItemMover(pattern);
        candlePointsDisplayer = new CandlePointsDisplayer();

        // Order matters: collectStyles lets the first active part in this list supply the styles
        // alone.
        editorParts = Collections.unmodifiableList(Arrays.asList(new EditorPart[]{patternItemAdder, patternHighlighter,
            candlePointsDisplayer, conditionAdder, patternItemMenu, comparisonMenu, patternItemMover}));
        // The item adder is left out here because getPaintables always adds it, whatever the
        // state.
        mutuallyExclusive = Collections.unmodifiableList(Arrays.asList(new EditorPart[]{patternHighlighter,
            candlePointsDisplayer, conditionAdder, patternItemMenu, comparisonMenu, patternItemMover}));

        for (EditorPart editorPart : editorParts) {
            // Any change in a part only triggers a repaint; the pattern is not recalculated.
            editorPart.addModelListener(event -> needRepaint());
        }

        // Calculates before listening, so calculatedPattern and every part are set up before the
        // first pattern event arrives.
        onPatternEvent();
        pattern.addModelListener(this);
    }

    /**
     * Candlestick pattern editor parts for the classes that should handle external events (mouse move, mouse clicked).
     * @return editor parts
     */
    Collection<EditorPart> getEditorParts() {
        return editorParts;
    }

    void addModelListener(ModelListener<Event> listener) {
        listeners.addListener(listener);
    }

    @Override
    public void onModelChange(CandlestickPattern.PatternEvent event) {
        // New-settings events are ignored. Every other kind recalculates and repaints.
        event.consume(change -> onPatternEvent(), adjustment -> onPatternEvent(), newSettings -> {},
            extremumAdjustment -> onPatternEvent(), comparisonAdjustment -> onPatternEvent());
    }

    private void onPatternEvent() {
        // Every part is updated with the same calculated pattern before the repaint is requested.
        calculatedPattern = pattern.calculate().getCalculatedPattern();
        for (EditorPart editorPart : editorParts) {
            editorPart.update(calculatedPattern);
        }
        needRepaint();
    }

    /**
     * <code>Paintable</code>s for painting in queue.
     * @return list of paintables
     */
    Collection<Paintable> getPaintables() {
        // Should be ordered by depth on screen
        List<Paintable> paintables = new ArrayList<>(calculatedPattern.getPaintables());

        // At most one part is expected to be active. If several are, findAny does not promise
        // which one is painted.
        Optional<EditorPart> active = mutuallyExclusive.stream().filter(EditorPart::isActive).findAny();
        if (active.isPresent()) {
            paintables.add(active.get());
        } else {
            // When no part is active, all exclusive parts are painted.
            paintables.addAll(mutuallyExclusive);
        }
        paintables.add(patternItemAdder);
        // The grid is built anew on each call, sized by the current item count, and painted last.
        paintables.add(new VisualEditorGrid(calculatedPattern.getCalculatedPatternItems().size()));
        return paintables;
    }

    /**
     * Get calculated pattern items.
     * @return calculated pattern items
     */
    List<CalculatedPatternItem> getCalculatedPatternItems() {
        return calculatedPattern.getCalculatedPatternItems();
    }

    /**
     * Get painting styles by current editor state and mouse cursor position.
     * @param cursor mouse cursor position
     * @param converters converters
     * @return styles of painted items
     */
    PatternWizardStyles collectStyles(Point cursor, Converters converters) {
        PatternWizardStyles styles = new PatternWizardStyles();
        for (EditorPart editorPart : editorParts) {
            if (editorPart.isActive()) {
                editorPart.addStyles(styles, cursor, converters);
                // Candle points used by conditions are styled even while another part is active.
                // The rest of the list is skipped.
                addMandatoryStyles(styles, cursor, converters);
                return styles;
            }
        }
        // When no part is active, every part contributes styles in list order.
        for (EditorPart editorPart : editorParts) {
            editorPart.addStyles(styles, cursor, converters);
        }
        return styles;
    }

    /**
     * Calculates maximum X in pixels.
     * @param simpleXAxisConverter X-axis converter
     * @return maximum X in pixels
     */
    int getMaxX(SimpleXAxisConverter simpleXAxisConverter) {
        return patternItemAdder.getMaxX(simpleXAxisConverter);
    }

    @Override
    public double getMinY() {
        return calculatedPattern.getMinY();
    }

    @Override
    public double getMaxY() {
        return calculatedPattern.getMaxY();
    }

    private void needRepaint() {
        listeners.fireEvent(Event.NEED_REPAINT);
    }

    /**
     * This method adds styles that should be added to collection even some editor part is active.
     * @param styles styles to update
     * @param cursor cursor to perform mouse over search
     * @param converters converters
     */
    private void addMandatoryStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
        candlePointsDisplayer.addStyles(styles, cursor, converters);
    }

    enum Event {
        NEED_REPAINT
    }

}
