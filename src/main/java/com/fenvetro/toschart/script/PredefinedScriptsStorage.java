/*
 * Holds the built-in scripts in one case-insensitive map, filled once when the enum is
 * initialized, and answers id, name and script-type lookups against it. Marking and
 * permission-restricted study names get placeholder code with no source, then predefined studies
 * and strategies are loaded with their real source.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public enum  PredefinedScriptsStorage implements ScriptsStorage {
    INSTANCE;

    /**
     * The case-insensitive order lets lookups ignore letter case and keeps getAllIds sorted that
     * way.
     */
    private static final Map<String, ScriptCode> SCRIPT_CODES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The loop order matters: when a name appears in several lists, the later put wins, so
        // predefined source replaces a placeholder of the same name.
        for (String studyName : StudiesGroups.MARKING_STUDY_NAMES) {
            SCRIPT_CODES.put(studyName, createScriptCode(studyName));
        }
        for (String studyName : PermissionUtils.needsPermission()) {
            SCRIPT_CODES.put(studyName, createScriptCode(studyName));
        }

        for (String id : ScriptUtils.listPreDefinedStudies())
            SCRIPT_CODES.put(id, new ScriptCode(id, GuiUtils.getPreDefinedScript(id)));
        for (String id : StudiesGroups.PREDEFINED_STRATEGIES.getStudies())
            SCRIPT_CODES.put(id, new ScriptCode(id, GuiUtils.getPreDefinedScript(id)));
    }

    private static ScriptCode createScriptCode(String studyName) {
        return new ScriptCode(studyName, new ScriptEssence(studyName, "<no source>"));
    }

    @Override
    public ScriptCode findById(String id) { return SCRIPT_CODES.get(id); }

    /**
     * Names and ids are the same keys here, so a name lookup is an id lookup.
     */
    @Override
    public ScriptCode findByName(String name) { return findById(name); }

    /**
     * This is a read-only view of the live key set.
     */
    @Override
    public Set<String> getAllIds() { return Collections.unmodifiableSet(SCRIPT_CODES.keySet()); }

    public boolean containsName(String name) { return SCRIPT_CODES.containsKey(name); }

    public Set<String> getPredefinedStudiesNames() {
        return getPredefinedScriptsNamesFiltered(sc -> sc.getEssence().takeScriptType() == ScriptType.STUDY);
    }

    public Set<String> getPredefinedStrategiesNames() {
        return getPredefinedScriptsNamesFiltered(sc -> sc.getEssence().takeScriptType() == ScriptType.STRATEGY);
    }

    /**
     * The returned names come from getCurrentName, not from the map keys, and go into a read-only
     * set.
     */
    private Set<String> getPredefinedScriptsNamesFiltered(Predicate<ScriptCode> predicate) {
        return SCRIPT_CODES.values().stream()
            .filter(predicate)
            .map(ScriptCode::getCurrentName)
            .collect(Collectors.collectingAndThen(Collectors.toSet(), Collections::unmodifiableSet));
    }
}
