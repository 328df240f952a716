/*
 * Feeds ThinkScriptSelector with function names grouped by category, shows help balloons for a
 * chosen function, and supplies its titles. getCategories walks every record from the provider,
 * drops those the filter skips or that lack a group, and collects method names per group. Groups
 * are sorted by name and names within a group case-insensitively. The provider and filter are
 * assigned before init(defaultName) runs.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Selector of functions grouped by their function group.
 */
public class FunctionSelector extends ThinkScriptSelector<FunctionImpl> {

    private static final String LOOKUP_A_FUNCTION = LocalizerHook.getString_u("toschart.thinkscript.gui.FunctionSelector.LookupAFunction",
            "Lookup a function...");
    private static final String ALL_FUNCTIONS = LocalizerHook.getString_u("toschart.thinkscript.gui.FunctionSelector.AllFunctions",
            "All Functions");

    private final IFunctionProvider functionProvider;
    private final FunctionSelectorFilter filter;

    public FunctionSelector(IFunctionProvider functionProvider, FunctionSelectorFilter filter, String defaultName,
                            ThinkScriptLafOwner lafOwner)
    {
        super(lafOwner);
        this.functionProvider = functionProvider;
        this.filter = filter;
        init(defaultName);
    }

    protected Map<String, Set<String>> getCategories() {
        Map<String, Set<String>> allFunctions = new TreeMap<>();
        for (FunctionImpl functionRecord : functionProvider.getAllFunctionRecords()) {
            if (filter.skipFunction(functionRecord)) {
                continue;
            }
            String group = functionRecord.getGroup();
            if (group == null) {
                continue;
            }
            Set<String> functionsInGroup = allFunctions.get(group);
            if (functionsInGroup == null) {
                // A case-insensitive set keeps only the first of two names that differ only in
                // case.
                functionsInGroup = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                allFunctions.put(group, functionsInGroup);
            }
            functionsInGroup.add(functionRecord.getOrginalMethodName());
        }
        return allFunctions;
    }

    protected String getLookupTitle() {
        return LOOKUP_A_FUNCTION;
    }

    /**
     * Every name counts as valid here, so this selector applies no check of its own.
     */
    protected boolean isValidItem(String item) {return true;}

    public FunctionImpl findHintModel() {
        // The selected name is wrapped in a VirtualToken for the provider lookup; the result
        // depends on what the provider returns when no record exists.
        return functionProvider.getFunctionRecordIfExists(new VirtualToken(getSelectedName()));
    }

    public void showHint(JComponent parent, FunctionImpl record, MouseEvent e, String thinkscriptReferenceUrl) {
        String path = WebReferenceHintUtilities
                .composeFunctionHelpUrl(GuiUtils.getLAFPreview(thinkscriptReferenceUrl), record, "Functions");
        // Anchors the balloon at the parent's right edge, halfway down: a parent at screen point
        // (100, 200) sized 80 by 30 gives (180, 215).
        Point showAt = new Point(parent.getLocationOnScreen().x + parent.getWidth(),
                parent.getLocationOnScreen().y + parent.getHeight() / 2);
        getLafOwner().getComponentFactory().createBalloonPopupBuilder()
                .withOwner(parent)
                .withHeader(record.getScriptMethodName())
                .withLink(path)
                .withFont(getLafOwner().getThinkScriptLaf().getControlsFont())
                .withPointToShow(showAt)
                .build().show(4);
    }

    protected String getNoSearchGroupName() {
        return ALL_FUNCTIONS;
    }
}
