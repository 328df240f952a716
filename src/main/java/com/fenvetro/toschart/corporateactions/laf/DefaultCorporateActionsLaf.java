/*
 * Supplies the chart's corporate-action icons and the styling of their brief legend. Each icon
 * getter returns getIconDefault() of a static IconInfo, built once when the class loads from a png
 * name and this class. The legend color is looked up in the UIDefaults given at construction, and
 * the legend font is one fixed instance.
 */
package com.fenvetro.toschart.corporateactions.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.UIDefaults;

public class DefaultCorporateActionsLaf implements CorporateActionsLaf {

    /**
     * Each action has a normal and a small variant; CorporateActionsPainter uses the small set
     * whenever a bar carries more than one action, so both variants must exist for every action.
     */
    private static final IconInfo SPLIT = new IconInfo("icon_split.png", false, DefaultCorporateActionsLaf.class);
    private static final IconInfo SPLIT_SMALL = new IconInfo("icon_split_small.png", false, DefaultCorporateActionsLaf.class);

    private static final IconInfo DIVIDEND = new IconInfo("icon_dividend.png", false, DefaultCorporateActionsLaf.class);
    private static final IconInfo DIVIDEND_SMALL = new IconInfo("icon_dividend_small.png", false, DefaultCorporateActionsLaf.class);

    private static final IconInfo EARNINGS = new IconInfo("icon_earnings.png", false, DefaultCorporateActionsLaf.class);
    private static final IconInfo EARNINGS_UNCONFIRMED = new IconInfo("icon_earnings_unconfirmed.png", false, DefaultCorporateActionsLaf.class);
    private static final IconInfo CONFERENCE_CALL = new IconInfo("icon_conference_call.png", false, DefaultCorporateActionsLaf.class);

    private static final IconInfo EARNINGS_SMALL = new IconInfo("icon_earnings_small.png", false, DefaultCorporateActionsLaf.class);
    private static final IconInfo EARNINGS_UNCONFIRMED_SMALL = new IconInfo("icon_earnings_unconfirmed_small.png", false, DefaultCorporateActionsLaf.class);
    private static final IconInfo CONFERENCE_CALL_SMALL = new IconInfo("icon_conference_call_small.png", false, DefaultCorporateActionsLaf.class);

    /**
     * Font is immutable, so every getBriefLegendFont caller can share this single instance.
     */
    private static final Font BRIEF_LEGEND_FONT = new Font("Courier", Font.BOLD, 10);

    /**
     * Unlike the other icons, VIDEO uses the five-argument IconInfo form that also takes the
     * "TosChart.CNBCIcon" key.
     */
    private static final IconInfo VIDEO = new IconInfo("icon_cnbc.png", false, "TosChart.CNBCIcon", null, DefaultCorporateActionsLaf.class);

    /**
     * Read on every getBriefLegendColor call, so later changes to these defaults show up on the
     * next paint; a null value here makes that method throw.
     */
    private final UIDefaults defaults;

    public DefaultCorporateActionsLaf(UIDefaults defaults) {
        this.defaults = defaults;
    }

    @Override
    public Icon getSplitIcon() {
        return SPLIT.getIconDefault();
    }

    @Override
    public Icon getSplitSmallIcon() {
        return SPLIT_SMALL.getIconDefault();
    }

    @Override
    public Icon getDividendIcon() {
        return DIVIDEND.getIconDefault();
    }

    @Override
    public Icon getDividendSmallIcon() {
        return DIVIDEND_SMALL.getIconDefault();
    }

    @Override
    public Icon getEarningsIcon() {
        return EARNINGS.getIconDefault();
    }

    @Override
    public Icon getEarningsSmallIcon() {
        return EARNINGS_SMALL.getIconDefault();
    }

    @Override
    public Icon getEarningsUnconfirmedIcon() {
        return EARNINGS_UNCONFIRMED.getIconDefault();
    }

    @Override
    public Icon getEarningsUnconfirmedSmallIcon() {
        return EARNINGS_UNCONFIRMED_SMALL.getIconDefault();
    }

    @Override
    public Icon getConferenceCallIcon() {
        return CONFERENCE_CALL.getIconDefault();
    }

    @Override
    public Icon getConferenceCallSmallIcon() {
        return CONFERENCE_CALL_SMALL.getIconDefault();
    }

    @Override
    public Icon getVideoIcon() {
        return VIDEO.getIconDefault();
    }

    @Override
    public Color getBriefLegendColor() {
        Color c = defaults.getColor("FullQuote.UpForeground");
        // UIDefaults.getColor yields null when the key is unset or its value is not a Color, so
        // GREEN keeps the interface's not-null promise.
        return c == null ? Color.GREEN : c;
    }

    @Override
    public Font getBriefLegendFont() {
        return BRIEF_LEGEND_FONT;
    }
}
