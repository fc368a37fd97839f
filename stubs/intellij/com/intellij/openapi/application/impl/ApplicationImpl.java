// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The application: services made on first use, persistent state kept in
 * {@code <config>/options/<storage file>} as the attributes of a {@code component} element.
 */
public final class ApplicationImpl implements ApplicationEx {
    private final boolean unitTestMode;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApplicationImpl pooled thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean disposed;

    public ApplicationImpl(boolean unitTestMode) {
        this.unitTestMode = unitTestMode;
    }

    @Override
    public synchronized <T> T getService(@NotNull Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                // Any class with a no-argument constructor becomes a service on its first request
                // here; the platform only hands out services declared in a plugin.xml.
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            if (service instanceof PersistentStateComponent<?> component) {
                loadState(component);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    @Override
    public @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action) {
        return pool.submit(action);
    }

    @Override
    public void invokeLater(@NotNull Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) {
        // The modality state is ignored, so the runnable may run while a modal dialog is open; the
        // platform waits until the given modality allows it.
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public boolean isUnitTestMode() {
        return unitTestMode;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void restart(boolean exitConfirmed) {
        // No restart happens here: the state is saved and the program exits, unlike the platform,
        // which starts the IDE again.
        System.out.println("Restart requested: start the IDE again to see the result.");
        exit();
    }

    /** Saves every loaded persistent component and ends the program. */
    public void exit() {
        saveAll();
        disposed = true;
        System.exit(0);
    }

    public synchronized void saveAll() {
        Map<String, List<PersistentStateComponent<?>>> byFile = new LinkedHashMap<>();
        for (Object service : services.values()) {
            String file = service instanceof PersistentStateComponent<?> component ? storageFile(component) : null;
            if (file != null) {
                byFile.computeIfAbsent(file, key -> new ArrayList<>()).add((PersistentStateComponent<?>) service);
            }
        }
        byFile.forEach(this::save);
    }

    private void save(String file, List<PersistentStateComponent<?>> components) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("application");
            document.appendChild(root);
            for (PersistentStateComponent<?> component : components) {
                Object state = component.getState();
                if (state == null) {
                    continue;
                }
                Element element = document.createElement("component");
                element.setAttribute("name", component.getClass().getAnnotation(State.class).name());
                // State values are written as attributes of the component element, while the
                // platform's serializer writes them as option child elements, so these files are
                // laid out differently from the platform's.
                XmlSerializerUtil.getValues(state).forEach(element::setAttribute);
                root.appendChild(element);
            }
            Path path = optionsDir().resolve(file);
            Files.createDirectories(path.getParent());
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(path.toFile()));
        } catch (Exception e) {
            System.err.println("ERROR ApplicationImpl - cannot save " + file + " (" + e + ")");
        }
    }

    /** A fresh instance of the state class gets the stored values, then the component loads it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadState(PersistentStateComponent component) {
        String file = storageFile(component);
        Path path = file == null ? null : optionsDir().resolve(file);
        if (path == null || !Files.isRegularFile(path)) {
            return;
        }
        String name = component.getClass().getAnnotation(State.class).name();
        try {
            NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(path.toFile()).getElementsByTagName("component");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                if (!name.equals(element.getAttribute("name"))) {
                    continue;
                }
                Map<String, String> values = new HashMap<>();
                NamedNodeMap attributes = element.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    values.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
                }
                Object state = component.getState().getClass().getDeclaredConstructor().newInstance();
                XmlSerializerUtil.setValues(state, values);
                component.loadState(state);
            }
        } catch (Exception e) {
            System.err.println("ERROR ApplicationImpl - cannot load " + path + " (" + e + ")");
        }
    }

    private static String storageFile(PersistentStateComponent<?> component) {
        State state = component.getClass().getAnnotation(State.class);
        if (state == null || state.storages().length == 0) {
            return null;
        }
        Storage storage = state.storages()[0];
        return storage.value().isEmpty() ? null : storage.value();
    }

    private static Path optionsDir() {
        return PathManager.getConfigDir().resolve("options");
    }
}
