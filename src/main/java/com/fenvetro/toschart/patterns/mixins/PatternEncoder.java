/*
 * Converts local and global pattern models to JSON and back through one Gson instance held by the
 * single enum constant. Encoding and decoding use the same configuration, which is what lets a
 * decoded string rebuild the model it came from.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.patterns.model.ClassicPatternName;
import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternNameGsonAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Utility to encode and decode pattern models to and from JSON strings.
 */
public enum PatternEncoder {
    INSTANCE;

    /**
     * Maps with non-string keys are written as arrays of key/value pairs instead of key strings,
     * and ClassicPatternName values are written and read through the registered adapter.
     */
    private final Gson gson = new GsonBuilder()
            .enableComplexMapKeySerialization()
            .registerTypeAdapter(ClassicPatternName.class, new PatternNameGsonAdapter())
            .create();

    public String encodeLocal(LocalPatternsModel model) {
        return gson.toJson(model);
    }

    public String encodeGlobal(GlobalPatternsModel model) {
        return gson.toJson(model);
    }

    /**
     * Gson returns null when the input is null or empty, so callers must handle a null model.
     */
    public LocalPatternsModel decodeLocal(String data) {
        return gson.fromJson(data, LocalPatternsModel.class);
    }

    public GlobalPatternsModel decodeGlobal(String data) {
        return gson.fromJson(data, GlobalPatternsModel.class);
    }
}
