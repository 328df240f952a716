/*
 * Builds the strategy context menu block under the STRATEGY id. Items appear in this order: Edit
 * (marked default), Remove, an optional Share, then Show report. Edit, Remove and Share come from
 * the base class with 'strategy' as the script type. The report dialog's creator is fetched from a
 * supplier only when the report item is clicked. The dialog is parented to the frame holding the
 * clicked component.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.strategy_report.StrategyReportDialogCreator;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class StrategyContextMenuCreator extends ScriptContextMenuCreator {

    private static final String STRATEGY_MENU_ITEM =
            LocalizerHook.getString_u("toschart.thinkscript.menu.StrategyContextMenuCreator.StrategyMenuItem",
                    "strategy");
    private static final String SHOW_REPORT =
            LocalizerHook.getString_u("toschart.thinkscript.menu.StrategyContextMenuCreator.ShowReport",
                    "Show report");

    /**
     * Queried on each Show report click rather than once at construction.
     */
    private final Supplier<StrategyReportDialogCreator<ToschartThinkScriptLafOwner>> reportCreatorProvider;

    public StrategyContextMenuCreator(ScriptsStorage scriptsStorage,
                                      ThinkscriptDescriptionStorage descriptionStorage,
                                      ChartSharingService sharingService,
                                      ScriptActionsPerformer scriptActionsPerformer,
                                      Supplier<StrategyReportDialogCreator<ToschartThinkScriptLafOwner>> reportCreatorProvider) {
        super(scriptsStorage, descriptionStorage, sharingService, scriptActionsPerformer, STRATEGY_MENU_ITEM);
        this.reportCreatorProvider = reportCreatorProvider;
    }

    public ContextMenuBlock createMenu(List<ThinkscriptIndicatorModel> models, MouseEvent mouseEvent,
                                       ToschartThinkScriptLafOwner lafOwner) {
        // Three is only the initial capacity; with Share present the list holds four items.
        List<JMenuItem> menu = new ArrayList<>(3);
        menu.add(markAsDefault(createEditMenuItem(models)));
        menu.add(createRemoveMenuItem(models));
        // Share is skipped when sharing is off or no selected strategy is user defined.
        createShareMenuItem(models).ifPresent(menu::add);
        // The report item is not tied to the selected models; the dialog creator comes entirely
        // from the supplier.
        menu.add(createReportMenuItem(mouseEvent, lafOwner));

        return new SimpleContextMenuBlock("STRATEGY", menu);
    }

    private JMenuItem createReportMenuItem(MouseEvent mouseEvent, ToschartThinkScriptLafOwner lafOwner) {
        JMenuItem item = new JMenuItem(SHOW_REPORT);
        item.addActionListener(e -> {
            // The frame is resolved at click time from the component of the mouse event.
            // JOptionPane.getFrameForComponent returns the shared root frame when the component
            // has no frame ancestor.
            Frame owner = JOptionPane.getFrameForComponent(mouseEvent.getComponent());
            reportCreatorProvider.get().showDialog(owner, lafOwner);
        });
        return item;
    }
}
