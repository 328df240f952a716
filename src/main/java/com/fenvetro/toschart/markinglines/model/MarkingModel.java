package com.fenvetro.toschart.markinglines.model;

/**
 * Specifies new day line, new year line and option expires lines visibility.
 */
public interface MarkingModel {
    /**
     Returns true if new year line should be shown, false otherwise.
     */
    boolean isShowYearEnd();

    /**
     Returns true if new day line should be shown, false otherwise.
     */
    boolean isShowDayEnd();

    /**
     Returns true if option expires line should be shown, false otherwise.
     */
    boolean isShowThirdFriday();
}
