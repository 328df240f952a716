/*
 * Builds a Swing panel that shows and edits the format settings of one order: its enabled flag,
 * its position effect and its arrow and tick colors. The constructor reads the OrderModel once to
 * set up the controls, and createModel later reads the controls back into a new model started from
 * the same order. Each checkbox or radio button change sends an orders-panel update event to the
 * parent FormatScriptPanel, and color choosers report to that same parent through a
 * ScriptColorChangeListener. An order whose side is UNDEFINED gets only a red error label, and
 * createModel then builds it with no edits applied.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.tos.thinkscript.strategies.OrderType;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooser;
import com.fenvetro.toschart.regular.widgets.colorchooser.ColorChooserBuilder;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.OrderModelBuilder;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

/**
 * Panel to display formatting options for a single order.
 */
public class OrderPanelElementDrop extends JPanel {

    /**
     * Panel inset in font-size units, converted to pixels with the look and feel's
     * FontSizeConverter so the margin scales with the font.
     */
    private static final float INSET = 1.5f;

    private static final String ENABLED_CHECKBOX = getString_u("toschart.config.formatscript.OrderPanelElementDrop.EnabledCheckbox", "Enabled");
    private static final String AUTO_BUTTON = getString_u("toschart.config.formatscript.OrderPanelElementDrop.AutoButton", "Auto");
    private static final String TO_OPEN_BUTTON = getString_u("toschart.config.formatscript.OrderPanelElementDrop.ToOpenButton", "To Open");
    private static final String TO_CLOSE_BUTTON = getString_u("toschart.config.formatscript.OrderPanelElementDrop.ToCloseButton", "To Close");
    private static final String SIDE_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.SideLabel", "Side:");
    private static final String POSITION_EFFECT_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.PositionEffectLabel", "Position effect:");

    // order side names
    private static final String UNKNOWN_ORDER_SIDE_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.UnknownOrderSideLabel", "Unknown");
    private static final String CONDITIONAL_ORDER_SIDE_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.ConditionalOrderSideLabel", "Side is conditional");

    // color panel titles
    private static final String ARROW_COLOR_PANEL_TITLE = getString_u("toschart.config.formatscript.OrderPanelElementDrop.ArrowColorPanelTitle", "Arrow");
    private static final String TICK_COLOR_PANEL_TITLE = getString_u("toschart.config.formatscript.OrderPanelElementDrop.TickColorPanelTitle", "Tick");

    // messages
    private static final String CONDITIONAL_ARROW_COLOR_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.ConditionalArrowColorLabel", "Arrow color is conditional");
    private static final String CONDITIONAL_TICK_COLOR_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.ConditionalTickColorLabel", "Tick color is conditional");
    private static final String INVALID_ORDER_TYPE_LABEL = getString_u("toschart.config.formatscript.OrderPanelElementDrop.InvalidOrderTypeLabel", "Invalid order type");

    /**
     * The order this panel was built from; createModel starts every result from it, so any field
     * this panel does not edit is carried over.
     */
    private final OrderModel order;
    private final JCheckBox enabled = new JCheckBox(ENABLED_CHECKBOX);
    /**
     * Both choosers stay null when the side is UNDEFINED or the model gives no color for them;
     * each later use checks for null first.
     */
    private ColorChooser tickColorChooser;
    private ColorChooser arrowColorChooser;
    /**
     * Set only when the side is not UNDEFINED; createModel reads it only under the same check.
     */
    private List<PositionButton> positionButtons;

    public OrderPanelElementDrop(final FormatScriptPanel parent, OrderModel order, final ChartLookAndFeel laf) {
        // One shared listener for the enabled checkbox and all three radio buttons, so each of
        // them raises the same UPDATE_ORDERS_PANEL_COMMAND on the parent.
        final ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                parent.formatActionPerformed(new FormatActionEvent(this, UpdateType.UPDATE_ORDERS_PANEL_COMMAND));
            }
        };
        this.order = order;
        FontSizeConverter fontSizeConverter = laf.getFontSizeConverter();
        int inset = fontSizeConverter.convertFontSizeToPixels(INSET);
        // The four columns are separated by 20-pixel gaps, with a push gap before the last. The
        // row gaps are 10 after the side row, 0 between the three radio rows and 10 before the
        // color row.
        setLayout(new MigLayout("insets " + inset,
                                "[]20[]20[]push[]",
                                "[]10[]0[]0[]10[][]"));
        enabled.setSelected(order.isEnabled());
        // No listener is attached and no controls are created for an UNDEFINED side, so such an
        // order can't be edited here.
        if (order.getSide() != OrderModel.Side.UNDEFINED) {
            enabled.addActionListener(listener);

            tickColorChooser = createColorChooser(order.getTickColor(), laf, parent);
            arrowColorChooser = createColorChooser(order.getArrowColor(), laf, parent);

            positionButtons = new ArrayList<>(3);
            // position buttons are editable only when the side is not conditional
            boolean isConditional = order.getSide() != OrderModel.Side.CONDITIONAL;
            OrderModel.Position defaultPosition = order.getPosition();
            positionButtons.add(new PositionButton(AUTO_BUTTON, OrderModel.Position.AUTO, defaultPosition, isConditional));
            positionButtons.add(new PositionButton(TO_OPEN_BUTTON, OrderModel.Position.TO_OPEN, defaultPosition, isConditional));
            positionButtons.add(new PositionButton(TO_CLOSE_BUTTON, OrderModel.Position.TO_CLOSE, defaultPosition, isConditional));
            // Sets each button's selection again from order.getPosition(), matching the initial
            // state given in the constructor.
            for (PositionButton mode : positionButtons) {
                mode.fetchMode(order);
            }
            JLabel sideLabelLabel = new JLabel(SIDE_LABEL);
            sideLabelLabel.setVerticalAlignment(SwingConstants.BOTTOM);

            // Spanning five rows keeps column 0 taken on rows 0 to 4, so every later component
            // starts in column 1 without explicit cell positions.
            add(enabled, "span 1 5, top");
            add(sideLabelLabel, "alignx right, gaptop 5");
            String side = getOrderSide(order);
            JLabel sideLabel = new JLabel(side);
            add(sideLabel, "gaptop 5");
            add(new JLabel(""));
            add(new JLabel(""), "grow, wrap");

            // Looks up the buttons by position so that the group and the layout order are AUTO,
            // TO_OPEN and TO_CLOSE whatever the list order is.
            Map<OrderModel.Position, PositionButton>
                    modeMap = new EnumMap<>(OrderModel.Position.class);
            for (PositionButton mode : positionButtons) {
                modeMap.put(mode.position, mode);
            }
            JRadioButton autoButton = modeMap.get(OrderModel.Position.AUTO).button;
            JRadioButton toOpenButton = modeMap.get(OrderModel.Position.TO_OPEN).button;
            JRadioButton toCloseButton = modeMap.get(OrderModel.Position.TO_CLOSE).button;
            // The group lets only one position be selected at a time, so the loop in createModel
            // applies at most one position.
            ButtonGroup posEffectGroup = new ButtonGroup();
            posEffectGroup.add(autoButton);
            posEffectGroup.add(toOpenButton);
            posEffectGroup.add(toCloseButton);
            for (PositionButton mode : positionButtons) {
                mode.button.addActionListener(listener);
            }
            // Spans rows 1 to 3, which puts the label beside all three radio buttons in column 1.
            add(new JLabel(POSITION_EFFECT_LABEL), "alignx right, span 1 3, top");
            add(autoButton, "left, grow, wrap");
            add(toOpenButton, "left, grow, wrap");
            add(toCloseButton, "left, grow, wrap");

            // Row 4: column 0 is still held by the checkbox, so the label lands in column 1 and
            // the colors panel lands in column 2.
            add(new JLabel(StringConstants.COLOR_LABEL), "alignx right");
            JPanel colorsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // A null chooser means the model had no single arrow color, so a text label is shown
            // in place of the color button.
            if (arrowColorChooser != null)
                colorsPanel.add(createColorPanel(arrowColorChooser, ARROW_COLOR_PANEL_TITLE));
            else
                colorsPanel.add(new JLabel(CONDITIONAL_ARROW_COLOR_LABEL));
            if (tickColorChooser != null)
                colorsPanel.add(createColorPanel(tickColorChooser, TICK_COLOR_PANEL_TITLE));
            else
                colorsPanel.add(new JLabel(CONDITIONAL_TICK_COLOR_LABEL));
            add(colorsPanel, "grow, wrap 0");
        } else {
            // Shown in place of all other controls when the side is UNDEFINED.
            JLabel errorLabel = new JLabel(INVALID_ORDER_TYPE_LABEL);
            errorLabel.setForeground(Color.red);
            add(errorLabel);
        }
    }

    /**
     * Returns null when the color is null, which the caller treats as a conditional color;
     * otherwise it returns a chooser whose listener notifies the parent.
     */
    private static ColorChooser createColorChooser(@Nullable ChartColor color,
                                                   ChartLookAndFeel laf,
                                                   final FormatScriptPanel parent) {
        if (color == null)
            return null;
        ScriptColorChangeListener listener = new ScriptColorChangeListener(parent);
        return new ColorChooserBuilder(laf.getPaletteLookAndFeel())
                                    .withInitialColor(color).withListener(listener).build();
    }

    /**
     * Pairs the chooser's button with a caption in its own small panel.
     */
    private static JPanel createColorPanel(ColorChooser colorChooser, String text) {
        JPanel panel = new JPanel();
        panel.add(colorChooser.getButton());
        panel.add(new JLabel(text));
        return panel;
    }

    /**
     * Copies the order, then overwrites only the values that have controls on this panel.
     */
    public OrderModel createModel() {
        OrderModelBuilder builder = OrderModelBuilder.from(order);
        // Mirrors the constructor's check, because positionButtons and the choosers exist only for
        // a defined side.
        if (order.getSide() != OrderModel.Side.UNDEFINED) {
            if (arrowColorChooser != null)
                builder.withArrowColor(arrowColorChooser.getColor());
            if (tickColorChooser != null)
                builder.withTickColor(tickColorChooser.getColor());

            // If no button is selected, withPosition is never called, and the position stays as
            // the builder copied it from order.
            for (PositionButton button : positionButtons) {
                if (button.button.isSelected())
                    builder.withPosition(button.position);
            }
            builder.withEnabled(enabled.isSelected());
        }
        return builder.build();
    }

    /**
     * Maps the side to display text: BUY and SELL use OrderType names, and the other two use
     * localized labels.
     */
    private static String getOrderSide(OrderModel model) {
        OrderModel.Side side = model.getSide();
        switch (side) {
            case SELL: return OrderType.SELL.getName();
            case BUY: return OrderType.BUY.getName();
            case UNDEFINED: return UNKNOWN_ORDER_SIDE_LABEL;
            case CONDITIONAL: return CONDITIONAL_ORDER_SIDE_LABEL;
            // Reached only for an enum value that none of the cases above handles.
            default: throw new IllegalArgumentException("Can't detect order type " + side);
        }
    }

    /**
     * Links one radio button to the order position it stands for.
     */
    private static class PositionButton {

        private final JRadioButton button;
        private final OrderModel.Position position;

        private PositionButton(String title, OrderModel.Position position,
                               OrderModel.Position defaultPosition,
                               boolean enabled) {
            // The button starts selected only when its position equals the order's current
            // position.
            this.button = new JRadioButton(title, position.equals(defaultPosition));
            this.button.setEnabled(enabled);
            this.position = position;
        }

        /**
         * Selects the button only when the model's position equals this button's position, and
         * clears it otherwise.
         */
        public void fetchMode(OrderModel model) {
            button.setSelected(position.equals(model.getPosition()));
        }
    }
}
