// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.actionSystem;

public final class Presentation {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
