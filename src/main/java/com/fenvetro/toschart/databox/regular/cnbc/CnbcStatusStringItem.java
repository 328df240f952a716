/*
 * Shows the title of the video charted on the hovered bar as a single status-string label, and
 * hides the label when that bar has no video.
 */
package com.fenvetro.toschart.databox.regular.cnbc;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.corporateactions.api.VideoKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import javax.swing.JLabel;

/**
 * {@link StatusStringItem} implementation for CNBC Video data
 */
public class CnbcStatusStringItem<L extends StatusStringLaf> extends StatusStringItem<JLabel, L> {
    /**
     * Format string with one %s placeholder, which update fills with the video title.
     */
    private static final String VIDEO_LABEL = LocalizerHook.getString_u(
            "toschart.databox.regular.cnbc.CnbcStatusStringItem.VideoLabel", "Video: %s");

    public CnbcStatusStringItem() {
        super(new JLabel());
    }

    @Override
    public void update(ChartItem item, CrosshairPoint crosshair, L laf) {
        // The base update runs first, and the colour, visibility and text are then set on top of
        // it.
        super.update(item, crosshair, laf);

        getOriginal().setForeground(laf.getStatusForeground());

        // Looks up the video stored on this bar under the CNBC video key; null means this bar has
        // no video.
        ChartedVideo video = item.getValue(VideoKey.CNBC.getKey());
        // Hiding the label when no video is present keeps the previous bar's title from lingering,
        // since the text is only rewritten when a video exists.
        getComponent().setVisible(video != null);

        if (video != null)
            getOriginal().setText(String.format(VIDEO_LABEL, video.getTitle()));
    }
}
