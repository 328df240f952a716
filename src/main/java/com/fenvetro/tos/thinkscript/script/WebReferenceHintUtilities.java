package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptWebReferenceUtils;
import com.fenvetro.toschart.util.CommonWebReferenceUtils;
import com.fenvetro.toschart.widgets.popup.AsynchronousTooltip;
import com.fenvetro.toschart.widgets.popup.PopupUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

/**
 * This utils class contains methods for several cases of web-reference displaying.
 * Usually it contains top-level methods and delegates URL-composition to
 * {@link CommonWebReferenceUtils} and {@link ThinkScriptWebReferenceUtils} objects.
 */
@NonNls
public final class WebReferenceHintUtilities {

	/**
	 * Plot hints are addressed by this prefix plus the plot index, so plot 2 becomes the element
	 * name "plot2".
	 */
	private static final String WEB_REFERENCE_PLOT_PREFIX = "plot";

	private WebReferenceHintUtilities() {
	}

	/**
	 * @return true, if script contains web-reference hint
	 */
	public static boolean containsWebReferenceHint(final ScriptDefinition essence) {
		// A null script or a null body has no hint.
		if (essence == null || essence.getBody() == null)
			return false;
		// The marker must appear exactly and case-sensitively, but it may be anywhere in the body.
		return essence.getBody().contains("# @reference");
	}

	/**
	 * Popups quote hint
	 *
	 * @param parent    component for register hint
	 * @param event     mouse event information
	 * @param path      url to remote (from web) hint to quote.
	 * @param header    quote header
	 * @param rightOffset shift to right
	 * @param downOffset shift to down
	 * @param laf       current look and feel, should be able provide dominant font
	 */
	public static void popupWebReferenceHint(final Component parent, final MouseEvent event,
			final String path, final String header, final int rightOffset, final int downOffset, final ThinkScriptLaf laf)
	{
		// Offsets are added to the event point in the coordinates of the event source, which the
		// next call uses as the host.
		final int x = (int)event.getPoint().getX() + rightOffset;
		final int y = (int)event.getPoint().getY() + downOffset;

		popupWebReferenceHint(parent, new Point(x, y), (Component)event.getSource(), path, header, laf.getControlsFont());
	}

	/**
	 * Popups quote hint
	 *
	 * @param parent      component for register hint
	 * @param pointAtHost point on hintsHost
	 * @param path        url to remote (from web) hint to quote
	 * @param header      quote header
	 * @param font        dominant font, to display a header
	 */
	public static void popupWebReferenceHint(final Component parent, final Point pointAtHost,
			final Component host, final String path, final String header, final Font font)
	{
		// With no parent, point or host, no popup is shown and nothing is thrown.
		if (parent == null || pointAtHost == null || host == null)
			return;

		// The parent is validated first because an invalid component gives a wrong location, and
		// then no popup is shown.
		parent.validate();
		if (!parent.isValid()) // we don't have the correct location in case of a invalid component
			return;

		// Turns a point in host coordinates into a global screen point through the parent.
		final Point pointToShow = AsynchronousTooltip.convertToGlobal(parent, host, pointAtHost);
		PopupUtils.popupWebReferenceHint(parent, header, path, pointToShow, font);
	}

	/**
	 * @param parent      component for register hint
	 * @param essence     script to display hint for
	 * @param referenceEngineUrl url of reference engine where we fetch hints from
	 * @param e           mouse event information
	 * @param lafOwner    provides current look and feel, it should be able provide dominant font
	 * @param rightOffset shift to right
	 * @param downOffset  shift to down
	 */
	public static void popupScriptHint(final JComponent parent, final ScriptDefinition essence,
			final String referenceEngineUrl, final MouseEvent e, final ThinkScriptLafOwner lafOwner,
			final int rightOffset, final int downOffset)
	{
		// A script with the web-reference marker gets the remote hint. Any other script falls back
		// to the local StudyHint, and that fallback ignores both offsets.
		if (essence == null)
			return;

		if (containsWebReferenceHint(essence)) {
			String path = composeScriptReferencePath(essence, referenceEngineUrl);
			popupWebReferenceHint(parent, e, path, essence.getName(), rightOffset, downOffset, lafOwner.getThinkScriptLaf());
			return;
		}

		StudyHint hint = HintsHelper.getHint(essence);
		if (hint == null) {
			return;
		}
		HintsHelper.popupHintWindow(parent, e.getPoint(), essence.getName(), hint, lafOwner);
	}

	/**
	 * Popups script hint.
	 *
	 * @param parent      component for register hint
	 * @param essence     script to display hint for
	 * @param referenceEngineUrl url of reference engine where we fetch hints from
	 * @param e           mouse event information
	 * @param lafOwner    provides current look and feel, it should be able provide dominant font
	 */
	public static void popupScriptHint(final JComponent parent, final ScriptDefinition essence,
			final String referenceEngineUrl, final MouseEvent e, final ThinkScriptLafOwner lafOwner)
	{
		// The default shift is 10 pixels right and 0 down.
		popupScriptHint(parent, essence, referenceEngineUrl, e, lafOwner, 10, 0);
	}

	/**
	 * This utils method composes plot hint path
	 * @return url to web reference hint
	 */
	public static String composePlotPath(final ScriptDefinition essence, String refEngineUrl, final int plotIndex) {
		// Returns null under the same conditions as composeScriptElementUrl.
		return composeScriptElementUrl(essence, refEngineUrl, WEB_REFERENCE_PLOT_PREFIX + plotIndex);
	}

	/**
	 * This utils method composes script element hint path
	 * @return url to web reference hint, or null if the script has no web reference hint or the url is null
	 */
	public static String composeScriptElementUrl(final ScriptDefinition essence, final String refEngineUrl, final String elementName) {
		// Returns null when the marker is missing or no engine URL is given. With engine "R", laf
		// code L, script "MyStudy" and element "plot0", the result is
		// "R/tooltip?laf=L&article=MyStudy&param=plot0". Only the element name goes through
		// escapeSymbols.
		if (containsWebReferenceHint(essence) && refEngineUrl != null) {
			StringBuilder urlString = new StringBuilder(refEngineUrl);
			urlString.append("/tooltip?laf=").append(CommonWebReferenceUtils.getLAFCode());
			urlString.append("&article=").append(essence.getName()).append("&param=").
				append(CommonWebReferenceUtils.escapeSymbols(elementName));
			return urlString.toString();
		}
		return null;
	}

	/**
	 * this method creates path to the hint from the Reference thinkScripts<br>
	 *
	 * @return path for web reference hint
	 */
	public static String composeScriptReferencePath(final ScriptDefinition essence, final String referenceEngineUrl) {
		String name = essence.getName();
		return ThinkScriptWebReferenceUtils.composeScriptReferencePath(name, referenceEngineUrl);
	}

	/**
	 * Compose url path for a help section item corresponding to sectionItemSegments<br>
	 * E.g. if we have next tree structure:<br>
	 * thinkscript -> Reference -> Chart<br>
	 * |   <br>
	 * |   ---> Interpretation <br>
	 * |           |<br>
	 * 			  ---->Candle Patterns<br>
	 * And we want to find a candle pattern element, we should pass 'thinkscript', 'Reference', 'Functions', 'Candle Patterns'<br>
	 *
	 * @param helpPageRootUrl         root url for the help page
	 * @param sectionName        item parent section name
	 * @param sectionSubsectionName       item parent subsection name
	 * @param itemName            corresponding item name
	 */
	public static String composeHelpSectionItemUrl(final String helpPageRootUrl, final String sectionName, final String sectionSubsectionName, final String itemName) {
		// Section and subsection are joined as "section/subsection" and used as the section of the
		// three-argument overload.
		return composeHelpSectionItemUrl(helpPageRootUrl, CommonWebReferenceUtils.escapeSymbols(sectionName) + "/" + CommonWebReferenceUtils.escapeSymbols(sectionSubsectionName), itemName);
	}

	/**
	 * Compose url path for a help section item corresponding to sectionName item
	 *
	 * @param helpPageRootUrl         root url for the help page
	 * @param sectionName        item parent section name
	 * @param itemName            corresponding item name
	 */
	public static String composeHelpSectionItemUrl(final String helpPageRootUrl, final String sectionName, final String itemName) {
		// No separator is put after the root, so the root must end with '/'. Root "R/", section
		// "Functions" and item "Average" give "R/Functions/Average" when escaping leaves those
		// names unchanged.
		StringBuilder result = new StringBuilder(helpPageRootUrl);
		result.append(CommonWebReferenceUtils.escapeSymbols(sectionName)).append('/').append(CommonWebReferenceUtils.escapeSymbols(itemName));
		return result.toString();
	}

	/**
	 * @return url of the HelpPage section sectionName, e.g. '&lt;root&gt;Basics/index.html'
	 */
	public static String composeHelpSectionUrl(final String helpPageRootUrl, final String sectionName) {
		// Root "R/" and section "Basics" give "R/Basics/index.html".
		StringBuilder result = new StringBuilder(helpPageRootUrl);
		result.append(CommonWebReferenceUtils.escapeSymbols(sectionName)).append("/index.html");
		return result.toString();
	}

	/**
	 * Composes a path for a specific subtree item, e.g.
	 * item = Functions, path[0] = Candle Patterns
	 *     Functions -----<br>
	 *           |        |<br>
	 *           |        |<br>
	 *           ----> Candle Patterns--> element (will return 'encodedRoot/Functions/Candle Patterns/element')<br>
     *  encodedRoot should be already decoded<br>
         */
	public static String composeItemInATreePath(final String encodedRoot, final String item, final String[] path) {
		// The root is appended as is, with no separator. An empty path yields root plus item, and
		// a null path throws NullPointerException.
		StringBuilder result = new StringBuilder(encodedRoot);
		result.append(CommonWebReferenceUtils.escapeSymbols(item));
		for (String node : path) {
			result.append('/').append(CommonWebReferenceUtils.escapeSymbols(node));
		}
		return result.toString();
	}

	/**
	 * The result is "<engine>/center/charting/charts/Chart-Style-Settings/<tabKey>.html?color=<laf
	 * code>".
	 */
	public static String composeSettingsTabHintUrl(final String refEngineUrl, final String tabKey) {
		StringBuilder url = new StringBuilder(refEngineUrl);
		url.append("/center/charting/charts/Chart-Style-Settings/");
		url.append(tabKey);
		url.append(".html");
		url.append(getLafParameterUrl());
		return url.toString();
	}

	public static String composeStudiesSetupUrl(final String refEngineUrl) {
		StringBuilder result = new StringBuilder(refEngineUrl);
		result.append("/center/charting/studies/basics/studies-setup.html");
		result.append(getLafParameterUrl());
		return result.toString();
	}

	public static String composeStrategyReportUrl(final String refEngineUrl) {
		StringBuilder result = new StringBuilder(refEngineUrl);
		result.append("/center/charting/studies/basics/strategies-setup/report.html");
		result.append(getLafParameterUrl());
		return result.toString();
	}

	public static String composeGlobalSettingsUrl(final String refEngineUrl) {
		StringBuilder result = new StringBuilder(refEngineUrl);
		result.append("/center/charting/studies/basics/strategies-setup/globalsettings.html");
		result.append(getLafParameterUrl());
		return result.toString();
	}

	/**
	 * Here the look-and-feel goes into the path through addLafSuffix, not into a "?color=" query.
	 */
	public static String composeThermoModeHelpUrl(final String refEngineUrl) {
		StringBuilder result = new StringBuilder(refEngineUrl);
		result.append(CommonWebReferenceUtils.addLafSuffix("/preview/"));
		result.append("studies/basics/studies-setup/thermomode.html");
		return result.toString();
	}

	/**
	 * Creates the url for the 'Candlestick Pattern Editor' tool
	 */
	public static String composeCandlestickPatternEditorUrl(final String refEngineUrl) {
		return refEngineUrl + "/center/charting/charts/Useful-Tools/Candlestick-Pattern-Editor.html"
			+ getLafParameterUrl();
	}

	/**
	 * This starts a query string with '?', so the URL it is appended to must not already have one.
	 */
	private static String getLafParameterUrl() {
		String suffix;
		suffix = "?color=" + CommonWebReferenceUtils.getLAFCode();
		return suffix;
	}

	/**
	 * Creates the url with chart types information
	 */
	public static String composeChartTypeUrl(final String refEngineUrl, final String chartType) {
		StringBuilder url = new StringBuilder(refEngineUrl);
		url.append(CommonWebReferenceUtils.addLafSuffix("/preview/"));
		url.append("charts/Chart-Modes/Chart-Types/").append(chartType);
		return url.toString();
	}

	/**
	 * Creates the url with chart modes information
	 */
	public static String composeChartModeUrl(final String refEngineUrl, final String chartMode) {
		StringBuilder url = new StringBuilder(refEngineUrl);
		url.append(CommonWebReferenceUtils.addLafSuffix("/preview/"));
		url.append("charts/Chart-Modes/").append(chartMode);
		return url.toString();
	}

	/**
	 * Composes url for Script manual hint
	 */
	public static String composeThinkScriptManualUrl(final String refEngineUrl) {
		// With no engine URL, a fixed manual address is used, and it carries the look-and-feel as
		// a "laf" parameter.
		if (refEngineUrl == null)
			return "http://www.script-help.example/help/manual.jsp?laf=" + CommonWebReferenceUtils.getLAFCode();

		StringBuilder url = new StringBuilder(refEngineUrl);
		url.append("/center/charting/thinkscript.html");
		url.append(getLafParameterUrl());
		return url.toString();
	}

	/**
	 * @return url to constant description (to hint) or to specified section if constant is null
	 */
	public static String composeConstantHelpUrl(final String rootPage, final ConstantRecord constant, final String sectionName) {
		// The constant's family acts as the subsection and its name as the item.
		return constant == null
				? composeHelpSectionUrl(rootPage, sectionName)
				: composeHelpSectionItemUrl(rootPage, sectionName, constant.getFamily(), constant.getConstantName());
	}

	/**
	 * @return url to declaration description (to hint) or to specified section if declare is null
	 */
	public static String composeDeclarationHelpUrl(final String rootPage, final Declare declare, final String sectionName) {
		return declare == null ? composeHelpSectionUrl(rootPage, sectionName) : composeHelpSectionItemUrl(rootPage, sectionName, declare.getName());
	}

	/**
	 * This is utils method to compute url to the web reference hint of some predefined study
	 */
	public static String composePredefinedStudyHelpUrl(final String rootPage, final String studyName) {
		// Unlike the other help-URL methods, a null name throws here instead of falling back to
		// the section page.
		if (studyName == null)
			throw new IllegalArgumentException("Can't create keyWord help for null value");

		return ThinkScriptWebReferenceUtils.composeScriptReferencePath(studyName, rootPage);
	}

	/**
	 * @return url to function description (to hint) or to specified section if function or its group is null
	 */
	public static String composeFunctionHelpUrl(final String rootPage, final FunctionImpl function, final String sectionName) {
		// A function with no group also falls back to the section page.
		return function == null || function.getGroup() == null ?
			   composeHelpSectionUrl(rootPage, sectionName) :
			   composeHelpSectionItemUrl(rootPage, sectionName, function.getGroup(), function.getOrginalMethodName());
	}

	/**
	 * @return url to specified keyword description (to hint) or to specified section if keyWord is null
	 */
	public static String composeKeyWordHelpUrl(final String rootPage, final String keyWord, final String sectionName) {
		return keyWord == null ?
			   composeHelpSectionUrl(rootPage, sectionName) :
			   composeHelpSectionItemUrl(rootPage, sectionName, keyWord);
	}

}
