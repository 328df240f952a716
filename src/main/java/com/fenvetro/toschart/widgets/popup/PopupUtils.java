/*
 * Opens popups at a given point: one builds a web-reference tooltip whose HTML loads
 * asynchronously, the other shows any component in a movable popup window.
 */
package com.fenvetro.toschart.widgets.popup;

import com.fenvetro.tos.gui.widgets.MoveablePopupWindowBase;
import com.fenvetro.tos.gui.widgets.PopupPanel;
import com.fenvetro.tos.gui.widgets.PopupPanelAdapter;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;

public class PopupUtils {
	
	/**
	 * Does nothing and returns null when parent, url or point is null, or when parent is still
	 * invalid after validate(); otherwise returns the tooltip scheduled to show.
	 */
	public static AsynchronousTooltip popupWebReferenceHint(Component parent, String header, String url, Point pointToShow, Font font) {
		if ( !((parent != null) && (pointToShow != null) && (url != null)) ) {
			return null;
		}
		// Validation comes before the check so a parent that only needs layout is laid out first;
		// only one that stays invalid aborts.
		parent.validate();
		if (!parent.isValid()) {
			return null;
		}
		WebReferenceTipUpdater controller = new WebReferenceTipUpdater(url, font);
		AsynchronousTooltip tooltip = new AsynchronousTooltip(parent, header, controller);
		tooltip.scheduleShow(pointToShow);
		return tooltip;
	}
	
	public static void popupHintWithContent(Component parent, Component content, String header, Point pointToShow) {
		if ( (parent == null) || (content == null) || (pointToShow == null) ){
			return;
		}
		PopupPanel popupPanel;
		// A PopupPanel is shown as is and anything else is wrapped in a new adapter; unlike the
		// tooltip, the window is not shifted to fit the monitor.
		if (content instanceof PopupPanel) {
			popupPanel = (PopupPanel)content;
		} else {
			popupPanel = new PopupPanelAdapter();
			popupPanel.add(content);
		}
		MoveablePopupWindowBase.setPopupBorder(popupPanel);
		MoveablePopupWindowBase popup_window = new MoveablePopupWindowBase(parent, popupPanel, header);
		popup_window.popupAt(pointToShow);
	}
}
