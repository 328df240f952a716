/*
 * Builds the explanation message that warns about many stale drawings and keeps it up to date. The
 * first getMessage call subscribes to the selected drawing set and computes the message. After
 * that, each set switch or drawing change recomputes it and asks the exclamation component to
 * refresh its messages. The message is null unless notification is enabled and the purge
 * controller counts at least the configured number of drawings older than the day limit. Its link
 * opens the purge drawing dialog.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.drawings.sync.CurrentDrawingSetListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.exclamations.ExclamationTemplateVariable;
import com.fenvetro.toschart.control.exclamations.ExclamationTemplates;
import com.fenvetro.toschart.control.purgedrawing.PurgeDrawingController;
import com.fenvetro.toschart.control.purgedrawing.StaleDrawingsSettings;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.BuiltinExplanationMessage;
import com.fenvetro.toschart.model.ExplanationMessageWithLink;
import com.fenvetro.util.Pair;

import java.awt.event.ActionListener;

/**
 * Manages {@link BuiltinExplanationMessage.MessageType#TOO_MANY_DRAWINGS}
 * explanation message.
 */
public class StaleDrawingNotificationController {
    private static final String CLICK_HERE_TO_DELETE_STALE_DRAWINGS = LocalizerHook.getString_u(
            "toschart.drawings.StaleDrawingNotificationController.ClickHereToDeleteStaleDrawings",
            "Click here to delete stale drawings.");

    private final ChartContext context;
    private final ActionListener linkAction;
    private ExplanationMessageWithLink message;
    /**
     * Set after the first getMessage call so only one listener is ever added.
     */
    private boolean subscribed;

    public StaleDrawingNotificationController(ChartContext context) {
        this.context = context;
        this.linkAction = e -> this.context.getCommands().showPurgeDrawingDialog();
    }

    public ExplanationMessageWithLink getMessage() {
        // Subscribing is deferred until the message is first requested.
        if (!subscribed) {
            subscribe();
            updateMessage();
            subscribed = true;
        }
        return message;
    }

    private void subscribe() {
        context.getDrawingStorage().getSyncDrawingStorage().getSelectedDrawingSet()
                .addChangeListener(new CurrentDrawingSetListener() {

                    @Override
                    public void drawingSetInfoChanged() {}

                    @Override
                    public void drawingSetSwitched() {
                        onDrawingsChange();
                    }

                    @Override
                    public void drawingsChanged(boolean external) {
                        onDrawingsChange();
                    }

                    private void onDrawingsChange() {
                        updateMessage();
                        // The exclamation component is refreshed after the message is rebuilt so
                        // it picks up the new value.
                        context.getExclamation().updateMessages();
                    }
                });
    }

    private void updateMessage() {
        StaleDrawingsSettings settings = context.getStyleSettings().getStaleDrawingsSettings();
        int timeLimitInDays = settings.getTimeLimitInDays();
        // 86,400,000 ms per day. The long literal makes the product long; for example, 30 days
        // gives 2,592,000,000 ms, which is beyond the int range.
        long timeLimit = timeLimitInDays * 86_400_000L;
        PurgeDrawingController controller = context.getCommands().getChart().getPurgeDrawingController();
        int oldDrawingsAmount = controller.countOldDrawings(timeLimit);
        int notificationAmount = settings.getStaleDrawingNotificationAmount();

        // Reaching the threshold is enough. For example, with a threshold of 50, exactly 50 old
        // drawings shows the message.
        if (oldDrawingsAmount >= notificationAmount && settings.isNotificationEnabled()) {
            BuiltinExplanationMessage.MessageType tooManyDrawings = BuiltinExplanationMessage.MessageType.TOO_MANY_DRAWINGS;
            message = new ExplanationMessageWithLink(tooManyDrawings,
                    ExclamationTemplates.createMessage(tooManyDrawings,
                            new Pair<>(ExclamationTemplateVariable.NUMBER_OF_DAYS, Long.toString(timeLimitInDays)),
                            new Pair<>(ExclamationTemplateVariable.OLD_DRAWINGS_AMOUNT, Long.toString(oldDrawingsAmount))),
                    CLICK_HERE_TO_DELETE_STALE_DRAWINGS, linkAction);
        } else {
            // A null message means nothing is shown.
            message = null;
        }
    }
}
