/*
 * Keeps an in-memory index of user scripts taken from a ScriptConfigurationProvider:
 * case-insensitive maps by ID and by current name, plus a set of candlestick-pattern IDs. The
 * constructor first renames conflicting scripts in the provider, then loads the indexes from it.
 * saveScript and removeScriptById update the indexes, notify listeners and write through to the
 * provider. The External variants update and notify without touching the provider. Listeners are
 * called synchronously, in registration order, after the indexes have changed.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This storage is the access point for managing currently set user scripts in a given instance of chart.
 * Every listener of {@link UserScriptsStorageListener} allows being notified about changes in the stored user script collection.
 * It replaces the deprecated {@link UserScripts}.
 */
public final class UserScriptsStorage {
    private static final Logging log = Logging.getLogging(UserScriptsStorage.class);

    static {
        // Debug logging for this class is switched off when the class loads.
        log.configureDebugEnabled(false);
    }

    private final ScriptConfigurationProvider configurationProvider;

    /**
     * Both maps ignore case, so "Foo" and "foo" share one key. Every stored script appears in both
     * maps, and the save and remove paths keep them in step.
     */
    private final Map<String, ScriptCode> byId = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ScriptCode> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * A HashSet compares IDs by exact case, unlike the two maps.
     */
    private final Set<String> candlestickIds = new HashSet<>();

    /**
     * A plain list: a listener added twice is notified twice, and one remove call drops one
     * occurrence.
     */
    private final List<UserScriptsStorageListener> listeners = new ArrayList<>();

    public UserScriptsStorage(@NotNull ScriptConfigurationProvider scp) {
        // Deduplication must come first, because the name-keyed merge below throws
        // IllegalStateException if two scripts still share a name.
        deduplicateScriptNames(Objects.requireNonNull(scp));
        // On an ID collision the first script is kept and the collision is logged.
        scp.getScriptRepository().stream().collect(Collectors.toMap(ScriptCode::getId, Function.identity(), (sc1, sc2) -> {
            log.warn("Duplicate ID: " + sc2.getId());
            return sc1;
        }, () -> this.byId));
        // The provider's repository is read again here, after deduplication has saved renamed or
        // re-identified scripts into it.
        scp.getScriptRepository().stream().collect(Collectors.toMap(ScriptCode::getCurrentName, Function.identity(), (sc1, sc2) -> {
            throw new IllegalStateException("Deduplication of names is broken");
        }, () -> this.byName));
        // Candlestick IDs are copied as they stand, with no filtering against the loaded scripts.
        this.candlestickIds.addAll(scp.getCandlestickRepository());
        this.configurationProvider = scp;
    }

    /**
     * Makes all user script names and IDs unique. To be called before other methods.
     */
    static void deduplicateScriptNames(ScriptConfigurationProvider configurationProvider) {
        // make local copy of list as we'll have to remove and create new entries eventually
        Collection<ScriptCode> scriptRepository = new ArrayList<>(configurationProvider.getScriptRepository());
        // Predefined IDs seed the counts at 1, so a user name equal to one of them, ignoring case,
        // reaches 2 and is renamed. For example, predefined "MACD" plus user "macd" gives a count
        // of 2.
        Map<String, Integer> nameCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String predefinedScriptName : PredefinedScriptsStorage.INSTANCE.getAllIds()) {
            nameCounts.put(predefinedScriptName, 1);
        }
        for (ScriptCode userScript : scriptRepository) {
            nameCounts.merge(userScript.getCurrentName(), 1, Integer::sum);
        }
        for (ScriptCode userScript : scriptRepository) {
            String id = userScript.getEssence().getName();
            String name = userScript.getCurrentName();
            // A new ID is needed when the essence name matches a predefined script's ID.
            boolean needNewId = PredefinedScriptsStorage.INSTANCE.findById(id) != null;
            boolean needNewName = nameCounts.get(name) > 1;
            if (!needNewId && !needNewName) {
                continue;
            }
            ScriptCode newScriptCode = userScript;
            if (needNewName) {
                String newNameBase;
                // A clash with a predefined name adds a suffix before numbering, so "MACD" becomes
                // "MACDUserVersion0" if that name is unused.
                if (PredefinedScriptsStorage.INSTANCE.findByName(name) != null) {
                    newNameBase = name + "UserVersion";
                } else {
                    newNameBase = name;
                }
                // The candidates are checked against every counted key, which covers predefined
                // IDs and names already handed out in this loop.
                String newName = findNewName(newNameBase, nameCounts::containsKey);
                // Decrementing lets the last duplicate keep the name. With two scripts called
                // "Foo", the first sees 2 and becomes "Foo0", then the count drops to 1, so the
                // second keeps "Foo".
                nameCounts.put(name, nameCounts.get(name) - 1);
                // Recording the new name stops later renames from picking it again.
                nameCounts.put(newName, 1);
                newScriptCode = userScript.withNewName(newName);
                log.info(
                    "Renamed user script ID from '" + name + "' to '" + newScriptCode.getCurrentName() + "'");
            }
            if (needNewId) {
                String oldId = newScriptCode.getId();
                newScriptCode = newScriptCode.withNewId();
                log.info(
                    "Changed user script ID from '" + oldId + "' to '" + newScriptCode.getId() + "'");
            }
            // The candlestick check uses the original ID, which decides whether the changed copy
            // goes through the candlestick save or the plain script save.
            if (configurationProvider.getCandlestickRepository().contains(id)) {
                configurationProvider.saveUserCandlestickPattern(newScriptCode);
            } else {
                configurationProvider.setScript(newScriptCode);
            }
            // The old entry is removed only after the replacement has been saved, and only when
            // the ID changed.
            if (needNewId) {
                configurationProvider.removeScript(userScript.getId());
            }
        }
    }

    /**
     * Appends 0, 1, 2 and so on to the base until the predicate rejects the result. With base
     * "Foo" and "Foo0" and "Foo1" already used, it returns "Foo2". The bare base is never
     * returned, and the loop has no upper bound.
     */
    public static String findNewName(String newNameBase, Predicate<String> usedNamesPredicate) {
        String newName;
        for (int i = 0; ; i++) {
            newName = newNameBase + i;
            if (!usedNamesPredicate.test(newName)) {
                break;
            }
        }
        return newName;
    }


    /**
     * Removes the user script (or candlestick pattern) with given ID from {@code UserScriptsStorage}
     * and {@code ScriptConfigurationProvider}. Listeners are notified of the removal.
     *
     * @param id UUID of removed script
     */
    public void removeScriptById(String id) {
        // The provider is contacted only when the ID was present. Unknown IDs are logged and
        // ignored.
        if (!removeAndNotify(id)) {
            return;
        }
        configurationProvider.removeScript(id);
    }

    /**
     * Removes the user script (or candlestick pattern) with given ID from {@code UserScriptsStorage}
     * only, not involving {@code ScriptConfigurationProvider}.
     * Otherwise use {@link #removeScriptById(String)} method.
     *
     * @param id UUID of removed script
     */
    public void removeScriptByIdExternal(String id) {
        removeAndNotify(id);
    }

    /**
     * The script is read before removal so listeners receive the removed ScriptCode. Returns
     * false, and notifies no one, when the ID is absent.
     */
    private boolean removeAndNotify(String id) {
        ScriptCode scriptCode = byId.get(id);
        if (scriptCode == null) {
            log.warn("Trying to delete user script, which is not in storage. ID = " + id);
            return false;
        }
        removeScriptByIdInternal(id);
        // notify listeners
        for (UserScriptsStorageListener listener : listeners) {
            listener.userScriptDeleted(scriptCode);
        }
        return true;
    }


    /**
     * The name entry is removed by using the stored script's current name, since the name map
     * cannot be searched by ID.
     */
    private void removeScriptByIdInternal(String id) {
        ScriptCode scriptCode = byId.get(id);
        if (scriptCode == null) {
            log.warn("Trying to delete user script, which is not in storage. ID = " + id);
            return;
        }
        byName.remove(scriptCode.getCurrentName());
        byId.remove(id);
        candlestickIds.remove(id);
    }

    /**
     * Saves the user script or candlestick pattern to the {@code UserScriptsStorage} and {@code ScriptConfigurationProvider}.
     *
     * @param newScript user script or candlestick pattern to store
     * @param isCandlestick {@code true} if {@code newScript} is candlestick pattern
     */
    public void saveScript(@NotNull ScriptCode newScript, boolean isCandlestick) {
        // The provider is written only when the script is new or actually changed.
        if (saveAndNotify(newScript, isCandlestick)) {
            if (isCandlestick) {
                configurationProvider.saveUserCandlestickPattern(newScript);
            } else {
                configurationProvider.setScript(newScript);
            }
        }
    }

    /**
     * Saves the user script or candlestick pattern to the {@code UserScriptsStorage} not involving {@code ScriptConfigurationProvider}.
     * Otherwise use {@link UserScriptsStorage#saveScript(ScriptCode, boolean)} method.
     *
     * @param newScript user script or candlestick pattern to store
     * @param isCandlestick {@code true} if {@code newScript} is candlestick pattern
     */
    public void saveScriptExternal(@NotNull ScriptCode newScript, boolean isCandlestick) {
        saveAndNotify(newScript, isCandlestick);
    }

    /**
     * The old version is captured before saveScriptInternal replaces it, so the created or updated
     * choice reflects the prior state and update listeners receive both versions. A validation
     * exception escapes before any listener is called.
     */
    private boolean saveAndNotify(@NotNull ScriptCode newScript, boolean isCandlestick) {
        if (isUnchangedExisting(Objects.requireNonNull(newScript))) {
            return false;
        }
        String id = newScript.getId();
        ScriptCode oldScript = byId.get(id);
        saveScriptInternal(newScript, isCandlestick);
        if (oldScript == null) {
            for (UserScriptsStorageListener listener : listeners) {
                listener.userScriptCreated(newScript, isCandlestick);
            }
        } else {
            for (UserScriptsStorageListener listener : listeners) {
                listener.userScriptUpdated(oldScript, newScript, isCandlestick);
            }
        }
        return true;
    }

    /**
     * Unchanged means the same ID, an equal body, and a name equal with exact case, so a rename
     * that only changes case still counts as a change.
     */
    private boolean isUnchangedExisting(@NotNull ScriptCode newScript) {
        ScriptCode oldScript = this.byId.get(newScript.getId());
        return oldScript != null &&
            oldScript.getEssence().getBody().equals(newScript.getEssence().getBody()) &&
            oldScript.getCurrentName().equals(newScript.getCurrentName());
    }

    private void saveScriptInternal(@NotNull ScriptCode scriptCode, boolean isCandlestick) {
        String id = scriptCode.getId();
        // Both the ID and the name are rejected if they match a predefined script name.
        if (PredefinedScriptsStorage.INSTANCE.containsName(id)) {
            throw new IllegalArgumentException("ID '" + id +
                "' is used by a predefined script");
        }
        String name = scriptCode.getCurrentName();
        if (PredefinedScriptsStorage.INSTANCE.containsName(name)) {
            throw new IllegalArgumentException("Name '" + name +
                "' is used by a predefined script");
        }
        // A name held by a different ID is rejected, while re-saving under the same ID is allowed.
        findUserScriptByName(name).ifPresent(sameNameScript -> {
            if (!id.equals(sameNameScript.getId())) {
                throw new IllegalArgumentException("Trying to save a user script with name '" +
                    scriptCode.getCurrentName() + "' (UUID='" + id +
                    "') which is already used by script with UUID='" + sameNameScript.getId() + "'.");
            }
        });
        // An existing ID cannot switch between candlestick pattern and plain script, in either
        // direction.
        if (isUserCandlestickById(id) && !isCandlestick) {
            throw new IllegalArgumentException("User script with UUID='" + id +
                "' is a candlestick pattern, but is saved with isCandlestick = false");
        }
        ScriptCode oldScriptCode = this.byId.get(id);
        if (oldScriptCode != null) {
            if (!isUserCandlestickById(oldScriptCode.getId()) && isCandlestick) {
                throw new IllegalArgumentException("User script with UUID='" + id +
                    "' is not a candlestick pattern, but is saved with isCandlestick = true");
            }
            // protection from name change
            this.byName.remove(oldScriptCode.getCurrentName());
        }
        this.byName.put(name, scriptCode);
        this.byId.put(id, scriptCode);
        if (isCandlestick) {
            this.candlestickIds.add(id);
        }
    }

    /**
     * Adds the listener for updates in user script collection.
     *
     * @param listener an observer
     * @return the {@link Closeable} to afterwards stop listening
     */
    public Closeable addListener(@NotNull UserScriptsStorageListener listener) {
        this.listeners.add(Objects.requireNonNull(listener));
        // Closing the returned handle removes this listener, just like removeListener.
        return () -> {
            listeners.remove(listener);
        };
    }

    public void removeListener(UserScriptsStorageListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Gets the sorted set of names currently set scripts in the {@code UserScriptsStorage}.
     * @return unmodifiable set of names currently set caseless scripts in the {@code UserScriptsStorage}.
     */
    public Set<String> getUserScriptsNames() {
        // This is a live read-only view that follows later changes, ordered case-insensitively.
        return Collections.unmodifiableSet(byName.keySet());
    }

    public Set<String> getUserStudiesNames() {
        // Each call builds a new read-only snapshot from the ID map, so the result does not follow
        // later changes.
        return getUserScriptsNamesFiltered(sc -> sc.getEssence().takeScriptType() == ScriptType.STUDY);
    }

    public Set<String> getUserStrategiesNames() {
        return getUserScriptsNamesFiltered(sc -> sc.getEssence().takeScriptType() == ScriptType.STRATEGY);
    }

    public Set<String> getUserCandlestickPatternsNames() {
        return getUserScriptsNamesFiltered(sc -> candlestickIds.contains(sc.getId()));
    }

    /**
     * The lookup ignores case, so "foo" finds a script named "Foo".
     */
    public Optional<ScriptCode> findUserScriptByName(String scriptName) {
        return Optional.ofNullable(byName.get(scriptName));
    }

    public Optional<ScriptCode> findUserStudyByName(String studyName) {
        ScriptCode maybeStudy = byName.get(studyName);
        // A name held by a strategy gives an empty result here.
        if (maybeStudy != null && maybeStudy.getEssence().takeScriptType() == ScriptType.STUDY) {
            return Optional.of(maybeStudy);
        }
        return Optional.empty();
    }

    public Optional<ScriptCode> findUserStrategyByName(String strategyName) {
        ScriptCode maybeStrategy = byName.get(strategyName);
        if (maybeStrategy != null && maybeStrategy.getEssence().takeScriptType() == ScriptType.STRATEGY) {
            return Optional.of(maybeStrategy);
        }
        return Optional.empty();
    }

    public boolean containsName(String scriptName) {
        return byName.containsKey(scriptName);
    }

    public Optional<ScriptCode> findUserScriptById(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    public boolean isUserCandlestickById(String id) {
        return this.candlestickIds.contains(id);
    }

    public Set<String> getUserScriptsIds() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    private Set<String> getUserScriptsNamesFiltered(Predicate<ScriptCode> predicate) {
        return byId.values()
            .stream()
            .filter(predicate)
            .map(ScriptCode::getCurrentName)
            .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
    }

    public ScriptSource toUserStudiesScriptSource() {
        // The adapter exposes only studies and queries the current storage state on every call.
        // For a name that is missing or not a study, getType, getRealName and getBody return null.
        return new ScriptSource() {
            @Override
            public Set<String> names() {
                return getUserStudiesNames();
            }

            @Override
            public ScriptType getType(String study) {
                return findUserStudyByName(study)
                    .map(scriptCode -> scriptCode.getEssence().takeScriptType())
                    .orElse(null);
            }

            @Override
            @Nullable
            public String getRealName(String anyCaseName) {
                return findUserStudyByName(anyCaseName)
                    .map(ScriptCode::getCurrentName)
                    .orElse(null);
            }

            @Override
            @Nullable
            public String getBody(String anyCaseName) {
                return findUserStudyByName(anyCaseName)
                    .map(scriptCode -> scriptCode.getEssence().getBody())
                    .orElse(null);
            }
        };
    }

    public ScriptCollection toUserStudiesScriptCollection() {
        // Returns the same study adapter, since a ScriptSource is assignable to ScriptCollection.
        return toUserStudiesScriptSource();
    }
}
