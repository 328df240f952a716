/*
 * Draws the chart's notification icon, swapping in a hover icon while the mouse is over it, and
 * can make it pulse for a few cycles. It is hidden when the exclamation model has no enabled
 * messages or the chart is in preview mode. A Swing timer moves a phase between 0 and PHASES and
 * reverses at each end, and the listener is told on every tick. paintComponent turns the phase
 * into an alpha only while blinking is on. A left click opens the exclamation window and stops
 * blinking.
 */
package com.fenvetro.toschart.control.subgraph.elements;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.notification.laf.NotificationLookAndFeel;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ExclamationIndicator
        implements RenderableElement
{
    public static final int DIAMETER = 18;

    private boolean isMouseOver;
    private ChartContext context;
    private AnimationListener listener;
    private boolean blinking;
    /**
     * The timer fires every PERIOD / PHASES = 125 ms, so one sweep from phase 0 to 4 takes 500 ms.
     */
    private static final int PERIOD = 500; // ms
    private static final int PHASES = 4;
    private static final int ITERATIONS = 5;
    private static final float MIN_ALPHA = 0.4f;
    private static final float MAX_ALPHA = 1f;
    /**
     * Alpha goes from 0.4 at phase 0 to 0.4 + 4 * 0.15 = 1.0 at phase 4, which equals MAX_ALPHA.
     */
    private static final float ALPHA_STEP = 0.15f;
    private int direction = 1;
    private int phase;
    private int iteration;
    /**
     * A Swing timer fires on the event dispatch thread, so onTimerEvent and painting share phase
     * and direction without locking.
     */
    private final Timer timer = new Timer(PERIOD / PHASES, e -> onTimerEvent());

    public ExclamationIndicator(ChartContext context) {
        init(context);
    }

    @Override
    public void render(Graphics2D g) {
        // Static rendering always uses the faintest alpha; the pulsing alpha is applied only
        // through paintComponent.
        paintIndicator(g, MIN_ALPHA);
    }

    public void paintComponent(Graphics g) {
        if (isReadyForRendering() && blinking) {
            paintIndicator(g, MIN_ALPHA + phase * ALPHA_STEP);
        }
    }

    private void paintIndicator(Graphics g, float alpha) {
        // Drawing on a copy keeps the composite change out of the caller's Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // The icon is painted at the origin with no component, so where it lands depends on the
        // translation the caller has already applied.
        getIcon(isMouseOver).paintIcon(null, g2, 0, 0);
        g2.dispose();
    }

    @Override
    public boolean isReadyForRendering() {
        return !isHiddenZ();
    }

    private Icon getIcon(boolean mouseOver) {
        NotificationLookAndFeel laf = context.getLookAndFeel().getNotificationLookAndFeel();
        return mouseOver ?  laf.getNotificationOnHoverIcon() : laf.getNotificationIcon();
    }

    public boolean isHiddenZ() {
        return !context.getExclamation().hasNotDisabledMessages() ||
            context.isPreviewMode();
    }

    public void init(ChartContext context) {
        // Every other method dereferences the context without a check, so null is refused here.
        if (context == null) {
            throw new IllegalArgumentException();
        }

        this.context = context;
    }

    @Override
    public Dimension getPreferredSize() {
        Icon icon = getIcon(isMouseOver);
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension setSize(Dimension availableSize) {
        return getPreferredSize();
    }

    @Override
    public boolean processMouseEvent(MouseEvent event) {
        // Only a left click consumes the event; enter and exit just switch the icon and return
        // false, so other handlers still see them.
        if (SwingUtilities.isLeftMouseButton(event) && event.getID() == MouseEvent.MOUSE_CLICKED) {
            context.getCommands().showExclamationWindow();
            stopBlinking();
            return true;
        }
        else if (event.getID() == MouseEvent.MOUSE_ENTERED) {
            setMouseOver(true);
        }
        else if (event.getID() == MouseEvent.MOUSE_EXITED) {
            setMouseOver(false);
        }

        return false;
    }

    private void setMouseOver(boolean over) {
        isMouseOver = over;
        // The icon depends on hover state, so the active pane is asked to repaint.
        context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.ACTIVE_PANE_REPAINT));
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void startBlinking() {
        blinking = true;
        // Resetting iteration lets a call during a running blink extend it to a full five turns.
        // Phase and direction are reset only when the timer was stopped, so a running pulse
        // carries on without a jump.
        iteration = 0;

        if (!timer.isRunning()) {
            phase = 0;
            direction = 1;
            timer.start();
        }
    }

    public void stopBlinking() {
        blinking = false;

        if (timer.isRunning()) {
            timer.stop();
        }

        iteration = 0;
    }

    private void onTimerEvent() {
        // From phase 0 with direction 1 the phase goes 1, 2, 3, 4; reaching 4 counts a turn and
        // reverses, then 3, 2, 1, 0 counts another. The fifth turn falls at phase 4 after 20 ticks
        // (2.5 s), so the timer stops with the icon at full alpha while blinking stays set.
        phase += direction;

        if (phase == PHASES || phase == 0) {
            ++iteration;

            if (iteration == ITERATIONS) {
                timer.stop();
            }

            direction = -direction;
        }

        if (listener != null) {
            // The listener is called on every tick, including the last, so it can repaint with the
            // new phase.
            listener.updateAnimation();
        }
    }

    public interface AnimationListener {
        void updateAnimation();
    }
}
