/*
 * Panel that shows the provider's stub component in the centre and a "Back" button at the top left
 * that runs the given callback. The button font and the empty top border are scaled by the
 * multipliers passed in.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

class PlaceholderPanel extends JPanel {

    public PlaceholderPanel(FredPanelLafOwner owner, StubComponentProvider stubComponentProvider, Runnable backCallback, float backButtonFontMultiplier, float topGapMultiplier) {
        super(new BorderLayout());

        // The icon button from FredUiUtils gets its text, colour and font here, so it shows both
        // icon and label. The font is the base size times the multiplier, for example 12 × 1.25 =
        // 15.
        this.back = FredUiUtils.createBackButton(owner, e -> backCallback.run());
        Font font = owner.getFontLookAndFeel().getFont();

        back.setForeground(owner.getFredLaf().getHighlightTextColor());
        back.setFont(font.deriveFont(font.getSize() * backButtonFontMultiplier));
        back.setText(BACK_BUTTON);

        // BoxLayout needs a reference to its panel, so the layout is set after the panel exists
        // instead of in the constructor call.
        JPanel topPanel = new JPanel(null);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(back);

        add(topPanel, BorderLayout.NORTH);
        add(stubComponentProvider.getStubComponent(), BorderLayout.CENTER);

        // Only the top inset is non-zero, and it is given in the border factory's relative units.
        setBorder(owner.getBorderFactory().createEmptyBorder(topGapMultiplier, 0.0F, 0.0F, 0.0F));
    }

    /**
     * Hides only the button; the top strip and the stub component stay in place.
     */
    void setBackButtonVisible(boolean visible) {
        back.setVisible(visible);
    }

    private static final String BACK_BUTTON = LocalizerHook.getString_u("toschart.fred.ui.PlaceholderPanel.BackButton", "Back");

    private final JButton back;
}
