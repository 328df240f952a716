/*
 * Builds the time-axis context menu items for right expansion: a reset item, a disabled Auto
 * Expansion heading over three checkboxes, and an item that opens the settings dialog. The
 * checkboxes start from the chart's CommonStyleSettings and share one listener. That listener
 * writes all three states back, copies the options flag into the option model and fires an
 * EXPANSION_SETTINGS_CHANGED event. Null entries in the returned list mark breaks between these
 * groups.
 */
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.settingsdialog.ChartSettingsDialog;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class TimeAxisMenuItemsCreator {

    private static final String RESET_MANUAL_EXPANSION_MENU_ITEM =
        LocalizerHook.getString_u("toschart.control.menu.TimeAxisMenuItemsCreator.ResetManualExpansionMenu",
            "Reset Manual Expansion");
    private static final String AUTO_EXPANSION_MENU_ITEM =
        LocalizerHook.getString_u("toschart.control.menu.TimeAxisMenuItemsCreator.AutoExpansionMenuItem",
            "Auto Expansion: ");
    private static final String CHANGE_RIGHT_EXPANSION_MENU_ITEM =
        LocalizerHook.getString_u("toschart.control.menu.TimeAxisMenuItemsCreator.ChangeRightExpansionSettingsMenuItem",
            "Change Right Expansion Settings...");

    private TimeAxisMenuItemsCreator() {
    }

    public static List<JMenuItem> createItems(ChartContext context) {
        List<JMenuItem> list = new ArrayList<>();
        CommonStyleSettings css = context.getCommonStyleSettings();

        JMenuItem resetExpansionItem = new JMenuItem(RESET_MANUAL_EXPANSION_MENU_ITEM);
        resetExpansionItem.addActionListener(e -> context.getCommands().resetRightExpansion());
        // Reset is disabled when the right expansion is already 0, since there is nothing to
        // reset.
        if (context.getCommonStyleSettings().getExpansion().getRight() == 0) {
            resetExpansionItem.setEnabled(false);
        }
        list.add(resetExpansionItem);

        list.add(null);

        // The item is disabled so that it acts as a heading for the checkboxes below and cannot be
        // clicked.
        JMenuItem labelItem = new JMenuItem(AUTO_EXPANSION_MENU_ITEM);
        labelItem.setEnabled(false);
        list.add(labelItem);

        JCheckBoxMenuItem fitCorpActions = new JCheckBoxMenuItem(SettingInfo.CORP_ACTION_AUTO_EXPAND.getTitle());
        fitCorpActions.setSelected(css.isAutoCorpActionsExpansion());
        list.add(fitCorpActions);

        JCheckBoxMenuItem fitOptions = new JCheckBoxMenuItem(SettingInfo.OPTIONS_AUTO_EXPAND.getTitle());
        fitOptions.setSelected(css.isOptionsAutoExpand());
        list.add(fitOptions);

        JCheckBoxMenuItem fitStudies = new JCheckBoxMenuItem(SettingInfo.STUDIES_AUTO_EXPAND.getTitle());
        fitStudies.setSelected(css.isStudiesAutoExpand());
        list.add(fitStudies);

        // Whichever box is clicked, all three states are written back, so the settings always
        // match the checkboxes. The option model also gets the options flag, and the change event
        // fires only after both are updated.
        ActionListener listener = e -> {
            css.setAutoCorpActionsExpansion(fitCorpActions.isSelected());
            css.setStudiesAutoExpand(fitStudies.isSelected());
            boolean autoExpandOptions = fitOptions.isSelected();
            css.setOptionsAutoExpand(autoExpandOptions);
            context.getOptionModel().setAutoExpansion(autoExpandOptions);
            context.getEventManager().stateChanged(
                new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.EXPANSION_SETTINGS_CHANGED));
        };
        fitCorpActions.addActionListener(listener);
        fitOptions.addActionListener(listener);
        fitStudies.addActionListener(listener);

        list.add(null);

        JMenuItem changeExpansionSettings = new JMenuItem(CHANGE_RIGHT_EXPANSION_MENU_ITEM);
        changeExpansionSettings.addActionListener(e -> {
            // A new dialog is created for each click and opened on the Time Axis tab.
            ChartSettingsDialog settingsDialog = ChartSettingsDialog.createDialog(context);
            settingsDialog.showDialog(ChartSettingsDialog.TabInfo.TIME_AXIS_TAB.getCaption());
        });
        list.add(changeExpansionSettings);

        return list;
    }
}
