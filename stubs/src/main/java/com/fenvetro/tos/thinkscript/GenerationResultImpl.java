// Stand-in for the result of compiling a script in the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ConstInputsData;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptParser;
import com.fenvetro.tos.thinkscript.script.ScriptProgram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of {@link CompileUtils}: the script's definition, the language's factory, and the program or the errors.
 */
public class GenerationResultImpl implements GenerationResult {
    private final ScriptDefinition scriptDefinition;
    private final ThinkScriptInstanceFactory factory;
    @Nullable
    private final ScriptProgram program;
    private final ListScriptingException errors;
    private final InputsMetaInfoModel metaInfo;
    private final ConstInputsData constInputsData = new ConstInputsData();

    public GenerationResultImpl(ScriptDefinition scriptDefinition, LanguageStrategy language, ScriptCollection collection) {
        this(scriptDefinition, language.getFactory(),
            ScriptParser.compile(scriptDefinition.getName(), scriptDefinition.getBody(), collection));
    }

    /** A result of a script that has the errors (found outside the compiler, e.g. by a validator). */
    public GenerationResultImpl(ScriptDefinition scriptDefinition, ListScriptingException errors) {
        this(scriptDefinition, null, new ScriptParser.Result(null, errors));
    }

    GenerationResultImpl(ScriptDefinition scriptDefinition, ThinkScriptInstanceFactory factory, ScriptParser.Result result) {
        this.scriptDefinition = scriptDefinition;
        this.factory = factory;
        this.program = result.program;
        this.errors = result.errors;
        List<ScriptProgram.Input> inputs = program == null ? Collections.emptyList() : program.getInputs();
        this.metaInfo = new MetaInfo(inputs);
        for (ScriptProgram.Input input : inputs) {
            if (input.getType() == InputType.PREDEFINED_CONST) {
                String value = String.valueOf(input.getDefault());
                constInputsData.registerInputFamily(input.getName(), value.substring(0, Math.max(0, value.lastIndexOf('.'))));
            }
        }
        if (program == null)
            scriptDefinition.setComplexity(ComplexityType.UNDEFINED);
        else
            scriptDefinition.setComplexity(program.isSimple() ? ComplexityType.SIMPLE : ComplexityType.COMPLEX);
    }

    /** The inputs of a program as the GUI reads them. */
    static final class MetaInfo implements InputsMetaInfoModel {
        private final Map<String, InputType> types = new LinkedHashMap<>();

        MetaInfo(List<ScriptProgram.Input> inputs) {
            for (ScriptProgram.Input input : inputs)
                types.put(input.getName(), input.getType());
        }

        @Override
        public InputType getType(String name) {
            String real = findSameBeanName(name, false);
            return real == null ? null : types.get(real);
        }

        @Override
        public Map<String, InputType> getInputTypes() {
            return Collections.unmodifiableMap(types);
        }

        @Override
        public String[] getOrderedInputNames() {
            return types.keySet().toArray(new String[0]);
        }

        @Override
        public String findSameBeanName(String name, boolean useSameMethod) {
            for (String input : types.keySet()) {
                if (useSameMethod ? input.equals(name) : input.equalsIgnoreCase(name))
                    return input;
            }
            return null;
        }
    }

    @NotNull
    @Override
    public ScriptDefinition getScriptDefinition() {
        return scriptDefinition;
    }

    @NotNull
    @Override
    public IListScriptingException getErrors() {
        return errors;
    }

    @Override
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    @NotNull
    @Override
    public List<String> getPlotNames() {
        return program == null ? Collections.emptyList() : program.getPlotNames();
    }

    @NotNull
    @Override
    public InputsMetaInfoModel getMetaInfo() {
        return metaInfo;
    }

    @NotNull
    @Override
    public ConstInputsData getConstInputsData() {
        return constInputsData;
    }

    @Override
    public String[] getValuesByPropertyName(String propertyName) {
        ScriptProgram.Input input = program == null ? null : program.getInput(propertyName);
        return input == null ? new String[0] : input.getEnumValues().toArray(new String[0]);
    }

    @Nullable
    @Override
    public Class<?> getResult() {
        return null;
    }

    @Override
    public ThinkScriptInstanceFactory getFactory() {
        return factory;
    }

    @Nullable
    @Override
    public ScriptProgram getProgram() {
        return program;
    }

    @Override
    public String toString() {
        return "GenerationResult{" + scriptDefinition.getName() + (hasErrors() ? ", errors=" + errors : "") + "}";
    }
}
