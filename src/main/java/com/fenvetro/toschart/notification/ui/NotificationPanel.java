/*
 * A translucent panel that stacks one OneWarningPanel per warning category vertically, with a
 * close button on the east side. Showing the panel starts a 3-second Swing timer. The timer tick
 * reaches actionPerformed, which hides the panel and stops the timer, so the panel hides itself
 * automatically. initMessagesPanels rebuilds the content on every call but only shows the panel
 * when the changed category, and at least one listed category, are not ignored.
 */
package com.fenvetro.toschart.notification.ui;

import com.fenvetro.tos.gui.util.IconButton;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.notification.NotificationStorableModel;
import com.fenvetro.toschart.notification.laf.NotificationLafOwner;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Timer;

public class NotificationPanel extends JPanel implements ActionListener {

    /**
     * The timer repeats by default. Its first tick hides the panel, and hiding stops the timer, so
     * in practice it fires only once per showing.
     */
    private final Timer timer = new Timer(3000, (ActionListener) this);
    private final NotificationStorableModel model;
    private final JPanel centerPanel = new JPanel(null);
    private final LeftTriangleBorder border = new LeftTriangleBorder();

    private final NotificationLafOwner laf;

    public NotificationPanel(NotificationStorableModel model, NotificationLafOwner laf) {
        super(new BorderLayout());
        this.laf = laf;

        IconButton closeButton = new IconButton("InternalFrame.closeIcon","InternalFrame.closeIcon", this);

        JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        eastPanel.add(closeButton);
        add(eastPanel, BorderLayout.EAST);

        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        centerPanel.setOpaque(false);
        add(centerPanel, BorderLayout.CENTER);

        this.model = model;
        setOpaque(false);
        setBorder(border);
        setVisible(false);
    }

    @Override
    public void setVisible(boolean aFlag) {
        // A call that does not change visibility leaves the timer alone, so showing the panel
        // again while it is already visible does not extend the 3 seconds. The constructor's
        // setVisible(false) still runs, because a new JPanel starts out visible.
        if (isVisible() == aFlag) {
            return;
        }

        if (aFlag) {
            timer.start();
        } else {
            timer.stop();
        }
        super.setVisible(aFlag);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.setVisible(false);
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        // The background is drawn at 90% opacity. Only the notched polygon is filled, not the
        // whole rectangle.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
        g2.setColor(laf.getBackgroundLookAndFeel().getBackgroundColor());
        g2.fill(border.calculatePolygon(getWidth(), getHeight()));
        g2.dispose();
        // The panel is non-opaque, so the superclass paint does not cover the polygon fill drawn
        // above.
        super.paintComponent(g);
    }

    public void initMessagesPanels(Map<String, List<HtmlPiece>> actualMessages, String changedCategory) {
        centerPanel.removeAll();
        boolean hasNonIgnored = false;
        for (Map.Entry<String, List<HtmlPiece>> entry : actualMessages.entrySet()) {
            String category = entry.getKey();
            // This becomes true as soon as any listed category is not ignored.
            hasNonIgnored |= !model.isCategoryIgnored(category);
            OneWarningPanel panel = new OneWarningPanel(model, category, entry.getValue(), laf.getNotificationLookAndFeel());
            panel.setOpaque(false);
            centerPanel.add(panel);
        }
        revalidate();
        // For example, if category A is ignored and B is not, a change in A rebuilds the panels
        // but leaves the popup hidden. A change in B shows it.
        if (hasNonIgnored && !model.isCategoryIgnored(changedCategory)) {
            setVisible(true);
        }
    }
}
