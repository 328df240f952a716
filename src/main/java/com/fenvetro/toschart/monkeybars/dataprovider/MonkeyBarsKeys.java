/*
 * Holds the static key for a Boolean no-volume flag; the private constructor prevents instances.
 */
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;

public class MonkeyBarsKeys {

    public static final CommonObjectKey<Boolean> NO_VOLUME_DATA = new CommonObjectKey<Boolean>(Boolean.class);

    private MonkeyBarsKeys() {
    }
}
