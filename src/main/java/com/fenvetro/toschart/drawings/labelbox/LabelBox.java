package com.fenvetro.toschart.drawings.labelbox;

import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * An informational label pop-up box attached by a line to some point.
 *
 * Usage:
 * <ol>
 *     <li>Create instance once with look-and-feel and label box owner</li>
 *     <li>Use {@link #paint} to paint it</li>
 *     <li>After paint is finished the box is not valid and could be cleaned up</li>
 *     <li>Repeat</li>
 * </ol>
 */
public class LabelBox {
    private static final int BORDER_GAP = 5;
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(BORDER_GAP, BORDER_GAP, BORDER_GAP, BORDER_GAP);
    private static final int LINE_THICKNESS = 1;
    private static final int HIGHLIGHTED_LINE_THICKNESS = 2;
    private static final int DOT_RADIUS = 2;
    private static final int HIGHLIGHTED_DOT_RADIUS = 3;
    private static final Rectangle EMPTY_BOUNDS = new Rectangle(0, 0);
    /**
     * Read once when the class loads, so later changes to the Panel.font default do not move the
     * anchor.
     */
    private static final int FONT_SIZE = UIManager.getDefaults().getFont("Panel.font").getSize();

    private final LabelBoxOwner labelBoxOwner;
    private final boolean supportHighlighting;

    private final CellRendererPane rendererPane = new CellRendererPane();
    private final JPanel boxPanel = new JPanel();
    private final ChartLookAndFeel laf;

    // Last rendered components kept while this label box is valid
    private Rectangle box;
    private Line2D tail;
    private Ellipse2D dot;

    public LabelBox(ChartLookAndFeel laf, LabelBoxOwner labelBoxOwner) {
        this(laf, labelBoxOwner, true);
    }

    public LabelBox(ChartLookAndFeel laf, LabelBoxOwner labelBoxOwner, boolean supportHighlighting) {
        this.labelBoxOwner = labelBoxOwner;
        this.supportHighlighting = supportHighlighting;
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        this.laf = laf;
    }

    public void paint(Graphics2D g2, Container parent) {
        // When hidden nothing is recalculated, so shapes from the last visible paint stay in place
        // for hit tests and bounds.
        if (!shouldBeVisible())
            return;

        recalculate();
        paintBox(g2, parent);
        paintTail(g2);
    }

    private void recalculate() {
        // Chose what point use for the label box
        LabelBoxPosition labelBoxPosition = labelBoxOwner.getCurrentLabelBoxPosition();
        LabelBoxOrientation orientation = labelBoxOwner.chooseLabelBoxOrientation(labelBoxPosition);

        // Calculate an anchor point where the tail and the box is joined together
        boolean isBottom = !orientation.isNorth();
        boolean isRight = orientation.isEast();
        Point2D labelBoxPoint = labelBoxOwner.getLabelBoxPoint(labelBoxPosition);
        int labelX = Utils.round(labelBoxPoint.getX());
        int labelY = Utils.round(labelBoxPoint.getY());
        // The anchor is shifted away from the label box point by the font size
        // However if highlighted then bold painted line is thicker, so shifting it closer
        int shift = FONT_SIZE;
        boolean shouldHighlight = shouldHighlight();
        if (shouldHighlight) {
            // Example: a 12 pt font puts the anchor 12 px away on both axes, or 11 px when
            // highlighted.
            shift--;
        }
        int shiftX = shift * (isRight ? 1 : -1);
        // Screen y grows downward, so a south-facing box gets a positive vertical shift.
        int shiftY = shift * (isBottom ? 1 : -1);
        int anchorX = labelX + shiftX;
        int anchorY = labelY + shiftY;

        // Update the box content, because data may be changed and anyway the orientation is changed here
        updateBoxPanel();
        Dimension size = boxPanel.getPreferredSize();

        // Calculate box's top left point in the same coordinate space as point
        // Point depend on orientation: | === | pt; | pt === |; top & bottom high & right
        int x = anchorX + (isRight ? 0 : -1 * size.width);
        int y = anchorY + (isBottom ? 0 : -1 * size.height);

        // Recalculate components ready to paint and hit test
        this.box = new Rectangle(x, y, size.width, size.height);
        this.tail = new Line2D.Double(labelX, labelY, anchorX, anchorY);
        int dotRadius = shouldHighlight ? HIGHLIGHTED_DOT_RADIUS : DOT_RADIUS;
        // The extra pixel makes the dot cover pixels labelX-2 through labelX+2 for radius 2, a 5
        // px dot.
        int dotDiameter = 2 * dotRadius + 1;
        this.dot = new Ellipse2D.Double(labelX - dotRadius, labelY - dotRadius, dotDiameter, dotDiameter);
    }

    // Note, this method should be called at the beginning before any paint method
    // Otherwise the panel's size may be incorrect and box's calculation will fail
    private void updateBoxPanel() {
        Color borderColor = labelBoxOwner.getColor();
        int lineThickness = shouldHighlight() ? HIGHLIGHTED_LINE_THICKNESS : LINE_THICKNESS;
        Border lineBorder = BorderFactory.createLineBorder(borderColor, lineThickness);
        boxPanel.setBorder(BorderFactory.createCompoundBorder(lineBorder, EMPTY_BORDER));

        // Repopulate content
        boxPanel.removeAll();
        Color color = laf.getLabelBoxFontColor();
        Font font = laf.getLabelsFont();
        for (String labelDescription : labelBoxOwner.getLabelBoxLabels()) {
            JLabel label = new JLabel(labelDescription);
            label.setForeground(color);
            label.setFont(font);
            boxPanel.add(label);
        }
    }

    private boolean shouldBeVisible() {
        return labelBoxOwner.getCurrentLabelBoxShowing().shouldShowLabelBox(labelBoxOwner);
    }

    public boolean isMouseOver(Point2D point) {
        // Only always-shown boxes take part in hit testing; on-hover boxes never report a hit
        // here.
        if (labelBoxOwner.getCurrentLabelBoxShowing() != LabelBoxShowing.ALWAYS) {
            return false;
        }
        // Hit tests may run before any paint. Once shapes exist they are reused as last
        // calculated, not refreshed.
        if (box == null || dot == null || tail == null) {
            recalculate();
        }
        if (box.contains(point)) {
            return true;
        }
        if (dot.contains(point)) {
            return true;
        }
        // A point within 4 px of the tail counts as over it, which is wider than the drawn line.
        return tail.ptSegDist(point) < 4.0;
    }

    public Rectangle getBounds() {
        // Same rule as isMouseOver: boxes not shown always report empty bounds.
        if (labelBoxOwner.getCurrentLabelBoxShowing() != LabelBoxShowing.ALWAYS) {
            return EMPTY_BOUNDS;
        }
        if (box == null || dot == null || tail == null) {
            recalculate();
        }
        return box.union(tail.getBounds()).union(dot.getBounds());
    }

    private void paintBox(Graphics2D g2, Container parent) {
        Color backgroundColor = laf.getLabelBoxBackgroundColor();
        boxPanel.setBackground(backgroundColor);
        // The renderer pane joins the parent only for this paint and is removed right after, so
        // the parent's children end up as they were.
        parent.add(rendererPane);
        // The final true has the pane validate the panel, so its labels are laid out at the box
        // size.
        rendererPane.paintComponent(g2, boxPanel, parent, box.x, box.y, box.width, box.height, true);
        parent.remove(rendererPane);
    }

    private void paintTail(Graphics2D g2) {
        int lineThickness = shouldHighlight() ? HIGHLIGHTED_LINE_THICKNESS : LINE_THICKNESS;
        Stroke defaultStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(lineThickness));
        g2.setColor(labelBoxOwner.getColor());
        g2.draw(tail);
        // The caller's stroke is restored before the dot is filled; the colour stays set to the
        // owner's colour.
        g2.setStroke(defaultStroke);
        g2.setColor(labelBoxOwner.getColor());
        g2.fill(dot);
    }

    private boolean shouldHighlight() {
        return supportHighlighting && labelBoxOwner.takeHighlighted();
    }
}
