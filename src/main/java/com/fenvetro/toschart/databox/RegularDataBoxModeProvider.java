/*
 * Resolves the data box mode and the status string visibility from the chart group properties.
 * Both are restricted to a list of allowed modes copied at construction.
 */
package com.fenvetro.toschart.databox;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.databox.mixins.DataBoxModeProvider;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.model.DataBoxMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RegularDataBoxModeProvider implements DataBoxModeProvider {

    private final List<DataBoxMode> availableModes;
    private final ChartContext context;

    public RegularDataBoxModeProvider(List<DataBoxMode> availableModes, ChartContext context) {
        this.context = context;
        // Copying before wrapping keeps later changes to the caller's list from altering the
        // allowed modes.
        this.availableModes = Collections.unmodifiableList(new ArrayList<>(availableModes));
    }

    /**
     * A configured mode that isn't allowed falls back to the first allowed mode. An empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    public DataBoxMode getDataBoxMode() {
        DataBoxMode dataBoxMode = context.getChartGroupProperties().getDataBoxMode();

        if (availableModes.contains(dataBoxMode))
            return dataBoxMode;
        else
            return availableModes.get(0);
    }

    /**
     * The status string is shown only when NONE is allowed and either the mode is NONE or the
     * properties don't hide it. For example, a mode other than NONE with hideStatusString false
     * still shows it.
     */
    @Override
    public boolean shouldStatusStringBeShown() {
        if(!availableModes.contains(DataBoxMode.NONE))
            return false;

        final ChartGroupProperties chartGroupProperties = context.getChartGroupProperties();
        final DataBoxMode dataBoxMode = chartGroupProperties.getDataBoxMode();

        boolean result = dataBoxMode == DataBoxMode.NONE;
        result |= !chartGroupProperties.hideStatusString();

        return result;
    }

}
