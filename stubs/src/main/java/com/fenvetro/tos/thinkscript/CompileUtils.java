// Stand-in for the compiler entry points of the thinkScript engine.
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.PlainParser;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

import org.jetbrains.annotations.NotNull;

import java.util.Iterator;

/**
 * Compiles scripts and makes their instances.
 */
public final class CompileUtils {
    private CompileUtils() {
    }

    /** Compiles a script; the result holds the errors when it does not compile. */
    @NotNull
    public static GenerationResult tryToCompile(ScriptDefinition definition, LanguageStrategy language,
                                                ScriptCollection collection) {
        return new GenerationResultImpl(definition, language, collection);
    }

    /** Compiles a script; the interpreter keeps no cache, so this is {@link #tryToCompile}. */
    @NotNull
    public static GenerationResult generateClassNoCaching(ScriptDefinition definition, LanguageStrategy language,
                                                          ScriptCollection collection) {
        return tryToCompile(definition, language, collection);
    }

    /** Parses a text for the editor: its events and its errors. */
    @NotNull
    public static IParsingResult plainParse(String text) {
        return PlainParser.parse(text);
    }

    /** A read-only view of a list of parse events. */
    public static ListActionRecord unmodifiableActionRecordList(ListActionRecord list) {
        return new ListActionRecord() {
            @Override
            public ActionRecord get(int index) {
                return list.get(index);
            }

            @Override
            public int size() {
                return list.size();
            }

            @Override
            public Iterator<ActionRecord> iterator() {
                Iterator<ActionRecord> it = list.iterator();
                return new Iterator<ActionRecord>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public ActionRecord next() {
                        return it.next();
                    }
                };
            }
        };
    }

    /** Drops cached parses; the interpreter keeps none. */
    public static void clearParserCache() {
    }

    /**
     * A new instance of the class made with the constructor of those parameter types.
     * @throws IllegalStateException when the class cannot be instantiated so
     */
    public static Object newInstance(Class<?> cls, Class<?>[] parameterTypes, Object[] arguments) {
        try {
            return cls.getConstructor(parameterTypes).newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    /** Makes a run-time instance of a compiled script with the factory of its language. */
    public static ScriptPublicApi newScriptInstance(GenerationResult result, ThinkScriptCalculator calculator,
                                                    ThinkScriptGui gui) {
        if (result.hasErrors())
            throw new IllegalArgumentException("Script " + result.getScriptDefinition().getName() + " has errors: "
                + result.getErrors());
        return result.getFactory().create(calculator, gui, result);
    }
}
