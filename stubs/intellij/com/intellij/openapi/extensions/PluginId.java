// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/** One instance per id string, so ids compare by identity. */
public final class PluginId {
    private static final Map<String, PluginId> IDS = new ConcurrentHashMap<>();
    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static @NotNull PluginId getId(@NotNull String idString) {
        return IDS.computeIfAbsent(idString, PluginId::new);
    }

    public @NotNull String getIdString() {
        return idString;
    }

    @Override
    public String toString() {
        return idString;
    }
}
