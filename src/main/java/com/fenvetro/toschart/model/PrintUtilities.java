/*
 * Prints a chart on one page through the AWT printer job, with one shared instance acting as the
 * Printable. The public print method stores the chart and a new PrinterJob in instance fields.
 * printInternal then checks readiness, shows the print dialog and puts the chart into a print
 * state: a resized panel, the printing flag, the print look and feel, print colors, and no double
 * buffering or volatile buffer. It undoes all of this in a finally block. While printer_job.print
 * runs, the Printable callback reads those same fields to draw a header line and the scaled
 * subgraphs panel, and errors are shown later on the Swing event thread.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.view.ImageBuffer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public final class PrintUtilities implements Printable
{
	private static final Logging log = Logging.getLogging(PrintUtilities.class);

	/**
	 * Shared formatter, used only in prepareHeader to stamp the print time in the default locale's
	 * short date and time style.
	 */
	private static final DateFormat DATE_FORMATTER = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
	private static final int BORDER_WIDTH = 0;

	/**
	 * One attribute set is passed to every dialog and print, so choices made in the print dialog
	 * carry over to later prints.
	 */
	private static final PrintRequestAttributeSet printAttributSet = new HashPrintRequestAttributeSet();

	private static final String NO_DATA_ERROR = LocalizerHook.getString_u("toschart.model.PrintUtilities.NoDataError", "Unable to print chart: no data");
	private static final String NOT_READY_ERROR = LocalizerHook.getString_u("toschart.model.PrintUtilities.NotReadyError", "Error during printing: null job or not ready");
	private static final String ERROR_DURING_PRINTING = LocalizerHook.getString_u("toschart.model.PrintUtilities.ErrorDuringPrinting", "Error during printing: ");
	private static final String PAGE_HEADER = LocalizerHook.getString_u("toschart.model.PrintUtilities.PageHeader", "Chart for %1$s %2$s printed on %3$s");
	private static final String PAGE_HEADER_TRADING_HOURS = LocalizerHook.getString_u("toschart.model.PrintUtilities.PageHeaderTradingHours", "Chart for %1$s %2$s Trading hours only printed on %3$s");

	/**
	 * Set on each print call and read by the Printable callback; since the instance is shared,
	 * these fields hold the last chart printed.
	 */
	private PrinterJob printer_job;
	private Chart printChart;
	private String image_description;

	public static final PrintUtilities PRINTING = new PrintUtilities();

	//Singleton

	private PrintUtilities() {
		// empty
	}
//////////////////
// Public API
//////////////////

	public void print(Chart chart, ChartBehaviour chartBehaviour, Component container) {
		log.debug("print: init");
		log.debug("print: main part");
		// The chart must be stored before printInternal, because the print-dialog path and the
		// page callback both read it.
		this.printChart = chart;
		printer_job = PrinterJob.getPrinterJob();
		printInternal(chartBehaviour);
	}

	@Override
	public int print(Graphics graphics, PageFormat page_format, int pageIndex) {
		// The whole chart fits on one page: index 0 is drawn and any other index ends the job.
		if (pageIndex != 0)
			return NO_SUCH_PAGE;

		Graphics2D g = (Graphics2D)graphics;
		// A 9-point plain variant of the chart's writing font is used only for the header; the
		// full font is set again before the panel is painted.
		g.setFont(printChart.getContext().getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont().deriveFont(Font.PLAIN, 9));
		Rectangle page_rect = new Rectangle((int) page_format.getImageableX(), (int) page_format.getImageableY(),
											(int) page_format.getImageableWidth(),(int) page_format.getImageableHeight());
		// Moves the origin to the page's imageable area, so the header and chart are laid out from
		// (0, 0).
		g.translate(page_rect.x, page_rect.y);
		Rectangle r = new Rectangle(0, 0, page_rect.width, page_rect.height);
		g.setClip(0, 0, r.width, r.height);
		int header_height = printPageHeader(g, r, image_description);
		// The translation and scaling come after the header is drawn, so the header stays at page
		// scale.
		scaleTranslate(g, header_height);
		g.setFont(printChart.getContext().getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont());

		printChart.getAllSubgraphsPanel().print(g);

		return PAGE_EXISTS;
	}

	private static int printPageHeader(Graphics g, Rectangle r, String title) {
		int font_height = g.getFontMetrics().getHeight();
		// The baseline sits one line height down minus the descent, so the text fits inside the
		// top of the rectangle.
		g.drawString(title, r.x, r.y + font_height - g.getFontMetrics().getDescent());
		// The height reported to the caller is one line plus a 5-pixel gap.
		return g.getFontMetrics().getHeight() + 5;
	}

	private void scaleTranslate(Graphics2D g2d, int header_height) {
		// Scale factors fit the panel into the clip below the header; a 500-wide clip for a
		// 1000-wide panel gives sx 0.5, and the smaller of sx and sy is used on both axes to keep
		// the aspect ratio.
		double sx = (double)(g2d.getClipBounds().width - BORDER_WIDTH  *2) / printChart.getAllSubgraphsPanel().getWidth();
	    //height includes header with the same width
	    double sy = (double)(g2d.getClipBounds().height - header_height  *2) / printChart.getAllSubgraphsPanel().getHeight();
	    double scaling_koef = Math.min(sx, sy);

		// The translation comes before the scale, so the header offset is in page units and only
		// the panel drawing is scaled.
		g2d.translate(g2d.getClipBounds().x + BORDER_WIDTH, g2d.getClipBounds().y + header_height);
		g2d.transform(AffineTransform.getScaleInstance(scaling_koef, scaling_koef));
	}

	private void prepareHeader(String symbol_name, ChartContext context) {
		String pattern = PAGE_HEADER;
		// The trading-hours wording is used only when trading-hours-only is on and the aggregation
		// period is intraday.
		if (context.isTradingHoursOnly() && context.takeAggregationPeriod().isIntraday())
			pattern = PAGE_HEADER_TRADING_HOURS;
		String formattedTime = DATE_FORMATTER.format(new Date(System.currentTimeMillis()));
	    image_description = String.format(pattern, symbol_name, context.getAggregationPeriodName(), formattedTime);
	}

	private void printInternal(ChartBehaviour chartBehaviour) {
		// Error dialogs are queued with invokeLater rather than shown here, and printing stops.
		if (printer_job == null) {
			SwingUtilities.invokeLater(new PrintingErrorRunnable(NOT_READY_ERROR));
			return;
		}

		ChartContext context = printChart.getContext();
		if (context.unableToDrawChart()) { // chart can't be drawn - i.e. don't have data to print
			SwingUtilities.invokeLater(new PrintingErrorRunnable(NO_DATA_ERROR));
			return;
		}

		// This instance becomes the page painter, so the print(Graphics, ...) callback runs during
		// printer_job.print.
		printer_job.setPrintable(this);
		// Saved "always on top" frames for re-setting after printing (and print dialog opening).
		List<Frame> wasOnTop = new ArrayList<>();
		// Temporary setting "alwaysOntop" property off during print dialog opening
		for (Frame f : Frame.getFrames()) {
			if (f.isAlwaysOnTop()) {
				wasOnTop.add(f);
				f.setAlwaysOnTop(false);
			}
		}
		log.debug("printInternal(): printDialog");
		// Everything below runs only if the user confirms the dialog; a cancel goes straight to
		// restoring the always-on-top frames.
		if (printer_job.printDialog(printAttributSet)) {
			ChartLookAndFeel oldLaF = context.getLookAndFeel();
			// The original bounds are kept so the finally block can put the panel back.
			Rectangle oldBounds = setChartBoundsForPrinting(printChart, chartBehaviour);

			context.setIsPrinting(true);

			RepaintManager currentManager = RepaintManager.currentManager(printChart.getChartPanel());
			currentManager.markCompletelyDirty(printChart.getChartPanel());
			boolean oldVolatileBufferValue = ImageBuffer.isSystemUseVolatileBuffer();
			// The old double-buffering and volatile-buffer values are saved before both are turned
			// off, and the finally block restores them.
			boolean doubleBufferingEnabled = currentManager.isDoubleBufferingEnabled();
			currentManager.setDoubleBufferingEnabled(false);
			ImageBuffer.setSystemUseVolatileBuffer(false);

			context.setLookAndFeel(new ChartLookAndFeelPrint());
			// Swaps the live color settings for print colors and returns a copy of the originals
			// for the restore.
			CommonStyleSettings originalSettings = prepareSettingsForPrinting(context);

			prepareHeader(context.getSymbolName(), context);
			// Layout is recomputed for the printing bounds before the job runs, and again after
			// the old bounds return.
			printChart.prepareLayout();

			try {
				log.debug("printInternal(): printing...");
				printer_job.print(printAttributSet);
				log.debug("printInternal(): printed");
			}
			catch (PrinterException pe) {
				// The PrinterException is not rethrown; its text is appended to the localized
				// message and shown in a dialog.
				SwingUtilities.invokeLater(new PrintingErrorRunnable(ERROR_DURING_PRINTING + pe));
			} finally {
				// Restoration runs whether or not printing failed, ending with the original bounds
				// and a fresh layout.
				ImageBuffer.setSystemUseVolatileBuffer(oldVolatileBufferValue);

				context.setIsPrinting(false);
				currentManager.setDoubleBufferingEnabled(doubleBufferingEnabled);
				context.setLookAndFeel(oldLaF);
				restoreSettingsAfterPrinting(context, originalSettings);
				printChart.getAllSubgraphsPanel().setBounds(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
				printChart.prepareLayout();
			}

		}
		// restoring of "alwaysOnTop" property for previously marked frames.
		for (Frame f : wasOnTop)
			f.setAlwaysOnTop(true);
	}

	/**
	 * Resizes the panel for printing and returns its original bounds. Width and height come from
	 * the thresholds when the chart is flagged small, otherwise from the panel's current size.
	 */
	private static Rectangle setChartBoundsForPrinting(Chart chart, ChartBehaviour behaviour) {
		// A width flagged small uses the behaviour's threshold, and a height flagged small uses
		// the chart's own; with a width threshold of 600 the width becomes 600, since BORDER_WIDTH
		// is 0.
		int width = chart.getContext().isChartWidthSmall() ? behaviour.getWidthThreshold() + BORDER_WIDTH :
		    													chart.getAllSubgraphsPanel().getWidth();
		int height = chart.getContext().isChartHeightSmall() ? chart.getHeightThreshold() + BORDER_WIDTH :
		    													chart.getAllSubgraphsPanel().getHeight();

		Rectangle oldBounds = chart.getAllSubgraphsPanel().getBounds();
		chart.getAllSubgraphsPanel().setBounds(oldBounds.x, oldBounds.y, width, height);
		return oldBounds;
	}

	private static CommonStyleSettings prepareSettingsForPrinting(ChartContext context) {
		// creating clone of original settings
		CommonStyleSettings originalSettings = context.getCommonStyleSettings();
		// The clone is taken before anything changes, so it keeps the user's color settings for
		// restoreSettingsAfterPrinting.
		CommonStyleSettings settingsClone = (CommonStyleSettings)originalSettings.clone();

		CommonStyleSettings defaultSS = new CommonStyleSettings();

		// setting color settings for print
		copyFillCandleSettings(originalSettings, defaultSS);

		// saving of necessary settings from default CSS
		copyNecessaryStyleSettings(defaultSS, originalSettings);

		return settingsClone;
	}

	private static void restoreSettingsAfterPrinting(ChartContext context, CommonStyleSettings originalSettings) {
		// copyNecessaryStyleSettings moves only color settings, so the colors are all that needs
		// restoring.
		copyNecessaryStyleSettings(originalSettings, context.getCommonStyleSettings());
	}

	private static void copyNecessaryStyleSettings(CommonStyleSettings srcSettings, CommonStyleSettings destSettings) {
		destSettings.setColorSettings(srcSettings.getColorSettings());
	}

	private static void copyFillCandleSettings(CommonStyleSettings srcSettings, CommonStyleSettings destSettings) {
		ColorStyleSettings colorSSCopyFrom = srcSettings.getColorSettings();
		ColorStyleSettings colorSSCopyTo = destSettings.getColorSettings();

		// Only the fill flags cross over; every other candle color in the destination stays as it
		// was.
		colorSSCopyTo.getCandleTypeColors().setFillDown(colorSSCopyFrom.getCandleTypeColors().isFillDown());
		colorSSCopyTo.getCandleTypeColors().setFillUp(colorSSCopyFrom.getCandleTypeColors().isFillUp());
		colorSSCopyTo.getHeikinAshiTypeColors().setFillDown(colorSSCopyFrom.getHeikinAshiTypeColors().isFillDown());
		colorSSCopyTo.getHeikinAshiTypeColors().setFillUp(colorSSCopyFrom.getHeikinAshiTypeColors().isFillUp());
	}


	//////////////////////////////////////////////////
	// inner classes
	//////////////////////////////////////////////////

	// Wrapper for invokeLater
	private static class PrintingErrorRunnable implements Runnable {
		private static final String PRINTING_DIALOG_TITLE = LocalizerHook.getString_u("toschart.model.PrintUtilities.PrintingErrorRunnable.PrintingDialogTitle", "Printing");
		private final String message;

		private PrintingErrorRunnable(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			// A null parent means the dialog has no owning chart window.
			JOptionPane.showMessageDialog(null, message, PRINTING_DIALOG_TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}
}
