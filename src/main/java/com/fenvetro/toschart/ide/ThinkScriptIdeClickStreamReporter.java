/*
 * Wraps ChartingClickStreamReporter with a fixed reporter name and page name, so each reporting
 * method only supplies an action label and, for some actions, a detail such as the script type or
 * the chosen option.
 */
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.ChartingClickStreamReporter;

public class ThinkScriptIdeClickStreamReporter {

    private final String clickStreamReporterName;
    private final String clickStreamPageName;

    private final ChartingClickStreamReporter clickStreamReporter;

    public ThinkScriptIdeClickStreamReporter(final String clickStreamReporterName, final String clickStreamPageName, final ChartingClickStreamReporter clickStreamReporter) {
        this.clickStreamReporterName = clickStreamReporterName;
        this.clickStreamPageName = clickStreamPageName;

        this.clickStreamReporter = clickStreamReporter;
    }

    public void reportCreateScript(final ScriptType type) {
        // The detail is the script type's toString text, so changing that text changes what is
        // reported.
        reportClick("create script", type.toString());
    }

    public void reportImportActivated() {
        reportClick("import script");
    }

    public void reportScriptRename() {
        reportClick("script actions menu", "rename");
    }

    public void reportScriptOpens(final ScriptType scriptType) {
        reportClick("open user script", scriptType.toString());
    }

    public void reportSaveButtonClick() {
        reportClick("save script");
    }

    public void reportSaveAsNewButtonClick() {
        reportClick("save as new script");
    }

    public void reportCloseTabWithoutChanges() {
        reportClick("close script icon", "don't save changes");
    }

    public void reportCloseTabAndSaveChanges() {
        reportClick("close script icon", "save changes");
    }

    /**
     * The varargs array is passed on as is, holding one entry or an action plus a detail.
     */
    protected void reportClick(final String... data) {
        clickStreamReporter.report(clickStreamReporterName, clickStreamPageName, data);
    }
}
