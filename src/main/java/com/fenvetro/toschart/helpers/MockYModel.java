/*
 * Supplies a fixed Y axis whose values run from 0 up to height / yScale over a given pixel height.
 * Coordinate and value conversions are delegated to an inner YAxisLogic that reads this object's
 * fields.
 */
package com.fenvetro.toschart.helpers;

import com.fenvetro.toschart.core.IYAxis;
import com.fenvetro.toschart.core.ScaleHelper;
import com.fenvetro.toschart.core.YAxisLogic;
import com.fenvetro.toschart.model.IRegulator;

public class MockYModel extends YAxisModelNotSupported implements IYAxis {

    private int height;

    private double maxY;

    /**
     * The minimum is fixed at 0, and max and height are read from the outer fields on each call,
     * so the logic follows whatever the constructor set.
     */
    private YAxisLogic logic = new YAxisLogic() {
        @Override
        public double getMaxY() {
            return MockYModel.this.maxY;
        }

        @Override
        public double getMinY() {
            return 0;
        }

        @Override
        protected ScaleHelper getScaleHelper() {
            return ScaleHelper.USUAL_SCALE_HELPER;
        }

        @Override
        public int getHeight() {
            return MockYModel.this.height;
        }
    };

    public MockYModel(int height, double yScale) {
        this.height = height;

        // Example: height 200 and yScale 4 give maxY 50, against a minimum of 0.
        this.maxY = height / yScale;
    }

    public MockYModel(int height) {
        this(height, 1.0);
    }

    /**
     * The regulator is ignored, so this overload gives the same coordinate as the single-argument
     * form.
     */
    @Override
    public int calcCoordByValue(double y, IRegulator regulator) {
        return calcCoordByValue(y);
    }

    @Override
    public double calcPreciseCoordByValue(double y) {
        return logic.calcPreciseCoordByValue(y);
    }

    @Override
    public int calcCoordByValue(double y) {
        return logic.calcCoordByValue(y);
    }

    @Override
    public double calcValueByCoord(double coord) {
        return logic.calcValueByCoord(coord);
    }
}
