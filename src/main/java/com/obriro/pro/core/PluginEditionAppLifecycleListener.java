/*
 * Once the first IDE frame exists, turns on enforcement for plugins that load later. It also runs
 * one enforcement pass if the work mode is already settled.
 */
package com.obriro.pro.core;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PluginEditionAppLifecycleListener implements AppLifecycleListener {

    @Override
    public void appFrameCreated(@NotNull List<String> commandLineArgs) {
        // Deferred to the UI thread with ModalityState.any(), so it also runs while a modal dialog
        // is open.
        ApplicationManager.getApplication().invokeLater(() -> {
            PluginEditionDynamicListener.enableDynamicEnforce();

            LicenseService licenseService =
                    ApplicationManager.getApplication()
                            .getService(LicenseService.class);

            if (licenseService.isWorkModeSettled()) {
                PluginEditionEnforcer.enforce();
            }
        }, ModalityState.any());
    }
}
