// Stand-in for the thinkScript engine's collector of the label of one AddLabel call.
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.data.ChartLabel;
import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * The label of an AddLabel call as of the last calculated bar.
 */
public class ChartLabelHelper {
    private volatile ChartLabel label;

    /**
     * AddLabel(visible, text, color) on bar curBar + offset; the last bar's call decides.
     */
    public void addLabel(int curBar, int offset, boolean visible, Any text, CustomColor color) {
        label = visible ? new ChartLabel(text.getString(), color) : null;
    }

    /** The label, or null when it is hidden. */
    public ChartLabel getLabel() {
        return label;
    }
}
