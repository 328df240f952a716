/*
 * Builds an MISubscription for a time-machine subscription by merging candle symbol attributes
 * into the subscribed symbol. The attributes come from three parameter collectors and from the
 * chart's style settings. collectParameters gathers them through collectRequestParameters,
 * rewrites the symbol string once per attribute and parses it back. It then takes the request
 * start from the subscription, given the data context's begin date, and the end from the context's
 * current aggregation settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.toschart.model.StyleSettings;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.HashSet;
import java.util.Set;

public final class SecondaryParameterCollector {
	private SecondaryParameterCollector() {
	}

	private static Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context, CompositeCandleSymbol symbol,
		ChartAggregationPeriod period)
	{
		// A set, so an attribute returned by more than one collector is kept once.
		Set<CandleSymbolAttribute<?>> result = new HashSet<>();
		result.addAll(ThoParameterCollector.getInstance().collectRequestParameters(context, symbol));
		result.addAll(AggregationStartParameterCollector.getInstance().collectRequestParameters(context, symbol));
		result.addAll(DividendAdjustmentParameterCollector.getInstance().collectRequestParameters(context, symbol));
		CandlePrice priceType = symbol.getFullSymbol().getPrice();
		StyleSettings ss = context.getStyleSettings();
		Set<? extends CandleSymbolAttribute<?>> primaryParameters = ss.collectRequestParameters(context, symbol, period);
		// A DEFAULT price on the symbol leaves the price chosen by style settings in place; any
		// other price drops every CandlePrice from the style set and adds the symbol's own.
		if (priceType == CandlePrice.DEFAULT) {
			result.addAll(primaryParameters);
		} else {
			// explicit price type of the symbol replaces the one requested by style settings
			for (CandleSymbolAttribute<?> attribute : primaryParameters) {
				if (!(attribute instanceof CandlePrice)) {
					result.add(attribute);
				}
			}
			result.add(priceType);
		}
		return result;
	}

	public static MISubscription collectParameters(ChartContext context, DataContext dataContext, TimeMachineSubscription subscription) {
		CompositeCandleSymbol initialSymbol = subscription.getSymbol();
		Set<? extends CandleSymbolAttribute<?>> attributes = collectRequestParameters(context, initialSymbol, subscription.getPeriod());

		CompositeCandleSymbol resultSymbol;
		// With no attributes the symbol is kept as is, skipping the round trip through its string
		// form.
		if (attributes.isEmpty()) {
			resultSymbol = initialSymbol;
		} else {
			String sSymbol = initialSymbol.toString();
			// Each attribute rewrites the accumulated string, so all of them end up in the parsed
			// symbol; the set is a HashSet, so the order of rewrites is not fixed.
			for (CandleSymbolAttribute<?> attribute: attributes) {
				sSymbol = attribute.changeAttributeForSymbol(sSymbol);
			}
			resultSymbol = CompositeCandleSymbol.parseComposite(sSymbol);
		}

		long chartBeginDate = dataContext.getBeginDate();
		long requestBeginDate = subscription.getSinceTime(chartBeginDate);
		long endDate = context.takeCurrentAggregationSettings().getTillTime();
		return new MISubscription(resultSymbol, subscription.getPeriod(), requestBeginDate, endDate, null, subscription);
	}
}
