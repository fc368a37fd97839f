/*
 * Checks three dialogs on a started test application: the server input dialog's validation and its
 * Community button, the agreement dialog's bundled text, and how the licence error dialog shows
 * text from the server. Each test pulls the Swing component it needs out of a newly built dialog's
 * root pane with the recursive find helper, without showing the dialog.
 */
package com.obriro.pro.ui;

import com.obriro.pro.TestApplication;

import com.intellij.ui.components.JBLabel;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.Document;
import javax.swing.text.View;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** These dialogs need a display: run them under xvfb-run where there is none. */
class DialogsTest {
    @BeforeEach
    void setUp() throws Exception {
        TestApplication.start();
    }

    @Test
    void activationDialogValidatesEachModeAndContinuesInCommunity() {
        assertEquals("Server address cannot be empty", new ServerInputDialog("", "", false).doValidate().message);
        assertEquals("Server address must start with http:// or https://",
                new ServerInputDialog("foo", "", false).doValidate().message);
        // A well-formed address passes with an empty key while the third argument is false; the
        // next line shows that setting it to true makes the key required.
        assertNull(new ServerInputDialog("http://127.0.0.1:1", "", false).doValidate());
        assertEquals("License key cannot be empty", new ServerInputDialog("http://127.0.0.1:1", "", true).doValidate().message);

        ServerInputDialog dialog = new ServerInputDialog("", "", false);
        // find gives null if no button has this text, so a renamed button fails here as a
        // NullPointerException rather than as an assertion.
        find(dialog.getRootPane(), JButton.class, button -> "Continue in Community".equals(button.getText())).doClick();
        assertEquals(ServerInputDialog.COMMUNITY_EXIT_CODE, dialog.getExitCode());
    }

    @Test
    void agreementShowsTheBundledText() throws Exception {
        Document text = find(new EndUserAgreementDialog().getRootPane(), JTextPane.class, pane -> true).getDocument();

        assertTrue(text.getText(0, text.getLength()).contains("This placeholder stands where the agreement text goes."));
    }

    @Test
    void licenceErrorShowsTheServerTextAsWritten() throws Exception {
        JBLabel message = find(new LicenseErrorDialog("No licence is held for client 3E1C9D7D28 (user <root>).", false)
                .getRootPane(), JBLabel.class, label -> label.getText().startsWith("<html>"));
        // Swing stores the View it built from a label's HTML under this key. Its document holds
        // the rendered text with tags removed, so the <root> in the assertion survives only if the
        // label carries it as text.
        Document shown = ((View) message.getClientProperty(BasicHTML.propertyKey)).getDocument();

        assertTrue(shown.getText(0, shown.getLength()).contains("(user <root>)."));
    }

    /**
     * Searches depth first in child order, testing each component before its children, and returns
     * the first match or null when nothing matches.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> match) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && match.test(type.cast(component))) {
                return type.cast(component);
            }
            T found = component instanceof Container inner ? find(inner, type, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
