/*
 * Supplies the hint and patterns icons from two static IconInfo constants that all instances
 * share. It returns the hint icon in its default form and the patterns icon in its size-dependent
 * form.
 */
package com.fenvetro.toschart.patterns.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;

public class DefaultPatternsLaf implements PatternsLookAndFeel {

    private static final IconInfo HINT = new IconInfo("icon_hint.png", false, DefaultPatternsLaf.class);
    private static final IconInfo PATTERNS = new IconInfo("icon_patterns.png", true, DefaultPatternsLaf.class);

    @Override
    public Icon getHintIcon() {
        return HINT.getIconDefault();
    }

    @Override
    public Icon getPatternsIcon() {
        return PATTERNS.getSizeDependentIcon();
    }
}
