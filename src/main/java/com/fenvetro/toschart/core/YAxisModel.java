package com.fenvetro.toschart.core;

import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Vertical axis: value/coordinate conversion, regulators, forced bounds and scale lines.
 */
public interface YAxisModel extends IYAxis {

    /**
     * construct coordinate by value
     * @param y the value
     * @return the coordinate
     */
    int calcCoordByValue(double y, IRegulator yAxisRegulator);

    /**
     * Calculates visual value
     * @param value actual value
     * @param base_value base value (only with persentage view on)
     * @return the calculated visual value
     */
    double calcViewByValue(double value, double base_value, boolean is_percentage_view_on);

    /**
     * Step of the scale; YAxisModelImpl resets it to 1 before each recalculation.
     */
    double getScaleUnit();

    /**
     * tells if Y axis corresponds to the subgraph, placed on baseSubgraph
     * @return yes if it is the case
     */
    boolean isOnBaseSubgraph();

    /**
     * clear scale lines
     */
    void clearScaleLines();

    /**
     * add new scale line
     * @param axisValue the scale value
     */
    void addScaleLine(double axisValue);

    /**
     * add new label line
     * @param axisValue the label value
     */
    void addLabelLine(double axisValue);

    /**
     * sets force minimum y = 0
     */
    void setForceMinYZero();

    ChartContext getContext();

   /**
     * get the manual regulator for the base subgraph
     * @return the manual regulator
     */
    ManualAxisRegulator getManualRegulator();

    /**
     * Set the manual regulator for the base subgraph
     * @param manualRegulator the manual regulator for this axiz
     */
    void setManualRegulator (ManualAxisRegulator manualRegulator);

    /**
     * delete the manual regulator
     */
    void resetManualRegulator ();

    /**
     * updates itself when data changes
     */
    void updateData();

    /**
     * if the axis has the specified max & min levels
     * @return yes, if manual scale is on
     */
    boolean isManualScale ();

    /**
     * get the foreground color
     * @return the color
     */
    Color getForeColor ();

    /**
     * set the foreground color
     * @param forecolor the forecolor to set
     */
    void setForeColor (Color forecolor);

    void setLeftAxis (boolean is_left_axis);

    void clearRegulators();

    /**
     * Regulators contribute their min/max values and pixel offsets to the range.
     */
    void addRegulator(IRegulator regulator);

    /**
     * Sets the accumulated yDatas from all indicators.
     * The default implementation is not supported.
     *
     * @param accumulator accumulated yDatas from all indicators
     */
    default void setAccumulatedYDatas(YDataAccumulator accumulator) {
        // Default throws, so any model fed accumulated data must override this; YAxisModelImpl
        // does.
        throw new UnsupportedOperationException("addYDatas");
    }

    /**
     * Sets a preferred top offset used in the scale calculation
     *
     * @param preferredTopOffset preferred minimum top offset in pixels
     */
    default void setPreferredTopOffset(int preferredTopOffset) {
    }

    ArrayList<Double> getScaleLines();

    ArrayList<Double> getLabelLines();

    void clearForces();

    void setIgnoreExpansion(boolean ignoreExpansion);

    boolean isIgnoreExpansion();

    void setOnBaseSubgraph(boolean isOnBaseSubgraph);

    /**
     * True only when percentage view applies to this axis.
     */
    boolean isPersentScale();

    void setHeight(int height);

    int getHeight();

    /**
     * Pixels reserved at the top. In YAxisModelImpl it only enlarges the default offset, never
     * shrinks it.
     */
    void setForceUpperOffset(int force_upper_offset);

    /**
     * True while no range could be computed from data or a manual regulator.
     */
    boolean isNotDefined();

    double getMaxY();

    double getMinY();
}
