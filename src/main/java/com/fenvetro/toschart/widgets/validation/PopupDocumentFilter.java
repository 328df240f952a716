/*
 * Adds an error balloon to the document filter. isValid hides any earlier balloon and runs the
 * validator. It rejects the edit only on a parse error, while other failures let the edit through
 * and show the balloon with the validator's message. The balloon appears only while the editor has
 * focus. It is re-evaluated when an editable text editor regains focus and hidden when focus is
 * lost. The constructor calls init after its fields are set, so subclasses can override init to
 * capture their component.
 */
package com.fenvetro.toschart.widgets.validation;

import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class PopupDocumentFilter<T> extends BaseDocumentFilter<T> implements FocusListener {

    private BalloonPopup popup;
    private final Component editor;
    private final JComponent component;
    protected final ComponentFactory componentFactory;

    public PopupDocumentFilter(JComponent component, Component editor, ValueValidator<T> validator,
            ComponentFactoryOwner factoryOwner) {
        super(validator);
        this.editor = editor;
        this.component = component;
        this.componentFactory = factoryOwner.getComponentFactory();
        init(component);
    }

    protected void init(JComponent component) {
        editor.addFocusListener(this);
    }

    @Override
    public boolean isValid(String strValue) {
        hidePopup();

        boolean isValid = validator.isValid(strValue);
        if (!isValid) {
            if (validator.isParseError()) {
                onParsingError();
                return false;
            }

            showPopup();
        }

        // Returning true for non-parse failures keeps, say, "500" against a maximum of 100 in the
        // field while the balloon explains the problem.
        return true;
    }

    protected void onParsingError() {
        showPopup();
    }

    protected void showPopup() {
        if (validator.getErrorMessage() != null && editor.hasFocus()) {
            popup = componentFactory.createBalloonPopupBuilder()
                .withOwner(component)
                .withType(BalloonPopupBuilder.BalloonType.ERROR)
                .withMessage(validator.getErrorMessage())
                .passive()
                .build();
            // Nothing is shown when the validator has no message or the editor lacks focus, so an
            // edit made without focus produces no balloon.
            popup.show(4);
        }
    }

    protected void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // revalidate on focus gained
        if (JTextComponent.class.isAssignableFrom(editor.getClass()) && ((JTextComponent) editor).isEditable()) {
            isValid(((JTextComponent) editor).getText());
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        hidePopup();
    }
}
