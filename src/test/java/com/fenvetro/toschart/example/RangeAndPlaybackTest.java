/*
 * Changes the shown chart's aggregation through its event manager and checks the bars that result:
 * a second chart over a longer range, range and renko bars, and the manage panel's playback button
 * in minute and daily aggregation. Each test applies a setting on the event thread, polls with
 * waitFor until the data fits it, and then asserts on the event thread. data() is read anew on
 * every call, since a new aggregation can bring new chart data. The playback tests derive the
 * replay clock as the current time minus ExamplePlayback.BACK_MILLIS and judge bar times against
 * it.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.awt.Container;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.fenvetro.toschart.example.ChartExampleTest.onEdt;
import static com.fenvetro.toschart.example.ChartExampleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Range and renko charts and playback, on a chart built as the example builds it with its manage panel, over the
 * generated QD data. Needs a display (xvfb-run).
 */
public class RangeAndPlaybackTest {
    private static final long MINUTE = 60_000L;
    /**
     * 24 × 60 × 60,000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * MINUTE;
    private final ShownCharts shown = new ShownCharts(200);
    private Charting charting;

    @Before
    public void setUp() throws Exception {
        charting = shown.show(shown.builder(), "IBM", false, true);
    }

    @After
    public void tearDown() throws Exception {
        shown.close();
    }

    @Test
    public void secondChartOfTheSymbolAndPeriodOverALongerRangeGetsTheSameBars() throws Exception {
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY5, ChartAggregationPeriod.MIN5));
            return null;
        });
        // The test waits for the MIN5 period, more than 100 bars, a last bar no more than 10
        // minutes old, and a 5-minute gap between the second- and third-last bars. The gap shows
        // that five-minute bars have replaced the earlier ones.
        waitFor(() -> ChartAggregationPeriod.MIN5.equals(charting.getChart().getContext().getSubscriptionKey().getPeriod())
                && data().size() > 100 && lastTime() > System.currentTimeMillis() - 10 * MINUTE
                && data().getItem(data().size() - 2).getTime() - data().getItem(data().size() - 3).getTime() == 5 * MINUTE);
        // another chart over the same collectors, as a side window of the host opens it
        Charting second = onEdt(() -> {
            Charting c = shown.builder().createCharting();
            c.getCommands().setSymbol("IBM");
            c.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY10, ChartAggregationPeriod.MIN5));
            return c;
        });
        try {
            ChartData secondData = second.getChart().getContext().getDataProvider().getChartData();
            // the longer range asks for earlier history than the first chart holds: both charts then show it
            AtomicBoolean same = new AtomicBoolean();
            waitFor(() -> {
                same.set(secondData.size() >= data().size() && data().size() > 100 && sameBars(data(), secondData));
                return same.get();
            });
            assertTrue("second chart's bars: " + secondData.size() + ", first's: " + data().size(), same.get());
        } finally {
            // The second chart is closed in finally, so it is closed even when the assertion
            // fails.
            onEdt(() -> {
                second.getChart().close();
                return null;
            });
        }
    }

    /**
     * Whether the longer data holds the shorter one's bars but the live one, at the same times with the same closes.
     */
    private static boolean sameBars(ChartData shorter, ChartData longer) {
        // The two series are aligned at their newest ends. For example, with 120 and 200 bars the
        // offset is 80, so shorter bar i is compared with longer bar i + 80 for i from 0 to 118.
        // The last, live bar is skipped because it can still change. Times and closes must match
        // exactly.
        int offset = longer.size() - shorter.size();
        for (int i = 0; i < shorter.size() - 1; i++) {
            if (offset < 0 || shorter.getItem(i).getTime() != longer.getItem(i + offset).getTime()
                    || shorter.getItem(i).getValue(SymbolUtil.CLOSE) != longer.getItem(i + offset).getValue(SymbolUtil.CLOSE)) {
                return false;
            }
        }
        // A series of one bar or none gives false, because nothing would have been compared.
        return shorter.size() > 1;
    }

    @Test
    public void rangeAndRenkoChartsHaveManyBarsAtRisingTimesEachSpanningTheRange() throws Exception {
        for (RangeType type : new RangeType[] {RangeType.RANGE_BARS, RangeType.RENKO_BARS}) {
            onEdt(() -> {
                PriceRangeAggregationSettings settings = PriceRangeAggregationSettings.create(ChartRange.DAY5, 200);
                // The range type is set before the settings are applied, so each pass of the loop
                // switches to a different kind of bar.
                settings.setRangeType(type);
                charting.getChart().getChartEventManager().applyChartAggregation(settings);
                return null;
            });
            // the bars of the new aggregation replaced the former ones
            waitFor(() -> data().size() > 50 && data().getItem(0).getTime() > System.currentTimeMillis() - 30 * 24 * 60 * MINUTE
                    && Math.abs(span(type, 0) - span(type, 1)) < 1e-6 && Math.abs(span(type, 0) - span(type, 2)) < 1e-6);
            onEdt(() -> {
                ChartData data = data();
                assertTrue(type + " bars: " + data.size(), data.size() > 50);
                double range = span(type, 0);
                assertTrue(range > 0);
                // The loop stops before the last bar, which is live and may not yet span the full
                // range. Times only need to be non-decreasing, since several bars can share a
                // time.
                for (int i = 1; i < data.size() - 1; i++) {
                    assertTrue(type + " bar " + i, data.getItem(i).getTime() >= data.getItem(i - 1).getTime());
                    assertEquals(type + " bar " + i, range, span(type, i), 1e-6);
                }
                // the newest bars, up to the live one
                assertTrue(type + " last bar", data.getItem(data.size() - 1).getTime() > System.currentTimeMillis() - 10 * MINUTE);
                assertTrue(type + " first bar", data.getItem(0).getTime() < System.currentTimeMillis() - 24 * 60 * MINUTE);
                return null;
            });
        }
    }

    @Test
    public void playbackOnReplaysBarsInTimeOrderOnTheGridWithAHistoryBarsVolumeAndOffRestoresLiveData() throws Exception {
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.DAY5, ChartAggregationPeriod.MIN1));
            return null;
        });
        waitFor(() -> data().size() > 100 && lastTime() > System.currentTimeMillis() - 10 * MINUTE);
        // The button is taken from the manage panel in the chart's top-level window, found by its
        // text.
        JButton button = onEdt(() -> findButton(charting.getChartComponent().getTopLevelAncestor(), "Playback on"));

        onEdt(() -> {
            button.doClick();
            return null;
        });
        // doClick runs on the event thread and the label changes at once, so no wait is needed.
        assertEquals("Playback off", onEdt(button::getText));
        // The clock is computed after the click, so it is slightly later than the one playback
        // uses; the 10-minute tolerances absorb the difference.
        long clock = System.currentTimeMillis() - ExamplePlayback.BACK_MILLIS;
        waitFor(() -> data().size() > 100 && lastTime() < clock + 10 * MINUTE);
        long replayed = onEdt(this::lastTime);
        assertTrue("history ends at the playback clock", replayed < clock + 10 * MINUTE && replayed > clock - 10 * MINUTE);
        // The test waits until five minutes of bar time have been replayed beyond where the
        // history ended.
        waitFor(() -> lastTime() >= replayed + 5 * MINUTE);
        onEdt(() -> {
            ChartData data = data();
            assertTrue("replayed bars", lastTime() >= replayed + 5 * MINUTE);
            double historyVolume = 0;
            double replayedVolume = 0;
            int replayedBars = 0;
            for (int i = 1; i < data.size(); i++) {
                assertTrue(data.getItem(i).getTime() > data.getItem(i - 1).getTime());
                // history and replayed bars on the minute grid, so one bar a minute at the seam
                assertEquals("bar " + i + " at " + data.getItem(i).getTime(), 0, data.getItem(i).getTime() % MINUTE);
                double volume = data.getItem(i).getValue(SymbolUtil.VOLUME);
                // The ten bars from 12 to 2 minutes before the seam are summed and divided by 10,
                // which gives an average history bar. The replayed side counts only bars after the
                // seam, leaving out the unfinished last bar.
                if (data.getItem(i).getTime() >= replayed - 12 * MINUTE && data.getItem(i).getTime() < replayed - 2 * MINUTE) {
                    historyVolume += volume / 10;
                } else if (data.getItem(i).getTime() > replayed && i < data.size() - 1) {
                    replayedVolume += volume;
                    replayedBars++;
                }
                // the replayed prices continue from the history's: each bar opens within the range of the one before
                double slack = data.getItem(i - 1).getValue(SymbolUtil.CLOSE) / 200;
                double open = data.getItem(i).getValue(SymbolUtil.OPEN);
                if (data.getItem(i).getTime() >= replayed - 2 * MINUTE) {
                    assertTrue("bar " + i + " opens at " + open, open >= data.getItem(i - 1).getValue(SymbolUtil.LOW) - slack
                            && open <= data.getItem(i - 1).getValue(SymbolUtil.HIGH) + slack);
                }
            }
            // a whole replayed bar holds about a history bar's volume
            replayedVolume /= replayedBars;
            // The average replayed bar has to land between a third of a history bar's volume and
            // twice that volume.
            assertTrue("replayed bar's volume " + replayedVolume + ", history bar's " + historyVolume,
                    replayedVolume > historyVolume / 3 && replayedVolume < 2 * historyVolume);
            return null;
        });

        onEdt(() -> {
            button.doClick();
            return null;
        });
        assertEquals("Playback on", onEdt(button::getText));
        // After playback is turned off, the last bar must be within 10 minutes of now again.
        waitFor(() -> data().size() > 100 && lastTime() > System.currentTimeMillis() - 10 * MINUTE);
        assertTrue("live again", onEdt(this::lastTime) > System.currentTimeMillis() - 10 * MINUTE);
    }

    @Test
    public void dailyPlaybackMovesTheClockDaysBarWithReplayedTrades() throws Exception {
        onEdt(() -> {
            charting.getChart().getChartEventManager().applyChartAggregation(
                    TimeFrameAggregationSettings.createTickOrTimeAggregation(ChartRange.YEAR1, ChartAggregationPeriod.DAY));
            return null;
        });
        // The test waits for a year of daily bars whose newest bar is less than two days old.
        waitFor(() -> data().size() > 100 && lastTime() > System.currentTimeMillis() - 2 * DAY);
        JButton button = onEdt(() -> findButton(charting.getChartComponent().getTopLevelAncestor(), "Playback on"));
        onEdt(() -> {
            button.doClick();
            return null;
        });
        long clicked = System.currentTimeMillis();
        long clock = clicked - ExamplePlayback.BACK_MILLIS;
        // The test waits until the newest bar is the daily bar that holds the replay clock, which
        // lies within two days before it.
        waitFor(() -> data().size() > 100 && lastTime() <= clock && lastTime() > clock - 2 * DAY);
        double close = onEdt(this::lastClose);
        // The close of the clock's day is captured and then watched, so the test knows replayed
        // trades have arrived.
        waitFor(() -> lastClose() != close);
        onEdt(() -> {
            assertTrue("the clock's day", lastTime() <= clock && lastTime() > clock - 2 * DAY);
            assertTrue("replayed trades move its close", lastClose() != close);
            // the replayed trades add volume at about the rate of a generated day's: its volume over the clock's time
            double dayVolume = data().getItem(data().size() - 2).getValue(SymbolUtil.VOLUME);
            double volume = data().getItem(data().size() - 1).getValue(SymbolUtil.VOLUME);
            // played is the replayed clock time, in milliseconds. For example, if played is a
            // quarter of DAY, the live bar's volume must stay below 3 × dayVolume × 0.25, which is
            // 0.75 of the previous day's volume.
            double played = (System.currentTimeMillis() - clicked) * ExamplePlayback.SPEED;
            assertTrue("volume " + volume + " after " + played + " ms", volume < 3 * dayVolume * played / DAY);
            // The final click turns playback off again before the test ends.
            button.doClick();
            return null;
        });
    }

    private double span(RangeType type, int index) {
        double open = data().getItem(index).getValue(SymbolUtil.OPEN);
        double close = data().getItem(index).getValue(SymbolUtil.CLOSE);
        // A renko bar's span is its body, the distance from open to close, while a range bar's
        // span is its high minus its low.
        return type == RangeType.RENKO_BARS ? Math.abs(close - open)
                : data().getItem(index).getValue(SymbolUtil.HIGH) - data().getItem(index).getValue(SymbolUtil.LOW);
    }

    private double lastClose() {
        return data().getItem(data().size() - 1).getValue(SymbolUtil.CLOSE);
    }

    private long lastTime() {
        // An empty series yields 0, so waits that compare the last time with the current time stay
        // false until data arrives.
        return data().size() == 0 ? 0 : data().getItem(data().size() - 1).getTime();
    }

    private static JButton findButton(Container container, String text) {
        // Returns the first JButton whose text matches exactly, or null.
        return PatternsTest.find(container, JButton.class, b -> text.equals(b.getText()));
    }

    private ChartData data() {
        return charting.getChart().getContext().getDataProvider().getChartData();
    }
}
