/*
 * Immutable holder for one option shown on the chart: a price (the data provider passes the
 * strike), a description, an opra code and an HTML tooltip.
 */
package com.fenvetro.toschart.options.api;

import com.fenvetro.toschart.facade.HtmlPiece;

public class OptionInfo {
  private final double price;
  private final String description;
  private final String opraCode;
  private final HtmlPiece tooltip;

  public OptionInfo(double price, String description, String opraCode, HtmlPiece tooltip) {
    this.price = price;
    this.description = description;
    this.opraCode = opraCode;
    this.tooltip = tooltip;
  }

  public double getPrice() {
    return price;
  }

  public String getDescription() {
    return description;
  }

  public String getOpraCode() {
    return opraCode;
  }

  public HtmlPiece getTooltip() {
    return tooltip;
  }

  /**
   * Returns only the description, so list renderings and logs show the option's description text.
   */
  @Override
  public String toString() {
    return description;
  }

}
