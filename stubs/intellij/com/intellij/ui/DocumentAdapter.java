// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

public abstract class DocumentAdapter implements DocumentListener {
    protected abstract void textChanged(@NotNull DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        textChanged(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChanged(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChanged(e);
    }
}
