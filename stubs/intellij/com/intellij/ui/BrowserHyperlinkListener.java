// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.ui;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Opens an activated link in the browser. */
public class BrowserHyperlinkListener implements HyperlinkListener {
    public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) {
            return;
        }
        try {
            Desktop.getDesktop().browse(e.getURL().toURI());
        } catch (Exception ex) {
            System.err.println("WARN BrowserHyperlinkListener - cannot open " + e.getURL() + " (" + ex + ")");
        }
    }
}
