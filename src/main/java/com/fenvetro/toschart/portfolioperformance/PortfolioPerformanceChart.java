/*
 * Builds a comparison chart that draws a symbol's close-price series as an area and the portfolio
 * net-liq change as a line, both formatted as percentages, with cash funding and withdrawal icons
 * drawn by a mixin. The constructor wires three data providers (comparison, net-liq and cash
 * moments) and gives the first two the same holder of a starting item index. The net-liq and cash
 * moments providers are registered against agents from the base provider, and every resulting
 * Closeable is stored. setSubscription resets that index and rebuilds the portfolio key, which the
 * net-liq provider reads through getPortfolioKey, and closeSubscription releases everything.
 */
package com.fenvetro.toschart.portfolioperformance;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.base.UserInfo;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.SimplePlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.core.model.item.SimpleSubgraphModel;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.portfolio.agent.QdAccountDataAgent;
import com.fenvetro.toschart.portfolioperformance.api.CashMoment;
import com.fenvetro.toschart.portfolioperformance.api.CashMomentsService;
import com.fenvetro.toschart.portfolioperformance.laf.ComparisonChartLaf;
import com.fenvetro.toschart.portfolioperformance.mixins.CashMomentsMixin;
import com.fenvetro.toschart.portfolioperformance.provider.CashMomentsDataProvider;
import com.fenvetro.toschart.portfolioperformance.provider.ComparisonDataProvider;
import com.fenvetro.toschart.portfolioperformance.provider.PortfolioNetLiqDataProvider;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.simplechart.AbstractSimpleChart;
import com.fenvetro.toschart.simplechart.Formatters;
import com.fenvetro.toschart.simplechart.models.PlotType;
import com.fenvetro.toschart.simplechart.models.SimplePlotModel;
import com.fenvetro.toschart.simplechart.models.SinglePlotIndicatorModel;
import com.fenvetro.toschart.simplechart.provider.QdSimpleDataProvider;
import com.dxfeed.event.candle.CandlePeriod;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Chart compares portfolio net liq with underlying symbol
 * and draws funding(withdrawal)s if they exists
 */
public class PortfolioPerformanceChart extends AbstractSimpleChart<ComparisonChartLaf> {
    /**
     * Localized title for the net-liq plot; the second argument is the fallback text.
     */
    private static final String NET_LIQ_CHANGE_TITLE =
            LocalizerHook.getString_u("toschart.portfolioperformance.PortfolioPerformanceChart.NetLiqChangeTitle",
                    "NetLiq Chng");

    /**
     * Item key that the net-liq provider is given and that both the net-liq plot and the cash
     * moments mixin read, so the icons are placed on the net-liq values.
     */
    private final DoubleKey netLiqKey = new DoubleKey("NetLiq");
    /**
     * Holds the Closeables of the user-info listener and both provider registrations, which are
     * closed together in closeSubscription.
     */
    private final List<Closeable> closables = new ArrayList<>();
    /**
     * Shared with the comparison and net-liq providers; needBufferUpdate uses its value as the
     * first visible item index, and setSubscription puts 0 into it.
     */
    private final SimpleObjectHolder<Integer> holder = new SimpleObjectHolder<>(0);
    private final UserInfoProvider userInfoProvider;
    private final QdAccountDataAgent accountAgent;

    private Color netLiqColor = Color.LIGHT_GRAY;
    /**
     * Stays null until recreatePortfolioKey runs, which happens on each subscription change and on
     * each user-info event.
     */
    private PortfolioKey portfolioKey; // we should update it manually

    public PortfolioPerformanceChart(ComparisonChartLaf laf, QdAgentProvider agentProvider,
                                     UserInfoProvider userInfoProvider, CashMomentsService cashMomentsService) {
        this.userInfoProvider = userInfoProvider;

        // The account agent is given SwingUtilities.invokeLater as its executor, so the work it
        // submits runs on the Swing event thread.
        accountAgent = new QdAccountDataAgent(SwingUtilities::invokeLater, agentProvider);
        // The subscription key and portfolio key are passed as method references, so the provider
        // reads their current values instead of copies taken at construction.
        PortfolioNetLiqDataProvider portfolioNetLiqDataProvider =
                new PortfolioNetLiqDataProvider(netLiqKey, accountAgent,
                        this::getKey, this::getPortfolioKey,
                        this, holder);

        QdSimpleDataProvider baseProvider =
                new ComparisonDataProvider(this, agentProvider, BaseCandleRecord::getClose, new DoubleKey(), holder);

        ItemObjectKey<CashMoment> momentsKey = new ItemObjectKey<>(CashMoment.class);
        CashMomentsDataProvider cashMomentsDataProvider = new CashMomentsDataProvider(momentsKey, this::getKey,
                cashMomentsService, this);

        // The mixin reads net-liq values and cash moments under the same keys given to the
        // providers above, which is what ties the icons to the data.
        initChart(laf, Formatters.percentage(), baseProvider,
                Collections.singletonList(new CashMomentsMixin<>(netLiqKey, momentsKey)));

        provider.addDataProvider(portfolioNetLiqDataProvider);
        provider.addDataProvider(cashMomentsDataProvider);

        // Rebuilds the portfolio key on any user-info event, so a change of user id or current
        // account reaches the key.
        closables.add(userInfoProvider.addListener(event -> recreatePortfolioKey()));

        // Each registration gets its own agent from the base provider's all-data provider, and
        // only the registration's Closeable is kept.
        closables.add(
                portfolioNetLiqDataProvider.register(baseProvider.getAllDataProvider().createAgent(), null)
                        .getCloseable()
        );

        closables.add(
                cashMomentsDataProvider.register(baseProvider.getAllDataProvider().createAgent(), null)
                        .getCloseable()
        );
    }

    @Override
    public void closeSubscription() {
        // Resets the account agent first, then closes the listener and both registrations, then
        // lets the base class close its own subscription.
        accountAgent.reset();
        closables.forEach(Closeable::close);
        super.closeSubscription();
    }

    @Override
    public void setSubscription(RegularSubscriptionKey key) {
        super.setSubscription(key);

        // Puts the starting index back to 0 for the new subscription before the portfolio key is
        // rebuilt.
        holder.putValue(0);
        recreatePortfolioKey();
    }

    private PortfolioKey getPortfolioKey() {
        return portfolioKey;
    }

    private void recreatePortfolioKey() {
        RegularSubscriptionKey regularSubscriptionKey = getKey();
        // Without a subscription there is no symbol to take the session and alignment from, so the
        // previous key is kept.
        if (regularSubscriptionKey == null) {
            return;
        }
        UserInfo userInfo = userInfoProvider.getUserInfo();
        // Daily candles for the user's id, with the session and alignment copied from the
        // subscribed symbol's full symbol.
        PortfolioKey.Builder builder = new PortfolioKey.Builder()
                .asUserSubscription(userInfo.getUserId())
                .setPeriod(CandlePeriod.DAY)
                .setSession(regularSubscriptionKey.getSymbol().getFullSymbol().getSession())
                .setAlignment(regularSubscriptionKey.getSymbol().getFullSymbol().getAlignment());
        // When a current account is present, the builder is also given that account id.
        userInfo.getCurrentAccountId().ifPresent(builder::asAccountSubscription);
        portfolioKey = builder.build();

        // Resets the account agent each time the key is rebuilt.
        accountAgent.reset();
    }

    public void setNetLiqLineColor(Color netLiqColor) {
        // The same color skips rebuilding the subgraph; a null argument throws
        // NullPointerException here.
        if (netLiqColor.equals(this.netLiqColor)) {
            return;
        }

        this.netLiqColor = netLiqColor;
        // Plot colors are fixed when the indicators are created, so a new subgraph is built and
        // set on the view.
        chartView.setSubgraph(recreateSubgraph());
    }

    public Color getNetLiqColor() {
        return netLiqColor;
    }

    @Override
    protected SubgraphModel<SinglePlotIndicatorModel> recreateSubgraph() {
        // The symbol area comes first, then the net-liq line, both in a single subgraph.
        return SimpleSubgraphModel.singletonSubgraphModel(Arrays.asList(
                createSymbolIndicator(),
                createNetLiqIndicator()));
    }

    private SinglePlotIndicatorModel createSymbolIndicator() {
        // Uses an empty title when there is no subscription.
        String symbol = getKey() == null ? "" : getKey().getSymbol().getBaseSymbol();

        SimplePlotPaintingSettings<Color> settings = new SimplePlotPaintingSettings<>(getColor());
        SimplePlotModel simplePlotModel = new SimplePlotModel(provider.getValueKey(), settings, symbol, PlotType.AREA);
        return new SinglePlotIndicatorModel(simplePlotModel);
    }

    private SinglePlotIndicatorModel createNetLiqIndicator() {
        SimplePlotPaintingSettings<Color> settings = new SimplePlotPaintingSettings<>(netLiqColor);
        SimplePlotModel netLiqPlot =
                new SimplePlotModel(netLiqKey, settings, NET_LIQ_CHANGE_TITLE, PlotType.LINE);
        return new SinglePlotIndicatorModel(netLiqPlot);
    }

    @Override
    public void needBufferUpdate() {
        MutableVisibleData visibleData = provider.getVisibleData();
        // For example, a holder value of 5 with 120 items gives an interval starting at 5 with
        // length 115, so items before index 5 are not shown.
        int initialIndex = holder.getValue();
        visibleData.setVisibleInterval(initialIndex, visibleData.getAllItemsCount() - initialIndex);

        super.needBufferUpdate();
    }
}
