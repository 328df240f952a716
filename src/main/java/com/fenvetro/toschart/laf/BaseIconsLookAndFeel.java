/*
 * Supplies shared icons by role, such as bullet, help, pin, shortcut, warning, edit, delete, save,
 * close and import. Several roles come as pairs: a normal icon and an on-hover variant, or pin on
 * and off, or shortcut enabled and disabled.
 */
package com.fenvetro.toschart.laf;

import javax.swing.Icon;

public interface BaseIconsLookAndFeel {

    Icon getBulletIcon();

    Icon getHelpIcon();

    Icon getHelpOnHoverIcon();

    Icon getPinOnIcon();

    Icon getPinOffIcon();

    Icon getShortcutEnabledIcon();

    Icon getShortcutEnabledOnHoverIcon();

    Icon getShortcutDisabledIcon();

    Icon getShortcutDisabledOnHoverIcon();

    Icon getWarningIcon();

    Icon getColoredWarningIcon();

    Icon getRestoreBackupIcon();

    Icon getEditIcon();

    Icon getDeleteIcon();

    Icon getSaveIcon();

    Icon getListIcon();

    Icon getMenuIcon();

    Icon getPlusIcon();

    Icon getResetIcon();

    Icon getTagIcon();

    Icon getFilledTagIcon();

    Icon getNotificationIcon();

    Icon getCloseIcon();

    Icon getImportDocumentIcon();
}
