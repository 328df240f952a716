/*
 * Holds the data for one monkey bars study. That data is a volume profile model and a monkey bars
 * value profile model, both built with the same expansion flag that the study also keeps. The two
 * ProfileModel instances are created once in the constructor and handed out through getters, so
 * callers fill and read them in place.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

public class MonkeyBarsStudyModel {
    private final ProfileModel<SimpleChartProfileValue> volume;
    private final ProfileModel<RealMonkeyBarsValue> values;
    private final boolean onExpansion;

    public MonkeyBarsStudyModel(boolean onExpansion) {
        volume = new ProfileModel<>(onExpansion, new ItemObjectKey<>(SimpleChartProfileValue.class));
        values = new ProfileModel<>(onExpansion, new ItemObjectKey<>(RealMonkeyBarsValue.class));
        this.onExpansion = onExpansion;
    }

    public ProfileModel<SimpleChartProfileValue> getVolume() {
        return volume;
    }

    public ProfileModel<RealMonkeyBarsValue> getValues() {
        return values;
    }

    public boolean isOnExpansion() {
        return onExpansion;
    }

    /**
     * Builds a new study that carries over only the expansion flag. The copy gets fresh
     * ProfileModel instances, not the ones holding this study's data.
     */
    public MonkeyBarsStudyModel copy() {
        return new MonkeyBarsStudyModel(isOnExpansion());
    }
}
