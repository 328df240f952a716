/*
 * Builds the full, ordered set of drawing action creators used by ActiveDrawingsMenuCreator. The
 * edit, activate, duplicate and delete actions apply to every drawing. The rest pair an action
 * with a filter on drawing type and state, so each item appears only on drawings where it would
 * change something. Show/hide and extend/cancel pairs come from one factory per family, and flags
 * choose which side of the state is tested and set.
 */
package com.fenvetro.toschart.control.menu.drawings;

import com.fenvetro.toschart.actions.ActionItem;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.HorizontalRaysActionsExecutor;
import com.fenvetro.toschart.drawings.LinesGroupDrawing;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.VerticalRaysActionsExecutor;
import com.fenvetro.toschart.model.Commands;

import java.util.Collection;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;

class DrawingMenuUtils {
    /**
     * Orders creators by their ActionItem. Because the set is a TreeSet, add drops a creator whose
     * ActionItem compares equal to one already present, so only the first creator at each rank is
     * kept.
     */
    private static final Comparator<DrawingActionMenuCreator> ACTION_COMPARATOR =
            (o1, o2) -> ActionItem.ACTION_COMPARATOR.compare(o1.getActionItem(), o2.getActionItem());

    private DrawingMenuUtils() {}

    public static NavigableSet<DrawingActionMenuCreator> collectMenuCreators(ChartContext context) {
        Commands commands = context.getCommands();
        // The insertion order below does not affect the final menu, because iteration follows
        // ACTION_COMPARATOR.
        NavigableSet<DrawingActionMenuCreator> sections = new TreeSet<>(ACTION_COMPARATOR);
        sections.add(new RegularDrawingActionMenuCreator(ActionItem.EDIT_DRAWING, Drawing::showFormatDrawingDialog));
        sections.add(new RegularDrawingActionMenuCreator(ActionItem.ACTIVATE_DRAWING, commands::activateDrawing));
        sections.add(new RegularDrawingActionMenuCreator(ActionItem.DUPLICATE_DRAWING, Drawing::executeDuplicateAction));
        sections.add(new RegularDrawingActionMenuCreator(ActionItem.DELETE_DRAWING, commands::removeDrawing));
        sections.add(new ChangeArrowActionMenuCreator());
        sections.add(new RedrawAsChannelActionMenuCreator(context));
        sections.add(new CreateAlertActionMenuCreator(context));
        sections.add(createHideCurveMenuSection());

        addTextNoteSections(sections, commands);
        addHorizontalRaysSections(sections);
        addVerticalRaysSections(sections);

        return sections;
    }

    private static RegularDrawingActionMenuCreator createHideCurveMenuSection() {
        return new RegularDrawingActionMenuCreator(ActionItem.HIDE_CURVE,
                Drawing::hideCurveUnderMouse, d -> d instanceof LinesGroupDrawing && d.getCurveUnderMouse() != null);
    }

    private static void addTextNoteSections(Collection<DrawingActionMenuCreator> sections, Commands commands) {
        sections.add(new RegularDrawingActionMenuCreator(ActionItem.CHANGE_NOTE,
                d -> commands.editTextNote((TextNote) d), d -> d instanceof TextNote));

        sections.add(createShowArrowSection(ActionItem.SHOW_ARROW, true, commands));
        sections.add(createShowArrowSection(ActionItem.HIDE_ARROW, false, commands));
        sections.add(createTextNoteModeFunction(ActionItem.SHOW_FIRST_LINE_ONLY,
                TextNote.TextNoteDisplayMode.FIRST_LINE_ONLY, commands));
        sections.add(createTextNoteModeFunction(ActionItem.SHOW_FULL_TEXT,
                TextNote.TextNoteDisplayMode.FULL_TEXT, commands));
        sections.add(createTextNoteModeFunction(ActionItem.SHOW_ICON_ONLY,
                TextNote.TextNoteDisplayMode.ICON_ONLY, commands));
    }

    private static RegularDrawingActionMenuCreator createShowArrowSection(ActionItem actionItem,
                                                                          boolean show, Commands commands) {
        // show is the state the item leads to: for SHOW_ARROW (show=true) the item appears only on
        // notes whose arrow is hidden, and choosing it calls setHideArrow(false, note).
        return new RegularDrawingActionMenuCreator(actionItem,
                d -> commands.setHideArrow(!show, (TextNote) d),
                d -> d instanceof TextNote && ((TextNote) d).isShowArrow() != show);
    }

    private static RegularDrawingActionMenuCreator createTextNoteModeFunction(ActionItem actionItem,
                                                                              TextNote.TextNoteDisplayMode mode,
                                                                              Commands commands) {
        // Each display-mode item appears only on notes not already in that mode, so a note in one
        // of these three modes sees the other two.
        return new RegularDrawingActionMenuCreator(actionItem,
                d -> commands.changeTextNoteDisplayMode((TextNote) d, mode),
                d -> d instanceof TextNote && ((TextNote) d).getDisplayMode() != mode);
    }

    private static void addHorizontalRaysSections(Collection<DrawingActionMenuCreator> sections) {
        // The four items cover both sides: extend=true offers extension where the ray is absent,
        // and extend=false offers cancellation where it is present.
        sections.add(createHorizontalRayFunction(ActionItem.EXTEND_TO_RIGHT, true, true));
        sections.add(createHorizontalRayFunction(ActionItem.CANCEL_RIGHT_EXTENSION, false, true));
        sections.add(createHorizontalRayFunction(ActionItem.EXTEND_TO_LEFT, true, false));
        sections.add(createHorizontalRayFunction(ActionItem.CANCEL_LEFT_EXTENSION, false, false));
    }

    private static RegularDrawingActionMenuCreator createHorizontalRayFunction(ActionItem actionItem,
                                                                               boolean extend, boolean right) {
        Predicate<Drawing> filter = d -> {
            if (!(d instanceof HorizontalRaysActionsExecutor)) {
                return false;
            }

            HorizontalRaysActionsExecutor drawing = (HorizontalRaysActionsExecutor) d;
            // A side the drawing does not support is never offered, whatever its ray state.
            if ((right && !drawing.supportRightRay()) || (!right && !drawing.supportLeftRay())) {
                return false;
            }

            boolean hasRay = right ? drawing.isRightRay() : drawing.isLeftRay();
            // Example: EXTEND_TO_RIGHT (extend=true, right=true) on a drawing without a right ray
            // gives hasRay=false, and true != false shows the item; once the ray exists, the
            // cancel item shows instead.
            return extend != hasRay;
        };

        Consumer<Drawing> actionConsumer = d -> {
            HorizontalRaysActionsExecutor drawing = (HorizontalRaysActionsExecutor) d;
            if (right) {
                drawing.setRightRay(extend);
            } else {
                drawing.setLeftRay(extend);
            }
            // Called after the setter in both branches, so it sees the updated ray flag.
            drawing.afterRayChanged();
        };
        return new RegularDrawingActionMenuCreator(actionItem, actionConsumer, filter);
    }

    private static void addVerticalRaysSections(Collection<DrawingActionMenuCreator> sections) {
        sections.add(createVerticalRayFunction(ActionItem.EXTEND_UP, true, true));
        sections.add(createVerticalRayFunction(ActionItem.CANCEL_UPPER_EXTENSION, false, true));
        sections.add(createVerticalRayFunction(ActionItem.EXTEND_DOWN, true, false));
        sections.add(createVerticalRayFunction(ActionItem.CANCEL_LOWER_EXTENSION, false, false));
    }

    private static RegularDrawingActionMenuCreator createVerticalRayFunction(ActionItem actionItem,
                                                                             boolean extend, boolean up) {
        // Unlike the horizontal filter, there is no support check here; any
        // VerticalRaysActionsExecutor gets the up and down items according to its ray state alone.
        Predicate<Drawing> filter = d -> {
            if (!(d instanceof VerticalRaysActionsExecutor)) {
                return false;
            }

            VerticalRaysActionsExecutor drawing = (VerticalRaysActionsExecutor) d;
            boolean hasRay = up ? drawing.isUpperRay() : drawing.isLowerRay();
            // Example: EXTEND_DOWN (extend=true, up=false) on a drawing with a lower ray gives
            // hasRay=true, so this item is hidden and CANCEL_LOWER_EXTENSION (extend=false) shows
            // instead.
            return extend != hasRay;
        };

        Consumer<Drawing> actionConsumer = d -> {
            VerticalRaysActionsExecutor drawing = (VerticalRaysActionsExecutor) d;
            if (up) {
                drawing.setUpperRay(extend);
            } else {
                drawing.setLowerRay(extend);
            }
            // Same order as the horizontal case: setter first, then afterRayChanged.
            drawing.afterRayChanged();
        };
        return new RegularDrawingActionMenuCreator(actionItem, actionConsumer, filter);
    }
}
