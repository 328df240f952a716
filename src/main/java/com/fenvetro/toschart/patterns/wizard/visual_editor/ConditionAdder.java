/*
 * Lets the user add conditions by dragging from one candle point. Dropping on a second point opens
 * a popup of comparison types, and dropping on a "highest" or "lowest" band at the top or bottom
 * of the view adds an extremum condition. process drives a four-state machine, storing the
 * dragged-from point in first and the drop point in second, and reset returns it to START. update
 * refills candlePoints from each calculated pattern. addStyles, paint and getCurrentCursorStyle
 * read the current state to highlight eligible points, draw the bands and the drag line, and
 * choose the cursor. CandlestickPattern decides what is legal through isAllowedComparison,
 * areCandlePointsOccupied, checkAdd and its extremum queries.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePoint;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.patterns.wizard.model.ComparisonCondition;
import com.fenvetro.toschart.patterns.wizard.model.ExtremumCondition;
import com.fenvetro.toschart.patterns.wizard.model.PatternItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

/**
 * Condition Adder part of Pattern Wizard - allows to add {@link ComparisonCondition}s and {@link ExtremumCondition}s to pattern.
 */
final class ConditionAdder extends EditorPart {
    private static final String HIGHEST = LocalizerHook.getString_u("toschart.patterns.wizard.visual_editor.ConditionAdder.Highest", "highest");
    private static final String LOWEST = LocalizerHook.getString_u("toschart.patterns.wizard.visual_editor.ConditionAdder.Lowest", "lowest");
    private static final String DROP_HERE = LocalizerHook.getString_u("toschart.patterns.wizard.visual_editor.ConditionAdder.DropHere", "Drop here to set as %s");

    /**
     * Sizes are given in font-size units and turned into pixels with
     * FontSizeConverter.convertFontSizeToPixels, so they scale with the font.
     */
    private static final float HIGHLIGHT_RADIUS_FONT_SIZE = 0.6f;
    private static final float HIGHLIGHT_STROKE_FONT_SIZE = 0.1f;
    private static final float LINE_FONT_SIZE = 0.1f;
    static final float DROP_TARGET_HEIGHT_FONT_SIZE = 3.0f;
    private static final float BORDER_WIDTH_FONT_SIZE = 0.2f;

    private enum State {
        START,             // nothing
        POSSIBLE_DRAG,     // left click while hovering over eligible PiHlocCandlePoint
        FIRST_SELECTED,    // dragged from point
        SECOND_SELECTED    // dropped over second point, comparison type popup shown
    }

    private final CandlestickPattern pattern;
    private final PatternWizardLafOwner lafOwner;

    /**
     * Moves START → POSSIBLE_DRAG on a press over a point, → FIRST_SELECTED on the first drag, →
     * SECOND_SELECTED on a valid drop over a point; reset brings it back to START.
     */
    private State state = State.START;
    // first candle point (of relation)
    private CalculatedCandlePoint first;
    // second candle point (of relation)
    private CalculatedCandlePoint second;
    // all candle points of the calculated pattern
    private final Collection<CalculatedCandlePoint> candlePoints = new ArrayList<>();
    /**
     * The two bands that turn a drop into an extremum condition; drop tests them with
     * MouseUtils.find.
     */
    private final Collection<DropTarget> dropTargets = Arrays.asList(
        new HighestDropTarget(),
        new LowestDropTarget());

    // whether a candle point is under the cursor (tracked in START state)
    private boolean hoverCandlePoint;

    ConditionAdder(CandlestickPattern pattern, PatternWizardLafOwner lafOwner) {
        this.pattern = pattern;
        this.lafOwner = lafOwner;
    }

    @Override
    void update(CalculatedCandlestickPattern calculatedPattern) {
        // Only pattern items that have HLOC data contribute candle points; clearing first keeps
        // points from the old calculation out.
        candlePoints.clear();
        for (CalculatedPatternItem calculatedPatternItem : calculatedPattern.getCalculatedPatternItems()) {
            calculatedPatternItem.ifWithHloc(calculatedPatternItemWithHloc ->
                candlePoints.addAll(calculatedPatternItemWithHloc.getCandlePoints()));
        }
    }

    @Override
    public void process(MouseEvent event, Converters converters) {
        // An event already consumed elsewhere cancels any drag or open selection.
        if (event.isConsumed()) {
            reset();
            return;
        }

        switch (state) {
            case START:
                // The hover flag is refreshed on every START event, even one that is not a press,
                // so the cursor style follows the mouse.
                hoverCandlePoint = MouseUtils.find(candlePoints, event.getPoint(), converters).isPresent();

                if (!MouseUtils.isLeftButtonPressed(event)) {
                    break;
                }

                possibleDrag(event, converters);
                break;
            case POSSIBLE_DRAG:
                // A release or any other event before movement cancels, so a plain click on a
                // point never starts a drag.
                if (!MouseUtils.isLeftButtonDragged(event)) {
                    reset();
                    break;
                }

                startDrag(event);
                break;
            case FIRST_SELECTED:
                // Drags are consumed so the line keeps repainting, a release tries to drop, and
                // any other event is ignored.
                if (MouseUtils.isLeftButtonDragged(event)) {
                    continueDrag(event);
                    break;
                }
                if (MouseUtils.isLeftButtonReleased(event)) {
                    drop(event, converters);
                }
                break;
            case SECOND_SELECTED:
                // While the type popup is open any button press cancels; picking an enabled item
                // also resets through its listener.
                if (MouseUtils.isButtonPressed(event)) {
                    reset();
                }
                break;
            default:
                throw new IllegalStateException("Unhandled State enum value: " + state);
        }

    }

    @Override
    void focusLost() {
        reset();
    }

    @Override
    CursorStyle getCurrentCursorStyle() {
        switch (state) {
            case START:
                return hoverCandlePoint ? CursorStyle.DRAGGABLE : CursorStyle.NONE;

            case POSSIBLE_DRAG:
            case FIRST_SELECTED:
                return CursorStyle.DRAG_IN_PROGRESS;

            case SECOND_SELECTED:
                return CursorStyle.NONE;

            default:
                throw new IllegalStateException("Unhandled State enum value: " + state);
        }
    }

    @Override
    public boolean isActive() {
        // POSSIBLE_DRAG is not active: the part only claims priority once the mouse has moved or
        // the popup is shown.
        return (state == State.FIRST_SELECTED || state == State.SECOND_SELECTED);
    }

    @Override
    public int getPriority(PatternWizardStyles styles) {
        return isActive() ? CONDITION_ADDER : 0;
    }

    /**
     * Paints drop targets and a drag'n'drop line
     */
    @Override
    public void paint(Graphics2D g2, Converters converters, Point cursor, PatternWizardLafOwner lafOwner) {
        // While dragging it draws the bands and a line to the cursor; while the popup is open it
        // draws a line to the chosen second point.
        switch (state) {
            case START:
            case POSSIBLE_DRAG:
                return;
            case FIRST_SELECTED:
                dropTargets.forEach(t -> t.paint(g2, converters, cursor, lafOwner));
                paintLineFirstToCursor(g2, cursor, lafOwner);
                break;
            case SECOND_SELECTED:
                paintLineFirstToSecond(g2, lafOwner);
                break;
            default:
                throw new IllegalStateException("Unhandled State enum value: " + state);
        }
    }

    @Override
    void addStyles(PatternWizardStyles styles, Point cursor, Converters converters) {
        switch (state) {
            case START: {
                // In START only the points in the column under the cursor are marked, found by
                // converting cursor x to a column index.
                int cursorColumnIndex = converters.getXConverter().pixelToIndex(cursor.x);
                addStyleFilteredCandlePoints(styles, cursor, converters, candleUnderMouse(cursorColumnIndex));
                break;
            }
            case POSSIBLE_DRAG:
                addStyleFirst(styles);
                break;
            case FIRST_SELECTED: {
                addStyleFirst(styles);
                // While dragging, candidates are points whose column the pattern allows to compare
                // with first's column and whose pair with first is not yet occupied.
                int firstCandleIndex = first.getPatternItem().getIndex();
                addStyleFilteredCandlePoints(styles, cursor, converters, allowedCandles(firstCandleIndex));
                break;
            }
            case SECOND_SELECTED:
                addStyleFirst(styles);
                addStyleSecond(styles);
                break;
            default:
                // do nothing
        }
    }

    /**
     * Marks every point that passes the predicate as REGULAR, then marks the one under the cursor
     * as HOVER.
     */
    private void addStyleFilteredCandlePoints(
        PatternWizardStyles styles, Point cursor, Converters converters, Predicate<CalculatedCandlePoint> predicate)
    {
        List<CalculatedCandlePoint> toPaint = candlePoints.stream()
            .filter(predicate)
            .collect(Collectors.toList());

        for (CalculatedCandlePoint ccp : toPaint) {
            styles.addStyle(ccp, CalculatedCandlePoint.CandlePointStyle.REGULAR);
        }

        Optional<CalculatedCandlePoint> underCursor = MouseUtils.find(toPaint, cursor, converters);
        underCursor.ifPresent(ccp -> {
            // The state test also keeps checkSecondCandidate, which asserts FIRST_SELECTED, from
            // running in START.
            if (state == State.FIRST_SELECTED && !checkSecondCandidate(ccp)) {
                // this pair of candle points is already occupied
                return;
            }
            styles.addStyle(ccp, CalculatedCandlePoint.CandlePointStyle.HOVER);
        });
    }

    @NotNull
    private static Predicate<CalculatedCandlePoint> candleUnderMouse(int cursorColumnIndex) {
        return ccp -> ccp.getPatternItem().getIndex() == cursorColumnIndex;
    }

    @NotNull
    private Predicate<CalculatedCandlePoint> allowedCandles(int firstCandleIndex) {
        return ccp -> pattern.isAllowedComparison(firstCandleIndex, ccp.getPatternItem().getIndex())
            && checkSecondCandidate(ccp);
    }

    /**
     * Converts both points to model CandlePoints and asks the pattern whether a condition already
     * uses that pair; first must be set.
     */
    private boolean checkSecondCandidate(CalculatedCandlePoint secondCandidate) {
        assert state == State.FIRST_SELECTED && first != null;
        return !pattern.areCandlePointsOccupied(fromCalculatedCandlePoint(first), fromCalculatedCandlePoint(secondCandidate));
    }

    private void addStyleFirst(PatternWizardStyles styles) {
        assert first != null;
        styles.addStyle(first, CalculatedCandlePoint.CandlePointStyle.PRESSED);
    }

    private void addStyleSecond(PatternWizardStyles styles) {
        assert second != null;
        styles.addStyle(second, CalculatedCandlePoint.CandlePointStyle.PRESSED);
    }

    private void paintLineFirstToCursor(Graphics2D g2, Point cursor, PatternWizardLafOwner lafOwner) {
        paintLineFirstTo(g2, cursor, lafOwner);
    }

    private void paintLineFirstToSecond(Graphics2D g2, PatternWizardLafOwner lafOwner) {
        paintLineFirstTo(g2, second.getCenter(), lafOwner);
    }

    private void paintLineFirstTo(Graphics2D g2, Point p2, PatternWizardLafOwner lafOwner) {
        Point p1 = first.getCenter();

        Color lineColor = lafOwner.getPatternWizardLaf().getComparisonAdderHighlightColor();

        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        g2.setStroke(new BasicStroke(fontSizeConverter.convertFontSizeToPixels(LINE_FONT_SIZE)));
        g2.setColor(lineColor);

        // The line ends on the circle around p2 rather than at its center. For example, with
        // p1=(0,0), p2=(30,40) and radius 10, dist is 50, and the end is (30-6, 40-8) = (24,32),
        // exactly 10 px from p2.
        float xOffset = p1.x - p2.x;
        float yOffset = p1.y - p2.y;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        // When the cursor sits exactly on first's center, dist is 0; skipping the line avoids
        // dividing by zero, and only the circle is drawn.
        if (dist > 0) {
            int radius = fontSizeConverter.convertFontSizeToPixels(HIGHLIGHT_RADIUS_FONT_SIZE);
            // point on P2->P1 vector, radius away from P2
            float x = p2.x + ((radius / dist) * xOffset);
            float y = p2.y + ((radius / dist) * yOffset);
            g2.drawLine(p1.x, p1.y, (int) x, (int) y);
        }

        paintHighlightCircle(g2, p2, lafOwner);
    }

    private void possibleDrag(MouseEvent event, Converters converters) {
        assert state == State.START;
        Point cursor = event.getPoint();

        // A press that misses every candle point leaves the state at START and the event
        // unconsumed for other parts.
        Optional<CalculatedCandlePoint> clickable = MouseUtils.find(candlePoints, cursor, converters);
        if (!clickable.isPresent()) {
            return;
        }

        event.consume();
        first = clickable.get();
        state = State.POSSIBLE_DRAG;
        needRepaint();
    }

    private void startDrag(MouseEvent event) {
        // The first drag event after the press promotes the drag to FIRST_SELECTED.
        state = State.FIRST_SELECTED;
        continueDrag(event);
    }

    private void continueDrag(MouseEvent event) {
        event.consume();
        needRepaint();
    }

    private void drop(MouseEvent event, Converters converters) {
        // A band drop is tried first. Otherwise the column must be allowed, a point must be under
        // the cursor, and the pair must be free; any failed check resets.
        event.consume();
        if (addExtremum(event, converters)) {
            reset();
            return;
        }

        {
            // Tries to choose candle point
            int cursorColumnIndex = converters.getXConverter().pixelToIndex(event.getX());
            // The column test runs before the point lookup, so a drop on a disallowed column
            // cancels even if a point is there.
            if (!pattern.isAllowedComparison(first.getPatternItem().getIndex(), cursorColumnIndex)) {
                reset();
                return;
            }

            Optional<CalculatedCandlePoint> clickable = MouseUtils.find(candlePoints, event.getPoint(), converters);
            if (!clickable.isPresent()) {
                reset();
                return;
            }

            CalculatedCandlePoint candlePoint = clickable.get();
            if (!checkSecondCandidate(candlePoint)) {
                reset();
                return;
            }

            selectSecond(event, candlePoint);
        }
    }

    /**
     * Returns true only when a condition was actually added. A band hit whose checkAdd is empty
     * returns false, and drop then finds no point and resets.
     */
    private boolean addExtremum(MouseEvent event, Converters converters) {
        // Tries to choose extremum from drag target
        Optional<DropTarget> maybeDropTarget = MouseUtils.find(dropTargets, event.getPoint(), converters);
        Optional<CalculatedCandlePoint> maybeCandlePoint = MouseUtils.find(candlePoints, event.getPoint(), converters);
        // Consider only case when only dropTarget is present, not both - on a plateau.
        // Otherwise, candle point has precedence
        if (maybeDropTarget.isPresent() && !maybeCandlePoint.isPresent()) {
            DropTarget dropTarget = maybeDropTarget.get();
            Optional<ExtremumCondition> candidate = dropTarget.checkAdd();
            if (!candidate.isPresent()) {
                return false;
            }
            pattern.add(candidate.get());
            return true;
        }
        return false;
    }

    /**
     * The state is set before chooseComparisonType, which asserts SECOND_SELECTED.
     */
    private void selectSecond(MouseEvent event, CalculatedCandlePoint selected) {
        assert pattern.isAllowedComparison(first.getPatternItem().getIndex(), selected.getPatternItem().getIndex()) :
            "Trying to add illegal comparison: [" + first + " to " + selected + "]";
        second = selected;
        state = State.SECOND_SELECTED;
        chooseComparisonType(event);
        needRepaint();
    }

    private static CandlePoint fromCalculatedCandlePoint(CalculatedCandlePoint ccp) {
        return new CandlePoint(ccp.getPatternItem().getUnderlying(), ccp.getType());
    }

    /**
     * Lists every comparison type from first to second. Types that pattern.checkAdd rejects stay
     * visible but disabled, with no listener, and an enabled choice adds the condition and resets.
     */
    private void chooseComparisonType(MouseEvent event) {
        assert state == State.SECOND_SELECTED;
        JPopupMenu popupMenu = new JPopupMenu();

        CandlePoint from = fromCalculatedCandlePoint(first);
        CandlePoint to = fromCalculatedCandlePoint(second);

        for (ComparisonCondition.ComparisonType type : ComparisonCondition.ComparisonType.valuesOrderedForUI()) {
            JMenuItem addComparison = MenuUtils.createComparisonMenuItem(type, lafOwner);

            ComparisonCondition comparison = new ComparisonCondition(from, type, to);

            boolean enabled = pattern.checkAdd(comparison);
            if (enabled) {
                addComparison.addActionListener(e -> {
                    pattern.add(comparison);
                    reset();
                });
            }

            addComparison.setEnabled(enabled);

            popupMenu.add(addComparison);
        }

        Point p = second.getCenter();
        popupMenu.show(event.getComponent(), p.x, p.y);
    }

    private void reset() {
        // need to check in case of focusLost() after reset
        if (state == State.START) {
            return;
        }

        state = State.START;
        first = null;
        second = null;
        needRepaint();
    }

    private static void paintHighlightCircle(Graphics2D g2, Point center, PatternWizardLafOwner lafOwner) {
        Color highlightCircleColor = lafOwner.getPatternWizardLaf().getComparisonAdderHighlightColor();

        // circle around the end point of the line
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        g2.setStroke(new BasicStroke(fontSizeConverter.convertFontSizeToPixels(HIGHLIGHT_STROKE_FONT_SIZE)));
        g2.setColor(highlightCircleColor);

        // Uses the same radius as paintLineFirstTo so the line ends on the circle's edge.
        int radius = fontSizeConverter.convertFontSizeToPixels(HIGHLIGHT_RADIUS_FONT_SIZE);
        g2.drawOval(center.x - radius, center.y - radius, 2 * radius, 2 * radius);
    }

    /**
     * A screen band that becomes an extremum condition for first's pattern item. Its shape is only
     * set when paint shows it, so isMouseOver is false until then.
     */
    private abstract class DropTarget implements Clickable {
        // null means that target is not present on screen
        private Rectangle shape;

        abstract ExtremumCondition.Type type();

        abstract String text();

        abstract Rectangle getShape(Graphics2D g2, Converters converters,
            PatternWizardLafOwner lafOwner);

        final CandlePointType candlePointType() {
            return type().getCandlePointType();
        }

        /**
         * Yields a condition only when first's point type matches this band's candle point type,
         * the item has no such extremum yet, and the pattern finds a consistent length.
         */
        final Optional<ExtremumCondition> checkAdd() {
            assert state == State.FIRST_SELECTED;
            if (first.getType() != candlePointType()) {
                // targets doesn't correspond
                return Optional.empty();
            }

            PatternItem.PatternItemWithHloc target = first.getPatternItem().getUnderlying();
            if (pattern.isExtremumDefined(target, type())) {
                // already defined
                return Optional.empty();
            }

            Optional<Integer> consistentLength = pattern.findConsistentExtremumLength(target, type());
            if (!consistentLength.isPresent()) {
                return Optional.empty();
            }

            return Optional.of(create(target, consistentLength.get()));
        }

        public final void paint(Graphics2D g2,
            Converters converters,
            Point cursor,
            PatternWizardLafOwner lafOwner)
        {
            assert state == State.FIRST_SELECTED;
            // A band that cannot add anything for the current first point is not drawn and its
            // shape is not updated.
            if (!checkAdd().isPresent()) {
                return;
            }

            shape = getShape(g2, converters, lafOwner);

            PatternWizardLaf patternWizardLaf = lafOwner.getPatternWizardLaf();
            // background
            g2.setColor(patternWizardLaf.getDropTargetFillColor());
            g2.fill(shape);

            // border
            g2.setColor(patternWizardLaf.getDropTargetBorderColor());
            int borderWidth = lafOwner.getFontSizeConverter().convertFontSizeToPixels(BORDER_WIDTH_FONT_SIZE);
            // A dashed border of 8 px on, 5 px off.
            g2.setStroke(new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, new float[] {8.0f, 5.0f}, 0.0f));
            // The stroke is centered on the outline, so the rectangle is inset by half the border
            // width to keep the dashes inside the filled area; a 4 px border insets it by 2 on
            // each side and shrinks it by 4.
            Rectangle betterDrawShape = new Rectangle(
                shape.x + borderWidth / 2,
                shape.y + borderWidth / 2,
                shape.width - borderWidth,
                shape.height - borderWidth);
            g2.draw(betterDrawShape);

            // text
            int centerY = (int) shape.getCenterY();
            int centerX = (int) shape.getCenterX();
            // Fills the DROP_HERE template with this band's word, highest or lowest.
            String dropHereText = String.format(DROP_HERE, text());
            PaintUtils.paintCenteredText(g2, centerX, centerY, dropHereText, patternWizardLaf.getDropHereFont(), patternWizardLaf.getDropHereTextColor());
        }

        @Override
        public final boolean isMouseOver(Point cursor, Converters converters) {
            return shape != null && shape.contains(cursor);
        }

        private ExtremumCondition create(PatternItem.PatternItemWithHloc target, int length) {
            return type().createExtremumCondition(target, length);
        }
    }

    private static int calculateDropTargetHeight(PatternWizardLafOwner lafOwner) {
        return lafOwner.getFontSizeConverter().convertFontSizeToPixels(DROP_TARGET_HEIGHT_FONT_SIZE);
    }

    private class HighestDropTarget extends DropTarget {
        @Override
        ExtremumCondition.Type type() {
            return ExtremumCondition.Type.HIGHEST;
        }

        @Override
        String text() {
            return HIGHEST;
        }

        @Override
        Rectangle getShape(Graphics2D g2, Converters converters, PatternWizardLafOwner lafOwner) {
            Rectangle viewRect = converters.getXConverter().getViewRectangle();
            // The highest band spans the view rectangle's x range at the very top of the editor.
            return new Rectangle(viewRect.x, 0, viewRect.width, calculateDropTargetHeight(lafOwner));
        }
    }

    private class LowestDropTarget extends DropTarget {
        @Override
        ExtremumCondition.Type type() {
            return ExtremumCondition.Type.LOWEST;
        }

        @Override
        String text() {
            return LOWEST;
        }

        @Override
        Rectangle getShape(Graphics2D g2, Converters converters, PatternWizardLafOwner lafOwner) {
            int dropTargetHeight = calculateDropTargetHeight(lafOwner);
            int visualEditorHeight = converters.getYConverter().getHeight();
            Rectangle viewRect = converters.getXConverter().getViewRectangle();
            // The lowest band sits at the bottom: for an editor 400 px high and a 36 px band, it
            // starts at y = 364.
            return new Rectangle(viewRect.x, visualEditorHeight - dropTargetHeight, viewRect.width, dropTargetHeight);
        }
    }
}
