/*
 * Immutable snapshot of portfolio values at one time, built from portfolio history records and
 * stored by time in the account agent's cache. equals and hashCode cover all six fields and treat
 * the doubles by their bit patterns, so two records are equal only when every value matches
 * exactly.
 */
package com.fenvetro.toschart.portfolio.model;

import java.time.Instant;

import org.jetbrains.annotations.NonNls;

public class PortfolioDataRecord {
  /**
   * Epoch milliseconds, as toString reads it with Instant.ofEpochMilli.
   */
  private final long time;

  private final double openPl;
  private final double gkOpenPl;
  private final double totalCash;
  private final double forexCash;
  private final double netLiq;

  public PortfolioDataRecord(long time, double openPl, double gkOpenPl, 
                             double totalCash, double forexCash, double netLiq) {
    this.time = time;

    this.openPl = openPl;
    this.gkOpenPl = gkOpenPl;
    this.totalCash = totalCash;
    this.forexCash = forexCash;
    this.netLiq = netLiq;
  }

  public long getTime() {
    return time;
  }

  public double getOpenPl() {
    return openPl;
  }

  public double getGkOpenPl() {
    return gkOpenPl;
  }

  public double getTotalCash() {
    return totalCash;
  }

  public double getForexCash() {
    return forexCash;
  }

  public double getNetLiq() {
    return netLiq;
  }

  @Override
  public @NonNls String toString() {
    // The time prints as an ISO-8601 instant; for example a time of 0 prints as
    // 1970-01-01T00:00:00Z.
    return "PortfolioDataRecord{" +
        "time=" + Instant.ofEpochMilli(time).toString() +
        ", openPl=" + openPl +
        ", gkOpenPl=" + gkOpenPl +
        ", totalCash=" + totalCash +
        ", forexCash=" + forexCash +
        ", netLiq=" + netLiq +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PortfolioDataRecord that = (PortfolioDataRecord) o;

    if (time != that.time) return false;
    // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which == would
    // not.
    if (Double.compare(that.openPl, openPl) != 0) return false;
    if (Double.compare(that.totalCash, totalCash) != 0) return false;
    if (Double.compare(that.forexCash, forexCash) != 0) return false;
    if (Double.compare(that.gkOpenPl, gkOpenPl) != 0) return false;
    return Double.compare(that.netLiq, netLiq) == 0;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    // Each 64-bit value is folded to 32 bits by XORing its two halves, then the fields are mixed
    // in order with the factor 31, matching the fields equals compares.
    result = (int) (time ^ (time >>> 32));
    temp = Double.doubleToLongBits(openPl);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(gkOpenPl);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(totalCash);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(forexCash);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(netLiq);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }
}
