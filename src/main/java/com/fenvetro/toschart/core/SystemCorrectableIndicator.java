/*
 * Abstract layer over SystemIndicator that adds no behavior; both constructors just pass through
 * to the superclass.
 */
package com.fenvetro.toschart.core;

public abstract class SystemCorrectableIndicator extends SystemIndicator {

    protected SystemCorrectableIndicator() {
	}

    protected SystemCorrectableIndicator(ChartContext context) {
        super(context);
    }

}
