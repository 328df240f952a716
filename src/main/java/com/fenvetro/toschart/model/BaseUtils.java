package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.BeanInfoCache;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.util.ConcurrentModificationExceptionDetectorArrayList;
import com.fenvetro.util.ConcurrentModificationExceptionDetectorHashSet;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.Timing;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class BaseUtils {
    @SuppressWarnings("UnusedDeclaration")
    private static final Logging log = Logging.getLogging(BaseUtils.class);

    /**
     * Constant defining maximum time for chart (to time is eternity)
     */
    public static final long MAX_TIME = 4000000000000L;

    /**
     * Input may have different end of line symbols, and all of them should be treated equally.
     */
    public static final String EOL = "[ \t]*\r?\n?";

    /*
     * Constant used to mark saved user modified script
     */
    public static final String USER_VERSION_SUFFIX = "UserVersion";

    /**
     * The simple date format representing the time of backtesting sessions
     */
    public static final String BACKTESTING_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Input double to server are formatted in this way
     */
    public static final DecimalFormat DOUBLE_INPUT_FORMAT = new DecimalFormat("#0.0######",
            new DecimalFormatSymbols(Locale.US));

    /**
     * Backtesting information separator
     */
    public static final char BACKTESTING_SEPARATOR = '|';

    /**
     * Keyword for debug mode
     */
    public static final String DEBUG_KEYWORD = "debug";

    /**
     * Input types for use in tos mobile
     */
    public static final String[] PRICE_INPUT_TYPES_FOR_TOS_MOBILE = new String[] {
        FundamentalType.HIGH.getName(), FundamentalType.LOW.getName(),
        FundamentalType.OPEN.getName(), FundamentalType.CLOSE.getName(),
        FundamentalType.VOLUME.getName(), FundamentalType.HLC3.getName()
    };

    /**
     * Flag to use collections detecting concurrent modifications
     */
    public static boolean USE_CME_DETECTOR = false;

    /**
     * Flag to shell usage
     */
    public static boolean IS_SHELL_USED = false;

    public static boolean useFakeHistoricalMarketCentral = false;
    private static final int SUNDAY = 1;

    /**
     * Turns each NUL character back into the '|' separator, e.g. "a\0b" becomes "a|b".
     */
    public static String decodeBacktestingReqiest(String input) {
        return input.replace('\0', BACKTESTING_SEPARATOR);
    }

    /**
     * True when millis lies inside the regular trading hours of its CST day (start exclusive, end
     * inclusive) or after the start of the next day's hours.
     */
    public static boolean isTradeDayTime(String symbol, long millis) {

        Timing.Day day = Timing.CST.getByTime(millis);

        // inside regular trading hours of the day
        if (SymbolTimes.getRTHStartTime(day.day_id, symbol) < millis
                && millis <= SymbolTimes.getRTHEndTime(day.day_id, symbol))
            return true;

        // after the beginning of the next trade day
        return SymbolTimes.getRTHStartTime(day.day_id + 1, symbol) < millis;
    }

    /**
     * The flag is read on each call, so changing it affects only collections created afterwards.
     */
    public static <T> HashSet<T> newHashSet() {
        return USE_CME_DETECTOR ? new ConcurrentModificationExceptionDetectorHashSet()
            : new HashSet<T>();
    }
    public static <T> ArrayList<T> newArrayList() {
        return USE_CME_DETECTOR ? new ConcurrentModificationExceptionDetectorArrayList()
            : new ArrayList<T>();
    }


    /**
     * NaN never matches. For daily data, time2 matches when it lies in the half-open day [time1,
     * time1 + 86,400,000 ms); with time1 = 0, any time2 from 0 to 86,399,999 matches.
     */
    public static boolean equalTimes(double time1, double time2, boolean daily) {
        if (Double.isNaN(time1) || Double.isNaN(time2))
            return false;
        if (daily) {
            // within one day (in millis) from time1
            return time1 <= time2 && time2 < time1 + 8.64E07;
        }
        // Non-daily times must be exactly equal.
        return time1 == time2;
    }

    /*
     * A system property used mainly during testing.
     *
     * Do not use this system property in production environment to make sure
     * it never occur there!
     */
    private final static String LAX_TOSCHART_CHART_QUERY_TESTING_MODE = "lax.toschart.chart.query.testing.mode";
    public static boolean useFakeMarketCentral = false;

    /**
     * Returns true if lax.toschart.chart.query.testing.mode system property is set.
     *
     * @return true if chart server used in testing mode.
     */
    public static boolean isChartQueryTestingMode() {
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case; an
        // absent property gives false.
        return Boolean.getBoolean(LAX_TOSCHART_CHART_QUERY_TESTING_MODE);
    }

    /**
     * Records the lookup time in milliseconds in the histogram under the key "getBeanInfo(c, s)".
     */
    public static BeanInfo getBeanInfo(Class<?> beanClass, Class<?> stopClass)
        {
            long time = System.currentTimeMillis();
            BeanInfo bi = BeanInfoCache.getBeanInfo(beanClass, stopClass);
            Histogram.addValue("getBeanInfo(c, s)", System.currentTimeMillis() - time);
            return bi;
        }

    public static BeanInfo getBeanInfo(Class<?> beanClass)
         {
             long time = System.currentTimeMillis();
             BeanInfo bi;
             try {
                 bi = Introspector.getBeanInfo(beanClass);
             } catch (IntrospectionException e) {
                // The checked exception is rethrown unchecked, so callers need no throws clause;
                // no time is recorded on failure.
                throw new IllegalStateException(e);
             }
             Histogram.addValue("getBeanInfo(c)", System.currentTimeMillis() - time);
             return bi;
         }
    }
