/*
 * Gives wizard components one object for reaching the wizard look-and-feel and a share icon.
 * Through its parent interfaces it also provides the dialog and border factories, base icons, the
 * font-size converter and the thinkScript look-and-feel.
 */
package com.fenvetro.toschart.patterns.wizard.laf;

import com.fenvetro.toschart.laf.BaseIconsLafOwner;
import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;

import javax.swing.Icon;

public interface PatternWizardLafOwner extends
    DialogComponentFactoryOwner,
    BaseIconsLafOwner,
    FontSizeConverterOwner,
    ToschartThinkScriptLafOwner,
    ChartBorderFactoryOwner {

    PatternWizardLaf getPatternWizardLaf();

    Icon getShareIcon();
}
