package com.fenvetro.toschart.thinkscript.model;

/**
 * Merges a newly built model with the stored one and with its default.
 */
interface MigratableModel<M> {

    /**
     * Creates a new model with defined data in new version
     * excluding model's old and default.
     *
     * @param oldModel model extracted from storage
     * @param defaultModel default value from new latest version
     * @return new merged migrated model
     */
    M migrate(M oldModel, M defaultModel);

}
