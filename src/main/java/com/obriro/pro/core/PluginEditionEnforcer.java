/*
 * Disables commercial plugins whose allowed work modes do not include the license service's
 * current mode, then restarts the IDE so they are fully unloaded. enforce gathers the enabled
 * plugins and the modes declared through the ObriroPluginEdition extension point, and
 * findViolations uses CommercialPluginPolicy to pick which plugins must go. The
 * disable-and-restart step runs at most once per process, guarded by the shared restartPending
 * flag, which promptRestartAfterProActivation also checks so the two paths never schedule a second
 * restart.
 */
package com.obriro.pro.core;

import com.obriro.pro.api.ObriroPluginEdition;
import com.obriro.pro.api.WorkMode;
import com.obriro.pro.ui.UiLocale;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginEnabler;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.cl.PluginAwareClassLoader;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ex.ApplicationEx;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enforces that commercial plugins are only allowed in their supported modes.
 *
 * <p>Plugins that are not allowed in the current work mode are disabled
 * and the IDE is restarted to fully unload them.</p>
 */
public final class PluginEditionEnforcer {
    private static final Logger LOG = Logger.getInstance(PluginEditionEnforcer.class);
    /**
     * Shared by enforce and promptRestartAfterProActivation; nothing here ever clears it, so once
     * it is set the rest of the process does no further enforcement or restart prompting.
     */
    private static final AtomicBoolean restartPending = new AtomicBoolean(false);

    private PluginEditionEnforcer() {
    }

    /**
     * Run a one-shot enforcement pass.
     *
     * <p>Safe to call multiple times. If a restart is already pending, it will do nothing.</p>
     */
    public static void enforce() {
        // Runs before the pending check, so it happens on every call, even when the pass then
        // returns early.
        PluginEditionDynamicListener.enableDynamicEnforce();
        if (restartPending.get()) {
            return;
        }

        LicenseService licenseService = ApplicationManager.getApplication().getService(LicenseService.class);
        WorkMode current = licenseService.getWorkMode();

        List<IdeaPluginDescriptor> enabled = collectEnabledPlugins();
        Map<String, Set<WorkMode>> epPluginsModes = collectEpModes();

        Map<PluginId, String> toDisable = findViolations(enabled, epPluginsModes, current);
        if (toDisable.isEmpty()) {
            return;
        }

        // compareAndSet lets only one caller disable plugins and schedule the restart; a
        // concurrent caller that finds the same violations returns without repeating them.
        if (restartPending.compareAndSet(false, true)) {
            LOG.warn("Plugins are not allowed in mode " + current + ", disabling: " + toDisable.keySet());
            // Plugins are disabled right away on the calling thread, while closing projects, the
            // dialog and the restart are deferred to the UI thread; the dialog has a single
            // button, so the restart follows however it is dismissed.
            PluginEnabler.HEADLESS.disableById(toDisable.keySet());
            ApplicationManager.getApplication().invokeLater(() -> {
                ProjectManagerEx.getInstanceEx().closeAndDisposeAllProjects(false);
                showDisabledWarning(toDisable.values());
                ((ApplicationEx) ApplicationManager.getApplication()).restart(true);
            });
        }
    }

    /**
     * Returns plugin id to display name in the order of the input list, because it uses a
     * LinkedHashMap; plugins without an id and plugins that are not commercial candidates are
     * skipped. For example, a candidate whose allowed set lacks the current mode is added under
     * its name, or under its id string when the name is null or blank.
     */
    @NotNull
    static Map<PluginId, String> findViolations(
            @NotNull List<? extends IdeaPluginDescriptor> enabledPlugins,
            @NotNull Map<String, Set<WorkMode>> epModesByPluginId,
            @NotNull WorkMode current
    ) {
        Map<PluginId, String> toDisable = new LinkedHashMap<>();
        for (IdeaPluginDescriptor ideaPluginDescriptor : enabledPlugins) {
            PluginId pluginId = ideaPluginDescriptor.getPluginId();
            if (pluginId == null) continue;
            String pluginIdString = pluginId.getIdString();
            if (!CommercialPluginPolicy.isCommercialCandidate(pluginIdString)) {
                continue;
            }

            Set<WorkMode> allowed = CommercialPluginPolicy.resolveAllowedModes(pluginIdString, epModesByPluginId);
            if (!allowed.contains(current)) {
                String name = ideaPluginDescriptor.getName();
                toDisable.put(pluginId, name == null || name.isBlank() ? pluginIdString : name);
            }
        }
        return toDisable;
    }

    /**
     * Keys are plugin id strings; if two editions resolve to the same plugin, the later one
     * overwrites the earlier. Editions with no resolvable id, or whose modes are null, empty or
     * throw, are left out, so the policy alone decides for those plugins.
     */
    @NotNull
    static Map<String, Set<WorkMode>> collectEpModes() {
        Map<String, Set<WorkMode>> result = new LinkedHashMap<>();
        for (ObriroPluginEdition edition : ObriroPluginEdition.EP_NAME.getExtensionList()) {
            PluginId pluginId = resolvePluginId(edition);
            if (pluginId == null) continue;

            Set<WorkMode> allowed = safeAllowedModes(edition);
            if (allowed != null) {
                result.put(pluginId.getIdString(), allowed);
            }
        }
        return result;
    }

    /**
     * Takes a snapshot of the descriptors that are enabled at call time; later enable or disable
     * changes do not affect the returned list.
     */
    @NotNull
    static List<IdeaPluginDescriptor> collectEnabledPlugins() {
        List<IdeaPluginDescriptor> enabled = new ArrayList<>();
        for (IdeaPluginDescriptor descriptor : PluginManagerCore.getPlugins()) {
            if (descriptor.isEnabled()) {
                enabled.add(descriptor);
            }
        }
        return enabled;
    }

    /**
     * Asks PluginManager for the owning plugin first, then falls back to the class loader when it
     * is plugin-aware; if both fail it logs and returns null, and the edition is ignored.
     */
    @Nullable
    static PluginId resolvePluginId(@NotNull ObriroPluginEdition edition) {
        PluginDescriptor plugin = PluginManager.getPluginByClass(edition.getClass());
        if (plugin != null) return plugin.getPluginId();

        ClassLoader classLoader = edition.getClass().getClassLoader();
        if (classLoader instanceof PluginAwareClassLoader pac) {
            return pac.getPluginDescriptor().getPluginId();
        }

        LOG.warn("Cannot resolve plugin id for edition " + edition.getClass().getName());
        return null;
    }

    /**
     * Copies the result into an EnumSet, so later changes to the edition's own set do not leak in.
     * Empty sets become null because EnumSet.copyOf throws on an empty non-EnumSet collection.
     * Catching Throwable keeps one faulty edition from stopping collection for the rest.
     */
    @Nullable
    private static Set<WorkMode> safeAllowedModes(@NotNull ObriroPluginEdition edition) {
        try {
            Set<WorkMode> allowed = edition.getAllowedModes();
            if (allowed == null || allowed.isEmpty()) return null;
            return EnumSet.copyOf(allowed);
        } catch (Throwable t) {
            LOG.warn("Failed to get allowed modes from " + edition.getClass().getName(), t);
            return null;
        }
    }

    private static void showDisabledWarning(@NotNull Iterable<String> names) {
        // Puts one plugin name per line under the explanatory text; the Russian or English wording
        // is chosen by UiLocale.isRussian.
        String details = String.join("\n", names);

        boolean ru = UiLocale.isRussian();
        String message;
        if (ru) {
            message = "После перезапуска ObriRo отключит плагины Pro. Работу можно продолжить в ObriRo Community режиме.\n\n"
                    + "Плагины, которые будут отключены:\n" + details;
        } else {
            message = "Pro plugins will be disabled after the restart. You can keep working in ObriRo Community mode.\n\n"
                    + "Plugins that will be disabled:\n" + details;
        }

        String title = ru ? "ObriRo Pro не активирована" : "ObriRo Pro is not activated";
        String ok = ru ? "Перезапустить" : "Restart";
        Messages.showDialog(message, title, new String[]{ok}, 0, Messages.getWarningIcon());
    }

    /**
     * Offers to restart the IDE after Pro activation, unless a restart is already pending.
     */
    public static void promptRestartAfterProActivation() {
        // Skips the prompt entirely when there is no application or when running unit tests, so
        // tests never block on a dialog.
        Application app = ApplicationManager.getApplication();
        if (app == null || app.isUnitTestMode()) {
            return;
        }

        app.invokeLater(() -> {
            // Checked again inside the UI-thread callback, because enforce may have scheduled a
            // restart between this call and the callback running.
            if (restartPending.get()) return;

            boolean ru = UiLocale.isRussian();
            String title = ru ? "ObriRo Pro активирована" : "ObriRo Pro activated";
            String msg = ru
                    ? "Некоторые плагины Pro-режима требуют перезагрузки"
                    : "Some Pro plugins require a restart";
            String restart = ru ? "Перезагрузить" : "Restart now";
            String later = ru ? "Отложить" : "Later";

            int r = Messages.showDialog(msg, title, new String[]{restart, later}, 0, Messages.getInformationIcon());
            // Index 0 is the restart button; choosing Later or closing the dialog leaves things as
            // they are, and compareAndSet stops this from doubling a restart already started by
            // enforce.
            if (r == 0 && restartPending.compareAndSet(false, true)) {
                ((ApplicationEx) ApplicationManager.getApplication()).restart(true);
            }
        });
    }
}
