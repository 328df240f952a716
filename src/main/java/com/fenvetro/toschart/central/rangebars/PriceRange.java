/*
 * Models the price range of a range bar as a tick count or as the special ATR value, with
 * localized long and short names. Fixed instances are kept in PREDEFINED_RANGES, and the lookup
 * methods check that array first. When no fixed instance matches, they build an uncached instance
 * from a number parsed out of the name or from the given value. Static helpers turn a price-range
 * amount into a currency string, choosing the format from the amount's precision.
 */
package com.fenvetro.toschart.central.rangebars;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PriceRange {

  private static final String POSTFIX = LocalizerHook.getString_u("toschart.central.rangebars.PriceRange.Postfix", " Tick");
  private static final String POSTFIX_PLURAL = LocalizerHook.getString_u("toschart.central.rangebars.PriceRange.PostfixPlural", " Ticks");
  private static final String ATR_NAME = LocalizerHook.getString_u("toschart.central.rangebars.PriceRange.AtrName", "ATR");
  /**
   * Marker tick count for AVERAGE_TRUE_RANGE; getPredefinedByValue(-1) finds that instance, so -1
   * is not an ordinary tick count.
   */
  private static final int AVERAGE_TRUE_RANGE_TICKS = -1;
  private static final String PRICE_DECIMAL_FORMAT = LocalizerHook.getString_u("toschart.central.rangebars.PriceRange.PriceFormat", "#########0.00");
  private static final String CURRENCY_FORMAT = LocalizerHook.getString_u("toschart.central.rangebars.PriceRange.CurrencyFormat", "$%s");

  public static final PriceRange TICKS_5 = new PriceRange(5);
  public static final PriceRange TICKS_10 = new PriceRange(10);
  public static final PriceRange TICKS_20 = new PriceRange(20);
  public static final PriceRange TICKS_25 = new PriceRange(25);
  public static final PriceRange TICKS_50 = new PriceRange(50);
  public static final PriceRange TICKS_75 = new PriceRange(75);
  public static final PriceRange TICKS_100 = new PriceRange(100);
  public static final PriceRange TICKS_200 = new PriceRange(200);
  public static final PriceRange TICKS_300 = new PriceRange(300);
  public static final PriceRange TICKS_500 = new PriceRange(500);
  public static final PriceRange TICKS_1000 = new PriceRange(1000);
  /**
   * The ATR range uses ATR_NAME as both names, so both the short-name and long-name lookups find
   * it by that text.
   */
  public static final PriceRange AVERAGE_TRUE_RANGE = new PriceRange(AVERAGE_TRUE_RANGE_TICKS, ATR_NAME, ATR_NAME);
  public static final PriceRange[] PREDEFINED_RANGES = {
    TICKS_5, TICKS_10, TICKS_20, TICKS_25, TICKS_50, TICKS_75, TICKS_100, TICKS_200, TICKS_300, TICKS_500, TICKS_1000,
    AVERAGE_TRUE_RANGE
  };

  /**
   * Anonymous subclass whose instance initializer forces '.' as the decimal separator, so output
   * does not change with the default locale's separator.
   */
  private static final DecimalFormat PRICE_FORMATTER = new DecimalFormat(PRICE_DECIMAL_FORMAT) {
    {
      DecimalFormatSymbols dotSeparator = new DecimalFormatSymbols();
      dotSeparator.setDecimalSeparator('.');
      setDecimalFormatSymbols(dotSeparator);
    }
  };

  private final int value;
  private final String shortName;
  private final String longName;

  public PriceRange(int value, String longName, String shortName) {
    this.value = value;
    this.longName = longName;
    this.shortName = shortName;
  }

  private PriceRange(int value) {
    // Long name is the count plus the singular postfix only for 1, e.g. 1 gives "1 Tick" and 7
    // gives "7 Ticks"; the short name is just "7".
    this(value, value + (value == 1 ? POSTFIX : POSTFIX_PLURAL), String.valueOf(value));
  }

  /**
   * A name that matches no predefined range is parsed as a tick count: "7" gives a new 7-tick
   * range. Text that doesn't parse, and also null (Integer.parseInt throws NumberFormatException
   * on it), gives null.
   */
  public static PriceRange getPredefinedOrCreateByShortName(String shortName) {
    for (PriceRange curRange : PREDEFINED_RANGES) {
      if (curRange.shortName.equals(shortName))
        return curRange;
    }
    try {
      return new PriceRange(Integer.parseInt(shortName));
    } catch (NumberFormatException ignored) {}
    return null;
  }

  public static PriceRange getPredefinedOrCreateByLongName(String longName) {
    for (PriceRange curRange : PREDEFINED_RANGES) {
      if (curRange.getLongName().equals(longName))
        return curRange;
    }
    // try to match by number of ticks
    int i = longName.indexOf(POSTFIX);
    // indexOf of the singular postfix also matches inside the plural one, so "40 Ticks" finds
    // index 2 and yields "40". A null long name throws at this indexOf step.
    if (i < 0)
      return null;
    String number = longName.substring(0, i);
    try {
      return new PriceRange(Integer.parseInt(number));
    } catch (NumberFormatException ignored) {}
    return null;
  }

  /**
   * Returns the shared constant or null, so only counts listed in PREDEFINED_RANGES and -1 for ATR
   * are found.
   */
  public static PriceRange getPredefinedByValue(int value) {
    for (PriceRange curRange : PREDEFINED_RANGES) {
      if (curRange.value() == value)
        return curRange;
    }
    return null;
  }

  public static PriceRange getPredefinedOrCreateByValue(int value) {
    PriceRange predefined = getPredefinedByValue(value);
    // Instances built here are new on each call and equals isn't overridden, so compare ranges by
    // value() and not by identity.
    return predefined == null ? new PriceRange(value) : predefined;
  }

  @SuppressWarnings("MagicNumber")
  private static String formatPriceRange(double priceRange) {
    // The branch depends on the precision TosMath reports for the amount. Zero truncates through
    // an int cast (3.0 gives "3"), one uses the two-decimal dot pattern (2.5 gives "2.50" with the
    // default pattern), and any other precision uses DoubleFormat.STRIKE.
    switch (TosMath.getPrecision(priceRange)) {
      case 0:
        return String.valueOf((int)priceRange);
      case 1:
        return PRICE_FORMATTER.format(priceRange);
      default:
        return DoubleFormat.STRIKE.format(priceRange);
    }
  }

  public static String formatAsCurrency(double priceRange) {
    // Wraps the formatted amount in the localized template; with the default "$%s", an amount
    // formatted as "2.50" becomes "$2.50".
    return String.format(CURRENCY_FORMAT, formatPriceRange(priceRange));
  }

  public String getLongName() {
    return longName;
  }

  public int value() {
    return value;
  }

  public String getShortName() {
    return shortName;
  }

  @Override
  public String toString() {
    return longName;
  }
}
