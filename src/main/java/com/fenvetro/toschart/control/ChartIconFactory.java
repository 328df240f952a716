/*
 * Holds static tables that turn chart tools into icons, and loads the pencil cursors. Cursors are
 * created once from image resources and cached by file name, and getDrawingIcon looks up the icon
 * registered for a tool's class. Every member is static, and the class cannot be instantiated.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.gui.util.IconFactory;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.drawings.AndrewPitchfork;
import com.fenvetro.toschart.drawings.ArrowDrawing;
import com.fenvetro.toschart.drawings.Channel;
import com.fenvetro.toschart.drawings.CycleBrackets;
import com.fenvetro.toschart.drawings.FibonacciArcs;
import com.fenvetro.toschart.drawings.FibonacciFans;
import com.fenvetro.toschart.drawings.FibonacciProjections;
import com.fenvetro.toschart.drawings.FibonacciRetracements;
import com.fenvetro.toschart.drawings.FibonacciSpiral;
import com.fenvetro.toschart.drawings.FibonacciTimeExtensions;
import com.fenvetro.toschart.drawings.FibonacciTimeRatios;
import com.fenvetro.toschart.drawings.FibonacciTimeSeries;
import com.fenvetro.toschart.drawings.GannFans;
import com.fenvetro.toschart.drawings.Oval;
import com.fenvetro.toschart.drawings.PriceLevel;
import com.fenvetro.toschart.drawings.QuadrantLines;
import com.fenvetro.toschart.drawings.RectangleDrawing;
import com.fenvetro.toschart.drawings.RegressionChannel;
import com.fenvetro.toschart.drawings.RegressionLine;
import com.fenvetro.toschart.drawings.TextNote;
import com.fenvetro.toschart.drawings.TimeLevelDrawing;
import com.fenvetro.toschart.drawings.TrendLine;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Pointing;
import com.fenvetro.toschart.widgets.IconInfo;
import com.fenvetro.toschart.zooming.laf.DefaultZoomingLaf;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

/**
 * The literals in this class are resource paths that are not localized, so the string checks are
 * suppressed.
 */
@SuppressWarnings("HardCodedStringLiteral")
@NonNls
public final class ChartIconFactory {

    /**
     * Specifies the shift of the hot point for the pencil cursor image.
     */
    public static final Point SHIFT_FOR_PENCIL_CURSOR = new Point(8, 23);

    // Cursor cache
    private static final Map<String, Cursor> CURSOR_MAP = new HashMap<String, Cursor>();

    /**
     * CURSOR_MAP and SHIFT_FOR_PENCIL_CURSOR are declared above these fields because static
     * initializers run in textual order; if they were moved below, makeCursor would find a null
     * map or receive a null hot spot.
     */
    public static final Cursor DRAW_CURSOR = makeCursor("icons/default/draw.png", SHIFT_FOR_PENCIL_CURSOR);

    /**
     * Uses the same hot spot as DRAW_CURSOR, with a separate image.
     */
    public static final Cursor DRAW_CURSOR_WHITE_LAF = makeCursor("icons/default/draw_white_laf.png", SHIFT_FOR_PENCIL_CURSOR);

    // map drawing classes to icons
    private static final Map<Class<?>, IconInfo> DRAWING_ICONS = new HashMap<Class<?>, IconInfo>();

    static {
        // Panning and Pointing take their icons from DefaultZoomingLaf and each drawing class
        // takes its icon from IconInfoUtil; keys are Class objects matched against
        // Tool.getToolClass().
        DRAWING_ICONS.put(Panning.class, DefaultZoomingLaf.PAN);
        DRAWING_ICONS.put(Pointing.class, DefaultZoomingLaf.POINTER);
        DRAWING_ICONS.put(TrendLine.class, IconInfoUtil.TRENDLINE);
        DRAWING_ICONS.put(PriceLevel.class, IconInfoUtil.PRICE_LEVEL);
        DRAWING_ICONS.put(TimeLevelDrawing.class, IconInfoUtil.TIME_LEVEL);
        DRAWING_ICONS.put(TextNote.class, IconInfoUtil.TEXT_NOTE);
        DRAWING_ICONS.put(Oval.class, IconInfoUtil.OVAL);
        DRAWING_ICONS.put(RectangleDrawing.class, IconInfoUtil.RECTANGLE);
        DRAWING_ICONS.put(Channel.class, IconInfoUtil.CHANNEL);
        DRAWING_ICONS.put(FibonacciRetracements.class, IconInfoUtil.FIB_RETRACEMENT);
        DRAWING_ICONS.put(FibonacciProjections.class, IconInfoUtil.FIB_PROJECTION);
        DRAWING_ICONS.put(FibonacciTimeSeries.class, IconInfoUtil.FIB_TIME_SERIES);
        DRAWING_ICONS.put(FibonacciTimeRatios.class, IconInfoUtil.FIB_TIME_RATIOS);
        DRAWING_ICONS.put(FibonacciTimeExtensions.class, IconInfoUtil.FIB_TIME_EXTENSIONS);
        DRAWING_ICONS.put(FibonacciArcs.class, IconInfoUtil.FIB_ARCS);
        DRAWING_ICONS.put(FibonacciFans.class, IconInfoUtil.FIB_FANS);
        DRAWING_ICONS.put(FibonacciSpiral.class, IconInfoUtil.FIB_SPIRAL);
        DRAWING_ICONS.put(CycleBrackets.class, IconInfoUtil.CYCLE_BRACKETS);
        DRAWING_ICONS.put(AndrewPitchfork.class, IconInfoUtil.ANDREW_PITCHFORK);
        DRAWING_ICONS.put(RegressionLine.class, IconInfoUtil.REGRESSION_LINE);
        DRAWING_ICONS.put(RegressionChannel.class, IconInfoUtil.REGRESSION_CHANNEL);
        DRAWING_ICONS.put(ArrowDrawing.class, IconInfoUtil.ARROW);
        DRAWING_ICONS.put(QuadrantLines.class, IconInfoUtil.QUADRANT_LINE);
        DRAWING_ICONS.put(GannFans.class, IconInfoUtil.GANN_FANS);
    }

    /**
     * For a tool whose class has no entry, the map returns null and the call then throws
     * NullPointerException, so a new drawing type needs a put in the static block. The result is
     * the size-dependent icon of the IconInfo found.
     */
    public static Icon getDrawingIcon(Tool drawing_class) {
        return DRAWING_ICONS.get(drawing_class.getToolClass()).getSizeDependentIcon();
    }

    /**
     * Private so that the class is used only through its static members.
     */
    private ChartIconFactory() {
    }

    /**
     * Returns the cached cursor for the file if one exists. Otherwise it builds an image from the
     * bytes IconFactory.makeBytes yields for this class and file, makes a custom cursor with point
     * as the hot spot and the file path as its name, and caches it. Example: DRAW_CURSOR's image
     * gets hot spot (8, 23), the pixel that acts as the click point.
     */
    private static Cursor makeCursor(String file, Point point) {
        Cursor cursor = CURSOR_MAP.get(file);

        if (cursor == null) {
            cursor = Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(IconFactory.makeBytes(ChartIconFactory.class, file)), point, file);
            CURSOR_MAP.put(file, cursor);
        }
        return cursor;
    }
}
