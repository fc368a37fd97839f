// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;

public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;

    public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    @Override
    public String toString() {
        return "[" + groupId + "] " + type + ": " + title + " - " + content;
    }
}
