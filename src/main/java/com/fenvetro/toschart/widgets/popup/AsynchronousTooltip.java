/*
 * Shows a movable popup holding a read-only HTML text pane whose content is filled in later by a
 * WebReferenceTipUpdater. The constructor hands the pane to the updater through init before any
 * listener is added. scheduleShow stores the screen point, asks the updater to schedule its load
 * and shows a window at once; each later replacement of the pane's document switches it to HTML
 * and shows a new window at that stored point. Each show shifts the window to fit the right and
 * bottom edges of the monitor holding the point.
 */
package com.fenvetro.toschart.widgets.popup;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.MoveablePopupWindowBase;
import com.fenvetro.tos.gui.widgets.PopupPanelAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;

/**
 * Represents popup tooltip with asynchronous <tt>text</tt> loading.
 * The content is loaded by the controller ({@link WebReferenceTipUpdater}).
 */
@NonNls
public final class AsynchronousTooltip {
	private final static int BORDER = 5;
	private static final int MAX_WIDTH = 400;
	private static final int MAX_HEIGHT = 300;
	private static final Border COMPOUND_BORDER = BorderFactory.createCompoundBorder(UIManager.getBorder("List.border"), new EmptyBorder(1, 1, 1, 1));
	private final JTextPane tooltipPane = new JTextPane();
	private final WebReferenceTipUpdater viewController;
	private final Component parent;
	private final String header;
	private Point showPoint;
	/**
	 * Shared by every window this tooltip opens; closing a window removes the pane's child
	 * components.
	 */
	private final PopupPanelAdapter popupPanel = new PopupPanelAdapter() {
		public void popupWindowClosed() {
			tooltipPane.removeAll();
			tooltipPane.revalidate();
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension prefSize = super.getPreferredSize();
			// Width is fixed and height capped: a preferred 250 by 420 becomes 400 by 300, with
			// the scroll pane handling the overflow.
			prefSize.width = MAX_WIDTH;
			if (prefSize.height > MAX_HEIGHT) {
				prefSize.height = MAX_HEIGHT;
			}
			return prefSize;
		}
	};


	public AsynchronousTooltip(Component parent, String header, WebReferenceTipUpdater viewController) {
		this.header = header;
		this.parent = parent;
		this.viewController = viewController;
		tooltipPane.setEditable(false);
		viewController.init(tooltipPane);
		configureView();
	}

	/**
	 * Converts a point from the host component's coordinates to the parent's, then adds the
	 * parent's screen position: (10,20) in a parent at screen (100,200) gives (110,220). The
	 * parent must be showing on screen.
	 */
	public static Point convertToGlobal(Component parent, Component pointHostComponent, Point point) {
		Point parentPoint = SwingUtilities.convertPoint(pointHostComponent, point, parent);
		double parentTop = parent.getLocationOnScreen().getY();
		double parentLeft = parent.getLocationOnScreen().getX();
		return new Point((int) (parentLeft + parentPoint.getX()),
				(int) (parentTop + parentPoint.getY()));
	}

	private void configureView() {
		// Fires when a new document is set on the pane, such as when loaded content replaces it,
		// and re-shows the popup.
		tooltipPane.addPropertyChangeListener(event -> {
			String propertyName = event.getPropertyName();
			if (!"document".equals(propertyName))
				return;

			tooltipPane.setContentType("text/html");
			showInCurrentPoint();
		});
		tooltipPane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				Browser.openURL(e.getURL().toExternalForm());
			}
		});
		tooltipPane.setEnabled(true);
		tooltipPane.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));
		popupPanel.setLayout(new BorderLayout());
		popupPanel.add(new JScrollPane(tooltipPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		popupPanel.setBorder(COMPOUND_BORDER);
	}

	/**
	 * Kept in a field because the deferred show, and any later document change, read it only when
	 * they run.
	 */
	public void scheduleShow(Point showPoint) {
		this.showPoint = showPoint;
		viewController.scheduleUpdateTask();
		showInCurrentPoint();
	}

	public PopupPanelAdapter getPopupPanel() {
		return popupPanel;
	}

	/**
	 * Moves the window left or up only as far as needed: on a monitor ending at x=1920, a 400-wide
	 * window wanted at x=1700 moves to x=1520. Left and top edges are not checked, and a point on
	 * no monitor is returned unchanged.
	 */
	private static Point calculateCorrectPoint(Dimension windowSize, Point wantedPoint) {
		Rectangle bounds = findMonitorBounds(wantedPoint);
		if (bounds == null)
			return wantedPoint;

		double maxX = bounds.getMaxX();
		double maxY = bounds.getMaxY();
		double pointX = wantedPoint.getX();
		double newX = pointX;
		double windowWidth = windowSize.getWidth();
		if (maxX < pointX + windowWidth)
			newX = maxX - windowWidth;
		double pointY = wantedPoint.getY();
		double newY = pointY;
		double windowHeight = windowSize.getHeight();
		if (maxY < pointY + windowHeight)
			newY = maxY - windowHeight;
		if (newX == pointX && newY == pointY)
			return wantedPoint;
		return new Point((int) newX, (int) newY);
	}

	/**
	 * Returns the bounds of the first screen configuration containing the point, or null when none
	 * does.
	 */
	private static Rectangle findMonitorBounds(Point wantedPoint) {
		GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = e.getScreenDevices();
		for (GraphicsDevice device : devices) {
			GraphicsConfiguration[] configurations = device.getConfigurations();
			for (GraphicsConfiguration config : configurations) {
				Rectangle bounds = config.getBounds();
				if (bounds.contains(wantedPoint)) {
					return bounds;
				}
			}
		}
		return null;
	}

	private void showInCurrentPoint() {
		// Runs later on the event thread, and fits the new window by its own preferred size.
		SwingUtilities.invokeLater(() -> {
			MoveablePopupWindowBase popupWindow = new MoveablePopupWindowBase(parent, popupPanel, header);
			popupWindow.popupAt(calculateCorrectPoint(popupWindow.getPreferredSize(), showPoint));
		});
	}
}
