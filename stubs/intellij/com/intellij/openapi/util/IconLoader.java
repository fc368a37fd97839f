// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.util;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.geometry.size.FloatSize;
import com.github.weisj.jsvg.parser.SVGLoader;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class IconLoader {
    private IconLoader() {
    }

    /** Loads an SVG resource; a missing or unreadable one gives an empty icon. */
    public static @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
        URL url = aClass.getResource(path);
        // Only SVG resources can load here; the platform IconLoader also reads raster images such
        // as PNG.
        SVGDocument document = url == null ? null : new SVGLoader().load(url);
        if (document == null) {
            System.err.println("WARN IconLoader - icon not found: " + path);
            return new SvgIcon(null, 0, 0);
        }
        FloatSize size = document.size();
        return new SvgIcon(document, Math.round(size.width), Math.round(size.height));
    }

    private record SvgIcon(SVGDocument document, int width, int height) implements Icon {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (document != null) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.translate(x, y);
                document.render(c instanceof JComponent component ? component : null, g2);
                g2.dispose();
            }
        }

        @Override
        public int getIconWidth() {
            return width;
        }

        @Override
        public int getIconHeight() {
            return height;
        }
    }
}
