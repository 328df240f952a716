/*
 * Fills the whole chart area with one color, which is read again from the supplier on every paint
 * and resolved against the palette look-and-feel, so a changed color shows on the next repaint.
 */
package com.fenvetro.toschart.regular.painter;

import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.Graphics2D;
import java.util.function.Supplier;

public class PaletteFillPainter implements BackgroundPainter<PaletteLafOwner> {

	private final Supplier<ChartColor> colorProvider;

	public PaletteFillPainter(Supplier<ChartColor> colorProvider) {
		this.colorProvider = colorProvider;
	}

	@Override
	public void paint(ChartGraphics<? extends PaletteLafOwner> chartGraphics, VisibleChartData visibleData) {
		// A copy of the graphics carries the color change so the caller's graphics keeps its own
		// color; the copy is disposed after the fill.
		Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

		g2.setColor(colorProvider.get().getColor(chartGraphics.getLookAndFeel().getPaletteLookAndFeel()));
		g2.fillRect(0, 0, chartGraphics.getWidth(), chartGraphics.getHeight());

		g2.dispose();
	}
}
