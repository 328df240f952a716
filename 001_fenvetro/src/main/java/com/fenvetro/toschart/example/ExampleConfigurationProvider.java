package com.fenvetro.toschart.example;

import com.fenvetro.rmi.RMIClient;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.client.DescriberRmiClient;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.model.StubConfigurationProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The host's services that the chart asks its {@link ConfigurationProvider} for.
 */
public class ExampleConfigurationProvider extends StubConfigurationProvider {
    @Nullable
    private final RMIClient rmiClient;

    public ExampleConfigurationProvider(@Nullable RMIClient rmiClient) {
        this.rmiClient = rmiClient;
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
}
