/*
 * Holds a fixed catalog of icon descriptors as public constants, each built once when the class is
 * initialized. Every constant is created from an image path, a boolean flag and
 * IconInfoUtil.class. The flag is false for the note, alarm, delete, group order, bar correction
 * and mytools icons, and true for settings, the Drawings/ images, studies, undo, redo and sharing.
 * Some constants also pass two strings before the class argument; the second of these is either
 * null or the first string plus _22.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.widgets.IconInfo;

import org.jetbrains.annotations.NonNls;

/**
 * Util class that instantiates different standalone used icons as IconInfo objects.
 */
@NonNls
public class IconInfoUtil {

    /**
     * Five-argument form with a key string and a null second string, like DELETE, DELETE_OVER and
     * SHARING.
     */
    public static final IconInfo NOTE = new IconInfo("icon_note.png", false, 
        "noteIcon", null,
        IconInfoUtil.class);
    /**
     * Three-argument form with no extra strings, like most constants below.
     */
    public static final IconInfo EDIT_ALARM = new IconInfo("edit_alarm.png", false, 
        IconInfoUtil.class);
    public static final IconInfo DELETE = new IconInfo("icon_delete.png", false,
        "deleteNoteIcon",
        null, IconInfoUtil.class);
    /**
     * A separate descriptor next to DELETE; the two differ only in image path and key string.
     */
    public static final IconInfo DELETE_OVER = new IconInfo("icon_delete_over.png", false, 
        "deleteNoteOverIcon",
        null, IconInfoUtil.class);
    public static final IconInfo GROUP_ORDER = new IconInfo("icon_grouporder.png", false, 
        IconInfoUtil.class);
    /**
     * The two bar correction constants share the icon_barcorrection_ prefix and the three-argument
     * form.
     */
    public static final IconInfo CORRECTION_REMOVE_ICON = new IconInfo(
        "icon_barcorrection_delete.png", false,
        IconInfoUtil.class);
    public static final IconInfo CORRECTION_EDIT_ICON = new IconInfo(
        "icon_barcorrection_edit.png", false, 
        IconInfoUtil.class);
    /**
     * The five mytools constants share a subfolder and each passes both strings, the second being
     * the first plus _22.
     */
    public static final IconInfo MYTOOLS_ALL = new IconInfo("mytools/ic_all.png", 
        false, 
        "Toschart.mytools_all", "Toschart.mytools_all_22", IconInfoUtil.class);
    public static final IconInfo MYTOOLS_GRID = new IconInfo("mytools/ic_grid.png", 
        false, 
        "Toschart.mytools_grid", "Toschart.mytools_grid_22", IconInfoUtil.class);
    public static final IconInfo MYTOOLS_SINGLE = new IconInfo("mytools/ic_single.png", 
        false, 
        "Toschart.mytools_single", "Toschart.mytools_single_22", IconInfoUtil.class);
    public static final IconInfo MYTOOLS_CUSTOMIZE = new IconInfo("mytools/ic_customize.png", 
        false, 
        "Toschart.mytools_customize", "Toschart.mytools_customize_22", IconInfoUtil.class);
    public static final IconInfo MYTOOLS_ARROW = new IconInfo("mytools/ic_arrow_dropdown.png", 
        false,
        "Toschart.mytools_arrow", "Toschart.mytools_arrow_22", IconInfoUtil.class);

    /**
     * From here on the flag is true; each path under Drawings/ names one image per drawing tool.
     */
    public static final IconInfo SETTINGS = new IconInfo("icon_ChartSettings.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo DRAWINGS = new IconInfo("Drawings/icon_Drawings.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo ANDREW_PITCHFORK = new IconInfo("Drawings/icon_AndrewsPitchfork.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo CHANNEL = new IconInfo("Drawings/icon_Channel.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo CYCLE_BRACKETS = new IconInfo("Drawings/icon_CycleBrackets.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_ARCS = new IconInfo("Drawings/icon_FibonacciArcs.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_FANS = new IconInfo("Drawings/icon_FibonacciFans.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_RETRACEMENT = new IconInfo("Drawings/icon_FibonacciRetracements.png", 
        true, 
        IconInfoUtil.class);
    /**
     * FIB_PROJECTION loads the FibonacciExtensions image, so the constant name and the file name
     * differ; search by file name when replacing the image.
     */
    public static final IconInfo FIB_PROJECTION = new IconInfo("Drawings/icon_FibonacciExtensions.png",
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_SPIRAL = new IconInfo("Drawings/icon_FibonacciSpiral.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_TIME_EXTENSIONS = new IconInfo(
        "Drawings/icon_FibonacciTimeExtensions.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_TIME_RATIOS = new IconInfo("Drawings/icon_FibonacciTimeRatios.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo FIB_TIME_SERIES = new IconInfo("Drawings/icon_FibonacciTimeSeries.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo OVAL = new IconInfo("Drawings/icon_Oval.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo PRICE_LEVEL = new IconInfo("Drawings/icon_PriceLevel.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo RECTANGLE = new IconInfo("Drawings/icon_Rectangle.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo REGRESSION_CHANNEL = new IconInfo("Drawings/icon_RegressionChannel.png",
        true, 
        IconInfoUtil.class);
    public static final IconInfo REGRESSION_LINE = new IconInfo("Drawings/icon_RegressionLine.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo QUADRANT_LINE = new IconInfo("Drawings/icon_QuadrantLines.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo GANN_FANS = new IconInfo("Drawings/icon_GannFans.png",
        true, 
        IconInfoUtil.class);
    public static final IconInfo TEXT_NOTE = new IconInfo("Drawings/icon_TextNote.png",
        true, 
        IconInfoUtil.class);
    public static final IconInfo TIME_LEVEL = new IconInfo("Drawings/icon_TimeLevel.png",
        true, 
        IconInfoUtil.class);
    public static final IconInfo TRENDLINE = new IconInfo("Drawings/icon_Trendline.png", 
        true,
        IconInfoUtil.class);
    public static final IconInfo STUDIES_EDIT = new IconInfo("icon_EditStudies.png",
        true, 
        IconInfoUtil.class);
    public static final IconInfo REDO = new IconInfo("icon_Redo.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo UNDO = new IconInfo("icon_Undo.png", 
        true, 
        IconInfoUtil.class);
    public static final IconInfo ARROW = new IconInfo("Drawings/icon_Arrow.png", 
        true, 
        IconInfoUtil.class);
    
    /**
     * The only constant with a true flag that also passes a key string.
     */
    public static final IconInfo SHARING = new IconInfo("icon_sharing.png", 
        true,
        "shareIcon", null, 
            IconInfoUtil.class);

    /**
     * Private so the class serves only as a holder of constants.
     */
    private IconInfoUtil() {
    }
}
