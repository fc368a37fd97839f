// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins.cl;

import com.intellij.openapi.extensions.PluginDescriptor;

import org.jetbrains.annotations.NotNull;

public interface PluginAwareClassLoader {
    @NotNull PluginDescriptor getPluginDescriptor();
}
