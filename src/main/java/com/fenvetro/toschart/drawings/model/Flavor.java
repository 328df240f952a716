package com.fenvetro.toschart.drawings.model;

/**
 * Drawing flavor, identified by a one-letter id.
 */
public enum Flavor {

    /**
     * Temporary drawings.
     */
    TEMPORARY("T"),
    /**
     * Shared drawings.
     */
    SHARED("S"),
    /**
     * Migrated drawings.
     */
    SCHWAB_MIGRATION("M");

    private final String id;

    Flavor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the flavor with the given id, or null if there is none.
     */
    public static Flavor findById(String id) {
        // A null or unknown id matches nothing, so this returns null instead of throwing.
        for (Flavor flavor : values()) {
            if (flavor.getId().equals(id)) return flavor;
        }
        return null;
    }
}
