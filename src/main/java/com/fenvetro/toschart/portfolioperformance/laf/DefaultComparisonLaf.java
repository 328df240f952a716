/*
 * Supplies the marker icons from fixed image files that are resolved relative to this class.
 */
package com.fenvetro.toschart.portfolioperformance.laf;

import com.fenvetro.toschart.simplechart.laf.DefaultSimpleChartLaf;
import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class DefaultComparisonLaf extends DefaultSimpleChartLaf  implements ComparisonChartLaf {
    /**
     * The icon descriptors are created once per class, and each getter returns its descriptor's
     * default icon.
     */
    @NonNls
    private static final IconInfo CASH_FUNDING_ICON =
            new IconInfo("icon_dividend.png", false, DefaultComparisonLaf.class);
    @NonNls
    private static final IconInfo CASH_WITHDRAWAL_ICON =
            new IconInfo("icon_split.png", false, DefaultComparisonLaf.class);

    @Override
    public Icon getCashFundingIcon() {
        return CASH_FUNDING_ICON.getIconDefault();
    }

    @Override
    public Icon getCashWithdrawalIcon() {
        return CASH_WITHDRAWAL_ICON.getIconDefault();
    }
}
