/*
 * Pairs the item key that stores a profile value with a per-instance offset key and an
 * on-expansion flag. copy keeps the flag and builds a new profile key from the current one, and
 * because the constructor creates the offset key, each copy gets its own fresh DoubleKey.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public class ProfileModel<V extends ChartProfileValue> {

    private final ItemObjectKey<V> profileKey;
    private final DoubleKey offsetKey;
    private final boolean onExpansion;

    public ProfileModel(boolean onExpansion, ItemObjectKey<V> profileKey) {
        this.offsetKey = new DoubleKey("profile offset");
        this.onExpansion = onExpansion;
        this.profileKey = profileKey;
    }

    public ItemObjectKey<V> getProfileKey() {
        return profileKey;
    }

    public DoubleKey getOffsetKey() {
        return offsetKey;
    }

    public boolean isOnExpansion() {
        return onExpansion;
    }

    public ProfileModel<V> copy() {
        return new ProfileModel<>(isOnExpansion(), new ItemObjectKey<>(getProfileKey()));
    }
}
