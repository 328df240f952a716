package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.CycleBracketsData;
import com.fenvetro.toschart.drawings.model.DrawingCurve;

/**
 * Builder for CycleBracketsData: an anchor time, the period between brackets, a painting style
 * (ARCS by default) and one curve.
 */
public class CycleBracketsBuilder extends DrawingBuilder<CycleBracketsBuilder> {
    private long time;

    private CycleBracketsData.PaintingStyle paintingStyle = CycleBracketsData.PaintingStyle.ARCS;
    private int period;
    private DrawingCurve curve = new DrawingCurveBuilder().build();

    /**
     * Create builder to create CycleBrackets with default settings
     *
     * @param time   time pointer
     * @param period period between brackets
     */
    public CycleBracketsBuilder(long time, int period) {
        // Time and period are stored as given; no range check is made here.
        this.time = time;
        this.period = period;
    }

    /**
     * Copy all properties from drawingData
     *
     * @param drawingData drawing data params
     */
    public CycleBracketsBuilder(CycleBracketsData drawingData) {
        // Name comes from the base constructor; style, period, curve and time replace the
        // defaults.
        super(drawingData);
        paintingStyle = drawingData.getPaintingStyle();
        period = drawingData.getPeriod();
        curve = drawingData.getCurve();
        time = drawingData.getTime();
    }

    /**
     * Set painting style
     *
     * @param paintingStyle cycle painting style
     */
    public CycleBracketsBuilder withPaintingStyle(CycleBracketsData.PaintingStyle paintingStyle) {
        this.paintingStyle = paintingStyle;
        return this;
    }

    /**
     * Set period
     *
     * @param period cycle brackets period
     */
    public CycleBracketsBuilder withPeriod(int period) {
        this.period = period;
        return this;
    }

    /**
     * Set drawing curve
     *
     * @param curve drawing curve
     */
    public CycleBracketsBuilder withCurve(DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    /**
     * Set time
     *
     * @param time time pointer
     */
    public CycleBracketsBuilder withTime(long time) {
        this.time = time;
        return this;
    }

    /**
     * Build and return CycleBracketsData instance
     *
     * @return CycleBracketsData instance
     */
    public CycleBracketsData build() {
        // build passes period before time, the reverse of the order in this builder's constructor.
        return new CycleBracketsData(getName(), paintingStyle, period, time, curve);
    }
}
