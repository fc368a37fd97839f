/*
 * Re-runs edition enforcement whenever a plugin loads dynamically, but only after
 * enableDynamicEnforce has been called. All loads share one Swing-thread Alarm: each load cancels
 * the pending request and schedules a new one DEBOUNCE_MS later. As a result, a burst of loads
 * ends in a single enforce call.
 */
package com.obriro.pro.core;

import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginEditionDynamicListener implements DynamicPluginListener {
    private static final int DEBOUNCE_MS = 500;
    private static final Object ALARM_LOCK = new Object();

    /**
     * Created lazily and recreated whenever it has been disposed. It is volatile because
     * debounceAlarm() reads it outside the lock.
     */
    private static volatile @Nullable Alarm debounceAlarm;
    private static volatile boolean dynamicEnforceEnabled;

    static void enableDynamicEnforce() {
        dynamicEnforceEnabled = true;
    }

    @Override
    public void pluginLoaded(@NotNull IdeaPluginDescriptor pluginDescriptor) {
        if (!dynamicEnforceEnabled) {
            return;
        }
        scheduleDebouncedEnforce();
    }

    private static void scheduleDebouncedEnforce() {
        Application app = ApplicationManager.getApplication();
        // Nothing is scheduled when there is no application or it is disposed. The check repeats
        // inside the UI task because disposal can happen in between.
        if (app == null || app.isDisposed()) {
            return;
        }

        app.invokeLater(() -> {
            if (app.isDisposed()) {
                return;
            }
            Alarm alarm = debounceAlarm();
            if (alarm.isDisposed()) {
                return;
            }
            // Collapse bursts of plugin loads into a single enforcement run
            alarm.cancelAllRequests();
            alarm.addRequest(PluginEditionEnforcer::enforce, DEBOUNCE_MS);
        });
    }

    /**
     * Double-checked creation: the unlocked read covers the common case, and the locked re-read
     * stops two threads from creating separate alarms.
     */
    private static @NotNull Alarm debounceAlarm() {
        Alarm alarm = debounceAlarm;
        if (alarm != null && !alarm.isDisposed()) {
            return alarm;
        }
        synchronized (ALARM_LOCK) {
            alarm = debounceAlarm;
            if (alarm == null || alarm.isDisposed()) {
                debounceAlarm = alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
            }
            return alarm;
        }
    }
}
