// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.extensions;

public interface PluginDescriptor {
    PluginId getPluginId();

    String getName();

    boolean isEnabled();
}
