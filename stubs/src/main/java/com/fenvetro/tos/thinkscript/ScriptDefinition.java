// Stand-in for the name and text of a thinkScript script in the engine.
package com.fenvetro.tos.thinkscript;

import java.io.Serializable;

/**
 * A script's name and body (its thinkScript text).
 */
public class ScriptDefinition implements Serializable, Cloneable {
    protected String name;
    protected String body;
    private transient ComplexityType complexity = ComplexityType.UNDEFINED;

    public ScriptDefinition() {
    }

    public ScriptDefinition(String name, String body) {
        this.name = name;
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** How complex the script was found when last compiled; UNDEFINED before and on errors. */
    public ComplexityType getComplexity() {
        return complexity;
    }

    public void setComplexity(ComplexityType complexity) {
        this.complexity = complexity;
    }

    /** The name of a Java class for the script: its name with every character that no identifier holds as '_'. */
    public String createClassName() {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(name).toCharArray())
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
            sb.insert(0, '_');
        return sb.toString();
    }

    @Override
    public ScriptDefinition clone() {
        try {
            return (ScriptDefinition) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ScriptDefinition{name='" + name + "'}";
    }
}
