package com.fenvetro.toschart.example;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The host frame's "Trade" menu: places a working order or an alert at the last close into the host's order book
 * ({@link ExampleOrderBook}), which the chart then draws and lets the user drag or cancel.
 */
public class ExampleTradeMenu extends JMenu {
    private final Charting charting;

    public ExampleTradeMenu(Charting charting) {
        super("Trade");
        this.charting = charting;
        add(item("Buy 100 at last (limit)", 100));
        add(item("Sell 100 at last (limit)", -100));
        JMenuItem alert = new JMenuItem("Alert at last");
        alert.addActionListener(e -> {
            double last = lastClose();
            if (!Double.isNaN(last)) {
                book().placeAlert(symbol(), last);
            }
        });
        add(alert);
    }

    private JMenuItem item(String text, double quantity) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> {
            double last = lastClose();
            if (!Double.isNaN(last)) {
                book().placeOrder(symbol(), quantity, last);
            }
        });
        return item;
    }

    private ExampleOrderBook book() {
        return (ExampleOrderBook) charting.getConfigurationProvider().getOrderAlertService();
    }

    private String symbol() {
        return charting.getChart().getContext().getSymbolName();
    }

    private double lastClose() {
        ChartContext context = charting.getChart().getContext();
        ChartData data = context.getDataProvider().getChartData();
        return data.size() == 0 ? Double.NaN : data.getItem(data.size() - 1).getValue(SymbolUtil.CLOSE);
    }
}
