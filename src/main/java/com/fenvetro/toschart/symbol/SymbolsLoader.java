/*
 * Loads symbols from one or more text files, given as a comma-separated list of paths, with one
 * symbol per line. getSymbolsFromFiles reads and trims every line of each file.
 * getSymbolsFromFilesOrWildcard returns a single "*" instead when the path list is blank.
 */
package com.fenvetro.toschart.symbol;

import com.fenvetro.logging.Logging;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymbolsLoader {

    private static final Logging log = Logging.getLogging(SymbolsLoader.class);

    private SymbolsLoader() {}

    /**
     * Get symbols from a file.
     *
     * @param paths comma separated paths
     * @return null or list of symbols from the file, may contain duplicates
     */
    @Nullable
    public static List<String> getSymbolsFromFiles(String paths) {
        // A null argument throws NullPointerException here; a blank string means no files are
        // configured and returns null rather than throwing.
        if (paths.trim().isEmpty()) {
            log.info("File list with symbols is not defined");
            return null;
        }
        // Empty path entries and blank lines are dropped, and duplicates are kept. Order follows
        // the path list, then line order within each file. Example: ",," passes the blank check
        // but yields no paths, so the empty-list check below throws.
        List<String> symbols = Arrays.stream(paths.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(pathName -> Paths.get(pathName))
                .flatMap(SymbolsLoader::linesUncaught)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        if (symbols.isEmpty()) {
            throw new RuntimeException(String.format("Loaded zero symbols from files '%s'", paths));
        }
        return symbols;
    }

    @NotNull
    private static Stream<String> linesUncaught(Path p) {
        try {
            // Reads the whole file into memory as UTF-8. The IOException is wrapped as
            // UncheckedIOException because a stream lambda cannot throw checked exceptions, and it
            // aborts the whole load.
            return Files.readAllLines(p).stream();
        } catch (IOException e) {
            throw new UncheckedIOException(String.format("Cannot read file '%s'.", p), e);
        }
    }

    /**
     * Get symbols from a file or a single "*" wildcard.
     *
     * @param paths comma separated paths
     * @return symbols
     */
    @NotNull
    public static List<String> getSymbolsFromFilesOrWildcard(String paths) {
        List<String> symbols = SymbolsLoader.getSymbolsFromFiles(paths);
        if (symbols == null) {
            log.info(String.format("List of symbol files is empty, using '%s'", "*"));
            // The wildcard result is an immutable one-element list.
            return Collections.singletonList("*");
        }
        return symbols;
    }
}
