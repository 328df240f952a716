/*
 * Holds the three common-object keys under which thinkscript notification lists are stored.
 * ThinkscriptDataProvider binds each one to a holder on the main agent, and the class cannot be
 * instantiated.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.thinkscript.integration.NotEnoughDataForStudyMessage;

import java.util.Collections;
import java.util.List;

public class ThinkscriptNotificationKeys {

    /**
     * Each key's type is the runtime class of an empty list, so the element type is not checked at
     * runtime.
     */
    public static final CommonObjectKey<List<String>> THINKSCRIPT_ERRORS =
        new CommonObjectKey<>(Collections.<String>emptyList().getClass());

    public static final CommonObjectKey<List<NotEnoughDataForStudyMessage>> NOT_ENOUGH_DATA_FOR_SCRIPT =
        new CommonObjectKey<>(Collections.<NotEnoughDataForStudyMessage>emptyList().getClass());

    public static final CommonObjectKey<List<String>> NOT_FULLY_CALCULATED_STUDIES =
        new CommonObjectKey<>(Collections.<String>emptyList().getClass());

    private ThinkscriptNotificationKeys() {}
}
