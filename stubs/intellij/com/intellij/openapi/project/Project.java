// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public interface Project {
    @NotNull String getName();
}
