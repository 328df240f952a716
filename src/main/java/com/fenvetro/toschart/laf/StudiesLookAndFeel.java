package com.fenvetro.toschart.laf;

import javax.swing.Icon;

/**
 * Icons for studies: one per script kind (predefined, user-defined, closed source, describer) and
 * icons for the left axis, studies, a studies set and thermo mode.
 */
public interface StudiesLookAndFeel {

    /**
     * Returns a predefined script icon.
     *
     * @return predefined script icon
     */
    Icon getPreDefinedScriptIcon();

    /**
     * Returns a user-defined script icon.
     *
     * @return user defined script icon
     */
    Icon getUserDefinedScriptIcon();

    /**
     * Returns a closed source script icon
     *
     * @return closed source script icon
     */
    Icon getClosedSourceScriptIcon();

    /**
     * Returns a describer study icon
     *
     * @return describer study icon
     */
    Icon getDescriberStudyIcon();

    /**
     * Returns an icon of the left axis.
     *
     * @return icon of the left axis
     */
    Icon getLeftAxisIcon();

    /**
     * Returns a studies icon
     *
     * @return studies icon
     */
    Icon getStudiesIcon();

    /**
     * Returns a studies set icon
     *
     * @return studies set icon
     */
    Icon getStudiesSetIcon();

    /**
     * Returns a thermo mode icon
     *
     * @return thermo mode icon
     */
    Icon getThermoModeIcon();
}
