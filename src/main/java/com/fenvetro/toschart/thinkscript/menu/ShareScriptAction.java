/*
 * A Swing action with a localized share label that hands one script essence to the sharing
 * service. It is enabled, and does anything, only while the service reports sharing enabled.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShareScriptAction extends AbstractAction {
    private static final String SHARE_ACTION =
            LocalizerHook.getString_u("toschart.thinkscript.menu.ShareScriptAction.ShareAction",
                   "Share...");

    private final ChartSharingService sharingService;
    private final ScriptEssence essenceToShare;

    public ShareScriptAction(ChartSharingService sharingService,
                             ScriptEssence essenceToShare) {
        super(SHARE_ACTION);
        this.sharingService = sharingService;
        this.essenceToShare = essenceToShare;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The sharing state is read on each call, so an action built while sharing was on does
        // nothing once the service reports it off.
        if (!sharingService.isSharingEnabled()) {
            return;
        }
        sharingService.shareScript(essenceToShare);
    }

    @Override
    public boolean isEnabled() {
        // Both the action's own enabled flag and the live sharing state must be true.
        return super.isEnabled() &&
                sharingService.isSharingEnabled();
    }
}
