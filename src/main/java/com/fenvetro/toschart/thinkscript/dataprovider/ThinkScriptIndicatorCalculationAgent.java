/*
 * Queues script addition and removal, recalculation, playback, subscription updates and loopback
 * changes onto the executor from getExecutor(), where they reach the ThinkScript data converter
 * and the base calculation agent. A pending subscription key is set under the agent's monitor in
 * update and cleared when that update's task finishes. It lets repeated updates for the same key
 * be dropped, and it lets listeners built by createSafeCalculationListener suppress results until
 * the new subscription is applied. The data logic listener registered in the constructor
 * re-initializes on expansion changes. close stops calculations, resets API subscriptions and
 * unregisters that listener.
 */
package com.fenvetro.toschart.thinkscript.dataprovider;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.QdExternalDataService;
import com.fenvetro.toschart.base.UserInfoProvider;
import com.fenvetro.toschart.central.ChartMarketCentral;
import com.fenvetro.toschart.central.MarketCentralAgentProvider;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApiAdapter;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;
import com.fenvetro.toschart.thinkscript.dataprovider.concurrent.AsyncDataAccessor;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.integration.StrategyConfigurationProvider;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptDataConverter;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public abstract class ThinkScriptIndicatorCalculationAgent extends AbstractTsCalculationAgent<ThinkscriptIndicatorModel> implements ModelListener<String> {

    private static final Logging log = Logging.getLogging(ThinkScriptIndicatorCalculationAgent.class);

    /**
     * Its proxy goes to the base class, while the real instance is used directly to reset
     * subscriptions; its cache is cleared before every queued update.
     */
    private final AsyncDataAccessor<ThinkscriptApi, ThinkscriptApiAdapter> apiAsyncAccessor;
    /**
     * Key of the update that is queued but not yet finished, or null when none is pending. Writes
     * happen under the agent's monitor, and the field is volatile so the listener decorator can
     * read it without locking.
     */
    private volatile RegularSubscriptionKey pendingSubscription;

    /**
     * Creates calculation agent with {@link UserInfoProvider#VOID} and {@link SubscriptionKeyCompletion#VOID}
     * @param executor           executor to initiate ThinkscriptDataConverter and calculation agent
     * @param marketCentral      DMC facade
     * @param apiAccessor        ThinkscriptAPI async wrapper
     * @param scriptsStorage     ThinkScript scripts storage
     * @param strategyConfigurationProvider configuration provider
     * @param timeSeq time sequence
     */
    protected ThinkScriptIndicatorCalculationAgent(final Executor executor,
            final ChartMarketCentral marketCentral,
            final AsyncDataAccessor<ThinkscriptApi, ThinkscriptApiAdapter> apiAccessor,
            final StrategyConfigurationProvider strategyConfigurationProvider,
            final ScriptsStorage scriptsStorage, TimeSeq timeSeq) {
        // Delegates to the full constructor with no-op user info and subscription key completion.
        this(executor, marketCentral, apiAccessor, strategyConfigurationProvider, scriptsStorage, timeSeq, UserInfoProvider.VOID, SubscriptionKeyCompletion.VOID);
    }

    /**
     * Creates new calculation agent based on ThinkScript implementation
     * @param executor           executor to initiate ThinkscriptDataConverter and calculation agent
     * @param marketCentral      DMC facade
     * @param apiAccessor        ThinkscriptAPI async wrapper
     * @param scriptsStorage     ThinkScript scripts storage
     * @param strategyConfigurationProvider configuration provider
     * @param timeSeq time sequence
     */
    protected ThinkScriptIndicatorCalculationAgent(final Executor executor,
            final ChartMarketCentral marketCentral,
            final AsyncDataAccessor<ThinkscriptApi, ThinkscriptApiAdapter> apiAccessor,
            final StrategyConfigurationProvider strategyConfigurationProvider,
            final ScriptsStorage scriptsStorage, TimeSeq timeSeq,
            UserInfoProvider userInfoProvider,
            SubscriptionKeyCompletion subscriptionKeyCompletion) {
        // The external data service uses the same executor and market central, and the base class
        // gets the accessor's proxy rather than its real instance.
        super(marketCentral, new QdExternalDataService(executor, new MarketCentralAgentProvider(marketCentral)),
            apiAccessor.getProxy(), strategyConfigurationProvider, executor, userInfoProvider, subscriptionKeyCompletion);
        this.apiAsyncAccessor = apiAccessor;
        // Registers for the messages handled by onModelChange; close removes this registration.
        dataLogic.addListener(this);
    }

    @Override
    public void onModelChange(final String messageToSend) {
        // Only the exact message "expansion changed" triggers work; every other message returns
        // here.
        if(!messageToSend.equals("expansion changed")) {
            return;
        }
        // Re-initialization and recalculation run later on the executor, not on the notifying
        // thread.
        getExecutor().execute(this::reinitAndRecalculateData);
    }

    @Override
    @SuppressWarnings("squid:S1181")
    public void addScripts(final Map<ThinkscriptIndicatorModel, ThinkscriptDescription> scripts, final CalculationData calculationData) {
        // All converter work for the new scripts runs on the executor, so the caller returns
        // before the scripts are registered.
        getExecutor().execute(() -> {
            try {
                for(final Map.Entry<ThinkscriptIndicatorModel, ThinkscriptDescription> scriptEntry : scripts.entrySet()) {
                    final ThinkscriptIndicatorModel script = scriptEntry.getKey();
                    // STUDY and STRATEGY both go to addIndicatorModel and THERMO goes to addSwami.
                    // Other types are skipped here but are still passed to onScriptsAddition.
                    switch (script.getType()) {
                        case STUDY:
                        case STRATEGY:
                            getDataConverter().addIndicatorModel(script, scriptEntry.getValue());
                            break;
                        case THERMO:
                            getDataConverter().addSwami(script, scriptEntry.getValue());
                            break;
                        default:
                            // unknown script type - ignore silently
                            break;
                    }
                }
                onScriptsAddition(scripts);
                // The new scripts' sequences are put before calculateData, so their outputs exist
                // when the calculation runs.
                getDataConverter().putAllSeqs(calculationData);
                calculateData();
                // The past-offset check runs only when a subscription exists and its period
                // supports a past offset.
                if (currentSubscriptionKey != null && AggregationUtils.isPastOffsetSupported(currentSubscriptionKey.getPeriod().getPeriod())) {
                    getDataConverter().calculateHistoricalBarsCount();
                    // Read after calculateHistoricalBarsCount, so it reflects the scripts just
                    // added.
                    int pastOffset = historicalBarsState.getCurrent();
                    synchronized (this) {
                        // Re-issues the current key only if the scripts need more history than the
                        // subscription has and no update is pending. For example, an offset of 100
                        // with 250 bars needed calls update. update is synchronized on the same
                        // monitor, so this reentrant call sets the pending key before releasing
                        // it.
                        if (currentSubscriptionPastOffset < pastOffset && pendingSubscription == null) {
                            // update with current subscription in order to increase past offset on agent
                            update(currentSubscriptionKey);
                        }
                    }
                }
            } catch (final Throwable e) {
                log.error("on #addScripts()", e);
                // Rethrown after logging so the failure also reaches the executor.
                throw e;
            }
        });
    }

    @Override
    @SuppressWarnings("squid:S1181")
    public void removeScripts(final Iterable<ThinkscriptIndicatorModel> scripts, final CalculationData output) {
        // Calculation is stopped on the caller's thread before the removal task is queued, so the
        // scripts stop without waiting for the executor. The Iterable is traversed again inside
        // the task, so it must support repeated iteration.
        scripts.forEach(getDataConverter()::stopModelCalculation);
        getExecutor().execute(() -> {
            try {
                for(final ThinkscriptIndicatorModel scriptToRemove : scripts) {
                    switch (scriptToRemove.getType()) {
                        case STUDY:
                        case STRATEGY:
                            getDataConverter().removeIndicatorModel(scriptToRemove);
                            break;
                        case THERMO:
                            getDataConverter().removeSwami(scriptToRemove);
                            break;
                        default:
                            // unknown script type - ignore silently
                            break;
                    }
                }
                // The hook runs after the converter has dropped the models and before their
                // sequences are removed.
                onScriptsRemoval(scripts);
                getDataConverter().removeAllSeqs(output);
                // handle post-calculation actions asynchronously
                SwingUtilities.invokeLater(() -> {
                    // reset ThinkScript API subscriptions
                    apiAsyncAccessor.getRealInstance().resetSubscriptions();
                });
            } catch (final Throwable e) {
                // Unlike addScripts, the error is only logged and not rethrown.
                log.error("on #removeScripts()", e);
            }
        });
    }

    @Override
    public void recalculateAll() {
        // Like the next two overrides, this runs the base behaviour later on the executor.
        getExecutor().execute(super::recalculateAll);
    }

    @Override
    public void recalculateScripts(final ScriptProperty scriptProperty) {
        getExecutor().execute(() -> super.recalculateScripts(scriptProperty));
    }

    @Override
    public void setPlaybackMode(final boolean enabled) {
        getExecutor().execute(() -> super.setPlaybackMode(enabled));
    }

    @Override
    public synchronized void update(@NotNull final RegularSubscriptionKey key) {
        // A request for the key already pending is dropped. The comparison uses equals, so an
        // equal but distinct key is also dropped.
        if(key.equals(pendingSubscription)) {
            return;
        }
        pendingSubscription = key;
        // Stopping happens synchronously, before the update task is queued, so old calculations
        // stop at once when the main subscription changes.
        if(isMainSubscriptionChanged(key)) {
            // stop all calculations due to main subscription change
            getDataConverter().stopAll();
        }
        getExecutor().execute(() -> {
            try {
                // The accessor cache is cleared before the base update, so no cached API data from
                // the previous subscription is served.
                apiAsyncAccessor.clearCache();
                super.update(key);
            } catch (final Throwable e) {
                log.error("on #update()", e);
                throw e;
            } finally {
                synchronized(ThinkScriptIndicatorCalculationAgent.this) {
                    // Identity check, so only this task's own key is cleared. If update(A) is
                    // followed by update(B) before A's task ends, A's finally sees B and leaves
                    // it. Listeners then stay suppressed until B's task finishes.
                    if(key == pendingSubscription) {
                        pendingSubscription = null;
                    }
                }
            }
        });
    }

    @Override
    public Closeable addAdditionalLoopbacks(Collection<AdditionalDataProviderLoopbacks> loopbacks) {
        // Adding loopbacks and rechecking expansion is queued. Errors are logged and not rethrown.
        getExecutor().execute(() -> {
            try {
                dataLogic.addLoopbacks(loopbacks);
                dataLogic.checkExpansion();
            }
            catch (Throwable t) {
                log.error("on #addAdditionalLoopbacks()", t);
            }
        });
        Runnable r = () -> {
            dataLogic.removeLoopbacks(loopbacks);
            dataLogic.checkExpansion();
        };
        // Closing only queues the removal and recheck on the executor; it does not wait for them.
        return () -> getExecutor().execute(r);
    }

    @Override
    public void close() {
        // Calculations stop synchronously, the base close is queued, and API subscriptions are
        // reset directly on the caller's thread. The model listener is removed before the onClose
        // hook runs last.
        getDataConverter().stopAll();
        getExecutor().execute(super::close);
        apiAsyncAccessor.getRealInstance().resetSubscriptions(); // reset ThinkscriptAPI subscription
        dataLogic.removeListener(this);
        onClose();
    }

    /**
     * Returns instance of {@link ThinkscriptDataConverter}
     */
    @Override
    protected abstract ThinkscriptDataConverter getDataConverter();

    /**
     * Decorates specified ThinkScript API listener so that notifications are skipped
     * while a subscription change is pending.
     * @param into target listener
     */
    protected final ThinkscriptCalculationListener createSafeCalculationListener(final ThinkscriptCalculationListener into) {
        return (targetSize, expansionSize) -> {
            // While an update is pending, results are discarded rather than delivered later.
            if(pendingSubscription != null) {
                // skip update while the change of main subscription is pending
                return;
            }
            into.afterCalculation(targetSize, expansionSize);
        };
    }

    /**
     * Hook called at the end of close, after the listener is unregistered.
     */
    protected void onClose() {
        // empty implementation
    }

    /**
     * Hook called on the executor after the converter has registered the scripts, before their
     * sequences are put and calculated.
     */
    protected void onScriptsAddition(Map<ThinkscriptIndicatorModel, ThinkscriptDescription> scripts) {
        // empty implementation
    }

    /**
     * Hook called on the executor after the converter has removed the scripts, before their
     * sequences are removed.
     */
    protected void onScriptsRemoval(Iterable<ThinkscriptIndicatorModel> scripts) {
        // empty implementation
    }

}
