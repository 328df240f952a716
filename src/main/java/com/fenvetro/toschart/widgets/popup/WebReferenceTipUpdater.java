package com.fenvetro.toschart.widgets.popup;

import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Update tooltips content with specified url link
 * 
 */
public class WebReferenceTipUpdater {
	/**
	 * Font which will be applied to the tooltips content
	 */
	protected Font font;
	/**
	 * URL link from where loads tooltips content
	 */
	private String url;
	/**
	 * Text pane to update with content from loaded site
	 */
	private JTextPane textPane;
	
	public WebReferenceTipUpdater(String url, Font font) {
		this.url = url;
		this.font = font;
	}

	/**
	 * With this constructor url stays null until setUrl, so it must be set before
	 * scheduleUpdateTask.
	 */
	public WebReferenceTipUpdater(JTextPane textPane, Font font) {
		this.textPane = textPane;
		this.font = font;
	}

	/**
	 * Runs the load on the event thread, as loadHtmlToControl requires. url and the pane are read
	 * when the task runs, not when it is scheduled.
	 */
	public void scheduleUpdateTask() {
		SwingUtilities.invokeLater(
				() -> WebUtils.loadHtmlToControl( url, getTextPane(),	font)
				);
	}

	/**
	 * Setter for internal URL
	 * 
	 * @param url url link
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setFont(Font font) {
		this.font = font;
	}

	public String getUrl() { return url; }
	
	public JTextPane getTextPane() {
		return textPane;
	}
	/**
	 * Initialize this updater
	 *
	 */
	public void init(JTextPane textPane) {
		this.textPane = textPane;
	}
}
