/*
 * Classifies an item's move as up, down or neutral. getColor returns whichever of its three
 * arguments matches the constant, so callers can pass Color objects or palette values of any type.
 */
package com.fenvetro.toschart.regular.painter.hloc;

public enum TickType {

    UP {
        public <C> C getColor(C up, C down, C neutral) {
            return up;
        }
    },
    DOWN {
        public <C> C getColor(C up, C down, C neutral) {
            return down;
        }
    },
    NEUTRAL {
        public <C> C getColor(C up, C down, C neutral) {
            return neutral;
        }
    };

    public abstract <C> C getColor(C up, C down, C neutral);
}
