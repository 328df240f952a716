/*
 * Shows a web-reference hint popup for the word at a text position in the script editor. A Swing
 * timer started by timerStart fires HelpActionListener, which stops the popup timers, turns the
 * popup's point into a text offset and calls showHelp. showHelp skips hidden editors, comments and
 * enum-value contexts, then tries constant, function, declaration, keyword and study lookups in
 * turn to build a help URL. The tooltip that results is kept in curTooltip, so closeHelp and
 * isShowing act on the one currently shown.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.SyntaxUtils;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.gui.help.KeywordPanel;
import com.fenvetro.tos.thinkscript.runtime.ServerStudyHolder;
import com.fenvetro.tos.thinkscript.script.ConstantProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.widgets.popup.AsynchronousTooltip;
import com.fenvetro.toschart.widgets.popup.PopupUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.Timer;

/**
 * Provides creating of help popup for thinkscript functions
 *
 */
public class HelpPanel {
	private final ScriptSuite scriptEditor;
	private final EditorPopup editorPopup;
	private IFunctionProvider functionProvider;
	private final Timer timer;
	/**
	 * Look-and-feel preview path built from helpReferenceRoot, and null when that root is null.
	 * Used for every link except predefined studies.
	 */
	private final String tsReferenceRoot;
	private final String helpReferenceRoot;
	/**
	 * Looked up with lower-cased constant names.
	 */
	private Map<String, ConstantRecord> constants;
	private AsynchronousTooltip curTooltip;
	private final ThinkScriptLafOwner lafOwner;


	public HelpPanel(IFunctionProvider functionProvider, EditorPopup editorPopup,
		ScriptSuite scriptEditor, String helpReferenceRoot, ThinkScriptLafOwner lafOwner)
	{
		this.scriptEditor = scriptEditor;
		this.tsReferenceRoot = GuiUtils.getLAFPreview(helpReferenceRoot);
		this.helpReferenceRoot = helpReferenceRoot;
		this.editorPopup = editorPopup;
		this.lafOwner = lafOwner;
		setScriptType(functionProvider);
		// Fires after EditorPopup.DELAY. It is started only by timerStart, not here.
		timer = new Timer(EditorPopup.DELAY, new HelpActionListener());
	}

	private void setScriptType(IFunctionProvider functionProvider) {
		this.functionProvider = functionProvider;
		constants = ConstantProvider.INSTANCE.getConstantMap();
	}

	public void closeHelp() {
		if (curTooltip != null)
			curTooltip.getPopupPanel().setVisible(false);
	}

	public boolean isShowing() {
		return curTooltip != null && curTooltip.getPopupPanel().isShowing();
	}

	public void showHelp(int caretPosition) {
		editorPopup.setCaretPosition(caretPosition);

		if (!scriptEditor.getTextControl().isShowing()) {
			return;
		}

		// Inside a comment, any open hint is closed rather than left showing the old word.
		if (editorPopup.isInComment()) {
			closeHelp();
			return;
		}

		// Enum values of multi-value or case constructs get no hint.
		if (SyntaxUtils.isEnumInMultiValueSentence(scriptEditor.getText(), caretPosition)
			|| SyntaxUtils.isEnumInCaseSentence(scriptEditor.getText(), caretPosition)
			|| SyntaxUtils.isWordFromMultiValue(scriptEditor.getText(), caretPosition))
		{
			closeHelp();
			return;
		}

		// Kept apart because the constant lookup needs both pieces, while the other lookups use
		// them joined.
		String prefix = editorPopup.createPrefix();
		String suffix = editorPopup.createSuffix();
		showHelp(createHelpUrl(prefix, suffix, caretPosition));
	}

	private void showHelp(String helpUrl) {
		if (helpUrl == null) {
			return;
		}
		Point p = editorPopup.getCaretPoint();
		if (p == null) {
			return;
		}
		show(p, helpUrl);
	}

	/**
	 * The first non-null lookup wins. The function lookup runs early only when the text at the
	 * caret may be a call; otherwise it comes last. So a word that is both a keyword and a
	 * function links to the keyword unless it looks like a call.
	 */
	private String createHelpUrl(String prefix, String suffix, int caretPosition) {
		String word = prefix + suffix;
		String helpUrl = tryToCreateConstantHelpUrl(prefix, suffix);
		if (helpUrl == null && SyntaxUtils.isMaybeFunction(scriptEditor.getText(), caretPosition)) {
			helpUrl = tryToCreateFunctionHelpUrl(word);
		}
		if (helpUrl == null) {
			helpUrl = tryToCreateDeclarationHelpUrl(word);
		}
		if (helpUrl == null) {
			helpUrl = tryToCreateKeyWordHelpUrl(word);
		}
		if (helpUrl == null) {
			helpUrl = tryToCreateStudyHelpUrl(word);
		}
		if (helpUrl == null) {
			helpUrl = tryToCreateFunctionHelpUrl(word);
		}
		return helpUrl;
	}




	private String tryToCreateStudyHelpUrl(String word) {

		// Predefined studies link under helpReferenceRoot, not under the preview path.
		String realName = ServerStudyHolder.getInstance().getRealName(word);

		if (realName != null) {
			return WebReferenceHintUtilities.composePredefinedStudyHelpUrl(
				helpReferenceRoot, realName);
		}
		return null;
	}

	private String tryToCreateKeyWordHelpUrl(String word) {
		SortedSet<String> keywords = KeywordPanel.getKeywordSet();
		if (keywords.contains(word)) {
			return WebReferenceHintUtilities.composeKeyWordHelpUrl(
				tsReferenceRoot, word, "Reserved Words");
		}
		return null;
	}

	private String tryToCreateDeclarationHelpUrl(String word) {
		Declare declarationRecord = Declare.findByName(word);
		if (declarationRecord != null) {
			return WebReferenceHintUtilities.composeDeclarationHelpUrl(
				tsReferenceRoot, declarationRecord, "Declarations");
		}
		return null;
	}

	private String tryToCreateFunctionHelpUrl(String word) {
		FunctionImpl functionRecord = functionProvider.getFunctionRecordIfExists(new VirtualToken(word));
		// No function link is made while the editor popup reports isReference.
		if (functionRecord != null && !editorPopup.isReference()) {
			return WebReferenceHintUtilities.composeFunctionHelpUrl(
				tsReferenceRoot, functionRecord, "Functions");
		}
		return null;
	}

	private String tryToCreateConstantHelpUrl(String prefix, String suffix) {
		String constantName = editorPopup.findFullConstantName(prefix, suffix);
		if (constantName != null && !editorPopup.isReference()) {
			ConstantRecord constant = this.constants.get(constantName.toLowerCase());
			if (constant != null) {
				return WebReferenceHintUtilities.composeConstantHelpUrl(
					tsReferenceRoot, constant, "Constants");
			}
		}
		return null;
	}

	private void show(Point p, String helpUrl) {
		Component parent = editorPopup.getScriptEditor().getParent();
		// Forces layout first. If the parent is still not valid, the computed position could be
		// stale, so nothing is shown.
		parent.validate();
		if (!parent.isValid()) {
			return;
		}

		Point showAt = AsynchronousTooltip.convertToGlobal(
			parent, scriptEditor.getTextControl(), p);

		// Any earlier hint is hidden before the new one replaces curTooltip. The new hint sits 10
		// pixels right of the caret point.
		closeHelp();
		// Shown through PopupUtils rather than the balloon builder, whose popup does not hand out the tooltip
		// that closeHelp and isShowing need.
		curTooltip = PopupUtils.popupWebReferenceHint(scriptEditor.getTextControl(), null, helpUrl,
			new Point(showAt.x + 10, showAt.y), lafOwner.getThinkScriptLaf().getControlsFont());
	}

	public void timerStop() {
		timer.stop();
	}

	public void timerStart() {
		timer.start();
	}

	private class HelpActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			editorPopup.allTimersStop();
			Point point = editorPopup.getPoint();
			// The popup's point is turned into a text offset with viewToModel before the lookup.
			showHelp(scriptEditor.viewToModel(point));
		}
	}
}
