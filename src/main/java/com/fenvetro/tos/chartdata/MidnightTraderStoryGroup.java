/*
 * Top-level groups for MidnightTraderStoryCategory constants; getGroupName gives the display text
 * that categoriesMatchingKeyword also tests.
 */
package com.fenvetro.tos.chartdata;

public enum MidnightTraderStoryGroup {
    INDUSTRY("Industry"),
    ASSET_CLASS("Asset Class"),
    MARKET_SESSION("Market Session"),
    MARKET_SUMMARY("Market Summary"),
    SECTOR_SUMMARY("Sector Summary"),
    TRADING_IDEAS("Trading Ideas"),
    EVENT_NEWS("Event News"),
    ;

    private final String groupName;

    MidnightTraderStoryGroup(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() { return groupName; }
}
