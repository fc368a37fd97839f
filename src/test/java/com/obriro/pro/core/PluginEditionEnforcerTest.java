package com.obriro.pro.core;

import com.obriro.pro.TestApplication;
import com.obriro.pro.api.WorkMode;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.extensions.PluginId;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PluginEditionEnforcerTest {
    private record Plugin(PluginId getPluginId, String getName, boolean isEnabled) implements IdeaPluginDescriptor {
        Plugin(String id, String name) {
            this(PluginId.getId(id), name, true);
        }
    }

    private static final List<Plugin> PLUGINS = List.of(
            new Plugin("com.obriro.pro", "ObriRo Pro"),
            new Plugin("org.example.free", "Other vendor"),
            new Plugin("epoch.docker", "Docker"),
            new Plugin("com.obriro.database", "Database"),
            new Plugin("com.obriro.profiler", " "),
            new Plugin("com.obriro.charts", "Charts"));

    @Test
    void communityDisablesCommercialPluginsUnlessAllowed() {
        Map<String, Set<WorkMode>> epModes = Map.of("com.obriro.charts", EnumSet.of(WorkMode.COMMUNITY));

        Map<PluginId, String> violations = PluginEditionEnforcer.findViolations(PLUGINS, epModes, WorkMode.COMMUNITY);

        assertEquals(Map.of(PluginId.getId("epoch.docker"), "Docker", PluginId.getId("com.obriro.profiler"), "com.obriro.profiler"),
                violations);
    }

    @Test
    void extensionModesOverrideTheFreeDefault() {
        Map<String, Set<WorkMode>> epModes = Map.of("com.obriro.database", EnumSet.of(WorkMode.PRO_PERSON));

        Map<PluginId, String> violations = PluginEditionEnforcer.findViolations(PLUGINS, epModes, WorkMode.TRIAL);

        assertEquals(Map.of(PluginId.getId("com.obriro.database"), "Database"), violations);
    }

    @Test
    void collectsTheModesThatAnInstalledEditionDeclares() throws Exception {
        TestApplication.start();

        assertEquals(Map.of("com.obriro.testmodel", EnumSet.of(WorkMode.COMMUNITY, WorkMode.PRO_PERSON, WorkMode.PRO_COMPANY)),
                PluginEditionEnforcer.collectEpModes());
    }
}
