/*
 * A CandleTypePalette whose fill flags always read true; the fill setters do nothing.
 */
package com.fenvetro.toschart.model;

public class CandleTrendPalette extends CandleTypePalette {


    @Override
    public void setFillUp(boolean fillUp) {
    }

    @Override
    public void setFillDown(boolean fillDown) {
    }

    @Override
    public boolean isFillUp() {
        return true;
    }

    @Override
    public boolean isFillDown() {
        return true;
    }
}
