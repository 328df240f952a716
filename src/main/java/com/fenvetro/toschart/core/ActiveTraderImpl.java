/*
 * Y-axis model with an externally supplied range: setRange stores min and max, and all coordinate
 * conversions are delegated to an anonymous YAxisLogic that reads this model's bounds and height
 * and uses the usual scale helper. Update, force and regulator hooks are empty, the axis always
 * reports itself defined and never percent-scaled, and calcViewByValue returns the value
 * unchanged.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.model.IRegulator;

public class ActiveTraderImpl extends BaseYAxisModel {
    /**
     * Reads bounds and height back from the enclosing instance on each call, so conversions follow
     * the latest setRange and setHeight.
     */
    private YAxisLogic logic = new YAxisLogic() {
        @Override
        public double getMaxY() {
            return ActiveTraderImpl.this.getMaxY();
        }

        @Override
        public double getMinY() {
            return ActiveTraderImpl.this.getMinY();
        }

        @Override
        protected ScaleHelper getScaleHelper() {
            return ScaleHelper.getUsualScaleHelper();
        }

        @Override
        public int getHeight() {
            return ActiveTraderImpl.this.getHeight();
        }
    };

    ActiveTraderImpl(ChartContext context) {
        super(context);
    }

    @Override
    public void updateData() {
    }

    @Override
    public boolean isPersentScale() {
        return false;
    }

    @Override
    public void clearForces() {
    }

    @Override
    public void setForceMinYZero() {
    }

    @Override
    public void setForceUpperOffset(int force_upper_offset) {
    }

    @Override
    public boolean isNotDefined() {
        return false;
    }

    /**
     * The regulator is ignored; conversion is the same as the single-argument form.
     */
    @Override
    public int calcCoordByValue(double y, IRegulator regulator) {
        return calcCoordByValue(y);
    }

    @Override
    public int calcCoordByValue(double y) {
        return logic.calcCoordByValue(y);
    }

    @Override
    public double calcPreciseCoordByValue(double y) {
        return logic.calcPreciseCoordByValue(y);
    }

    @Override
    public double calcValueByCoord(double coord) {
        return logic.calcValueByCoord(coord);
    }

    @Override
    public double calcViewByValue(double value, double baseValue, boolean percentScale) {
        return value;
    }

    /**
     * Until this is called the inherited bounds are minY = Double.MAX_VALUE and maxY =
     * -Double.MAX_VALUE; no ordering check is made.
     */
    public void setRange(double minY, double maxY) {
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Overrides the base getter, so neither manual scaling nor the forced minimum applies to this
     * axis.
     */
    @Override
    public double getMaxY() {
        return maxY;
    }

    @Override
    public double getMinY() {
        return minY;
    }

    @Override
    public void resetManualRegulator() {
    }
}
