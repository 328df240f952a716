/*
 * Lays out a chart's header row, with the optional symbol selector at the left. A ButtonPanel
 * built from the chart and mixins comes next, with the optional last-price component at the far
 * right.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class StylePanel extends JPanel {
  private final ButtonPanel buttonPanel;

  public StylePanel(Chart chart, @Nullable JComponent symbolSelector, @Nullable JComponent lastPrice,
      List<WholeComponentMixin<ChartLookAndFeel>> mixins)
  {
    // The push gap after the first column moves the buttons and price to the right edge.
    super(new MigLayout("ins 0, fill", "[]push[][]"));
    setOpaque(false);

    buttonPanel = new ButtonPanel(chart, mixins);

    if (symbolSelector != null)
      add(symbolSelector, "cell 0 0");
   add(buttonPanel, "cell 1 0, grow");
    if (lastPrice != null) {
      // Keeps the last-price component at least as wide as the y-axis width from Utils, plus 2
      // pixels.
      int minLastPriceWidth = Utils.getYAxisWidth(chart.getContext(), true) + 2;
      add(lastPrice, "cell 2 0, wmin " + minLastPriceWidth);
    }

    // Called once here so the buttons reflect the chart's current state.
    buttonPanel.updateControls();
  }

  public void updateControls() {
    buttonPanel.updateControls();
  }
}
