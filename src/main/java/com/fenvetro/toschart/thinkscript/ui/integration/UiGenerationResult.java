/*
 * Adapts a ThinkscriptDescription and a ScriptDefinition to the GenerationResult interface for UI
 * use. The constructor stores the definition, the description and an inputs meta-info model. It
 * then scans the description's inputs once, registering every predefined-constant input with its
 * family name in a ConstInputsData. After construction nothing in the class writes to its fields
 * again. The getters hand back the stored definition, the meta-info model and that const-input
 * registry. Enum choices for an input are read from the description on each call, not cached.
 */
package com.fenvetro.toschart.thinkscript.ui.integration;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ThinkScriptInstanceFactory;
import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.IEnumState;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.toschart.thinkscript.description.OneInputDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UiGenerationResult implements GenerationResult {
    private final ScriptDefinition scriptDefinition;
    private final ThinkscriptDescription description;
    private final InputsMetaInfoModel metaInfoModel;
    /**
     * Filled only by the constructor loop, with one registration per predefined-constant input;
     * getConstInputsData hands out this same instance.
     */
    private final ConstInputsData constInputsData = new ConstInputsData();

    public UiGenerationResult(ScriptDefinition scriptDefinition, ThinkscriptDescription description,
        InputsMetaInfoModel metaInfoModel) {
        this.scriptDefinition = scriptDefinition;
        this.description = description;
        this.metaInfoModel = metaInfoModel;

        // Keys of the description's input-type map are input names, and each value's declared type
        // decides whether that input is registered.
        for (Map.Entry<String, OneInputDescription> entry : description.getInputDescriptions().getInputTypes().entrySet()) {
            OneInputDescription inputDescription = entry.getValue();
            // Only PREDEFINED_CONST inputs are registered, so a description without such inputs
            // leaves this registry with no registrations from here.
            if (inputDescription.getType() != InputType.PREDEFINED_CONST) {
                continue;
            }

            // Links the input name to its family name; for example, two constant inputs sharing
            // one family give two registrations carrying the same family name.
            constInputsData.registerInputFamily(entry.getKey(), inputDescription.getFamilyName());
        }
    }

    @Override
    public String[] getValuesByPropertyName(String property_name) {
        // property_name must be a key of the description's input types, because the lookup result
        // is dereferenced at once; values keep the description's list order.
        List<String> result = description.getInputDescriptions().getInputTypes().get(property_name).getEnumValues();
        // Copies into an array sized to the list, so an input with three enum values yields a
        // String[3] in the same order.
        return result.toArray(new String[result.size()]);
    }

    @Override
    @Nullable
    public Class<?> getResult() {
        throw new UnsupportedOperationException("Implement getResult");
    }

    @Override
    @NotNull
    public ScriptDefinition getScriptDefinition() {
        return scriptDefinition;
    }

    @Override
    @NotNull
    public IListScriptingException getErrors() {
        throw new UnsupportedOperationException("Implement getErrors");
    }

    public int getExpressionCount() {
        throw new UnsupportedOperationException("Implement getExpressionCount");
    }

    @Override
    @NotNull
    public InputsMetaInfoModel getMetaInfo() {
        // Returns the model given to the constructor; UiPublicApi passes its UiInputsAndValues
        // here, so meta info and input values come from one object.
        return metaInfoModel;
    }

    @Override
    @NotNull
    public ConstInputsData getConstInputsData() {
        return constInputsData;
    }

    @Override
    public boolean hasErrors() {
        throw new UnsupportedOperationException("Implement hasErrors");
    }

    public ScriptingException getFirstError() {
        throw new UnsupportedOperationException("Implement getFirstError");
    }

    @Override
    @NotNull
    public List<String> getPlotNames() {
        throw new UnsupportedOperationException("Implement getPlotNames");
    }

    @NotNull
    public List<String> getNonConstantPlotNames() {
        throw new UnsupportedOperationException("Implement getNonConstantPlotNames");
    }

    @NotNull
    public Set<String> getHasCall() {
        throw new UnsupportedOperationException("Implement getHasCall");
    }

    @NotNull
    public IEnumState getEnumState() {
        throw new UnsupportedOperationException("Implement getEnumState");
    }

    public int getIndexerCount() {
        throw new UnsupportedOperationException("Implement getIndexerCount");
    }

    public ThinkScriptInstanceFactory getFactory() {
        throw new UnsupportedOperationException("Implement getFactory");
    }

    @Nullable
    public byte[] getByteCode() {
        throw new UnsupportedOperationException("Implement getByteCode");
    }

    @Nullable
    public Map<String, byte[]> getInnersByteCodes() {
        throw new UnsupportedOperationException("Implement getInnersByteCodes");
    }

    public boolean isSecondaryAggregationAllowed() {
        throw new UnsupportedOperationException("Implement isSecondaryAggregationAllowed");
    }
}
