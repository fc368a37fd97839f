/*
 * IDE action that opens the activation dialog through the application-level LicenseService. Its
 * label is localized on each update, and DumbAware keeps the action available while the IDE is
 * indexing.
 */
package com.obriro.pro.ui;

import com.obriro.pro.core.LicenseService;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public final class OpenActivationDialogAction extends AnAction implements DumbAware {
  @Override
  public void update(final @NotNull AnActionEvent e) {
    // The text is set on every update, so the label follows the current UiLocale setting.
    e.getPresentation().setText(UiLocale.isRussian() ? "Активация PRO-режима" : "Activate PRO mode");
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread, which is acceptable because it only sets presentation
    // text.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(final @NotNull AnActionEvent e) {
    ApplicationManager.getApplication().getService(LicenseService.class).openActivationDialog();
  }
}
