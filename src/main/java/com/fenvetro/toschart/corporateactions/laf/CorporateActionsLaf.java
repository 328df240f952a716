package com.fenvetro.toschart.corporateactions.laf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;

/**
 * Styling source for corporate action markers. Each action kind has a normal icon, used when a bar
 * carries one action, and a small icon, used when a bar carries several. The video icon has only
 * one size. Painters use every value without null checks, so implementations must not return null.
 */
public interface CorporateActionsLaf {

    /**
     * Returns split normal icon.
     * @return - Icon, not null.
     */
    Icon getSplitIcon();

    /**
     * Returns split icon for small height of chart.
     * @return - Icon, not null.
     */
    Icon getSplitSmallIcon();

    /**
     * Returns dividend normal icon.
     * @return - Icon, not null.
     */
    Icon getDividendIcon();

    /**
     * Returns dividend icon for small height of chart.
     * @return - Icon, not null.
     */
    Icon getDividendSmallIcon();

    /**
     * Returns earnings normal confirmed icon.
     * @return - Icon, not null.
     */
    Icon getEarningsIcon();

    /**
     * Returns earnings icon for small height of chart.
     * @return - Icon, not null.
     */
    Icon getEarningsSmallIcon();

    /**
     * Returns earnings normal unconfirmed icon.
     * @return - Icon, not null.
     */
    Icon getEarningsUnconfirmedIcon();

    /**
     * Returns earnings unconfirmed icon for small height of chart.
     * @return - Icon, not null.
     */
    Icon getEarningsUnconfirmedSmallIcon();

    /**
     * Returns conference call normal icon.
     * @return - Icon, not null.
     */
    Icon getConferenceCallIcon();

    /**
     * Returns conference call icon for small height of chart.
     * @return - Icon, not null.
     */
    Icon getConferenceCallSmallIcon();

    /**
     * Returns CNBC video normal icon.
     * @return - Video icon, not null.
     */
    Icon getVideoIcon();

    /**
     * Returns color of short info legend for corporate actions when only one action is present.
     * @return - Color, not null.
     */
    Color getBriefLegendColor();

    /**
     * Returns font of short info legend for corporate actions when only one action is present.
     * @return - Font, not null.
     */
    Font getBriefLegendFont();
}
