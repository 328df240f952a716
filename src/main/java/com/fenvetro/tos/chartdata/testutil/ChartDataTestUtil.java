/*
 * Builds synthetic MIRecord series for tests: a DataGenerator supplies one value per index, and
 * createRecords puts each value on a record whose time advances by a fixed calendar step.
 */
package com.fenvetro.tos.chartdata.testutil;

import com.fenvetro.tos.chartdata.datetime.aggregate.CalendarCST;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartDataTestUtil {

  /**
   * Private constructor, to ensure the class is a utility class.
   */
  private ChartDataTestUtil() {}

  /**
   * Every price, volume and statistic field, count included, is set to value; sequence is 0.0 and
   * event flags are 0.
   */
  public static MIRecord createMIRecord(long time, double value) {
    return new MIRecord(time, 0.0, value, value, value, value, value, value, value, value, value);
  }

  public static List<MIRecord> createMinuteRecords(long firstTime, int stepTime, double firstValue, double stepValue, int count) {
    ChartDataTestUtil.AscendingDataGenerator generator = new ChartDataTestUtil.AscendingDataGenerator(firstValue, stepValue);
    return createRecords(firstTime, Calendar.MINUTE, stepTime, generator, count);
  }

  /**
   * Record i gets firstTime advanced i times by stepTime units of the given Calendar field, using
   * the calendar arithmetic of the CalendarCST instance rather than fixed milliseconds; a count of
   * zero or less yields an empty list.
   */
  public static List<MIRecord> createRecords(long firstTime, int field, int stepTime, ChartDataTestUtil.DataGenerator generator, int count) {
    List<MIRecord> miRecordList = new ArrayList<>();
    Calendar c = CalendarCST.getInstance();
    c.setTimeInMillis(firstTime);
    for(int i = 0; i < count; ++i) {
      miRecordList.add(createMIRecord(c.getTimeInMillis(), generator.generate(i)));
      c.add(field, stepTime);
    }
    return miRecordList;
  }

  public interface DataGenerator {
    double generate(int index);
  }

  public static class AscendingDataGenerator implements ChartDataTestUtil.DataGenerator {

    private final double stepValue;

    private final double firstValue;

    public AscendingDataGenerator(double firstValue, double stepValue) {
      this.stepValue = stepValue;
      this.firstValue = firstValue;
    }

    @Override
    public double generate(int i) {
      // Example: firstValue 10 and stepValue 0.5 give 12.0 at index 4.
      return firstValue + stepValue * i;
    }
  }

  public static class SawDataGenerator implements ChartDataTestUtil.DataGenerator {

    private final int length;

    public SawDataGenerator(int length) {this.length = length;}

    @Override
    public double generate(int bar) {
      // Direction flips every length bars; e.g. length 3 yields 6, 7, 8, 9, 8, 7, 6 for bars 0 to
      // 6. A length of 0 throws ArithmeticException.
      boolean ascending = bar / length % 2 == 0;
      int result = 2 * length;
      if(ascending) {
        result += bar % length;
      } else {
        result += length - bar % length;
      }
      return result;
    }
  }
}
