package com.fenvetro.toschart.corporateactions.api;

import com.fenvetro.toschart.facade.HtmlPiece;

/**
 * Information for CNBC video.
 */
public class CnbcVideoInfo {

    private final String fullInfo;
    private final HtmlPiece tooltip;

    /**
     * Both values are stored exactly as given, null included.
     */
    public CnbcVideoInfo(String fullInfo, HtmlPiece tooltip) {
        this.fullInfo = fullInfo;
        this.tooltip = tooltip;
    }

    /**
     * @return a full info about the CNBC video.
     */
    public String getFullInfo() {
        return fullInfo;
    }

    /**
     * @return a tooltip for the CNBC video.
     */
    public HtmlPiece getTooltip() {
        return tooltip;
    }
}
