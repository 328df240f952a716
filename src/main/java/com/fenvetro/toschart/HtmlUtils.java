/*
 * Holds HTML markup constants and a localized loading message, and wraps text in html tags.
 */
package com.fenvetro.toschart;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

@NonNls
public class HtmlUtils {
    public static final String BR_TAG = "<br/>";
    public static final String OPEN_HTML_TAG = "<html>";
    public static final String CLOSE_HTML_TAG = "</html>";
    public static final String HTML_CONTENT_TYPE = "text/html";
    /**
     * Resolved once, at class initialization, from the localizer key, with the English text passed
     * alongside it.
     */
    public static final String LOADING_MESSAGE = LocalizerHook.getString_u("toschart.widgets.popup.HtmlLoadingHandler.LoadingMessage", "Loading...");

    private HtmlUtils() {}

    /**
     * Plain concatenation with no escaping: wrapHtml("a" + BR_TAG + "b") gives
     * "<html>a<br/>b</html>".
     */
    public static String wrapHtml(String string) {
        return OPEN_HTML_TAG + string + CLOSE_HTML_TAG;
    }
}
