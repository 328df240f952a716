package com.fenvetro.toschart.contextmenu;

import com.fenvetro.toschart.utils.UiUtils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

public class ContextMenuUtils {

    private ContextMenuUtils() {
    }

    /**
     * Creates new bold font based on the given.
     */
    public static Font createBoldFont(Font font) {
        String fontName = font.getName();
        // OR keeps the existing style bits, so italic becomes bold italic. Family and size stay
        // the same.
        int fontStyle = font.getStyle() | Font.BOLD;
        int fontSize = font.getSize();
        return new Font(fontName, fontStyle, fontSize);
    }

    /**
     * Trims labels to make sure their width is no more than the given.
     */
    public static void trimMenuLabelsToWidth(List<JMenuItem> menu, Graphics graphics, int maxWidth) {
        for (JMenuItem item : menu) {
            if (item == null) {         // separator case
                continue;
            }
            trimMenuLabelToWidth(item, graphics, maxWidth);

            // Submenus are trimmed recursively, so labels at every nesting depth get the same
            // width limit.
            if (item instanceof JMenu) {
                JMenu subMenu = (JMenu) item;
                int subItemsCount = subMenu.getItemCount();

                for (int i = 0; i < subItemsCount; i++) {
                    // Each child goes through the list walker in a one-element list. JMenu.getItem
                    // returns null for separators, and the walker skips null.
                    trimMenuLabelsToWidth(Collections.singletonList(subMenu.getItem(i)), graphics, maxWidth);
                }
            }
        }
    }

    /**
     * Trims the given {@link JMenuItem} label to make sure its width is no more than the given.
     * @param item menu item which label must be trimmed.
     * @param graphics graphics object is used for font calculations.
     * @param maxWidth maximum acceptable item width.
     */
    private static void trimMenuLabelToWidth(@NotNull JMenuItem item, Graphics graphics, int maxWidth) {
        String text = item.getText();
        Font font = item.getFont();

        // Measured with the item's own font, which may differ from the font currently set on the
        // graphics.
        int width = graphics.getFontMetrics(font).stringWidth(text);
        if (width <= maxWidth) {
            return;
        }
        String trimmedText = UiUtils.createShortLabelWithDots(text, (Graphics2D) graphics, font, maxWidth);
        item.setText(trimmedText);
        // The untrimmed text goes to the tooltip, replacing any tooltip already set. Items within
        // the limit are left unchanged.
        item.setToolTipText(text);
    }
}
