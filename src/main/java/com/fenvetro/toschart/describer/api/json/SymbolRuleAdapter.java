package com.fenvetro.toschart.describer.api.json;

import com.fenvetro.toschart.describer.api.SymbolRule;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Special adapter for the SymbolRule to encode its type. The class uses two fields in
 * output JSON: T and I. The first is type of SymbolRule, the second is a serialized
 * object itself.
 *
 * @see SymbolRuleAdapterBuilder
 * @see SymbolRule
 */
public final class SymbolRuleAdapter implements JsonSerializer<SymbolRule>, JsonDeserializer<SymbolRule> {

    /**
     * These keys appear in stored files, for example {"T":"AnySymbol","I":{...}}. Changing them
     * breaks reading existing data.
     */
    private static final String TYPE = "T";
    private static final String INSTANCE = "I";

    private final Map<Class<? extends SymbolRule>, String> typeToId;
    private final Map<String, Class<? extends SymbolRule>> idToType;

    /**
     * Constructs {@link SymbolRuleAdapter} with predefined {@code typeToId} and {@code idToType} mappings.
     * <p>
     * Note: All mappings must be bidirectional:
     * for one-to-many (id - classes) case mapping will be unpredictable.
     * For many-to-one (id-class) case mapping will be broken.
     */
    @SuppressWarnings("CopyConstructorMissesField")
    SymbolRuleAdapter(
        final Map<Class<? extends SymbolRule>, String> typeToId,
        final Map<String, Class<? extends SymbolRule>> idToType) {
        // The maps are copied, so later registrations on the builder do not change this adapter.
        this.typeToId = new HashMap<>(typeToId);
        this.idToType = new HashMap<>(idToType);
    }


    @Override
    public SymbolRule deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws
        JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        // The object must contain "T" as a primitive value; the cast relies on it.
        @SuppressWarnings("SuspiciousMethodCalls") final JsonPrimitive prim = (JsonPrimitive) jsonObject.get(TYPE);
        final String persistenceId = prim.getAsString();
        // This check runs before any delegation, so an unregistered id is reported by name instead
        // of producing a wrong type.
        if (!idToType.containsKey(persistenceId)) {
            throw new JsonParseException("Could not parse SymbolRule. Unknown persistence id: " + persistenceId);
        }
        final JsonElement jsonElement = jsonObject.get(INSTANCE);

        // The delegate call targets the concrete class. The SymbolRule registration is exact-type
        // only, so this does not loop back into this adapter.
        return context.deserialize(jsonElement, idToType.get(persistenceId));
    }

    @Override
    public JsonElement serialize(final SymbolRule src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject result = new JsonObject();
        // Lookup uses the exact runtime class, so a subclass of a registered class is rejected.
        final String persistenceId = typeToId.get(src.getClass());
        if (persistenceId == null) {
            throw new UnsupportedOperationException("Unknown SymbolRule class: " + src.getClass());
        }

        result.addProperty(TYPE, persistenceId);
        // The runtime class of src has no adapter, so Gson serializes its fields reflectively
        // without recursion.
        final JsonElement elem = context.serialize(src);
        result.add(INSTANCE, elem);
        return result;
    }
}
