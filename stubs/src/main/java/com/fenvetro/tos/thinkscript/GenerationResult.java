// Stand-in for the result of compiling a script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.script.ScriptProgram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A compiled script, or the errors that kept it from compiling.
 */
public interface GenerationResult {
    @NotNull
    ScriptDefinition getScriptDefinition();

    @NotNull
    IListScriptingException getErrors();

    boolean hasErrors();

    /** The names of the script's plots in the order they are declared. */
    @NotNull
    List<String> getPlotNames();

    /** The choices of the ENUM input of that name. */
    String[] getValuesByPropertyName(String propertyName);

    /** The class a compiler generated for the script; the interpreter generates none. */
    @Nullable
    Class<?> getResult();

    /** The factory of the script's instances, from the language it was compiled in. */
    ThinkScriptInstanceFactory getFactory();

    /** The inputs of the script: names in order, types. */
    @NotNull
    InputsMetaInfoModel getMetaInfo();

    /** The constant families of the script's PREDEFINED_CONST inputs. */
    @NotNull
    ConstInputsData getConstInputsData();

    /** The compiled program, or null when the script has errors. */
    @Nullable
    default ScriptProgram getProgram() {
        return null;
    }
}
