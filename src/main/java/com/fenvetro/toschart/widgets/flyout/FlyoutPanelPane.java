package com.fenvetro.toschart.widgets.flyout;

import com.fenvetro.toschart.widgets.MouseListeningUI;
import com.fenvetro.toschart.widgets.PinActionListener;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Панель содержащая слои: флаут панель для отображения и слой прослушки мыши над основной панелью.
 * Основная панель находится ниже всех, флаут панель выше всех.
 */
public class FlyoutPanelPane extends JLayeredPane implements PinActionListener{
    private static final int DEFAULT_MOUSE_DETECTING_DISTANCE = 10; // px

    private static final Rectangle EMPTY_RECTANGLE = new Rectangle();
    public static final Area EMPTY_AREA = new Area();
    /**
     * This is the starting "previous position", so the first position inside the area counts as an
     * entry.
     */
    private static final Point OUTSIDE_POINT = new Point(-1, -1); // точка за пределами панели

    private final JComponent basePanel; // основная панель
    private final JLayer<JComponent> mouseDetectingLayer; // Слои прослушки для обнаружения мыши

    protected final MouseListeningUI<JComponent> mouseDetectingUi; // UI для прослушки мыши

    private FlyoutPanel flyoutPanel; // та самая флаут панель
    private boolean pined; // true - прикреплена к основной панели, false - нет
    private boolean debugEnabled;

    private Point prevMousePosition = OUTSIDE_POINT; // предыдущая позиция мыши или мимо если за пределами
    private Point mousePosition = OUTSIDE_POINT; // текущая позиция мыши или мимо если за пределами
    private Area mouseDetectingArea = EMPTY_AREA; // область обнаружения мыши

    private final MouseAdapter mouseListener; // прослушка мыши

    public FlyoutPanelPane(@NotNull JComponent basePanel) {
        this.basePanel = basePanel;

        // создание слоев их UI
        mouseDetectingLayer = new JLayer<JComponent>(basePanel);
        mouseDetectingUi = createMouseDetectingUI();
        mouseDetectingLayer.setUI(mouseDetectingUi);
        mouseDetectingLayer.setOpaque(true);

        // добавление слоев по значимости (наверх - чем ближе тем значимее)
        add(mouseDetectingLayer, DEFAULT_LAYER);

        mouseListener = createMouseListener();

        // Detection is on even without a flyout panel. Events are then ignored by the null check
        // in the listener.
        enableMouseDetecting(); // обнаружение мыши включаем всегда
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /** Подключение новой флаут панели.
     *
     * @param flyoutPanel целевая панель
     */
    public void setFlyoutPanel(@NotNull FlyoutPanel flyoutPanel) {
        // если старая подключена ее отключаем
        if (this.flyoutPanel != null) {
            removeFlyoutPanel();
        }

        // запоминаем новую панель
        this.flyoutPanel = flyoutPanel;

        // прикрепление или добавление на слои
        pinFlyoutPanel(flyoutPanel.isPined());

        updateFlyoutPanel(); // обновляем позиции границы и тому подобное
        flyoutPanel.addPinActionListener(this); // добавили слушатель прикрепления

        // включаем обнаружение мыши
        enableMouseDetecting();
    }

    public FlyoutPanel getFlyoutPanel() {
        return flyoutPanel;
    }

    public void removeFlyoutPanel() {
        if (flyoutPanel == null) return; // некого удалять

        disableMouseDetecting(); // обнаружение мыши не нужно

        // удаление слушателя + из слоев
        flyoutPanel.removePinActionListener(this);
        // The panel is removed from both possible parents because it may sit in either. Removing
        // from a container that is not its parent does nothing.
        remove(flyoutPanel);
        removeFlyoutPanelFromComponent(flyoutPanel); // могла быть прикреплена?

        this.flyoutPanel = null; // собственно удалил
    }

    /** Обновление зоны обнаружения мыши */
    public void updateMouseDetectingArea() {
        // Call this after the expanded bounds change, since the area is derived from them.
        setMouseDetectingArea(calculateMouseDetectingArea());
    }

    public void setMouseDetectingArea(Area mouseDetectingArea) {
        this.mouseDetectingArea = mouseDetectingArea;
        // The area is only drawn in debug mode, so repainting is needed only then.
        if (debugEnabled) {
            // перерисовывает слой обнаружения
            mouseDetectingLayer.revalidate();
            mouseDetectingLayer.repaint();
        }
    }

    private Area calculateMouseDetectingArea() {
        if (flyoutPanel == null) {
            return EMPTY_AREA; // панели нет
        }

        return calculateMouseDetectingArea(flyoutPanel);
    }

    /**
     * @param panel флаут панель
     * @return зона обнаружения мыши
     * @see #calculateMouseDetectingArea()
     */
    protected Area calculateMouseDetectingArea(FlyoutPanel panel) {
        // The expanded bounds are widened by 10 px according to the direction, then clipped to the
        // base panel. If they do not overlap, the intersection has non-positive size and the area
        // is empty, so the mouse never triggers.
        Rectangle bounds = flyoutPanel.getExpandedBounds();

        // слегка расширяет границы и размещает в местоположении
        // еще так, чтобы не выходило за пределы базы 
        Rectangle increasedBounds = flyoutPanel.getDirection().calculateIncreasedBounds(bounds, DEFAULT_MOUSE_DETECTING_DISTANCE);
        Rectangle mouseDetectingBounds = increasedBounds.intersection(basePanel.getBounds());
        return new Area(mouseDetectingBounds);
    }

    @Override
    public final void onPin(boolean pined) {
        // The repeat guard uses this pane's own flag, which pinFlyoutPanel keeps in step.
        if (this.pined == pined) return; // уже

        pinFlyoutPanel(pined);
    }

    /**
     * Привязывает или отсоединяет флаут панель к базовой.
     * @param pined - состояние привязки
     */
    protected void pinFlyoutPanel(boolean pined) {
        this.pined = pined;

        // Pinned panels live inside the base panel and move with its content. Unpinned panels
        // float on the palette layer above the mouse-detecting layer.
        if (pined) {
            // закрепили на базовой панели
            remove(flyoutPanel);
            addFlyoutPanelToComponent(flyoutPanel);
        } else {
            // отвязали от базовой панели
            removeFlyoutPanelFromComponent(flyoutPanel);
            add(flyoutPanel, PALETTE_LAYER); // добавляем на слой над базовой панелью
        }

        revalidate();
        repaint();
    }

    /** Отключает обнаружение мыши и сворачивает панель анимацией. */
    public void hideFlyoutPanel() {
        // Detection is switched off first so mouse movement during the collapse animation cannot
        // re-expand the panel.
        disableMouseDetecting();

        // скрываем панель с закрытием анимацией
        if (flyoutPanel != null) {
            collapseFlyoutPanel(true);
        }
    }

    /** Снова включает обнаружение мыши, если панель не закреплена. */
    public void unhideFlyoutPanel() {
        if (!pined) enableMouseDetecting(); // обнаружение мыши включаем только если так надо
    }

    protected void addFlyoutPanelToComponent(FlyoutPanel panel) {
        basePanel.add(panel);
    }

    protected void removeFlyoutPanelFromComponent(FlyoutPanel panel) {
        basePanel.remove(panel);
    }

    private void enableMouseDetecting() {
        disableMouseDetecting(); // чтобы повторно не добавлять ее через remove

        // включаем обнаружение мыши
        mouseDetectingUi.addMouseListener(mouseListener);
        mouseDetectingUi.addMouseMotionListener(mouseListener);
    }

    private void disableMouseDetecting() {
        // выключаем обнаружение мыши
        mouseDetectingUi.removeMouseListener(mouseListener);
        mouseDetectingUi.removeMouseMotionListener(mouseListener);
    }

    @Override
    public void doLayout() {
        // JLayeredPane positions nothing itself, so children are sized here on every layout. The
        // flyout bounds and area are recomputed each time.
        super.doLayout();
        updateSizes();
    }

    /** Обновляет размер панели и добавленных слоев */
    private void updateSizes() {
        // основа и слой прослушки получают размеры этой панели
        int width = getWidth();
        int height = getHeight();

        basePanel.setSize(width, height);
        mouseDetectingLayer.setSize(width, height);

        updateFlyoutPanel(); // обновляем границы флаут панели
    }

    /** Обновляет границы и зоны обнаружения мыши для флаут панели */
    public void updateFlyoutPanel() {
        if (flyoutPanel == null) return;

        // Bounds come first because the area is derived from the expanded bounds.
        updateFlyoutPanelBounds();
        updateMouseDetectingArea();
    }

    /** Обновляет границы той самой флаутпанели панели */
    public void updateFlyoutPanelBounds() {
        if (flyoutPanel == null) return;

        updateFlyoutPanelBounds(flyoutPanel);
    }

    /**
     * Обновляет границы флаут панели
     * @param flyoutPanel - необходимый флаутпанель для обновления границ
     */
    protected void updateFlyoutPanelBounds(FlyoutPanel flyoutPanel) {
        Rectangle bounds = calculateFlyoutPanelBounds();
        // By default this re-sets the panel's own expanded bounds. That still re-applies them for
        // its current state.
        flyoutPanel.setExpandedBounds(bounds);
    }

    /** Общий метод вычисления контрольных границ флаутпанели
     *
     * @return границы открытой флаутпанели */
    protected Rectangle calculateFlyoutPanelBounds() {
        if (flyoutPanel == null) {
            return EMPTY_RECTANGLE;
        }
        return flyoutPanel.getExpandedBounds();
    }

    /** Закрытие или открытие флаутпанели в зависимости от значения аргумента
     *
     * @param collapse - флаг, определяющий закрываем или открываем флаутпанель
     */
    protected void collapseFlyoutPanel(boolean collapse) {
        // There is no null check. Callers must ensure a flyout panel is set.
        flyoutPanel.collapse(collapse);
    }

    private MouseListeningUI<JComponent> createMouseDetectingUI() {
        return new MouseListeningUI<JComponent>() {
            @Override
            public void paint(Graphics g, JComponent c) {
                super.paint(g, c);

                if (debugEnabled) {
                    // This works on a copy so the half-transparent composite does not leak into
                    // the rest of the painting.
                    Graphics2D g2 = (Graphics2D) g.create(); //create a graphics context
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f)); //set opacity
                    g2.setColor(Color.YELLOW);
                    g2.fill(mouseDetectingArea);
                    g2.dispose();
                }
            }
        };
    }

    /** Создает слушатель мыши: при входе мыши в зону обнаружения разворачивает флаут панель,
     * при выходе из зоны - сворачивает.
     *
     * @return слушатель мыши
     */
    private MouseAdapter createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                processMouseEventInternal(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                processMouseEventInternal(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                processMouseEventInternal(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                processMouseEventInternal(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                processMouseEventInternal(e);
            }

            /** Общая логика обработки мышиных событий
             *
             * @param e - мышиное событие
             */
            private void processMouseEventInternal(MouseEvent e) {
                if (flyoutPanel == null) return; // панели нет

                // все точки указываются относительно основной панели
                int id = e.getID();
                Point point = e.getPoint();
                // Positions are converted to base panel coordinates, the space the detecting area
                // is computed in.
                mousePosition = SwingUtilities.convertPoint(e.getComponent(), point, basePanel);

                // зону проверяем только при движении, входе и выходе мыши
                if (id == MouseEvent.MOUSE_MOVED ||
                    id == MouseEvent.MOUSE_ENTERED || id == MouseEvent.MOUSE_EXITED) {
                    processMousePositionChange();
                }

                // запоминаем текущую позицию как предыдущую
                prevMousePosition = mousePosition;

                // событие над развернутой незакрепленной панелью дальше не передаем
                if (!flyoutPanel.isPined() && !flyoutPanel.isCollapsed()
                    && flyoutPanel.contains(mousePosition)) {
                    e.consume(); // останавливаем дальнейшую передачу события
                }
            }

            private void processMousePositionChange() {
                boolean mouseIsInsideArea = mouseDetectingArea.contains(mousePosition);
                boolean mouseWasInsideArea = mouseDetectingArea.contains(prevMousePosition);

                // Only crossing the edge acts. While the mouse stays inside, nothing happens, so a
                // panel hidden by hideFlyoutPanel stays collapsed until the mouse leaves and
                // enters again.
                boolean mouseEnter = !mouseWasInsideArea && mouseIsInsideArea;
                boolean mouseExit = mouseWasInsideArea && !mouseIsInsideArea;

                if (mouseEnter || mouseExit) {
                    // скрываем или показываем флаут панель в зависимости от входа/выхода
                    collapseFlyoutPanel(mouseExit); // выход - сворачивание
                }
            }
        };
    }
}
