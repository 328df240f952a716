/*
 * Builds and shows a non-modal dialog with a strategy's order history rendered as HTML, plus
 * buttons to export it or close. OrderReportCreator supplies both the HTML text and an XML
 * document of orders; createPanel loads the HTML into a text pane, and the CSV export is rebuilt
 * by splitting that pane's plain text into lines. Because of that, createPanel (or showDialog)
 * must run before any CSV export. The exported HTML and CSV strings are computed on the first
 * export and then reused.
 */
package com.fenvetro.toschart.thinkscript.strategy_report;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.strategy_report.report.OrderReportCreator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

import org.w3c.dom.Document;

public class StrategyReportDialogCreator<L extends ToschartThinkScriptLafOwner> {
    private static final Logging log = Logging.getLogging(StrategyReportDialogCreator.class);

    private static final String EXPORT_FILE_BUTTON = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.StrategyReportDialogCreator.ExportFileButton", "Export File");
    private static final String CLOSE_BUTTON = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.StrategyReportDialogCreator.CloseButton", "Close");
    private static final String STRATEGY_REPORT_TITLE = LocalizerHook.getString_u(
            "toschart.thinkscript.strategy_report.StrategyReportDialogCreator.StrategyReportTitle",
            "Strategy Report");
    /**
     * Created once per instance; createClose attaches their listeners for the dialog it is given.
     */
    final private JButton export = new JButton(EXPORT_FILE_BUTTON);
    final private JButton close = new JButton(CLOSE_BUTTON);
    /**
     * Held per instance. Export and CSV conversion use the report and pane built by this
     * instance.
     */
    private String history;
    /**
     * Set by createPanel and read by createCsvStrategyReport, which uses its rendered text as the
     * CSV source.
     */
    private JTextPane htmlContent;
    private final Report2File report2File;
    private final OrderReportCreator orderReportCreator;
    private final String tlcReferenceUrl;
    /**
     * Caches filled on the first export click; later exports reuse them even if the orders have
     * changed since.
     */
    private String htmlReport;
    private String csvReport;

    public StrategyReportDialogCreator(
            ChartData chartData, ScriptsStorage scriptsStorage, RegularSubscriptionProvider subscriptionProvider,
            TimeZoneProvider timeZoneProvider, ThinkscriptApi api, String tlcReferenceUrl) {
        report2File = new Report2File(subscriptionProvider, timeZoneProvider);
        orderReportCreator = new OrderReportCreator(chartData, scriptsStorage, subscriptionProvider, timeZoneProvider,
                api);
        this.tlcReferenceUrl = tlcReferenceUrl;
    }

    public void showDialog(Frame frame, L lafOwner) {
        // JDialog(Frame, String) is modeless, so setVisible returns at once and the dialog stays
        // open alongside its owner.
        JDialog dialog = new JDialog(frame, STRATEGY_REPORT_TITLE);
        Container content = dialog.getContentPane();
        content.setLayout(new BorderLayout());
        // The preferred size of the content pane drives pack(), giving a starting area of 800 by
        // 500 pixels inside the window decorations.
        content.setPreferredSize(new Dimension(800, 500));
        JScrollPane scrollPane = createPanel(lafOwner);
        content.add(scrollPane, BorderLayout.CENTER);
        content.add(createClose(dialog,lafOwner), BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    public JScrollPane createPanel(L lafOwner) {
        htmlContent = new JTextPane();
        htmlContent.setEditable(false);
        htmlContent.setContentType("text/html");
        // A fresh document from the pane's HTML editor kit, cast because patchPane needs
        // setCharacterAttributes on it.
        DefaultStyledDocument styledDocument = (DefaultStyledDocument)htmlContent.getEditorKit().createDefaultDocument();
        htmlContent.setDocument(styledDocument);
        htmlContent.setText(createHtmlStrategyReport());
        // Must follow setText, since styling covers the document's current length and an empty
        // document would receive no style.
        patchPane(htmlContent, styledDocument,lafOwner);
        JScrollPane pane = new JScrollPane(htmlContent,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Moves the caret to the start so the scroll pane shows the top of the report.
        htmlContent.setCaretPosition(0);
        return pane;
    }

    /**
     * Overrides the HTML's own character formatting: every character gets the look and feel's
     * default label foreground and the Monospaced family, and replace=true drops other character
     * attributes. The pane's font comes from lafOwner.
     */
    public void patchPane(JTextPane htmlContent, DefaultStyledDocument styledDocument, L lafOwner) {
        //set style on whole document
        Style style = htmlContent.addStyle(null, htmlContent.getLogicalStyle());
        StyleConstants.setForeground(style, new JLabel().getForeground());//set foreground
        StyleConstants.setFontFamily(style, "Monospaced");
        htmlContent.setFont(lafOwner.getFontLookAndFeel().getFont());
        styledDocument.setCharacterAttributes(0, styledDocument.getLength(),style,true);
    }

    private Component createClose(JDialog dialog,L lafOwner) {
        // Insets of 5 and three columns: the first (help button or glue) stays left, while push
        // sends export and close to the right with a 5-pixel gap between them.
        JPanel buttonPanel = new JPanel(new MigLayout("ins 5", "[]push[]5[]", ""));
        // Without a reference URL no help button is shown; glue fills the first column so export
        // and close keep their places.
        if (tlcReferenceUrl == null) {
            buttonPanel.add(Box.createHorizontalGlue());
        } else {
            JButton helpButton = new JButton(StringConstants.HELP_BUTTON);
            helpButton.addActionListener(e -> Browser.openURL(WebReferenceHintUtilities.composeStrategyReportUrl(tlcReferenceUrl)));
            helpButton.setIcon(lafOwner.getBaseIconsLookAndFeel().getHelpIcon());
            buttonPanel.add(helpButton);
        }
        buttonPanel.add(export);
        buttonPanel.add(close); 
        
        close.addActionListener(e -> dialog.dispose());
        // The reports are built at click time, and the dialog's owner frame becomes the parent for
        // the file chooser and its messages.
        export.addActionListener(e -> report2File.exportReport(getHtmlReport(), getCsvReport(), dialog.getOwner()));
        return buttonPanel;
    }

    private String getHtmlReport() {
        // The HTML export is the same string shown in the pane, taken from history.
        if (htmlReport == null)
            htmlReport =  getHistory();
        return htmlReport;
    }

    private String getHistory() {
        // Normally already set by createPanel; it is generated here only if an export runs without
        // it.
        if (history == null)
            createHtmlStrategyReport();
        return history;
    }

    private String createHtmlStrategyReport() {
        // Assigns and returns in one step, so the pane text and the history field hold the same
        // report.
        return history = orderReportCreator.createHtmlHistory();
    }

    private String getCsvReport() {
        if (csvReport == null)
            csvReport =  createCsvStrategyReport();
        return csvReport;
    }

    public String createCsvStrategyReport() {
        StringBuilder report = new StringBuilder();
        Document node = orderReportCreator.createNode();
        // The dv attribute of the order document's root element is parsed as a number; a value of
        // exactly 1 keeps rows at 9 cells, and any other value adds a tenth.
        double doubleDV = Double.parseDouble(node.getDocumentElement().getAttribute("dv"));
        boolean defaultDV = doubleDV == 1;
        // The number of order elements, used below to tell where the table rows end.
        int row = node.getElementsByTagName("order").getLength();
        int headLength = 9 + (defaultDV ? 0 : 1);
        int titleLength = 3;
        try {
            // Plain text of the rendered pane from offset 1 to the end, split into one title line
            // or cell per line; this read is why htmlContent must already exist.
            String s = htmlContent.getDocument().getText(1,htmlContent.getDocument().getLength() - 1);
            String[] strings = s.split("\n");
            // The first three lines are copied as they are, one per line.
            for (int i = 0; i < titleLength;i++) {
                report.append(strings[i]);
                report.append("\n");
            }
            report.append("\n");
            int j = 0;
            // Index 3 is skipped; cells start at index 4, and every headLength lines begin a new
            // CSV row counted by j. With dv 1 and 2 orders: i=4 gives j=1, i=13 gives j=2, i=22
            // gives j=3, and i=31 gives j=4 = row+2, past the table.
            for (int i = titleLength + 1;i < strings.length;i++) {
                if ((i - (titleLength + 1)) % headLength == 0) {
                    report.append("\n");
                    j++;
                }
                // Lines after the first row and the one row per order are set apart by blank lines
                // instead of being packed into rows.
                if (j >= row + 2)
                    report.append("\n\n");
                // Every cell, including the last one in a row, is followed by a semicolon.
                report.append(strings[i]).append(";");
            }
        } catch (BadLocationException e) {
            log.error(e.getMessage());
        }
        return report.toString();
    }
}
