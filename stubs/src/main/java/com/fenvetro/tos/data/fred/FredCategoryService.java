// Stand-in for the FRED category web service: answers categories and their series from the data file it ships.
package com.fenvetro.tos.data.fred;

import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The FRED catalogue read from {@code fred-categories.txt}: a category line names its id, its parent's id and its name,
 * a series line its symbol, category, title, frequency, units, popularity and seasonal adjustment. Category 0 is the
 * root. Each request completes asynchronously, as a web request does; an unknown id fails.
 */
public class FredCategoryService implements CategoryProvider {
    private static final String DATA_FILE = "fred-categories.txt";

    private final Map<Integer, FredCategory> categories = new HashMap<>();

    public FredCategoryService() {
        try (InputStream in = FredCategoryService.class.getResourceAsStream(DATA_FILE)) {
            read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void read(BufferedReader reader) throws IOException {
        Map<Integer, List<FredCategory>> children = new HashMap<>();
        Map<Integer, List<FredInstrument>> instruments = new HashMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            String[] f = line.split("\\|");
            if (line.startsWith("category|")) {
                int id = Integer.parseInt(f[1]);
                FredCategory category = new FredCategory(id, f[3],
                        children.computeIfAbsent(id, k -> new ArrayList<>()),
                        instruments.computeIfAbsent(id, k -> new ArrayList<>()));
                categories.put(id, category);
                children.computeIfAbsent(Integer.parseInt(f[2]), k -> new ArrayList<>()).add(category);
            } else if (line.startsWith("series|")) {
                int categoryId = Integer.parseInt(f[2]);
                instruments.computeIfAbsent(categoryId, k -> new ArrayList<>()).add(new FredInstrument(f[1], f[3],
                        FrequencyType.valueOf(f[4]), Collections.singleton(categoryId), f[5], f[6], 0, 0,
                        Integer.parseInt(f[7]), SeasonalAdjustmentType.valueOf(f[8])));
            }
        }
    }

    @Override
    public CompletableFuture<FredCategory> requestCategory(int categoryId) {
        return CompletableFuture.supplyAsync(() -> {
            FredCategory category = categories.get(categoryId);
            if (category == null) {
                throw new IllegalArgumentException("No FRED category " + categoryId);
            }
            return category;
        });
    }
}
