// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class IconUtil {
    private IconUtil() {
    }

    public static @NotNull Icon scale(@NotNull Icon icon, double scale) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.translate(x, y);
                g2.scale(scale, scale);
                icon.paintIcon(c, g2, 0, 0);
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return (int) Math.round(icon.getIconWidth() * scale);
            }

            @Override
            public int getIconHeight() {
                return (int) Math.round(icon.getIconHeight() * scale);
            }
        };
    }
}
