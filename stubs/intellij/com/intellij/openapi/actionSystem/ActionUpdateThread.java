// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    BGT, EDT
}
