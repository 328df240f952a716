// Stand-in for the function table of the server languages of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.IDataHolder;

import org.jetbrains.annotations.Nullable;

import java.lang.annotation.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * The functions of a language: a table of records.
 */
public class ServerFunctionProvider implements IFunctionProvider {
    private final IFunctionCollection functions;

    public ServerFunctionProvider(IFunctionCollection functions) {
        this.functions = functions;
    }

    /** Adds the prices (<code>close</code>, <code>hl2</code>, ...) as functions that stand for a price. */
    protected static void addPriceFunction(IFunctionCollection functions) {
        for (FundamentalType type : FundamentalType.TS_CONSTANTS) {
            FunctionRecord record = new FunctionRecord(FundamentalType.class, false, type.getName(), type.getName(),
                new Class<?>[0], new String[0], new Object[0], new Annotation[0], 0, IDataHolder.class);
            record.priceValue = true;
            record.setGroup("Fundamentals");
            functions.addFunction(record);
        }
    }

    /** The interpreter's orders (<code>AddOrder</code>) are statements of the language, not table functions. */
    protected static void addStrategyFunctions(IFunctionCollection functions) {
    }

    /** The script names of all functions. */
    public Set<String> getAllFunctionNames() {
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (FunctionRecord record : functions.values())
            names.add(record.getScriptMethodName());
        return names;
    }

    @Override
    public boolean contains(String name) {
        return functions.get(name) != null;
    }

    @Nullable
    @Override
    public FunctionImpl getFunctionRecordIfExists(Token name) {
        return functions.get(name.image);
    }

    @Override
    public Collection<FunctionImpl> getAllFunctionRecords() {
        return new ArrayList<>(functions.values());
    }
}
