/*
 * Wraps a chart in a card-layout panel that holds two cards, the chart itself and the stub
 * component from a provider, and switches between them as chart data states arrive. The listener
 * stores each state and reruns the layout update. That update picks the visible card and forwards
 * the state to the provider so the stub can repaint its message.
 */
package com.fenvetro.toschart.stub;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.core.runtime.ChartDataStateType;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class StubComponentMixin<L> extends WholeComponentMixin<L> {

    @NonNls
    private static final String STUB = "STUB";
    @NonNls
    private static final String MAIN = "MAIN";

    private final StubComponentProvider stubComponentProvider;
    private final CardLayout layout;
    private final JPanel cardPanel; //FIXME create own component instead of JPanel?
    private ChartDataState lastState = ChartDataState.empty();

    public StubComponentMixin(StubComponentProvider stubComponentProvider) {
        this.stubComponentProvider = stubComponentProvider;
        this.layout = new CardLayout();
        this.cardPanel = new JPanel(layout);
    }

    @Override
    public void registerListeners(Subscribable<ChartDataState> chartDataStateObservable) {
        chartDataStateObservable.addListener(dataState -> {
            lastState = dataState;
            updateLayout();
        });
    }

    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, L laf) {
        // Clearing first lets wrapChart be called again without leaving an earlier chart among the
        // cards.
        cardPanel.removeAll();
        cardPanel.add(chart, MAIN);
        cardPanel.add(stubComponentProvider.getStubComponent(), STUB);
        updateLayout();
        return new CloseableBufferedComponent(cardPanel);
    }

    private void updateLayout() {
        // Every state type other than HAS_DATA shows the stub card.
        boolean showStub = lastState.getType() != ChartDataStateType.HAS_DATA;
        layout.show(cardPanel, showStub ? STUB : MAIN);

        stubComponentProvider.dataStateChanged(lastState);
    }

}
