/*
 * Static Swing helpers for the panel's screens. Strut and button sizes come from relative font
 * units converted to pixels by the owner's FontSizeConverter, so spacing scales with the font.
 * Other helpers add keyboard scrolling to a scroll pane, build a read-only HTML text pane, build a
 * flat back button styled from the look-and-feel owner, show a fixed localized warning, and
 * shorten text with dots to fit a width. The methods do not depend on each other and keep no state
 * beyond constants.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.ReallyNeverUpdateCaret;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;

public class FredUiUtils {

    /**
     * These four names are the action keys the standard Swing scroll bar UI puts in its action
     * map, so binding a keystroke to one in the input map runs that scroll step.
     */
    @NonNls
    private static final String POSITIVE_UNIT_INCREMENT = "positiveUnitIncrement";

    @NonNls
    private static final String POSITIVE_BLOCK_INCREMENT = "positiveBlockIncrement";

    @NonNls
    private static final String NEGATIVE_UNIT_INCREMENT = "negativeUnitIncrement";

    @NonNls
    private static final String NEGATIVE_BLOCK_INCREMENT = "negativeBlockIncrement";

    /** The default keymodifier that will signify no key modifier used. */
    public static final int NO_KEY_MODIFIERS = 0;

    /**
     * Given in relative font units and converted at build time, so the square button grows with
     * the font instead of being a fixed pixel size.
     */
    private static final float BACK_BUTTON_ICON_SIZE = 2;


    /**
     * Holds only static helpers and is never instantiated.
     */
    private FredUiUtils() {

    }

    /**
     * relativeWidth is in font units; the converter turns it into whole pixels before Box makes a
     * fixed-width strut.
     */
    public static Component createHorizontalStrut(FontSizeConverterOwner converterOwner, float relativeWidth) {
        int width = converterOwner.getFontSizeConverter().convertFontSizeToPixels(relativeWidth);
        return Box.createHorizontalStrut(width);
    }

    /**
     * Resolved once when the class is initialized, so a locale change afterwards does not alter
     * the message.
     */
    private static final String CATEGORY_LOADING_ERROR_MESSAGE = LocalizerHook.getString_u("toschart.fred.ui.UiUtils.CategoryLoadingErrorMessage", "Can't load category.\nTemporary connection problem. Please try again later.");

    public static Component createVerticalStrut(FontSizeConverterOwner converterOwner, float relativeHeight) {
        int height = converterOwner.getFontSizeConverter().convertFontSizeToPixels(relativeHeight);
        return Box.createVerticalStrut(height);
    }

    /**
     * Only the vertical bar is bound. WHEN_IN_FOCUSED_WINDOW makes the keys act whenever the
     * window holding the pane has focus, not only when the scroll bar itself is focused.
     */
    public static void addKeyboardScrolling(JScrollPane scrollPane) {
        JScrollBar vertical = scrollPane.getVerticalScrollBar();
        InputMap im = vertical.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        im.put(getKeyStroke(KeyEvent.VK_PAGE_DOWN), POSITIVE_BLOCK_INCREMENT);
        im.put(getKeyStroke(KeyEvent.VK_PAGE_UP), NEGATIVE_BLOCK_INCREMENT);
        im.put(getKeyStroke(KeyEvent.VK_DOWN), POSITIVE_UNIT_INCREMENT);
        im.put(getKeyStroke(KeyEvent.VK_UP), NEGATIVE_UNIT_INCREMENT);
    }

    public static JTextPane createHtmlTextPane() {
        JTextPane textPane = new JTextPane();
        textPane.setFocusable(false);
        textPane.setEditable(false);
        // The content type is set before any text arrives, so later setText calls are parsed as
        // HTML rather than shown as plain markup.
        textPane.setContentType("text/html");
        textPane.setBorder(BorderFactory.createEmptyBorder());
        textPane.setCaret(new ReallyNeverUpdateCaret());
        return textPane;
    }

    /**
     * With zero modifiers the binding fires only for the bare key; Shift+PageDown and similar
     * combinations are not matched.
     */
    private static KeyStroke getKeyStroke(int keyEvent) {
        return KeyStroke.getKeyStroke(keyEvent, NO_KEY_MODIFIERS);
    }

    /**
     * The returned button has only an icon and a square preferred size; callers may add text, font
     * or colour afterwards, as PlaceholderPanel does.
     */
    public static JButton createBackButton(FredPanelLafOwner lafOwner, ActionListener clickListener) {
        JButton goBackButton = lafOwner.getComponentFactory().createFlatButton();

        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int size = fontSizeConverter.convertFontSizeToPixels(BACK_BUTTON_ICON_SIZE);

        goBackButton.setFocusable(false);
        goBackButton.setFocusPainted(false);
        goBackButton.setPreferredSize(new Dimension(size, size));
        goBackButton.setIcon(lafOwner.getFredLaf().getGoBackIcon());
        goBackButton.addActionListener(clickListener);

        goBackButton.setBackground(ColorUtils.TRANSPARENT);
        return goBackButton;
    }

    /**
     * Always shows the same category-loading message, whatever caused the failure.
     */
    public static void showError(Component parent) {
        Dialogs.showWarning(parent, CATEGORY_LOADING_ERROR_MESSAGE);
    }


    private static final String EMPTY_TEXT = "";

    /**
     * getGraphics returns null while the component is not displayable, so this returns an empty
     * string until the component is on screen. Otherwise the component's own font is used to
     * measure and shorten text to maxTextWidth pixels.
     */
    public static String formatTrimmedText(JComponent component, int maxTextWidth, String text) {
        Graphics graphics = component.getGraphics();
        if (graphics == null) {
            return EMPTY_TEXT;
        }

        Font font = component.getFont();
        return UiUtils.createShortLabelWithDots(text, (Graphics2D) graphics, font, maxTextWidth);
    }

}
