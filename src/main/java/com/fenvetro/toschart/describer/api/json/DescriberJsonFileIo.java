package com.fenvetro.toschart.describer.api.json;

import com.fenvetro.toschart.describer.api.DescriberRuleModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class to read/write {@link DescriberRuleModel} list to the file.
 */
public class DescriberJsonFileIo {

    /**
     * The same charset is used for both reading and writing, so a stored file reads back
     * unchanged.
     */
    private final static Charset RULES_FILE_ENCODING = StandardCharsets.UTF_8;

    private final Gson gson;

    public DescriberJsonFileIo(Gson gson) {
        this.gson = gson;
    }

    /**
     * Creates new instance of {@link DescriberJsonFileIo} with preset {@link Gson} patterns.
     *
     * @see DescriberApiSerializationUtils#getGsonBuilder()
     */
    public DescriberJsonFileIo() {
        this(DescriberApiSerializationUtils.getGsonBuilder().setPrettyPrinting().create());
    }

    /**
     * @param fileLocation - file where to store rules
     * @param rules        - list of rules to be stored in a file
     * @throws IOException if an I/O error occurs while opening a writer to a {@code fileLocation}
     */
    public void storeRules(@NotNull final String fileLocation, @NotNull final List<DescriberRuleModel> rules) throws IOException {
        final SimpleRulesStorage storage = new SimpleRulesStorage(rules);

        // Default open options create the file or truncate it, so whatever it held before is
        // replaced.
        try (final Writer writer = Files.newBufferedWriter(Paths.get(fileLocation), RULES_FILE_ENCODING)) {
            gson.toJson(storage, writer);
        }
    }

    /**
     * @param rulesFileLocation - location of file from which it's necessary to load rules
     * @return list of rules models, stored in a file
     * @throws IOException        if an I/O error occurs while opening a reader to a {@code rulesFileLocation}
     * @throws JsonParseException if file content is malformed
     */
    @NotNull
    public List<DescriberRuleModel> loadRules(@NotNull final String rulesFileLocation) throws IOException, JsonParseException {
        try (final Reader reader = Files.newBufferedReader(Paths.get(rulesFileLocation), RULES_FILE_ENCODING)) {
            // The file must hold one object with a "rules" array, matching the shape written by
            // storeRules.
            final SimpleRulesStorage storage = gson.fromJson(reader, SimpleRulesStorage.class);
            if (storage == null) {
                throw new JsonParseException("Rules file is empty: " + rulesFileLocation);
            }
            return storage.getRules();
        }
    }

    // immutable wrapper for serialization/deserialization
    private static class SimpleRulesStorage {
        private final List<DescriberRuleModel> rules;

        SimpleRulesStorage(List<DescriberRuleModel> rules) {
            // The list is copied, so later changes to the caller's list do not alter what gets
            // written.
            this.rules = new ArrayList<>(rules);
        }

        public List<DescriberRuleModel> getRules() {
            // Callers get a read-only view; add or remove throws UnsupportedOperationException.
            return Collections.unmodifiableList(rules);
        }
    }

}
