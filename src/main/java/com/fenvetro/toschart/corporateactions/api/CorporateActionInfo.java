package com.fenvetro.toschart.corporateactions.api;

import com.fenvetro.toschart.corporateactions.action.OpenLinkActionName;
import com.fenvetro.toschart.facade.HtmlPiece;

import java.util.Collections;
import java.util.Map;

/**
 * Information for marks about some event on the chart such as split or dividend.
 * Is bound by the {@link CorporateActionsKey} keys for different types of actions.
 */
public class CorporateActionInfo {
    private final String fullInfo;
    private final String shortInfo;
    private final HtmlPiece tooltip;

    /**
     * Iteration order follows the map passed in; an EnumMap gives OpenLinkActionName declaration
     * order.
     */
    private final Map<OpenLinkActionName, String> links;

    public CorporateActionInfo(String fullInfo, String shortInfo, HtmlPiece tooltip, Map<OpenLinkActionName, String> links) {
        this.fullInfo = fullInfo;
        this.shortInfo = shortInfo;
        this.tooltip = tooltip;
        // This is a read-only view, not a copy, so later changes to the caller's map still show
        // through getLinks. A null map throws NullPointerException.
        this.links = Collections.unmodifiableMap(links);
    }

    /**
     * @return Full info of the corporate action.
     **/
    public String getFullInfo() {
        return fullInfo;
    }

    /**
     * @return Short info of the corporate action.
     **/
    public String getShortInfo() {
        return shortInfo;
    }

    /**
     * @return A tooltip for the corporate action.
     **/
    public HtmlPiece getTooltip() {
        return tooltip;
    }

    /**
     * @return Unmodifiable map of link URLs by action name.
     **/
    public Map<OpenLinkActionName, String> getLinks() {
        return links;
    }
}
