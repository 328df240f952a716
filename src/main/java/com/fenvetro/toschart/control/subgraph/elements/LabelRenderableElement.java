/*
 * Renders a text label as a rectangle filled with the given colour, with bold text drawn in the
 * chart's background colour. The element is sized to the text plus a 2-pixel border on each side.
 * Null or empty text makes the element invisible: it is not ready for rendering, reports a zero
 * size and draws nothing. It ignores mouse input and reports its preferred size whatever space it
 * is offered.
 */
package com.fenvetro.toschart.control.subgraph.elements;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public class LabelRenderableElement
        implements RenderableElement
{
    private final String text;
    private final Color backgroundColor;
    private final ChartContext context;
    private final Font font;

    private static final int LABEL_BORDER = 2;


    public LabelRenderableElement(String text,
                                  Color backgroundColor,
                                  ChartContext context)
    {
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.context = context;

        Font plafFont = context.getLookAndFeel().getLabelsFont();
        // The look-and-feel labels font is reused with bold added to whatever style it already
        // has.
        font = new Font(plafFont.getName(), plafFont.getStyle() | Font.BOLD, plafFont.getSize());
    }

    private boolean isValid() {
        return text != null && !text.isEmpty();
    }

    @Override
    public void render(Graphics2D g) {
        if (!isValid()) {
            return;
        }

        // Rendering works on a copy, so the antialiasing, colour and font changes stay off the
        // caller's Graphics.
        g = (Graphics2D)g.create();

        GraphicsUtils.enableAntialiasing(g);

        Dimension size = getPreferredSize();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, size.width, size.height);

        g.setColor(context.getBackgroundColor());
        g.setFont(font);

        // The baseline sits above the bottom border by the font descent, so descenders stay inside
        // the fill; a height of 20 with descent 4 puts the baseline at y = 20 - 2 - 4 = 14.
        g.drawString(text, LABEL_BORDER, size.height - LABEL_BORDER - g.getFontMetrics().getDescent());

        g.dispose();
    }

    @Override
    public boolean isReadyForRendering() {
        return isValid();
    }

    @Override
    public Dimension getPreferredSize() {
        return isValid()
                ? new Dimension(Utils.calculateStringWidth(font, text) + 2 * LABEL_BORDER,
                                Utils.calculateStringHeight(font) + 2 * LABEL_BORDER)
                : new Dimension(0, 0);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension setSize(Dimension availableSize) {
        return getPreferredSize();
    }

    @Override
    public boolean processMouseEvent(MouseEvent event) {
        return false;
    }
}
