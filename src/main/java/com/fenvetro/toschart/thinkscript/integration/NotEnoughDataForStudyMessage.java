/*
 * Immutable value that pairs a study's name with the number of bars it requires and the number
 * actually available. All three values are fixed by the constructor and read back through getters.
 */
package com.fenvetro.toschart.thinkscript.integration;

/**
 * Represents message about insufficient number of bars studies are available on.
 */
public class NotEnoughDataForStudyMessage {

    private final String studyName;
    private final int requiredBarsNumber;
    private final int availableBarsNumber;

    /**
     * The constructor does not compare the two counts, so callers decide whether the required
     * count exceeds the available one.
     */
    public NotEnoughDataForStudyMessage(String studyName, int requiredBarsNumber, int availableBarsNumber) {
        this.studyName = studyName;
        this.requiredBarsNumber = requiredBarsNumber;
        this.availableBarsNumber = availableBarsNumber;
    }

    public String getStudyName() {
        return studyName;
    }

    public int getRequiredBarsNumber() {
        return requiredBarsNumber;
    }

    public int getAvailableBarsNumber() {
        return availableBarsNumber;
    }
}
