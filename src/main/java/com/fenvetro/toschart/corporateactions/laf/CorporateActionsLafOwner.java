package com.fenvetro.toschart.corporateactions.laf;

/**
 * Look and feel type that painters reach through ChartGraphics to get corporate action styling.
 */
public interface CorporateActionsLafOwner {

    /**
     * Returns corporate action look and feel.
     * @return - Corporate action look and feel, not null.
     */
    CorporateActionsLaf getCorporateActionsLaf();
}
