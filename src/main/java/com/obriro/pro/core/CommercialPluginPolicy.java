/*
 * Decides which plugin ids fall under commercial licensing and which work modes each plugin may
 * use. An id is a candidate if it starts with the com.obriro. prefix or is listed in
 * EXTRA_COMMERCIAL_IDS, but the pro plugin itself never is. Allowed modes come from the plugin's
 * own extension-point declaration first, then from the free list, and otherwise from the
 * commercial default.
 */
package com.obriro.pro.core;

import com.obriro.pro.api.WorkMode;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommercialPluginPolicy {

    public static final String PRO_PLUGIN_ID = "com.obriro.pro";

    public static final String OBRIRO_PREFIX = "com.obriro.";

    /**
     * Ids outside the com.obriro. prefix that still count as commercial candidates.
     */
    public static final Set<String> EXTRA_COMMERCIAL_IDS = Set.of(
            "epoch.docker",
            "eslint-plugin-provider",
            "biome-provider"
    );

    /**
     * When these plugins declare no modes of their own, they get every mode, including COMMUNITY.
     */
    public static final Set<String> FREE_PLUGIN_IDS = Set.of(
            "com.obriro.rulanguage",
            "com.obriro.monitoring",
            "com.obriro.toggle",
            "com.obriro.elements",
            "com.obriro.jam",
            "com.obriro.spring",
            "com.obriro.spring.boot",
            "com.obriro.spring.boot.run",
            "com.obriro.spring.boot.wizard",
            "com.obriro.database",
            "com.obriro.jpa",
            "com.obriro.django",
            "com.obriro.javascript",
            "com.obriro.nodejs",
            "com.obriro.react",
            "com.obriro.css",
            "com.obriro.sql",
            "com.obriro.color.themes",
            "com.obriro.template-languages",
            "com.obriro.tms",
            "com.obriro.testmodel"
    );

    private CommercialPluginPolicy() {
    }
    public static boolean isCommercialCandidate(@Nullable String pluginId) {
        // Null or blank ids, and the licensing plugin's own id, are never candidates, so the
        // licensing plugin cannot restrict itself.
        if (pluginId == null || pluginId.isBlank() || PRO_PLUGIN_ID.equals(pluginId)) {
            return false;
        }
        return pluginId.startsWith(OBRIRO_PREFIX) || EXTRA_COMMERCIAL_IDS.contains(pluginId);
    }

    public static @NotNull Set<WorkMode> defaultCommercialModes() {
        return EnumSet.of(WorkMode.TRIAL, WorkMode.PRO_PERSON, WorkMode.PRO_COMPANY);
    }

    public static @NotNull Set<WorkMode> allModes() {
        return EnumSet.allOf(WorkMode.class);
    }

    public static @NotNull Set<WorkMode> resolveAllowedModes(
            @NotNull String pluginId,
            @Nullable Set<WorkMode> epModes) {
        // A non-empty declared set wins and is copied into a new EnumSet. An empty set is treated
        // the same as no declaration. Example: com.obriro.css with no declaration gets allModes(),
        // while an unlisted com.obriro.x gets TRIAL, PRO_PERSON and PRO_COMPANY.
        if (epModes != null && !epModes.isEmpty()) {
            return EnumSet.copyOf(epModes);
        }
        if (FREE_PLUGIN_IDS.contains(pluginId)) {
            return allModes();
        }
        return defaultCommercialModes();
    }

    public static @NotNull Set<WorkMode> resolveAllowedModes(
            @NotNull String pluginId,
            @NotNull Map<String, Set<WorkMode>> epModesByPluginId) {
        return resolveAllowedModes(pluginId, epModesByPluginId.get(pluginId));
    }

    public static @NotNull Map<String, Set<WorkMode>> emptyEpMap() {
        return Collections.emptyMap();
    }
}
