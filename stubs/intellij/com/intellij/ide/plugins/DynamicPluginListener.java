// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import org.jetbrains.annotations.NotNull;

public interface DynamicPluginListener {
    default void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
    }
}
