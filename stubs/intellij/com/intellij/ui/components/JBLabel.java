// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ui.components;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel(String text) {
        super(text);
    }
}
