/*
 * Wraps a chart in a panel with a bottom bar holding a horizontal scrollbar, zoom in and zoom out
 * buttons, and extra components supplied by the caller. Mouse wheel and shortcut input go to an
 * XZoomingFacade. Buttons, wheel, shortcuts and scrollbar moves all change the interval in the
 * shared MutableVisibleData. Its ZOOM_CHANGED event calls updateView, which writes the interval
 * back into the scrollbar and sets whether each button is enabled. Bar components that sort before
 * the scrollbar go west of it, and those after it go east.
 */
package com.fenvetro.toschart.zooming.decorator;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.shortcuts.Shortcuts;
import com.fenvetro.toschart.shortcuts.api.ShortcutsProvider;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class ZoomingComponentMixin<L extends ZoomingLafOwner & ComponentFactoryOwner> extends WholeComponentMixin<L> implements ShortcutsProvider {
    /**
     * Priorities set the order of the bar components. Where a component falls relative to
     * SCROLLBAR_PRIORITY under Prioritized.COMPARATOR decides which side of the scrollbar it goes
     * on.
     */
    public static final int SCROLLBAR_PRIORITY = 0;
    public static final int ZOOM_IN_PRIORITY = 1000;
    public static final int ZOOM_OUT_PRIORITY = 2000;

    /**
     * Bars moved per wheel scroll unit.
     */
    public static final int UNIT_INCREMENT = 1;

    private static final String ZOOM_IN_TOOLTIP = LocalizerHook.getString_u("toschart.zooming.decorator.ZoomingComponentMixin.ZoomInButtonTooltip", "Zoom In");
    private static final String ZOOM_OUT_TOOLTIP = LocalizerHook.getString_u("toschart.zooming.decorator.ZoomingComponentMixin.ZoomOutButtonTooltip", "Zoom Out");

    private final JPanel southPanel = new JPanel(new BorderLayout());

    private final XZoomingFacade zooming;
    private final MutableVisibleData visibleData;
    private final JScrollBar scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
    private final AbstractButton zoomIn;
    private final AbstractButton zoomOut;
    /**
     * Extra bar components; updateComponentsUI also refreshes their UI.
     */
    private final NavigableSet<Prioritized<JComponent>> additionalComponents;

    public ZoomingComponentMixin(MutableVisibleData visibleData, XZoomingFacade zooming, NavigableSet<Prioritized<JComponent>> additionalComponents, L laf) {
        this.visibleData = visibleData;
        this.zooming = zooming;
        this.additionalComponents = additionalComponents;

        zoomIn = createButton(ZOOM_IN_TOOLTIP, laf.getComponentFactory());
        zoomIn.addActionListener((e) -> this.zooming.zoomIn());

        zoomOut = createButton(ZOOM_OUT_TOOLTIP, laf.getComponentFactory());
        zoomOut.addActionListener((e) -> this.zooming.zoomOut());

        // The scrollbar and buttons follow interval changes from any source, including the facade,
        // the wheel and shortcuts.
        visibleData.addListener((ev) -> {
            if (ev == VisibleChartData.Event.ZOOM_CHANGED) {
                updateView();
            }
        });

        scrollbar.addAdjustmentListener((e) -> {
            BoundedRangeModel model = scrollbar.getModel();
            int newStartIndex = model.getValue();
            int newExtent = model.getExtent();

            // The extent is 0 after updateView sets all zeros for empty data. Skipping that case
            // avoids setting an empty interval.
            if (newExtent <= 0) {
                return;
            }

            // setValues in updateView fires this listener with the values it just read from
            // visibleData. Without this comparison, each update would call setVisibleInterval
            // again.
            if (visibleData.getStartIndex() != newStartIndex ||
                    visibleData.getVisibleItems().size() != newExtent) {
                visibleData.setVisibleInterval(newStartIndex, newExtent);
            }
        });

        // Syncs the scrollbar and buttons once before any event arrives.
        updateView();

        // Copying into a new set leaves the caller's set unchanged.
        NavigableSet<Prioritized<JComponent>> components = new TreeSet<>(Prioritized.COMPARATOR);
        components.addAll(additionalComponents);
        components.add(new Prioritized<>(ZOOM_IN_PRIORITY, zoomIn));
        components.add(new Prioritized<>(ZOOM_OUT_PRIORITY, zoomOut));
        Prioritized<JComponent> prioritizedScrollbar = new Prioritized<>(SCROLLBAR_PRIORITY, scrollbar);
        components.add(prioritizedScrollbar);

        JPanel westPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

        // headSet and tailSet both exclude the scrollbar itself, which goes to CENTER so it takes
        // up the remaining width.
        for (Prioritized<JComponent> prioritized : components.headSet(prioritizedScrollbar, false)) {
            westPanel.add(prioritized.getValue());
        }

        southPanel.add(westPanel, BorderLayout.WEST);
        southPanel.add(scrollbar, BorderLayout.CENTER);

        JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

        for (Prioritized<JComponent> prioritized : components.tailSet(prioritizedScrollbar, false)) {
            eastPanel.add(prioritized.getValue());
        }

        southPanel.add(eastPanel, BorderLayout.EAST);
    }

    /**
     * Only the tooltip is set here; updateComponentsUI sets the icons later.
     */
    private static JButton createButton(String tooltip, ComponentFactory factory) {
        JButton result = factory.createFlatButton();
        result.setToolTipText(tooltip);
        result.setFocusPainted(false);
        result.setMargin(new Insets(1, 1, 1, 1));

        return result;
    }

    private void updateView() {
        int size = visibleData.getVisibleItems().size();
        int allItemsCount = visibleData.getAllItemsCount();

        // With no data, every value is zero and the extent is 0, which the adjustment listener
        // ignores.
        if (allItemsCount <= 0) {
            scrollbar.setValues(0, 0, 0, 0);
        } else {
            // Value is the start, extent is the visible size, and the range runs from 0 to the
            // total. Start 20, size 20, total 100 gives a thumb covering one fifth, placed one
            // fifth along.
            scrollbar.setValues(visibleData.getStartIndex(), size, 0, allItemsCount);
        }

        // A click on the track moves by half a window; a window of 1 gives an increment of 0.
        scrollbar.setBlockIncrement(size / 2);
        // Enabled only when zoomIn would accept the halved size.
        zoomIn.setEnabled(zooming.canUseZoom(size / 2));

        int zoomOutSize = Math.min(size * 2, allItemsCount);
        // The extra check disables zoom out once the window already shows everything. Size 100,
        // total 100 gives min(200, 100) = 100, which equals size.
        zoomOut.setEnabled(zooming.canUseZoom(zoomOutSize) && zoomOutSize != size);
    }

    @Override
    public CloseableBufferedComponent wrapChart(JComponent chart, L laf) {
        // The buttons and bar components take the UI and icons of the look and feel passed to this
        // wrap.
        updateComponentsUI(laf);

        chart.addMouseWheelListener(e -> {
            // Only unit scroll events are handled; block scroll events are ignored.
            if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                return;
            }

            if ((e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK)) != 0) {
                // Zoom on mouse wheel with ctrl
                int wheelRotation = e.getWheelRotation();

                // Each notch is one zoom step. A negative rotation, away from the user, zooms in;
                // a positive one zooms out.
                for (int i = 0; i < Math.abs(wheelRotation); i++) {
                    if (wheelRotation < 0) {
                        zooming.zoomIn();
                    } else if (wheelRotation > 0) {
                        zooming.zoomOut();
                    }
                }
            } else {
                // getUnitsToScroll is the rotation times the platform's units per notch. For
                // example, 3 per notch scrolls 3 bars for each notch.
                int unitsToScroll = e.getUnitsToScroll();

                // With shift, scroll by wheel notches only
                if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK)) != 0) {
                    unitsToScroll = e.getWheelRotation();
                }

                // Positive values move toward later items. The facade clamps the result to the
                // data range.
                zooming.scroll(unitsToScroll * UNIT_INCREMENT);
            }
        });

        JPanel result = new JPanel(new BorderLayout());

        result.add(chart, BorderLayout.CENTER);
        result.add(southPanel, BorderLayout.SOUTH);

        return new CloseableBufferedComponent(result);
    }

    /**
     * Calls updateUI on each button, the scrollbar and every extra component. Icons are set after
     * updateUI on the buttons, from the current zooming look and feel.
     */
    private void updateComponentsUI(L laf) {
        ZoomingLookAndFeel zoomingLaf = laf.getZoomingLookAndFeel();

        zoomIn.updateUI();
        zoomIn.setIcon(zoomingLaf.getZoomInIcon());

        zoomOut.updateUI();
        zoomOut.setIcon(zoomingLaf.getZoomOutIcon());

        scrollbar.updateUI();

        for (Prioritized<JComponent> component : additionalComponents) {
            component.getValue().updateUI();
        }
    }

    @Override
    public Map<Shortcuts, AbstractAction> getShortcuts() {
        // Builds a new map with new actions on each call; both actions call the same facade as the
        // buttons.
        Map<Shortcuts, AbstractAction> result = new EnumMap<>(Shortcuts.class);

        result.put(Shortcuts.ZOOM_IN, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zooming.zoomIn();
            }
        });

        result.put(Shortcuts.ZOOM_OUT, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zooming.zoomOut();
            }
        });

        return result;
    }
}
