// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.notification;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface Notifications {
    final class Bus {
        /** The frame's event log, set by the stand-in's launcher. */
        public static volatile Consumer<String> eventLog = line -> {
        };

        private Bus() {
        }

        public static void notify(@NotNull Notification notification) {
            // Printed and logged only; no balloon is shown.
            System.out.println(notification);
            eventLog.accept(notification.toString());
        }
    }
}
