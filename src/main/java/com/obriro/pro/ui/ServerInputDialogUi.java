/*
 * Builds the activation dialog's form from small Swing panels on GridBagLayout: a radio-button row
 * for the activation method, label-and-field panels for each mode, and the outer form that stacks
 * them above an image panel. Every left-hand label goes through labelColumn, so all label columns
 * share one minimum width scaled by ActivationDialogLayout and the fields line up across rows.
 * Every cell placement goes through constraints, which derives anchor, fill and weight from the
 * cell's column and width.
 */
package com.obriro.pro.ui;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.JBTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the parts of the activation dialog form; sizes come from {@link ActivationDialogLayout}.
 */
final class ServerInputDialogUi {

  private ServerInputDialogUi() {
  }

  static @NotNull ActivationMethodPanel createActivationMethodPanel(final @NotNull String serverText,
                                                                    final @NotNull String keyText) {
    final JBRadioButton serverModeButton = new JBRadioButton(serverText);
    final JBRadioButton keyModeButton = new JBRadioButton(keyText);
    // The ButtonGroup makes the two buttons mutually exclusive; neither is selected here, so the
    // caller has to set the initial mode.
    final ButtonGroup group = new ButtonGroup();
    group.add(serverModeButton);
    group.add(keyModeButton);

    // Zero gaps keep the buttons flush with the left edge of the field column.
    final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    panel.setOpaque(false);
    panel.add(serverModeButton);
    panel.add(keyModeButton);
    return new ActivationMethodPanel(serverModeButton, keyModeButton, panel);
  }

  /**
   * The label in the label column and the field of the given width; a non-null comment goes on a
   * line under the field.
   */
  static @NotNull LabeledFieldPanel createLabeledFieldPanel(final @NotNull String labelText,
                                                            final @Nullable String commentHtml,
                                                            final int fieldWidth) {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setOpaque(false);
    panel.add(labelColumn(labelText), constraints(0, 0, 1));

    final JBTextField field = new JBTextField();
    // Only the width is forced; the height stays the field's own preferred height.
    field.setPreferredSize(new Dimension(fieldWidth, field.getPreferredSize().height));
    panel.add(field, constraints(1, 0, 1));

    if (commentHtml != null) {
      // The comment sits at column 1, row 1, under the field rather than under the label; the html
      // wrapper lets the text carry markup.
      panel.add(new JBLabel("<html>" + commentHtml + "</html>"), constraints(1, 1, 1));
    }
    return new LabeledFieldPanel(field, panel);
  }

  /**
   * Row one holds the method label and the radio row, row two the card panel with the mode's
   * field, then the image panel spans the whole width.
   */
  static @NotNull JPanel createFormPanel(final @NotNull String methodLabel,
                                         final @NotNull JComponent methodPanel,
                                         final @NotNull JComponent modeFieldsPanel,
                                         final @NotNull JComponent imagePanel) {
    final JPanel form = new JPanel(new GridBagLayout());
    form.setOpaque(false);
    form.add(labelColumn(methodLabel), constraints(0, 0, 1));
    form.add(methodPanel, constraints(1, 0, 1));

    // Width 2 spans both columns, so constraints gives this cell horizontal fill and weight 1; the
    // scaled top inset separates the method row from the fields.
    final GridBagConstraints fields = constraints(0, 1, 2);
    fields.insets = new Insets(ActivationDialogLayout.scale(ActivationDialogLayout.GAP_INPUTS_TO_IMAGE), 0, 0, 0);
    form.add(modeFieldsPanel, fields);
    form.add(imagePanel, constraints(0, 2, 2));
    return form;
  }

  private static @NotNull JBLabel labelColumn(final @NotNull String text) {
    final JBLabel label = new JBLabel(text);
    final Dimension size = label.getPreferredSize();
    // Math.max keeps a label that is wider than the scaled column at its own width instead of
    // squeezing it.
    label.setPreferredSize(new Dimension(
      Math.max(ActivationDialogLayout.scale(ActivationDialogLayout.LABEL_COLUMN_WIDTH), size.width), size.height));
    return label;
  }

  private static @NotNull GridBagConstraints constraints(final int x, final int y, final int width) {
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = width;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = width > 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
    // Only a single-cell label in column 0 gets weight 0, so spare width goes to the field column:
    // (0,0,1) gives 0, while (1,0,1) and (0,1,2) give 1.
    constraints.weightx = x == 0 && width == 1 ? 0 : 1;
    return constraints;
  }
}
