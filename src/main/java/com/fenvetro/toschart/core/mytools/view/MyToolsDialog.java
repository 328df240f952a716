/*
 * Shows the MyTools representation in a frame from the look-and-feel component factory, wrapping
 * the inherited content panel. The constructor restores the pin state, location and size from the
 * dialog properties and saves them again on every pin, move and resize. The window is enlarged
 * when it is first shown and whenever the model reports changed items. The read-only view stacks
 * item buttons above the settings panel, and the edit view puts the editor above the done button.
 * close() must be called to detach the model listener and dispose the frame.
 */
package com.fenvetro.toschart.core.mytools.view;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.mytools.MyToolsDialogContextProvider;
import com.fenvetro.toschart.core.mytools.model.MyToolsEvent;
import com.fenvetro.toschart.core.mytools.model.MyToolsModel;
import com.fenvetro.toschart.core.mytools.model.MyToolsViewMode;
import com.fenvetro.toschart.facade.properties.MyToolDialogProperties;
import com.fenvetro.toschart.widgets.window.PinableWindowAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * View for MyTools functionality realized as pinable window, that contains unmodifiable view
 * and modifiable view with {@code MyToolsEditor} and configuration panel.
 */
public final class MyToolsDialog extends MyToolsRepresentationImpl {

    /**
     * One localized string serves as both the frame title and the taskbar title.
     */
    private static final String DIALOG_TITLE = LocalizerHook.getString_u("toschart.core.mytools.view.MyToolsDialog.DialogTitle", "My Tools");

    private final JFrame window;
    /**
     * Kept in a field so that close() can remove this exact listener instance from the model.
     */
    private final ModelListener<MyToolsEvent> windowResizer;

    public MyToolsDialog(MyToolsModel model, @NotNull MyToolsDialogContextProvider provider, MyToolsEditor editorView) {
        super(model, provider, editorView, provider.getActionBroadcaster());
        initView();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(content, BorderLayout.CENTER);

        MyToolDialogProperties myToolDialogProperties = provider.getMyToolDialogProperties();
        boolean pin = myToolDialogProperties.isPinned();
        // This one adapter is passed to the builder for pin callbacks and is also registered as a
        // window listener below. Closing the window sets the view mode to OFF instead of disposing
        // the frame here.
        PinableWindowAdapter windowListener = new PinableWindowAdapter() {
            @Override
            public void onPin(boolean pinned) {
                myToolDialogProperties.setPinned(pinned);
                provider.saveMyToolDialogProperties(myToolDialogProperties);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                model.setViewMode(MyToolsViewMode.OFF);
            }
        };

        window = lafOwner.getComponentFactory().createWindowBuilder()
                .withTitle(DIALOG_TITLE)
                .withTaskBarTitle(DIALOG_TITLE)
                .withPinButton(pin, windowListener)
                .withIconImages(provider.getApplicationTitleImages())
                .buildFrame(panel, lafOwner.getBaseIconsLookAndFeel());
        // The minimum size starts at the preferred size, so the user cannot shrink the frame below
        // what its contents need.
        window.setMinimumSize(window.getPreferredSize());
        window.addWindowListener(windowListener);
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // adjust size after the first pack of contents
                adjustWindowSize();
            }
        });
        window.pack();

        // Only ITEMS_CHANGED triggers a resize, because adding or removing items changes the
        // preferred size; every other event returns at once.
        windowResizer = event -> {
            if (event != MyToolsEvent.ITEMS_CHANGED) {
                return;
            }

            adjustWindowSize();
        };
        model.addListener(windowResizer);

        // A saved location takes priority; when none is stored (null), the frame is centered
        // relative to the provider's owner.
        Point location = myToolDialogProperties.getLocation();
        if (location != null) {
            window.setLocation(location);
        } else {
            window.setLocationRelativeTo(provider.getOwner());
        }
        // The stored dimension replaces the size computed by pack() above.
        window.setSize(myToolDialogProperties.getDimension());

        // Each move or resize writes the current bounds into the shared properties object and
        // saves it immediately.
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                myToolDialogProperties.setLocation(window.getLocation());
                provider.saveMyToolDialogProperties(myToolDialogProperties);
            }

            @Override
            public void componentResized(ComponentEvent e) {
                myToolDialogProperties.setDimension(window.getSize());
                provider.saveMyToolDialogProperties(myToolDialogProperties);
            }
        });

        window.setVisible(true);
    }

    /**
     * Each dimension only grows, to the larger of current and preferred. For example, current
     * 300x200 and preferred 250x260 give 300x260. The minimum size then follows the new preferred
     * size.
     */
    private void adjustWindowSize() {
        // adjust size so that layout contents fit better
        Dimension currentSize = window.getSize();
        Dimension preferredSize = window.getPreferredSize();
        int width = Math.max(currentSize.width, preferredSize.width);
        int height = Math.max(currentSize.height, preferredSize.height);
        window.setSize(width, height);
        window.setMinimumSize(window.getPreferredSize());
    }

    @Override
    protected JPanel createUnmodifiableContentPanel() {
        return new JPanel();
    }

    @Override
    protected JPanel createModifiableContentPanel() {
        return new JPanel();
    }

    @Override
    protected void reinitUnmodifiableView() {
        // Each item button gets its own grid row followed by a separator row, so gridy advances
        // twice per button. Three buttons fill rows 0 to 5, ending with a separator.
        unmodifiableContent.setLayout(new BorderLayout());

        JPanel internalPanel = new JPanel();
        internalPanel.setOpaque(false);
        internalPanel.setLayout(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        // Full horizontal weight and fill stretch every button and separator to the panel width.
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;

        Enumeration<AbstractButton> buttons = itemButtonGroup.getElements();
        while (buttons.hasMoreElements()) {
            internalPanel.add(buttons.nextElement(), gc);
            gc.gridy++;
            internalPanel.add(lafOwner.getComponentFactory().createLineSeparator(), gc);
            gc.gridy++;
        }

        // NORTH keeps the item rows packed at the top, and the settings panel stays at the bottom.
        unmodifiableContent.add(internalPanel, BorderLayout.NORTH);
        unmodifiableContent.add(settingsPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void reinitModifiableView() {
        modifiableContent.setLayout(new BorderLayout());
        modifiableContent.add(editorView.getView(), BorderLayout.NORTH);

        JPanel wrapperPanel = new JPanel(new BorderLayout());
        // The done button sits at the right edge, with a 1-pixel empty margin above and below.
        wrapperPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        wrapperPanel.add(done, BorderLayout.EAST);
        modifiableContent.add(wrapperPanel, BorderLayout.SOUTH);
    }

    @Override
    protected JPanel createSettingsPanel() {
        JPanel modeButtonsPanel = new JPanel();
        modeButtonsPanel.setOpaque(false);
        modeButtonsPanel.setLayout(new BoxLayout(modeButtonsPanel, BoxLayout.X_AXIS));
        // Every broadcast-mode button is followed by a vertical separator, so the last one also
        // gets a separator before the glue.
        Enumeration<AbstractButton> broadcastModeButtons = broadcastModeGroup.getElements();
        while (broadcastModeButtons.hasMoreElements()) {
            modeButtonsPanel.add(broadcastModeButtons.nextElement());
            modeButtonsPanel.add(createVerticalSeparator());
        }
        // The glue pushes the final separator and the customize button to the right edge.
        modeButtonsPanel.add(Box.createHorizontalGlue());

        modeButtonsPanel.add(createVerticalSeparator());
        modeButtonsPanel.add(customize);

        JPanel settingPanel = new JPanel(new BorderLayout());
        settingPanel.add(lafOwner.getComponentFactory().createLineSeparator(), BorderLayout.NORTH);
        settingPanel.add(modeButtonsPanel, BorderLayout.SOUTH);
        return settingPanel;
    }

    private JSeparator createVerticalSeparator() {
        // The factory's line separator is turned vertical so it divides buttons along the X axis.
        JSeparator separator = lafOwner.getComponentFactory().createLineSeparator();
        separator.setOrientation(SwingConstants.VERTICAL);
        return separator;
    }

    @Override
    public void close() {
        // Removing the listener stops later item changes from resizing a disposed window.
        model.removeListener(windowResizer);
        window.dispose();
    }

}
