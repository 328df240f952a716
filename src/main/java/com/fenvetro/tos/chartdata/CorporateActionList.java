package com.fenvetro.tos.chartdata;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list of corporate actions.
 *
 * @param <D> the type of the corporate action
 */
public class CorporateActionList<D extends CorporateAction> extends ArrayList<D> {

    private static final long serialVersionUID = -1071248955793385185L;

    /**
     * Copies the elements of the given collection in its iteration order.
     */
    public CorporateActionList(Collection<? extends D> c) {
        super(c);
    }
}
