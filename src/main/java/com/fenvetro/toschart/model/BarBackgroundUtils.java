package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.ImmutableBarBackgroundRectangle;
import com.fenvetro.util.Histogram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BarBackgroundUtils {
    /**
     * Sorts by left edge ascending; at equal left edges, wider first, e.g. 0.2..0.9 before
     * 0.2..0.5.
     */
    private static final Comparator<ImmutableBarBackgroundRectangle> BACKGROUND_RECTANGLE_COMPARATOR =
            new Comparator<ImmutableBarBackgroundRectangle>() {
                @Override
                public int compare(ImmutableBarBackgroundRectangle o1, ImmutableBarBackgroundRectangle o2) {
                    int leftBorderCompare = Double.compare(o1.getFrom(), o2.getFrom());
                    if (leftBorderCompare != 0) {
                        return leftBorderCompare;
                    }
                    return Double.compare(o2.getTo() - o2.getFrom(), o1.getTo() - o1.getFrom());
                }
            };

    private BarBackgroundUtils() {
    }

    /**
     * <p>the core idea of optimization: the most filled area is preferred - double protection from the small
     * background areas: the first protection is process of whole list items - thought all items from left to
     * right and leave fields with the most filled background, throw out the inconspicuous fields (less then 1px
     * background areas) - any way user will not see this items - the second protection is class of
     * {@link com.fenvetro.toschart.core.BarBackgroundCanvas} (see drawBackground method) - it processes
     * requests for fill background - computes the most filled area for pixel according to percentage (based
     * on alpha chanel of color of the field).
     *
     * @param toOptimize list for optimization
     * @param barWidth   bar width for resolving resolution considering optimization
     * @return the list with the most filled and the most flat background areas
     */
    public static List<ImmutableBarBackgroundRectangle> optimizeBarBackgroundList(
            SortedMap<Integer, List<ImmutableBarBackgroundRectangle>> toOptimize, int barWidth) {
        // An empty input returns an immutable empty list.
        if (toOptimize.isEmpty()) {
            return Collections.emptyList();
        }

        final long now = System.currentTimeMillis();
        final List<ImmutableBarBackgroundRectangle> result = new ArrayList<ImmutableBarBackgroundRectangle>();
        // Rectangles reaching the previous bar's right edge within one pixel; they may still be
        // extended by the next bar.
        List<ImmutableBarBackgroundRectangle> prevBarData = new ArrayList<ImmutableBarBackgroundRectangle>();

        final int firstBar = toOptimize.firstKey();
        final int lastBar = toOptimize.lastKey();
        // Walks every index from the first key to the last, including indices with no entry.
        for (int i = firstBar; i <= lastBar; i++) {
            List<ImmutableBarBackgroundRectangle> currentBars = toOptimize.get(i);
            // A gap ends every pending run, so the pending rectangles are emitted as they are.
            if (currentBars == null || currentBars.isEmpty()) {
                result.addAll(prevBarData);
                prevBarData.clear();
                continue;
            }

            // Same-colored pieces inside the bar are merged first, then copied into a LinkedList
            // so iterator removal is cheap.
            currentBars = new LinkedList<ImmutableBarBackgroundRectangle>(mergeBarsInsideOneBar(currentBars, barWidth));
            Collections.sort(currentBars, BACKGROUND_RECTANGLE_COMPARATOR);
            List<ImmutableBarBackgroundRectangle> newPrevBars =
                    new ArrayList<ImmutableBarBackgroundRectangle>(prevBarData.size());

            //trying to merge old area and new area by adding new areas to the tail of old one
            for (ImmutableBarBackgroundRectangle rectangle : prevBarData) {
                Iterator<ImmutableBarBackgroundRectangle> curentBarsIterator = currentBars.iterator();
                ImmutableBarBackgroundRectangle selectedBar = null;

                while (curentBarsIterator.hasNext()) {
                    final ImmutableBarBackgroundRectangle b = curentBarsIterator.next();
                    if (isBarsAttachableToLeftBorder(rectangle, b, barWidth)) {
                        selectedBar = b;
                        curentBarsIterator.remove();
                        break;
                    }
                }
                if (selectedBar != null) {
                    selectedBar = merge(rectangle, selectedBar);
                    // Still touching the right edge, so it stays pending. With barWidth 10,
                    // to=0.95 gives (int)0.5 = 0 and stays pending; to=0.85 gives 1 and is
                    // emitted.
                    if (sizeInPixels(1 - selectedBar.getTo(), barWidth) == 0) {
                        newPrevBars.add(selectedBar);
                        continue;
                    }
                    result.add(selectedBar);
                } else {
                    result.add(rectangle);
                }
            }
            // Current rectangles that were not used as continuations but end at the right edge
            // start new pending runs.
            Iterator<ImmutableBarBackgroundRectangle> currentBarsIterator = currentBars.iterator();
            while (currentBarsIterator.hasNext()) {
                ImmutableBarBackgroundRectangle next = currentBarsIterator.next();
                if (sizeInPixels(1 - next.getTo(), barWidth) == 0) {
                    currentBarsIterator.remove();
                    newPrevBars.add(next);
                }
            }
            result.addAll(currentBars);
            prevBarData = newPrevBars;
        }
        // Emits whatever is still pending after the last bar.
        result.addAll(prevBarData);

        Histogram.addValue("BarBackgroundUtils.optimizeBarBackgroundList", System.currentTimeMillis() - now);
        return result;
    }

    /**
     * Groups rectangles by isOneColored, using the first remaining rectangle as each group's key,
     * and merges each group separately. Groups come out in order of their first member.
     */
    private static List<ImmutableBarBackgroundRectangle> mergeBarsInsideOneBar(List<ImmutableBarBackgroundRectangle> bars,
                                                                               int barWidth) {
        List<ImmutableBarBackgroundRectangle> tmp = new LinkedList<ImmutableBarBackgroundRectangle>(bars);
        List<ImmutableBarBackgroundRectangle> result = new ArrayList<ImmutableBarBackgroundRectangle>(bars.size());
        while (!tmp.isEmpty()) {
            Iterator<ImmutableBarBackgroundRectangle> it = tmp.iterator();
            List<ImmutableBarBackgroundRectangle> r = new LinkedList<ImmutableBarBackgroundRectangle>();
            ImmutableBarBackgroundRectangle rec = it.next();
            it.remove();
            r.add(rec);

            while (it.hasNext()) {
                ImmutableBarBackgroundRectangle tmpRec = it.next();
                if (isOneColored(rec, tmpRec)) {
                    r.add(tmpRec);
                    it.remove();
                }
            }
            result.addAll(oneColorMerge(r, barWidth));
        }
        return result;
    }

    private static List<ImmutableBarBackgroundRectangle> oneColorMerge(List<ImmutableBarBackgroundRectangle> bars,
                                                                       int barWidth) {
        if (bars.size() < 2) {
            return bars;
        }
        Collections.sort(bars, BACKGROUND_RECTANGLE_COMPARATOR);
        // Buckets are keyed by left-edge pixel (truncated), and the TreeMap returns them ordered
        // by that pixel.
        Map<Integer, List<ImmutableBarBackgroundRectangle>> pixels = new TreeMap<Integer, List<ImmutableBarBackgroundRectangle>>();
        for (ImmutableBarBackgroundRectangle bar : bars) {
            int pixel = (int) (bar.getFrom() * barWidth);
            List<ImmutableBarBackgroundRectangle> list = pixels.get(pixel);
            if (list == null) {
                list = new LinkedList<ImmutableBarBackgroundRectangle>();
                pixels.put(pixel, list);
            }
            list.add(bar);
        }
        List<ImmutableBarBackgroundRectangle> result = new LinkedList<ImmutableBarBackgroundRectangle>();
        for (List<ImmutableBarBackgroundRectangle> currentPixelList : pixels.values()) {
            if (currentPixelList == null) {
                continue;
            }
            ListIterator<ImmutableBarBackgroundRectangle> it = currentPixelList.listIterator();
            ImmutableBarBackgroundRectangle barToCheck = null;
            int lastPoint = -1;
            // A rectangle absorbs, in order, the rectangles whose left-edge pixel equals its own
            // right-edge pixel, and takes the end of the last one absorbed. With barWidth 10,
            // 0.1..0.35 ends at pixel 3, so 0.3..0.6 starting at pixel 3 gives 0.1..0.6.
            while (it.hasNext()) {
                if (barToCheck == null) {
                    barToCheck = it.next();
                    lastPoint = (int) (barToCheck.getTo() * barWidth);
                }
                List<ImmutableBarBackgroundRectangle> opposite = pixels.get(lastPoint);
                if (opposite == null || opposite.isEmpty() || opposite == currentPixelList) {
                    barToCheck = null;
                    continue;
                }
                barToCheck = merge(barToCheck, opposite.remove(0));
                lastPoint = (int) (barToCheck.getTo() * barWidth);
                it.set(barToCheck);
            }
        }
        for (List<ImmutableBarBackgroundRectangle> list : pixels.values()) {
            if (list == null) continue;
            result.addAll(list);
        }

        return result;
    }

    private static boolean isOneColored(ImmutableBarBackgroundRectangle left, ImmutableBarBackgroundRectangle right) {
        // Equal color, and transparency equal at 256 levels: 0.499 and 0.5 both give 127 after
        // *255 and floor.
        return right.getColor().equals(left.getColor())
                //We should round transparency to 256 levels according to AWT.Color.getAlpha() and similar
                && Math.floor(right.getTransparency() * 255)
                == Math.floor(left.getTransparency() * 255);
    }

    private static boolean isBarsAttachableToLeftBorder(ImmutableBarBackgroundRectangle left,
                                                        ImmutableBarBackgroundRectangle right,
                                                        int barWidth) {
        //if the left border of right bar are placed more close then 1px to the left bar - this bars should be merged
        return sizeInPixels(right.getFrom(), barWidth) == 0 && isOneColored(left, right);
    }

    /**
     * @param percent fill percent
     * @param width   bar width
     * @return background width in pixels
     */
    private static int sizeInPixels(double percent, int width) {
        // Truncates toward zero, so anything under one pixel is 0, e.g. 0.09 * 10 = 0.9 gives 0.
        return (int) (percent * width);
    }

    private static ImmutableBarBackgroundRectangle merge(ImmutableBarBackgroundRectangle f,
                                                         ImmutableBarBackgroundRectangle s) {
        // Keeps f's start bar, start, color and transparency and s's end; callers pass f as the
        // left, same-colored piece.
        return new ImmutableBarBackgroundRectangle(f.getFromBar(), s.getToBar(), f.getFrom(), s.getTo(), f.getColor(), f.getTransparency());
    }


}
