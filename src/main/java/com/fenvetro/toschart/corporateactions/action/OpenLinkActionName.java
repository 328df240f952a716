/*
 * Kinds of external links a corporate action mark can offer, each carrying the label shown for it.
 */
package com.fenvetro.toschart.corporateactions.action;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum OpenLinkActionName {
    /**
     * Each label is resolved once, when its enum constant is created, and then kept in a final
     * field, so the stored text does not change afterwards.
     */
    GO_TO_SITE(LocalizerHook.getString_u("toschart.corporateactions.action.OpenLinkActionName.GoToSite", "Go to company's website")),
    READ_PRESS_RELEASE(LocalizerHook.getString_u("toschart.corporateactions.action.OpenLinkActionName.ReadPressRelease", "Read press release")),
    LISTEN_ONLINE(LocalizerHook.getString_u("toschart.corporateactions.action.OpenLinkActionName.ListenOnline", "Listen online")),
    ;

    private final String actionName;

    OpenLinkActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
