/*
 * Lets a drawing show and toggle horizontal rays to its left and right; both directions are
 * supported by default.
 */
package com.fenvetro.toschart.drawings;

public interface HorizontalRaysActionsExecutor {

	boolean isLeftRay();

	void setLeftRay(boolean leftRay);

	boolean isRightRay();

	void setRightRay(boolean rightRay);

	void afterRayChanged();

	default boolean supportRightRay() {
		return true;
	}

	default boolean supportLeftRay() {
		return true;
	}
}
