/*
 * Keeps a NotificationPanel in step with ChartWarnings. The controller registers itself as a
 * listener when constructed. On each change it rebuilds the view from the full current warning map
 * and passes the event's category name, which decides whether the popup appears. It performs one
 * refresh at construction so warnings that already exist are shown. close() unregisters the
 * listener.
 */
package com.fenvetro.toschart.notification.ui;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.warnings.ChartWarnings;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.notification.NotificationStorableModel;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;
import com.fenvetro.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class NotificationPopupController implements ModelListener<Pair<String,List<HtmlPiece>>>, Closeable {

    private final ChartWarnings warnings;
    private final JPanel panel;
    private final NotificationPanel view;

    public NotificationPopupController(ChartWarnings warnings, NotificationStorableModel model, NotificationLafOwner laf, JPanel panel) {
        this.warnings = warnings;
        this.panel = panel;
        view = new NotificationPanel(model, laf);
        warnings.addListener(this);
        // The initial sync uses an empty category name and an empty list. Only the name is read.
        onModelChange(new Pair<>("", Collections.emptyList()));
    }

    @Override
    public void onModelChange(Pair<String, List<HtmlPiece>> event) {
        // The event's message list is ignored and the complete map is re-read. A null or empty map
        // leaves the view's current content and visibility unchanged.
        Map<String, List<HtmlPiece>> actualMessages = warnings.getAllWarnings();
        if (actualMessages != null && !actualMessages.isEmpty()) {
            view.initMessagesPanels(actualMessages, event.getFirst());
            // The host panel is validated and repainted so the rebuilt view is laid out and drawn.
            panel.validate();
            panel.repaint();
        }
    }

    public JPanel getView() {
        return view;
    }

    @Override
    public void close() {
        warnings.removeListener(this);
    }
}
