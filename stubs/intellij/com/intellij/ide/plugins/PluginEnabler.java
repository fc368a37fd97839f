// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface PluginEnabler {
    /** Adds the ids to disabled_plugins.txt and marks the loaded plugins disabled. */
    PluginEnabler HEADLESS = PluginManagerCore::disable;

    boolean disableById(@NotNull Set<PluginId> pluginIds);
}
