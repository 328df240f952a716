package com.fenvetro.toschart.patterns.model;

/**
 * Data model for patterns that holds both the local and the global patterns model.
 */
public final class PatternsModel {

    private final LocalPatternsModel localModel;
    private final GlobalPatternsModel globalModel;

    public PatternsModel(LocalPatternsModel localModel, GlobalPatternsModel globalModel) {
        // Nulls are rejected only when assertions are enabled. Otherwise they are stored as given.
        assert localModel != null && globalModel != null;
        this.localModel = localModel;
        this.globalModel = globalModel;
    }

    public LocalPatternsModel getLocalModel() {
        return localModel;
    }

    public GlobalPatternsModel getGlobalModel() {
        return globalModel;
    }
}
