// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExtensionPointName<T> {
    private final String name;

    private ExtensionPointName(String name) {
        this.name = name;
    }

    public static @NotNull <T> ExtensionPointName<T> create(@NotNull String name) {
        return new ExtensionPointName<>(name);
    }

    /** The implementations that enabled plugins declare for this extension point. */
    @SuppressWarnings("unchecked")
    public @NotNull List<T> getExtensionList() {
        return (List<T>) PluginManagerCore.instances(PluginManagerCore.EXTENSION, name);
    }
}
