/*
 * Supplies the call and put icons used to mark options on the chart, each loaded from an image
 * resource resolved relative to this class and held in a shared static IconInfo.
 */
package com.fenvetro.toschart.options.laf;

import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;

public class DefaultOptionsLaf implements OptionsLaf {

    private static final IconInfo CALL = new IconInfo("call.png", false, "TosChart.CallIcon", null, DefaultOptionsLaf.class);
    private static final IconInfo PUT = new IconInfo("put.png", false, "TosChart.PutIcon", null, DefaultOptionsLaf.class);

    @Override
    public Icon getCallIcon() {
        return CALL.getIconDefault();
    }

    @Override
    public Icon getPutIcon() {
        return PUT.getIconDefault();
    }
}
