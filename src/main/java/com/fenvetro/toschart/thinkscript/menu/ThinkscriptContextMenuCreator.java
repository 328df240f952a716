/*
 * Declares the factory for a chart's thinkScript context menu blocks: one for the clicked symbol
 * bar, one for the visible studies, one for the visible strategies at a mouse event, plus a
 * default script action for one indicator. The type parameter fixes the look-and-feel owner type
 * accepted by createSymbolMenu, while createStrategiesMenu takes any ToschartThinkScriptLafOwner.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;

public interface ThinkscriptContextMenuCreator<L extends ToschartThinkScriptLafOwner> {
    ContextMenuBlock createSymbolMenu(ThinkscriptIndicatorModel model, int index,
                                    ConvertersAndFormatters converters, VisibleChartData visibleData, L lafOwner);
    ContextMenuBlock createStudiesMenu(List<ThinkscriptIndicatorModel> visibleModels);
    ContextMenuBlock createStrategiesMenu(List<ThinkscriptIndicatorModel> visibleIndicators, MouseEvent e,
                                          ToschartThinkScriptLafOwner lafOwner);
    Action createDefaultScriptAction(ThinkscriptIndicatorModel indicator);
}
