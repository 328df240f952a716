/*
 * Builds the study context menu block under the STUDY id. Items appear as Edit (marked default)
 * and Remove, then a left-axis radio item when any selected study is not a thermo study, then
 * Share when a script is sharable. The base class supplies Edit, Remove and Share with 'study' as
 * the script type. The left-axis item is made here through the shared menu creator with a
 * radio-button factory.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.SimpleContextMenuBlock;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class StudyContextMenuCreator extends ScriptContextMenuCreator {

    private static final String STUDY =
            LocalizerHook.getString_u("toschart.thinkscript.menu.StudyContextMenuCreator.StudyMenuItem",
                    "study");
    private static final String USE_LEFT_AXIS =
            LocalizerHook.getString_u("toschart.thinkscript.menu.StudyContextMenuCreator.UseLeftAxisMenuItem",
                    "Use left axis for study");
    /**
     * Each radio item starts selected when that model's UI settings already use the left axis, so
     * the item reflects the current state.
     */
    private static final Function<ThinkscriptIndicatorModel, JMenuItem> RADIOBUTTON_MENU_ITEM_CREATOR = m -> {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem();
        item.setSelected(m.getUiSettings().isLeftAxis());
        return item;
    };

    /**
     * Kept here as well because the base class field is private and the left-axis item needs
     * changeLeftAxis.
     */
    private final ScriptActionsPerformer scriptActionsPerformer;

    public StudyContextMenuCreator(ScriptsStorage scriptsStorage,
                                   ThinkscriptDescriptionStorage descriptionStorage,
                                   ChartSharingService sharingService, ScriptActionsPerformer scriptActionsPerformer) {
        super(scriptsStorage, descriptionStorage, sharingService, scriptActionsPerformer, STUDY);
        this.scriptActionsPerformer = scriptActionsPerformer;
    }

    public ContextMenuBlock createMenu(List<ThinkscriptIndicatorModel> models) {
        // Only checked when assertions are enabled; otherwise an empty list goes on into the item
        // creators.
        assert !models.isEmpty() : "must be active studies to create this menu block";

        List<JMenuItem> menu = new ArrayList<>(4);
        menu.add(markAsDefault(createEditMenuItem(models)));
        menu.add(createRemoveMenuItem(models));
        addChangeLeftAxisItem(models, menu);
        createShareMenuItem(models).ifPresent(menu::add);

        return new SimpleContextMenuBlock("STUDY", menu);
    }

    private void addChangeLeftAxisItem(List<ThinkscriptIndicatorModel> models, List<JMenuItem> menu) {
        // For example, with one thermo study and two studies of other types, only those two get
        // left-axis entries.
        List<ThinkscriptIndicatorModel> nonThermoStudies = models.stream()
                .filter(m -> m.getType() != IndicatorType.THERMO)
                .collect(Collectors.toList());

        // When every selected study is thermo, no axis item is added and the block holds only
        // Edit, Remove and possibly Share.
        if (!nonThermoStudies.isEmpty()) {
            menu.add(menuCreator.createFunctionMenuItem(nonThermoStudies,
                    scriptActionsPerformer::changeLeftAxis, RADIOBUTTON_MENU_ITEM_CREATOR, USE_LEFT_AXIS));
        }
    }
}
