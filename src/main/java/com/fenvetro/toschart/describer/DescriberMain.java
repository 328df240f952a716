package com.fenvetro.toschart.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.describer.api.json.DescriberJsonFileIo;
import com.dxfeed.api.DXFeed;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Properties;

/**
 * Starts the describer server: {@code DescriberMain [settings file]}. The settings name the RMI bind
 * address (host:port), the thread counts, the timeout, the reference root URL, the rules file and
 * the candle file that feeds the server. When the rules file changes, the running server takes its
 * rules; a file that does not load is logged and the old rules stay.
 */
public final class DescriberMain {
    private static final Logging log = Logging.getLogging(DescriberMain.class);
    private static final String DEFAULT_SETTINGS = "src/main/resources/describer.properties";

    private DescriberMain() {
    }

    public static void main(String[] args) throws IOException {
        DescriberServer server = start(Paths.get(args.length > 0 ? args[0] : DEFAULT_SETTINGS));
        new DescriberServerMarsReporter(server.getStatistics());
        server.printStatus();
    }

    /**
     * Reads the settings file, loads the rules and the candle file, and starts the server.
     */
    public static DescriberServer start(Path settingsFile) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile)) {
            settings.load(reader);
        }
        Path dir = settingsFile.toAbsolutePath().getParent();
        Path rulesFile = dir.resolve(get(settings, "rulesFile"));
        List<DescriberRule> rules = loadRules(rulesFile);
        String candleFile = get(settings, "candleFile");
        DXFeed feed = DXFeed.fromCandleFile(Files.exists(dir.resolve(candleFile))
            ? dir.resolve(candleFile).toString() : candleFile);
        DescriberServer server = new DescriberServer(feed, new DescriberServerProperties() {
            @Override
            public String getRmiBindAddress() {
                return get(settings, "rmiBindAddress");
            }

            @Override
            public Integer getRmiThreadsCount() {
                return Integer.valueOf(get(settings, "rmiThreadsCount"));
            }

            @Override
            public Integer getDescriberCalculationThreadsCount() {
                return Integer.valueOf(get(settings, "calculationThreadsCount"));
            }

            @Override
            public String getReferenceRootUrl() {
                return get(settings, "referenceRootUrl");
            }

            @Override
            public long getDescriberTimeoutMillis() {
                return Long.parseLong(get(settings, "timeoutMillis"));
            }
        }, rules);
        log.info("Describer serves " + rules.size() + " rule(s) at " + get(settings, "rmiBindAddress"));
        watchRules(server, rulesFile);
        return server;
    }

    private static List<DescriberRule> loadRules(Path rulesFile) throws IOException {
        return DescriberSerializationUtils.convert(new DescriberJsonFileIo().loadRules(rulesFile.toString()));
    }

    /**
     * Watches the rules file's folder and hands the server the rules of each new version of the file.
     */
    private static void watchRules(DescriberServer server, Path rulesFile) throws IOException {
        WatchService watcher = rulesFile.getFileSystem().newWatchService();
        rulesFile.getParent().register(watcher, StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY);
        Thread thread = new Thread(() -> {
            while (true) {
                WatchKey key;
                try {
                    key = watcher.take();
                } catch (InterruptedException e) {
                    return;
                }
                // The file is read after its events are taken, so a later write signals the key again.
                boolean changed = key.pollEvents().stream()
                    .anyMatch(event -> rulesFile.getFileName().equals(event.context()));
                key.reset();
                if (changed)
                    reloadRules(server, rulesFile);
            }
        }, "DescriberRulesWatch");
        thread.setDaemon(true);
        thread.start();
    }

    private static void reloadRules(DescriberServer server, Path rulesFile) {
        List<DescriberRule> rules;
        try {
            rules = loadRules(rulesFile);
        } catch (Exception e) {
            log.warn("Rules file " + rulesFile + " not loaded, the old rules stay", e);
            return;
        }
        server.reloadRules(rules);
        log.info("Describer reloaded " + rules.size() + " rule(s) from " + rulesFile);
    }

    private static String get(Properties settings, String key) {
        String value = settings.getProperty(key);
        if (value == null)
            throw new IllegalArgumentException("Setting '" + key + "' is missing");
        return value.trim();
    }
}
