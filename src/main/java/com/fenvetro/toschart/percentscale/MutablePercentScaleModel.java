package com.fenvetro.toschart.percentscale;

/**
 * Model for percent scale
 */
public interface MutablePercentScaleModel {
    /**
     * @return true if this percent scale is enabled
     */
    boolean isPercentScaleEnabled();

    /**
     * Re-sets percent scale to new zero-level value.
     */
    void setZeroLevel(double zeroLevel, long zeroItemAbsoluteIndex);

    /**
     * Counterpart of setZeroLevel; takes neither a zero-level value nor an item index.
     */
    void resetZeroLevel();
}
