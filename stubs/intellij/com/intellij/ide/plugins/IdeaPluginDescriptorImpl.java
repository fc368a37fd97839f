// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A loaded plugin.xml: its id, name, and the classes it declares for extensions, listeners and actions. */
final class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
    /** kind is EXTENSION, LISTENER or ACTION; key is the extension point, topic or action group. */
    record Declaration(String kind, String key, String className) {
    }

    private final PluginId pluginId;
    private final String name;
    private final List<Declaration> declarations = new ArrayList<>();
    private final Map<String, Object> instances = new ConcurrentHashMap<>();
    private ClassLoader classLoader;
    private volatile boolean enabled;

    IdeaPluginDescriptorImpl(Element root) {
        this.pluginId = PluginId.getId(childText(root, "id"));
        String name = childText(root, "name");
        this.name = name.isEmpty() ? pluginId.getIdString() : name;
        for (Element extensions : children(root, "extensions")) {
            String ns = extensions.getAttribute("defaultExtensionNs");
            for (Element extension : children(extensions, null)) {
                // Only extensions with an implementation attribute are recorded here, so a tag
                // that names its class in another attribute, such as serviceImplementation on an
                // applicationService, is dropped, while the IntelliJ Platform registers it.
                if (extension.hasAttribute("implementation")) {
                    declarations.add(new Declaration(PluginManagerCore.EXTENSION,
                            ns + "." + extension.getTagName(), extension.getAttribute("implementation")));
                }
            }
        }
        for (Element listeners : children(root, "applicationListeners")) {
            for (Element listener : children(listeners, "listener")) {
                declarations.add(new Declaration(PluginManagerCore.LISTENER,
                        listener.getAttribute("topic"), listener.getAttribute("class")));
            }
        }
        for (Element actions : children(root, "actions")) {
            for (Element action : children(actions, "action")) {
                // An action with no add-to-group child is not recorded at all here, whereas the
                // platform still registers it under its id.
                for (Element group : children(action, "add-to-group")) {
                    declarations.add(new Declaration(PluginManagerCore.ACTION,
                            group.getAttribute("group-id"), action.getAttribute("class")));
                }
            }
        }
    }

    @Override
    public PluginId getPluginId() {
        return pluginId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    ClassLoader getClassLoader() {
        return classLoader;
    }

    void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    boolean names(String className) {
        return declarations.stream().anyMatch(declaration -> declaration.className().equals(className));
    }

    /** One instance per declared class, made on first use with the plugin's class loader. */
    List<Object> instances(String kind, String key) {
        List<Object> result = new ArrayList<>();
        for (Declaration declaration : declarations) {
            if (declaration.kind().equals(kind) && declaration.key().equals(key)) {
                result.add(instances.computeIfAbsent(declaration.className(), this::instantiate));
            }
        }
        return result;
    }

    private Object instantiate(String className) {
        try {
            return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className + " of plugin " + pluginId, e);
        }
    }

    private static String childText(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element element && (tag == null || tag.equals(element.getTagName()))) {
                result.add(element);
            }
        }
        return result;
    }
}
