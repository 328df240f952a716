/*
 * Provides the icons for study and script listings. All of them are created once when the class
 * initializes and are shared as static IconInfo constants. Each getter picks either
 * getSizeDependentIcon or getIconDefault for its icon.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

@NonNls
public class DefaultStudiesLookAndFeel implements StudiesLookAndFeel {

    private static final IconInfo CLOSED_SOURCE = loadIcon("icon_script_closedsource.png", false);
    private static final IconInfo USER_DEFINED = loadIcon("icon_script_users.png", false);
    private static final IconInfo PRE_DEFINED = loadIcon("icon_script_predefined.png", false);

    /**
     * Unlike the others, this constant uses the longer IconInfo constructor with an extra string
     * and a null argument. It is served through getSizeDependentIcon even though its flag is
     * false.
     */
    public static final IconInfo LEFT_AXIS = new IconInfo("left_axis.png", false, "Toschart.leftYAxisIcon", null,
            DefaultStudiesLookAndFeel.class);
    public static final IconInfo STUDIES = loadIcon("icon_Studies.png", true);
    public static final IconInfo STUDY_SET = loadIcon("study_set.png", true);
    public static final IconInfo THREMO_MODE = loadIcon("icon_thermo.png", false);

    @Override
    public Icon getPreDefinedScriptIcon() {
        return PRE_DEFINED.getIconDefault();
    }

    @Override
    public Icon getUserDefinedScriptIcon() {
        return USER_DEFINED.getIconDefault();
    }

    @Override
    public Icon getClosedSourceScriptIcon() {
        return CLOSED_SOURCE.getIconDefault();
    }

    /**
     * Describer studies have no icon of their own and show the predefined-script icon, so changing
     * PRE_DEFINED changes both.
     */
    @Override
    public Icon getDescriberStudyIcon() {
        return getPreDefinedScriptIcon();
    }

    @Override
    public Icon getLeftAxisIcon() {
        return LEFT_AXIS.getSizeDependentIcon();
    }

    @Override
    public Icon getStudiesIcon() {
        return STUDIES.getSizeDependentIcon();
    }

    @Override
    public Icon getStudiesSetIcon() {
        return STUDY_SET.getSizeDependentIcon();
    }

    @Override
    public Icon getThermoModeIcon() {
        return THREMO_MODE.getIconDefault();
    }

    private static IconInfo loadIcon(String path, boolean dimensionDependent) {
        return new IconInfo(path, dimensionDependent, DefaultStudiesLookAndFeel.class);
    }
}
