/*
 * Base of the tool list items. It holds an immutable name and bases equality and hash on that
 * stored field. Subclasses must produce renamed copies rather than mutate.
 */
package com.fenvetro.toschart.core.mytools.model;

public abstract class MyToolsItem {
    private final String name;

    protected MyToolsItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract MyToolsItem createRenamed(String newName);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyToolsItem)) return false;

        MyToolsItem that = (MyToolsItem) o;

        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
