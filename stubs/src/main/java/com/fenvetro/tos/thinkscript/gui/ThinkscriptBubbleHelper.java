// Stand-in for the thinkScript engine's collector of the bubbles of one AddChartBubble call.
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ThinkscriptBubble;

import java.util.Map;
import java.util.TreeMap;

/**
 * The bubbles that an AddChartBubble call puts on the bars where its condition holds.
 */
public class ThinkscriptBubbleHelper {
    private final Map<Integer, ThinkscriptBubble> bubbles = new TreeMap<>();

    /**
     * AddChartBubble(time condition, price location, text, color, up) on bar curBar + offset.
     */
    public void addChartBubble(int curBar, int offset, boolean timeCondition, double priceLocation, Any text,
        CustomColor color, boolean up)
    {
        int bar = curBar + offset;
        if (timeCondition && !Double.isNaN(priceLocation))
            bubbles.put(bar, new ThinkscriptBubble(text.getString(), priceLocation, color, up));
        else
            bubbles.remove(bar);
    }

    /** The bubbles by bar. */
    public Map<Integer, ThinkscriptBubble> takeBubbles() {
        return new TreeMap<>(bubbles);
    }
}
