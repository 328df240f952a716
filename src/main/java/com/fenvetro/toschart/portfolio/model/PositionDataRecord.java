/*
 * Immutable snapshot of one position's quantity, average price and open P/L values at one time,
 * built from position history records and stored by time in the account agent's cache. Equality
 * and hashing cover all five fields, with doubles compared by their bit patterns.
 */
package com.fenvetro.toschart.portfolio.model;

import java.time.Instant;

import org.jetbrains.annotations.NonNls;

public class PositionDataRecord {
  /**
   * Epoch milliseconds, printed as an ISO-8601 instant by toString.
   */
  private final long time;

  private final double quantity;
  private final double avgPrice;
  private final double openPl;
  private final double gkOpenPl;

  public PositionDataRecord(long time, double quantity, double avgPrice, double openPl, double gkOpenPl) {
    this.time = time;
    this.quantity = quantity;
    this.avgPrice = avgPrice;
    this.openPl = openPl;
    this.gkOpenPl = gkOpenPl;
  }

  public long getTime() {
    return time;
  }

  public double getQuantity() {
    return quantity;
  }

  public double getAvgPrice() {
    return avgPrice;
  }

  public double getOpenPl() {
    return openPl;
  }

  public double getGkOpenPl() {
    return gkOpenPl;
  }

  @Override
  public @NonNls String toString() {
    return "PositionDataRecord{" +
        "time=" + Instant.ofEpochMilli(time).toString() +
        ", quantity=" + quantity +
        ", avgPrice=" + avgPrice +
        ", openPl=" + openPl +
        ", gkOpenPl=" + gkOpenPl +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PositionDataRecord that = (PositionDataRecord) o;

    // Double.compare makes NaN equal to NaN and keeps 0.0 apart from -0.0, consistent with
    // hashCode's use of doubleToLongBits.
    if (time != that.time) return false;
    if (Double.compare(that.quantity, quantity) != 0) return false;
    if (Double.compare(that.avgPrice, avgPrice) != 0) return false;
    if (Double.compare(that.openPl, openPl) != 0) return false;
    return Double.compare(that.gkOpenPl, gkOpenPl) == 0;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    // Same fold as the portfolio record: XOR of the high and low halves of each value, combined
    // with factor 31 in field order.
    result = (int) (time ^ (time >>> 32));
    temp = Double.doubleToLongBits(quantity);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(avgPrice);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(openPl);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(gkOpenPl);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }
}
