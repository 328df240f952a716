/*
 * Default BaseIconsLookAndFeel built from IconInfo resources resolved against this class,
 * UIManager entries and a newly built BulletIcon. Most getters return getIconDefault() from a
 * static IconInfo; the plus icon alone uses getSizeDependentIcon. Several roles share one
 * resource: both warning getters return WARNING, the menu icon is the list icon, and the close
 * icon is the delete icon. The restore-backup, reset, tag, filled-tag, notification and
 * import-document getters return null, so callers must cope with a missing icon.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.tos.gui.widgets.BulletIcon;
import com.fenvetro.toschart.widgets.IconInfo;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

@NonNls
public class DefaultBaseIconsLookAndFeel implements BaseIconsLookAndFeel {

    /**
     * UIManager keys read by the pin getters on each call.
     */
    private static final String PIN_ON_ICON = "pinOnIcon";
    private static final String PIN_OFF_ICON = "pinOffIcon";

    /**
     * The help icon and its hover variant use the icon_hint images.
     */
    private static final IconInfo STUDY_WITH_HINT =
        new IconInfo("icon_hint.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo STUDY_WITH_HINT_OVER =
        new IconInfo("icon_hint_over.png", false, DefaultBaseIconsLookAndFeel.class);

    /**
     * Shortcut icons come in four states: disabled or enabled, each with an _HL hover variant.
     */
    private static final IconInfo SHORTCUT_DISABLED =
        new IconInfo("icon_addshortcut_regular.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo SHORTCUT_DISABLED_ON_HOVER =
        new IconInfo("icon_addshortcut_regular_HL.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo SHORTCUT_ENABLED =
        new IconInfo("icon_addshortcut_checked.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo SHORTCUT_ENABLED_ON_HOVER =
        new IconInfo("icon_addshortcut_checked_HL.png", false, DefaultBaseIconsLookAndFeel.class);

    /**
     * The only icon here built with the five-argument constructor, which also passes the string
     * TosChart.warningIcon and a null argument to IconInfo.
     */
    private static final IconInfo WARNING =
        new IconInfo("warning.png", false, "TosChart.warningIcon", null, DefaultBaseIconsLookAndFeel.class);

    private static final IconInfo DELETE_ICON = new IconInfo("icon_delete.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo SAVE_ICON = new IconInfo("icon_save.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo EDIT_ICON = new IconInfo("icon_edit.png", false, DefaultBaseIconsLookAndFeel.class);
    private static final IconInfo LIST_ICON = new IconInfo("icon_list.png", false, DefaultBaseIconsLookAndFeel.class);
    /**
     * The only icon here created with the second argument true and the only one read through
     * getSizeDependentIcon.
     */
    private static final IconInfo PLUS_ICON = new IconInfo("icon_add.png", true, DefaultBaseIconsLookAndFeel.class);

    @Override
    public Icon getBulletIcon() {
        // Constructs a new BulletIcon with argument false on each call rather than keeping one.
        return new BulletIcon(false);
    }

    @Override
    public Icon getHelpIcon() {
        return STUDY_WITH_HINT.getIconDefault();
    }

    @Override
    public Icon getHelpOnHoverIcon() {
        return STUDY_WITH_HINT_OVER.getIconDefault();
    }

    @Override
    public Icon getPinOnIcon() {
        // Read from UIManager on each call, so the result follows the currently installed defaults
        // and is null when the key has no icon.
        return UIManager.getIcon(PIN_ON_ICON);
    }

    @Override
    public Icon getPinOffIcon() {
        return UIManager.getIcon(PIN_OFF_ICON);
    }

    @Override
    public Icon getShortcutEnabledIcon() {
        return SHORTCUT_ENABLED.getIconDefault();
    }

    @Override
    public Icon getShortcutEnabledOnHoverIcon() {
        return SHORTCUT_ENABLED_ON_HOVER.getIconDefault();
    }

    @Override
    public Icon getShortcutDisabledIcon() {
        return SHORTCUT_DISABLED.getIconDefault();
    }

    @Override
    public Icon getShortcutDisabledOnHoverIcon() {
        return SHORTCUT_DISABLED_ON_HOVER.getIconDefault();
    }

    @Override
    public Icon getWarningIcon() {
        return WARNING.getIconDefault();
    }

    @Override
    public Icon getColoredWarningIcon() {
        // Returns the same icon as getWarningIcon; no separate colored resource is loaded.
        return WARNING.getIconDefault();
    }

    @Override
    public Icon getRestoreBackupIcon() {
        return null;
    }

    @Override
    public Icon getEditIcon() {
        return EDIT_ICON.getIconDefault();
    }

    @Override
    public Icon getDeleteIcon() {
        return DELETE_ICON.getIconDefault();
    }

    @Override
    public Icon getSaveIcon() {
        return SAVE_ICON.getIconDefault();
    }

    @Override
    public Icon getListIcon() {
        return LIST_ICON.getIconDefault();
    }

    @Override
    public Icon getMenuIcon() {
        // Delegates to getListIcon, so changing the list icon also changes the menu icon.
        return getListIcon();
    }

    @Override
    public Icon getPlusIcon() {
        return PLUS_ICON.getSizeDependentIcon();
    }

    @Override
    public Icon getResetIcon() {
        return null;
    }

    @Override
    public Icon getTagIcon() {
        return null;
    }

    @Override
    public Icon getFilledTagIcon() {
        return null;
    }

    @Override
    public Icon getNotificationIcon() {
        return null;
    }

    @Override
    public Icon getCloseIcon() {
        // Reuses the delete image, so the close and delete icons stay identical.
        return DELETE_ICON.getIconDefault();
    }

    @Override
    public Icon getImportDocumentIcon() {
        return null;
    }
}
