package com.fenvetro.toschart.describer.api.json;

import com.fenvetro.toschart.describer.api.SymbolRule;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Prepare Gson adapter to serialize and deserialize {@link SymbolRule}
 * objects into Json and vise versa.
 * <p>
 * Gson requires prior knowledge about {@link SymbolRule} implementations to successfully
 * process them. So, during building adapter it's required to register all known
 * implementations. Coupled with every implementation a stable persistence id is required.
 *
 * @see SymbolRuleAdapter
 */
public final class SymbolRuleAdapterBuilder {

    /**
     * The two maps are kept as exact inverses, so every id maps back to the class that produced
     * it. withClass is the only writer.
     */
    private final Map<Class<? extends SymbolRule>, String> typeToId = new HashMap<>();
    private final Map<String, Class<? extends SymbolRule>> idToType = new HashMap<>();

    SymbolRuleAdapterBuilder() {
        // constructor of package access
    }

    /**
     * Adds {@code clazz} class to a known {@link SymbolRule} types.
     * Given {@code persistenceId} will be used to restore deserialized objects.
     * <p>
     * Note that {@code persistenceId} should be unique per class and cannot be reused with
     * another. A class cannot be registered twice either.
     *
     * @param clazz         symbol rule class
     * @param persistenceId unique, stable for every class persistence id
     * @return self for chaining
     */
    public SymbolRuleAdapterBuilder withClass(final Class<? extends SymbolRule> clazz, final String persistenceId) {
        // Both checks run before either put, so a rejected call leaves both maps unchanged. A null
        // class or id throws NullPointerException.
        if (typeToId.containsKey(Objects.requireNonNull(clazz))) {
            throw new IllegalArgumentException("Class " + clazz.getName() + " already has persistence ID");
        } else if (idToType.containsKey(Objects.requireNonNull(persistenceId))) {
            throw new IllegalArgumentException("Persistence ID " + persistenceId + " is already used");
        } else {
            typeToId.put(clazz, persistenceId);
            idToType.put(persistenceId, clazz);
            return this;
        }
    }

    /**
     * Builds Gson adapter according to supplied mappings.
     *
     * @return resulting type adapter, which knows how to deserialize symbol rules
     */
    public SymbolRuleAdapter build() {
        // The adapter copies the maps, so the builder can keep registering classes without
        // affecting adapters already built.
        return new SymbolRuleAdapter(typeToId, idToType);
    }
}
