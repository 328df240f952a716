/*
 * Builds one mutually exclusive radio button per enum constant, labelled with the constant's
 * getName, and maps between a button and its constant in both directions. The constructor fills an
 * EnumMap from constant to button and a HashMap from each button's model to its constant. The
 * second map is needed because ButtonGroup reports the selection as a ButtonModel, not as a
 * button.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.core.Named;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

public class EnumRadioButtonGroup<T extends Enum<T> & Named> {

    private final Map<T, JRadioButton> elementToButtonMap;

    private final Map<ButtonModel, T> modelToElementMap;

    private final ButtonGroup buttonGroup = new ButtonGroup();

    public EnumRadioButtonGroup(Class<T> clazz) {
        T[] enumConstants = clazz.getEnumConstants();
        Map<T, JRadioButton> elementMap = new EnumMap<>(clazz);
        Map<ButtonModel, T> buttonMap = new HashMap<>(enumConstants.length);
        for (T element : enumConstants) {
            JRadioButton radioButton = new JRadioButton(element.getName());
            elementMap.put(element, radioButton);
            buttonMap.put(radioButton.getModel(), element);
            buttonGroup.add(radioButton);
        }
        this.elementToButtonMap = Collections.unmodifiableMap(elementMap);
        this.modelToElementMap = Collections.unmodifiableMap(buttonMap);
    }

    /**
     * Returns null while no button is selected, because ButtonGroup.getSelection returns null and
     * the map lookup then yields null.
     */
    public T getSelectedItem() {
        return modelToElementMap.get(buttonGroup.getSelection());
    }

    public void setSelectedItem(T item) {
        // A null item makes the EnumMap lookup return null, and the getModel call then throws
        // NullPointerException.
        buttonGroup.setSelected(elementToButtonMap.get(item).getModel(), true);
    }

    /**
     * Buttons come in the enum's declaration order, which is the iteration order of EnumMap.
     */
    public Collection<JRadioButton> getButtons() {
        return elementToButtonMap.values();
    }

}
