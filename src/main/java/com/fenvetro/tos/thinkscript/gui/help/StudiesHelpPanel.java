/*
 * Lists every study in the inspector menu's all-studies group as a flat help tree and opens that
 * study's script reference page when it is selected. initNode runs once from the constructor.
 * getMessage builds the URL from the selected node's text and the root page through
 * ThinkScriptWebReferenceUtils, then schedules the controller update.
 */
package com.fenvetro.tos.thinkscript.gui.help;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptWebReferenceUtils;
import com.fenvetro.tos.thinkscript.script.ReferenceClickableItem;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;

import java.util.SortedSet;

import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;

public class StudiesHelpPanel extends DescriptionPanel {
    private static final String GUI_STUDIES =
        LocalizerHook.getString_u("toschart.thinkscript.gui.help.StudiesHelpPanel.Studies",
            "Studies");
    @NonNls
    public static final String URL_STUDIES = "Studies";

    public StudiesHelpPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel) {
        this(textArea, root, lookAndFeel, null);
    }

    public StudiesHelpPanel(JTextPane textArea, String root, ThinkScriptLaf lookAndFeel, HelpControllerWebEventListener listener) {
        super(textArea, GUI_STUDIES, URL_STUDIES, root, lookAndFeel, listener);

        initNode();
    }

    @Override
    public void getMessage(TreePath path) {
        // The last component's toString supplies the study name, and a null component becomes
        // "null".
        String name = "" + path.getLastPathComponent();
        helpController.setUrl(ThinkScriptWebReferenceUtils.composeScriptReferencePath(name, rootPage));
        helpController.scheduleUpdateTask();
    }

    @Override
    public void initNode() {
        // The group is a SortedSet, so studies appear in the order its comparator defines.
        SortedSet<String> studies = StudiesMenu.INSPECTOR_STUDIES_GROUPS.getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME);
        for (String study : studies) {
            // Each item is built with the study name and the name followed by "()", so MyStudy
            // yields "MyStudy()".
            root.add(new DefaultMutableTreeNode(new ReferenceClickableItem(study, study + "()")));
        }
    }


}
