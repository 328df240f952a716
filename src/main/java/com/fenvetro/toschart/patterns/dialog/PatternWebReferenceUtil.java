/*
 * Builds web reference URLs for pattern help pages and shows a parameter hint balloon that links
 * to one of them. composePath builds preview paths from a base URL, a type route and an item name.
 * popupPatternParamHint builds its link through composeParamPath and hands it to a balloon created
 * by the look-and-feel's component factory.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.util.CommonWebReferenceUtils;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class PatternWebReferenceUtil {

    public static final String CANDLESTICK_PATTERNS_LIBRARY = "candlestick-patterns-library/";
    public static final String CLASSIC_PATTERNS = "Classic-Patterns";
    public static final String FIBONACCI_PATTERNS = "Fibonacci-Patterns";

    /**
     * The route forms end in a slash because composePath puts the type directly in front of the
     * item name with no separator of its own.
     */
    public static final String CLASSIC_PATTERNS_ROUTE = CLASSIC_PATTERNS + "/";
    public static final String FIBONACCI_PATTERNS_ROUTE = FIBONACCI_PATTERNS + "/";


    private static final String TOOLTIP_URL = "/tooltip.html?laf=";
    private static final String PATTERN_ARTICLE = "&article=";
    private static final String PATTERN_PARAM = "&param=";


    private static final String PREVIEW = "/preview/";
    private static final String CHARTS_PATTERNS = "charts/Patterns/";

    private PatternWebReferenceUtil() {}

    /**
     * The result is addLafSuffix(url + "/preview/") followed by "charts/Patterns/", the type and
     * the escaped item name; with type CLASSIC_PATTERNS_ROUTE the tail reads
     * "charts/Patterns/Classic-Patterns/" plus the item. Only itemName is escaped.
     */
    public static String composePath(final String url, final String type, final String itemName) {
        String thinkScriptUrl = CommonWebReferenceUtils.addLafSuffix(url + PREVIEW);
        return thinkScriptUrl + CHARTS_PATTERNS + type + CommonWebReferenceUtils.escapeSymbols(itemName);
    }

    public static void popupPatternParamHint(JComponent parentComponent, String url,
        String paramRef, String article, ThinkScriptLafOwner lafName) {
        // paramRef serves both as the escaped query parameter of the link and as the balloon
        // header text.
        String path = composeParamPath(url, paramRef, article);
        BalloonPopupBuilder builder = lafName.getComponentFactory().createBalloonPopupBuilder();
        builder.withOwner(parentComponent)
            .withLink(path)
            .withHeader(paramRef)
            .withFont(lafName.getThinkScriptLaf().getControlsFont())
            .build()
            .show(4);
    }

    /**
     * Builds tlcUrl + "/tooltip.html?laf=" + LAF code + "&article=" + article + "&param=" +
     * escaped paramRef. Only paramRef is escaped, so article must already be usable in a query
     * string.
     */
    public static String composeParamPath(final String tlcUrl, final String paramRef, String article) {
        return tlcUrl + TOOLTIP_URL + CommonWebReferenceUtils.getLAFCode()
            + PATTERN_ARTICLE + article
            + PATTERN_PARAM + CommonWebReferenceUtils.escapeSymbols(paramRef);
    }

}
