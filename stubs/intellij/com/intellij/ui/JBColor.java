// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ui;

import java.awt.Color;

import javax.swing.UIManager;

public final class JBColor {
    private JBColor() {
    }

    /** True when the look and feel's panel background is light. */
    public static boolean isBright() {
        Color background = UIManager.getColor("Panel.background");
        if (background == null) {
            return true;
        }
        return 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue() >= 128;
    }
}
