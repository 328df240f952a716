/*
 * Holds the settings for price-based chart aggregation, where a bar closes after a price move
 * measured in ticks rather than after a span of time, on top of the time-frame settings of the
 * superclass. The factory methods build instances from a chart range and a tick count, or from a
 * TimeFrame whose candle type must be price based. toTimeFrame goes the other way and turns the
 * tick count and range type into a CandlePeriod. Two static switches map RangeType and CandleType
 * both ways, and an inner formatter builds the short title from the tick count.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.TimeZone;

public class PriceRangeAggregationSettings extends TimeFrameAggregationSettings {
	/**
	 * Used when the tick count equals the PriceRange.AVERAGE_TRUE_RANGE value; its second argument
	 * is that range's short name rather than a number.
	 */
	private static final String SHORT_TITLE_ATR_PRICE = LocalizerHook.getString_u("toschart.model.PriceRangeAggregationSettings.ShortTitleAtrPrice", "%1$s : %2$s ($)");
	private static final String SHORT_TITLE = LocalizerHook.getString_u("toschart.model.PriceRangeAggregationSettings.ShortTitle", "%1$s : %2$dt ($)");
	/**
	 * Tick count per bar; every constructor overwrites this default, and a value equal to
	 * PriceRange.AVERAGE_TRUE_RANGE is titled as that mode rather than as a literal count.
	 */
	private int priceRangeTicks = PriceRange.TICKS_100.value();
	private RangeType rangeType = RangeType.RANGE_BARS;

	public static PriceRangeAggregationSettings createDefault() {
		// One-day range, one-minute base period, a tillTime of Long.MAX_VALUE and 100 ticks; the
		// range type keeps its field default, RANGE_BARS.
		return new PriceRangeAggregationSettings(ChartRange.DAY1, ChartAggregationPeriod.MIN1, Long.MAX_VALUE, PriceRange.TICKS_100.value());
	}

	public static PriceRangeAggregationSettings create(ChartRange timePeriod, int ticks) {
		return create(timePeriod, ticks, Long.MAX_VALUE);
	}

	public static PriceRangeAggregationSettings create(ChartRange timePeriod, int ticks, long tillTime) {
		// The base aggregation period is not passed in but derived from the chart range by
		// ChartRangeHelper.
		ChartAggregationPeriod aggregationPeriod = ChartRangeHelper.getRangeBarsDefaultPeriod(timePeriod);
		return new PriceRangeAggregationSettings(timePeriod, aggregationPeriod, tillTime, ticks);
	}

	public static PriceRangeAggregationSettings create(TimeFrame timeFrame) {
		// Only candle types that AggregationUtils treats as price based pass; the period value is
		// then cast to int as the tick count, so a fractional 2.5 becomes 2.
		if (!AggregationUtils.isPriceBasedType(timeFrame.getAggregationPeriod().getType())) {
			throw new IllegalArgumentException("Not a price range time frame: " + timeFrame);
		}

		PriceRangeAggregationSettings settings = create(timeFrame.getTimeRange(), (int) timeFrame.getAggregationPeriod().getValue(), timeFrame.getTillTime());
		// The candle type decides the range type; an unsupported type throws from chooseRangeType
		// after the settings object has already been built.
		settings.setRangeType(chooseRangeType(timeFrame.getAggregationType()));
		return settings;
	}

	public PriceRangeAggregationSettings() {
		this(ChartRange.DAY1, ChartAggregationPeriod.MIN1, Long.MAX_VALUE, PriceRange.TICKS_100.value());
	}

	private PriceRangeAggregationSettings(ChartRange timePeriod, ChartAggregationPeriod aggregationPeriod, long tillTime, int priceRangeTicks) {
		super(ChartAggregationType.PRICE_RANGE, timePeriod, aggregationPeriod, tillTime);
		this.priceRangeTicks = priceRangeTicks;
	}

	public int getPriceRangeTicks() {
		return priceRangeTicks;
	}

	public void setPriceRangeTicks(int priceRangeTicks) {
		this.priceRangeTicks = priceRangeTicks;
	}

	public RangeType getRangeType() {
		return rangeType;
	}

	public void setRangeType(RangeType rangeType) {
		// Momentum bars are stored as plain range bars, so the setter never stores MOMENTUM_BARS;
		// null is stored as given.
		this.rangeType = rangeType == RangeType.MOMENTUM_BARS ? RangeType.RANGE_BARS : rangeType;
	}

	public static RangeType chooseRangeType(CandleType candleType) {
		switch (candleType) {
			// PRICE_MOMENTUM folds into RANGE_BARS, as in setRangeType, so converting back with
			// chooseCandleType yields PRICE, not PRICE_MOMENTUM.
			case PRICE:
			case PRICE_MOMENTUM:
				return RangeType.RANGE_BARS;
			case PRICE_RENKO:
				return RangeType.RENKO_BARS;
			default:
				throw new IllegalArgumentException("Illegal price aggregation type: " + candleType);
		}
	}

	public static CandleType chooseCandleType(RangeType rangeType) {
		switch (rangeType) {
			case RANGE_BARS:
				return CandleType.PRICE;
			case RENKO_BARS:
				return CandleType.PRICE_RENKO;
			default:
				throw new IllegalArgumentException("Illegal range type: " + rangeType);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Superclass state must match first; only then are the tick count and range type compared.
		if (!super.equals(o)) return false;

		PriceRangeAggregationSettings that = (PriceRangeAggregationSettings) o;

        return priceRangeTicks == that.priceRangeTicks && rangeType == that.rangeType;
    }

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + priceRangeTicks;
		result = 31 * result + (rangeType != null ? rangeType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PriceRangeAggregationSettings{" + "priceRangeTicks=" + priceRangeTicks +
				", tillTime=" + getTillTime() +
				'}';
	}

	@Override
	public TimeFrame toTimeFrame() {
		// A null range type, possible through setRangeType(null), falls back to CandleType.PRICE;
		// for example, 100 ticks with RENKO_BARS gives a PRICE_RENKO period of value 100.
		CandlePeriod period = CandlePeriod.valueOf(priceRangeTicks, rangeType == null ? CandleType.PRICE : chooseCandleType(rangeType));
		return TimeFrame.valueOf(getTimePeriod(), period, getTillTime());
	}

	@Override
	public PriceRangeAggregationSettings clone() {
		return (PriceRangeAggregationSettings) super.clone();
	}

	@Override
	protected Formatter buildFormatter() {
		return new PriceRangeFormatter();
	}

	public class PriceRangeFormatter extends Formatter {
		/**
		 * Set only in buildTitles; getShortTitle returns whatever it holds after rebuildIfNeeded
		 * and ignores onlyYears.
		 */
		private String shortTitle;

		@Override
		public String getShortTitle(TimeZone timeZone, boolean onlyYears) {
			rebuildIfNeeded(timeZone);
			return shortTitle;
		}

		@Override
		protected void buildTitles(TimeZone timeZone) {
			super.buildTitles(timeZone);
			final int ticks = getPriceRangeTicks();
			final String periodName = getTimePeriodTitle(timeZone, false);
			if (isAtrPriceRange(ticks)) {
				shortTitle = String.format(SHORT_TITLE_ATR_PRICE, periodName, PriceRange.AVERAGE_TRUE_RANGE.getShortName());
			} else {
				// With the default pattern, 100 ticks gives the period title followed by " : 100t
				// ($)".
				shortTitle = String.format(SHORT_TITLE, periodName, ticks);
			}
		}

		@Override
		protected TimeFrameAggregationSettings getCurrentSettingsState() {
			// Snapshot of the outer settings; rangeType is assigned straight to the field, so the
			// copy keeps the exact value, null included, without going through setRangeType.
			PriceRangeAggregationSettings state = new PriceRangeAggregationSettings(getTimePeriod(), getAggregationPeriod(), getTillTime(), priceRangeTicks);
			state.rangeType = rangeType;
			return state;
		}

		private boolean isAtrPriceRange(int priceRangeTicks) {
			return PriceRange.AVERAGE_TRUE_RANGE.value() == priceRangeTicks;
		}
	}
}
