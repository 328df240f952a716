/*
 * Turns the collected options into one of three balloons, chosen in order: a web hint if a link is
 * set, a content hint if content is set, else a tooltip-styled label. Web and content balloons
 * read the builder's fields when show runs; only the label balloon keeps a Popup. None reads the
 * show position.
 */
package com.fenvetro.toschart.widgets.balloon;

import com.fenvetro.toschart.widgets.popup.PopupUtils;

import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class DefaultBalloonPopupBuilder extends BalloonPopupBuilder {

    private final static int RIGHT_OFFSET = 10;

    @Override
    public BalloonPopup build() {
        // When no point is given, getLocationOnScreen below requires the owner to be showing.
        if (owner == null)
            throw new IllegalArgumentException("Owner should not be null");

        // Default point is the middle of the owner's right edge, stored back in the builder: an
        // owner at screen (100, 200) sized 50 by 20 gives (150, 210).
        if (pointToShow == null)
            pointToShow = new Point(owner.getLocationOnScreen().x + owner.getWidth(),
                    owner.getLocationOnScreen().y + owner.getHeight() / 2);

        if (link != null) {
            return createWebHintBalloonPopup();
        } else if (content != null) {
            return createContentBalloonPopup();
        } else {
            return createMessageBalloonPopup();
        }
    }

    private BalloonPopup createWebHintBalloonPopup() {
        // The web hint needs a font, so a missing one fails at build rather than at show.
        if (font == null)
            throw new IllegalArgumentException("Font should not be null");

        return new DefaultBalloonPopup() {
            @Override
            public void show(int position) {
                // Shifted 10 pixels right of the target, so (150, 210) shows at (160, 210).
                Point point = new Point(pointToShow.x + RIGHT_OFFSET, pointToShow.y);
                PopupUtils.popupWebReferenceHint(owner, header, link, point, font);
            }
        };
    }

    private BalloonPopup createContentBalloonPopup() {
        return new DefaultBalloonPopup() {
            @Override
            public void show(int position) {
                PopupUtils.popupHintWithContent(owner, content, header, pointToShow);
            }
        };
    }

    private BalloonPopup createMessageBalloonPopup() {
        JLabel label = new JLabel(message);
        LookAndFeel.installColorsAndFont(label, "ToolTip.background", "ToolTip.foreground", "ToolTip.font");
        LookAndFeel.installBorder(label, "ToolTip.border");
        label.setOpaque(true);

        // Placed at the owner's bottom-left corner, ignoring pointToShow. The position is computed
        // during build, so the Popup keeps that position.
        Point point = new Point(0, owner.getBounds().height);
        SwingUtilities.convertPointToScreen(point, owner);

        return new DefaultBalloonPopup() {
            private Popup popup;

            @Override
            public void show(int position) {
                // Created lazily at the first show and reused; hide discards it so the next show
                // builds a new Popup at the same point.
                if (popup == null)
                    popup = PopupFactory.getSharedInstance().getPopup(owner, label, point.x, point.y);
                popup.show();
            }

            @Override
            public void hide() {
                if (popup != null) {
                    popup.hide();
                    popup = null;
                }
            }
        };
    }

    /**
     * No-op defaults, so hide does nothing on the web and content balloons.
     */
    private abstract static class DefaultBalloonPopup implements BalloonPopup {
        @Override
        public void show(int position) {
            // do nothing by default
        }

        @Override
        public void hide() {
            // do nothing by default
        }
    }

}
