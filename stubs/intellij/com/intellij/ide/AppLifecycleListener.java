// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AppLifecycleListener {
    default void appFrameCreated(@NotNull List<String> commandLineArgs) {
    }
}
