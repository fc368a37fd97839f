/*
 * Runs each time a project opens. The first run in the IDE session triggers a license check, and
 * every run enforces plugin editions once the work mode is settled.
 */
package com.obriro.pro.core;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import org.jetbrains.annotations.NotNull;

public final class LicensePluginInitializer implements StartupActivity.DumbAware {
    /**
     * Static, so only the first project opened in the session triggers checkLicense.
     */
    private static boolean isInitialCheck = true;

    @Override
    public void runActivity(@NotNull Project project) {
        LicenseService licenseService =
                ApplicationManager.getApplication()
                        .getService(LicenseService.class);

        if (isInitialCheck) {
            licenseService.checkLicense();
            isInitialCheck = false;
        }

        if (licenseService.isWorkModeSettled()) {
            PluginEditionEnforcer.enforce();
        }
    }
}
