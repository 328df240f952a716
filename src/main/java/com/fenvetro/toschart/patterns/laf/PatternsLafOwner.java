/*
 * Gathers many look-and-feel owner interfaces, including the sensitivity and Fibonacci quality
 * panel owners, into the one type that pattern painters receive through ChartGraphics. It also
 * adds access to the hint and patterns icons.
 */
package com.fenvetro.toschart.patterns.laf;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.laf.BackgroundLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.FractionalPipsLafOwner;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.regular.widgets.clickablelist.laf.ClickableListLafOwner;

/**
 * Provides look and feel options specific to patterns
 */
public interface PatternsLafOwner extends
        ThinkScriptLafOwner, StudiesLafOwner, StatusStringLaf, DataBoxLafOwner, ClickableListLafOwner,
        FractionalPipsLafOwner, BackgroundLafOwner, FontSizeConverterOwner, PatternWizardLafOwner, PatternsSensitivityPanelLafOwner,
        FibonacciQualityPanelLafOwner {

    /**
     * Returns the PatternsLookAndFeel that supplies the hint and patterns icons, such as
     * DefaultPatternsLaf.
     */
    PatternsLookAndFeel getPatternsLookAndFeel();
}
