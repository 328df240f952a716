package com.fenvetro.toschart.monkeybars.model;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

/**
 * Model describes monkey bars indicator parameters
 */
public class MonkeyBarsIndicatorModel<V extends MonkeyBarsValue, P extends SimpleChartProfileValue> extends IndicatorModel {

    /**
     * Monkey bars profile model
     */
    private final ProfileModel<V> profileModel;
    /**
     * Volume profile model
     */
    private final ProfileModel<P> volumeProfileModel;
    /**
     * Monkey bars profile key
     */
    private final ItemObjectKey<V> entireMonkeyProfileKey;

    /**
     * Stores the three references as given, with no null checks, so a null model only shows up
     * when a painter reads it. The bars and volume profiles are kept as separate models, so each
     * can be drawn by its own painter.
     */
    public MonkeyBarsIndicatorModel(ProfileModel<V> profileModel,
                                    ProfileModel<P> volumeProfileModel,
                                    ItemObjectKey<V> entireMonkeyProfileKey) {
        // The indicator type is always SYMBOL here; callers cannot choose another type.
        super(IndicatorType.SYMBOL);
        this.profileModel = profileModel;
        this.volumeProfileModel = volumeProfileModel;
        this.entireMonkeyProfileKey = entireMonkeyProfileKey;

    }

    /**
     * Gets profile model, used to be displayed
     *
     * @return profile model
     */
    public ProfileModel<V> getProfileModel() {
        return profileModel;
    }

    /**
     * Gets volume profile model, used to be displayed
     *
     * @return volume profile model
     */
    public ProfileModel<P> getVolumeProfileModel() {
        return volumeProfileModel;
    }

    /**
     * Gets key for Monkey bars profile value
     *
     * @return Monkey bars profile key
     */
    public ItemObjectKey<V> getEntireMonkeyProfileKey() {
        // Same key instance that was passed to the constructor.
        return entireMonkeyProfileKey;
    }

}
