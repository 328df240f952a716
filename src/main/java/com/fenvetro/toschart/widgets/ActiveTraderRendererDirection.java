/*
 * Renderer directions, each carrying a fixed withIcon flag; only PRV_BUY and PRV_SELL have it
 * false.
 */
package com.fenvetro.toschart.widgets;

public enum ActiveTraderRendererDirection {
    HIGH_BUY(true),
    HIGH_SELL(true),
    PRV_BUY(false),
    PRV_SELL(false),
    BUY(true),
    MIXED(true),
    SELL(true);

    private final boolean withIcon;

    ActiveTraderRendererDirection(boolean withIcon) {
        this.withIcon = withIcon;
    }

    public boolean isWithIcon() {
        return withIcon;
    }
}
