package com.fenvetro.toschart.corporateactions;

import com.fenvetro.toschart.core.Subscribable;

/**
 * Visibility flags read by CorporateActionsMixin. Subscribers receive String events such as
 * VISIBILITY_CHANGED.
 */
public interface CorporateActionsMixinModel extends Subscribable<String> {
    String VISIBILITY_CHANGED = "visibility changed";

    /**
     * @return whether CNBC videos are shown
     */
    boolean isCnbcVideoShown();

    /**
     * @return whether corporate actions are shown
     */
    boolean isCorporateActionsShown();

    /**
     * @return whether auto expansion is enabled
     */
    boolean isAutoExpansion();
}
