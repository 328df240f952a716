/*
 * Saves a strategy report to disk through a Swing save dialog, writing either the HTML or the CSV
 * text depending on the filter the user has selected. exportReport builds a suggested file name
 * from the subscribed symbol and the current time, checks the target folder and file, asks before
 * overwriting, then writes. The last chosen file is kept in a static field, so every instance
 * reopens the chooser where the previous save went.
 */
package com.fenvetro.toschart.thinkscript.strategy_report;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NonNls;

public class Report2File {
    @NonNls
    private static final String HTML = ".html";
    @NonNls
    private static final String CSV = ".csv";

    private static final Logging log = Logging.getLogging(Report2File.class);
    private static final String REPORTS_HTML = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.HtmlReportsExtension", "Reports (.html)");
    private static final String REPORTS_CSV = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.CsvReportsExtension", "Reports (.csv)");
    /**
     * Characters stripped from the suggested name because common file systems reject them in
     * names; for example, symbol "/XY" yields "StrategyReports_XY_..." instead of a name
     * containing a directory separator.
     */
    private static final Pattern SPECIAL_SYMBOLS = Pattern.compile("[:|*?\"<>/\\\\]");
    private static final String SAVE_REPORT_DIALOG_TITLE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.SaveReportDialogTitle", "Save Report ");
    private static final String REPORT_FILENAME_TEMPLATE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.ReportFilenameTemplate",
            "StrategyReports_%1$s_%2$s");
    private static final String CANT_SAVE_TO_FILE_MESSAGE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.CantSaveToFileMessage",
            "Can't save to %s (The system cannot find the path specified)");
    private static final String FILE_NOT_REGULAR_MESSAGE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.FileNotRegularMessage",
            "File %s exists, but not regular");
    private static final String REPLACE_FILE_CONTENT_CONFIRMATION = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.ReplaceFileContentConfirmation",
            "Do you really want to replace %s by new source?");
    private static final String DELETING_REPORT_EXTERNAL_TITLE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.DeletingReportExternalTitle",
            "Deleting Report external");
    private static final String PROBLEM_DURING_SAVING_MESSAGE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.Report2File.ProblemDuringSavingMessage",
            "Cannot save '%1$s'. %2$s");
    /**
     * Shared by all instances and never reset; it holds the last selected file rather than its
     * folder, which works because JFileChooser.setCurrentDirectory uses the parent when given a
     * non-directory.
     */
    public static File currentDirectory;
    private final RegularSubscriptionProvider symbolProvider;
    private final TimeZoneProvider timeZoneProvider;

    public Report2File(RegularSubscriptionProvider symbolProvider, TimeZoneProvider timeZoneProvider) {
        this.symbolProvider = symbolProvider;
        this.timeZoneProvider = timeZoneProvider;
    }

    public void exportReport(String htmlReport, String csvReport, Component root) {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false); // kill the "All Files" filter
        chooser.setFileFilter(new ExtensionFilter(REPORTS_HTML, HTML));
        // Each call replaces the current filter, so CSV ends up preselected; the filter's
        // description is later compared with these constants to choose both content and extension.
        chooser.setFileFilter(new ExtensionFilter(REPORTS_CSV, CSV));
        chooser.setDialogTitle(SAVE_REPORT_DIALOG_TITLE);
        // The first use seeds the shared directory from the chooser's default; later uses reopen
        // where the last save went.
        File currentDir = takeCurrentDir(chooser);
        chooser.setCurrentDirectory(currentDir);

        String symbol = symbolProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
        String date = DateTimeHelper.formatDateString(System.currentTimeMillis(), timeZoneProvider.getTimeZone());
        String fileName = String.format(REPORT_FILENAME_TEMPLATE, symbol, date);
        // Both the symbol and the formatted time may contain characters illegal in file names, so
        // they are stripped from the whole formatted name.
        Matcher matcher = SPECIAL_SYMBOLS.matcher(fileName);
        fileName = matcher.replaceAll("");

        chooser.setSelectedFile(new File(currentDir, fileName));

        // On cancel nothing happens; everything below runs only after the user approves.
        if (chooser.showSaveDialog(root) == JFileChooser.APPROVE_OPTION) {
            chooser.repaint();
            // Remembered before any validation, so even a save that fails afterwards changes where
            // the next dialog opens.
            assignCurrentDir(chooser.getSelectedFile());
            String dirname = chooser.getSelectedFile().getAbsoluteFile().getParent();
            File dir = new File(dirname);

            // Rejects a typed path whose folder does not exist, showing a clear message before any
            // write is attempted.
            if (!dir.isDirectory()) {
                showError(String.format(CANT_SAVE_TO_FILE_MESSAGE, dirname), root);
                return;
            }

            String description = chooser.getFileFilter().getDescription();

            String name = chooser.getName(chooser.getSelectedFile());
            // Appends the selected filter's extension unless the name already ends in it. Traced:
            // "r.html" with the HTML filter gives false ^ false and is kept; "r.csv" with CSV
            // gives true ^ true and is kept; "r" with HTML gives true ^ false, so "r.html";
            // "r.html" with CSV gives true ^ false, so "r.html.csv".
            if (!(name.endsWith(HTML) && description.equals(REPORTS_HTML)) ^
                    (name.endsWith(CSV) && description.equals(REPORTS_CSV))) {
                name += description.equals(REPORTS_HTML) ? HTML : CSV;
            }
            File file = new File(dir, name);

            // A path that exists but is a directory or another non-regular file is refused rather
            // than overwritten.
            if (file.exists() && !file.isFile()) {
                showError(String.format(FILE_NOT_REGULAR_MESSAGE, file), root);
                return;
            } else if (file.isFile()) {
                String msg = String.format(REPLACE_FILE_CONTENT_CONFIRMATION, file);
                boolean deleteConfirmed = Dialogs.showConfirm(root, msg, DELETING_REPORT_EXTERNAL_TITLE,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

                if (!deleteConfirmed) {
                    return;
                }
            }
            try {
                // Content follows the selected filter, matching the extension chosen above.
                String fileContent = description.equals(REPORTS_CSV) ? csvReport : htmlReport;
                // Writes the text as a single line in UTF-8 followed by a line separator, creating
                // or truncating the file, which is why overwriting needed confirmation first.
                Files.write(file.toPath(), Collections.singletonList(fileContent));
            } catch (IOException e) {
                // The failure is shown to the user with the exception text and also logged with
                // its stack trace.
                showError(String.format(PROBLEM_DURING_SAVING_MESSAGE, file, e), root);
                log.error(e.getMessage(), e);
            }
        }
    }

    private static void showError(String errorMsg, Component root) {
        Dialogs.showError(root, errorMsg, StringConstants.ERROR_DIALOG_TITLE);
    }

    private static void assignCurrentDir(final File file) {
        currentDirectory = file;
    }

    private static File takeCurrentDir(final JFileChooser chooser) {
        if (currentDirectory == null) {
            currentDirectory = chooser.getCurrentDirectory();
        }
        return currentDirectory;
    }

    /**
     * Matches files by the ending of their path; directories are always accepted so the user can
     * browse into them.
     */
    private static class ExtensionFilter extends FileFilter {
        private final String extension;
        private final String description;

        ExtensionFilter(String description, String extension) {
            this.description = description;
            this.extension = extension;
        }

        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            String path = file.getAbsolutePath();
            return path.endsWith(extension) && (path.charAt(path.length() - extension.length()) == '.');
        }

        public String getDescription() {
            // Falls back to the bare extension when no description was given.
            return (description == null ? extension : description);
        }
    }
}
