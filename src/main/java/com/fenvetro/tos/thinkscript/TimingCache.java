package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class provides cache for {@link Timing} object.
 */
public class TimingCache {

  private static final Logging log = Logging.getLogging(TimingCache.class);

  static {
    // Debug output for this class is switched off when the class loads.
    log.configureDebugEnabled(false);
  }

  private final Timing timing;

  /**
   * Each cache starts as a one-element array holding today, so lookups work before initialize; any
   * miss falls back to timing.
   */
  private Timing.Day[] cacheByTime;
  private Timing.Day[] cacheByDayId;
  private YearMonthDayHolder cacheByYmd;

  /**
   * Slot k holds the day whose generateIndexByDay value is firstCachedYmd - k. Later dates sit at
   * lower slots, and slot 0 is the latest.
   */
  private class YearMonthDayHolder {
    private Timing.Day[] cache = {timing.today()};
    private int firstCachedYmd = generateIndexByDay(timing.today().year_month_day_number);
  }

  public TimingCache() {
    this(TimeDef.CHART_DATA);
  }

  public TimingCache(Timing timing) {
    this.timing = timing;
    cacheByTime = new Timing.Day[]{timing.today()};
    cacheByDayId = new Timing.Day[]{timing.today()};
    cacheByYmd = new YearMonthDayHolder();
  }

  /**
   * Returns the corresponding type {@link Timing} day information for the time specified by <code>time</code>
   * that is provided in Unix time, milliseconds since January 1, 1970, UTC.
   * <p> The operation is performed using {@link Timing#getByTime(long)} method.
   *
   * @param time the time of {@link Timing} information to be retrieved.
   * @return the corresponding {@link Timing} day information.
   */
  @NotNull
  public Timing.Day getByTime(long time) {
    Timing.Day cache0;
    // The field is read once, so the bounds check and the lookup use the same array even if
    // initialize replaces it meanwhile.
    Timing.Day[] cache = cacheByTime;
    cache0 = cache == null ? null : cache[0];

    if(cache0 == null)
      return getByTimeCacheMiss(time);

    // Slot i covers the hour starting i hours after the first slot's day_start. The timeDiff < 0
    // test is needed because division truncates toward zero, so -30 minutes gives index 0.
    long timeDiff = time - cache0.day_start;
    long index = timeDiff / 3600000L;
    if(timeDiff < 0 || index < 0 || index >= cache.length)
      return getByTimeCacheMiss(time);

    Timing.Day result = cache[(int) index];
    if(result == null) {
      return getByTimeCacheMiss(time);
    }
    return result;
  }

  /**
   * Returns the corresponding type {@link Timing} day information for the time specified by <code>time</code>
   * that is provided in Unix time, milliseconds since January 1, 1970, UTC.
   *
   * @param time the time of {@link Timing} information to be retrieved.
   * @return the corresponding {@link Timing} day information.
   */
  private Timing.Day getByTimeCacheMiss(long time) {
    return timing.getByTime(time);
  }

  /**
   * Returns the day information for the specified day id.
   * <p> The operation is performed using {@link Timing#getById(int)} method.
   *
   * @param dayId the requested day id
   * @return the corresponding {@link Timing} day information.
   */
  @NotNull
  public Timing.Day getById(int dayId) {
    Timing.Day cache0;
    Timing.Day[] cache = cacheByDayId;
    cache0 = cache == null ? null : cache[0];

    if(cache0 == null)
      return getByIdCacheMiss(dayId);

    // Day ids are consecutive in this cache: slot i holds day_id cache0.day_id + i.
    int index = dayId - cache0.day_id;

    if(index < 0 || index >= cache.length)
      return getByIdCacheMiss(dayId);

    Timing.Day result = cache[index];
    if(result == null) {
      return getByIdCacheMiss(dayId);
    }
    return result;
  }

  /**
   * Returns the day information for the specified day id.
   * <p> The operation is performed using {@link Timing#getById(int)} method.
   *
   * @param dayId the requested day id
   * @return the corresponding {@link Timing} day information.
   */
  private Timing.Day getByIdCacheMiss(int dayId) {
    return timing.getById(dayId);
  }

  /**
   * Returns the day information for the specified "encoded date" number.
   * <p> The operation is performed using {@link Timing#getByYmd(int)} method.
   *
   * @param yearMonthDayNumber the requested year-month-day-number
   * @return the corresponding {@link Timing} day information.
   */
  @NotNull
  public Timing.Day getByYmd(int yearMonthDayNumber) {
    YearMonthDayHolder cache = cacheByYmd;
    if(cache == null) {
      return getByYmdCacheMiss(yearMonthDayNumber);
    }

    // The number is year*10000 + month*100 + day; for example, 1231 gives year 0, month 12, day
    // 31.
    int year = yearMonthDayNumber / 10000;
    int month = (yearMonthDayNumber / 100) % 100;
    int day = yearMonthDayNumber % 100;
    // Months above 12 would alias the next year: month 13 day 1 gets the same index as month 1 day
    // 1 of the following year.
    if(month > 12 || month < 0 || day < 0 || day > 31) {
      return getByYmdCacheMiss(yearMonthDayNumber);
    }

    int arrayOffset = cache.firstCachedYmd - generateIndexByDay(year, month, day);
    // Together with the next check, this keeps the offset within 0..length-1. Null slots stand for
    // index values no calendar day uses and fall back to timing.
    if(arrayOffset < 0 || arrayOffset > cache.cache.length) {
      return getByYmdCacheMiss(yearMonthDayNumber);
    }

    if(arrayOffset >= cache.cache.length || cache.cache[arrayOffset] == null) {
      return getByYmdCacheMiss(yearMonthDayNumber);
    }

    return cache.cache[arrayOffset];
  }

  /**
   * Returns the day information for the specified "encoded date" number.
   * <p> The operation is performed using {@link Timing#getByYmd(int)} method.
   *
   * @param yearMonthDayNumber the requested year-month-day-number
   * @return the corresponding {@link Timing} day information.
   */
  private Timing.Day getByYmdCacheMiss(int yearMonthDayNumber) {
    return timing.getByYmd(yearMonthDayNumber);
  }

  private static int generateIndexByDay(int yearMonthDayNumber) {
    int year = yearMonthDayNumber / 10000;
    int month = (yearMonthDayNumber / 100) % 100;
    int day = yearMonthDayNumber % 100;
    return generateIndexByDay(year, month, day);
  }

  private static int generateIndexByDay(int year, int month, int day) {
    // Every month counts as 31 days and every year as 372, so the index grows with the date but
    // has gaps. Month 2 day 28 gives 59 + 372*year, and month 3 day 1 gives 63 + 372*year.
    return day + (month - 1) * 31 + 12 * 31 * year;
  }

  /**
   * Each cache is rebuilt on its own. One whose range comes out non-positive keeps its previous
   * contents and only logs a warning.
   */
  public void initialize(long startTime) {
    if(log.debugEnabled())
      log.debug("Initializing from " + new Date(startTime));
    initializeByDayId(startTime);
    initializeByTime(startTime);
    initializeByYearMonthDay(startTime);
  }

  /**
   * Initializes cache for every hour between start moment and two days after current time.
   */
  private void initializeByTime(long startTime) {
    // 172800000 ms is 48 hours and 3600000 ms is one hour. Filling starts at the day_start of
    // startTime's day, not at startTime itself.
    long endTime = System.currentTimeMillis() + 172800000L;
    int hoursCount = (int) ((endTime - startTime) / 3600000L);
    if(log.debugEnabled())
      log.debug(new Date(startTime) + "; count=" + hoursCount);

    long roundedStartTime = timing.getByTime(startTime).day_start;
    if(hoursCount > 0) {
      Timing.Day[] cache = new Timing.Day[hoursCount];
      for(int i = 0; i < hoursCount; i++) {
        cache[i] = timing.getByTime(roundedStartTime + i * 3600000L);
      }
      cacheByTime = cache;
    } else {
      log.warn("Hours time cache is not initialized due to wrong current time."
          + " Requested start time is " + startTime + " ( " + new Date(startTime) + ")");
    }
  }

  /**
   * Initializes cache for every day between start moment and one day after current time.
   */
  private void initializeByDayId(long startTime) {
    Timing.Day startTimingDay = timing.getByTime(startTime);
    int startDay = startTimingDay.day_id;
    // 86400000 ms is 24 hours. The count excludes the day of now + 24 hours: with a start id of
    // 100 and that day's id 105, the slots hold ids 100..104.
    int daysCount = timing.getByTime(System.currentTimeMillis() + 86400000L).day_id - startDay;

    if(daysCount > 0) {
      Timing.Day[] cache = new Timing.Day[daysCount];
      for(int i = 0; i < daysCount; i++) {
        cache[i] = timing.getById(startDay + i);
      }
      cacheByDayId = cache;
    } else {
      log.warn("Day time cache is not initialized due to wrong current time."
          + " Requested start time is " + startTime + " ( " + new Date(startTime) + ")");
    }
  }

  /**
   * Initializes cache for every day between start moment and two days after current day.
   */
  private void initializeByYearMonthDay(long startTime) {
    // The holder is filled aside and published only at the end; when cacheLength is not positive,
    // the previous holder stays.
    YearMonthDayHolder cache = new YearMonthDayHolder();

    int startDay = timing.getByTime(startTime).day_id;
    // firstDay is two days after today and sits at offset 0, being the latest cached day.
    int firstDay = timing.today().day_id + 2;
    int cacheLength = firstDay - startDay + 1;
    if(cacheLength <= 0) {
      log.warn("YearMonth time cache is not initialized due to wrong current time."
          + " Requested start time is " + startTime + " ( " + new Date(startTime) + ")");
      return;
    }

    // cacheLength is only a capacity hint, because gaps in the index make the final array longer
    // than the number of days. A 30-day month, for example, leaves a null slot for day 31.
    List<Timing.Day> dataList = new ArrayList<>(cacheLength);

    cache.firstCachedYmd = generateIndexByDay(timing.getById(firstDay).year_month_day_number);
    int day = firstDay;
    // Walks backward from firstDay to startDay over every id in between, padding with null up to
    // each day's offset.
    while(day >= startDay) {
      int requestedDay = timing.getById(day).year_month_day_number;
      int indexInCache = cache.firstCachedYmd - generateIndexByDay(requestedDay);
      while(dataList.size() <= indexInCache) {
        dataList.add(null);
      }
      dataList.set(indexInCache, timing.getById(day));

      --day;
    }
    cache.cache = dataList.toArray(new Timing.Day[dataList.size()]);
    cacheByYmd = cache;
  }
}
