/*
 * Creates the styled Swing widgets used across the chart UI: buttons, labels, separators, text
 * fields, combo boxes, spinners, tabbed and split panes, popups, date and symbol selectors. Each
 * default method calls one abstract creator and then sets a single property, text or icon, on the
 * result, so an implementation only supplies the bare widget and its styling. The two error-prone
 * creators return an ErrorProneComponent whose component type is a JSpinner or a JComboBox.
 */
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DateSelector;
import com.fenvetro.toschart.widgets.ErrorProneComponent;
import com.fenvetro.toschart.widgets.SplitPaneControl;
import com.fenvetro.toschart.widgets.SymbolSelector;
import com.fenvetro.toschart.widgets.TabbedPaneComponent;
import com.fenvetro.toschart.widgets.WindowBuilder;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.MutableComboBoxModel;
import javax.swing.SpinnerModel;

public interface ComponentFactory {

    JButton createFlatButton();

    JToggleButton createFlatToggleButton();

    AbstractButton createDropdownButton();

    JButton createPrimaryActionButton();

    /**
     * Building through the no-argument creator keeps whatever styling the implementation applies;
     * only the text is set afterwards, and title is used as it stands.
     */
    default JButton createPrimaryActionButton(String title) {
        JButton btn = createPrimaryActionButton();
        btn.setText(title);
        return btn;
    }

    JSeparator createSegmentSeparator();

    JSeparator createLineSeparator();

    WindowBuilder createWindowBuilder();

    <E> JComboBox<E> createFlatComboBox(E... members);

    DateSelector createDateSelector(long initialTimestamp, TimeZone timeZone, boolean withTime);

    DropDownButtonControl createFlatDropDownButton();

    JLabel createFlatLabel();

    /**
     * The argument becomes the label text as it stands; this default does no lookup on it.
     */
    default JLabel createFlatLabel(String keyTitle) {
        JLabel label = createFlatLabel();
        label.setText(keyTitle);
        return label;
    }

    /**
     * Same pattern as the text variant, but sets the icon and leaves the text as the created label
     * has it.
     */
    default JLabel createFlatLabel(Icon icon) {
        JLabel label = createFlatLabel();
        label.setIcon(icon);
        return label;
    }

    JLabel createKeyLabel();

    /**
     * Builds through createKeyLabel rather than createFlatLabel, so whatever styling that creator
     * applies is kept, then sets the text.
     */
    default JLabel createKeyLabel(String keyTitle) {
        JLabel label = createKeyLabel();
        label.setText(keyTitle);
        return label;
    }

    JTextField createCustomTextField(String placeHolder);

    JTextField createCustomTextField(String placeHolder, Icon icon, String tooltip, ActionListener action);

    JButton createIconButton();

    /**
     * Builds through createIconButton and then sets the icon; a null icon goes straight to setIcon
     * like any other value.
     */
    default JButton createIconButton(Icon icon) {
        JButton iconButton = createIconButton();
        iconButton.setIcon(icon);
        return iconButton;
    }

    JButton createIconButtonWithFixedWidth(Icon icon, float ratio);

    BalloonPopupBuilder createBalloonPopupBuilder();

    SymbolSelector createSymbolSelector();

    Icon createTextIcon(Font font, String text);

    JComponent createProgressPlaceholder();

    JComponent createTabbedPaneWithRightComponent(JTabbedPane tabbedPane, Component rightComponent);

    TabbedPaneComponent createCloseableTabbedPane();

    JComponent createSegmentedToggleGroup(List<Action> actionList, int groupSize);

    JComponent createSplitButton(Action defaultAction, List<Action> actionList);

    SplitPaneControl createFatSplitPane(boolean vertical);

    ErrorProneComponent<? extends JSpinner> createErrorProneSpinner(SpinnerModel model);

    <E> ErrorProneComponent<? extends JComboBox<E>> createErrorProneComboBox(MutableComboBoxModel<E> model);
}
