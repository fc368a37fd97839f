// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface StartupActivity {
    void runActivity(@NotNull Project project);

    interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
    }
}
