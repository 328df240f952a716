/*
 * Hosts the editor for a script language in a Swing text pane and keeps its colouring in step with
 * the text. Each user edit rebuilds the line index in linesHelper, tells the editor listeners and
 * restarts a one-shot timer, so parsing and recolouring run only after typing pauses. A redraw
 * clears all per-pass state, parses the text, styles each token through processToken and passes
 * the errors to the highlighting logic. The token sets filled during that pass back the mouse
 * lookups and the same-token and bracket highlighting, and they stay valid only until the next
 * redraw. Subclasses supply clearErrors and report finished compilations through
 * notifyCompilationFinished.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.UnexpectedASMException;
import com.fenvetro.tos.thinkscript.gui.editor.coloring.BasicColoring;
import com.fenvetro.tos.thinkscript.gui.editor.coloring.BracketController;
import com.fenvetro.tos.thinkscript.gui.editor.coloring.SameTokenHighlighter;
import com.fenvetro.tos.thinkscript.gui.editor.coloring.TokenListener;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.javacc.TokenMgrError;
import com.fenvetro.util.Histogram;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@NonNls
public abstract class ScriptTextPane {
    private static final Logging log = Logging.getLogging(ScriptTextPane.class);
    private final static String FONT_FAMILY = "Monospaced";
    private static final int FONT_SIZE = 12;
    protected Styles styles;
    protected final ScriptUndo undoButton;

    /**
     * A failing view-to-model lookup (array index or null pointer inside Swing) yields offset 0
     * instead of an exception, so mouse lookups on this pane never throw for those two cases.
     */
    private final JTextPane textPane = new JTextPane() {
        @Override
        public int viewToModel(Point pt) {
            try {
                return super.viewToModel(pt);
            } catch (ArrayIndexOutOfBoundsException e) {
                return 0;
            } catch (NullPointerException e) {
                return 0;
            }
        }
    };
    /**
     * Delay in milliseconds between the last edit and the recolouring pass; the timer is restarted
     * on every edit, so it counts from the most recent one.
     */
    private static final int COMPILE_DELAY = 1000;
    private final DefaultStyledDocument emptyDocument;
    private final DefaultStyledDocument doc;

    /**
     * Case-insensitive, so "Close" and "close" count as one image; filled during a redraw and
     * cleared at the start of the next.
     */
    private final Set<String> allUserTokenImages = new TreeSet<>(String.CASE_INSENSITIVE_ORDER); // script name, prices, plots, variables

    /**
     * Maps a character offset to the attributes it had before a bracket highlight, so the
     * highlight can be undone exactly.
     */
    private final Map<Integer, AttributeSet> oldBracketStyles = new HashMap<>();

    protected final IFunctionProvider functionProvider;

    private final List<ScriptEditorListener> listeners = new ArrayList<>();

    /**
     * True while setText replaces the document, which stops the document listener from treating
     * that change as a user edit.
     */
    private boolean updatingText;
    private boolean isFirstUpdate = true;

    /**
     * Set when an edit schedules a redraw and reset when colouring ends, whether it succeeds or
     * throws.
     */
    private boolean redrawingNeeded;

    /**
     * Orders tokens by their character span from linesHelper: a token sorts first only when its
     * end index is below the other's begin index, and otherwise the two compare equal, so sets and
     * maps built on this comparator keep a single entry for such tokens. Because it reads
     * linesHelper, it must only run after an edit has built one.
     */
    private final Comparator<Token> comparator = new Comparator<Token>() {

        @Override
        public int compare(Token o1, Token o2) {
            int b1 = linesHelper.getBeginIndex(o1);
            int b2 = linesHelper.getBeginIndex(o2);
            int e1 = linesHelper.getEndIndex(o1);
            int e2 = linesHelper.getEndIndex(o2);
            if (e1 < b2)
                return -1;
            if (e2 < b1)
                return 1;
            return 0;
        }
    };

    /** Contains all PRICE_GETTERs and PLOTs and VARIABLEs */
    private final Set<Token> allUserTokens = new TreeSet<Token>(comparator);

    private final Set<Token> allNonUserTokens = new TreeSet<Token>(comparator);
    protected LinesHelper linesHelper;

    /**
     * Records the style each token received in the last colouring pass, so undoStyle can put it
     * back after a temporary highlight.
     */
    private final Map<Token, Style> currentTokenStyle = new TreeMap<Token, Style>(comparator);
    private final SameTokenHighlighter sameTokenHighlighter;

    private final Timer timer;

    private final List<ScriptBodyListener> scriptListeners = new CopyOnWriteArrayList<>();

    private ThinkScriptLaf lookAndFeel;


    protected ScriptTextPane(ThinkScriptLaf lookAndFeel, IFunctionProvider functionProvider) {
        this.functionProvider = functionProvider;
        this.lookAndFeel = lookAndFeel;

        textPane.setContentType("text/rtf");
        RTFEditorKit kit = (RTFEditorKit) textPane.getEditorKitForContentType("text/rtf");

        styles = new Styles(lookAndFeel, FONT_FAMILY, FONT_SIZE);

        // Two documents from the same kit: doc holds the script, and emptyDocument is swapped in
        // while styling so the pane does not repaint for every token.
        doc = (DefaultStyledDocument) kit.createDefaultDocument();
        emptyDocument = (DefaultStyledDocument) kit.createDefaultDocument();

        // Every insert or replace into doc goes through the filter, so tabs never reach the stored
        // text.
        doc.setDocumentFilter(new TabDocumentFiler());

        textPane.setEditorKit(kit);

        textPane.setDocument(doc);
        textPane.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                notifyListeners();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                notifyListeners();
            }

            // Attribute changes are ignored, so the styling done by a redraw does not itself
            // schedule another redraw.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            private void notifyListeners() {
                // During setText only the very first document change reaches the script listeners;
                // later programmatic replacements are suppressed, and setText schedules the redraw
                // itself.
                if (updatingText && !isFirstUpdate)
                    return;

                isFirstUpdate = false;

                for (ScriptBodyListener listener : scriptListeners)
                    listener.onUpdate();
            }
        });
        // This built-in listener turns every user edit into a delayed redraw.
        addScriptListener(new ScriptTextPane.ScriptBodyListener() {
            @Override
            public void onUpdate() {
                redrawLater();
            }

            @Override
            public void onProgrammaticUpdate() {
            }
        });

        applyStylesToPane();

        sameTokenHighlighter = new SameTokenHighlighter(this);
        new BracketController(this);

        // Non-repeating timer: restart in redrawLater postpones the single colouring run, so a
        // burst of keystrokes costs one parse.
        timer = new Timer(COMPILE_DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                colorAndShowErrors();
            }
        });
        timer.setRepeats(false);
        timer.stop();

        undoButton = new ScriptUndo(this);

        updateTextPaneLaf();
    }

    private void updateTextPaneLaf() {
        // the script colours are for the editor's background, so the pane is painted with it
        textPane.setBackground(lookAndFeel.getEditorBackgroundColor());
        textPane.setCaretColor(lookAndFeel.getThinkScriptColor("default"));
        if (lookAndFeel.getSelectionForeground() != null)
            textPane.setSelectedTextColor(lookAndFeel.getSelectionForeground());
        if (lookAndFeel.getSelectionBackground() != null)
            textPane.setSelectionColor(lookAndFeel.getSelectionBackground());
    }

    public void addScriptListener(ScriptBodyListener listener) {
        scriptListeners.add(listener);
    }

    public void updateFontSettings(String family, int size) {
        updateStyles(new Styles(lookAndFeel, family, size));
    }

    /**
     * Recolours at once instead of waiting for the timer, since the new styles must replace every
     * applied attribute.
     */
    public void updateStyles(Styles styles) {
        this.styles = styles;
        applyStylesToPane();
        colorAndShowErrors();
    }

    /**
     * Keeps the current font family and size and rebuilds only the colours from the new look and
     * feel.
     */
    public void updateLaf(ThinkScriptLaf lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
        updateTextPaneLaf();
        updateStyles(new Styles(lookAndFeel, styles.family, styles.size));
    }

    /**
     * Maps each token type from the colouring pass to a style and to the token sets; script names
     * record only their image, while plots, price getters and variables also become hoverable user
     * tokens, and price getters are additionally kept as non-user tokens.
     */
    private void processToken(BasicColoring.TokenType type, Token token) {
        switch (type) {
            case SCRIPT_NAME:
                setTokenStyle(token, styles.defaultStyle);
                allUserTokenImages.add(token.image);
                break;
            case KEYWORD:
                setTokenStyle(token, styles.styleCommand);
                allNonUserTokens.add(token);
                break;
            case CONSTANT:
                setTokenStyle(token, styles.styleConstant);
                allNonUserTokens.add(token);
                break;
            case NUMBER:
                setTokenStyle(token, styles.styleNumber);
                if (token.getKind() == 36 || token.getKind() == 30)
                    allNonUserTokens.add(token);
                break;
            case PLOT:
                setTokenStyle(token, styles.stylePlot);
                addHighlightableToken(token);
                break;
            case PRICE_GETTER:
                setTokenStyle(token, styles.stylePrice);
                addHighlightableToken(token);
                allNonUserTokens.add(token);
                break;
            case VARIABLE:
                setTokenStyle(token, styles.styleVariable);
                addHighlightableToken(token);
                break;
            case INVALID:
                setTokenStyle(token, styles.styleError);
                break;
            case COMMENT:
                setTokenStyle(token, styles.styleComment);
                break;
            case FUNCTION:
                allNonUserTokens.add(token);
                break;
            case PREDEF_SCRIPT:
                allNonUserTokens.add(token);
                break;
        }
    }

    private void setStyle(int offset, int length, AttributeSet style) {
        // The highlighted style carries only a background, so it is merged onto the existing
        // attributes to keep the token's colour; every other style replaces all attributes.
        doc.setCharacterAttributes(offset, length, style, style != styles.styleHighlighted);
    }

    /**
     * Replaces the current selection with the text: the selection is removed from its lower end
     * for its length, so mark 10 and dot 4 remove six characters starting at 4, and the text is
     * then inserted at the caret's dot as read after that removal.
     */
    public void addText(String text) {
        try {
            Caret caret = textPane.getCaret();
            // the selection may run in either direction
            int selectionStart = Math.min(caret.getMark(), caret.getDot());
            doc.remove(selectionStart, Math.abs(caret.getDot() - caret.getMark()));
            doc.insertString(caret.getDot(), text, styles.defaultStyle);
        } catch (BadLocationException e) {
            log.error("wrong caret index on reference clicking", e);
        }
    }

    /**
     * Remembers the style before applying it, which is what undoStyle restores later.
     */
    private void setTokenStyle(Token token, Style style) {
        currentTokenStyle.put(token, style);
        doSetStyle(token, style);
    }

    private void doSetStyle(Token token, Style style) {
        if (token == null)
            throw new IllegalArgumentException("Null token with " + style);
        // A token whose begin and end lines are both 0 has no place in the text, so it is left
        // unstyled.
        if (token.getEndLine() == 0 && token.getBeginLine() == 0)
            return;
        int beginOffset = linesHelper.getBeginIndex(token);
        int endOffset = linesHelper.getEndIndex(token);
        // A negative begin index from linesHelper means the token cannot be located, so nothing is
        // styled.
        if (beginOffset < 0)
            return;
        setStyle(beginOffset, endOffset - beginOffset, style);
    }

    /**
     * Resets the whole document to the default style and drops every per-pass collection, because
     * each redraw rebuilds them from a fresh parse.
     */
    private void clearStateOnRedraw() {
        setStyle(0, doc.getLength(), styles.defaultStyle);
        oldBracketStyles.clear();
        allUserTokenImages.clear();
        allUserTokens.clear();
        allNonUserTokens.clear();
        currentTokenStyle.clear();

        sameTokenHighlighter.beforeRedraw();
    }

    protected void colorAndShowErrors() {
        // Without an installed UI there is nothing to paint, so the pass is skipped and all state
        // is left as it was.
        if (textPane.getUI() == null)
            return;
        clearStateOnRedraw();
        try {
            ListScriptingException errors = doColoring();
            processErrors(errors);
        } catch (TokenMgrError e) {
            throw new UnexpectedASMException(e, getText());
        } catch (Throwable e) {
            throw new UnexpectedASMException(e, getText());
        } finally {
            // Cleared in finally so a failed pass does not leave the editor reporting a pending
            // redraw.
            redrawingNeeded = false;
        }
        // Reached only when colouring and error processing succeed; after an exception the
        // same-token highlighter is not told the redraw finished.
        sameTokenHighlighter.onRedrawDone();
    }

    /**
     * Bridges the shared error-highlighting logic to this pane: it exposes the current line index
     * and text, forwards messages to onError, and paints error tokens through setTokenStyle so
     * undoStyle restores the error style too.
     */
    private final ErrorHighligher highligher = new ErrorHighligher() {
        @Override
        public LinesHelper getLinesHelper() {
            return linesHelper;
        }

        @Override
        public String getText(int beginOffset, int length) throws BadLocationException {
            return doc.getText(beginOffset, length);
        }

        @Override
        public void onError(String message, Token errorToken, ScriptingException error) {
            ScriptTextPane.this.onError(message, errorToken, error);
        }

        @Override
        public void setErrorStyle(Token token) {
            setTokenStyle(token, styles.styleError);
        }
    };

    /**
     * Old error markers are cleared before new ones are applied, so errors from an earlier parse
     * do not linger.
     */
    protected void processErrors(IListScriptingException errors) {
        clearErrors();
        ErrorHighlighingLogic.processErrors(errors, highligher);
    }

    protected abstract void clearErrors();

    private void redrawLater() {
        // The line index is rebuilt from the current text before anything else, so token offsets
        // computed by the comparator and lookups match the edited text.
        linesHelper = new LinesHelper(getText());
        redrawingNeeded = true;

        for (ScriptEditorListener listener : listeners)
            listener.onScriptChange();

        // Restarting rather than starting discards any pending run, so colouring waits a full
        // delay after the latest edit.
        timer.restart();
    }

    public void addScriptEditorListener(ScriptEditorListener listener) {
        listeners.add(listener);
    }

    public void onError(String message, @Nullable Token token, @Nullable ScriptingException e) {
        for (ScriptEditorListener listener : listeners)
            listener.onError(e);
    }

    protected ListScriptingException doColoring() {
        IParsingResult plainContext  = CompileUtils.plainParse(getText());
        // now we have list, errors and user tokens!
        performanceHack(plainContext);
        return plainContext.getErrors();
    }

    /**
     * Styles all tokens of one parse with the document detached; the caret and selection are saved
     * first because swapping documents on the pane moves the caret, and they are restored after
     * doc is attached again.
     */
    private void performanceHack(IParsingResult plainContext) {
        ListActionRecord plainList = CompileUtils.unmodifiableActionRecordList(plainContext.getList());

        int caretPosition = textPane.getCaretPosition();
        int selectionStart = textPane.getSelectionStart();
        int selectionEnd = textPane.getSelectionEnd();

        // detach the document while styling so the pane is not updated for every token
        textPane.setDocument(emptyDocument);

        // Each token reported by the colouring pass goes through processToken, which fills the
        // token sets and records its style.
        BasicColoring.applyColors(plainList, new TokenListener() {
            @Override
            public void onToken(BasicColoring.TokenType type, Token token) {
                processToken(type, token);
            }
        }, functionProvider);
        textPane.setDocument(doc);

        // Caret is restored before the selection bounds, so the selection is then applied on top
        // of the restored position.
        textPane.setCaretPosition(caretPosition);
        textPane.setSelectionStart(selectionStart);
        textPane.setSelectionEnd(selectionEnd);
    }

    public String getText() {
        try {
            String text = doc.getText(0, doc.getLength());
            return text == null ? "" : text;
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Deprecated
    public JTextPane getTextPane() {
        return textPane;
    }

    public JComponent getTextControl() {
        return textPane;
    }

    public Style getDefaultStyle() {
        return styles.defaultStyle;
    }

    public Set<String> getAllUserTokenImages() {
        return allUserTokenImages;
    }

    /**
     * Saves a copy of the current attributes before highlighting, since undoHighlightBracket needs
     * them after the character has been restyled.
     */
    public void highlightBracket(int offset) {
        oldBracketStyles.put(offset, doc.getCharacterElement(offset).getAttributes().copyAttributes());
        setStyle(offset, 1, styles.styleHighlighted);
    }

    public void highlightIncorrectBracket(int offset) {
        oldBracketStyles.put(offset, doc.getCharacterElement(offset).getAttributes().copyAttributes());
        setStyle(offset, 1, styles.styleError);
    }

    public Set<Token> getAllUserTokens() {
        return Collections.unmodifiableSet(allUserTokens);
    }

    public Set<Token> getAllNonUserTokens() {
        return Collections.unmodifiableSet(allNonUserTokens);
    }

    /**
     * Does nothing for an offset without a saved style, such as one already undone or cleared by a
     * redraw.
     */
    public void undoHighlightBracket(int offset) {
        AttributeSet oldStyle = oldBracketStyles.remove(offset);
        if (oldStyle == null)
            return;
        setStyle(offset, 1, oldStyle);
    }

    /**
     * Looks up the style recorded for the token during the last colouring pass and applies it
     * again.
     */
    public void undoStyle(Token token) {
        setTokenStyle(token, currentTokenStyle.get(token));
    }

    /**
     * Uses doSetStyle instead of setTokenStyle so the recorded style is kept and undoStyle can
     * still restore it.
     */
    public void highlightWords(Token token) {
        doSetStyle(token, styles.styleHighlighted);
    }

    /**
     * Holds one Style per token category built from the look and feel's script colours; family and
     * size are stored so a look-and-feel change can rebuild the styles with the same font.
     */
    @NonNls
    public static class Styles {
        protected final Style defaultStyle;
        protected final Style styleComment;
        protected final Style styleConstant;
        protected final Style styleCommand;
        protected final Style stylePrice;

        protected final Style styleVariable;
        protected final Style styleDeprecated;
        protected final Style stylePlot;
        protected final Style styleNumber;

        protected final Style styleHighlighted;
        protected final Style styleError;

        private final String family;
        private final int size;

        /**
         * Constants, commands and plots are bold; the deprecated style reuses the command colour
         * with strike-through; the highlighted style sets only a background and the error style
         * sets both colours.
         */
        public Styles(ThinkScriptLaf chartLookAndFeel, String family, int size) {
            this.family = family;
            this.size = size;
            defaultStyle = createNewStyle();
            StyleConstants.setForeground(defaultStyle, chartLookAndFeel.getThinkScriptColor("default"));

            styleComment = createNewStyle();
            StyleConstants.setForeground(styleComment, chartLookAndFeel.getThinkScriptColor("comment"));

            styleConstant = createNewStyle();
            StyleConstants.setForeground(styleConstant, chartLookAndFeel.getThinkScriptColor("constant"));
            StyleConstants.setBold(styleConstant, true);

            styleCommand = createNewStyle();
            StyleConstants.setForeground(styleCommand, chartLookAndFeel.getThinkScriptColor("command"));
            StyleConstants.setBold(styleCommand, true);

            stylePrice = createNewStyle();
            StyleConstants.setForeground(stylePrice, chartLookAndFeel.getThinkScriptColor("price"));

            styleVariable = createNewStyle();
            StyleConstants.setForeground(styleVariable, chartLookAndFeel.getThinkScriptColor("variable"));

            stylePlot = createNewStyle();
            StyleConstants.setForeground(stylePlot, chartLookAndFeel.getThinkScriptColor("plot"));
            StyleConstants.setBold(stylePlot, true);

            styleNumber = createNewStyle();
            StyleConstants.setForeground(styleNumber, chartLookAndFeel.getThinkScriptColor("number"));

            styleHighlighted = createNewStyle();
            StyleConstants.setBackground(styleHighlighted, chartLookAndFeel.getThinkScriptColor("highlighted"));

            styleError = createNewStyle();
            StyleConstants.setForeground(styleError, chartLookAndFeel.getThinkScriptColor("errorForeground"));
            StyleConstants.setBackground(styleError, chartLookAndFeel.getThinkScriptColor("errorBackground"));

            styleDeprecated = createNewStyle();
            StyleConstants.setForeground(styleDeprecated, chartLookAndFeel.getThinkScriptColor("command"));
            StyleConstants.setStrikeThrough(styleDeprecated, true);
        }

        /**
         * Each style is derived from a fresh pane's logical style and carries the configured font
         * family and size, so every category renders in the same font.
         */
        private Style createNewStyle() {
            JTextPane textPane = new JTextPane();
            Style style = textPane.addStyle("", textPane.getLogicalStyle());
            StyleConstants.setFontFamily(style, family);
            StyleConstants.setFontSize(style, size);
            return style;
        }
    }

    /**
     * Virtual tokens and tokens without an image are skipped, so only real text from the script
     * can be found by mouse lookup or same-token highlighting.
     */
    private void addHighlightableToken(Token token) {
        if (token instanceof VirtualToken || token.image == null)
            return;
        allUserTokenImages.add(token.image);
        allUserTokens.add(token);
    }

    /**
     * After setting the text and caret, script listeners receive onProgrammaticUpdate so they can
     * tell this change from user typing.
     */
    public void setText(String text, int caretPosition) {
        setText(text);

        if (textPane.getCaret() != null)
            textPane.setCaretPosition(caretPosition);

        for (ScriptBodyListener listener : scriptListeners)
            listener.onProgrammaticUpdate();
    }

    /**
     * The text replaces the whole document through the filter, so tabs become spaces, and the
     * redraw is scheduled directly because the document listener is suppressed while updatingText
     * is set.
     */
    public void setText(String text) {
        DefaultStyledDocument doc = (DefaultStyledDocument) textPane.getDocument();
        try {
            updatingText = true;
            doc.replace(0, doc.getLength(), text, styles.defaultStyle);
            redrawLater();
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        } finally {
            updatingText = false;
        }
    }

    public boolean isUpdatingText() {
        return updatingText;
    }

    /**
     * True from an edit until the following colouring pass ends, so callers can tell the token
     * sets may be stale.
     */
    public boolean isRedrawingNeeded() {
        return redrawingNeeded;
    }

    /**
     * Returns 0 when no caret is installed instead of asking the pane.
     */
    public int getCaretPosition() {
        if (textPane.getCaret() != null)
            return textPane.getCaretPosition();

        return 0;
    }

    /**
     * Uses the caret's stored magic position; when none is stored the caret is reported as not
     * visible.
     */
    public boolean isCaretVisible() {
        Point caretPosition = textPane.getCaret().getMagicCaretPosition();
        if (caretPosition == null)
            return false;
        return textPane.getVisibleRect().contains(caretPosition);
    }

    /**
     * Scrolls only when the caret is outside the visible area and a magic position exists,
     * revealing a one-pixel-wide rectangle one line tall.
     */
    public void scrollToCaret() {
        if (!isCaretVisible()) {
            Caret caret = textPane.getCaret();
            Point caretPosition = caret.getMagicCaretPosition();
            if (caretPosition != null) {

                FontMetrics metrics = textPane.getFontMetrics(textPane.getFont());

                // Line height here is the font height plus its descent, for example 15 plus 3
                // giving an 18-pixel rectangle.
                int lineHeight = metrics.getHeight() + metrics.getDescent();

                textPane.scrollRectToVisible(new Rectangle(caretPosition.x,
                    caretPosition.y, 1, lineHeight));
            }
        }
    }

    protected void applyStylesToPane() {
        textPane.addStyle("default", styles.defaultStyle);
        textPane.addStyle("styleComment", styles.styleComment);
        textPane.addStyle("styleConstant", styles.styleConstant);
        textPane.addStyle("styleCommand", styles.styleCommand);
        textPane.addStyle("styleComment", styles.styleComment);
        textPane.addStyle("stylePrice", styles.stylePrice);
        textPane.addStyle("styleVariable", styles.styleVariable);
        textPane.addStyle("stylePlot", styles.stylePlot);
        textPane.addStyle("styleNumber", styles.styleNumber);
        textPane.addStyle("styleHighlighted", styles.styleHighlighted);
        textPane.addStyle("styleError", styles.styleError);
    }

    /**
     * Converts the mouse point to a text offset and scans the set linearly for the first token
     * containing it; the end index is exclusive, so a token spanning 5 to 8 matches offsets 5, 6
     * and 7 but not 8, and null is returned when nothing matches.
     */
    private Token findTokenByPosition(Point lastMouseLocation, Set<Token> allTokens) {
        // the duration of viewToModel() is recorded in a histogram
         long now = System.currentTimeMillis();
         int cursorOffset = viewToModel(lastMouseLocation);

        if (cursorOffset >= 0) {
            Histogram.addValue("JTextComponent.viewToModel() in findTokenByPosition", System.currentTimeMillis() - now);
            for (Token token : allTokens) {
                int tokenBegin = linesHelper.getBeginIndex(token);
                int tokenEnd = linesHelper.getEndIndex(token);
                if (tokenBegin <= cursorOffset && cursorOffset < tokenEnd)
                    return token;
            }
        }
        return null;
    }

    public Token findUserTokenByPosition(Point lastMouseLocation) {
        return findTokenByPosition(lastMouseLocation, allUserTokens);
    }

    public Token findNonUserTokenByPosition(Point lastMouseLocation) {
        return findTokenByPosition(lastMouseLocation, allNonUserTokens);
    }

    protected void notifyCompilationFinished(IListScriptingException errors,
        FunctionCallStack callStack, WizardModel wizardModel)
    {
        for (ScriptEditorListener listener : listeners) {
            listener.onCompilationFinished(errors, callStack, wizardModel);
        }
    }

    public void addCaretListener(CaretListener listener) {
        textPane.addCaretListener(listener);
    }

    public int viewToModel(Point lastMouseLocation) {
        return textPane.viewToModel(lastMouseLocation);
    }

    public Rectangle modelToView(int position) throws BadLocationException {
        return textPane.modelToView(position);
    }

    public void insertString(int position, String text) throws BadLocationException {
        textPane.getDocument().insertString(position, text, styles.defaultStyle);
    }

    /**
     * Also moves the caret to the start and keeps the pane focusable whether or not it is
     * editable.
     */
    public void setEditable(boolean editable) {
        textPane.setEditable(editable);
        textPane.setCaretPosition(0);
        textPane.setFocusable(true);
    }

    public void setCaretPosition(int position) {
        textPane.setCaretPosition(position);
    }

    /**
     * Rewrites text on its way into the document: every tab becomes four spaces, so "a\tb" is
     * stored as six characters, and replacements also turn each zero-width space into a plain
     * space.
     */
    private static class TabDocumentFiler extends DocumentFilter {

        private static final String TABULATION = "\t";
        private static final String SPACE = "    ";
        private static final String ZERO_WIDTH_SPACE = "\u200b";
        private static final String SINGLE_SPACE = " ";

        @Override
        public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            super.insertString(fb, offset, string.replaceAll(TABULATION, SPACE), attr);
        }

        @Override
        public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Only replace converts zero-width spaces; insertString converts tabs alone.
            String convertedText = text.replaceAll(TABULATION, SPACE).replaceAll(ZERO_WIDTH_SPACE, SINGLE_SPACE);
            super.replace(fb, offset, length, convertedText, attrs);
        }
    }

    /**
     * onUpdate fires for user edits and for the first document change, while onProgrammaticUpdate
     * fires after setText with a caret position.
     */
    public interface ScriptBodyListener {
        void onUpdate();

        void onProgrammaticUpdate();
    }

    /**
     * Lets the error-highlighting logic read offsets and text and mark tokens without depending on
     * this pane's internals.
     */
    public interface ErrorHighligher {

        LinesHelper getLinesHelper();

        String getText(int beginOffset, int length) throws BadLocationException;

        void onError(String message, Token errorToken, ScriptingException error);

        void setErrorStyle(Token token);
    }
}
