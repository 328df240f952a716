package com.fenvetro.toschart.core;

public abstract class ScaleHelper {

    // below this minimum the log scale falls back to the usual scale
    public static final double LOG_SCALE_MIN = 1e-4;

    public static final ScaleHelper LOG_SCALE_HELPER = new ScaleHelper() {

        @Override
        protected double calculateCoord(double y, double minY, double maxY, double heigth) {
            if (useUsualScale(minY, maxY)) {
                return USUAL_SCALE_HELPER.calculateCoord(y, minY, maxY, heigth);
            }

            // min_y is at least LOG_SCALE_MIN here, but y itself may still be zero or negative.
            if (y <= 0) {
                // non-positive values have no logarithm, so they are mapped to the bottom
                return heigth;
            }

            // Example: minY 1, maxY 100, height 200, y 10 gives log(10) / log(100) * 200 = 100,
            // the middle; maxY maps to 0 at the top and minY maps to the height.
            return Math.log(maxY / y) / Math.log(maxY / minY) * heigth;
        }

        @Override
        public double calculateValue(double coord, double min_y, double max_y, int height) {
            if (useUsualScale(min_y, max_y)) {
                return USUAL_SCALE_HELPER.calculateValue(coord, min_y, max_y, height);
            }

            // Inverse of calculateCoord: coord 100 with range 1..100 and height 200 gives 1 *
            // exp(log(100) * 0.5) = 10.
            return min_y * Math.exp(Math.log(max_y / min_y) * ((height - coord) / height));
        }
    };

    public static final ScaleHelper USUAL_SCALE_HELPER = new ScaleHelper() {

        @Override
        protected double calculateCoord(double y, double minY, double maxY, double heigth) {
            // Coordinates grow downward: maxY maps to 0 and minY maps to the height.
            final double result = (maxY - y) / (maxY - minY) * heigth;
            // clamped so the coordinate stays safely within int range
            return Math.max(-Integer.MAX_VALUE / 2, Math.min(Integer.MAX_VALUE / 2 - 1, result));
        }

        @Override
        public double calculateValue(final double coord, final double minY, final double maxY, final int height) {
            // Example: range 0..50, height 100, coord 25 gives 0 + 75 / 100 * 50 = 37.5; coord is
            // a double, so the division is not truncated.
            return minY + (height - coord) / height * (maxY - minY);
        }
    };

    private static boolean useUsualScale(double min_y, double max_y) {
        // The log formula divides by log(max_y / min_y), which is zero when min_y equals max_y and
        // needs a positive min_y.
        return min_y < LOG_SCALE_MIN || min_y == max_y;
    }

    public static ScaleHelper getScaleHelper(ChartContext context, boolean is_on_base_subgraph) {

        // Only the base subgraph uses a log scale; other subgraphs always use the usual scale.
        if (context.getCommonStyleSettings().isLogScale() && is_on_base_subgraph) {
            return LOG_SCALE_HELPER;
        }

        return USUAL_SCALE_HELPER;
    }

    public static ScaleHelper getUsualScaleHelper() {
        return USUAL_SCALE_HELPER;
    }

    /**
     * Calculates the coordinate of a Y value within the range 'minY:maxY' for a Y axis of the given height
     *
     * @param y      - given Y value for calculate
     * @param minY   - minimum of given Y value range
     * @param maxY   - maximum of given Y value range
     * @param heigth - height, that we want scale to
     * @return calculated coordinate
     */
    protected abstract double calculateCoord(double y, double minY, double maxY, double heigth);

    /**
     * Calculates the Y value located at the given coordinate for the range 'min_y:max_y' and the given height
     *
     * @param coord  coordinate to convert
     * @param min_y  minimum of the Y value range
     * @param max_y  maximum of the Y value range
     * @param height height of the axis
     * @return Y value at the given coordinate
     */
    public abstract double calculateValue(double coord, double min_y, double max_y, int height);
}
