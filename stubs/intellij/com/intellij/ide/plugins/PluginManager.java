// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginManager {
    private PluginManager() {
    }

    /** The plugin whose plugin.xml names the class, else the one whose class loader loaded it. */
    public static @Nullable PluginDescriptor getPluginByClass(@NotNull Class<?> aClass) {
        for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
            if (((IdeaPluginDescriptorImpl) plugin).names(aClass.getName())) {
                return plugin;
            }
        }
        for (IdeaPluginDescriptor plugin : PluginManagerCore.getPlugins()) {
            if (((IdeaPluginDescriptorImpl) plugin).getClassLoader() == aClass.getClassLoader()
                    && aClass.getClassLoader() instanceof PluginClassLoader) {
                return plugin;
            }
        }
        return null;
    }
}
