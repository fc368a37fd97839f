/*
 * Holds the two radio buttons that ServerInputDialogUi.createActivationMethodPanel builds and
 * groups, together with the row panel that lays them out, so the dialog can read or select the
 * mode and place the row in its form.
 */
package com.obriro.pro.ui;

import com.intellij.ui.components.JBRadioButton;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The row with the two activation method radio buttons.
 */
final class ActivationMethodPanel {
  private final JBRadioButton serverModeButton;
  private final JBRadioButton keyModeButton;
  private final JPanel panel;

  ActivationMethodPanel(final @NotNull JBRadioButton serverModeButton,
                        final @NotNull JBRadioButton keyModeButton,
                        final @NotNull JPanel panel) {
    this.serverModeButton = serverModeButton;
    this.keyModeButton = keyModeButton;
    this.panel = panel;
  }

  @NotNull JBRadioButton getServerModeButton() {
    return serverModeButton;
  }

  @NotNull JBRadioButton getKeyModeButton() {
    return keyModeButton;
  }

  @NotNull JPanel getPanel() {
    return panel;
  }
}
