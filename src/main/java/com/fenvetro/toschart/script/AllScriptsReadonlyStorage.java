/*
 * Read-only view that joins the predefined script store with a user script store, with predefined
 * entries taking precedence. Lookups by id or by name try the predefined singleton first and fall
 * back to the user store, giving null when neither has a match. The modifiable checks treat an id
 * or name as modifiable exactly when it is not predefined, and findNewName picks a name unused in
 * both stores.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public final class AllScriptsReadonlyStorage implements ScriptsStorage {
    private final UserScriptsStorage userScriptsStorage;

    public AllScriptsReadonlyStorage(UserScriptsStorage userScriptsStorage) {
        this.userScriptsStorage = userScriptsStorage;
    }

//ScriptsStorage one methods are below

    /**
     * @param id id of study
     * @return study code
     */
    @Override
    public ScriptCode findById(String id) {
        ScriptCode maybePredefined = PredefinedScriptsStorage.INSTANCE.findById(id);
        if (maybePredefined != null) {
            return maybePredefined;
        }

        return userScriptsStorage.findUserScriptById(id).orElse(null);
    }

    /**
     * @param name of study
     * @return study code
     */
    @Override
    public ScriptCode findByName(String name) {
        ScriptCode maybePredefined = PredefinedScriptsStorage.INSTANCE.findByName(name);
        if (maybePredefined != null) {
            return maybePredefined;
        }

        return userScriptsStorage.findUserScriptByName(name).orElse(null);
    }

    @Override
    public Set<String> getAllIds() {
        // A new set is built, so the predefined ids are left untouched and an id present in both
        // stores appears once.
        Set<String> ids = new HashSet<>(PredefinedScriptsStorage.INSTANCE.getAllIds());
        ids.addAll(userScriptsStorage.getUserScriptsIds());
        return ids;
    }

//ScriptsStorage one methods are above

    public String findNewName(String newNameBase) {
        return UserScriptsStorage.findNewName(newNameBase, this::containsName);
    }

    public boolean containsName(String name) {
        return PredefinedScriptsStorage.INSTANCE.containsName(name)
            || userScriptsStorage.containsName(name);
    }

    public boolean isModifiable(String id) {
        // An id unknown to both stores also counts as modifiable.
        return PredefinedScriptsStorage.INSTANCE.findById(id) == null;
    }

    public boolean isModifiableName(String name) {
        return !PredefinedScriptsStorage.INSTANCE.containsName(name);
    }
}
