/*
 * Holds one market-data bar or tick: time, sequence, OHLC prices, volume, implied volatility, open
 * interest, VWAP, tick count and packed event flags. Static factories read a TradeHistoryRecord or
 * CandleRecord through a RecordCursor and copy its fields, and createEmptyRecordWithFlags builds a
 * placeholder whose values are NaN. Records are ordered by time then sequence, serialized as plain
 * fields, and flattened by asArray into an array indexed by FundamentalType ordinals.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.util.WideDecimal;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MIRecord implements Serializable {
  /**
   * This comparator sorts records first by time, then by sequence
   */
  public static final Comparator<MIRecord> MI_RECORD_BY_TIME_COMPARATOR = (r1, r2) -> {
    // Times are compared directly rather than by subtraction, so far-apart longs cannot overflow;
    // equal times fall back to Double.compare on sequence, which orders NaN after every number.
    if (r1.getTime() < r2.getTime()) return -1;
    if (r1.getTime() > r2.getTime()) return 1;
    return Double.compare(r1.getSequence(), r2.getSequence());
  };
  /**
   * Must stay fixed while the serialized field set is unchanged, or instances serialized with the
   * old value fail to deserialize.
   */
  private static final long serialVersionUID = 6704416373518803362L;
  private long time;
  private double sequence;
  private double open;
  private double high;
  private double low;
  private double close;
  private double impVol;
  private double volume;
  private double openInt;
  private double vwap;
  private double count;
  private int eventFlags;

  public MIRecord() {
  }

  public MIRecord(long time, double sequence, double open, double high, double low, double close, double volume, double impVol, double openInt, double vwap) {
    // Count defaults to 0, and through the next constructor event flags default to 0 as well.
    this(time, sequence, open, high, low, close, volume, impVol, openInt, vwap, 0d);
  }

  public MIRecord(long time, double sequence, double open, double high, double low, double close, double volume, double impVol, double openInt, double vwap, double count) {
    this(time, sequence, open, high, low, close, volume, impVol, openInt, vwap, count, 0);
  }

  /**
   * Volume precedes impVol in this parameter list, so positional callers must keep that order.
   */
  public MIRecord(long time, double sequence, double open, double high, double low, double close, double volume, double impVol, double openInt, double vwap, double count, int eventFlags) {
    this.high = high;
    this.low = low;
    this.open = open;
    this.close = close;
    this.time = time;
    this.sequence = sequence;
    this.volume = volume;
    this.impVol = impVol;
    this.openInt = openInt;
    this.vwap = vwap;
    this.count = count;
    this.eventFlags = eventFlags;
  }

  /**
   * Converts the cursor's current row, appends it to miRecords and returns the same instance.
   */
  public static MIRecord addMiRecord(List<MIRecord> miRecords, TradeHistoryRecord rec, RecordCursor cur) {
    MIRecord currentRecord = getRecord(rec, cur);
    miRecords.add(currentRecord);
    return currentRecord;
  }

  /**
   * Dispatches on the runtime type; any other type, including null, which fails both instanceof
   * checks, raises IllegalArgumentException.
   */
  public static MIRecord getRecord(DataRecordImpl record, RecordCursor cursor) {
    if (record instanceof TradeHistoryRecord) {
      return getRecord((TradeHistoryRecord) record, cursor);
    }
    if (record instanceof CandleRecord) {
      return getRecord((CandleRecord) record, cursor);
    }
    throw new IllegalArgumentException("Unsupported record type!");
  }

  public static MIRecord getRecord(TradeHistoryRecord rec, RecordCursor cur) {
    long time = rec.getTime(cur);
    double imp_vol = rec.getImpVolatility(cur);

    double open, high, low, close, volume, open_int, vwap, count;
    // An aggregation period of 0 marks a single trade: its price fills all four OHLC fields, its
    // size becomes volume, count is 1, and open interest and VWAP are NaN.
    if (rec.getAggregationPeriod() == 0) {
      open = high = low = close = rec.getPrice(cur);
      volume = rec.getSize(cur);
      open_int = Double.NaN;
      vwap = Double.NaN;
      count = 1;
    } else {
      open = rec.getOpen(cur);
      high = rec.getHigh(cur);
      low = rec.getLow(cur);
      close = rec.getClose(cur);
      volume = rec.getVolume(cur);
      // Open interest and VWAP arrive in raw WideDecimal form and are decoded to doubles here.
      open_int = WideDecimal.toDouble(rec.getRawOpenInterest(cur));
      vwap = WideDecimal.toDouble(rec.getRawVWAP(cur));
      count = rec.getCount(cur);
    }

    // Event flags come from the cursor rather than the record fields.
    int eventFlags = cur.getEventFlags();
    // combine all together
    return new MIRecord(time, rec.getSequence(cur),
            open, high, low, close,
            volume, imp_vol, open_int,
            vwap, count,
            eventFlags);
  }

  /**
   * Each flag is folded into the bitmask through EventFlag.set, starting from 0, so no flags leave
   * the mask at 0. The NaN values and zero count make isEmpty return true for the result; sequence
   * and volume are NaN too.
   */
  public static MIRecord createEmptyRecordWithFlags(long time, EventFlag... flags) {
    int eventFlags = 0;
    for (EventFlag f : flags) {
      eventFlags = f.set(eventFlags);
    }
    return new MIRecord(time, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, 0, eventFlags);
  }

  /**
   * Candles carry no open interest here, so it is always NaN; VWAP is read directly as a double.
   */
  private static MIRecord getRecord(CandleRecord rec, RecordCursor cur) {
    long time = rec.getTime(cur);
    double open = rec.getOpen(cur);
    double high = rec.getHigh(cur);
    double low = rec.getLow(cur);
    double close = rec.getClose(cur);
    double volume = rec.getVolume(cur);
    double imp_vol = rec.getImpVolatility(cur);
    double open_int = Double.NaN;
    double vwap = rec.getVWAP(cur);
    double count = rec.getCount(cur);
    int eventFlags = cur.getEventFlags();
    // combine all together
    return new MIRecord(time, rec.getSequence(cur),
            open, high, low, close,
            volume, imp_vol, open_int,
            vwap, count,
            eventFlags);
  }

  public long getTime() {
    return time;
  }

  public double getSequence() {
    return sequence;
  }

  public double getOpen() {
    return open;
  }

  public double getHigh() {
    return high;
  }

  public double getLow() {
    return low;
  }

  public double getClose() {
    return close;
  }

  public double getVolume() {
    return volume;
  }

  public double getImpVol() {
    return impVol;
  }

  public double getOpenInt() {
    return openInt;
  }

  /**
   * Sized by FundamentalType.DIMENSION and indexed by ordinal; time, sequence and event flags are
   * left out, and any slot not assigned below stays 0.0.
   */
  public double[] asArray() {
    double[] data = new double[FundamentalType.DIMENSION];
    data[FundamentalType.LOW.ordinal()] = getLow();
    data[FundamentalType.HIGH.ordinal()] = getHigh();
    data[FundamentalType.OPEN.ordinal()] = getOpen();
    data[FundamentalType.CLOSE.ordinal()] = getClose();
    data[FundamentalType.VOLUME.ordinal()] = getVolume();
    data[FundamentalType.IMP_VOLATILITY.ordinal()] = getImpVol();
    data[FundamentalType.OPEN_INTEREST.ordinal()] = getOpenInt();
    data[FundamentalType.VWAP.ordinal()] = getVWAP();
    data[FundamentalType.TICK_COUNT.ordinal()] = getCount();
    return data;
  }

  /**
   * Return VWAP value. can be NaN.
   *
   * @return VWAP value.
   */
  public double getVWAP() {
    return vwap;
  }

  /**
   * Return Count value. Can be <b>0</b> (Empty bars have Count=0).
   *
   * @return Count value
   */
  public double getCount() {
    return count;
  }

  /**
   * Return packed data in {@link EventFlag} format.
   *
   * @return event flags
   */
  public int getEventFlags() {
    return eventFlags;
  }

  public boolean isEmpty() {
    // Volume and sequence are not checked, so a record with a volume but all listed fields NaN and
    // count 0 still counts as empty.
    return Double.isNaN(getClose()) &&
            Double.isNaN(getLow()) &&
            Double.isNaN(getOpen()) &&
            Double.isNaN(getHigh()) &&
            Double.isNaN(getImpVol()) &&
            Double.isNaN(getOpenInt()) &&
            Double.isNaN(getVWAP()) &&
            getCount() == 0;
  }

  @Override
  public String toString() {
    // The time is rendered through java.util.Date, so it appears in the JVM's default time zone.
    return "MIRecord{" +
            "t=" + new Date(time) +
            ", s=" + sequence +
            ", o=" + open +
            ", h=" + high +
            ", l=" + low +
            ", c=" + close +
            ", v=" + volume +
            ", i_v=" + impVol +
            ", o_i=" + openInt +
            ", vw=" + vwap +
            ", ct=" + count +
            ", ef=" + EventFlag.formatEventFlags(eventFlags) +
            "}";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MIRecord)) return false;

    MIRecord record = (MIRecord) o;

    // Doubles go through TosMath.compare instead of ==, so NaN handling follows that method; time
    // and event flags must match exactly.
    if (TosMath.compare(record.close, close) != 0) return false;
    if (TosMath.compare(record.high, high) != 0) return false;
    if (TosMath.compare(record.impVol, impVol) != 0) return false;
    if (TosMath.compare(record.low, low) != 0) return false;
    if (TosMath.compare(record.open, open) != 0) return false;
    if (TosMath.compare(record.openInt, openInt) != 0) return false;
    if (TosMath.compare(record.sequence, sequence) != 0) return false;
    if (time != record.time) return false;
    if (TosMath.compare(record.volume, volume) != 0) return false;
    if (TosMath.compare(record.count, count) != 0) return false;
    if (TosMath.compare(record.vwap, vwap) != 0) return false;
    return record.eventFlags == eventFlags;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    result = (int) (time ^ (time >>> 32));
    // The zero test maps both 0.0 and -0.0 to 0 because -0.0 == 0.0, so the two signed zeros hash
    // alike; other values use their IEEE bits folded to 32 bits and combined with the usual 31
    // multiplier.
    temp = sequence != 0.0d ? Double.doubleToLongBits(sequence) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = open != 0.0d ? Double.doubleToLongBits(open) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = high != 0.0d ? Double.doubleToLongBits(high) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = low != 0.0d ? Double.doubleToLongBits(low) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = close != 0.0d ? Double.doubleToLongBits(close) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = impVol != 0.0d ? Double.doubleToLongBits(impVol) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = volume != 0.0d ? Double.doubleToLongBits(volume) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = openInt != 0.0d ? Double.doubleToLongBits(openInt) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = vwap != 0.0d ? Double.doubleToLongBits(vwap) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = count != 0.0d ? Double.doubleToLongBits(count) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + eventFlags;
    return result;
  }
}
