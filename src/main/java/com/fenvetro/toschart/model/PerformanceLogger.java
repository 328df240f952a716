/*
 * Measures, per event type, how often events occur and how long their handling takes. When limits
 * are exceeded it writes throttled info messages that carry chart state. Callers mark an event
 * with logEventOccurs, the start of its handling with logEventReceived and the end with
 * logEventProcessed. These three share per-type maps holding the start time, the start of the
 * current logging window, an in-progress flag and a skip counter. Within LOG_FREQUENCY_LIMIT of a
 * window start, over-limit events are only counted as skipped; after that, a message reports the
 * count. logChartState logs a one-off summary of indicators and drawings.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.EventDispatchThreadUtil;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.drawings.Drawing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

/**
 * Simple logger to inspect the performance problems.
 */
@NonNls
public final class PerformanceLogger {

    private static final Logging log = Logging.getLogging(PerformanceLogger.class);

    /**
     * Event type codes; each is also the index of its name in NAMES and a key in event_limit.
     */
    public static final int PAINT_ACTIVE = 0;
    public static final int PAINT_BACKGROUND = 1;
    public static final int EXTERNAL_EVENT = 2;
    public static final int UPDATE_EVENT = 3;

    private static final String[] NAMES = {"painting active layer",
                                           "painting background layer",
                                           "external event",
                                           "update event",
                                           };
    /**
     * Length of a logging window in milliseconds; inside it, repeated problems are counted instead
     * of logged.
     */
    private static final long LOG_FREQUENCY_LIMIT = 3 * 1000; // 3 sec

    /**
     * Per-type state keyed by event code; through the getters below, absent entries read as 0, 0,
     * true and 0 respectively.
     */
    private final Map<Integer, Long> start_times = new HashMap<Integer, Long>();
    private final Map<Integer, Long> first_times = new HashMap<Integer, Long>();
    private final Map<Integer, Boolean> is_event_processed = new HashMap<Integer, Boolean>();
    private final Map<Integer, Integer> skipped_events = new HashMap<Integer, Integer>();

    /**
     * Limit to process each event (ms).
     */
    private static final Map<Integer, Long> event_limit = new HashMap<Integer, Long>();

    static {
        // Processing limits in milliseconds, held in a static map shared by all instances.
        event_limit.put(PAINT_ACTIVE, 50L);
        event_limit.put(PAINT_BACKGROUND, 250L);
        event_limit.put(EXTERNAL_EVENT, 50L);
        event_limit.put(UPDATE_EVENT, 20L);
    }

    private Chart chart;

    public PerformanceLogger(Chart charting) {
        assert charting != null;

        this.chart = charting;
    }

    public void logEventOccurs(int event_type) {
        EventDispatchThreadUtil.checkEventDispatchThread();

        long time = System.currentTimeMillis();

        long prev_time = getStartTime(event_type);
        long first_time = getFirstInSequenceTime(event_type);

        // Events that arrive within the limit of the last recorded handling start are not
        // reported; e.g. for UPDATE_EVENT with a start at 1000 ms, an event at 1015 ms returns
        // here while one at 1030 ms goes on.
        if (time - prev_time <= getProcessLimit(event_type))
            return;

        // A type with no window yet (0) logs at once; the skip count is never reset after logging,
        // so each message shows the running total for that type.
        if (first_time > 0 && (time - first_time < LOG_FREQUENCY_LIMIT)) {
            skipEvent(event_type);
        } else {
            int skipped_event = getSkippedEvents(event_type);
            log.info("Performance log: " + getEventName(event_type) + " appears too frequently. Skipped events=" +
                     skipped_event + getCurrentState());
            setFirstInSequenceTime(event_type, time);
        }
    }

    public void logEventReceived(int event_type) {
        EventDispatchThreadUtil.checkEventDispatchThread();

        long start = System.currentTimeMillis();

        // A new start is recorded only after the previous handling was marked processed; the flag
        // defaults to true, so the first call for a type always records.
        if (isEventProcessed(event_type)) {
            setStartTime(event_type, start);
            setEventProcessed(event_type, false);
        } else {
            // Still busy with the previous event: a message is written only when the window began
            // more than LOG_FREQUENCY_LIMIT ago, and neither the window nor the skip count
            // changes.
            long first_time = getFirstInSequenceTime(event_type);
            if (first_time > 0 && start - first_time > LOG_FREQUENCY_LIMIT) {
                int skipped_event = getSkippedEvents(event_type);
                log.info("Performance log: " +
                         getEventName(event_type) + " is repeated faster than processed. Skipped events=" +
                         skipped_event + getCurrentState());
            }
        }
    }

    /**
     * Compares handling time with the type's limit; e.g. PAINT_BACKGROUND starting at 10000 and
     * ending at 10300 takes 300 ms, which exceeds 250. Unlike the other two entry points, it does
     * not check the calling thread. The window test uses the start time, and after logging the
     * window ends up at the end time, because the second setFirstInSequenceTime call replaces the
     * first.
     */
    public void logEventProcessed(int event_type) {
        long start = getStartTime(event_type);
        long first_time = getFirstInSequenceTime(event_type);
        long end = System.currentTimeMillis();

        if (end - start > getProcessLimit(event_type)) {
            if (first_time > 0 && start - first_time < LOG_FREQUENCY_LIMIT) {
                skipEvent(event_type);
            } else {
                int skipped_event = getSkippedEvents(event_type);
                log.info("Performance log: " + getEventName(event_type) + " takes " + (end - start) +
                         " mills. Skipped events=" + skipped_event + getCurrentState());
                setFirstInSequenceTime(event_type, start);

                setFirstInSequenceTime(event_type, end);
            }
        }

        // Marking the type processed lets the next logEventReceived record a fresh start time.
        setEventProcessed(event_type, true);
    }

    private static String getEventName(int type) {
        // Codes outside 0..3 raise IllegalStateException instead of an array index error.
        if (type < 0 || type >= NAMES.length)
            throw new IllegalStateException("Unknown event type");

        return NAMES[type];
    }

    private static long getProcessLimit(int type) {
        // Unknown types get a limit of 0, so any positive gap or duration counts as over the
        // limit.
        if (!event_limit.containsKey(type))
            return 0;

        return event_limit.get(type);
    }

    private void setStartTime(int type, long time) {
        start_times.put(type, time);
    }

    private long getStartTime(int type) {
        if (!start_times.containsKey(type))
            return 0;

        return start_times.get(type);
    }

    private void setFirstInSequenceTime(int type, long time) {
        first_times.put(type, time);
    }

    private long getFirstInSequenceTime(int type) {
        if (!first_times.containsKey(type))
            return 0;

        return first_times.get(type);
    }

    private void setEventProcessed(int type, boolean is_processed) {
        is_event_processed.put(type, is_processed);
    }

    private boolean isEventProcessed(int type) {
        if (!is_event_processed.containsKey(type))
            return true;

        return is_event_processed.get(type);
    }

    private int getSkippedEvents(int type) {
        if (!skipped_events.containsKey(type))
            return 0;

        return skipped_events.get(type);
    }

    private void skipEvent(int type) {
        skipped_events.put(type, getSkippedEvents(type) + 1);
    }

    public void logChartState() {
        ChartContext context = chart.getContext();

        // Builds a pipe-separated line such as Chart "hash"|active
        // drawing=Class|indicators=[..]|drawings=[Class=count]; the drawings part is added only
        // when the list is non-empty.
        StringBuilder state = new StringBuilder("Chart \"" + chart.hashCode() + "\"|");

        if (context.getActiveDrawing() != null)
            state.append("active drawing=").append(context.getActiveDrawing().getClass().getName()).append("|");

        state.append("indicators=");

        for (Indicator ind : chart.takeIndicators()) {
            state.append("[").append(ind).append("]");
        }

        List<Drawing> drawings = context.getDrawingStorage().getDrawings();
        if (drawings != null && !drawings.isEmpty()) {
            state.append("|");

            // The TreeMap keeps drawing class names sorted, so the counts come out in alphabetical
            // order.
            Map<String, Integer> counters = new TreeMap<String, Integer>();

            for (Drawing drawing : drawings) {
                int counter = 0;
                if (counters.containsKey(drawing.getClass().getName())) {
                    counter = counters.get(drawing.getClass().getName());
                }

                counters.put(drawing.getClass().getName(), counter + 1);
            }

            state.append("drawings=");

            for (String drawing_type : counters.keySet()) {
                state.append("[").append(drawing_type).append("=").append(counters.get(drawing_type)).append("]");
            }
        }

        log.info(state.toString());
    }

    private int getDataAmount() {
        return chart.getContext().getDataAmount();
    }

    private String getCurrentState() {
        ChartContext context = chart.getContext();

        // Appended directly after the skip count in each message, with the data amount and
        // on-screen bar count separated by pipes.
        StringBuilder sb = new StringBuilder("Chart \"" + chart.hashCode() + "\"");

        sb.append("|Data amount=").append(getDataAmount());

        sb.append("|").append("OnScreenBars=").append(InternalFunctions.formatDefault(context.getOnScreenBarsCount()));

        return sb.toString();
    }
}
