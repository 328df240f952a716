/*
 * Payload pairing a drawing being deleted with its symbol string; neither field is null-checked.
 */
package com.fenvetro.toschart.facade.event;

import com.fenvetro.toschart.drawings.Drawing;

public class DrawingDeleteEventData {
    private final String symbol;
    private final Drawing drawing;

    public DrawingDeleteEventData(String symbol, Drawing drawing) {
        this.symbol = symbol;
        this.drawing = drawing;
    }

    public String getSymbol() {
        return symbol;
    }

    public Drawing getDrawing() {
        return drawing;
    }
}
