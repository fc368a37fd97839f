// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.util;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/** Runs each request once on the Swing thread after its delay. */
public class Alarm {
    private final List<Timer> requests = new CopyOnWriteArrayList<>();

    public Alarm(@NotNull ThreadToUse threadToUse) {
    }

    public void addRequest(@NotNull Runnable request, long delayMillis) {
        Timer timer = new Timer((int) Math.min(delayMillis, Integer.MAX_VALUE), null);
        timer.addActionListener(e -> {
            requests.remove(timer);
            request.run();
        });
        timer.setRepeats(false);
        requests.add(timer);
        timer.start();
    }

    public void cancelAllRequests() {
        for (Timer timer : requests) {
            timer.stop();
            requests.remove(timer);
        }
    }

    /** An alarm ends with the application. */
    public boolean isDisposed() {
        // The platform's Alarm reports its own disposal instead.
        Application application = ApplicationManager.getApplication();
        return application == null || application.isDisposed();
    }

    public enum ThreadToUse {
        SWING_THREAD
    }
}
