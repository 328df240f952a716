package com.fenvetro.toschart.widgets.flyout;

import com.fenvetro.toschart.widgets.PinActionListener;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Флаут панель. На самом деле просто обычная панель умеющая анимировать свое появление и исчезновение.
 * Автоматически не помещается по местоположению или логике ни в один контейнер.
 * При показе предельные положения - скрытое полное и показанное полное.
 * Может быть закреплена.
 */
public class FlyoutPanel extends JPanel {
    private static final FlyoutDirection DEFAULT_DIRECTION = FlyoutDirection.DOWN;
    private static final State DEFAULT_INITIAL_STATE = State.COLLAPSED;

    public enum State {
        COLLAPSED,
        EXPANDED,
        PINED,
        COLLAPSING,
        EXPANDING
    }

    private State state;
    private final FlyoutDirection direction;
    private Rectangle expandedBounds;
    private AnimationSettings animationSettings;

    private final AnimationController defaultAnimationController;
    private final AnimationController demoAnimationController;

    private final List<PinActionListener> pinActionListeners;

    public FlyoutPanel() {
        this(DEFAULT_DIRECTION, DEFAULT_INITIAL_STATE, null, new AnimationSettings());
    }

    public FlyoutPanel(FlyoutDirection direction, State initialState, Rectangle expandedBounds,
        AnimationSettings settings)
    {
        this.direction = direction;
        // The state is set before the resize listener is added, so updateBounds never runs on a
        // null state here. A null initial state would make every later switch on it throw.
        setState(initialState);

        // если границы не заданы - берем текущие
        this.expandedBounds = expandedBounds == null ? getBounds() : expandedBounds;

        animationSettings = settings;
        defaultAnimationController = new AnimationController(this, settings.getFlyoutAnimationSettings());
        demoAnimationController = new AnimationController(this, settings.getDemoFlyoutAnimationSettings());
        pinActionListeners = new ArrayList<PinActionListener>();

        // Any resize snaps the panel back to the bounds its state requires.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateBounds();
            }
        });
    }

    public AnimationSettings getAnimationSettings() {
        return animationSettings;
    }

    /** Обновляет настройки панели */
    public void setAnimationSettings(AnimationSettings animationSettings) {
        this.animationSettings = animationSettings;
        defaultAnimationController.setSettings(animationSettings.getFlyoutAnimationSettings());
        demoAnimationController.setSettings(animationSettings.getDemoFlyoutAnimationSettings());
    }

    /** Позиция развернутой панели */
    public void setExpandedBounds(Rectangle bounds) {
        this.expandedBounds = bounds;
        updateBounds();
    }

    /** Обновляет текущие границы панели (на основе текущих известных) */
    private void updateBounds() {
        // COLLAPSING and EXPANDING only get the expanded size. Their location is left alone so the
        // running animation keeps positioning the panel.
        switch (state) {
            case COLLAPSED:
                setBounds(calculateCollapsedBounds());
                break;
            case EXPANDED:
            case PINED:
                setBounds(getExpandedBounds());
                break;
            case COLLAPSING:
            case EXPANDING:
                setSize(expandedBounds.width, expandedBounds.height);
                break;
            default:
                break;
        }
    }

    /**
     * @return границы когда панель свернута
     */
    public Rectangle calculateCollapsedBounds() {
        Rectangle expandedBounds = getExpandedBounds();
        return direction.calculateFullyCollapsedBounds(expandedBounds);
    }

    /** Закрывает/открывает панель. Если панель уже закрыта/открыта никаких действий не происходит.
     *
     * @param collapse true - закрывает панель анимируя, false - открывает панель анимируя
     */
    public void collapse(boolean collapse) {
        // COLLAPSING and EXPANDING pass these guards, so calling this mid-animation restarts it,
        // possibly in the opposite direction.
        if (state == State.PINED) return; // закрепленную не трогаем

        if (collapse && state == State.COLLAPSED) return; // уже
        if (!collapse && state == State.EXPANDED) return; // уже

        // перезапускает анимацию
        stopAnimation();
        // Both controllers are stopped first so the demo and the default animation never run at
        // once.
        defaultAnimationController.startAnimation(collapse);
    }

    /** Открывает панель демо анимацией */
    public void showDemo() {
        // Unlike collapse, there is no check for an already expanded panel, so the demo replays
        // even when the panel is fully open.
        if (state == State.PINED) return; // закрепленную не трогаем

        // перезапускает анимацию
        stopAnimation();
        demoAnimationController.startAnimation(false);
    }

    private void stopAnimation() {
        defaultAnimationController.stopAnimation();
        demoAnimationController.stopAnimation();
    }

    /** Добавление слушателя прикреплений панели.
     *
     * @param pinActionListener - событие прикрепления/открепления */
    public void addPinActionListener(PinActionListener pinActionListener) {
        // Duplicates are kept and notified once per registration. Remove drops one occurrence.
        pinActionListeners.add(pinActionListener);
    }

    /** Удаление слушателя прикреплений панели.
     *
     * @param pinActionListener - событие прикрепления/открепления */
    public void removePinActionListener(PinActionListener pinActionListener) {
        pinActionListeners.remove(pinActionListener);
    }

    /** Значение параметра прикрепления. Если уже задано - ничего не делает.
     * Если действительно пришло другое значение даем событие о прикреплении.
     *
     * @param pined - новое состояние
     */
    public void pin(boolean pined) {
        if (isPined() == pined) return; // уже

        // Pinning snaps straight to the expanded bounds without animation, even from COLLAPSED.
        // Unpinning leaves the panel EXPANDED, not collapsed.
        stopAnimation(); // останавливаем анимацию

        setPined(pined);
        updateBounds();
    }

    public Rectangle getExpandedBounds() {
        return expandedBounds;
    }

    /** Проверяет закрыта ли панель
     *
     * @return true если панель закрыта
     */
    public boolean isCollapsed() {
        // A panel that is COLLAPSING counts as not collapsed.
        return state == State.COLLAPSED;
    }

    /** Проверяет закреплена ли панель.
     *
     * @return true если панель закреплена
     */
    public boolean isPined() {
        return state == State.PINED;
    }

    /** Выставляет панель прикрепленное/откреплено состояние в значения
     *
     * @param pined (non)pinned state
     */
    private void setPined(boolean pined) {
        // The state changes before listeners run, so isPined() already returns the new value
        // inside onPin. Listeners must not add or remove pin listeners from onPin, because the
        // list is iterated directly.
        setState(pined ? State.PINED : State.EXPANDED);
        for (PinActionListener listener : pinActionListeners) {
            listener.onPin(pined);
        }
    }

    public State getState() {
        return state;
    }

    /**
     * This sets the state only: no bounds update and no pin notification.
     */
    public void setState(State state) {
        this.state = state;
    }

    public FlyoutDirection getDirection() {
        return direction;
    }
}
