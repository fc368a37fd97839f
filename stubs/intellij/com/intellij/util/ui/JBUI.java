// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/** The stand-in draws at scale 1. */
public final class JBUI {
    private JBUI() {
    }

    public static int scale(int value) {
        return value;
    }

    public static final class Borders {
        private Borders() {
        }

        public static Border empty() {
            return empty(0);
        }

        public static Border empty(int offsets) {
            return empty(offsets, offsets, offsets, offsets);
        }

        public static Border empty(int top, int left, int bottom, int right) {
            return new EmptyBorder(top, left, bottom, right);
        }

        public static Border compound(Border outside, Border inside) {
            return new CompoundBorder(outside, inside);
        }
    }
}
