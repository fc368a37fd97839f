// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ModalityState {
    private static final ModalityState ANY = new ModalityState();

    private ModalityState() {
    }

    public static @NotNull ModalityState any() {
        return ANY;
    }
}
