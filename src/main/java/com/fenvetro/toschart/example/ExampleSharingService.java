package com.fenvetro.toschart.example;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The host's sharing: a shared chart ({@link Charting#share()}) or script is written to a file in the temp folder,
 * whose path is logged.
 */
public class ExampleSharingService implements ChartSharingService {
    private static final Logging log = Logging.getLogging(ExampleSharingService.class);

    private final Supplier<Charting> charting;
    @Nullable
    private volatile Path lastShared;

    /**
     * @param charting the chart that Share applies to (the active one), or null when there is none
     */
    public ExampleSharingService(Supplier<Charting> charting) {
        this.charting = charting;
    }

    @Override
    public boolean isSharingEnabled() {
        return true;
    }

    @Override
    public void shareChart() {
        Charting shared = charting.get();
        if (shared == null) {
            log.warn("No chart to share");
            return;
        }
        write("chart", shared.share());
    }

    @Override
    public void shareScript(ScriptEssence script) {
        write("script", script.getBody());
    }

    /**
     * The file that the last share wrote, or null before the first.
     */
    @Nullable
    public Path getLastShared() {
        return lastShared;
    }

    private void write(String kind, String text) {
        try {
            Path file = Files.createTempFile("toschart-shared-" + kind + "-", ".txt");
            Files.writeString(file, text, StandardCharsets.UTF_8);
            lastShared = file;
            log.info("Shared " + kind + " written to " + file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
