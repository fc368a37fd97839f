// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

/** Writes one line per message on stderr, with the level and the class. */
public class Logger {
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static @NotNull Logger getInstance(@NotNull Class<?> cl) {
        return new Logger(cl.getName());
    }

    public void info(String message) {
        log("INFO", message, null);
    }

    public void warn(String message) {
        log("WARN", message, null);
    }

    public void warn(String message, Throwable t) {
        log("WARN", message, t);
    }

    public void error(String message, Throwable t) {
        log("ERROR", message, t);
    }

    private void log(String level, String message, Throwable t) {
        // Unlike the platform log, no stack trace is printed.
        System.err.println(level + " " + category + " - " + message + (t == null ? "" : " (" + t + ")"));
    }
}
