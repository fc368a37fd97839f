/*
 * Pairs the text field made by ServerInputDialogUi.createLabeledFieldPanel with the panel that
 * holds it and its label, so callers read the field and place the panel.
 */
package com.obriro.pro.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * A text field with its label in the label column.
 */
final class LabeledFieldPanel {
  private final JBTextField field;
  private final JPanel panel;

  LabeledFieldPanel(final @NotNull JBTextField field, final @NotNull JPanel panel) {
    this.field = field;
    this.panel = panel;
  }

  @NotNull JBTextField getField() {
    return field;
  }

  @NotNull JPanel getPanel() {
    return panel;
  }
}
