/*
 * Builds the Swing widgets the charting UI asks for, mostly stock JDK components or the widgets
 * package's default classes, with a few display properties set. Composite builders turn lists of
 * Actions into small panels: a segmented row of toggle buttons, or a split button whose second
 * half opens a popup menu. Two private helpers wrap a tabbed pane or a component in anonymous
 * adapters for the TabbedPaneComponent and ErrorProneComponent interfaces. The factory has no
 * fields, so its methods share no state and can be called in any order.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.DefaultSymbolSelector;
import com.fenvetro.toschart.widgets.DefaultTabbedPaneWithRightComponent;
import com.fenvetro.toschart.widgets.DefaultTextIcon;
import com.fenvetro.toschart.widgets.ErrorProneComponent;
import com.fenvetro.toschart.widgets.SplitPaneControl;
import com.fenvetro.toschart.widgets.SymbolSelector;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;
import com.fenvetro.toschart.widgets.TextFieldWithPlaceholder;
import com.fenvetro.toschart.widgets.WindowBuilder;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.fenvetro.toschart.widgets.balloon.DefaultBalloonPopupBuilder;
import com.fenvetro.toschart.widgets.calendar.DefaultDateSelector;
import com.fenvetro.toschart.widgets.window.UndecoratedWindowBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.MutableComboBoxModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Default implementation of component factory
 */
public class DefaultComponentFactory implements ComponentFactory {

    @Override
    public JButton createFlatButton() {
        return new JButton();
    }

    @Override
    public JToggleButton createFlatToggleButton() {
        JToggleButton button = new JToggleButton();
        // Hides the focus ring. Rollover lets the look and feel paint hover feedback.
        button.setFocusPainted(false);
        button.setRolloverEnabled(true);
        return button;
    }

    @Override
    public AbstractButton createDropdownButton() {
        // Returned as a plain JButton with nothing attached, so any dropdown behaviour has to be
        // wired by the caller.
        return new JButton();
    }

    @Override
    public JButton createPrimaryActionButton() {
        return new JButton();
    }

    @Override
    public JSeparator createSegmentSeparator() {
        return new JSeparator();
    }

    @Override
    public JSeparator createLineSeparator() {
        // A no-argument JSeparator is also horizontal, so both separator methods give the same
        // orientation.
        return new JSeparator(SwingConstants.HORIZONTAL);
    }

    @Override
    public WindowBuilder createWindowBuilder() {
        return new UndecoratedWindowBuilder();
    }

    @Override
    public DateSelector createDateSelector(long timeToDisplay, TimeZone timeZone, boolean allowFutureDateTime) {
        // The three arguments go straight to DefaultDateSelector; no checking happens here.
        return new DefaultDateSelector(timeToDisplay, timeZone, allowFutureDateTime);
    }

    @Override
    public <E> JComboBox<E> createFlatComboBox(E... items) {
        // The varargs array becomes the combo box's initial model; called with no items, the box
        // starts empty and has no selected item.
        return new JComboBox<>(items);
    }

    @Override
    public DropDownButtonControl createFlatDropDownButton() {
        return new DefaultDropDownButtonControl();
    }

    @Override
    public JLabel createFlatLabel() {
        return new JLabel();
    }

    @Override
    public JLabel createKeyLabel() {
        return new JLabel();
    }

    @Override
    public JTextField createCustomTextField(String placeholder) {
        // The placeholder text is handled entirely by TextFieldWithPlaceholder.
        return new TextFieldWithPlaceholder(placeholder);
    }

    @Override
    public JTextField createCustomTextField(String placeholder, Icon rightIcon, String tooltip, ActionListener rightIconListener) {
        return new TextFieldWithPlaceholder(placeholder);
    }

    @Override
    public JButton createIconButton() {
        // Icon-only button with no fill, no focus ring, no rollover, and a 1-pixel empty border so
        // it stays close to the icon.
        JButton button = new JButton();
        button.setRolloverEnabled(false);
        button.setFocusPainted(false);
        button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        button.setContentAreaFilled(false);
        return button;
    }

    @Override
    public JButton createIconButtonWithFixedWidth(Icon icon, float width) {
        // Width is in font-size units and converted to pixels. Height keeps the button's own
        // preferred height. With a 12-point base font, width 2.5f gives 30 pixels.
        JButton button = createIconButton(icon);

        // Reads the UIManager defaults at call time, so later look-and-feel font changes affect
        // newly created buttons.
        FontSizeConverter fontSizeConverter = new DefaultFontSizeConverter(UIManager.getDefaults());
        // The preferred size is read before it is overridden, so the height comes from the
        // button's current content and its 1-pixel border.
        Dimension preferredSize = button.getPreferredSize();
        // The converter's result is used directly as the pixel width.
        Dimension dimension = new Dimension(fontSizeConverter.convertFontSizeToPixels(width),
                preferredSize.height);

        // Preferred and minimum are both set so layouts cannot shrink the button below the fixed
        // width. Maximum is left unchanged.
        button.setPreferredSize(dimension);
        button.setMinimumSize(dimension);

        return button;
    }

    @Override
    public BalloonPopupBuilder createBalloonPopupBuilder() {
        return new DefaultBalloonPopupBuilder();
    }

    @Override
    public SymbolSelector createSymbolSelector() {
        return new DefaultSymbolSelector();
    }

    @Override
    public Icon createTextIcon(Font font, String text) {
        return new DefaultTextIcon(font, text);
    }

    @Override
    public JComponent createProgressPlaceholder() {
        // A plain text label of three dots, shown while content is pending; it has no animation of
        // its own.
        return new JLabel("...");
    }

    @Override
    public JComponent createTabbedPaneWithRightComponent(JTabbedPane tabbedPane, Component rightComponent) {
        return new DefaultTabbedPaneWithRightComponent(tabbedPane, rightComponent);
    }

    @Override
    public TabbedPaneComponent createCloseableTabbedPane() {
        // Each call wraps a new JTabbedPane, so callers never share one pane.
        return createTabbedPaneComponent(new JTabbedPane());
    }

    @Override
    public JComponent createSegmentedToggleGroup(List<Action> actionList, int selectedIndex) {
        // The gray background shows through the 1-pixel layout gaps as thin lines between the
        // segments.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        panel.setBackground(Color.gray);
        // The ButtonGroup keeps at most one segment selected. A selectedIndex outside the list
        // leaves none selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        // Buttons are added in list order, so list index equals left-to-right position. With three
        // actions and selectedIndex 1, only the middle segment starts selected.
        for (int index = 0; index < actionList.size(); index++) {
            Action action = actionList.get(index);

            // Building the toggle from the Action takes its text, icon and enabled state from it
            // and runs it on click.
            JToggleButton button = new JToggleButton(action);
            // The selection is set before the button joins the group, so ButtonGroup.add records
            // it as the group's selected button.
            button.setSelected(index == selectedIndex);
            buttonGroup.add(button);

            panel.add(button);
        }
        return panel;
    }

    @Override
    public JComponent createSplitButton(Action primaryAction, List<Action> secondaryActions) {
        // Same 1-pixel gap layout as the segmented group, but no background colour is set, so the
        // gaps show the panel's default background.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
        // The left half runs primaryAction directly when clicked.
        JButton primaryButton = new JButton(primaryAction);
        panel.add(primaryButton);

        // The dropdown half always shows this one popup instance, built once here.
        DropDownButtonControl control = createFlatDropDownButton();
        AbstractButton secondaryButton = control.getButton();
        // JPopupMenu.add(Action) creates one JMenuItem for each action, in list order.
        JPopupMenu popupMenu = new JPopupMenu();
        // Menu items are created now from the current list; actions added to the list later do not
        // appear.
        secondaryActions.forEach(popupMenu::add);
        // The provider hands back the same menu every time it opens, so any state held in the menu
        // carries over between openings.
        control.setPopupMenuProvider(() -> popupMenu);
        secondaryButton.setText("V"); // TODO arrow image
        panel.add(secondaryButton);
        return panel;
    }

    @Override
    public SplitPaneControl createFatSplitPane(boolean collapseToRight) {
        return new SplitPaneControl() {

            // The split pane is created once with the control, so getSplitPane returns the same
            // instance on every call.
            final JSplitPane split = new JSplitPane();

            @Override
            public JSplitPane getSplitPane() {
                return split;
            }

            @Override
            public void collapse() {

            }

            @Override
            public void expand() {

            }
        };
    }

    @Override
    public ErrorProneComponent<JSpinner> createErrorProneSpinner(SpinnerModel model) {
        // The spinner uses the caller's model object, so changes made through that model show in
        // the spinner.
        JSpinner spinner = new JSpinner(model);
        return createErrorProneComponent(spinner);
    }

    @Override
    public <E> ErrorProneComponent<JComboBox<E>> createErrorProneComboBox(MutableComboBoxModel<E> model) {
        // The combo box reads the mutable model directly, so items added to or removed from it
        // later appear in the box.
        JComboBox<E> comboBox = new JComboBox<>(model);
        return createErrorProneComponent(comboBox);
    }

    /**
     * The adapter keeps the given pane and hands it back from getTabbedPane, so callers can still
     * configure it directly.
     */
    private static TabbedPaneComponent createTabbedPaneComponent(final JTabbedPane component) {
        return new TabbedPaneComponent() {
            @Override
            public void addTab(String title, Component tabComponent, Supplier<Boolean> canClose, Runnable onClose) {
                // Delegates to JTabbedPane.addTab, which appends the new tab after the existing
                // ones.
                component.addTab(title, tabComponent); // TODO process closeable
            }

            @Override
            public JTabbedPane getTabbedPane() {
                return component;
            }
        };
    }

    /**
     * The type parameter keeps the component's concrete class, so getView returns, for example, a
     * JSpinner without a cast.
     */
    private static <C extends JComponent> ErrorProneComponent<C> createErrorProneComponent(final C component) {
        return new ErrorProneComponent<C>() {
            @Override
            public C getView() { return component; }

            @Override
            public boolean isErrorState() {
                return false;
            }

            @Override
            public void setErrorState(boolean errorOrNot) {
            }
        };
    }
}
