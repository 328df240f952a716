package com.fenvetro.toschart.control.settingsdialog;

import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.ShortcutCheckbox;

import javax.swing.JCheckBox;

/**
 * Interface which used for SettingsDialog UI creation.
 */
public interface UIElementsCreator {
    /**
     * Method returns a checkBox for specified setting.
     * 
     * @param setting
     *            setting for checkBox creation
     * @return a checkBox for specified setting.
     */
    JCheckBox createCheckBox(SettingInfo setting);
    
    /**
     * Method returns a shortcutCheckbox for specified setting.
     * 
     * @param setting
     *            setting for checkBox creation
     * @return a checkBox for specified setting.
     */
    ShortcutCheckbox createShortcutCheckbox(SettingInfo setting);

    /**
     * Method returns a checkBox for specified label and tooltip.
     * 
     * @param label
     *            a label for checkBox
     * @param tooltip
     *            a tooltip for checkBox
     * @return a checkBox for specified label and tooltip.
     */
    JCheckBox createCheckBox(String label, String tooltip);

}
