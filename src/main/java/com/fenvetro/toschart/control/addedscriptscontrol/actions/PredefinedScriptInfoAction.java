/*
 * Shows reference information for a predefined script next to the component it was invoked from.
 * When the script essence carries a web reference hint, a balloon with a link built from the
 * essence and the reference URL is shown. Otherwise the plain study hint, if there is one, opens
 * in a hint window. isEnabled applies the same branch choice, so the action is only active when
 * the chosen branch has something to show.
 */
package com.fenvetro.toschart.control.addedscriptscontrol.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.script.HintsHelper;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class PredefinedScriptInfoAction extends AbstractAction {
    private static final String INFO_ACTION = LocalizerHook.getString_u(
        "toschart.control.addedscriptscontrol.actions.PredefinedScriptInfoAction.InfoAction",
        "Info...");

    private final ScriptEssence essence;
    private final JComponent parent;
    private final String url;
    private final ThinkScriptLafOwner lafOwner;

    public PredefinedScriptInfoAction(ScriptEssence essence, JComponent parent, String url,
                                      ThinkScriptLafOwner lafOwner) {
        super(INFO_ACTION);
        this.essence = essence;
        this.parent = parent;
        this.url = url;
        this.lafOwner = lafOwner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null essence makes the action do nothing; isEnabled also reports false in that case.
        if (essence == null) {
            return;
        }
        // The anchor is the middle of parent's right edge on screen: a parent at (100, 200) sized
        // 80x30 gives (180, 215). getLocationOnScreen requires parent to be showing.
        Point point = new Point(parent.getLocationOnScreen().x + parent.getWidth(),
            parent.getLocationOnScreen().y + parent.getHeight() / 2);

        // A web reference hint takes precedence; the plain hint is only consulted when there is
        // none.
        if (WebReferenceHintUtilities.containsWebReferenceHint(essence)) {
            String path = WebReferenceHintUtilities.composeScriptReferencePath(essence, url);
            BalloonPopupBuilder builder = lafOwner.getComponentFactory().createBalloonPopupBuilder();
            builder
                .withOwner(parent)
                .withLink(path)
                .withHeader(essence.getName())
                .withFont(lafOwner.getThinkScriptLaf().getControlsFont())
                .withPointToShow(point)
                .build()
                .show(4);
            // Returning here keeps the plain hint window from also being shown.
            return;
        }

        StudyHint hint = HintsHelper.getHint(essence);
        // Without a hint there is nothing to show, and no popup opens.
        if (hint == null) {
            return;
        }
        HintsHelper.popupHintWindow(parent, point, essence.getName(), hint, lafOwner);
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        // Requires a reference url when the essence has a web reference hint, or else a plain
        // hint, besides the normal enabled flag.
        if (essence == null) {
            return false;
        }
        if (WebReferenceHintUtilities.containsWebReferenceHint(essence)) {
            // The web-reference branch needs url because actionPerformed composes the link from
            // it.
            return url != null;
        }
        return HintsHelper.getHint(essence) != null;
    }
}
