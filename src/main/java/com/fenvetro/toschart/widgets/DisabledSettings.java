/*
 * Keeps one process-wide set of settings to switch off, and lets UI code tag components with the
 * setting they control and later ask whether any tagged component is switched off. Tagging stores
 * the setting under the "SettingInfo" client property and is skipped while the set is empty. A
 * component tagged before disableTpSettings runs therefore stays untagged and never reports
 * disabled, so disableTpSettings has to run first.
 */
package com.fenvetro.toschart.widgets;

import java.util.EnumSet;

import javax.swing.JComponent;

public class DisabledSettings {

    private static final EnumSet<SettingInfo> DISABLED_SET = EnumSet.noneOf(SettingInfo.class);

    private DisabledSettings() {}

    private static boolean isDisabled(SettingInfo info) {
        return DISABLED_SET.contains(info);
    }

    public static <T extends JComponent> T markComponent(T component, SettingInfo info) {
        // do no give garbage if DISABLED_SET empty
        if (!DISABLED_SET.isEmpty()) {
            component.putClientProperty("SettingInfo", info);
        }
        return component;
    }

    /**
     * Returns true as soon as one non-null component carries a SettingInfo that is in the set.
     * Null entries and components without the property are skipped, and an empty set returns false
     * at once.
     */
    public static boolean isDisabled(JComponent... components) {
        if (DISABLED_SET.isEmpty()) {
            return false;
        }
        for (JComponent comp : components) {
            if (comp != null) {
                Object property = comp.getClientProperty("SettingInfo");
                if (property instanceof SettingInfo && isDisabled((SettingInfo) property)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void disableTpSettings() {
        DISABLED_SET.add(SettingInfo.SHOW_CNBC_VIDEO);
        DISABLED_SET.add(SettingInfo.SHOW_SYMBOL_LOGO);
        DISABLED_SET.add(SettingInfo.SHOW_TRADE_EXECUTION);
        DISABLED_SET.add(SettingInfo.SHOW_LIKEFOLIO);
        DISABLED_SET.add(SettingInfo.ADJUST_FOR_CONTRACT_CHANGES);
        DISABLED_SET.add(SettingInfo.SHOW_THEO_PRICE);
    }
}
