/*
 * Line-number gutter built on the annotation panel: each line is labeled with its one-based
 * number, inactive numbers use the look-and-feel's comment color and the font stored in the
 * editor's default style, and the caret line uses a brightened version of that color. The
 * look-and-feel is kept in a field so updateLaf can refresh the right-hand border, background and
 * colors together.
 */
package com.fenvetro.tos.thinkscript.gui.editor.panels;

import com.fenvetro.tos.thinkscript.gui.ScriptEditor;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NotNull;

public class LineNumberAnnotationPanel extends LeftSideLineAnnotationPanel {

    private ThinkScriptLaf lookAndFeel;

    public LineNumberAnnotationPanel(ScriptEditor editor, @NotNull ThinkScriptLaf lookAndFeel) {
        super(editor.getTextPane(), lookAndFeel.getHighlightLineColor(), lookAndFeel.getEditorBackgroundColor());

        this.lookAndFeel = lookAndFeel;
        updateView();
    }

    private void updateView() {
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, lookAndFeel.getVerticalLineColor()));
        setBackground(lookAndFeel.getEditorBackgroundColor());
    }

    @Override
    public String getLineText(int lineNumber) {
        return String.valueOf(lineNumber + 1);
    }

    @Override
    public void decorateInactiveLineText(Graphics g) {
        // The font is read from the default style's resolve parent, where the base class's
        // updateStyles put family and size; a missing attribute becomes size 0 or an empty family
        // name, and when no default style exists the Graphics is left unchanged.
        Style defaultStyle = getTextPane().getStyle(StyleContext.DEFAULT_STYLE);
        if (defaultStyle != null) {
            AttributeSet ats = defaultStyle.getResolveParent();
            Font f;
            if (ats != null) {
                int size = 0;
                String family = "";
                Object o = ats.getAttribute(StyleConstants.FontConstants.FontSize);
                if (o != null) {
                    size = (Integer) o;
                }
                o = ats.getAttribute(StyleConstants.FontConstants.FontFamily);
                if (o != null) {
                    family = (String) o;
                }
                f = new Font(family, Font.PLAIN, size);
            } else {
                int fontSize = StyleConstants.getFontSize(defaultStyle);
                String name = StyleConstants.getFontFamily(defaultStyle);
                f = new Font(name, Font.PLAIN, fontSize);
            }
            g.setFont(f);
            Color commentColor = lookAndFeel.getThinkScriptColor("comment");
            assert commentColor != null;
            g.setColor(commentColor);
        }
    }

    @Override
    public void decorateActiveLineText(Graphics g) {
        // The inactive setup is applied first so the active color is derived from the comment
        // color.
        decorateInactiveLineText(g);
        Color currentColor = g.getColor();
        float r = createBrighterColorComponent(currentColor.getRed());
        float gr = createBrighterColorComponent(currentColor.getGreen());
        float b = createBrighterColorComponent(currentColor.getBlue());
        g.setColor(new Color(r, gr, b));
    }

    @Override
    public void updateLaf(ThinkScriptLaf lookAndFeel) {
        // The field is replaced before the base call so updateView reads the new colors.
        this.lookAndFeel = lookAndFeel;
        super.updateLaf(lookAndFeel);
        updateView();
    }

    public void updateFontSettings(String fontFamily, int fontSize) {
        updateFontSettings(fontFamily, fontSize, lookAndFeel);
    }

    /**
     * Scales a 0–255 component by 1.2 and maps it to 0–1, capped at 1: 200 becomes 0.9375, while
     * 220 gives 1.03 and is capped to 1.0.
     */
    private static float createBrighterColorComponent(int color) {
        return Math.min(1.0f, color * 1.2f / 256);
    }
}
