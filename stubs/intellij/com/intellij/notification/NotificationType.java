// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
