/*
 * Turns the visible time range into a left-to-right list of time labels for the X axis. It first
 * finds the leftmost item whose formatted time fits inside the visible pixel width, then the
 * rightmost such item. It then spaces markNumber-2 middle labels evenly between those two. Each
 * middle label and the final label is kept only if it does not collide with the label kept just
 * before it. Text widths are measured with the look-and-feel font scaled by FONT_MULTIPLIER.
 */
package com.fenvetro.toschart.tvchart.axis;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation for calculating of X axis marks with min,max and intermediate display values
 */

public class TvChartXAxisCalculator implements XAxisCalculator<String> {
    /**
     * Label widths are measured with the look-and-feel font enlarged three times, so fit and
     * overlap checks use that larger size.
     */
    private static final float FONT_MULTIPLIER = 3f;
    private static final int DEFAULT_MARK_NUMBER = 3;

    /**
     * Total number of labels wanted, counting the first and last; the setter keeps it at 2 or
     * more.
     */
    private int markNumber;

    public TvChartXAxisCalculator() {
        this(DEFAULT_MARK_NUMBER);
    }

    public TvChartXAxisCalculator(int markNumber) {
        setMarkNumber(markNumber);
    }

    /**
     * the method calculates min, max and mid values coordinates and create
     * marks for displaying.
     */
    @Override
    public Collection<AxisMark<String>> calculateMarks(XAxisConverter converter, TimeAxisConverter timeAxisConverter,
            int itemsCount, TimeFormatter formatter, XAxisLafOwner laf, FontRenderContext frc) {
        Font font = laf.getFontLookAndFeel().getFont();
        font = font.deriveFont(font.getSize() * FONT_MULTIPLIER);
        // The right boundary is the pixel coordinate just past the last visible item, and the left
        // boundary is 0, so both edge searches scan the whole visible width.
        final double pixelWidth = converter.convertVisibleIndexToCoordinate(itemsCount);

        AxisMark<String> first = getFirstMarkInBoundary(converter, timeAxisConverter, formatter, font, frc,
                0, pixelWidth);

        AxisMark<String> last = getLastMarkInBoundary(converter, timeAxisConverter, formatter, font, frc,
                0, pixelWidth);

        // Either edge search may return null; getDisplayMarks then returns only what was found.
        return getDisplayMarks(converter, timeAxisConverter, formatter, font, frc, first, last);
    }

    /**
     * We move from the left boundary index+1,index+2 and so on to right boundary, checking if text fits boundaries.
     * When fits, return it.
     */
    @Nullable
    private static AxisMark<String> getFirstMarkInBoundary(XAxisConverter converter,
            TimeAxisConverter timeAxisConverter, TimeFormatter formatter, Font font, FontRenderContext frc,
            double leftBoundary, double rightBoundary) {
        AxisMark<String> mark = null;
        // Casting to int truncates the fractional indices at the boundaries; the upper index is
        // exclusive.
        for (int i = (int) converter.convertCoordinateToVisibleIndex(leftBoundary);
             i < (int)(converter.convertCoordinateToVisibleIndex(rightBoundary)); i++) {

            // Item i occupies coordinates i to i+1 in index space, so i + 0.5 is its centre, where
            // the label is centred.
            final double center = converter.convertVisibleIndexToCoordinate(i + 0.5);
            final String text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(i));
            final double width = font.getStringBounds(text, frc).getWidth();

            // A label sticking out on the right ends the search, and null is returned if no
            // earlier item fit.
            if (center + width / 2 > rightBoundary) {
                break; // label does not fit to right boundary
            }
            // A label touching or crossing the left edge is skipped in favour of the next item to
            // the right.
            if (center - width / 2 <= leftBoundary) {
                continue; //label does not fit to left boundary
            }
            // Rounding the centre up keeps the mark inside the left edge, for example 10.3 becomes
            // 11.
            mark = new AxisMark<>((int)Math.ceil(center), text);
            break;
        }
        return mark;
    }

    /**
     * We move from the right boundary index-1,index-2 and so on to left boundary, checking if text fits boundaries.
     * When fits, return it.
     */
    @Nullable
    private static AxisMark<String> getLastMarkInBoundary(XAxisConverter converter,
            TimeAxisConverter timeAxisConverter, TimeFormatter formatter, Font font, FontRenderContext frc,
            double leftBoundary, double rightBoundary) {
        AxisMark<String> mark = null;
        // Scans from the index at the right boundary down to, but not including, the index at the
        // left boundary.
        for (int i = (int)(converter.convertCoordinateToVisibleIndex(rightBoundary));
             i > (int) converter.convertCoordinateToVisibleIndex(leftBoundary); i--) {

            final double center = converter.convertVisibleIndexToCoordinate(i + 0.5);
            final String text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(i));
            final double width = font.getStringBounds(text, frc).getWidth();

            // Uses a strict comparison, so a label that exactly touches the left edge is still
            // accepted here.
            if (center - width / 2 < leftBoundary) {
                break; //label does not fit to left  boundary
            }
            if (center + width / 2 > rightBoundary) {
                continue; //label does not fit to right boundary
            }
            // Rounding down keeps the mark inside the right edge, for example 200.7 becomes 200.
            mark = new AxisMark<>((int)Math.floor(center), text);
            break;
        }
        return mark;
    }

    /**
     * calculate mid marks between first and last, they may overlap
     */
    private List<AxisMark<String>> calculateMiddleMarks(XAxisConverter converter,
            TimeAxisConverter timeAxisConverter, TimeFormatter formatter,
            double leftBoundary, double rightBoundary) {
        List<AxisMark<String>> calculated = new ArrayList<>();

        // With markNumber 2, only the first and last labels are shown.
        if (markNumber < 3) {
            return calculated;
        }

        // Example: first at 10, last at 110, markNumber 3 gives an interval of 50 and one middle
        // mark at 60; markNumber 5 gives 35, 60 and 85.
        final double interval = (rightBoundary - leftBoundary) / (markNumber - 1);

        for (int i = 0; i < markNumber - 2; i++) {
            final double midCoordinate = leftBoundary + interval * (i + 1);
            // The index is fractional, so the time is taken at the exact coordinate rather than at
            // an item centre.
            final double midIndex  = converter.convertCoordinateToVisibleIndex(midCoordinate);
            final String text = formatter.formatTime(timeAxisConverter.convertVisibleIndexToTime(midIndex));
            calculated.add(new AxisMark<>((int) midCoordinate, text));
        }
        return calculated;
    }

    /**
     * Coordinates are label centres; two labels overlap when their centres are closer than the
     * right label's full width, for example centres 40 and 100 with width 70 gives 60 < 70.
     */
    private static boolean isOverlapped(Font font, FontRenderContext frc,
           AxisMark<String> left, AxisMark<String> right) {

        final double width = font.getStringBounds(right.getValue(), frc).getWidth();
        return right.getCoordinate() - left.getCoordinate() < width;
    }

    private Collection<AxisMark<String>> getDisplayMarks(XAxisConverter converter,
            TimeAxisConverter timeAxisConverter, TimeFormatter formatter,
            Font font, FontRenderContext frc, AxisMark<String> first,  AxisMark<String> last) {
        List<AxisMark<String>> result = new ArrayList<>();
        // No first label yields an empty list, and no last label yields just the first; the first
        // label is never dropped.
        if (first == null) {
            return result;
        } else {
            result.add(first);
        }
        if (last == null) {
            return result;
        }

        Collection<AxisMark<String>> calculated = calculateMiddleMarks(converter, timeAxisConverter, formatter,
                first.getCoordinate(), last.getCoordinate());
        calculated.forEach(
                mark -> {
                    // Compares against the last label actually kept, so a dropped middle label
                    // does not block the ones after it.
                    if (!isOverlapped(font, frc, result.get(result.size() - 1), mark)) {
                        result.add(mark);
                    }
                }
        );
        // The last edge label is dropped if it collides with the label kept before it.
        if (!isOverlapped(font, frc, result.get(result.size() - 1), last)) {
            result.add(last);
        }
        return result;
    }

    public void setMarkNumber(int markNumber) {
        if (markNumber <= 1) {
            throw new IllegalArgumentException("Number of marks must be larger than 1.");
        }
        this.markNumber = markNumber;
    }
}
