/*
 * Collects three kinds of thinkscript notice: formatted error lines, not-enough-data messages and
 * the names of studies that were not fully calculated. The add methods append without checking for
 * duplicates or nulls, and each getter returns a read-only view of the live list, which still
 * shows entries added later.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.thinkscript.integration.NotEnoughDataForStudyMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThinkscriptNotifications {
    /**
     * A localized format with positional arguments, script name first and message second; with the
     * default pattern, ("MyStudy", "bad input") becomes "MyStudy: bad input".
     */
    private static final String THINKSCRIPT_ERROR_NOTIFICATION = LocalizerHook.getString_u(
        "toschart.thinkscript.dataprovider.ThinkscriptNotifications.ThinkscriptErrorNotification", "%1$s: %2$s"); //NON-NLS

    private final List<String> errorMessages = new ArrayList<>();
    private final List<NotEnoughDataForStudyMessage> notEnoughDataMessages = new ArrayList<>();
    private final List<String> notFullyCalculatedStudies = new ArrayList<>();

    public void addErrorMessage(String scriptName, String message) {
        // Messages are formatted when added, so the list holds finished display strings rather
        // than name and message pairs.
        errorMessages.add(String.format(THINKSCRIPT_ERROR_NOTIFICATION, scriptName, message));
    }

    public void addNotEnoughDataMessage(NotEnoughDataForStudyMessage message) {
        notEnoughDataMessages.add(message);
    }

    public void addNotFullyCalculatedStudy(String studyName) {
        notFullyCalculatedStudies.add(studyName);
    }

    public List<String> getErrorMessages() {
        return Collections.unmodifiableList(errorMessages);
    }

    public List<NotEnoughDataForStudyMessage> getNotEnoughDataMessages() {
        return Collections.unmodifiableList(notEnoughDataMessages);
    }

    public List<String> getNotFullyCalculatedStudies() {
        return Collections.unmodifiableList(notFullyCalculatedStudies);
    }
}
