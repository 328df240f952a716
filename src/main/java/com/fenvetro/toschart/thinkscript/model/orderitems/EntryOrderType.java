/*
 * The two opening directions, each holding a display name that LocalizerHook resolves once, when
 * the enum class is initialized.
 */
package com.fenvetro.toschart.thinkscript.model.orderitems;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum EntryOrderType implements OrderType {
    BUY(LocalizerHook.getString_u("toschart.thinkscript.model.orderitems.EntryOrderType.BuyToOpen", "Buy to Open")),
    SHORT(LocalizerHook.getString_u("toschart.thinkscript.model.orderitems.EntryOrderType.SellToOpen", "Sell to Open"));

    private final String name;

    EntryOrderType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
