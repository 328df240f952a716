package com.fenvetro.toschart.model;

/**
 * Class implements this interface can be regulated by Y axis
 *
 */
public interface IRegulator {
	/**
	 * Range and pixel offsets used to regulate the Y axis.
	 */
	double getMinValue();
	double getMaxValue();
	int getUpperOffset();
	int getLowerOffset();
	boolean isHiddenZ();
}
