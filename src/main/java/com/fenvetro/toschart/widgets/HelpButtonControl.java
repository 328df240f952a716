/*
 * Creates an icon button with the look-and-feel's help icon; a click opens a balloon popup headed
 * by the help title and linking to a URL. The URL is read through getUrl at each click, so a
 * subclass can override it. When getUrl returns null the click does nothing, which is the case
 * with the two-argument constructor unless a subclass supplies a URL.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class HelpButtonControl {

    private final String helpTitle;
    private final String url;
    private final JButton button;

    public HelpButtonControl(final ChartLookAndFeel laf, String helpTitle) {
        this(laf, helpTitle, null);
    }

    public HelpButtonControl(final ChartLookAndFeel laf, String helpTitle, String url) {
        this.helpTitle = helpTitle;
        this.url = url;
        button = laf.getComponentFactory().createIconButton(laf.getBaseIconsLookAndFeel().getHelpIcon());
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String webRefUrl = getUrl();
                if (webRefUrl != null) {
                    // A new builder and balloon are created on each click; nothing is kept between
                    // clicks.
                    BalloonPopupBuilder builder = laf.getComponentFactory().createBalloonPopupBuilder();
                    BalloonPopup hintBalloon = builder.withOwner(button)
                            .withHeader(HelpButtonControl.this.helpTitle)
                            .withLink(webRefUrl)
                            .withFont(laf.getThinkScriptLaf().getControlsFont())
                            .build();
                    hintBalloon.show(4);
                }
            }
        });
    }

    protected String getUrl() {
        return url;
    }

    public JButton getButton() {
        return button;
    }

}
