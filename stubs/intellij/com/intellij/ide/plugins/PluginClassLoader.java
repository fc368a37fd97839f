// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import com.intellij.ide.plugins.cl.PluginAwareClassLoader;
import com.intellij.openapi.extensions.PluginDescriptor;

import java.net.URL;
import java.net.URLClassLoader;

import org.jetbrains.annotations.NotNull;

/** The class loader of a plugin installed from disk: its own folder, then the IDE's classes. */
final class PluginClassLoader extends URLClassLoader implements PluginAwareClassLoader {
    private final PluginDescriptor descriptor;

    PluginClassLoader(URL folder, ClassLoader parent, PluginDescriptor descriptor) {
        // Only loose classes under the folder are loaded. The platform reads the jars in lib.
        super(new URL[]{folder}, parent);
        this.descriptor = descriptor;
    }

    @Override
    public @NotNull PluginDescriptor getPluginDescriptor() {
        return descriptor;
    }
}
