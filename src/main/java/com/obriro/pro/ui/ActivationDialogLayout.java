/*
 * Holds the unscaled pixel sizes of the activation dialog and a root panel that fixes its width
 * while taking its height from its content. The constants are raw values, and callers pass them
 * through scale, which applies the IDE's HiDPI factor through JBUI. RootPanel scales its width and
 * insets once, in its constructor.
 */
package com.obriro.pro.ui;

import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the activation dialog dimension settings in one place.
 */
final class ActivationDialogLayout {

  static final int DIALOG_WIDTH = 564;

  static final int DIALOG_HEIGHT = 418;

  static final int HORIZONTAL_INSET = 20;

  /**
   * 564 - 2 * 20 = 524, the width left between the two side insets.
   */
  static final int CONTENT_WIDTH = DIALOG_WIDTH - 2 * HORIZONTAL_INSET;

  /**
   * Target width for the panel with the image; same as {@link #CONTENT_WIDTH}.
   */
  static final int IMAGE_WIDTH = CONTENT_WIDTH;

  static final int IMAGE_HEIGHT = 204;

  static final int GAP_INPUTS_TO_IMAGE = 12;

  static final int IMAGE_PANEL_BOTTOM_INSET = 10;

  static final int BUTTONS_BOTTOM_INSET = 16;

  static final int LABEL_COLUMN_WIDTH = 160;

  private ActivationDialogLayout() {
  }

  static int scale(final int value) {
    return JBUI.scale(value);
  }

  /**
   * Panel with a fixed scaled width whose height follows the height of its content.
   */
  static final class RootPanel extends JPanel {
    private final int width;
    private final JComponent content;

    RootPanel(final int width, final int horizontalInset, final @NotNull JComponent content) {
      super(new BorderLayout());
      // Scaled once at construction, so every size query returns the same width.
      this.width = scale(width);
      this.content = content;
      setOpaque(false);
      // Replaces any border the content already had with empty side insets.
      content.setBorder(JBUI.Borders.empty(0, scale(horizontalInset), 0, scale(horizontalInset)));
      // NORTH keeps the content at its preferred height at the top instead of stretching it.
      add(content, BorderLayout.NORTH);
    }

    @Override
    public Dimension getPreferredSize() {
      return sizeWithWidth(content.getPreferredSize());
    }

    @Override
    public Dimension getMinimumSize() {
      return sizeWithWidth(content.getMinimumSize());
    }

    @Override
    public Dimension getMaximumSize() {
      final Dimension maximum = content.getMaximumSize();
      // Width is unbounded so a layout may stretch the panel sideways, while height stays capped
      // by the content.
      return new Dimension(Integer.MAX_VALUE, maximum.height);
    }

    private Dimension sizeWithWidth(final Dimension size) {
      // A null size from the content gives zero height.
      final int height = size != null ? size.height : 0;
      return new Dimension(width, height);
    }
  }
}
