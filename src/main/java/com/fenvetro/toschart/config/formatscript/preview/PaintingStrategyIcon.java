/*
 * Base for the icons in the strategy combo: it stores the line type an entry stands for and gives
 * all subclasses one shared icon height.
 */
package com.fenvetro.toschart.config.formatscript.preview;

import com.fenvetro.tos.thinkscript.data.LineType;
import com.fenvetro.tos.thinkscript.widgets.icons.StudyPropertyIcon;

import javax.swing.JLabel;

public abstract class PaintingStrategyIcon extends StudyPropertyIcon {
    private final LineType paintingStrategy;
    protected static final int ICON_HEIGHT;

    static {
        // The height is the preferred height of a label holding sample text in the default font,
        // never below 15 px. Preview icons also use it as their drawing height.
        JLabel fontLabel = new JLabel("High");
        int height = (int) fontLabel.getPreferredSize().getHeight();
        ICON_HEIGHT = Math.max(height, 15);
    }

    @Override
    public int getIconHeight() {
        return ICON_HEIGHT;
    }

    protected PaintingStrategyIcon(LineType paintingStrategy) {
        this.paintingStrategy = paintingStrategy;
    }

    public int getPaintingStrategy() {
        return paintingStrategy.getId();
    }

}
