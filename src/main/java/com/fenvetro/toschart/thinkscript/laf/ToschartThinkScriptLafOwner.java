/*
 * Combines the ThinkScript look-and-feel owner with the palette, dialog component, font, base
 * icon, chart border and order owners into one type, so a single object can serve wherever all are
 * required.
 */
package com.fenvetro.toschart.thinkscript.laf;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.laf.BaseIconsLafOwner;
import com.fenvetro.toschart.laf.ChartBorderFactoryOwner;
import com.fenvetro.toschart.laf.DialogComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.OrderLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

public interface ToschartThinkScriptLafOwner extends ThinkScriptLafOwner, PaletteLafOwner, DialogComponentFactoryOwner,
        FontLafOwner, BaseIconsLafOwner, ChartBorderFactoryOwner, OrderLafOwner {}
