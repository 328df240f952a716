/*
 * Wraps a chart component in a panel that shows a textual description of the chart's current
 * subscription, fetched asynchronously from a lazily obtained DescriberService. Chart data-state
 * events, settings changes, the panel's buttons and two one-shot Swing timers all lead into
 * updateDescription. It cancels any pending request, runs the call on the injected executor and
 * hands the result back on the Swing event thread to receiveResponse. A nested controller combines
 * the visibility setting, chart-state permission, available space and last result to decide
 * whether the panel is shown. wrapChart must run first, because the settings and chart-state
 * handlers do nothing until the controller it creates exists. Visibility settings are persisted as
 * JSON through the Storable methods.
 */
package com.fenvetro.toschart.describer.client;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.ChartingClickStreamReporter;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.core.runtime.ChartDataStateType;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.api.Description;
import com.fenvetro.toschart.describer.api.DescriptionPiece;
import com.fenvetro.toschart.describer.client.api.DescriberChartStateOwner;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;
import com.fenvetro.toschart.describer.client.api.DescriberLafOwner;
import com.fenvetro.toschart.describer.client.api.DescriberMixinSettings;
import com.fenvetro.toschart.describer.client.api.DescriberMixinSettingsController;
import com.fenvetro.toschart.describer.client.api.DescriberStudyController;
import com.fenvetro.toschart.describer.client.api.DescriberStudyInfo;
import com.fenvetro.toschart.describer.client.api.DescriberUiNotificationsService;
import com.fenvetro.toschart.describer.client.ui.DescriberPanel;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.dxfeed.promise.Promise;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

import static com.fenvetro.toschart.describer.client.api.DescriberMixinSettings.Visibility.HIDE_PANEL;
import static com.fenvetro.toschart.describer.client.api.DescriberMixinSettings.Visibility.SHOW_PANEL;

/**
 * Chart decorator that owns the describer panel, the request lifecycle and the timers that pace
 * updates; its state fields are read and written from Swing callbacks, while only the service
 * lookup and the remote call run on the executor.
 */
public class DescriberMixin<L extends DescriberLafOwner> extends WholeComponentMixin<L> implements Storable {

    private static final Logging log = Logging.getLogging(DescriberMixin.class);
    // Event text visible on UI
    private static final String ERROR_MESSAGE = "Could not get description from service";
    // Constants for manual and automatic updates of describer
    private static final long MINIMUM_DELAY = Duration.ofMinutes(1).toMillis();
    private static final long MAXIMUM_DELAY = Duration.ofMinutes(5).toMillis();
    /**
     * How long manual updates stay disabled after a request completes; the allowance timer fires
     * once after this delay.
     */
    private static final long DISABLE_MANUAL_UPDATE_TIMEOUT = Duration.ofSeconds(10).toMillis();
    /**
     * Serializes and deserializes DescriberMixinSettings for getState and applyState.
     */
    private static final Gson STATE_ENCODER = new GsonBuilder().create();
    /**
     * Key under which this mixin's state is stored, returned by getId.
     */
    private static final String PERSISTENCE_ID = "DescriberMixin";
    private final DescriberClientService clientService;
    private final DescriberStudyController studyController;
    private final RegularSubscriptionProvider subscriptionProvider;
    private final DescriberMixinSettingsController settingsController;
    private final DescriberUiNotificationsService notificationsService;
    /**
     * One-shot timer whose delay is reset after every received description by
     * launchAutoUpdateTimer, so each successful or failed response schedules exactly one automatic
     * refresh.
     */
    private final Timer autoUpdateTimer;
    // A manual update can only be done if there is no waiting for a response from service.
    // This timer guaranties that
    private final Timer manualUpdateAllowanceTimer;
    private final DescriberChartStateOwner describerChartStateOwner;
    /**
     * Runs both the service call in sendRequest and the promise completion callback, keeping them
     * off the Swing thread.
     */
    private final ExecutorService executor;
    // Lazy initialized DescriberService
    private volatile DescriberService service;
    // The presence of this promise means that a request to service is already pending
    private CompletableFuture<Description> outgoingRequest;
    // Allows or denies manual update
    private boolean isManualUpdateAllowed = true;
    // Component for checking if there is enough space for mixin
    private DescriberVisibilityController describerVisibilityController;
    /**
     * Passed to each DescriberPanel built by createDescriberRootPanel, including panels rebuilt
     * after a LaF change.
     */
    private final String tlcUrl;
    // Necessary to update mixin's UI in case of LaF-change
    private final Supplier<DescriberLafOwner> lafOwnerSupplier;
    /**
     * Built around the given click-stream reporter and shared with every DescriberPanel, so panel
     * and mixin events go to the same reporter.
     */
    private final DescriberClickStreamReporter describerClickStreamReporter;
    // Component holding the chart and the describer panel
    private JPanel wrapper;
    // Panel of Describe mixin, describes resulting chart
    private DescriberPanel describerPanel;
    // These fields are needed to support LaF change
    // (i.e. when LaF changes, rootPanel must be recreated and these fields are needed to be set for a new panel)
    private Description recentDescription;
    private RegularSubscriptionKey recentSubscriptionKey;
    private LocalDateTime recentTimestamp;
    private List<DescriberStudyInfo> recentStudies = new ArrayList<>();
    /**
     * Tick size and time zone providers are held only to be handed to each new DescriberPanel.
     */
    private final TickSizeProvider tickSizeProvider;
    private final TimeZoneProvider timeZoneProvider;

    public DescriberMixin(DescriberClientService clientService,
        RegularSubscriptionProvider subscriptionProvider,
        DescriberMixinSettingsController settingsController,
        DescriberChartStateOwner describerChartStateOwner,
        TickSizeProvider tickSizeProvider,
        DescriberStudyController studyController,
        ExecutorService executor,
        String tlcUrl,
        DescriberUiNotificationsService notificationsService,
        Supplier<DescriberLafOwner> lafOwnerSupplier,
        ChartingClickStreamReporter clickStreamReporter,
        TimeZoneProvider timeZoneProvider) {

        // Every dependency except the click-stream reporter is checked for null up front, so later
        // code never tests them.
        this.clientService = Objects.requireNonNull(clientService, "clientService");
        this.studyController = Objects.requireNonNull(studyController, "studyController");
        this.subscriptionProvider = Objects.requireNonNull(subscriptionProvider, "subscriptionProvider");
        this.settingsController = Objects.requireNonNull(settingsController, "settingsController");
        // Registered before wrapChart; onSettingsChange ignores calls until the visibility
        // controller exists.
        this.settingsController.addSettingsChangeListener(this::onSettingsChange);
        this.describerChartStateOwner = Objects.requireNonNull(describerChartStateOwner, "describerChartStateOwner");
        this.tickSizeProvider = Objects.requireNonNull(tickSizeProvider, "tickSizeProvider");
        this.timeZoneProvider = Objects.requireNonNull(timeZoneProvider, "timeZoneProvider");
        this.executor = Objects.requireNonNull(executor, "executor");
        this.notificationsService = Objects.requireNonNull(notificationsService, "notificationsService");
        this.lafOwnerSupplier = Objects.requireNonNull(lafOwnerSupplier, "lafOwnerSupplier");
        this.tlcUrl = Objects.requireNonNull(tlcUrl, "tlcUrl");
        this.describerClickStreamReporter = new DescriberClickStreamReporter(clickStreamReporter);
        // The panel is created eagerly so that wrapChart and the chart-state handlers can use it;
        // a LaF change replaces it later.
        this.describerPanel = createDescriberRootPanel(lafOwnerSupplier.get());
        // Both timers are non-repeating: the auto-update delay is recomputed per response and the
        // allowance timer is started once per completed request.
        autoUpdateTimer = new Timer((int) MINIMUM_DELAY, ignored -> automaticUpdate());
        autoUpdateTimer.setRepeats(false);
        manualUpdateAllowanceTimer = new Timer((int) DISABLE_MANUAL_UPDATE_TIMEOUT, ignored -> allowManualUpdate());
        manualUpdateAllowanceTimer.setRepeats(false);
        describerChartStateOwner.addLafListener(this::lafChanged);
    }

    /**
     * Returns a completion callback that cancels the service promise whenever the future finishes
     * with any throwable, so cancelling the future also cancels the underlying request.
     */
    private static <T, R> BiConsumer<T, Throwable> propagateCancellationToUnderlying(Promise<R> p) {
        return (ignored, throwable) -> {
            if (throwable != null) {
                p.cancel();
            }
        };
    }

    /**
     * Collects study links from a successful description, looking only at the first
     * descriptionPartsLimit groups of pieces. For example, with limit 2 and pieces [[text, tlc A],
     * [tlc B], [tlc C]], the result is A and B. A failure yields an empty list, which disables the
     * add-studies button.
     */
    private static List<DescriberStudyInfo> extractStudies(Description description, int descriptionPartsLimit) {
        return description.match(
            success -> success.getPieces().stream()
                .limit(descriptionPartsLimit)
                .flatMap(Collection::stream)
                .filter(piece -> piece.match(
                    plainTextPiece -> false,
                    doubleValuePiece -> false,
                    linkPiece -> false,
                    tlcLinkPiece -> true))
                .map(piece -> (DescriptionPiece.TlcLinkPiece) piece)
                .map(DescriberMixin::createDescriberStudyInfo)
                .collect(Collectors.toList()),
            failure -> Collections.emptyList()
        );
    }

    /**
     * Copies the study id and its simple and named input values from a TLC link piece.
     */
    private static DescriberStudyInfo createDescriberStudyInfo(DescriptionPiece.TlcLinkPiece piece) {
        return new DescriberStudyInfo(piece.getStudyId(), piece.getSimpleInputValues(), piece.getNamedInputValues());
    }

    /**
     * Every chart data-state change is routed to onChartDataStateUpdate.
     */
    @Override
    public void registerListeners(Subscribable<ChartDataState> chartDataStateObservable) {
        chartDataStateObservable.addListener(this::onChartDataStateUpdate);
    }

    /**
     * On HAS_DATA a fresh description is requested. On any other state the panel is cleared and
     * shows a loading indicator, and manual update stays disabled until a response arrives and the
     * allowance timer fires. Nothing happens when the describer is disabled, the chart state is
     * disallowed or the panel is hidden by settings.
     */
    private void onChartDataStateUpdate(ChartDataState chartDataState) {
        if (!clientService.isDescriberEnabled()) return;

        // A pending automatic update is dropped on every state change; a new one is scheduled only
        // after the next response.
        autoUpdateTimer.stop();
        if (!checkChartState() || settingsController.getDescriberMixinSettings().getVisibility() == HIDE_PANEL) {
            return;
        }

        if (chartDataState.getType() == ChartDataStateType.HAS_DATA) {
            log.info("Chart received data. Getting description for the first time.");
            updateDescription();
        } else {
            describerPanel.clearDescription();
            describerPanel.turnButtonIntoLoadingIndicator();
            isManualUpdateAllowed = false;
            if (chartDataState.getType() == ChartDataStateType.WAITING_FOR_DATA) {
                describerPanel.setPlaceholder(StringConstants.WAITING_FOR_DATA);
                describerVisibilityController.onLoading();
            }
        }
    }

    /**
     * Forwards settings to the visibility handling once wrapChart has created the visibility
     * controller.
     */
    private void onSettingsChange(DescriberMixinSettings describerMixinSettings) {
        // We might receive initial settings before we actually show describer
        // This check is used for ignoring such settings for now as long as we defer showing describer to after
        // chart gets his data
        if (describerVisibilityController == null) return;
        log.info("Settings changed: " + describerMixinSettings);
        handleVisibilitySettingsChange(describerMixinSettings);
    }

    /**
     * The old visibility is read before the controller takes the new settings, so the transition
     * can be detected. HIDE stops auto-updates. HIDE to SHOW fetches a fresh description and
     * reports that the panel was enabled. SHOW to SHOW counts as the update button and goes
     * through manualUpdate, so it respects the manual update allowance.
     */
    private void handleVisibilitySettingsChange(DescriberMixinSettings describerMixinSettings) {
        DescriberMixinSettings.Visibility oldVisibility = describerVisibilityController.settings.getVisibility();
        DescriberMixinSettings.Visibility newVisibility = describerMixinSettings.getVisibility();
        describerVisibilityController.onSettingsChange(describerMixinSettings);

        if (newVisibility == HIDE_PANEL) {
            autoUpdateTimer.stop();
        } else if ((oldVisibility == HIDE_PANEL) && (newVisibility == SHOW_PANEL)) {
            updateDescription();
            RegularSubscriptionKey subscription = subscriptionProvider.getSubscriptionKey();
            describerClickStreamReporter.panelEnabled(subscription);
        } else if ((oldVisibility == SHOW_PANEL) && (newVisibility == SHOW_PANEL)) {
            manualUpdate();
            describerClickStreamReporter.updateButtonActivated();
        }
    }

    /**
     * Wired to the panel's hide action; the resulting settings change reaches onSettingsChange
     * through the controller listener.
     */
    private void hideDescriberPanel() {
        settingsController.setVisibility(HIDE_PANEL);
    }

    /**
     * Runs on the Swing thread and needs the visibility controller, which exists on every path
     * that reaches it after wrapChart. It returns early when the describer is disabled or the
     * subscription has an empty symbol.
     */
    private void updateDescription() {
        if (!clientService.isDescriberEnabled()) return;
        RegularSubscriptionKey subscription = subscriptionProvider.getSubscriptionKey();
        if (subscription.getSymbol().toString().isEmpty()) return;

        describerPanel.turnButtonIntoLoadingIndicator();
        isManualUpdateAllowed = false;
        describerVisibilityController.onLoading();
        // Taken before the request, so the displayed timestamp reflects when the description was
        // requested, not when it arrived.
        LocalDateTime requestStartTimestamp = LocalDateTime.now();

        CompletableFuture<Description> descriptionFuture = new CompletableFuture<>();

        // Only one request is pending at a time; the previous future is cancelled, which also
        // cancels its service promise through propagateCancellationToUnderlying.
        cancelPreviousRequest();
        outgoingRequest = descriptionFuture;

        CompletableFuture.runAsync(() -> sendRequest(subscription, descriptionFuture), executor);

        // Completion handling is posted to the Swing event queue, so receiveResponse and the
        // outgoingRequest check run on the same thread that set it. outgoingRequest is cleared
        // only if no newer request replaced it; a cancelled old request leaves the newer one in
        // place.
        descriptionFuture.whenCompleteAsync((description, throwable) -> {
            if (outgoingRequest == descriptionFuture) {
                outgoingRequest = null;
            }
            receiveResponse(subscription, requestStartTimestamp, description, throwable);
        }, SwingUtilities::invokeLater);
    }

    /**
     * Executor-side half of a request; it skips the work if the future was already cancelled
     * before the task ran.
     */
    private void sendRequest(RegularSubscriptionKey subscription, CompletableFuture<Description> descriptionFuture) {
        if (descriptionFuture.isDone()) return;

        // Double-checked lazy initialization on the volatile field, so only one thread obtains the
        // service and others see it once it is set.
        if (service == null) {
            synchronized (this) {
                if (service == null) {
                    service = clientService.getDescriberService();
                }
            }
        }
        // When no service can be obtained, the future completes with null, so receiveResponse
        // shows nothing but still restarts the manual-update allowance.
        if (service == null) {
            log.warn("Could not initialize DescriberService.");
            descriptionFuture.complete(null);
            return;
        }

        Promise<Description> descriptionPromise = service.describe(
            subscription.getSymbol().toString(),
            subscription.getPeriod(),
            subscription.getRange());

        descriptionFuture.whenComplete(propagateCancellationToUnderlying(descriptionPromise));

        // Once the promise has been cancelled or failed, the later complete call has no effect,
        // because a CompletableFuture keeps its first completion.
        descriptionPromise.whenDoneAsync(p -> {
            if (p.isCancelled()) {
                descriptionFuture.cancel(true);
            }
            if (p.hasException()) {
                descriptionFuture.completeExceptionally(p.getException());
            }
            // if promise is cancelled then null is returned
            descriptionFuture.complete(p.getResult());
        }, executor);
    }

    /**
     * Applies a finished request on the Swing thread. A non-null description updates the panel,
     * the study list and the auto-update schedule, but only if the subscription has not changed
     * meanwhile. A CancellationException is logged quietly, and any other throwable shows
     * ERROR_MESSAGE.
     */
    private void receiveResponse(RegularSubscriptionKey subscription,
        LocalDateTime requestStartTimestamp,
        Description description,
        Throwable throwable) {

        if (description != null) {
            // Saving this stuff in case there is a LaF change and we need to reuse it
            recentDescription = description;
            recentSubscriptionKey = subscription;
            recentTimestamp = requestStartTimestamp;

            // outdated description is not relevant
            if (!Objects.equals(subscriptionProvider.getSubscriptionKey(), subscription)) {
                log.info("Description for old subscription arrived: " + subscription);
                return;
            }
            // Success or failure of the description only sets the controller's result status; both
            // kinds are then passed to the panel to render.
            description.accept(success -> {
                log.info("Description.Success arrived for " + subscription);
                describerVisibilityController.onSuccess();
            }, failure -> {
                log.info("Could not describe: " + subscription + ". Got error:\n" + failure.getMessage());
                describerVisibilityController.onError();
            });
            describerPanel.setDescription(description, subscription.getSymbol().getBaseSymbol());
            describerPanel.setTimestamp(requestStartTimestamp);
            recentStudies = extractStudies(description, clientService.getDescriptionPartsLimit());
            describerPanel.setAddStudiesButtonEnabled(!recentStudies.isEmpty());
            // A failed description also schedules the next automatic update.
            launchAutoUpdateTimer(subscription.getPeriod().getValue());
            // Deferred to a later event so the height check sees the panel's size after it lays
            // out the new content.
            SwingUtilities.invokeLater(describerVisibilityController::checkHeight);
        }

        // The allowance timer starts after every completed request that no newer pending request
        // has replaced, so manual update is re-enabled 10 seconds later.
        if (outgoingRequest == null) {
            log.info(String.format("Manual update will be allowed after %d millis.",
                manualUpdateAllowanceTimer.getDelay()));
            manualUpdateAllowanceTimer.start();
        }

        // A null description with no throwable, as when the service is unavailable, ends here with
        // no UI change.
        if (throwable == null) return;

        if (throwable instanceof CancellationException) {
            log.info(String.format("Request for %s has been cancelled.", subscription));
            return;
        }

        log.warn(ERROR_MESSAGE, throwable);
        describerVisibilityController.onError();
        describerPanel.setError(ERROR_MESSAGE);
        describerPanel.setTimestamp(requestStartTimestamp);
    }

    /**
     * Cancelling the future triggers its whenCompleteAsync handler with a CancellationException,
     * which only logs.
     */
    private void cancelPreviousRequest() {
        if (outgoingRequest != null) {
            outgoingRequest.cancel(true);
            outgoingRequest = null;
        }
    }

    /**
     * Timer callback; it refreshes even if manual update is disabled, since it bypasses
     * manualUpdate.
     */
    private void automaticUpdate() {
        log.info(String.format("Automatic update after delay of %d millis.", autoUpdateTimer.getDelay()));
        updateDescription();
    }

    /**
     * Shared by the panel's update button and the SHOW to SHOW settings transition; it is ignored
     * while a request is in flight or the allowance delay has not passed.
     */
    private void manualUpdate() {
        if (!isManualUpdateAllowed) {
            log.info("Manual update is not allowed yet. Wait please.");
            return;
        }
        log.info("Manual update.");
        updateDescription();
    }

    /**
     * Clamps the chart period between one and five minutes: a 30-second period gives 60000 ms, 2
     * minutes gives 120000 ms, and one day gives 300000 ms. restart replaces any timer that is
     * already scheduled.
     */
    private void launchAutoUpdateTimer(long periodMillis) {
        int delay = (int) Math.max(Math.min(periodMillis, MAXIMUM_DELAY), MINIMUM_DELAY);
        autoUpdateTimer.setDelay(delay);
        autoUpdateTimer.setInitialDelay(delay);
        autoUpdateTimer.restart();
        log.info(String.format("Waiting for an automatic update with delay %d millis.", delay));
    }

    /**
     * Fires once, the allowance delay after the last completed request, and re-enables both the
     * flag and the panel's button.
     */
    private void allowManualUpdate() {
        log.info(String.format("Allowing manual update after %d millis.", manualUpdateAllowanceTimer.getDelay()));
        isManualUpdateAllowed = true;
        describerPanel.allowUpdate();
    }

    /**
     * Adds the studies from the most recent current description and reports each study id to
     * click-stream.
     */
    private void addStudiesToChart() {
        studyController.addDescriberStudies(recentStudies);
        recentStudies.forEach(studyInfo -> describerClickStreamReporter.studyAddedToChart(studyInfo.getId()));
    }

    /**
     * When the describer is disabled the chart is returned unwrapped, and the controller stays
     * null, so every handler guarded on it does nothing. Otherwise the chart goes in the centre
     * with the describer panel above it. A chart-state listener is added so permission changes
     * re-check visibility.
     */
    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, L lafOwner) {
        if (!clientService.isDescriberEnabled()) return new CloseableBufferedComponent(chart);

        // Panel for chart and describer panel
        wrapper = new JPanel(new BorderLayout());
        wrapper.add(chart, BorderLayout.CENTER);
        describerVisibilityController = new DescriberVisibilityController(wrapper, describerPanel, notificationsService);
        wrapper.addComponentListener(describerVisibilityController);
        wrapper.add(describerPanel, BorderLayout.NORTH);
        describerChartStateOwner.addChartStateListener(this::checkChartState);

        return new CloseableBufferedComponent(wrapper);
    }

    /**
     * Builds a panel for the given LaF and restores the last description, study button state and
     * timestamp, so a rebuilt panel shows the same content as before.
     */
    private DescriberPanel createDescriberRootPanel(DescriberLafOwner lafOwner) {
        DescriberPanel panel = new DescriberPanel(
            tlcUrl,
            lafOwner,
            this::manualUpdate,
            this::hideDescriberPanel,
            this::addStudiesToChart,
            describerClickStreamReporter,
            tickSizeProvider,
            timeZoneProvider);

        panel.setDescriptionPartsLimit(clientService.getDescriptionPartsLimit());

        if (recentDescription != null && recentSubscriptionKey != null) {
            panel.setDescription(recentDescription, recentSubscriptionKey.getSymbol().getBaseSymbol());
            panel.setAddStudiesButtonEnabled(!recentStudies.isEmpty());
        }
        if (recentTimestamp != null) {
            panel.setTimestamp(recentTimestamp);
        }

        return panel;
    }

    /**
     * Swaps the panel in the wrapper's NORTH slot; the caller must assign the result to
     * describerPanel.
     */
    private DescriberPanel replaceRootPanel() {
        DescriberPanel newRootPanel = createDescriberRootPanel(lafOwnerSupplier.get());
        wrapper.remove(describerPanel);
        wrapper.add(newRootPanel, BorderLayout.NORTH);
        return newRootPanel;
    }

    /**
     * Builds a controller bound to the current describerPanel and copies its statuses and
     * settings, so visibility decisions carry over. nextShowArea is not copied and starts at -1.
     */
    private DescriberVisibilityController replaceVisibilityController() {
        DescriberVisibilityController newController = new DescriberVisibilityController(wrapper,
            describerPanel,
            notificationsService);
        newController.settings = describerVisibilityController.settings;
        newController.resultStatus = describerVisibilityController.resultStatus;
        newController.heightStatus = describerVisibilityController.heightStatus;
        newController.stateStatus = describerVisibilityController.stateStatus;
        wrapper.removeComponentListener(describerVisibilityController);
        wrapper.addComponentListener(newController);
        return newController;
    }

    /**
     * The panel must be replaced before the controller, because replaceVisibilityController binds
     * the controller to the describerPanel field.
     */
    private void lafChanged() {
        if (clientService.isDescriberEnabled()) {
            describerPanel = replaceRootPanel();
            describerVisibilityController = replaceVisibilityController();
        }
    }

    /**
     * Returns false before wrapChart. Otherwise it updates the controller's chart-state status and
     * stops auto-updates when the describer is not allowed for the chart's state.
     */
    private boolean checkChartState() {
        if (describerVisibilityController == null) return false;
        if (!describerChartStateOwner.isDescriberAllowed()) {
            describerVisibilityController.wrongChartState();
            autoUpdateTimer.stop();
            return false;
        } else {
            describerVisibilityController.okChartState();
            return true;
        }
    }

    // Storable interface
    // ------------------------------------------------------------------------------------------

    @Override
    public @NotNull String getState() {
        // Only the mixin settings are persisted, not the description or timers.
        return STATE_ENCODER.toJson(settingsController.getDescriberMixinSettings());
    }

    /**
     * A parse exception or a null result from Gson both fall back to default settings, so the
     * controller always receives a non-null settings object.
     */
    @Override
    public void applyState(@NotNull final String state) {
        DescriberMixinSettings saved = null;
        try {
            saved = STATE_ENCODER.fromJson(state, DescriberMixinSettings.class);
        } catch (JsonParseException e) {
            log.warn("Could not parse JSON: " + state, e);
        }
        if (saved != null) {
            settingsController.setDescriberMixinSettings(saved);
        } else {
            log.warn("Could not parse DescriberMixinSettings. Fallback to default.");
            settingsController.setDescriberMixinSettings(new DescriberMixinSettings());
        }
    }

    @Override
    public @NotNull String getId() {
        return PERSISTENCE_ID;
    }

    // ------------------------------------------------------------------------------------------

    private static class DescriberVisibilityController extends ComponentAdapter {

        /**
         * The panel hides once the wrapper's area is at most this many times the panel's area.
         */
        private static final int HIDING_RATIO = 4;
        /**
         * Extra margin on the re-show threshold, so the panel does not flicker between hidden and
         * shown near the boundary.
         */
        private static final float HEURISTIC_MULT = 1.02f;
        private final JPanel wrapper;
        private final DescriberPanel describerRootPanel;
        private final DescriberUiNotificationsService notificationsService;
        /**
         * Wrapper area that must be exceeded before a space-hidden panel is shown again; -1 means
         * no threshold has been recorded yet.
         */
        private int nextShowArea = -1;
        private DescriberMixinSettings settings = new DescriberMixinSettings();
        private HeightStatus heightStatus = HeightStatus.ENOUGH_SPACE;
        private ResultStatus resultStatus = ResultStatus.LOADING;
        /**
         * Null until the first chart-state check; neither showing branch of updateVisibility
         * matches null, so the panel stays hidden until then.
         */
        private ChartStateStatus stateStatus;

        /**
         * Also registered as the wrapper's component listener, so resizes trigger checkHeight.
         */
        public DescriberVisibilityController(JPanel wrapper,
            DescriberPanel describerRootPanel,
            DescriberUiNotificationsService notificationsService) {
            this.wrapper = wrapper;
            this.describerRootPanel = describerRootPanel;
            this.notificationsService = notificationsService;
        }

        void onLoading() {
            setResultStatus(ResultStatus.LOADING);
        }

        void onSuccess() {
            setResultStatus(ResultStatus.SUCCESS);
        }

        void onError() {
            setResultStatus(ResultStatus.ERROR);
        }

        void wrongChartState() {
            log.debug("Disallowed chart state.");
            stateStatus = ChartStateStatus.DISALLOWED;
            updateVisibility();
        }

        void okChartState() {
            log.debug("Allowed chart state.");
            stateStatus = ChartStateStatus.ALLOWED;
            updateVisibility();
        }

        void onSettingsChange(DescriberMixinSettings describerMixinSettings) {
            settings = describerMixinSettings;
            updateVisibility();
        }

        /**
         * An ERROR is not replaced by LOADING, so after a failure the panel stays hidden while the
         * next request loads, until a SUCCESS or another ERROR arrives.
         */
        private void setResultStatus(ResultStatus resultStatus) {
            if (this.resultStatus == ResultStatus.ERROR && resultStatus == ResultStatus.LOADING) return;
            this.resultStatus = resultStatus;
            updateVisibility();
        }

        @Override
        public void componentResized(ComponentEvent e) {
            checkHeight();
        }

        /**
         * Compares areas with hysteresis. For example, with the panel at 800x100 (80000) and
         * HIDING_RATIO 4, the limit is 320000. A wrapper at 800x600 (480000) keeps the panel,
         * while 800x300 (240000) hides it and sets nextShowArea to 326400. After that the panel
         * returns only when the wrapper area exceeds 326400 and the width reaches the panel's
         * minimum width.
         */
        private void checkHeight() {
            int wrapperArea = wrapper.getHeight() * wrapper.getWidth();
            int describerArea = describerRootPanel.getHeight() * describerRootPanel.getWidth();
            int minWidth = describerRootPanel.getMinimumSize().width;
            int width = wrapper.getWidth();

            if (describerRootPanel.isVisible() && (wrapperArea <= describerArea * HIDING_RATIO || width < minWidth)) {
                // This means that describer panel must be hidden
                heightStatus = HeightStatus.NOT_ENOUGH_SPACE;
                nextShowArea = (int) (describerArea * HIDING_RATIO * HEURISTIC_MULT);
            } else if (!describerRootPanel.isVisible()
                && (nextShowArea == -1 || wrapperArea > nextShowArea)
                && width >= minWidth) {
                // This means that describer panel must be shown
                heightStatus = HeightStatus.ENOUGH_SPACE;
            }
            updateVisibility();
        }

        /**
         * Shows the panel only when settings say SHOW, the chart state is allowed, there is enough
         * space and the result is SUCCESS or LOADING. The not-enough-space notification is raised
         * only when a successful description is hidden for lack of space. Every other combination
         * hides the panel and clears that notification.
         */
        private void updateVisibility() {
            if (settings.getVisibility() == SHOW_PANEL
                && stateStatus == ChartStateStatus.ALLOWED
                && heightStatus == HeightStatus.NOT_ENOUGH_SPACE
                && resultStatus == ResultStatus.SUCCESS) {

                describerRootPanel.setVisible(false);
                notificationsService.notifyNotEnoughSpace();

            } else if (settings.getVisibility() == SHOW_PANEL
                && stateStatus == ChartStateStatus.ALLOWED
                && heightStatus == HeightStatus.ENOUGH_SPACE
                && (resultStatus == ResultStatus.SUCCESS || resultStatus == ResultStatus.LOADING)) {

                describerRootPanel.setVisible(true);
                notificationsService.clearNotEnoughSpace();

            } else {

                // Checked only when JVM assertions are enabled.
                assert !(resultStatus == ResultStatus.SUCCESS
                    && stateStatus != ChartStateStatus.DISALLOWED
                    && settings.getVisibility() == SHOW_PANEL);

                describerRootPanel.setVisible(false);
                notificationsService.clearNotEnoughSpace();
            }
        }

        /**
         * Whether the last checkHeight found room for the panel in the wrapper.
         */
        private enum HeightStatus {
            ENOUGH_SPACE, NOT_ENOUGH_SPACE
        }

        /**
         * Outcome of the latest description request; it starts as LOADING.
         */
        private enum ResultStatus {
            LOADING, SUCCESS, ERROR
        }

        /**
         * Whether the chart owner currently allows the describer, as checked by checkChartState.
         */
        private enum ChartStateStatus {
            ALLOWED, DISALLOWED
        }
    }
}
