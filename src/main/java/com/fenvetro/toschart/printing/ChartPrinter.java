/*
 * Prints a chart once. It gets a PrinterJob and checks that both the printer and the chart are
 * ready, then wraps the chart in a PrintableChartWrapper as the job's printable. Next it clears
 * always-on-top from the frames that have it, shows the print dialog and prints. It then puts
 * always-on-top back on exactly those frames. While the job prints, Swing double buffering and the
 * ImageBuffer volatile buffer are turned off, and both are restored in a finally block. Each
 * failure, before or during printing, is reported in an error dialog.
 */
package com.fenvetro.toschart.printing;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.view.ImageBuffer;

import java.awt.Font;
import java.awt.Frame;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.RepaintManager;

public class ChartPrinter {
    private static final Logging log = Logging.getLogging(ChartPrinter.class);

    private static final String PRINTING_TITLE = LocalizerHook.getString_u("toschart.printing.ChartPrinter.PrintingDialogTitle", //$NON-NLS-1$
            "Printing"); //$NON-NLS-1$
    private static final String PRINTER_IS_NOT_READY_MESSAGE = LocalizerHook.getString_u("toschart.printing.ChartPrinter.PrinterIsNotReadyMessage", //$NON-NLS-1$
            "Printer is not ready"); //$NON-NLS-1$
    private static final String CHART_NOT_READY_FOR_PRINTING_MESSAGE = LocalizerHook.getString_u(
            "toschart.printing.ChartPrinter.ChartNotReadyForPrintingMessage", //$NON-NLS-1$
            "Chart is not ready for printing"); //$NON-NLS-1$
    private static final String ERROR_DURING_PRINTING_MESSAGE = LocalizerHook.getString_u("toschart.printing.ChartPrinter.ErrorDuringPrintingMessage",//$NON-NLS-1$
            "Error during printing: %s");//$NON-NLS-1$

    /**
     * One attribute set shared by every call: printDialog stores the user's choices in it and
     * print reads them back, so those choices carry over to later prints.
     */
    private static final PrintRequestAttributeSet PRINT_ATTRIBUTES = new HashPrintRequestAttributeSet();

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Sole instance, since the constructor is private.
     */
    public static final ChartPrinter INSTANCE = new ChartPrinter();

    private ChartPrinter() {
    }

    public void printChart(PrintableChart chart, Font chartFont) {
        log.debug("start printing");
        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // A false result means an error dialog was already shown, so the method simply returns
        // without touching any frames.
        if (!isReadyForPrinting(chart, printerJob)) {
            return;
        }
        printerJob.setPrintable(new PrintableChartWrapper(chart, chartFont));

        // Frames are changed only after both checks pass, and they are restored after the dialog
        // and the print finish, whether the user printed or cancelled.
        List<Frame> framesOnTop = switchOffTopFrames();
        doPrinting(chart, printerJob);
        restoreTopFrames(framesOnTop);
    }

    private static boolean isReadyForPrinting(PrintableChart chart, PrinterJob printerJob) {
        // PrinterJob.getPrinterJob is checked for null here before the chart itself is asked.
        if (printerJob == null) {
            showErrorDialog(PRINTER_IS_NOT_READY_MESSAGE);
            return false;
        }
        if (!chart.isReadyForPrinting()) {
            showErrorDialog(CHART_NOT_READY_FOR_PRINTING_MESSAGE);
            return false;
        }
        return true;
    }

    private static List<Frame> switchOffTopFrames() {
        // Collects only the frames whose flag this method clears, so the restore step re-enables
        // those and no others.
        List<Frame> framesOnTop = new ArrayList<Frame>();

        // switch off 'top' frames to bring printing dialog to the top
        for (Frame f : Frame.getFrames()) {
            if (f.isAlwaysOnTop()) {
                framesOnTop.add(f);
                f.setAlwaysOnTop(false);
            }
        }
        return framesOnTop;
    }

    private static void doPrinting(PrintableChart chart, PrinterJob printerJob) {
        log.debug("call printDialog");
        // printDialog returns false when the user cancels; nothing is printed and the buffering
        // settings are left as they were.
        if (!printerJob.printDialog(PRINT_ATTRIBUTES)) {
            return;
        }
        JComponent printingView = chart.getPrintingView();
        RepaintManager currentManager = RepaintManager.currentManager(printingView);
        // The current values are kept so that the finally block can put them back exactly, rather
        // than forcing them on.
        boolean doubleBufferingEnabled = currentManager.isDoubleBufferingEnabled();
        boolean volatileBufferIsUsed = ImageBuffer.isSystemUseVolatileBuffer();
        // The view is marked dirty and buffering is switched off so the print pass paints straight
        // into the printer's Graphics instead of reusing off-screen buffers.
        currentManager.markCompletelyDirty(printingView);
        currentManager.setDoubleBufferingEnabled(false);
        ImageBuffer.setSystemUseVolatileBuffer(false);
        try {
            log.debug("printing...");
            printerJob.print(PRINT_ATTRIBUTES);
            log.debug("printed");
        } catch (PrinterException pe) {
            // %s takes the exception's toString, so the dialog shows its class and message.
            showErrorDialog(String.format(ERROR_DURING_PRINTING_MESSAGE, pe));
        } finally {
            // Runs after success and after a PrinterException alike, so the screen rendering
            // settings always come back.
            currentManager.setDoubleBufferingEnabled(doubleBufferingEnabled);
            ImageBuffer.setSystemUseVolatileBuffer(volatileBufferIsUsed);
        }
    }

    private static void restoreTopFrames(List<Frame> framesOnTop) {
        for (Frame f : framesOnTop) {
            f.setAlwaysOnTop(true);
        }
    }

    private static void showErrorDialog(String message) {
        // A null parent is passed, so the dialog has no owner frame.
        Dialogs.showError(null, message, PRINTING_TITLE);
    }
}
