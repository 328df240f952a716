/*
 * Builds a menu whose items each open a separate window. One item opens the thinkScript IDE frame
 * for the charting facade. Each other item builds a side chart for the base symbol the main chart
 * is subscribed to at the moment of the click. Each side chart comes from a factory that receives
 * that symbol and takes its data sources from the chart context and the configuration provider.
 * Closing a window disposes the frame, which in turn closes its side chart.
 */
package com.fenvetro.toschart.example;

import com.fenvetro.tos.data.fred.FredCategoryService;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.facade.Charting;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

/**
 * The host frame's "Windows" menu: each item opens one of the library's other components (the thinkScript IDE, the
 * side charts) for the main chart's symbol, in its own window.
 */
public class ExampleWindowsMenu extends JMenu {
    private final ExampleChartingBuilder builder;
    private final Charting charting;
    private final ExampleCashMomentsService cashMoments;

    public ExampleWindowsMenu(ExampleChartingBuilder builder, Charting charting) {
        super("Windows");
        this.builder = builder;
        this.charting = charting;
        // One cash-moments service is made at construction and shared by every Portfolio
        // Performance window, whereas each window gets its own history agent provider.
        cashMoments = new ExampleCashMomentsService(historyAgents(),
                charting.getConfigurationProvider().getUserInfoProvider());
        add(ExampleThinkScriptIdeFrame.TITLE).addActionListener(e -> new ExampleThinkScriptIdeFrame(charting).setVisible(true));
        // Each factory runs only when its item is clicked, so the symbol and providers it reads
        // are those current at the click.
        addSideChart("Simple Chart", symbol -> new ExampleSimpleChart(historyAgents(), symbol));
        addSideChart("Sparkline", symbol -> new ExampleSparkline(historyAgents(), symbol));
        addSideChart("Fundamentals", symbol -> new ExampleFundamentalsChart(historyAgents(),
                charting.getConfigurationProvider().getMarketConfigurationService(), symbol));
        addSideChart("TV Chart", symbol -> new ExampleTvChart(historyAgents(),
                () -> builder.getTicker().agentBuilder().build(), charting.getChart().getContext().getLookAndFeel(),
                symbol));
        addSideChart("FRED", symbol -> new ExampleFredChart(
                ExampleFredLookAndFeel.create(charting.getChart().getContext().getLookAndFeel()),
                charting.getChart().getContext().getLookAndFeel(), new FredCategoryService(), historyAgents(),
                charting.getConfigurationProvider().getSharingService()));
        addSideChart("Portfolio Performance", symbol -> new ExamplePortfolioPerformance(historyAgents(),
                charting.getConfigurationProvider().getUserInfoProvider(), cashMoments, symbol));
        addSideChart("Product Curve", symbol -> new ExampleProductCurve(
                new ExampleProductCurveServiceProvider(builder.getTicker(), historyAgents()),
                charting.getConfigurationProvider().getMarketConfigurationService(), symbol));
        addSideChart("Earnings Compare", symbol -> new ExampleEarningsCompare(historyAgents(), symbol));
        addSideChart("Earnings Fit-All", symbol -> new ExampleFitAll(historyAgents(),
                charting.getConfigurationProvider().getMarketConfigurationService(), symbol));
    }

    /**
     * Each call makes a new provider around the chart context's central; nothing here caches it.
     */
    private MarketCentralAgentProvider historyAgents() {
        return new MarketCentralAgentProvider(charting.getChart().getContext().getCentral());
    }

    /**
     * An item that opens the side chart for the main chart's symbol in its own window; closing the window closes it.
     */
    private void addSideChart(String name, Function<String, ExampleSideChart> factory) {
        JMenuItem item = new JMenuItem(name);
        item.addActionListener(e -> {
            // The symbol is read per click, so a window opened after the main chart changes symbol
            // shows the new one.
            String symbol = charting.getChart().getContext().getSubscriptionKey().getSymbol().getBaseSymbol();
            ExampleSideChart sideChart = factory.apply(symbol);
            JFrame frame = new JFrame(name + " - " + symbol);
            // DISPOSE_ON_CLOSE makes Swing fire windowClosed, which the listener below needs in
            // order to close the side chart.
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent event) {
                    sideChart.close();
                }
            });
            frame.getContentPane().add(sideChart.getView());
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
        add(item);
    }
}
