// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public class AnActionEvent {
    private final Presentation presentation;

    public AnActionEvent(@NotNull Presentation presentation) {
        this.presentation = presentation;
    }

    public @NotNull Presentation getPresentation() {
        return presentation;
    }
}
