/*
 * A chart view for product curves that gives every subgraph a y-axis logic. All of them share one
 * formatter and one tick-size source, both built once from the settings and the tick-size
 * provider. Subgraph 0 gets a larger top offset, sized from the notification icon; all other
 * subgraphs use DEFAULT_OFFSET.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.base.SimpleYAxisChoosingLogic;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.view.ChartView;

import java.util.List;

/**
 * Chart view of the product curves.
 */
public class PdcChartView extends ChartView<PdcIndicatorModel, PdcLookAndFeel> {

    private final ChartFormatter defaultFormatter;
    private final CurrentTickSize currentTickSize;
    private final PdcLookAndFeel laf;

    public PdcChartView(SubgraphFactory<PdcIndicatorModel, PdcDataProvider, PdcLookAndFeel> subgraphFactory,
            WarningsStorage warningsStorage,
            List<WholeComponentMixin<PdcLookAndFeel>> mixins,
            ProductCurveSettings settings, TickSizeProvider tickSizeProvider, PdcLookAndFeel laf)
    {
        super(subgraphFactory, warningsStorage, mixins);
        this.laf = laf;
        // The formatter and the current tick size are built from the same settings and provider,
        // so axis labels and tick steps use the same base symbol.
        PdcTimeFormatter timeFormatter = new PdcTimeFormatter(settings);
        defaultFormatter = new PdcChartFormatter(settings, tickSizeProvider, timeFormatter);
        currentTickSize = new PdcCurrentTickSize(settings, tickSizeProvider);
    }

    @Override
	protected MutableYAxisChoosingLogic createYAxisChoosingLogic(SubgraphModel<PdcIndicatorModel> model) {
		if (model.getIndex() != 0)
			return new SimpleYAxisChoosingLogic(model, currentTickSize, defaultFormatter, DEFAULT_OFFSET);
		else {
		    // leave room above the main subgraph for the notification icon
		    int offset = laf.getNotificationLookAndFeel().getNotificationIcon().getIconHeight() +
		            5 + 14 + 3;
			// With a 16-pixel icon, for example, the offset is 16 + 5 + 14 + 3 = 38.
			return new SimpleYAxisChoosingLogic(model, currentTickSize, defaultFormatter, offset);
        }
	}
}
