// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
    private PathManager() {
    }

    /** The settings folder: the system property idea.config.path, else a folder under the user's home. */
    public static Path getConfigDir() {
        String path = System.getProperty("idea.config.path");
        if (path == null || path.isBlank()) {
            return Path.of(System.getProperty("user.home"), ".obriro-ide", "config");
        }
        return Path.of(path);
    }
}
