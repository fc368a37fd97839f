// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.ui;

import java.util.Optional;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A component's validation state, kept as a client property of the component. */
public class ComponentValidator {
    private static final String KEY = ComponentValidator.class.getName();
    private ValidationInfo info;

    public static @NotNull Optional<ComponentValidator> getInstance(@NotNull JComponent component) {
        return Optional.ofNullable((ComponentValidator) component.getClientProperty(KEY));
    }

    /**
     * Only stored here; the platform also displays it.
     */
    public void updateInfo(@Nullable ValidationInfo info) {
        this.info = info;
    }
}
