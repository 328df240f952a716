package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;

import java.awt.Rectangle;

/**
 * Maps column indices and candle points to horizontal pixels.
 */
interface XAxisConverter {
    int candlePointToPixel(int index, CandlePointType type);

    int columnStartToPixel(int index);

    int columnCenterToPixel(int index);

    /**
     * @return the index i of the last column start X_i with X_i <= x, or -1 if x < 0
     */
    int pixelToIndex(int x);

    int getWidth();

    Rectangle getViewRectangle();
}
