/*
 * Profile model for expanded monkey bars: the superclass gets false and a key typed to
 * MonkeyBarsExpandedValue, and a second key, exposed by getItemKey, addresses the per-row
 * MonkeyBarsExpandedItem objects.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;

public class MonkeyBarsExpandedProfileModel extends ProfileModel<MonkeyBarsExpandedValue> {
    private final ItemObjectKey<MonkeyBarsExpandedItem> itemKey;

    public MonkeyBarsExpandedProfileModel() {
        super(false, new ItemObjectKey<>(MonkeyBarsExpandedValue.class));
        this.itemKey = new ItemObjectKey<>(MonkeyBarsExpandedItem.class);
    }

    public ItemObjectKey<MonkeyBarsExpandedItem> getItemKey() {
        return itemKey;
    }

    @Override
    public MonkeyBarsExpandedProfileModel copy() {
        return new MonkeyBarsExpandedProfileModel();
    }
}
