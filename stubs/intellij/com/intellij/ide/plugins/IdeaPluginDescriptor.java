// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;

public interface IdeaPluginDescriptor extends PluginDescriptor {
}
