/*
 * Swing action whose label is the localized name of a link kind; performing it opens the paired
 * URL through Browser.openURL.
 */
package com.fenvetro.toschart.corporateactions.action;

import com.fenvetro.tos.gui.util.Browser;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

public class OpenLinkAction extends AbstractAction {

    private final String url;

    public OpenLinkAction(Map.Entry<OpenLinkActionName, String> linkEntry) {
        super(linkEntry.getKey().getActionName());
        url = linkEntry.getValue();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Browser.openURL(url);
    }
}
