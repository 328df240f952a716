/*
 * Enumerates the drawing kinds and ties each to three things: its DrawingData subclass, a display
 * name from LocalizerHook, and a persistence id string. The two static lookups scan values()
 * linearly, mapping a data class or a stored id back to its constant, and throw
 * IllegalStateException when nothing matches. The persistence id, not the constant name, is what
 * getByPersistenceId matches, so renaming a constant keeps stored ids resolvable while changing an
 * id string does not.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

/**
 * Describes different types of drawings:
 * <li>Linear drawings</li>
 * <li>Fibonacci drawings</li>
 * <li>Other drawings</li>
 */
public enum DrawingType {
  /**
   * Display names are fetched once, when the enum class initializes, and kept in the constant for
   * the rest of the run.
   */
  TRENDLINE(TrendlineData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.TrendlineTypeName", "Trendline"),
      "TRENDLINE"),
  PRICE_LEVEL(PriceLevelData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.PriceLevelTypeName", "Price Level"),
      "PRICE_LEVEL"),
  TIME_LEVEL(TimeLevelData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.TimeLevelTypeName", "Time Level"),
      "TIME_LEVEL"),
  TEXT_NOTE(TextNoteData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.TextNoteTypeName", "Text Note"),
      "TEXT_NOTE"),
  ARROW(ArrowData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.ArrowTypeName", "Arrow"),
      "ARROW"),
  OVAL(OvalData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.OvalTypeName", "Oval"),
      "OVAL"),
  RECTANGLE(RectangleData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.RectangleTypeName", "Rectangle"),
      "RECTANGLE"),
  CHANNEL(ChannelData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.ChannelTypeName", "Channel"),
      "CHANNEL"),
  REGRESSION_LINE(RegressionLineData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.RegressionLineTypeName", "Regression Line"),
      "REGRESSION_LINE"),
  REGRESSION_CHANNEL(RegressionChannelData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.RegressionChannelTypeName", "Regression Channel"),
      "REGRESSION_CHANNEL"),
  /**
   * Fibonacci persistence ids are shortened (for example, FIBONACCI_RETRACEMENTS is stored as
   * FIB_RETRACEMENTS), so valueOf on a stored id would fail for these constants.
   */
  FIBONACCI_RETRACEMENTS(FibonacciRetracementsData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciRetracementsTypeName", "Fibonacci Retracements"),
      "FIB_RETRACEMENTS"),
  FIBONACCI_EXTENSIONS(FibonacciExtensionsData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciExtensionsTypeName", "Fibonacci Extensions"),
      "FIB_EXTENSIONS"),
  FIBONACCI_TIME_SERIES(FibonacciTimeSeriesData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciTimeSeriesTypeName", "Fibonacci Time Series"),
      "FIB_TIME_SERIES"),
  FIBONACCI_TIME_RATIOS(FibonacciTimeRatiosData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciTimeRatiosTypeName", "Fibonacci Time Ratios"),
      "FIB_TIME_RATIOS"),
  FIBONACCI_TIME_EXTENSIONS(FibonacciTimeExtensionsData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciTimeExtensionsTypeName", "Fibonacci Time Extensions"),
      "FIB_TIME_EXTENSIONS"),
  FIBONACCI_ARCS(FibonacciArcsData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciArcsTypeName", "Fibonacci Arcs"),
      "FIB_ARCS"),
  FIBONACCI_FANS(FibonacciFansData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciFansTypeName", "Fibonacci Fans"),
      "FIB_FANS"),
  FIBONACCI_SPIRAL(FibonacciSpiralData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.FibonacciSpiralTypeName", "Fibonacci Spiral"),
      "FIB_SPIRAL"),
  ANDREW_PITCHFORK(AndrewsPitchforkData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.AndrewsPitchforkTypeName", "Andrews' Pitchfork"),
      "ANDREW_PITCHFORK"),
  CYCLE_BRACKETS(CycleBracketsData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.CycleBracketsTypeName", "Cycle Brackets"),
      "CYCLE_BRACKETS"),
  QUADRANT_LINES(QuadrantLinesData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.QuadrantLinesTypeName", "Quadrant Lines"),
      "QUADRANT_LINES"),
  GANN_FANS(GannFansData.class,
      LocalizerHook.getString_u("toschart.drawings.model.DrawingType.GannFansTypeName", "Gann Fans"),
      "GANN_FANS"),
  ;

  private final Class<? extends DrawingData> dataClass;
  private final String persistenceId;
  private final String name;

  /**
   * Argument order differs from the field order: the display name comes before persistenceId.
   */
  DrawingType(Class<? extends DrawingData> dataClass, String name, @NonNls String persistenceId) {
    this.dataClass = dataClass;
    this.name = name;
    this.persistenceId = persistenceId;
  }


  public static DrawingType getByClass(Class<? extends DrawingData> dataClass) {
    // Matches by identity, so only the exact registered class resolves, and a subclass of a
    // registered data class finds no constant and throws. If two constants shared a class, the
    // earlier one in declaration order would win.
    for (DrawingType type : values()) {
      if (type.getDataClass() == dataClass) {
        return type;
      }
    }
    throw new IllegalStateException("Unknown data class " + dataClass);
  }

  public static DrawingType getByPersistenceId(String persistenceId) {
    for (DrawingType type : values()) {
      // Calling equals on the constant's id means a null argument causes no NullPointerException
      // but ends in the IllegalStateException below. The match is case-sensitive: "fib_arcs"
      // fails, and only "FIB_ARCS" yields FIBONACCI_ARCS.
      if (type.getPersistenceId().equals(persistenceId)) {
        return type;
      }
    }
    throw new IllegalStateException("Unknown type persistenceId " + persistenceId);
  }

  public Class<? extends DrawingData> getDataClass() {
    return dataClass;
  }

  /**
   * Returns the localized display text, which is distinct from both name() and getPersistenceId().
   */
  public String getTypeName() {
    return name;
  }

  /**
   * Stable key for storage; getByPersistenceId is its inverse.
   */
  public String getPersistenceId() {
    return persistenceId;
  }
}
