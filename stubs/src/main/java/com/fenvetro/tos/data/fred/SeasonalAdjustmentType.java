// Stand-in for the platform's FRED seasonal adjustment kind.
package com.fenvetro.tos.data.fred;

/**
 * Whether a FRED series is seasonally adjusted.
 */
public enum SeasonalAdjustmentType {
    SEASONALLY_ADJUSTED,
    NOT_SEASONALLY_ADJUSTED,
    NOT_APPLICABLE
}
