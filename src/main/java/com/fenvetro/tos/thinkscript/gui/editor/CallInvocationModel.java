/*
 * Holds a call's name, bar offset string and parameter model. The offset is never null, because
 * both the constructor and the setter turn null into "0". isValid accepts every model at this
 * level.
 */
package com.fenvetro.tos.thinkscript.gui.editor;

import com.fenvetro.tos.thinkscript.config.ThinkScriptParameterModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.WizardOperandModel;

import org.jetbrains.annotations.NonNls;

/**
 * Represents a ThinkScript method call with parameter values and a bar offset.
 */
public abstract class CallInvocationModel<E extends Enum<?>, P extends ThinkScriptParameterModel<E>>
        implements WizardOperandModel {
    private final String name;
    private String offset;
    private P parameterModel;

    protected CallInvocationModel(String name, String offset, P parameterModel) {
        this.name = name;
        setOffset(offset);
        this.parameterModel = parameterModel;
    }

    public String getName() {
        return name;
    }

    public P getParameterModel() {
        return parameterModel;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        if (offset == null)
            offset = "0";
        this.offset = offset;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * super.clone copies the fields as they are, which is fine for the immutable name and offset
     * strings. The parameter model is replaced by its own clone, so editing a copy's parameters
     * leaves the original untouched.
     */
    @SuppressWarnings("unchecked")
    public CallInvocationModel<E, P> clone() throws CloneNotSupportedException {
        CallInvocationModel<E, P> study = (CallInvocationModel<E, P>) super.clone();
        study.parameterModel = (P) getParameterModel().clone();
        return study;
    }

    @NonNls
    public String toString() {
        return "CallInvocationModel{" +
                "name='" + name + '\'' +
                ", offset='" + offset + '\'' +
                '}';
    }
}
