/*
 * Paints a band of the highlight colour behind the whole logical line that holds the caret in a
 * text component. install builds the painter and registers it with the component's highlighter
 * over the range 0 to 0, and paint ignores the offsets and bounds it is given. The painter keeps
 * its own copy of the caret position in pos. A caret listener refreshes pos, and so do left-button
 * mouse presses and drags, each followed by a repaint. paint draws only while pos matches the live
 * caret position.
 */
package com.fenvetro.tos.thinkscript.gui.editor.coloring;

import com.fenvetro.tos.gui.util.UIUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Paints current line highlighting.
 */

public class LineHighlightPainter implements Highlighter.HighlightPainter {

    private final Color hightlightColor;
    private final JTextComponent textComponent;
    private final MouseEventHandler mouseEventHandler;
    private int pos;

    private LineHighlightPainter(final JTextComponent textComponent, final Color hightlightColor) {
        this.textComponent = textComponent;
        this.hightlightColor = hightlightColor;
        pos = textComponent.getCaretPosition();
        mouseEventHandler = new MouseEventHandler();
        textComponent.addMouseListener(mouseEventHandler);
        textComponent.addMouseMotionListener(mouseEventHandler);
        textComponent.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                pos = textComponent.getCaretPosition();
                UIUtil.trueRepaint(LineHighlightPainter.this.textComponent);
            }
        });
    }

    public static void install(final JTextComponent textComponent, final Color hightlightColor) {
        final LineHighlightPainter painter = new LineHighlightPainter(textComponent, hightlightColor);
        try {
            textComponent.getHighlighter().addHighlight(0, 0, painter);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the tallest row among those crossing the clip area. It maps the clip's top and bottom
     * edges at x = 0 to model offsets, then steps from row to row, each step starting one past the
     * previous row's end; e.g. visible rows 15, 15 and 18 pixels tall give 18.
     */
    private int getMaxHeight(final Graphics g) {
        int maxHeight = 0;
        final Rectangle clip = g.getClipBounds();
        final int panelY = clip.y;
        int rowStartOffset = textComponent.viewToModel(new Point(0, panelY));
        int rowEndOffset = textComponent.viewToModel(new Point(0, panelY + clip.height));
        while (rowStartOffset <= rowEndOffset) {
            try {
                final Rectangle lineRectangle = textComponent.modelToView(rowStartOffset);
                if (lineRectangle.height > maxHeight)
                    maxHeight = lineRectangle.height;
                rowStartOffset = Utilities.getRowEnd(textComponent, rowStartOffset) + 1;
            } catch (BadLocationException e) {
                throw new RuntimeException(e);
            }
        }
        return maxHeight;
    }

    @Override
    public void paint(final Graphics g, final int startOffset, final int endOffset, final Shape bounds, final JTextComponent c) {
        if (c.getCaretPosition() < 0)
            return;
        int maxHeight = getMaxHeight(g);
        try {
            // Skips drawing while pos is stale; the listeners update it and request another
            // repaint.
            if (textComponent.getCaretPosition() != pos)
                return;
            final Element root = textComponent.getDocument().getDefaultRootElement();
            final int elementIndex = root.getElementIndex(pos);
            final Element element = root.getElement(elementIndex);
            final Rectangle firstLine = c.modelToView(element.getStartOffset());
            if (firstLine.height > maxHeight)
                maxHeight = firstLine.height;

            // The element's end offset is one past its last character, so one is subtracted to
            // stay inside the line.
            final Rectangle lastLine = c.modelToView(element.getEndOffset() - 1);
            if (lastLine.height > maxHeight)
                maxHeight = lastLine.height;
            g.setColor(hightlightColor);
            // The band runs from the top of the line's first row down to the last row's top plus
            // the tallest height, across the full width; e.g. rows at y 30 and 60 with height 15
            // fill 45 pixels starting at y 30.
            g.fillRect(0, firstLine.y, c.getWidth(), maxHeight + lastLine.y - firstLine.y);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    private class MouseEventHandler extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {
            checkMouseAndRepaint(e);
        }

        public void mouseDragged(MouseEvent e) {
            checkMouseAndRepaint(e);
        }

        private void checkMouseAndRepaint(MouseEvent e) {
            if( e.getButton() == MouseEvent.BUTTON1 ) {
                pos = textComponent.getCaretPosition();
                UIUtil.trueRepaint(textComponent);
            }
        }
    }
}
