package com.fenvetro.toschart.core;

/**
 * SystemIndicator is an indicator that cannot be stored by the user.
 */
public abstract class SystemIndicator extends Indicator {

    protected SystemIndicator() {
	}

    protected SystemIndicator(ChartContext context) {
        super(context);
    }

    /**
     * Always false, so every subclass is unstorable unless it overrides this.
     */
    @Override
    public boolean isUserStorable() {
        return false;
    }
}
