package com.fenvetro.toschart.example;

import com.fenvetro.qd.QDHistory;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.client.DescriberRmiClient;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.facade.MarketConfigurationService;
import com.fenvetro.toschart.model.StubConfigurationProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The host's services that the chart asks its {@link ConfigurationProvider} for.
 */
public class ExampleConfigurationProvider extends StubConfigurationProvider {
    @Nullable
    private final RMIClient rmiClient;
    private final QDHistory history;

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
        if (rmiClient == null) {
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
}
