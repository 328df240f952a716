/*
 * Lists the aggregation styles a range-based chart can use, each carrying a display name that
 * toString returns. UI_VALUES holds only the styles meant to be offered to users.
 */
package com.fenvetro.toschart.central.rangebars;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public enum RangeType {
  RANGE_BARS(LocalizerHook.getString_u("toschart.central.rangebars.RangeType.RangeBars", "Range Bars")),
  /**
   * This name is marked non-localizable and is not looked up through LocalizerHook, and this
   * constant is left out of UI_VALUES.
   */
  @NonNls MOMENTUM_BARS("Momentum Bars"),
  RENKO_BARS(LocalizerHook.getString_u("toschart.central.rangebars.RangeType.RenkoBars", "Renko Bars"));

  /**
   * Unmodifiable view over an EnumSet, so callers cannot add MOMENTUM_BARS or other values to the
   * user-facing choices.
   */
  public static final Set<RangeType> UI_VALUES = Collections.unmodifiableSet(EnumSet.of(RANGE_BARS, RENKO_BARS));

  private final String name;

  RangeType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return getName();
  }
}
