/*
 * Builds undecorated dialogs and frames with a custom title bar, a thin outline, an Escape-bound
 * close action, mouse move and resize, and an optional always-on-top pin button. The with methods
 * only store settings. buildDialog and buildFrame validate the content, create the window and hand
 * it to decorateGeneral, which wraps the content in a JLayer whose UI feeds mouse events to a
 * ComponentResizingMouseAdapter. Settings are read at build time, so one builder can produce
 * several windows alike.
 */
package com.fenvetro.toschart.widgets.window;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;
import com.fenvetro.toschart.widgets.MouseListeningUI;
import com.fenvetro.toschart.widgets.PinActionListener;
import com.fenvetro.toschart.widgets.WindowBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class UndecoratedWindowBuilder implements WindowBuilder {
    /**
     * Width in pixels of the edge band where a press starts a resize; both window classes return
     * it.
     */
    static final int DEFAULT_RESIZE_AREA_WIDTH = 5;
    private static final int LINE_BORDER_WIDTH = 1;

    /**
     * Looked up once through the localizer, with the English text as fallback.
     */
    private static final String PIN_BUTTON_TOOLTIP = LocalizerHook.getString_u("toschart.widgets.window.UndecoratedWindowBuilder.PinButtonTooltip", "Always on top");

    private String title;
    /**
     * Used only by buildFrame, which falls back to title when this is null.
     */
    private String taskBarTitle;

    /**
     * When null at build time, validate replaces it with the look and feel's
     * SectionHeader.Background colour.
     */
    private Color titleBackgroundColor;
    private boolean pinnedByDefault;
    /**
     * The pin button is added only when this listener is non-null; pinnedByDefault is its initial
     * state.
     */
    private PinActionListener pinActionListener;
    private List<? extends Image> iconImages;

    public UndecoratedWindowBuilder withTitle(String title) {
        this.title = title;

        return this;
    }

    @Override
    public UndecoratedWindowBuilder withTaskBarTitle(String taskBarTitle) {
        this.taskBarTitle = taskBarTitle;
        return this;
    }

    public UndecoratedWindowBuilder withTitleBackgroundColor(Color titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;

        return this;
    }

    /**
     * Returns the interface type, so calls chained after it can only use WindowBuilder methods.
     */
    public WindowBuilder withIconImages(List<? extends Image> iconImages) {
        this.iconImages = iconImages;

        return this;
    }

    public UndecoratedWindowBuilder withPinButton(boolean pinnedByDefault, PinActionListener pinActionListener) {
        this.pinnedByDefault = pinnedByDefault;
        this.pinActionListener = pinActionListener;

        return this;
    }

    @Override
    public JDialog buildDialog(Window owner, @NotNull JComponent content, BaseIconsLookAndFeel iconsLookAndFeel) {
        validate(content);

        UndecoratedDialog dialog = new UndecoratedDialog(owner);
        decorateGeneral(dialog, content, dialog.getTitlePanel(), iconsLookAndFeel);

        return dialog;
    }

    @Override
    public JFrame buildFrame(@NotNull JComponent content, BaseIconsLookAndFeel iconsLookAndFeel) {
        validate(content);

        UndecoratedFrame frame = new UndecoratedFrame();
        decorateGeneral(frame, content, frame.getTitlePanel(), iconsLookAndFeel);
        frame.setTaskBarTitle(taskBarTitle != null ? taskBarTitle : title);
        return frame;
    }

    // -------- Implementation --------

    @SuppressWarnings("RedundantIfStatement")
    private void validate(JComponent content) {
        // Throws IllegalArgumentException for null content. The default background colour is
        // written into the field, so later builds reuse it.
        if (content == null)
            throw new IllegalArgumentException("content can't be null");

        if (titleBackgroundColor == null)
            titleBackgroundColor = UIManager.getColor("SectionHeader.Background");
    }

    /**
     * Puts the title panel above the content in a BorderLayout panel and sets a JLayer around it
     * as the content pane. The layer's mouse UI therefore sees events over the whole window, title
     * included.
     */
    private <T extends Window & RootPaneContainer & Resizable> void decorateGeneral(
        final T window,
        final JComponent content,
        final UndecoratedWindowTitle titlePanel,
        final BaseIconsLookAndFeel laf
    ) {
            // The content gets a full line border and the title a matte border with no bottom
            // edge, so together they outline the window without a doubled line between them.
            content.setBorder(BorderFactory.createLineBorder(getDefaultBorderColor(), LINE_BORDER_WIDTH));

            window.setIconImages(iconImages);

            final JPanel contentPane = new JPanel(new BorderLayout());
            contentPane.add(titlePanel, BorderLayout.NORTH);
            contentPane.add(content, BorderLayout.CENTER);

            final JLayer<Container> contentLayer = createContentLayer(window);
            contentLayer.setView(contentPane);

            window.setContentPane(contentLayer);

            titlePanel.setTitle(title);
            titlePanel.setBackground(titleBackgroundColor);

            titlePanel.setCloseAction(createAndSetupCloseAction(window));

            titlePanel.setBorder(BorderFactory.createMatteBorder(LINE_BORDER_WIDTH, LINE_BORDER_WIDTH, 0, LINE_BORDER_WIDTH, getDefaultBorderColor()));

            // Two change listeners are involved: the one added in createPinButton notifies
            // pinActionListener, and this one sets always-on-top. The explicit call after it
            // applies pinnedByDefault, because setSelected ran before either listener existed.
            if (pinActionListener != null) {
                final JToggleButton pinButton = createPinButton(pinnedByDefault, pinActionListener, laf);

                pinButton.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(final ChangeEvent e) {
                        window.setAlwaysOnTop(pinButton.isSelected());
                    }
                });

                window.setAlwaysOnTop(pinButton.isSelected());

                // The pin button sits at the east side of the title's centre panel, next to the
                // close button.
                final JPanel additionalContent = titlePanel.getAdditionalContent();
                additionalContent.setLayout(new BorderLayout());
                additionalContent.add(pinButton, BorderLayout.EAST);
            }
    }

    private static Color getDefaultBorderColor() {
        return UIManager.getColor("ComboBox.popupBorderColor");
    }

    /**
     * Closing goes through a WINDOW_CLOSING event, so the default close operation and any
     * WindowListeners run as they would for a native close.
     */
    private static <T extends Window & RootPaneContainer> Action createAndSetupCloseAction(final T window) {
        final Action closeAction = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        };

        JComponent rootPane = window.getRootPane();
        // Escape is bound in all three root-pane input maps, so it closes the window wherever
        // focus is inside it.
        final KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final String action = "esc";
        //bind key to action
        rootPane.getInputMap(JComponent.WHEN_FOCUSED).put(escKey, action);
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escKey, action);
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escKey, action);

        rootPane.getActionMap().put(action, closeAction);

        return closeAction;
    }

    /**
     * The same adapter is registered as both mouse and motion listener because it needs presses,
     * releases and exits as well as moves and drags.
     */
    private static <T extends Window & Resizable> JLayer<Container> createContentLayer(final T window) {
        final MouseListeningUI<Container> mouseInterceptor = new MouseListeningUI<>();

        ComponentResizingMouseAdapter<T> componentResizingMouseAdapter = new ComponentResizingMouseAdapter<>(window);
        mouseInterceptor.addMouseMotionListener(componentResizingMouseAdapter);
        mouseInterceptor.addMouseListener(componentResizingMouseAdapter);

        final JLayer<Container> contentLayer = new JLayer<>();
        contentLayer.setUI(mouseInterceptor);

        return contentLayer;
    }

    /**
     * A flat, non-focusable, icon-only toggle whose icon switches between the look and feel's
     * pin-off and pin-on icons.
     */
    private static JToggleButton createPinButton(final boolean pinnedByDefault, final PinActionListener pinListener, final BaseIconsLookAndFeel laf) {
        final JToggleButton pinButton = new JToggleButton();
        pinButton.setContentAreaFilled(false);
        pinButton.setFocusPainted(false);
        pinButton.setFocusable(false);
        pinButton.setBorder(null);
        pinButton.setBorderPainted(false);

        pinButton.setToolTipText(PIN_BUTTON_TOOLTIP);

        pinButton.setSelectedIcon(laf.getPinOnIcon());
        pinButton.setIcon(laf.getPinOffIcon());

        pinButton.setSelected(pinnedByDefault);

        pinButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                pinListener.onPin(pinButton.isSelected());
            }
        });
        return pinButton;
    }
}
