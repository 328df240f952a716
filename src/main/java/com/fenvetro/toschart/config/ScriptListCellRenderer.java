/*
 * Renders script names in a list with a bullet icon, a help icon for scripts whose body carries a
 * hint, and a right-hand icon chosen from the script's origin. Both icon lookups take the cell
 * value's toString as the script name and ask the read-only script storage about it.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.laf.StudiesLafOwner;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.ScriptOriginType;
import com.fenvetro.toschart.widgets.ListCellWithHintIconRenderer;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Renders script list items
 */
public class ScriptListCellRenderer extends ListCellWithHintIconRenderer {
    private final String referenceUrl;
    private final AllScriptsReadonlyStorage scriptsStorage;
    private final StudiesLafOwner lafOwner;

    public ScriptListCellRenderer(AllScriptsReadonlyStorage scriptsStorage,
                                  String referenceUrl,
                                  StudiesLafOwner lafOwner)
    {
        super(lafOwner.getBaseIconsLookAndFeel().getBulletIcon(), 1);
        this.scriptsStorage = scriptsStorage;
        this.referenceUrl = referenceUrl;
        this.lafOwner = lafOwner;
        setHorizontalTextPosition(SwingConstants.RIGHT);
    }

    @Override
    protected Icon getHintIcon(Object value) {
        String scriptName = value.toString();
        ScriptCode scriptCode = scriptsStorage.findByName(scriptName);
        if (scriptCode == null) {
            // Names unknown to the storage get no hint icon.
            return null;
        }
        String body = scriptCode.getEssence().getBody();
        // Because && binds tighter than ||, a non-null referenceUrl is required only for the "#
        // @reference" marker, not for a regular hint.
        boolean containsHint = ScriptBodyUtils.containsHint(body) ||
            body.contains("# @reference") && referenceUrl != null; // NON-NLS
        return containsHint ? lafOwner.getBaseIconsLookAndFeel().getHelpIcon() : null;
    }

    protected Icon getRightIcon(Object value) {
        String scriptName = value.toString();
        boolean exists = scriptsStorage.containsName(scriptName);
        // Names the storage doesn't contain get no origin icon.
        return !exists ? null :
            ScriptOriginType.chooseScriptTypeIcon(scriptName, lafOwner.getStudiesLookAndFeel());
    }
}
