/*
 * Pairs the name a chart user gives a script with a ScriptEssence that holds the script's id, body
 * and type. Instances are never changed after construction: the with-methods and generateNewId
 * build new objects. The id comes from the essence's name, not from the user name, so renaming
 * keeps the id and only withNewId or generateNewId create a fresh random one.
 */
package com.fenvetro.toschart.core.thinkscript;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.script.ScriptEssence;

import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Wrapping around the {@link ScriptEssence} with new name that chart user gives to the script<br>
 * ScriptCode is the main wrapper around script source
 */
public class ScriptCode {

    /**
     * Used by formatUuid to replace every hyphen in a UUID string.
     */
    private static final Pattern MINUS = Pattern.compile("-");

    private final String currentName;
    private final ScriptEssence essence;

    public ScriptCode(String currentName, ScriptEssence essence) {
        // Checked only when assertions are enabled; the essence is not checked at all.
        assert currentName != null;

        this.essence = essence;
        this.currentName = currentName;
    }

    public static ScriptCode create(String currentName, ScriptEssence essence) {
        return new ScriptCode(currentName, essence);
    }

    public String getCurrentName() {
        return currentName;
    }

    public ScriptEssence getEssence() {
        return essence;
    }

    /**
     * A rename through withNewName leaves this value unchanged because it is read from the
     * essence.
     */
    public final String getId() {
        return essence.getName();
    }

    public final String getBody() {
        return essence.getBody();
    }

    @Override
    @NonNls
    public String toString() {
        return "ScriptCode{" +
                "currentName='" + currentName + '\'' +
                ", essence=" + essence +
                '}';
    }

    public static ScriptCode generateNewId(String name, String body, ScriptType type) {
        String id = formatUuid(UUID.randomUUID());
        return new ScriptCode(name, new ScriptEssence(id, body, type));
    }

    /**
     * Prefixes an underscore and turns each hyphen into an underscore, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes _123e4567_e89b_12d3_a456_426614174000.
     */
    public static String formatUuid(UUID id) {
        return "_" + MINUS.matcher(id.toString()).replaceAll("_");
    }

    public final ScriptCode withNewName(String newName) {
        // The new instance gets the essence's clone() result, not the same reference, while the
        // id, body and type carry over.
        return new ScriptCode(newName, getEssence().clone());
    }

    /**
     * Keeps the name, id and script type and replaces only the body.
     */
    public final ScriptCode withNewBody(String body) {
        return new ScriptCode(
                currentName,
                new ScriptEssence(
                        essence.getName(),
                        body,
                        essence.takeScriptType()
                )
        );
    }

    /**
     * Keeps the name, body and type but draws a new random id through generateNewId.
     */
    public final ScriptCode withNewId() {
        return generateNewId(
                getCurrentName(),
                getEssence().getBody(),
                getEssence().takeScriptType()
        );
    }
}
