/*
 * Provides a borderless popup window, owned by another window, that places itself over an invoker
 * component while staying within one screen. showOver records the invoker, sizes and places the
 * window, then calls setVisible(true), which registers a global mouse listener and hierarchy
 * listeners on the invoker; setVisible(false) removes them again. The popup hides on a mouse press
 * outside it, a move or resize of the invoker's ancestors, a hierarchy change, a loss of window
 * focus, or the Escape key, and each of these calls setVisible(false).
 */
package com.fenvetro.tos.thinkscript.gui.utils;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

public class PopupWindow extends JWindow implements HierarchyBoundsListener, HierarchyListener, AWTEventListener, WindowFocusListener {

	/**
	 * Serves as the key in both the root pane's input map and its action map, so the Escape stroke
	 * resolves to the hide action.
	 */
	private static final String CANCEL_ACTION_KEY =
		LocalizerHook.getString_u("toschart.thinkscript.gui.utils.PopupWindow.CancelActionKey", "CANCEL_ACTION_KEY");

	/**
	 * Set by showOver; setVisible(true) adds listeners to it, so showOver must have run before the
	 * window is first shown.
	 */
	private Component invoker;

	/**
	 * Constructor, creates popup window with
	 * some special properties as:
	 * If some mouse button events occur on components which are not descendants of our
	 * PopupWindow then it will be hidden. Also if some keyboard event comes with ESCAPE
	 * key then popup also will be hidden.
	 */
	public PopupWindow(Window owner, ThinkScriptLaf laf) {
		super(owner);
		addWindowFocusListener(this);
		installCloseOnEscapeAction();
		((JComponent)getContentPane()).setBorder(BorderFactory.createLineBorder(laf.getBorderColor()));
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		// The cast holds because setVisible registers this listener only for MOUSE_EVENT_MASK
		// events.
		MouseEvent me = (MouseEvent)event;
		if (me.getID() != MouseEvent.MOUSE_PRESSED)
			return;
		Component component = me.getComponent();
		// check if component is not popup itself or one of its child's
		Component p = component;
		// Walks up the parent chain; a press on any component inside this window reaches this
		// window and returns early, so only presses elsewhere hide the popup.
		while (p != null) {
			if (p instanceof Window && p == this)
				return;
			p = p.getParent();
		}
		setVisible(false);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if (visible) {
			// The toolkit listener receives mouse events from every window of the application,
			// which is how presses outside the popup are detected.
			toolkit.addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
			invoker.addHierarchyBoundsListener(this);
			invoker.addHierarchyListener(this);
		} else {
			toolkit.removeAWTEventListener(this);
			removeListeners();
		}
	}

	private void removeListeners() {
		invoker.removeHierarchyBoundsListener(this);
		invoker.removeHierarchyListener(this);
	}

	/**
	 * Show popup over invoker component, keeping it within the screen bounds.
	 *
	 * @param invoker component over which the popup is shown
	 */
	public void showOver(Component invoker) {
		// Detaches the listeners from the previous invoker, so that component no longer hides this
		// popup.
		if (this.invoker != null)
			removeListeners();
		this.invoker = invoker;
		int height = this.getPreferredSize().height;
		// The popup is at least as wide as the invoker: an invoker 120 wide with a preferred width
		// of 80 gives 120.
		int width = Math.max(invoker.getSize().width, (int)this.getPreferredSize().getWidth());
		Point location = detectBestLocationForPopup(invoker, width, height);
		setBounds(location.x, location.y, width, height);
		setVisible(true);
		// Focus inside the window activates the Escape binding and lets a later focus loss close
		// the popup.
		this.getContentPane().requestFocus();
	}

	private static Point detectBestLocationForPopup(Component invoker, int width, int height) {
		Point leftTop = invoker.getLocationOnScreen();
		Point rightTop = new Point(leftTop.x + invoker.getWidth(), leftTop.y);

		GraphicsDevice[] availableDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		Rectangle[] deviceScreenRectangles = new Rectangle[availableDevices.length];
		for (int i = 0; i < availableDevices.length; i++) {
			GraphicsDevice device = availableDevices[i];
			deviceScreenRectangles[i] = device.getDefaultConfiguration().getBounds();
		}
		Point mouseLocation = MouseInfo.getPointerInfo().getLocation();

		Rectangle selectedScreenBounds = null;

		// Prefers a screen that contains the mouse pointer and either top corner of the invoker.
		// Failing that, it takes the screen with the largest overlap with the invoker's bounds,
		// and then the invoker's own screen.
		for (Rectangle rectangle : deviceScreenRectangles) {
			if (rectangle.contains(mouseLocation) && (rectangle.contains(leftTop) || rectangle.contains(rightTop))) {
				selectedScreenBounds = rectangle;
				break;
			}
		}
		int largestComponentSpace = 0;
		Rectangle rect = new Rectangle(leftTop.x, leftTop.y, invoker.getWidth(), invoker.getHeight());
		if (selectedScreenBounds == null) {
			for (Rectangle rectagle : deviceScreenRectangles) {
				Rectangle intersection = rectagle.intersection(rect);
				int intSpace = intersection.height * intersection.width;
				if (largestComponentSpace < intSpace) {
					selectedScreenBounds = rectagle;
					largestComponentSpace = intSpace;
				}
			}
		}
		if (selectedScreenBounds == null) {
			selectedScreenBounds = invoker.getGraphicsConfiguration().getBounds();
		}

		int newLeftTopY = leftTop.y;
		int newLeftTopX = leftTop.x;

		int rightBorderX = selectedScreenBounds.x + selectedScreenBounds.width;
		int bottomBorderY = selectedScreenBounds.y + selectedScreenBounds.height;
		int leftBorderX = selectedScreenBounds.x;
		int topBorderY = selectedScreenBounds.y;

		// Shifts the invoker's top-left corner so the popup fits the screen. For a screen spanning
		// x 0 to 1920, x 1800 with width 300 gives 1800 + 300 ≥ 1920, so x becomes 1920 - 300 - 1
		// = 1619.
		if (newLeftTopX < leftBorderX) {
			newLeftTopX = leftBorderX;
		}
		if (newLeftTopX + width >= rightBorderX) {
			newLeftTopX = rightBorderX - width - 1;
		}
		if (newLeftTopY < topBorderY) {
			newLeftTopY = topBorderY;
		}
		if (newLeftTopY + height >= bottomBorderY) {
			newLeftTopY = bottomBorderY - height - 1;

		}
		return new Point(newLeftTopX, newLeftTopY);
	}

	@Override
	public void ancestorMoved(HierarchyEvent e) {
		setVisible(false);
	}

	@Override
	public void ancestorResized(HierarchyEvent e) {
		setVisible(false);
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		setVisible(false);
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
	}

	@Override
	public void windowLostFocus(WindowEvent e) {
		setVisible(false);
	}

	private void installCloseOnEscapeAction() {
		final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// Binding at WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the root pane makes Escape work while
		// any component in the window has focus.
		final InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(escapeKey, CANCEL_ACTION_KEY);
		this.getRootPane().getActionMap().put(CANCEL_ACTION_KEY, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
	}
}
