/*
 * Context menu creator that builds nothing. Every menu request returns one shared empty block with
 * a blank id. The default script action does nothing when performed. Callers therefore still
 * receive non-null blocks and actions from each method.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class StubThinkscriptContextMenuCreator<L extends ToschartThinkScriptLafOwner>
        implements ThinkscriptContextMenuCreator<L> {
    /**
     * One instance serves every call and every stub; its list comes from Collections.emptyList and
     * cannot be modified.
     */
    private static final ContextMenuBlock EMPTY_BLOCK = new SimpleContextMenuBlock("", Collections.emptyList());

    @Override
    public ContextMenuBlock createSymbolMenu(ThinkscriptIndicatorModel symbolModel, int index,
                                             ConvertersAndFormatters convertersAndFormatters,
                                             VisibleChartData visibleChartData,
                                             L lookAndFeel) {
        // All arguments are ignored.
        return EMPTY_BLOCK;
    }

    @Override
    public ContextMenuBlock createStudiesMenu(List<ThinkscriptIndicatorModel> activeStudiesModels) {
        return EMPTY_BLOCK;
    }

    @Override
    public ContextMenuBlock createStrategiesMenu(List<ThinkscriptIndicatorModel> activeStrategiesModels,
                                                 MouseEvent mouseEvent,
                                                 ToschartThinkScriptLafOwner toschartLafOwner) {
        // The mouse event and look-and-feel owner are ignored as well.
        return EMPTY_BLOCK;
    }

    @Override
    public Action createDefaultScriptAction(ThinkscriptIndicatorModel model) {
        // A new anonymous action is returned per call. It is enabled, as AbstractAction is by
        // default, but its actionPerformed body is empty.
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {}
        };
    }
}
