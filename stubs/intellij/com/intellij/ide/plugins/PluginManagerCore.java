// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

/**
 * The loaded plugins: every META-INF/plugin.xml on the class path and every plugin folder under
 * {@code <config>/plugins/}; ids listed in {@code <config>/disabled_plugins.txt} load disabled.
 */
public final class PluginManagerCore {
    public static final String EXTENSION = "extension";
    public static final String LISTENER = "listener";
    public static final String ACTION = "action";
    private static final String PLUGIN_XML = "META-INF/plugin.xml";
    private static final List<IdeaPluginDescriptorImpl> plugins = new CopyOnWriteArrayList<>();

    private PluginManagerCore() {
    }

    /** Every loaded plugin, disabled ones too. */
    public static IdeaPluginDescriptor @NotNull [] getPlugins() {
        return plugins.toArray(new IdeaPluginDescriptor[0]);
    }

    /** Loads the class path's plugins, then those installed under the config folder. */
    public static void loadPlugins(@NotNull ClassLoader classLoader) throws IOException {
        Enumeration<URL> urls = classLoader.getResources(PLUGIN_XML);
        while (urls.hasMoreElements()) {
            try (InputStream in = urls.nextElement().openStream()) {
                register(in, classLoader);
            }
        }
        Path installed = pluginsDir();
        if (Files.isDirectory(installed)) {
            try (Stream<Path> folders = Files.list(installed)) {
                for (Path folder : folders.sorted().toList()) {
                    loadPlugin(folder, classLoader);
                }
            }
        }
    }

    /** Loads a plugin folder with a class loader of its own. */
    public static @NotNull IdeaPluginDescriptor loadPlugin(@NotNull Path folder, @NotNull ClassLoader parent) throws IOException {
        // Only a folder holding an unpacked META-INF/plugin.xml is read, and its class loader sees
        // only that folder. The IntelliJ Platform also loads plugins whose plugin.xml sits inside
        // a jar in the plugin's lib folder.
        try (InputStream in = Files.newInputStream(folder.resolve(PLUGIN_XML))) {
            IdeaPluginDescriptorImpl descriptor = register(in, null);
            descriptor.setClassLoader(new PluginClassLoader(folder.toUri().toURL(), parent, descriptor));
            return descriptor;
        }
    }

    public static @NotNull Path pluginsDir() {
        return PathManager.getConfigDir().resolve("plugins");
    }

    /** Instances that the enabled plugins declare for an extension point, listener topic or action group. */
    public static @NotNull List<Object> instances(@NotNull String kind, @NotNull String key) {
        List<Object> result = new ArrayList<>();
        for (IdeaPluginDescriptorImpl plugin : plugins) {
            if (plugin.isEnabled()) {
                result.addAll(plugin.instances(kind, key));
            }
        }
        return result;
    }

    public static @NotNull <T> List<T> listeners(@NotNull Class<T> topic) {
        return instances(LISTENER, topic.getName()).stream().map(topic::cast).toList();
    }

    public static @NotNull <T> List<T> actions(@NotNull String groupId, @NotNull Class<T> type) {
        return instances(ACTION, groupId).stream().map(type::cast).toList();
    }

    static boolean disable(Set<PluginId> ids) {
        Set<String> disabled = new LinkedHashSet<>(readDisabledIds());
        ids.forEach(id -> disabled.add(id.getIdString()));
        try {
            Files.createDirectories(PathManager.getConfigDir());
            Files.write(disabledFile(), disabled);
        } catch (IOException e) {
            System.err.println("ERROR PluginManagerCore - cannot write " + disabledFile() + " (" + e + ")");
            return false;
        }
        // Loaded plugins are marked disabled at once here, so instances() stops returning their
        // objects in this run. The platform's headless enabler only records the ids, and they take
        // effect at the next start.
        plugins.stream().filter(plugin -> ids.contains(plugin.getPluginId())).forEach(plugin -> plugin.setEnabled(false));
        return true;
    }

    private static IdeaPluginDescriptorImpl register(InputStream pluginXml, ClassLoader classLoader) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml).getDocumentElement();
            IdeaPluginDescriptorImpl descriptor = new IdeaPluginDescriptorImpl(root);
            descriptor.setEnabled(!readDisabledIds().contains(descriptor.getPluginId().getIdString()));
            descriptor.setClassLoader(classLoader);
            plugins.add(descriptor);
            return descriptor;
        } catch (Exception e) {
            throw new IOException("Cannot read plugin.xml", e);
        }
    }

    private static List<String> readDisabledIds() {
        try {
            return Files.isRegularFile(disabledFile()) ? Files.readAllLines(disabledFile()).stream().map(String::trim).toList() : List.of();
        } catch (IOException e) {
            return List.of();
        }
    }

    private static Path disabledFile() {
        return PathManager.getConfigDir().resolve("disabled_plugins.txt");
    }
}
