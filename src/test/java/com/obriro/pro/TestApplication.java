package com.obriro.pro;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;

import java.io.IOException;
import java.nio.file.Files;

/** Starts the stand-in application in unit-test mode, with a settings folder of its own. */
public final class TestApplication {
    /**
     * Plugins are loaded once per JVM, and later restarts reuse them.
     */
    private static boolean pluginsLoaded;

    private TestApplication() {
    }

    public static synchronized ApplicationImpl start() throws IOException {
        // Each start gets a new temporary config folder, so tests never see state saved by another
        // test.
        System.setProperty("idea.config.path", Files.createTempDirectory("obriro-config").toString());
        return restart();
    }

    /** A new application on the same settings folder, as after a restart. */
    public static synchronized ApplicationImpl restart() throws IOException {
        // The true argument is the unit-test mode the class comment names.
        ApplicationImpl application = new ApplicationImpl(true);
        // This is registered globally so service lookups in the code under test find this
        // application.
        ApplicationManager.setApplication(application);
        if (!pluginsLoaded) {
            PluginManagerCore.loadPlugins(TestApplication.class.getClassLoader());
            pluginsLoaded = true;
        }
        return application;
    }
}
