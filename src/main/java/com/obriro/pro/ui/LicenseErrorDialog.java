/*
 * Modal dialog that shows a license-check error next to the look-and-feel error icon.
 * showRetryOption picks the buttons: either an "Enter address" default button returning
 * OK_EXIT_CODE plus Cancel returning CANCEL_EXIT_CODE, or only the standard OK button. A caller
 * that offers the retry tells the two choices apart by the exit code. showError is the shortcut
 * for the no-retry case.
 */
package com.obriro.pro.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Простой диалог для отображения ошибок проверки лицензии
 */
public class LicenseErrorDialog extends DialogWrapper {
    private final String errorMessage;
    private final boolean showRetryOption;

    public LicenseErrorDialog(String errorMessage, boolean showRetryOption) {
        super(true);
        this.errorMessage = errorMessage;
        this.showRetryOption = showRetryOption;
        setTitle(text("Ошибка при проверке лицензии", "License check error"));
        // init() runs after both fields are set because it calls createActions and
        // createCenterPanel, which read them.
        init();
    }

    @Override
    protected Action @NotNull [] createActions() {
        if (showRetryOption) {
            Action retryAction = new DialogWrapperAction(text("Ввести адрес", "Enter address")) {
                {
                    // Makes Enter choose the address option rather than Cancel.
                    putValue(DEFAULT_ACTION, true);
                }
                
                @Override
                protected void doAction(ActionEvent e) {
                    close(OK_EXIT_CODE);
                }
            };
            
            Action cancelAction = new DialogWrapperAction(text("Отмена", "Cancel")) {
                @Override
                protected void doAction(ActionEvent e) {
                    close(CANCEL_EXIT_CODE);
                }
            };
            
            return new Action[]{retryAction, cancelAction};
        } else {
            // Without the retry option, only DialogWrapper's own OK button is offered.
            return new Action[]{getOKAction()};
        }
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(JBUI.Borders.empty(10));
        
        // Иконка ошибки
        JPanel messagePanel = new JPanel(new BorderLayout(10, 0));
        JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.errorIcon"));
        messagePanel.add(iconLabel, BorderLayout.WEST);
        
        // Сообщение об ошибке
        String htmlMessage = "<html><body style='width: 300px;'>" +
                StringUtil.escapeXmlEntities(errorMessage).replace("\n", "<br>") +
                "</body></html>";
        JBLabel messageLabel = new JBLabel(htmlMessage);
        messagePanel.add(messageLabel, BorderLayout.CENTER);
        
        mainPanel.add(messagePanel, BorderLayout.NORTH);
        Dimension contentSize = mainPanel.getPreferredSize();
        // Widens narrow content to at least 400 and keeps its height. A content width of 320
        // becomes 400, while 520 stays 520.
        mainPanel.setPreferredSize(new Dimension(Math.max(400, contentSize.width), contentSize.height));
        
        return mainPanel;
    }
    
    /**
     * Показывает простое сообщение об ошибке
     */
    public static void showError(String errorMessage) {
        LicenseErrorDialog dialog = new LicenseErrorDialog(errorMessage, false);
        // show() on this modal dialog returns only after the user closes it.
        dialog.show();
    }

    private static boolean isRussian() {
        return UiLocale.isRussian();
    }

    private static String text(final String russian, final String english) {
        return isRussian() ? russian : english;
    }
}
