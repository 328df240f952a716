// Stand-in for the factory of function tables of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Makes empty function tables.
 */
public final class FunctionCollectionFactory {
    private FunctionCollectionFactory() {
    }

    public static IFunctionCollection create() {
        return new IFunctionCollection() {
            private final Map<String, FunctionRecord> records = new LinkedHashMap<>();

            @Override
            public void addFunction(FunctionRecord record) {
                put(record.getScriptMethodName(), record);
            }

            @Override
            public void put(String name, FunctionRecord record) {
                records.put(name.toLowerCase(Locale.ROOT), record);
            }

            @Nullable
            @Override
            public FunctionRecord get(String name) {
                return records.get(name.toLowerCase(Locale.ROOT));
            }

            @Override
            public Collection<FunctionRecord> values() {
                return Collections.unmodifiableCollection(records.values());
            }
        };
    }
}
