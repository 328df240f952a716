/*
 * Draws a gutter beside a JTextPane that prints one right-aligned annotation string per document
 * line and fills the caret's line with a highlight color. The constructor registers caret, font
 * and resize listeners on the text pane so the gutter repaints, resizes or asks its parent to
 * relayout as the editor changes. Painting maps the clip rectangle to a range of model offsets and
 * walks it one visual row at a time. For each row it asks the subclass for the line's text and for
 * the Graphics setup of active versus inactive lines. Width is measured on an off-screen Graphics
 * from the widest digit repeated once per digit of the line count.
 */
package com.fenvetro.tos.thinkscript.gui.editor.panels;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.editor.coloring.LineHighlightPainter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.Utilities;

public abstract class LeftSideLineAnnotationPanel extends JPanel {

    /**
     * Pixels kept between the annotation text and the right edge; it is also subtracted when
     * computing the right-aligned x position.
     */
    private static final int RIGHT_ANNOTATIONS_STRING_IDENT = 3;

    private static final int LEFT_ANNOTATIONS_STRING_IDENT = 3;

    /**
     * The image exists only to obtain a Graphics for font measurement, so its size does not
     * matter.
     */
    private static final int TEMPORARY_BUFFER_WIDTH = 1; // may be any minimal value

    private static final int TEMPORARY_BUFFER_HEIGHT = 1; // may be any minimal value

    private final JTextPane textPane;

    private Color lineHighlightColor;

    private String fontFamily;

    private int fontSize;

    private Color backgroundColor;

    /**
     * Installing the view settings also installs a LineHighlightPainter on the text pane in the
     * same color, so the editor's line band matches the gutter's band.
     */
    protected LeftSideLineAnnotationPanel(JTextPane textPane, Color lineHighlightColor,
        Color backgroundColor)
    {
        this.textPane = textPane;
        updateViewSettings(lineHighlightColor, backgroundColor);
        // Moving the caret changes which row is the current line, so the whole gutter is
        // repainted.
        textPane.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                LeftSideLineAnnotationPanel.this.repaint();
            }
        });
        textPane.addPropertyChangeListener("font", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                documentUpdated();
            }
        });
        // The gutter's height copies the text pane's height, so it must be recomputed whenever the
        // pane resizes.
        textPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                ensureComponentAppropriateSize();
            }
        });
    }

    /**
     * pos is the zero-based index of a line element in the document's root element, as returned by
     * getLineNumber.
     */
    public abstract String getLineText(int pos);

    public abstract void decorateInactiveLineText(Graphics g);

    public abstract void decorateActiveLineText(Graphics g);

    /**
     * Fixing the minimum, maximum, preferred and actual size to one Dimension keeps a layout
     * manager from stretching or shrinking the gutter.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public void ensureComponentAppropriateSize() {
        int height = textPane.getHeight();
        int width = getComponentWidth();
        Dimension d = new Dimension(width, height);
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
        setSize(d);
    }

    /**
     * Colors are stored before updateStyles runs because updateStyles reads backgroundColor.
     */
    void updateLaf(ThinkScriptLaf lookAndFeel) {
        updateViewSettings(lookAndFeel.getHighlightLineColor(), lookAndFeel.getEditorBackgroundColor());
        updateStyles(lookAndFeel);
    }

    private void updateViewSettings(Color lineHighlightColor, Color backgroundColor) {
        this.lineHighlightColor = lineHighlightColor;
        this.backgroundColor = backgroundColor;
        LineHighlightPainter.install(textPane, lineHighlightColor);
    }

    /**
     * After a font change the width may differ, so the parent is laid out again to move
     * neighbouring components.
     */
    private void documentUpdated() {
        ensureComponentAppropriateSize();
        Container parent = getParent();
        if (parent != null) {
            parent.doLayout();
        }
    }

    public void updateFontSettings(String family, int size, ThinkScriptLaf lookAndFeel) {
        fontFamily = family;
        fontSize = size;

        updateStyles(lookAndFeel);
    }

    /**
     * Adding a style under the default name makes newStyle its resolve parent, so the foreground
     * and background set on newStyle afterwards are inherited through it; subclasses read the font
     * back from that resolve parent.
     */
    private void updateStyles(ThinkScriptLaf lookAndFeel) {
        Style newStyle = createNewStyle(fontFamily, fontSize);

        getTextPane().addStyle(StyleContext.DEFAULT_STYLE, newStyle);
        StyleConstants.setForeground(newStyle, lookAndFeel.getThinkScriptColor(StyleContext.DEFAULT_STYLE));
        StyleConstants.setBackground(newStyle, backgroundColor);
        ensureComponentAppropriateSize();
    }

    /**
     * The style is built on a throwaway JTextPane, so its parent is that pane's logical style
     * rather than anything in the editor's document.
     */
    private static Style createNewStyle(String family, int size) {
        JTextPane textPane = new JTextPane();
        Style style = textPane.addStyle("", textPane.getLogicalStyle());

        StyleConstants.setFontFamily(style, family);
        StyleConstants.setFontSize(style, size);
        return style;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting works on a copy so the font and color changes made by the decorate methods do
        // not leak into the caller's Graphics; the copy is disposed at the end.
        g = g.create();
        Font f = new Font(fontFamily, Font.PLAIN, fontSize);
        g.setFont(f);
        super.paintComponent(g);
        Rectangle clip = g.getClipBounds();
        int panelY = clip.y;

        // Points at x = 0 on the top and bottom edges of the clip give the offsets of the first
        // and last visible rows.
        int rowStartOffset = textPane.viewToModel(new Point(0, panelY));
        int rowEndOffset = textPane.viewToModel(new Point(0, panelY + clip.height));

        decorateInactiveLineText(g);

        // The flag records that the Graphics is already in the inactive setup, so
        // decorateInactiveLineText runs again only after an active row has changed it.
        boolean isInactiveWasDecorated = true;
        int maxHeight = 0;
        // Each pass advances to the offset after the current row's end, i.e. the start of the next
        // visual row, so wrapped lines take several passes; continuation rows get -1 from
        // getLineNumber and are drawn with empty text but still highlighted.
        while (rowStartOffset <= rowEndOffset) {
            boolean isCurrentLine = isCurrentLine(rowStartOffset);
            if (isCurrentLine) {
                decorateActiveLineText(g);
                isInactiveWasDecorated = false;
            } else if (!isInactiveWasDecorated) {
                decorateInactiveLineText(g);
                isInactiveWasDecorated = true;
            }

            try {
                int lineNumber = getLineNumber(rowStartOffset);
                String text;
                if (lineNumber >= 0) {
                    text = getLineText(lineNumber);
                } else {
                    text = "";
                }
                maxHeight = drawString(g, rowStartOffset, isCurrentLine, text, maxHeight);
                rowStartOffset = Utilities.getRowEnd(textPane, rowStartOffset) + 1;
            } catch (BadLocationException e) {
                // paintComponent cannot throw checked exceptions, so a bad offset is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
        g.dispose();
    }

    /**
     * Returns the tallest row height seen so far in this paint; a shorter row has its rectangle
     * raised to that height, so the highlight band never shrinks within one pass.
     */
    private int drawString(Graphics g, int rowStartOffset, boolean currentLine, String text, int maxHeight)
        throws BadLocationException
    {
        FontMetrics fontMetrics = textPane.getFontMetrics(g.getFont());
        Insets insets = getInsets();
        // With a 40 px panel and only the subclass's 1 px right border, availableWidth is 39; text
        // 14 px wide then starts at x = 39 - 14 - 3 = 22.
        int availableWidth = getSize().width - insets.left - insets.right;
        Rectangle lineRectangle = textPane.modelToView(rowStartOffset);
        int y = lineRectangle.y;
        int stringWidth = fontMetrics.stringWidth(text);
        int stringHeight = fontMetrics.getAscent();

        if (lineRectangle.height > maxHeight) {
            maxHeight = lineRectangle.height;
        } else {
            lineRectangle.height = maxHeight;
        }

        if (currentLine) {
            hightlightCurrentLine(g, lineRectangle);
        }

        int x = availableWidth - stringWidth - RIGHT_ANNOTATIONS_STRING_IDENT;
        // drawString takes a baseline, so the row's top y is moved down by the font's ascent.
        g.drawString(text, x, y + stringHeight);
        return maxHeight;
    }

    private void hightlightCurrentLine(Graphics g, Rectangle lineRectangle) {
        Color co = g.getColor();
        g.setColor(lineHighlightColor);
        // The band is filled across the text pane's width, which is clipped to the gutter's own
        // bounds.
        g.fillRect(0, lineRectangle.y, textPane.getWidth(), lineRectangle.height);
        g.setColor(co);
    }

    public int getComponentWidth() {
        int lastLine = getLastLineNumber();
        Graphics g = createTemporaryGraphics();
        try {
            return detectRequiredWidth(lastLine, this, g);
        } finally {
            g.dispose();
        }
    }

    /**
     * Same measurement as getComponentWidth, but with a temporary Graphics made here and disposed
     * afterwards.
     */
    public static int detectRequiredWidth(int lastLine, LeftSideLineAnnotationPanel panel) {
        Graphics g = createTemporaryGraphics();
        try {
            return detectRequiredWidth(lastLine, panel, g);
        } finally {
            g.dispose();
        }
    }

    private static int detectRequiredWidth(int lastLine, LeftSideLineAnnotationPanel panel, Graphics graphics) {
        // lastLine is a zero-based index, so this is the line count; for lastLine 99 the loop runs
        // for 100, 10 and 1 and appends three copies of the widest digit.
        int lineCount = lastLine + 1;
        int mostWideSymbol = getCurrentMostWideSymbol(panel);
        StringBuilder mostWideNumber = new StringBuilder();
        while (lineCount > 0) {
            mostWideNumber.append(mostWideSymbol);
            lineCount = lineCount / 10;
        }

        // Both decorate methods are applied to the temporary Graphics, and the wider of the two
        // measurements is used so either style fits.
        panel.decorateActiveLineText(graphics);
        int activeWidth = graphics.getFontMetrics().stringWidth(mostWideNumber.toString());

        panel.decorateInactiveLineText(graphics);
        int inactiveWidth = graphics.getFontMetrics().stringWidth(mostWideNumber.toString());

        return Math.max(activeWidth, inactiveWidth)
            + RIGHT_ANNOTATIONS_STRING_IDENT
            + LEFT_ANNOTATIONS_STRING_IDENT;
    }

    /**
     * Measures digits in the panel's component font, not the font the decorate methods set; on a
     * tie the smaller digit is kept because the comparison is strict.
     */
    private static int getCurrentMostWideSymbol(LeftSideLineAnnotationPanel panel) {
        Font currentFont = panel.getFont();
        FontMetrics fontMetrics = panel.getFontMetrics(currentFont);
        int mostWideSymbol = 0;
        int width = fontMetrics.stringWidth(String.valueOf(mostWideSymbol));
        for (int i = 1; i <= 9; i++) {
            int w = fontMetrics.stringWidth(String.valueOf(i));
            if (width < w) {
                width = w;
                mostWideSymbol = i;
            }
        }
        return mostWideSymbol;
    }

    private static Graphics createTemporaryGraphics() {
        BufferedImage image = new BufferedImage(TEMPORARY_BUFFER_WIDTH, TEMPORARY_BUFFER_HEIGHT,
            BufferedImage.TYPE_INT_ARGB);
        return image.getGraphics();
    }

    private int getLastLineNumber() {
        Element root = textPane.getDocument().getDefaultRootElement();
        // The root element has one child per line, so the last zero-based line index is the child
        // count minus one.
        return root.getElementCount() - 1;
    }

    /**
     * Returns the line index only when offset is exactly that line's start offset; any other
     * offset, such as a wrapped continuation row, yields -1.
     */
    private int getLineNumber(int offset) {
        Element root = textPane.getDocument().getDefaultRootElement();
        int index = root.getElementIndex(offset);
        Element e = root.getElement(index);
        if (e != null && e.getStartOffset() == offset) {
            return index;
        }
        return -1;
    }

    /**
     * A row counts as current when it lies in the same line element as the caret, so every visual
     * row of a wrapped current line is highlighted.
     */
    private boolean isCurrentLine(int rowOffset) {
        int cursorPosition = textPane.getCaretPosition();
        if (cursorPosition < 0) {
            return false;
        }
        Element root = textPane.getDocument().getDefaultRootElement();
        int currentLineIndex = root.getElementIndex(cursorPosition);
        return root.getElementIndex(rowOffset) == currentLineIndex;
    }

    public JTextPane getTextPane() {
        return textPane;
    }
}
