/*
 * Abstract fluent builder for balloon hints: each setter stores one option in a protected field
 * and returns this, and a subclass's build reads those fields to make a BalloonPopup. Defaults are
 * an empty message and the INFO type.
 */
package com.fenvetro.toschart.widgets.balloon;

import java.awt.Font;
import java.awt.Point;

import javax.swing.JComponent;

public abstract class BalloonPopupBuilder {

    public static enum BalloonType {
        INFO,
        HELP,
        ERROR,
        PLAIN
    }

    protected JComponent owner;
    protected String header;
    /**
     * Never null: withMessage turns null into an empty string.
     */
    protected String message = "";
    protected String link;
    /**
     * Left null, DefaultBalloonPopupBuilder derives it from the owner's bounds.
     */
    protected Point pointToShow;
    protected Font font;
    protected BalloonType type = BalloonType.INFO;
    protected JComponent content;
    /**
     * One-way flags; their setters only turn them on, so a builder cannot clear them.
     */
    protected boolean passive;
    protected boolean withoutTail;
    protected boolean statical;

    public BalloonPopupBuilder withOwner(JComponent owner) {
        this.owner = owner;
        return this;
    }

    public BalloonPopupBuilder withType(BalloonType type) {
        this.type = type;
        return this;
    }

    public BalloonPopupBuilder withHeader(String header) {
        this.header = header;
        return this;
    }

    public BalloonPopupBuilder withMessage(String message) {
        this.message = message == null ? "" : message;
        return this;
    }

    public BalloonPopupBuilder withLink(String link) {
        this.link = link;
        return this;
    }

    public BalloonPopupBuilder withPointToShow(Point pointToShow) {
        this.pointToShow = pointToShow;
        return this;
    }

    public BalloonPopupBuilder withFont(Font font) {
        this.font = font;
        return this;
    }

    public BalloonPopupBuilder withContent(JComponent content) {
        this.content = content;
        return this;
    }

    public BalloonPopupBuilder passive() {
        this.passive = true;
        return this;
    }

    public BalloonPopupBuilder withoutTail() {
        this.withoutTail = true;
        return this;
    }

    public BalloonPopupBuilder statical() {
        this.statical = true;
        return this;
    }

    /**
     * Fields stay set after a call, so a second build sees the same options.
     */
    public abstract BalloonPopup build();

}
