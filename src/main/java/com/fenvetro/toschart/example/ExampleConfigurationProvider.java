package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.client.DescriberRmiClient;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.drawings.service.LocalDrawingsService;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.MarketConfigurationService;
import com.fenvetro.toschart.facade.OrderAlertService;
import com.fenvetro.toschart.facade.SetConfigurationProvider;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.model.StubConfigurationProvider;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * The host's services that the chart asks its {@link ConfigurationProvider} for.
 */
public class ExampleConfigurationProvider extends StubConfigurationProvider {
    /**
     * The drawings and drawing sets, one store for the whole JVM, so every chart of a symbol shows the same.
     */
    private static final DrawingsService DRAWINGS = new LocalDrawingsService();

    @Nullable
    private final RMIClient rmiClient;
    private final QDHistory history;
    private final List<Charting> chartings = new CopyOnWriteArrayList<>();

    public ExampleConfigurationProvider(@Nullable RMIClient rmiClient, QDHistory history) {
        this.rmiClient = rmiClient;
        this.history = history;
    }

    /**
     * Called by the super constructor, before the fields are set: the chain reads the history when it is first asked.
     */
    @Override
    protected MarketConfigurationService createMarketConfigurationService() {
        return new ExampleOptionChain(() -> history);
    }

    @Override
    protected ExternalUiService createExternalUiService() {
        return new DefaultExternalUIService();
    }

    @Override
    protected DescriberClientService createDescriberClientService() {
        if (rmiClient == null || System.getProperty(ChartExample.DESCRIBER_ADDRESS) == null) {
            return super.createDescriberClientService();
        }
        DescriberService service = new DescriberRmiClient(rmiClient);
        return new DescriberClientService() {
            @Override
            public DescriberService getDescriberService() {
                return service;
            }

            @Override
            public boolean isDescriberEnabled() {
                return true;
            }

            @Override
            public int getDescriptionPartsLimit() {
                return Integer.MAX_VALUE;
            }
        };
    }

    /**
     * Adds a chart built over this provider: it redraws when orders and alerts change, and may be shared.
     */
    public void addCharting(Charting charting) {
        chartings.add(charting);
    }

    /**
     * Tells every chart of this provider, on the event thread, that the orders and alerts changed.
     */
    public void chartedOrdersChanged() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::chartedOrdersChanged);
            return;
        }
        chartings.removeIf(charting -> charting.getChart().isClosed());
        chartings.forEach(Charting::chartedOrdersChanged);
    }

    /**
     * The active chart when it is one of this provider's, else the last one built.
     */
    @Nullable
    private Charting activeCharting() {
        Chart active = ChartGroupManager.getInstance().getActiveChart();
        Charting last = null;
        for (Charting charting : chartings) {
            if (charting.getChart() == active) {
                return charting;
            }
            last = charting;
        }
        return last;
    }

    @Override
    protected DrawingsService createDrawingsService() {
        return DRAWINGS;
    }

    @Override
    protected SetConfigurationProvider createSetConfigurationProvider() {
        return new ExampleSetConfigurationProvider();
    }

    @Override
    protected AlertDrawingService createAlertDrawingService() {
        return new ExampleAlertDrawingService(this::chartedOrdersChanged);
    }

    @Override
    protected OrderAlertService createOrderAlertService() {
        return new ExampleOrderBook(this::chartedOrdersChanged);
    }

    @Override
    protected ChartSharingService createChartSharingService() {
        return new ExampleSharingService(this::activeCharting);
    }

    @Override
    protected UserInfoProvider createUserInfoProvider() {
        return new ExampleUserInfoProvider();
    }
}
