/*
 * Acts as a lazily built registry of services for the charting. Each service has a public getter
 * that creates it on first call through a protected factory method and caches it, so later calls
 * return the same instance. Subclasses choose services by overriding the factories, some of which
 * are abstract, while the final getters keep the caching fixed. The constructor registers default
 * per-symbol data providers with the subscription central of the market configuration service, so
 * that service is created during construction.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.base.UserNoteService;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.drawings.service.DrawingsService;
import com.fenvetro.toschart.facade.alertdrawing.AlertDrawingService;
import com.fenvetro.toschart.facade.alertdrawing.StubAlertDrawingService;
import com.fenvetro.toschart.facade.integration.pubsub.DataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.SimpleDataProvider;
import com.fenvetro.toschart.facade.integration.pubsub.ValueType;
import com.fenvetro.toschart.facade.sharing.StubSharingService;
import com.fenvetro.toschart.model.StubDrawingsService;
import com.fenvetro.toschart.script.DefaultScriptConfigurationProvider;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

/**
 * Configuration and services provider.
 */
public abstract class ConfigurationProvider {

    /**
     * Each field stays null until its getter first runs, then holds the cached service.
     */
    private ScriptEditorConfigurationProvider scriptEditorConfigurationProvider;
    private ScriptConfigurationProvider scriptStorage;
    private OrderAlertService orderAlertService;
    private ExternalUiService externalUiService;
    private MarketConfigurationService marketConfigurationService;
    private ChartSharingService chartSharingService;
    private AlertDrawingService alertDrawingService;
    private SetConfigurationProvider setConfigurationProvider;
    private UserInfoProvider userInfoProvider;
    private UserNoteService userNoteService;
    private DrawingsService drawingsService;
    private DescriberClientService describerClientService;
    private ChartingClickStreamReporter clickStreamReporter;
    private UserScriptsStorage userScriptsStorage;

    /**
     * Because registration goes through getMarketConfigurationService, an override of
     * createMarketConfigurationService runs while this constructor is still executing, before any
     * subclass field initialisers.
     */
    protected ConfigurationProvider() {
        // With no other data, DV is 1 for every symbol.
        registerDataProvider(ValueType.DV, new SimpleDataProvider<ValueType, String, Double>(ValueType.DV) {
            @Override
            protected Double getDefaultData(final String symbol) {
                return 1d;
            }
        });

        // The default is ten ticks of the symbol, read at request time: a tick size of 0.00001
        // gives 0.0001.
        registerDataProvider(ValueType.FOREX_MIN_PRICE_INCREMENT, new SimpleDataProvider<ValueType, String, Double>(ValueType.FOREX_MIN_PRICE_INCREMENT) {
            @Override
            protected Double getDefaultData(final String symbol) {
                return (getMarketConfigurationService().getTickSize(symbol)) * 10.0;
            }
        });

        // Registered without overriding getDefaultData, so the default comes from
        // SimpleDataProvider itself.
        registerDataProvider(ValueType.SERIES_VOLATILITY, new SimpleDataProvider<>(ValueType.SERIES_VOLATILITY));

        // NaN marks a missing P&L without implying a zero value.
        registerDataProvider(ValueType.TODAY_PL, new SimpleDataProvider<ValueType, String, Double>(ValueType.TODAY_PL) {
            @Override
            protected Double getDefaultData(final String symbol) {
                return Double.NaN;
            }
        });

        // An empty string is used as the default active contract for any symbol.
        registerDataProvider(ValueType.ACTIVE_CONTRACT, new SimpleDataProvider<ValueType, String, String>(ValueType.ACTIVE_CONTRACT) {
            @Override
            protected String getDefaultData(final String symbol) {
                return "";
            }
        });

        // Called last, so an override sees the default data providers already registered.
        registerSymbolLogoProvider();
    }

    /**
     * Also runs inside the constructor, so an override cannot rely on subclass fields being set
     * yet.
     */
    protected void registerSymbolLogoProvider() {
        //empty method. to be overridden by client
    }


    /**
     * Passes the registration on to the market configuration service's subscription central,
     * creating that service on first use.
     */
    public <P, D> void registerDataProvider(final ValueType id, final DataProvider<ValueType, P, D> dataProvider) {
        getMarketConfigurationService().getSubscriptionCentral().registerDataProvider(id, dataProvider);
    }

    /**
     * Unlike the other getters, this cache can be replaced through
     * assignScriptEditorConfigurationProvider.
     */
    public ScriptEditorConfigurationProvider takeScriptEditorConfigurationProvider() {
        if (scriptEditorConfigurationProvider == null) {
            scriptEditorConfigurationProvider = createScriptEditorConfigurationProvider();
        }
        return scriptEditorConfigurationProvider;
    }

    protected abstract ScriptEditorConfigurationProvider createScriptEditorConfigurationProvider();

    /**
     * Replaces the cached instance; passing null makes the next take call create a new one through
     * the factory.
     */
    public void assignScriptEditorConfigurationProvider(final ScriptEditorConfigurationProvider provider) {
        scriptEditorConfigurationProvider = provider;
    }

    public ScriptConfigurationProvider getScriptStorage() {
        if (scriptStorage == null) {
            scriptStorage = createScriptStorage();
        }
        return scriptStorage;
    }

    /**
     * Each provider gets its own new DefaultScriptConfigurationProvider unless this is overridden.
     */
    protected ScriptConfigurationProvider createScriptStorage() {
        return new DefaultScriptConfigurationProvider();
    }

    public ChartSharingService getSharingService() {
        if (chartSharingService == null) {
            chartSharingService = createChartSharingService();
        }
        return chartSharingService;
    }

    protected ChartSharingService createChartSharingService() {
        // Returns a shared stub instance rather than a new one.
        return StubSharingService.getInstance();
    }

    /**
     * Final, so subclasses change the service only through createExternalUiService; the default is
     * a DefaultExternalUIService.
     */
    public final ExternalUiService getExternalUiService() {
        if (externalUiService == null) {
            externalUiService = createExternalUiService();
        }
        return externalUiService;
    }

    protected ExternalUiService createExternalUiService() {
        return new DefaultExternalUIService();
    }

    /**
     * The constructor calls this indirectly, so the cached service already exists by the time the
     * object is constructed.
     */
    public final MarketConfigurationService getMarketConfigurationService() {
        if (marketConfigurationService == null) {
            marketConfigurationService = createMarketConfigurationService();
        }
        return marketConfigurationService;
    }

    /**
     * Default service used when subclasses do not override this factory.
     */
    protected MarketConfigurationService createMarketConfigurationService() {
        return new DefaultMarketConfigurationService();
    }

    public OrderAlertService getOrderAlertService() {
        if (orderAlertService == null) {
            orderAlertService = createOrderAlertService();
        }
        return orderAlertService;
    }

    protected OrderAlertService createOrderAlertService() {
        return new DefaultOrderAlertService();
    }

    public final SetConfigurationProvider getSetConfigurationProvider() {
        if (setConfigurationProvider == null) {
            setConfigurationProvider = createSetConfigurationProvider();
        }
        return setConfigurationProvider;
    }

    protected abstract SetConfigurationProvider createSetConfigurationProvider();

    public AlertDrawingService getAlertDrawingService() {
        if (alertDrawingService == null) {
            alertDrawingService = createAlertDrawingService();
        }
        return alertDrawingService;
    }

    protected AlertDrawingService createAlertDrawingService() {
        return StubAlertDrawingService.getInstance();
    }

    public final UserInfoProvider getUserInfoProvider() {
        if (userInfoProvider == null) {
            userInfoProvider = createUserInfoProvider();
        }
        return userInfoProvider;
    }

    protected abstract UserInfoProvider createUserInfoProvider();

    public final UserNoteService getUserNoteService() {
        if (userNoteService == null) {
            userNoteService = createUserNoteService();
        }
        return userNoteService;
    }

    protected abstract UserNoteService createUserNoteService();

    public final DrawingsService getDrawingsService() {
        if (drawingsService == null) {
            drawingsService = createDrawingsService();
        }
        return drawingsService;
    }

    protected DrawingsService createDrawingsService() {
        return StubDrawingsService.INSTANCE;
    }

    public final DescriberClientService getDescriberClientService() {
        if (describerClientService == null) {
            describerClientService = createDescriberClientService();
        }
        return describerClientService;
    }

    /**
     * The default reports the describer as disabled, returns a null service and puts no cap on
     * description parts.
     */
    protected DescriberClientService createDescriberClientService() {
        return new DescriberClientService() {
            @Override
            public DescriberService getDescriberService() {
                return null;
            }

            @Override
            public boolean isDescriberEnabled() {
                return false;
            }

            @Override
            public int getDescriptionPartsLimit() {
                // Integer.MAX_VALUE means there is no effective limit.
                return Integer.MAX_VALUE;
            }
        };
    }

    public final ChartingClickStreamReporter getClickStreamReporter() {
        if (clickStreamReporter == null) {
            clickStreamReporter = createClickStreamReporter();
        }
        return clickStreamReporter;
    }

    protected ChartingClickStreamReporter createClickStreamReporter() {
        // The default reporter drops every event.
        return (reporterName, pageName, data) -> {/*do nothing*/};
    }

    /**
     * Final, like the other getters for services with abstract factories; every subclass must
     * supply the storage.
     */
    public final UserScriptsStorage getUserScriptsStorage() {
        if (userScriptsStorage == null) {
            userScriptsStorage = createUserScriptsStorage();
        }
        return userScriptsStorage;
    }

    protected abstract UserScriptsStorage createUserScriptsStorage();
}
