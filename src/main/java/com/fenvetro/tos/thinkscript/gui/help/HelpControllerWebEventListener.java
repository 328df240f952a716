package com.fenvetro.tos.thinkscript.gui.help;

import javax.swing.tree.TreePath;

/**
 * The listener to work with web references.
 * <p/>
 * Provides handling for web reference updates.
 */
public interface HelpControllerWebEventListener {
    /**
     * Called with the panel and tree path whose web reference was just updated.
     */
    void onWebReferenceUpdate(DescriptionPanel panel, TreePath treePath);
}
