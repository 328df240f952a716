/*
 * A strategy entry shown only by its localized name: `toString` returns that name and the icon
 * paints nothing.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.tos.thinkscript.data.LineType;

import java.awt.Component;
import java.awt.Graphics;

public class TextPaintingStrategyIcon extends PaintingStrategyIcon {
    private final String strategyName;

    public TextPaintingStrategyIcon(LineType lineType, String strategyName) {
        super(lineType);
        this.strategyName = strategyName;
    }

    @Override
    public String toString() {
        return strategyName;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }
}
