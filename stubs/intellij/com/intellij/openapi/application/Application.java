// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.application;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public interface Application {
    <T> T getService(@NotNull Class<T> serviceClass);

    @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);

    void invokeLater(@NotNull Runnable runnable);

    void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state);

    boolean isUnitTestMode();

    boolean isDisposed();
}
