/*
 * Wraps a read-only JEditorPane that shows HTML hints loaded from a URL, with the panel background
 * and no border so it blends into its container. Activated hyperlinks are opened through Browser.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.DefaultCaret;

public class WebHintControl {

    private final JEditorPane editorPane;
    private final ChartLookAndFeel laf;

    public WebHintControl(ChartLookAndFeel laf) {
        this.editorPane = new JEditorPane();
        this.laf = laf;
        editorPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                Browser.openURL(e.getURL().toExternalForm());
        });
        editorPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        editorPane.setEditable(false);
        editorPane.setBackground(UIManager.getColor("Panel.background"));
    }

    public JComponent getComponent() {
        return editorPane;
    }

    /**
     * Loads the content from hintUrl as html to internal editor pane
     * @param hintUrl URL to load the content from
     */
    public void updateWebContent(String hintUrl) {
        // A null URL leaves the current content in place.
        if (hintUrl == null)
            return;

        // Loading is queued on the event dispatch thread, so this returns before the pane changes.
        SwingUtilities.invokeLater(() ->
                WebUtils.loadHtmlToControl(hintUrl, editorPane, laf.getThinkScriptLaf().getControlsFont()));
    }

    public void clearWebContent() {
        // A fresh document from the current editor kit drops the loaded HTML without changing the
        // content type.
        editorPane.setDocument(editorPane.getEditorKit().createDefaultDocument());
    }

    public void setCaretUpdatePolicy(int updatePolicy) {
        // Assumes the pane still uses a DefaultCaret; pass one of its update policy constants.
        DefaultCaret caret = (DefaultCaret) editorPane.getCaret();
        caret.setUpdatePolicy(updatePolicy);
    }

}
