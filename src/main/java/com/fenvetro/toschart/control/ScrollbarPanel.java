/*
 * Builds the horizontal strip under a chart: a scrollbar bound to the chart's visible data window,
 * a drawings panel, and buttons for crosshair type, active drawing tool, zoom and time-axis
 * expansion. The scrollbar's ChartBoundedRangeModel pushes each range change into the visible data
 * and reads the range back when zoom changes. Each scrollbar adjustment raises a SCROLLBAR_MOVED
 * chart event and refreshes the zoom buttons. Button clicks go first to registered outside
 * listeners; the cross, tool and time-axis buttons then open their popups. Icons are refreshed on
 * setting changes, and the model is replaced when the main data provider changes.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.central.ChartChangeListener;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.control.menu.ToolsMenuUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.painters.MutableVisibleData;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.shrinkable.GlueShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkablePanelLogic;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.jetbrains.annotations.NonNls;

/**
 * This class represents panel for scrollbar. Also it contains control elements i.e.:
 * <ul>
 * <li>cross types</li>
 * <li>zoom in, zoom out</li>
 * </ul>
 * <br>
 * ScrollbarPanel listens its scrollbar for changing its value. And also
 * it listens ActionListeners to change its values.<br>
 * Source of actions is factory-methods.
 * <br>
 * GUI's stuff.
 */
public class ScrollbarPanel extends JPanel implements AdjustmentListener, ActionListener {

	/**
	 * Public because the zoom buttons have no local handler: actionPerformed only forwards their
	 * events, so listeners added through addActionListener must match on these commands.
	 */
	@NonNls
	public static final String ZOOM_IN = "zoom in";
	@NonNls
	public static final String ZOOM_OUT = "zoom out";

	/**
	 * actionPerformed compares each event against the buttons' own action commands, so these
	 * values only need to differ from each other and from the zoom commands.
	 */
	@NonNls
	private static final String CROSS_STATE = "cross state";
	@NonNls
	private static final String TOOL_STATE = "tool state";
	@NonNls
	private static final String TIME_AXIS = "time axis";

	/**
	 * Tooltip texts are localized once, when the class loads, with English fallbacks.
	 */
	private static final String ACTIVE_TOOL_BUTTON = LocalizerHook.getString_u("toschart.control.ScrollbarPanel.ActiveToolButton", "Active Tool");
	private static final String ZOOM_IN_BUTTON = LocalizerHook.getString_u("toschart.control.ScrollbarPanel.ZoomInButton", "Zoom In");
	private static final String ZOOM_OUT_BUTTON = LocalizerHook.getString_u("toschart.control.ScrollbarPanel.ZoomOutButton", "Zoom Out");
	private static final String RIGHT_EXPANSION_SETTINGS_BUTTON = LocalizerHook.getString_u("toschart.control.ScrollbarPanel.RightExpansionSettingsButton",
			"Right Expansion Settings");

	//GUI's variables
	private final JScrollBar scrollbar = new JScrollBar(SwingConstants.HORIZONTAL);
	private final DrawingsPanel drawingsPanel;
	protected JButton cross;
	private final JButton tool;
	protected JButton configureTimeAxis;
	private final AbstractButton zoomIn;
	private final AbstractButton zoomOut;

	/**
	 * Replaced by a fresh menu on each cross click in configureCrossPopup.
	 */
	private JPopupMenu crossMenu = new JPopupMenu();

	private final ChartContext context;
	private final ChartChangeListener eventManager;

	/**
	 * Copy-on-write, so a listener can add or remove listeners while fireActionEvent is iterating.
	 */
	private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<>();

	public ScrollbarPanel(ChartContext context, ChartChangeListener eventManager) {
		super(new BorderLayout());
		this.context = context;
		this.eventManager = eventManager;
		ChartLookAndFeel laf = context.getLookAndFeel();
		ComponentFactory componentFactory = laf.getComponentFactory();
		cross = createButton(componentFactory, CROSS_STATE, SettingInfo.CROSS_TYPE.getTitle());
		tool = createButton(componentFactory, TOOL_STATE, ACTIVE_TOOL_BUTTON);
		zoomIn = createButton(componentFactory, ZOOM_IN, ZOOM_IN_BUTTON);
		zoomOut = createButton(componentFactory, ZOOM_OUT, ZOOM_OUT_BUTTON);
		configureTimeAxis = createButton(componentFactory, TIME_AXIS, RIGHT_EXPANSION_SETTINGS_BUTTON);

		zoomIn.setIcon(laf.getZoomingLookAndFeel().getZoomInIcon());
		zoomOut.setIcon(laf.getZoomingLookAndFeel().getZoomOutIcon());
		configureTimeAxis.setIcon(laf.getXAxisLookAndFeel().getRightExpansionIcon());

		// Must exist before createShrinkablePanel, which places it and builds its layout logic
		// from it.
		drawingsPanel = new DrawingsPanel(context);

		{
			// The scrollbar goes in as glue that absorbs spare width, the buttons keep their size,
			// and the drawings panel uses its own shrink logic.
			Component shrinkablePanel = createShrinkablePanel(drawingsPanel,
					scrollbar,
					configureTimeAxis,
					cross,
					zoomIn,
					zoomOut,
					tool);
			add(shrinkablePanel, BorderLayout.CENTER);
		}

		zoomIn.addActionListener(this);
		zoomOut.addActionListener(this);
		cross.addActionListener(this);
		tool.addActionListener(this);

		scrollbar.addAdjustmentListener(this);
		scrollbar.setModel(new ChartBoundedRangeModel(context.getDataProvider().getVisibleData()));
		// Arrow clicks move the window by one item; the page step is set later in
		// adjustmentValueChanged.
		scrollbar.setUnitIncrement(1);
		configureTimeAxis.addActionListener(this);

		updateControls();

		// The zoom buttons stay disabled until an adjustment event reads the base model's zoom
		// abilities.
		zoomIn.setEnabled(false);
		zoomOut.setEnabled(false);

		//takes focus into this panel on press, ends scrolling on release
		MouseAdapter mouse_adapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {

				ScrollbarPanel.this.requestFocusInWindow();
			}

			// Releasing ends the scrolling mode started by a thumb drag and sends a final
			// SCROLLBAR_MOVED, so listeners see the settled position.
			@Override
			public void mouseReleased(MouseEvent e) {
				context.getScrolling().passivate();
				eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SCROLLBAR_MOVED));
			}
		};
		scrollbar.addMouseListener(mouse_adapter);

		MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// Assumes a BasicScrollBarUI; scrolling mode starts only when the drag is over the
				// thumb.
				BasicScrollBarUI ui = (BasicScrollBarUI) scrollbar.getUI();
				if (ui.isThumbRollover()) {
					context.getScrolling().activate();
				}
			}
		};
		scrollbar.addMouseMotionListener(mouseMotionAdapter);

		// The scrollbar's child components, such as its arrow buttons, get the same press and
		// release handling, so clicking them also takes focus and ends scrolling mode.
		Component[] scrollbar_components = scrollbar.getComponents();

		for (Component scrollbar_component : scrollbar_components) {

			scrollbar_component.setFocusable(true);
			scrollbar_component.addMouseListener(mouse_adapter);
		}

		context.getCommands().getChart().addChartEventListener(event -> {
			if (event.getEventType() == ChartEventType.SETTING_CHANGED) {
				updateControls();
			}
		});

		// The old model is detached from its visible data before the new one is installed, so the
		// previous data stops notifying it.
		context.addListener(event -> {
			switch (event.getType()) {
				case MAIN_DATA_PROVIDER_CHANGED:
					((ChartBoundedRangeModel) scrollbar.getModel()).dispose();
					scrollbar.setModel(new ChartBoundedRangeModel(context.getDataProvider().getVisibleData()));
					break;
				default:
					break;
			}
		});
	}

	private static Component createShrinkablePanel(DrawingsPanel drawingsPanel, JScrollBar scrollbar, Component... otherComponents) {
		JPanel shrinkablePanel = new JPanel(new ShrinkableLayoutManager());

		shrinkablePanel.add(scrollbar, new ShrinkableConstraints(GlueShrinkableLogic.INSTANCE));

		for (Component component : otherComponents) {
			shrinkablePanel.add(component, new ShrinkableConstraints(NotShrinkableLogic.INSTANCE));
		}

		shrinkablePanel.add(drawingsPanel, new ShrinkableConstraints(new ShrinkablePanelLogic(drawingsPanel)));
		return shrinkablePanel;
	}

	/**
	 * The action command set here is the key that actionPerformed uses to dispatch.
	 */
	private static JButton createButton(ComponentFactory componentFactory, String action, String tooltip) {
		JButton button = componentFactory.createFlatButton();
		button.setFocusPainted(false);
		button.setMargin(new Insets(1, 1, 1, 1));
		button.setActionCommand(action);
		button.setToolTipText(tooltip);
		return button;
	}

	/**
	 * Runs from the constructor and on each SETTING_CHANGED event. Icons follow the current cross
	 * state and active tool, and the drawings panel is hidden in alert wizard mode.
	 */
	public void updateControls() {
		CrosshairLookAndFeel crossLaf = context.getLookAndFeel().getCrosshairLookAndFeel();
		cross.setIcon(context.getCommonStyleSettings().getCrossState().getIcon(crossLaf));
		DrawingsLookAndFeel drawingsLaf = context.getLookAndFeel().getDrawingsLookAndFeel();
		tool.setIcon(drawingsLaf.getDrawingToolIcon(context.getStyleSettings().takeActiveTool()));

		drawingsPanel.setVisible(!context.isAlertWizardMode());
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		eventManager.stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.SCROLLBAR_MOVED));

		XAxisModel baseModel = context.getBaseModel();
		zoomOut.setEnabled(baseModel.isAbleZoomOut());
		zoomIn.setEnabled(baseModel.isAbleZoomIn());
		scrollbar.setBlockIncrement(context.getDataProvider().getVisibleData().size() / 2);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		fireActionEvent(e);

		if (e.getActionCommand().equals(cross.getActionCommand())) {
			configureCrossPopup();
			// A negative y equal to the menu height opens it directly above the button.
			crossMenu.show(cross, 0, -crossMenu.getPreferredSize().height);

			// Disarms each item, so no entry shows as highlighted when the menu opens.
			for (int i = 0; i < crossMenu.getSubElements().length; i++) {
				((JMenuItem) crossMenu.getComponent(i)).setArmed(false);
			}
		}
		if (e.getActionCommand().equals(tool.getActionCommand())) {
			// Built anew on each click; the instanceof check skips entries that are not menu
			// items.
			JPopupMenu toolsMenu = new JPopupMenu();
			ToolsMenuUtils.prepareDefaultToolsPopup(toolsMenu, context);
			toolsMenu.show(tool, 0, -toolsMenu.getPreferredSize().height);

			for (int i = 0; i < toolsMenu.getSubElements().length; i++) {
				if (toolsMenu.getComponent(i) instanceof JMenuItem) {
					((JMenuItem) toolsMenu.getComponent(i)).setArmed(false);
				}
			}
		} else if (e.getActionCommand().equals(configureTimeAxis.getActionCommand())) {
			// The x offset right-aligns the popup with the button: a 20-pixel button and a
			// 150-pixel popup give x = -130.
			JPopupMenu popup = PopupHelperUtil.createPopup(MenuManager.getTimeAxisMenu(context));
			popup.show(configureTimeAxis,
					configureTimeAxis.getWidth() - popup.getPreferredSize().width,
					-popup.getPreferredSize().height);
		}
	}

	/**
	 * Duplicates are ignored, so a listener is called at most once per event.
	 */
	public void addActionListener(ActionListener listener) {
		if (!actionListeners.contains(listener)) {
			actionListeners.add(listener);
		}
	}

	public void removeActionListener(ActionListener listener) {
		actionListeners.remove(listener);
	}

	private void fireActionEvent(ActionEvent e) {
		for (ActionListener listener : actionListeners) {
			listener.actionPerformed(e);
		}
	}

	/**
	 * Rebuilds the menu from MenuManager on each call, so the items reflect the current context.
	 */
	private void configureCrossPopup() {
		crossMenu = new JPopupMenu();
		List<JMenuItem> items = MenuManager.getCrossMenu(context);
		for (JMenuItem item : items) {
			crossMenu.add(item);
		}
	}

	/**
	 * Maps the visible data onto the scrollbar: value is the start index, extent is the visible
	 * item count, and max is the total item count. For example, 500 items with 100 shown from
	 * index 400 give value 400, extent 100 and max 500. The superclass constructor rejects a start
	 * plus visible count greater than the total.
	 */
	private static class ChartBoundedRangeModel extends DefaultBoundedRangeModel implements ModelListener<VisibleChartData.Event> {

		private final MutableVisibleData visibleChartData;

		ChartBoundedRangeModel(MutableVisibleData visibleChartData) {
			super(visibleChartData.getStartIndex(), visibleChartData.getVisibleItems().size(), 0, visibleChartData.getAllItemsCount());
			this.visibleChartData = visibleChartData;
			visibleChartData.addListener(this);
		}

		@Override
		public void setRangeProperties(int newValue, int newExtent, int newMin, int newMax, boolean adjusting) {
			super.setRangeProperties(newValue, newExtent, newMin, newMax, adjusting);
			visibleChartData.setVisibleInterval(newValue, newExtent);
		}

		@Override
		public void onModelChange(VisibleChartData.Event event) {
			switch (event) {
				case ZOOM_CHANGED:
					break;

				default:
					return;
			}

			setRangeProperties(
					visibleChartData.getStartIndex(),
					visibleChartData.getVisibleItems().size(),
					0,
					visibleChartData.getAllItemsCount(),
					false
			);
		}

		/**
		 * Called when the data provider changes, so the replaced model no longer receives events.
		 */
		public void dispose() {
			visibleChartData.removeListener(this);
		}
	}
}
