/*
 * A chart x-axis model that supports none of its operations: apart from the constructor and
 * hashCode, each method throws UnsupportedOperationException, including equals, toString and
 * clone. It can fill a slot typed as XAxisModel, but any index, time, coordinate, width, pixel or
 * mark query made on it fails at once. Real x-axis work must not be routed through it.
 */
package com.fenvetro.toschart.helpers;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.xaxis.XAxisMark;
import com.fenvetro.toschart.core.xaxis.XAxisModel;

import java.util.ArrayList;

public class XAxisModelNotSupported extends XAxisModel {

    /**
     * The context goes straight to the XAxisModel constructor, and no state of its own is kept.
     */
    public XAxisModelNotSupported(ChartContext context) {
        super(context);
    }

    public int getStartIndex() {
        throw new UnsupportedOperationException();
    }

    public int getOriginalStartIndex() {
        throw new UnsupportedOperationException();
    }

    public int getEndIndex() {
        throw new UnsupportedOperationException();
    }

    public double getAverageStep() {
        throw new UnsupportedOperationException();
    }

    public long getTime(int real_index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPixelAmount(int pixel_amount) {
        throw new UnsupportedOperationException();
    }

    public int getActualWidth() {
        throw new UnsupportedOperationException();
    }

    /**
     *
     * @return true if there is no data for current model
     */
    @Override
    public boolean isEmptyModel() {
        // This throws like the rest, so it cannot be used to tell whether the model has data,
        // whatever the javadoc says.
        throw new UnsupportedOperationException();
    }

    public ArrayList<XAxisMark> getxAxisMarks() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void clearScaleLines() {
        throw new UnsupportedOperationException();
    }

    public int calculateXindexByCoord(double x) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int calcExpectedXindexByCoord(int x) {
        throw new UnsupportedOperationException();
    }

    public long getTimeByXCoord(int x) {
        throw new UnsupportedOperationException();
    }

    public int calculateXcoordByIndex(int i) {
        throw new UnsupportedOperationException();
    }

    public int calculateXindex(long time) {
        throw new UnsupportedOperationException();
    }

    public int calculateXcoordByTime(long l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int calcExpectedXindexByDoubleCoord(double x) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int calculateXcoordByDoubleIndex(double index) {
        throw new UnsupportedOperationException();
    }

    public double calculateDoubleXcoordByIndex(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double calculateDoubleXCoordByTime(long l) {
        throw new UnsupportedOperationException();
    }

    public int getPixelAmount() {
        throw new UnsupportedOperationException();
    }

    /**
     * Among the Object methods, only this one answers. Every instance returns the same fixed 239,
     * so all instances hash alike, while equals on any of them throws.
     */
    public int hashCode() {
        return 239;
    }

    public boolean equals(Object obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * This throws the unchecked UnsupportedOperationException rather than the declared
     * CloneNotSupportedException, so a catch of the latter alone will not stop it.
     */
    protected Object clone() throws CloneNotSupportedException {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        throw new UnsupportedOperationException();
    }
}
