/*
 * Lists the right-click menu actions, each with a display label, and supplies a comparator that
 * sorts them into a fixed menu order. Each label is produced once, while the enum class
 * initializes, by getString_u from a resource key and English text. The static block ranks 38 of
 * the 41 constants in ACTION_ORDER. ACTION_COMPARATOR sorts by that rank and puts the three
 * unranked constants (HIDE_CURVE, SHOW_STRATEGY_REPORT, AUTO_ZOOM) last, in declaration order.
 * Menu position therefore comes from the static block, not from where a constant is declared.
 */
package com.fenvetro.toschart.actions;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

/**
 * Enumeration of all possible right-click actions available.
 */
public enum ActionItem {
    /* Drawings */
    DELETE_DRAWING(getString_u("toschart.actions.ActionItem.DeleteDrawing", "Remove drawing")),
    ACTIVATE_DRAWING(getString_u("toschart.actions.ActionItem.ActivateDrawing", "Activate drawing")),
    EDIT_DRAWING(getString_u("toschart.actions.ActionItem.EditDrawing", "Edit properties...")),
    CHANGE_NOTE(getString_u("toschart.actions.ActionItem.ChangeNote", "Change note...")),

    // Text-specific
    SHOW_FULL_TEXT(getString_u("toschart.actions.ActionItem.ShowFullText", "Show full text")),
    SHOW_FIRST_LINE_ONLY(getString_u("toschart.actions.ActionItem.ShowFirstLineOnly", "Show first line only")),
    SHOW_ICON_ONLY(getString_u("toschart.actions.ActionItem.ShowIconOnly", "Show icon only")),

    // Notification arrow
    HIDE_ARROW(getString_u("toschart.actions.ActionItem.HideArrow", "Hide arrow")),
    SHOW_ARROW(getString_u("toschart.actions.ActionItem.ShowArrow", "Show arrow")),
    ARROW_DIRECTION(getString_u("toschart.actions.ActionItem.ArrowDirection", "Direction")),
    ARROW_UP(getString_u("toschart.actions.ActionItem.ArrowUp", "Up")),
    ARROW_DOWN(getString_u("toschart.actions.ActionItem.ArrowDown", "Down")),
    ARROW_LEFT(getString_u("toschart.actions.ActionItem.ArrowLeft", "Left")),
    ARROW_RIGHT(getString_u("toschart.actions.ActionItem.ArrowRight", "Right")),
    // Line-specific
    REDRAW_AS_CHANEL(getString_u("toschart.actions.ActionItem.RedrawAsChanel", "Redraw as Channel")),
    EXTEND_TO_LEFT(getString_u("toschart.actions.ActionItem.ExtendToLeft", "Extend to the left")),
    EXTEND_TO_RIGHT(getString_u("toschart.actions.ActionItem.ExtendToRight", "Extend to the right")),
    EXTEND_UP(getString_u("toschart.actions.ActionItem.ExtendUp", "Extend upwards")),
    EXTEND_DOWN(getString_u("toschart.actions.ActionItem.ExtendDown", "Extend downwards")),

    DUPLICATE_DRAWING(getString_u("toschart.actions.ActionItem.DuplicateDrawing", "Duplicate drawing")),
    CREATE_ALERT_WITH_DRAWING(getString_u("toschart.actions.ActionItem.CreateAlertWithDrawing", "Create alert with drawing...")),

    // Cancel extension
    CANCEL_LEFT_EXTENSION(getString_u("toschart.actions.ActionItem.CancelLeftExtension", "Cancel left extension")),
    CANCEL_RIGHT_EXTENSION(getString_u("toschart.actions.ActionItem.CancelRightExtension", "Cancel right extension")),
    CANCEL_UPPER_EXTENSION(getString_u("toschart.actions.ActionItem.CancelUpperExtension", "Cancel upward extension")),
    CANCEL_LOWER_EXTENSION(getString_u("toschart.actions.ActionItem.CancelLowerExtension", "Cancel downward extension")),

    /* Indicators */
    HIDE_CURVE(getString_u("toschart.actions.ActionItem.HideCurve", "Hide curve")),
    FORMAT_STUDY(getString_u("toschart.actions.ActionItem.FormatStudy", "Edit study")),
    SHARE_STUDY(getString_u("toschart.actions.ActionItem.ShareStudy", "Share study")),
    DELETE_STUDY(getString_u("toschart.actions.ActionItem.DeleteStudy", "Remove study")),
    SET_TO_LEFT_AXIS(getString_u("toschart.actions.ActionItem.SetToLeftAxis", "Use left axis for study")),

    /* Strategy */
    FORMAT_STRATEGY(getString_u("toschart.actions.ActionItem.FormatStrategy", "Edit strategy")),
    DELETE_STRATEGY(getString_u("toschart.actions.ActionItem.DeleteStrategy", "Remove strategy")),
    SHOW_STRATEGY_REPORT(getString_u("toschart.actions.ActionItem.ShowStrategyReport", "Show report")),

    CORRECT_THIS_BAR(getString_u("toschart.actions.ActionItem.CorrectThisBar", "Correct this bar...")),
    SET_BAR_AS_ZERO_LEVEL(getString_u("toschart.actions.ActionItem.SetBarAsZeroLevel", "Set bar as 0%")),
    RESET_ZERO_LEVEL(getString_u("toschart.actions.ActionItem.ResetZeroLevel", "Reset to default 0% level")),

    SERVER_BAR_CORRECTIONS(getString_u("toschart.actions.ActionItem.ServerBarCorrections", "Server corrections...")),

    AUTO_ZOOM(getString_u("toschart.actions.ActionItem.AutoZoom", "Autozoom")),
    GO_TO_SITE(getString_u("toschart.actions.ActionItem.GoToSite", "Go to company's website")),
    READ_PRESS_RELEASE(getString_u("toschart.actions.ActionItem.ReadPressRelease", "Read press release")),
    LISTEN_ONLINE(getString_u("toschart.actions.ActionItem.ListenOnline", "Listen online"));

    /**
     * Label fixed at construction; getActionName returns this same string, whatever getString_u
     * gave during class initialization.
     */
    private final String itemName;

    ActionItem(String itemName) {
        this.itemName = itemName;
    }

    public String getActionName() {
        return itemName;
    }

    /**
     * Menu rank of each listed action. An action absent from this map has no rank and is treated
     * as unordered by ACTION_COMPARATOR.
     */
    private static final Map<ActionItem, Integer> ACTION_ORDER = new EnumMap<>(ActionItem.class);

    static {
        // Post-incremented counter: each put stores the current value and then advances it, so
        // EDIT_DRAWING gets 0, ACTIVATE_DRAWING 1 and LISTEN_ONLINE 37. Inserting a line shifts
        // the rank of every action after it, and a second put for the same action would overwrite
        // its earlier rank.
        int i = 0;
        ACTION_ORDER.put(EDIT_DRAWING, i++);
        ACTION_ORDER.put(ACTIVATE_DRAWING, i++);
        ACTION_ORDER.put(DUPLICATE_DRAWING, i++);
        ACTION_ORDER.put(DELETE_DRAWING, i++);
        ACTION_ORDER.put(EXTEND_TO_LEFT, i++);
        ACTION_ORDER.put(EXTEND_TO_RIGHT, i++);
        ACTION_ORDER.put(EXTEND_UP, i++);
        ACTION_ORDER.put(EXTEND_DOWN, i++);
        ACTION_ORDER.put(CANCEL_LEFT_EXTENSION, i++);
        ACTION_ORDER.put(CANCEL_RIGHT_EXTENSION, i++);
        ACTION_ORDER.put(CANCEL_UPPER_EXTENSION, i++);
        ACTION_ORDER.put(CANCEL_LOWER_EXTENSION, i++);
        ACTION_ORDER.put(REDRAW_AS_CHANEL, i++);
        ACTION_ORDER.put(CHANGE_NOTE, i++);
        ACTION_ORDER.put(SHOW_FULL_TEXT, i++);
        ACTION_ORDER.put(SHOW_FIRST_LINE_ONLY, i++);
        ACTION_ORDER.put(SHOW_ICON_ONLY, i++);
        ACTION_ORDER.put(HIDE_ARROW, i++);
        ACTION_ORDER.put(SHOW_ARROW, i++);
        ACTION_ORDER.put(ARROW_DIRECTION, i++);
        // Arrow directions rank right, down, left, up (20 to 23), unlike their declaration order
        // of up, down, left, right.
        ACTION_ORDER.put(ARROW_RIGHT, i++);
        ACTION_ORDER.put(ARROW_DOWN, i++);
        ACTION_ORDER.put(ARROW_LEFT, i++);
        ACTION_ORDER.put(ARROW_UP, i++);
        ACTION_ORDER.put(CREATE_ALERT_WITH_DRAWING, i++);
        ACTION_ORDER.put(FORMAT_STUDY, i++);
        ACTION_ORDER.put(SHARE_STUDY, i++);
        ACTION_ORDER.put(DELETE_STUDY, i++);
        ACTION_ORDER.put(SET_TO_LEFT_AXIS, i++);
        ACTION_ORDER.put(FORMAT_STRATEGY, i++);
        ACTION_ORDER.put(DELETE_STRATEGY, i++);
        ACTION_ORDER.put(CORRECT_THIS_BAR, i++);
        ACTION_ORDER.put(SET_BAR_AS_ZERO_LEVEL, i++);
        ACTION_ORDER.put(RESET_ZERO_LEVEL, i++);
        ACTION_ORDER.put(SERVER_BAR_CORRECTIONS, i++);
        ACTION_ORDER.put(GO_TO_SITE, i++);
        ACTION_ORDER.put(READ_PRESS_RELEASE, i++);
        ACTION_ORDER.put(LISTEN_ONLINE, i++);
    }

    /**
     * Order of actions setup in {@link ActionItem#ACTION_ORDER} serves to display them in proper order to user.
     * Actions missing from that order go last, in declaration order.
     */
    public static final Comparator<ActionItem> ACTION_COMPARATOR = (i1, i2) -> {
        // A null lookup means the action was never put in ACTION_ORDER.
        Integer idx1 = ACTION_ORDER.get(i1);
        Integer idx2 = ACTION_ORDER.get(i2);
        // Both unranked: fall back to ordinal order, so HIDE_CURVE comes before
        // SHOW_STRATEGY_REPORT, which comes before AUTO_ZOOM.
        if (idx1 == null && idx2 == null) {
            return i1.compareTo(i2);
        }
        // A ranked action always sorts ahead of an unranked one, whichever argument position it is
        // in.
        if (idx1 == null) {
            return 1;
        }
        if (idx2 == null) {
            return -1;
        }
        // Both ranked: compare ranks, so EDIT_DRAWING (0) precedes DELETE_DRAWING (3) even though
        // it is declared after it.
        return idx1.compareTo(idx2);
    };

}
