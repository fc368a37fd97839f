// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
    public JBRadioButton(String text) {
        super(text);
    }
}
