/*
 * Pairs a list of MIRecord bars with a CorpActionsHolder, both required non-null, and returns them
 * unchanged through its getters.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a result of Data can wrap both List&lt;MIRecord&gt; and a CorpActionsHolder
 */
public class MarketData implements Serializable {
  /**
   * Shared empty instance; its list is Collections.emptyList(), so adding to getMiRecords() of
   * EMPTY throws UnsupportedOperationException.
   */
  public static final MarketData EMPTY = new MarketData(Collections.emptyList(), new CorpActionsHolder());
  private static final long serialVersionUID = -3533007104186556120L;
  private final List<MIRecord> miRecords;
  private final CorpActionsHolder corpActionsHolder;

  public MarketData(List<MIRecord> miRecords, CorpActionsHolder corpActionsHolder) {
    if (miRecords == null)
      throw new NullPointerException("miRecords");
    if (corpActionsHolder == null)
      throw new NullPointerException("corpActionsHolder");
    // The list is stored as passed, not copied, so later changes by the caller show through
    // getMiRecords.
    this.miRecords = miRecords;
    this.corpActionsHolder = corpActionsHolder;
  }

  public List<MIRecord> getMiRecords() {
    return miRecords;
  }

  public CorpActionsHolder getCorpActionsHolder() {
    return corpActionsHolder;
  }
}
