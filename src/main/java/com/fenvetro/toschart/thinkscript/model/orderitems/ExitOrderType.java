/*
 * The two closing directions, SELL and COVER, each holding a display name that LocalizerHook
 * resolves once, when the enum class is initialized.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ExitOrderType implements OrderType {
    SELL(LocalizerHook.getString_u("toschart.thinkscript.model.orderitems.ExitOrderType.SellToClose", "Sell to Close")),
    COVER(LocalizerHook.getString_u("toschart.thinkscript.model.orderitems.ExitOrderType.BuyToClose", "Buy to Close"));

    private final String name;

    ExitOrderType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
