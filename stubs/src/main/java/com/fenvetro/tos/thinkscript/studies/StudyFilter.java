// Stand-in for the thinkScript engine's filter of study names.
package com.fenvetro.tos.thinkscript.studies;

/**
 * Decides whether a study name is taken.
 */
public interface StudyFilter {
    /** Takes every study. */
    StudyFilter ANY = name -> true;

    boolean accept(String studyName);
}
