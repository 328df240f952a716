/*
 * Draws a chart note that is anchored at one charting point and shows user text, a one-line
 * summary or an icon, with an optional arrow at the anchor. Creation runs through
 * creationShouldBeAborted, which sets the anchor from the click and asks for the text in a dialog;
 * an empty answer removes the note. Only a non-empty answer leads on to actualCreateDrawing, which
 * registers it. Dragging runs startModification, then repeated paintModifyingObject previews, then
 * finishModification to commit a snapped anchor. getBounds and paintTextNote share one geometry,
 * built from the anchor, the arrow size, getTextBounds and getVerticalShift over the lines split
 * from the text.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Named;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.util.StringEscapeUtils;
import com.fenvetro.toschart.utils.SnapUtils;
import com.fenvetro.toschart.widgets.TextEditorDialog;
import com.fenvetro.toschart.widgets.icons.ArrowIcon;
import com.fenvetro.toschart.widgets.validation.Validators;
import com.fenvetro.util.TosStringUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComponent;

public class TextNote extends Drawing {

    /**
     * Splits only on a bare line feed, so a carriage return before it stays at the end of the
     * line.
     */
    private static final Pattern NEW_LINE = Pattern.compile("\\n");

    /**
     * Positional arguments are the drawing class name, the note name, the formatted price and the
     * formatted charting point.
     */
    private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.TextNote.Tooltip",
        "%1$s<br> Name: \"%2$s\"<br>at %3$s on %4$s");

    /**
     * Starts undefined, so getFontStyle falls back to defaultFontStyle once init has set that
     * field.
     */
    private FontStyle fontStyle = FontStyle.createUndefinedFontStyle();
    private FontStyle defaultFontStyle;
    private boolean showArrow = true;
    private TextAlignment textAlignment = TextAlignment.LEFT;
    private TextNoteDisplayMode displayMode = TextNoteDisplayMode.FULL_TEXT;

    private ChartingPoint begin;
    private String text;
    /**
     * Derived from text by setLines; stays null until text is set, and painting, bounds and the
     * tooltip all return early while it is null.
     */
    private String[] lines;

    private ChartingPoint beforeModification;

    private static final String TEXT_BOX_LABEL = LocalizerHook.getString_u("toschart.drawings.TextNote.TextBoxLabel",
        "Enter text note");
    private static final String NOTE = LocalizerHook.getString_u("toschart.drawings.TextNote.Note", "Note");
    /**
     * Pixel gap between the arrow and the text, also used as padding in the highlight rectangle.
     */
    private static final int TEXT_GAP = 2;

    public TextNote() {
    }

    public TextNote(String uuid) {
        super(uuid);
    }

    @Override
    protected void paintObject(Graphics2D g, boolean select_ends, boolean highlighted) {
        Point2D top = DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(), begin);
        paintTextNote(g, top, select_ends, highlighted);
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean select_ends) {
        Point relativePoint = getRelativeMousePoint();
        // No preview while the mouse has no position inside the panel.
        if (relativePoint == SubgraphMouseData.NO_POINT)
            return;
        if (takeController().isModifyCenterPoint()) {
            if (text == null || text.isEmpty())
                return;
            // The preview moves the anchor by the mouse offset since the press; for example,
            // anchor at (100,50), drag point (110,55) and mouse at (130,60) preview at (120,55).
            Point2D new_top = DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(), begin);
            new_top.setLocation(new_top.getX() + relativePoint.x - getDragPoint().x,
                new_top.getY() + relativePoint.y - getDragPoint().y);
            // Snapping here matches finishModification, so the preview lands where the drop will
            // commit.
            Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, new_top);
            paintTextNote(g, snappedPoint, true, false);
        }
    }

    @Override
    protected void actualCreateDrawing(MouseEvent e) {
        context.addDrawing(this);
        // Registration happens first, then the controller leaves creation state with no
        // modification point, so the next mouse events are not taken as a drag.
        takeController().passivatePaintable();
        takeController().setModifyNonePoint();
        updateTooltip();
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        // The anchor is set before the dialog opens, so it is already defined when setText
        // refreshes the tooltip.
        setBegin(DrawingUtil.translatePoint(getBasedOn(), context, e.getPoint()));

        TextEditorDialog dialog = TextEditorDialog.prepareMultiLineEditorDialog(
            (JComponent) e.getComponent(), NOTE, TEXT_BOX_LABEL, getText(), Validators.getTextNoteValidator(), context.getLookAndFeel());
        String text = setSizeAndShow(context.getLookAndFeel(), dialog);
        // multiline dialog
        if (TosStringUtil.isEmpty(text)) {
            getBasedOn().removeDrawing(this);
            return true;
        }
        setText(text);

        return false;
    }

    /**
     * Sizes the dialog in pixels converted from font-size units (30 by 20), shows it, and reads
     * the text from it after showDialog returns.
     */
    private static String setSizeAndShow(ChartLookAndFeel laf, TextEditorDialog dialog) {
        FontSizeConverter converter = laf.getFontSizeConverter();
        dialog.setSize(converter.convertFontSizeToPixels(30f), converter.convertFontSizeToPixels(20f));
        Dialogs.showDialog(dialog);
        return dialog.getText();
    }

    @Override
    public void startModification(MouseEvent e) {
        Point relative_mouse_point = e.getPoint();
        Rectangle text_bounds = getBounds();
        // Presses outside the note's bounds leave the drag point and mode unchanged.
        if (text_bounds.contains(relative_mouse_point)) {
            setDragPoint(relative_mouse_point);
            // Only a press enters centre-move mode; other event ids just record the drag point.
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                takeController().setModifyCenterPoint();
                takeController().setModificationDrawingMode();
            }
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        // A release outside the indicator panel drops the move, but the mode is still reset below.
        if (getIndicatorPanel().contains(e.getPoint())) {
            if (takeController().isModifyCenterPoint()) {
                Point relativePoint = e.getPoint();
                // Works in integer pixels, unlike the Point2D preview, and then converts the
                // snapped point back to chart coordinates.
                Point new_begin = DrawingUtil.translatePointBack(context, getBasedOn().getYModel(), begin);
                new_begin.x += relativePoint.x - getDragPoint().x;
                new_begin.y += relativePoint.y - getDragPoint().y;
                Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context, new_begin);
                setBegin(DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint));
                updateTooltip();
            }
        }
        // Always reset, so a later mouse move cannot keep dragging a finished note.
        takeController().setModifyNonePoint();
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel y_model, JComponent host) {
        if (isHiddenZ())
            return false;
        Rectangle bounds = getBounds();
        // Bounds are null while lines is null, so a note with no text is never under the mouse.
        boolean mouseOver = bounds != null && bounds.contains(point);
        if (mouseOver)
            updateTooltip();
        return mouseOver;
    }

    protected void updateTooltip() {
        if (context == null)
            return;
        if (getBasedOn() == null || getBasedOn().getYModel() == null)
            return;
        // Also returns early before the note has an anchor or text, which happens during creation
        // and copying.
        if (ChartingPoint.isUndefined(begin) || lines == null)
            return;
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(new ChartingPoint[] {begin}, context);

        StringBuilder tooltip = new StringBuilder();
        String drawingClass = DrawingStorage.getDrawingName(this.getClass());
        String beginStr = ChartNumberFormatHelper.formatValue(begin.getValue(), this);
        tooltip.append(String.format(TOOLTIP, drawingClass, getName(), beginStr, formattedPoints[0]));
        // In shortened modes the canvas hides text, so every line is appended HTML-escaped; lines
        // "a" and "b" give the header, a blank break, then "a" and "b".
        if (!displayMode.equals(TextNoteDisplayMode.FULL_TEXT)) {
            tooltip.append("<br/>");
            for (String line : lines)
                tooltip.append("<br/>").append(StringEscapeUtils.escapeHTML(line));
        }
        assignTooltip(HtmlUtils.wrapHtml(tooltip.toString()));
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof TextNote))
            return;
        TextNote textNote = (TextNote) drawing;
        // Anchor points are copied, so moving the copy leaves the source unchanged.
        begin = textNote.begin == null ? null : textNote.begin.copy();
        beforeModification = textNote.beforeModification == null ? null : textNote.beforeModification.copy();

        showArrow = textNote.showArrow;
        textAlignment = textNote.textAlignment;
        takeController().assignModificationPoint(drawing.takeController().takeModificationPoint());
        // Goes through setText so lines and the tooltip are rebuilt from the copied text.
        setText(textNote.text);
        fontStyle = new FontStyle(textNote.fontStyle.getColor(), textNote.fontStyle.getFont());
        displayMode = textNote.displayMode;
        updateTooltip();
    }

    @Override
    public void initDefaults() {
        // Uses getFontStyle on the default drawing, which returns that drawing's default style
        // where its own style is undefined and its defaultFontStyle has been set.
        TextNote default_drawing = (TextNote) context.getDefaultForDrawing(getClass());
        if (default_drawing == null)
            return;
        showArrow = default_drawing.isShowArrow();
        textAlignment = default_drawing.getTextAlignment();
        displayMode = default_drawing.getDisplayMode();
        fontStyle = default_drawing.getFontStyle();
    }

    @Override
    public void init(ChartContext context) {
        super.init(context);
        // Runs after super.init because it reads the look and feel from the supplied context.
        defaultFontStyle = new FontStyle(CustomColor.DRAWING_COLOR, context.getLookAndFeel().getThinkScriptLaf().getTextNoteFont());
    }

    @ParameterMode(getTitleKey = "Text")
    public void setText(String text) {
        this.text = text;
        // Keeps lines in step with text; callers must set text through here, not the field.
        setLines(text);
    }

    @ParameterMode(isMultiLineText = true)
    public String getText() {
        return text;
    }

    private void setLines(String text) {
        // Pattern.split drops trailing empty strings, so "a\nb\n" gives two lines, "a" and "b".
        lines = NEW_LINE.split(text);
        updateTooltip();
    }

    public ChartingPoint getBegin() {
        return begin;
    }

    @ParameterMode(getTitleKey = "Begin")
    public void setBegin(ChartingPoint begin) {
        this.begin = begin;
        updateTooltip();
    }

    /** @deprecated replaced by showArrow */
    @Deprecated
    public boolean isHideArrow() {
        // Reports the inverse of showArrow.
        return !showArrow;
    }

    /** @deprecated replaced by showArrow */
    @Deprecated
    @ParameterMode(isHide = true)
    public void setHideArrow(boolean hide) {
        this.showArrow = !hide;
    }

    @Deprecated
    public void setColor(CustomColor color) {
    }

    public FontStyle getStorableFontStyle() {
        // The raw style, possibly undefined, without falling back to the default.
        return fontStyle;
    }

    @CanBeDefault
    public FontStyle getFontStyle() {
        // Before init there is no default, so the raw style is returned even when undefined.
        if (defaultFontStyle == null)
            return fontStyle;
        return fontStyle.isUndefined() ? defaultFontStyle : fontStyle;
    }

    @ParameterMode(getTitleKey = "Font style:")
    public void setFontStyle(FontStyle fontStyle) {
        // Choosing the default while still undefined stores nothing, so the note keeps following
        // the look-and-feel default.
        if (this.fontStyle.isUndefined() && fontStyle.equals(defaultFontStyle))
            return;
        this.fontStyle = fontStyle;
    }

    @Deprecated
    public void setFont(Font font) {
    }

    public void editText(JComponent parent) {
        TextEditorDialog dialog = TextEditorDialog.prepareMultiLineEditorDialog(
            parent, NOTE, TEXT_BOX_LABEL, getText(), Validators.getTextNoteValidator(), context.getLookAndFeel());
        // An empty answer keeps the previous text instead of clearing it.
        String text = setSizeAndShow(context.getLookAndFeel(), dialog);
        // multiline dialog
        if (!TosStringUtil.isEmpty(text))
            setText(text);
    }

    @Override
    protected Rectangle getBounds() {
        // Returns null when there is no text. For LEFT alignment, anchor (100,50), arrow 10 by 8,
        // text 40 by 12 and a vertical shift of 6 give max(4,6)=6, so the rectangle is
        // (100,44,52,12).
        Point top_point = DrawingUtil.translatePointBack(context, getBasedOn().getYModel(), begin);
        int arrow_width = showArrow ? ArrowIcon.TEXT_NOTE_ARROW.getWidth(context) : 0;
        int arrowH = showArrow ? ArrowIcon.TEXT_NOTE_ARROW.getHeight(context) : 0;
        Rectangle2D textBounds = getTextBounds();
        if (textBounds == null)
            return null;
        int x = Utils.round(top_point.x);
        // arrowH / 2 is integer division, so an odd arrow height rounds down.
        int y = Utils.round(top_point.y - Math.max(arrowH / 2, getVerticalShift()));
        int w = Utils.round(textBounds.getWidth());
        int h = Utils.round(textBounds.getHeight());
        switch (textAlignment) {
            case LEFT:
                w += Utils.round(arrow_width + TEXT_GAP);
                break;
            case RIGHT:
                // The compound assignment narrows the double result back to int, cutting off the
                // fraction.
                x -= textBounds.getWidth() + arrow_width + TEXT_GAP;
                w += Utils.round(arrow_width + TEXT_GAP);
                break;
            // For BOTTOM and TOP the arrow's width is added to the height, and the text is centred
            // on the anchor's x.
            case BOTTOM:
                x -= Utils.round(textBounds.getWidth() / 2);
                y = top_point.y;
                h += Utils.round(arrow_width + TEXT_GAP);
                break;
            case TOP:
                x -= Utils.round(textBounds.getWidth() / 2);
                y = Utils.round(top_point.y - arrow_width - TEXT_GAP - textBounds.getHeight());
                h += Utils.round(arrow_width + TEXT_GAP);
                break;
        }
        return new Rectangle(x, y, w, h);
    }

    private double getVerticalShift() {
        // ICON_ONLY uses half the icon height (integer division); other modes use half the height
        // of a space in the note font.
        return displayMode == TextNoteDisplayMode.ICON_ONLY ? getTextNoteIcon().getIconHeight() / 2 : getStringHeight();
    }

    @Override
    public boolean isOverActivePoint(Point point) {
        // The note has no handle points; it is moved only by its body through startModification.
        return false;
    }

    @CanBeDefault
    public TextNoteDisplayMode getDisplayMode() {
        return displayMode;
    }

    @ParameterMode(getTitleKey = "Display mode:")
    public void setDisplayMode(TextNoteDisplayMode displayMode) {
        this.displayMode = displayMode;
        updateTooltip();
    }

    public void paintTextNote(Graphics2D g, Point2D top, boolean select_ends, boolean highlight) {
        if (lines == null)
            return;
        // Works on a copy of the graphics so color and font changes do not leak to the caller; the
        // copy is disposed at the end.
        g = (Graphics2D) g.create();
        // While dragging, the modification color replaces the note's own color.
        g.setColor(select_ends
            ? context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor()
            : context.getColor(getFontStyle().getColor()));
        g.setFont(getFontStyle().getFont());
        GraphicsUtils.enableAntialiasing(g);

        int arrow_height = showArrow ? ArrowIcon.TEXT_NOTE_ARROW.getHeight(context) : 0;
        int arrow_width = showArrow ? ArrowIcon.TEXT_NOTE_ARROW.getWidth(context) : 0;
        FontMetrics fontMetrics = g.getFontMetrics();
        double verticalShift = getVerticalShift();
        // top_y is the top edge of the text box; text_begin is the first baseline, the anchor y
        // plus the same shift minus the font descent.
        double top_y = top.getY() - Math.max(arrow_height / 2, verticalShift);
        Point2D text_begin = new Point2D.Double(top.getX(),
            top.getY() + Math.max(arrow_height / 2, verticalShift) - fontMetrics.getDescent());
        boolean italic = getFontStyle().getFont().isItalic();
        int leftGap = TEXT_GAP;
        int rightGap = TEXT_GAP;
        Rectangle2D textBounds = getTextBounds();
        switch (textAlignment) {
            case LEFT:
                text_begin.setLocation(top.getX() + arrow_width + leftGap, text_begin.getY());
                break;
            case RIGHT:
                // Italic glyphs lean right, so two extra pixels keep the text off the arrow.
                rightGap = italic ? TEXT_GAP + 2 : TEXT_GAP;
                text_begin.setLocation(top.getX() - textBounds.getWidth() - arrow_width - rightGap, text_begin.getY());
                break;
            case BOTTOM:
                // Below the anchor, the box starts one pixel past the arrow; the baseline sits two
                // shifts down from its top, less the descent.
                top_y = top.getY() + arrow_width + 1.;
                text_begin.setLocation(text_begin.getX() - textBounds.getWidth() / 2.,
                    top_y + 2 * verticalShift - fontMetrics.getDescent());
                break;
            case TOP:
                top_y = top.getY() - arrow_width - textBounds.getHeight() - 1.;
                text_begin.setLocation(text_begin.getX() - textBounds.getWidth() / 2.,
                    top_y + 2 * verticalShift - fontMetrics.getDescent());
                break;
        }
        // A highlighted paint draws only the outline, not the arrow or text.
        if (!highlight) {
            if (showArrow) {
                ArrowIcon.TEXT_NOTE_ARROW.paint(g, g.getColor(), context, (int) top.getX(), (int) top.getY(), textAlignment);
            }
            int lineHeight = fontMetrics.getHeight();
            if (displayMode.equals(TextNoteDisplayMode.ICON_ONLY)) {
                // The icon takes the place of the text, at the text's start x and the box's top.
                getTextNoteIcon().paintIcon(null, g, (int) text_begin.getX(), (int) top_y);
            } else if (lines.length > 1) {
                if (displayMode.equals(TextNoteDisplayMode.FULL_TEXT)) {
                    // Each line sits one font height below the previous one, starting at the first
                    // baseline.
                    for (int i = 0; i < lines.length; i++) {
                        String line = lines[i];
                        g.drawString(line, (int) text_begin.getX(), (int) text_begin.getY() + i * lineHeight);
                    }
                } else {
                    // FIRST_LINE_ONLY draws the first line plus "...", the same string
                    // getTextBounds measures.
                    g.drawString(lines[0] + "...", (int) text_begin.getX(), (int) text_begin.getY());
                }
            } else {
                // Used when the split gave at most one line; it draws text itself, which can still
                // hold the trailing line feeds that split dropped.
                g.drawString(text, (int) text_begin.getX(), (int) text_begin.getY());
            }
        }
        if (highlight && !displayMode.equals(TextNoteDisplayMode.ICON_ONLY)) {
            Rectangle2D bounds = getTextBounds();
            // Outline around the text, padded by the left and right gaps.
            g.drawRect(Utils.round(text_begin.getX() - leftGap - 1), Utils.round(top_y - 1),
                Utils.round(bounds.getWidth() + leftGap + rightGap), Utils.round(bounds.getHeight()));
        }
        g.dispose();
    }

    /**
     * Returns null without text. Multi-line full text takes the widest line and the sum of the
     * lines' rounded heights; the other cases use font bounds or the icon size.
     */
    private Rectangle2D getTextBounds() {
        if (lines == null)
            return null;
        FontRenderContext renderContext = context.getFontRenderContext();
        Rectangle2D text_bounds;
        switch (displayMode) {
            case ICON_ONLY:
                Icon icon = getTextNoteIcon();
                text_bounds = new Rectangle(icon.getIconWidth(), icon.getIconHeight());
                break;
            case FIRST_LINE_ONLY:
                // Measures exactly the string painted in this mode, with the ellipsis only when
                // there is more than one line.
                text_bounds = getFontStyle().getFont().getStringBounds(lines.length > 1 ? lines[0] + "..." : lines[0], renderContext);
                break;
            default:
                if (lines.length > 1) {
                    int width = 0;
                    int height = 0;
                    for (String line : lines) {
                        Rectangle rect = getFontStyle().getFont().getStringBounds(line, renderContext).getBounds();
                        width = Math.max(rect.width, width);
                        height += rect.getHeight();
                    }
                    text_bounds = new Rectangle(width, height);
                } else
                    text_bounds = getFontStyle().getFont().getStringBounds(lines[0], renderContext);
                break;
        }
        return text_bounds;
    }

    private double getStringHeight() {
        return getFontStyle().getFont().getStringBounds(" ", context.getFontRenderContext()).getHeight() / 2.;
    }

    private Icon getTextNoteIcon() {
        // The same icon as the text-note tool, taken from the drawings look and feel.
        return getContext().getLookAndFeel().getDrawingsLookAndFeel().getDrawingToolIcon(Tool.TEXT_NOTE);
    }

    @Deprecated
    public void setHide_arrow(boolean hide_arrow) {
        // Passes through to setHideArrow, so the value is inverted into showArrow.
        setHideArrow(hide_arrow);
    }

    @CanBeDefault
    @ParameterMode(keyTrue = "On", keyFalse = "Off")
    public boolean isShowArrow() {
        return showArrow;
    }

    @ParameterMode(getTitleKey = "Text arrow:")
    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @CanBeDefault
    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    @ParameterMode(getTitleKey = "Alignment:")
    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Chooses how much of the text is painted on the chart; each value carries a localized label
     * returned by getName.
     */
    public enum TextNoteDisplayMode implements Named {
        FULL_TEXT(LocalizerHook.getString_u("toschart.drawings.TextNote.TextNoteDisplayMode.FullText", "Full text")),
        FIRST_LINE_ONLY(LocalizerHook.getString_u("toschart.drawings.TextNote.TextNoteDisplayMode.FirstLineOnly", "First line only")),
        ICON_ONLY(LocalizerHook.getString_u("toschart.drawings.TextNote.TextNoteDisplayMode.IconOnly", "Icon only"));

        private final String name;

        TextNoteDisplayMode(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * Localized arrow positions whose toString and text() both return the label.
     */
    @Deprecated
    public enum ArrowLocation {
        DO_NOT_SHOW(StringConstants.DO_NOT_SHOW),
        AT_LEFT_EDGE(LocalizerHook.getString_u("toschart.drawings.TextNote.ArrowLocation.AtLeftEdge", "At Left Edge")),
        AT_RIGHT_EDGE(LocalizerHook.getString_u("toschart.drawings.TextNote.ArrowLocation.AtRightEdge", "At Right Edge")),
        ABOVE(LocalizerHook.getString_u("toschart.drawings.TextNote.ArrowLocation.Above", "Above the Text")),
        BELOW(LocalizerHook.getString_u("toschart.drawings.TextNote.ArrowLocation.Below", "Below the Text"));
        private final String text;

        ArrowLocation(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }

        public String toString() {
            return text;
        }
    }

    /**
     * Which side of the anchor the text is placed on, relative to the arrow; toString returns the
     * localized label.
     */
    public enum TextAlignment {
        LEFT(LocalizerHook.getString_u("toschart.drawings.TextNote.TextAlignment.Left", "Left")),
        RIGHT(LocalizerHook.getString_u("toschart.drawings.TextNote.TextAlignment.Right", "Right")),
        TOP(LocalizerHook.getString_u("toschart.drawings.TextNote.TextAlignment.Top", "Top")),
        BOTTOM(LocalizerHook.getString_u("toschart.drawings.TextNote.TextAlignment.Bottom", "Bottom"));
        private final String text;

        TextAlignment(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }

        public String toString() {
            return text;
        }
    }
}
