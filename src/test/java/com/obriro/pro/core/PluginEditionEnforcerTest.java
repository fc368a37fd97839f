/*
 * Tests PluginEditionEnforcer in three ways: findViolations as a pure function of plugin
 * descriptors, extension-point modes and the current mode; collectEpModes against the edition that
 * the test plugin.xml declares; and the listener path that disables a plugin loaded after the
 * frame. The Plugin record implements IdeaPluginDescriptor through accessors named after the
 * interface methods.
 */
package com.obriro.pro.core;

import com.obriro.pro.TestApplication;
import com.obriro.pro.api.WorkMode;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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

        // In COMMUNITY only epoch.docker and com.obriro.profiler are reported. Charts is allowed
        // by its modes, the other three plugins are not reported, and the profiler's blank name is
        // replaced by its id.
        Map<PluginId, String> violations = PluginEditionEnforcer.findViolations(PLUGINS, epModes, WorkMode.COMMUNITY);

        assertEquals(Map.of(PluginId.getId("epoch.docker"), "Docker", PluginId.getId("com.obriro.profiler"), "com.obriro.profiler"),
                violations);
    }

    @Test
    void extensionModesOverrideTheFreeDefault() {
        Map<String, Set<WorkMode>> epModes = Map.of("com.obriro.database", EnumSet.of(WorkMode.PRO_PERSON));

        // Declaring only PRO_PERSON for database makes it a violation under TRIAL, while the
        // plugins with no declared modes pass.
        Map<PluginId, String> violations = PluginEditionEnforcer.findViolations(PLUGINS, epModes, WorkMode.TRIAL);

        assertEquals(Map.of(PluginId.getId("com.obriro.database"), "Database"), violations);
    }

    @Test
    void collectsTheModesThatAnInstalledEditionDeclares() throws Exception {
        TestApplication.start();

        // Only the test plugin's edition is collected, keyed by its id and holding the three modes
        // that TestModelEdition returns.
        assertEquals(Map.of("com.obriro.testmodel", EnumSet.of(WorkMode.COMMUNITY, WorkMode.PRO_PERSON, WorkMode.PRO_COMPANY)),
                PluginEditionEnforcer.collectEpModes());
    }

    /** The warning before the restart cannot show in this headless run, so the restart is not reached. */
    @Test
    void commercialPluginLoadedAfterTheFrameIsDisabledInCommunity() throws Exception {
        TestApplication.start();
        // appFrameCreated is fired on each listener, and the empty invokeAndWait lets work already
        // queued on the event thread finish before the plugin is loaded.
        for (AppLifecycleListener listener : PluginManagerCore.listeners(AppLifecycleListener.class)) {
            listener.appFrameCreated(List.of());
        }
        SwingUtilities.invokeAndWait(() -> { });

        Path folder = PluginManagerCore.pluginsDir().resolve("charts");
        Files.createDirectories(folder.resolve("META-INF"));
        // A minimal descriptor for com.obriro.charts; unlike the first test, no modes are
        // collected for it here, so COMMUNITY does not allow it.
        Files.writeString(folder.resolve("META-INF/plugin.xml"),
                "<idea-plugin><id>com.obriro.charts</id><name>Charts</name></idea-plugin>");
        IdeaPluginDescriptor plugin = PluginManagerCore.loadPlugin(folder, getClass().getClassLoader());
        for (DynamicPluginListener listener : PluginManagerCore.listeners(DynamicPluginListener.class)) {
            listener.pluginLoaded(plugin);
        }

        // Polls every 20 ms for up to 10 s, because the disabling may finish after pluginLoaded
        // returns.
        for (long deadline = System.currentTimeMillis() + 10_000; plugin.isEnabled() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
        }
        assertFalse(plugin.isEnabled());
        // The disabled plugin's id must be the only line of disabled_plugins.txt in the config
        // folder.
        assertEquals(List.of("com.obriro.charts"), Files.readAllLines(PathManager.getConfigDir().resolve("disabled_plugins.txt")));
    }
}
