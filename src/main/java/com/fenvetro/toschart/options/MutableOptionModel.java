/*
 * A writable implementation of OptionsMixinModel holding three settings, which start out as false,
 * false and 0. Each setter stores the new value and fires the matching event name through
 * SubscribableModel. Setting the current value again returns early, so listeners only hear real
 * changes. Events carry only the name, so listeners must read the new value back through the
 * getters.
 */
package com.fenvetro.toschart.options;

import com.fenvetro.toschart.core.SubscribableModel;

public class MutableOptionModel extends SubscribableModel<String> implements OptionsMixinModel {
    private boolean showOptions;
    private boolean autoExpansion;
    private int strikeQuantity;

    @Override
    public boolean isOptionsShown() {
        return showOptions;
    }

    public void setShowOptions(boolean showOptions) {
        if (this.showOptions == showOptions) {
            return;
        }
        this.showOptions = showOptions;
        fireEvent(VISIBILITY_CHANGED);
    }

    @Override
    public boolean isAutoExpansion() {
        return autoExpansion;
    }

    public void setAutoExpansion(boolean autoExpansion) {
        if (this.autoExpansion == autoExpansion) {
            return;
        }
        this.autoExpansion = autoExpansion;
        fireEvent(AUTO_EXPANSION_CHANGED);
    }

    @Override
    public int getStrikeQuantity() {
        return strikeQuantity;
    }

    public void setStrikeQuantity(int strikeQuantity) {
        if (this.strikeQuantity == strikeQuantity) {
            return;
        }
        this.strikeQuantity = strikeQuantity;
        fireEvent(STRIKE_QUANTITY_CHANGED);
    }
}
