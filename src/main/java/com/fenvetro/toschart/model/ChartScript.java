package com.fenvetro.toschart.model;

/**
 * A thinkScript script as the chart hands it out: its uuid (the essence name), the name shown to
 * the user, its type and its code.
 */
public class ChartScript {

    /**
     * What the script is.
     */
    public enum Type {
        STUDY,
        STRATEGY
    }

    private final String uuid;
    private final String name;
    private final Type type;
    private final String code;

    public ChartScript(String uuid, String name, Type type, String code) {
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.code = code;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ChartScript{uuid=" + uuid + ", name=" + name + ", type=" + type + '}';
    }
}
