// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.application;

public class ApplicationManager {
    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }

    /** Used by the stand-in's launcher and by tests. */
    public static void setApplication(Application application) {
        ApplicationManager.application = application;
    }
}
