/*
 * Enumerates the kinds of operand the condition wizard offers. For each kind it builds the tab
 * that edits the operand and the auxiliary selector that picks it. Most kinds build a controller
 * tab plus a selector over predefined studies or functions. The plain value kind has no selector,
 * and the custom kind rejects both factories. ComboItem wraps a kind, or custom text filed under
 * CUSTOM, for display in a combo box.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.FunctionSelector;
import com.fenvetro.tos.thinkscript.gui.FunctionSelectorFilter;
import com.fenvetro.tos.thinkscript.gui.StudySelector;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptSelector;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.ValueOperandTab;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardConditionEditor;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardOperandSelector;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.controller.FunctionWizardController;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.controller.StudyWizardController;

import org.jetbrains.annotations.Nullable;

public enum WizardOperandType {
    /**
     * The only kind built with needsCustomItemInCombo false; its auxiliary selector is null, so
     * callers must handle a missing selector.
     */
    VALUE(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.WizardOperandType.Value", "Value"), false) {
        public WizardOperandTab createOperandTab(EditScriptOwner owner, WizardOperandSelector panel,
            WizardConditionEditor conditionEditor) {
            return new ValueOperandTab(conditionEditor);
        }

        public ThinkScriptSelector<?> createAuxiliarySelector(EditScriptOwner owner) {
            return null;
        }
    },
    STUDY(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.WizardOperandType.Study", "Study")) {
        public WizardOperandTab createOperandTab(EditScriptOwner owner, WizardOperandSelector panel,
            WizardConditionEditor conditionEditor) {
            return new StudyWizardController(owner, conditionEditor);
        }

        public ThinkScriptSelector<?> createAuxiliarySelector(EditScriptOwner owner) {
            // Study choices come from the owner's predefined scripts together with the names in
            // its script source.
            return new StudySelector(owner.getPredefinedScripts(), null, owner.getScriptSource().names(),
                owner.getLanguageStrategy(), owner.getLafOwner());
        }
    },
    FUNCTION(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.WizardOperandType.Function", "Function")) {
        public WizardOperandTab createOperandTab(EditScriptOwner owner, WizardOperandSelector panel,
            WizardConditionEditor conditionEditor) {
            return new FunctionWizardController(owner, conditionEditor);
        }

        public ThinkScriptSelector<?> createAuxiliarySelector(EditScriptOwner owner) {
            return new FunctionSelector(owner.getLanguageStrategy().getFunctionProvider(),
                FunctionSelectorFilter.WIZARD, null, owner.getLafOwner());
        }
    },
    /**
     * Uses the same controller as FUNCTION and differs from it only by the filter passed to the
     * selector.
     */
    PRICE(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.WizardOperandType.Price", "Price")) {
        public WizardOperandTab createOperandTab(EditScriptOwner owner, WizardOperandSelector panel,
            WizardConditionEditor conditionEditor) {
            return new FunctionWizardController(owner, conditionEditor);
        }

        public ThinkScriptSelector<?> createAuxiliarySelector(EditScriptOwner owner) {
            return new FunctionSelector(owner.getLanguageStrategy().getFunctionProvider(),
                FunctionSelectorFilter.PRICE, null, owner.getLafOwner());
        }
    },
    /**
     * CUSTOM is the kind given to free text held in a ComboItem, so neither factory may be called
     * for it, and both throw IllegalStateException.
     */
    CUSTOM(LocalizerHook.getString_u("toschart.thinkscript.gui.editor.WizardOperandType.Custom", "Custom")) {
        public WizardOperandTab createOperandTab(EditScriptOwner owner, WizardOperandSelector panel,
            WizardConditionEditor conditionEditor) {
            throw new IllegalStateException("should not be called");
        }

        public ThinkScriptSelector<?> createAuxiliarySelector(EditScriptOwner owner) {
            throw new IllegalStateException("should not be called");
        }
    };

    private final String stringRepresentation;
    /**
     * Tells whether the combo for this kind should offer an extra custom entry; it is true for
     * every kind except VALUE.
     */
    private final boolean needsCustomItemInCombo;

    public abstract WizardOperandTab createOperandTab(EditScriptOwner owner, WizardOperandSelector panel,
        WizardConditionEditor conditionEditor);

    public abstract ThinkScriptSelector<?> createAuxiliarySelector(EditScriptOwner owner);

    WizardOperandType(String stringRepresentation, boolean needsCustomItemInCombo) {
        this.stringRepresentation = stringRepresentation;
        this.needsCustomItemInCombo = needsCustomItemInCombo;
    }

    /**
     * Defaults needsCustomItemInCombo to true, which is why only VALUE passes the flag explicitly.
     */
    WizardOperandType(String stringRepresentation) {
        this(stringRepresentation, true);
    }

    public String getStringRepresentation() {
        return stringRepresentation;
    }

    public boolean isNeedsCustomItemInCombo() {
        return needsCustomItemInCombo;
    }


    /**
     * Combo-box entry that is either a fixed kind shown by its label, or custom text that is shown
     * as typed and carries the type CUSTOM.
     */
    public static class ComboItem {
        private final WizardOperandType type;
        private final String custom;

        public ComboItem(WizardOperandType type) {
            this(type, null);
        }

        /**
         * Kept private so custom text can only be paired with CUSTOM, through the String
         * constructor.
         */
        private ComboItem(WizardOperandType type, @Nullable String custom) {
            this.type = type;
            this.custom = custom;
        }

        public ComboItem(String custom) {
            this(CUSTOM, custom);
        }

        public String toString() {
            // Custom text takes precedence over the label; for example, ComboItem("close > 5")
            // displays close > 5, while ComboItem(STUDY) displays the string looked up for Study.
            if (custom != null)
                return custom;
            return type.stringRepresentation;
        }

        public WizardOperandType getType() {
            return type;
        }
    }
}
