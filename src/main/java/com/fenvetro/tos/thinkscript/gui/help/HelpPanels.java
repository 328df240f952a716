/*
 * Creates one of each help panel over a single shared help text pane and registers itself as their
 * listener. It remembers the panel and tree path that last reported a web-reference update. All
 * panels are also kept in a set, so a look-and-feel change can be pushed to each of them and the
 * remembered selection can then be replayed through getMessage to refresh the shown page.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public class HelpPanels implements HelpControllerWebEventListener {
    public final DeclarationPanel declarationPanel;
    public final FunctionPanel functionPanel;
    public final ConstantPanel constantPanel;
    public final KeywordPanel keywordPanel;
    public final DataTypesPanel dataTypesPanel;
    public final OperatorsPanel operatorsPanel;
    public final StudiesHelpPanel studiesPanel;

    /**
     * A HashSet, so updateLaf visits the panels in no fixed order.
     */
    private final Set<DescriptionPanel> helpPanels = new HashSet<>();

    @Nullable
    private DescriptionPanel currentHelpPanel;
    @Nullable
    private TreePath currentPanelTreePath;

    public HelpPanels(JTextPane helpArea, String referenceUrl, ThinkScriptLaf lookAndFeel,
        IFunctionProvider functionProvider)
    {
        // Every panel except the studies panel is built with this derived root; studiesPanel
        // receives the raw referenceUrl.
        String referenceRoot = createReferenceRoot(referenceUrl);

        declarationPanel = new DeclarationPanel(helpArea, referenceRoot, lookAndFeel, this);
        helpPanels.add(declarationPanel);

        functionPanel = new FunctionPanel(helpArea, referenceRoot, lookAndFeel, functionProvider, this);
        helpPanels.add(functionPanel);

        constantPanel = new ConstantPanel(helpArea, referenceRoot, lookAndFeel, this);
        helpPanels.add(constantPanel);

        keywordPanel = new KeywordPanel(helpArea, referenceRoot, lookAndFeel, this);
        helpPanels.add(keywordPanel);

        dataTypesPanel = new DataTypesPanel(helpArea, referenceRoot, lookAndFeel, this);
        helpPanels.add(dataTypesPanel);

        operatorsPanel = new OperatorsPanel(helpArea, referenceRoot, lookAndFeel, this);
        helpPanels.add(operatorsPanel);

        studiesPanel = new StudiesHelpPanel(helpArea, referenceUrl, lookAndFeel, this);
        helpPanels.add(studiesPanel);
    }

    private static String createReferenceRoot(String referenceUrl) {
        return GuiUtils.getLAFPreview(referenceUrl);
    }

    public void updateLaf(String referenceUrl, ThinkScriptLaf laf) {
        String referenceRoot = createReferenceRoot(referenceUrl);
        // studiesPanel is in the set too, so it is first updated with the derived root. The call
        // below then runs after it with the raw URL, matching how the constructor built that
        // panel.
        helpPanels.forEach(helpPanel -> helpPanel.updateLaf(referenceRoot, laf.getControlsFont()));

        studiesPanel.updateLaf(referenceUrl, laf.getControlsFont());

        // Nothing is re-requested until some panel has reported an update through
        // onWebReferenceUpdate.
        if (currentHelpPanel != null && currentPanelTreePath != null) {
            currentHelpPanel.getMessage(currentPanelTreePath);
        }
    }

    @Override
    public void onWebReferenceUpdate(DescriptionPanel panel, TreePath treePath) {
        // Both fields stay null until the first report. After that they always hold the latest
        // panel and path.
        currentHelpPanel = panel;
        currentPanelTreePath = treePath;
    }
}
