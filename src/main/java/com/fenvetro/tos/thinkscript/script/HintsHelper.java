/*
 * Static helpers that find a study's hint in a script body and turn hint text into HTML. The HTML
 * is shown either as a Swing tooltip or in a balloon popup headed by the script name.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.gui.widgets.PopupPanel;
import com.fenvetro.tos.gui.widgets.PopupPanelAdapter;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.gui.HintsStyleFormattable;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.util.Utilities;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

@NonNls
public class HintsHelper {
	private static final int MAX_STUDY_HINT_TOOLTIP = 360;

	private HintsHelper() {
	}

	public static boolean containsHint(ScriptEssence script) {
		// A null script counts as having no hint, rather than failing.
		return script != null && ScriptBodyUtils.containsHint(script.getBody());
	}

	public static StudyHint getHint(ScriptDefinition script) {
		if (script == null) {
			return null;
		}

		return ScriptBodyUtils.findHint(script.getBody());
	}

	public static String wrapHtml(String text) {
		// Newlines become <br> so that multi-line hints keep their breaks inside a JLabel or
		// tooltip. For example, "a\nb" becomes "<html>a<br>b</html>".
		return "<html>" + text.replace("\n", "<br>") + "</html>";
	}

	public static void popupHintWindow(JComponent owner, Point pointToShow, String scriptName, HintsStyleFormattable hint,
			ComponentFactoryOwner factoryOwner) {
		// A null hint shows nothing.
		if (hint == null) {
			return;
		}

		popupHintWindow(owner, pointToShow, scriptName, hint.toFormattedString(), factoryOwner);

	}

	public static void popupHintWindow(JComponent owner, Point pointToShow, String scriptName, String htmlText,
			ComponentFactoryOwner factoryOwner) {
		PopupPanel panel = new PopupPanelAdapter();
		// The text is wrapped here, so callers pass it without the html tags.
		panel.add(new JLabel(HintsHelper.wrapHtml(htmlText)));

		factoryOwner.getComponentFactory().createBalloonPopupBuilder().withOwner(owner).withContent(panel)
				.withHeader(scriptName).withPointToShow(pointToShow).build().show(4);
	}

	public static void setToolTipText(JComponent component, HintsStyleFormattable formattable) {
		String tt = getToolTip(formattable);
		// A null formattable yields a null tooltip, which clears any existing tooltip.
		component.setToolTipText(tt);
	}

	public static String getToolTip(HintsStyleFormattable formattable) {
		// The limit of MAX_STUDY_HINT_TOOLTIP is applied before wrapping, so the added html tags
		// do not count toward it.
		return formattable != null ? wrapHtml(Utilities.limitedString(formattable.toFormattedString(), MAX_STUDY_HINT_TOOLTIP)) : null;
	}

}
