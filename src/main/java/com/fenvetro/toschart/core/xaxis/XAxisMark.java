package com.fenvetro.toschart.core.xaxis;

/**
 * Immutable pair of a pixel position along the x axis and the label text shown there.
 */
public class XAxisMark {
    private final int pixelCoordinate;
    private final String text;

    /*
    Mark hand out by xAxis for use by its views. For now it's a pixel coordinate and a string representation along axis
     */
    public XAxisMark(int pixelCoordinate, String text) {
        this.pixelCoordinate = pixelCoordinate;
        this.text = text;
    }

    public int getPixelCoordinate() {
        return pixelCoordinate;
    }

    public String getText() {
        return text;
    }
}
