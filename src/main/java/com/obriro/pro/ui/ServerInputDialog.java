/*
 * Shows the license activation dialog, where the user enters either a license server address or a
 * license key; the choice is saved to LicenseService and a license check runs before the dialog
 * closes. init builds the center panel, the actions and the button row. The constructor then fills
 * in the fields and selects a mode. Every text edit or mode switch revalidates the input and
 * enables or disables the activate button. Activation closes the dialog only when the check
 * passes; a failure leaves it open with an inline error or a separate error dialog. The other
 * buttons close it with their own exit codes.
 */
package com.obriro.pro.ui;

import com.obriro.pro.core.LicenseService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.panels.NonOpaquePanel;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerInputDialog extends DialogWrapper {
    private static final String GITVERSE_OBRIRO_URL = "https://gitverse.ru/services/obriro";
    private static final boolean SHOW_LICENSE_KEY_CAPTION = false;
    private static final String MODE_SERVER = "server";
    private static final String MODE_KEY = "key";

    /**
     * Exit codes passed to close; a caller reads getExitCode() to tell a started grace period (2)
     * or a Community choice (3) from a normal OK.
     */
    public static final int GRACE_PERIOD_EXIT_CODE = 2;
    public static final int COMMUNITY_EXIT_CODE = 3;

    /**
     * These component fields stay null until createCenterPanel runs inside init, so nothing may
     * use them before init returns.
     */
    private JBTextField serverUrlField;
    private JBTextField licenseKeyField;
    private JBRadioButton serverModeButton;
    private JBRadioButton keyModeButton;
    /**
     * Set by createActions; it stays null when no grace period is offered, and
     * installGracePeriodTooltip returns early in that case.
     */
    private Action gracePeriodAction;

    private CardLayout modeCardLayout;
    private JPanel modeFieldsPanel;
    private JLabel imageLabel;

    private static final String EXTERNAL_LINK_ICON = "<icon src='AllIcons.Ide.External_link_arrow'>";

    public ServerInputDialog(String currentUrl, String currentLicenseKey, boolean keyModeSelected) {
        super((Project) null);
        setTitle(text("Активация PRO-режима", "PRO mode activation"));
        setCrossClosesWindow(true);
        // init must come first, because it builds the fields and buttons that the lines below fill
        // in and select; setting text here also fires the document listeners.
        init();

        // A null or empty value leaves the field blank rather than writing an empty string into
        // it.
        if (currentUrl != null && !currentUrl.isEmpty()) {
            serverUrlField.setText(currentUrl);
        }
        if (currentLicenseKey != null && !currentLicenseKey.isEmpty()) {
            licenseKeyField.setText(currentLicenseKey);
        }

        // setSelected does not fire the radio button's action listener, so switchMode is called
        // directly to show the matching card.
        if (keyModeSelected) {
            keyModeButton.setSelected(true);
            switchMode(MODE_KEY);
        } else {
            serverModeButton.setSelected(true);
            switchMode(MODE_SERVER);
        }
        // Final refresh so the activate button matches the prefilled text and the chosen mode.
        updateOkActionState();
    }

    @Override
    protected void init() {
        super.init();
        // Runs after the base init so that the root pane and content pane already exist; dropping
        // their default border lets the root panel's own insets set the margins.
        clearDialogContentMargins();
    }

    private void clearDialogContentMargins() {
        JRootPane rootPane = getRootPane();
        if (rootPane == null) {
            return;
        }

        Container contentPane = rootPane.getContentPane();
        if (contentPane instanceof JComponent jComponent) {
            jComponent.setBorder(JBUI.Borders.empty());
        }
    }

    @Override
    protected @NotNull JPanel createSouthPanel(@NotNull List<? extends JButton> leftSideButtons,
                                               @NotNull List<? extends JButton> rightSideButtons,
                                               boolean addHelpToLeftSide) {
        // Keeps any border the platform set and puts scaled side and bottom insets inside it
        // through a compound border; the top inset stays 0.
        JPanel southPanel = super.createSouthPanel(leftSideButtons, rightSideButtons, addHelpToLeftSide);
        Border border = southPanel.getBorder();
        Border panelInsets = JBUI.Borders.empty(
                0,
                ActivationDialogLayout.scale(ActivationDialogLayout.HORIZONTAL_INSET),
                ActivationDialogLayout.scale(ActivationDialogLayout.BUTTONS_BOTTOM_INSET),
                ActivationDialogLayout.scale(ActivationDialogLayout.HORIZONTAL_INSET)
        );
        southPanel.setBorder(border == null ? panelInsets : JBUI.Borders.compound(border, panelInsets));
        // The buttons exist by now, so the disabled grace period button can be rewrapped here.
        installGracePeriodTooltip();
        return southPanel;
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        int contentWidth = ActivationDialogLayout.scale(ActivationDialogLayout.CONTENT_WIDTH);
        // Each field fills the content width minus its label column but never drops below 320
        // scaled pixels: at scale 1 a content width of 600 gives a server field of 420, while 450
        // gives 320.
        int serverFieldWidth = Math.max(ActivationDialogLayout.scale(320), contentWidth - ActivationDialogLayout.scale(180));
        int keyFieldWidth = Math.max(ActivationDialogLayout.scale(320),
                contentWidth - ActivationDialogLayout.scale(ActivationDialogLayout.LABEL_COLUMN_WIDTH));

        ActivationMethodPanel activationMethodPanel = ServerInputDialogUi.createActivationMethodPanel(
                text("Сервер лицензирования", "License server"),
                text("Лицензионный ключ", "License key")
        );
        serverModeButton = activationMethodPanel.getServerModeButton();
        keyModeButton = activationMethodPanel.getKeyModeButton();

        LabeledFieldPanel serverFieldPanel = ServerInputDialogUi.createLabeledFieldPanel(
                text("Адрес сервера лицензий:", "License server address:"),
                null,
                serverFieldWidth
        );
        LabeledFieldPanel licenseKeyFieldPanel = ServerInputDialogUi.createLabeledFieldPanel(
                text("Лицензионный ключ:", "License key:"),
                null,
                keyFieldWidth
        );
        serverUrlField = serverFieldPanel.getField();
        licenseKeyField = licenseKeyFieldPanel.getField();
        // Each edit clears that field's inline error and revalidates, so the activate button
        // follows the text as it is typed.
        serverUrlField.getDocument().addDocumentListener(onDocumentChange(() -> {
            clearFieldError(serverUrlField);
            updateOkActionState();
        }));
        licenseKeyField.getDocument().addDocumentListener(onDocumentChange(() -> {
            clearFieldError(licenseKeyField);
            updateOkActionState();
        }));

        // Each radio button swaps the visible card and moves focus to that card's field.
        serverModeButton.addActionListener(e -> switchMode(MODE_SERVER));
        keyModeButton.addActionListener(e -> switchMode(MODE_KEY));

        imageLabel = new JLabel();
        imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel imagePanel = createImagePanel(contentWidth);

        // The cards are keyed by the same mode constants that switchMode passes to show.
        modeCardLayout = new CardLayout();
        modeFieldsPanel = new JPanel(modeCardLayout);
        modeFieldsPanel.add(serverFieldPanel.getPanel(), MODE_SERVER);
        modeFieldsPanel.add(licenseKeyFieldPanel.getPanel(), MODE_KEY);

        JPanel formPanel = ServerInputDialogUi.createFormPanel(
                text("Способ активации:", "Activation method:"),
                activationMethodPanel.getPanel(),
                modeFieldsPanel,
                imagePanel
        );
        return new ActivationDialogLayout.RootPanel(
                ActivationDialogLayout.DIALOG_WIDTH, ActivationDialogLayout.HORIZONTAL_INSET, formPanel);
    }

    private JPanel createImagePanel(int contentWidth) {
        // The image is loaded and sized first because the panel height is derived from it.
        Dimension imageSize = updateThemeImage();
        // A GridBagLayout with a single unconstrained child keeps the image centered in the
        // fixed-size panel.
        JPanel imagePanel = new JPanel(new GridBagLayout());
        imagePanel.setOpaque(false);
        imagePanel.add(imageLabel);
        imagePanel.setBorder(JBUI.Borders.empty(
                ActivationDialogLayout.scale(ActivationDialogLayout.GAP_INPUTS_TO_IMAGE),
                0,
                ActivationDialogLayout.scale(ActivationDialogLayout.IMAGE_PANEL_BOTTOM_INSET),
                0
        ));
        // The height adds both vertical border insets to the image height so the border never
        // squeezes the image; for example, a 204-pixel image with insets of 16 and 12 needs a
        // panel 232 high.
        int imagePanelHeight = imageSize.height
                + ActivationDialogLayout.scale(ActivationDialogLayout.GAP_INPUTS_TO_IMAGE)
                + ActivationDialogLayout.scale(ActivationDialogLayout.IMAGE_PANEL_BOTTOM_INSET);
        Dimension imagePanelSize = new Dimension(contentWidth, imagePanelHeight);
        imagePanel.setPreferredSize(imagePanelSize);
        imagePanel.setMinimumSize(imagePanelSize);
        imagePanel.setMaximumSize(new Dimension(contentWidth, imagePanelHeight));
        return imagePanel;
    }

    /**
     * Builds HTML whose body width makes the text wrap at commentWidthPx; the Russian link text
     * breaks across two lines and ends with the platform's external-link icon tag.
     */
    private String createLicenseKeyCaptionHtml(int commentWidthPx) {
        String linkRu = "<a href=\"" + GITVERSE_OBRIRO_URL + "\">"
                + "в личном<br>"
                + "кабинете GitVerse"
                + EXTERNAL_LINK_ICON
                + "</a>";
        String linkEn = "<a href=\"" + GITVERSE_OBRIRO_URL + "\">GitVerse account</a>";

        String inner = text(
                "Информация о подписке ObriRo PRO доступна " + linkRu,
                "Information about the ObriRo PRO subscription is available in your<br>" + linkEn
        );
        return "<body style='width:" + commentWidthPx + "px'>" + inner + "</body>";
    }

    @Override
    protected Action @NotNull [] createActions() {
        // Marked as the default action, so it becomes the dialog's default button.
        Action okAction = new DialogWrapperAction(text("Активировать", "Activate")) {
            {
                putValue(DEFAULT_ACTION, Boolean.TRUE);
            }

            @Override
            protected void doAction(ActionEvent e) {
                // Routes to the overridden doOKAction so that validation and the license check run
                // before any close.
                ServerInputDialog.this.doOKAction();
            }
        };

        Action communityAction = new DialogWrapperAction(text("Продолжить в Community", "Continue in Community")) {
            @Override
            protected void doAction(ActionEvent e) {
                // Closes without writing anything to LicenseService.
                ServerInputDialog.this.close(COMMUNITY_EXIT_CODE);
            }
        };

        LicenseService licenseService = ApplicationManager.getApplication().getService(LicenseService.class);

        // When no grace period is offered, only the Community and activate buttons appear, and the
        // grace period field is reset to null.
        if (!licenseService.isGracePeriodOffered()) {
            gracePeriodAction = null;
            return new Action[] { communityAction, okAction };
        }

        boolean gracePeriodUsed = licenseService.isGracePeriodUsed();
        String gracePeriodTooltip = text(
                "Продление активации уже было применено",
                "Activation renewal has already been applied"
        );

        gracePeriodAction = new DialogWrapperAction(text("Активировать позже", "Activate later")) {
            {
                // After the grace period has been used once, the button stays visible but
                // disabled, and the explanatory tooltip is set only in that case.
                setEnabled(!gracePeriodUsed);
                if (gracePeriodUsed) {
                    putValue(SHORT_DESCRIPTION, gracePeriodTooltip);
                }
            }

            @Override
            protected void doAction(ActionEvent e) {
                ServerInputDialog.this.doGracePeriodAction();
            }
        };

        // The array order fixes the button order, with activate last.
        return new Action[] { communityAction, gracePeriodAction, okAction };
    }

    // Wraps the disabled grace period button in a panel that carries its tooltip.
    private void installGracePeriodTooltip() {
        // Only a disabled grace period button that has a non-blank tooltip is wrapped; every other
        // case leaves the button row untouched.
        if (gracePeriodAction == null || gracePeriodAction.isEnabled()) {
            return;
        }

        Object description = gracePeriodAction.getValue(Action.SHORT_DESCRIPTION);
        if (!(description instanceof String tooltip) || tooltip.isBlank()) {
            return;
        }

        JButton button = getButton(gracePeriodAction);
        if (button == null) {
            return;
        }

        Container parent = button.getParent();
        if (!(parent instanceof JComponent parentComponent)) {
            return;
        }

        // The z-order index records the button's slot, so the host is inserted at that same
        // position and the button order does not change.
        int index = parentComponent.getComponentZOrder(button);
        if (index < 0) {
            return;
        }

        // The host reports the button's own sizes so that wrapping does not change the button
        // row's layout.
        JPanel tooltipHost = new NonOpaquePanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                return button.getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                return button.getMinimumSize();
            }

            @Override
            public Dimension getMaximumSize() {
                return button.getMaximumSize();
            }
        };
        tooltipHost.setAlignmentX(button.getAlignmentX());
        tooltipHost.setAlignmentY(button.getAlignmentY());
        tooltipHost.setToolTipText(tooltip);

        parentComponent.remove(index);
        tooltipHost.add(button, BorderLayout.CENTER);
        parentComponent.add(tooltipHost, index);
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
        // In key mode the only rule is that the trimmed key is not empty; the server address is
        // not checked at all.
        if (isKeyMode()) {
            if (licenseKeyField.getText().trim().isEmpty()) {
                return new ValidationInfo(
                        text("Лицензионный ключ не может быть пустым", "License key cannot be empty"),
                        licenseKeyField
                );
            }
            return null;
        }

        String url = serverUrlField.getText().trim();
        if (url.isEmpty()) {
            return new ValidationInfo(
                    text("Адрес сервера не может быть пустым", "Server address cannot be empty"),
                    serverUrlField
            );
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return new ValidationInfo(
                    text("Адрес сервера должен начинаться с http:// или https://", "Server address must start with http:// or https://"),
                    serverUrlField
            );
        }

        return null;
    }

    @Override
    protected void doOKAction() {
        // An invalid form shows the error at its field and returns, keeping the dialog open
        // without touching LicenseService.
        ValidationInfo validationInfo = doValidate();
        if (validationInfo != null) {
            showInlineFieldError(validationInfo.component, validationInfo.message);
            return;
        }

        LicenseService licenseService = ApplicationManager.getApplication().getService(LicenseService.class);

        // Key mode leaves any stored server URL in place, while server mode stores the URL and
        // blanks the stored key.
        if (isKeyMode()) {
            licenseService.setActivationMode(LicenseService.ActivationMode.KEY);
            licenseService.setLicenseKey(licenseKeyField.getText().trim());
        } else {
            licenseService.setServerUrl(serverUrlField.getText().trim());
            licenseService.setActivationMode(LicenseService.ActivationMode.SERVER_URL);
            licenseService.setLicenseKey("");
        }

        try {
            // The check runs synchronously. false leads to a mode-specific error, and a thrown
            // exception only shows a generic error box; in both cases the dialog stays open.
            boolean success = licenseService.performLicenseCheck();

            if (!success) {
                handleLicenseCheckFailure(licenseService.getLastLicenseErrorMessage());
                return;
            }

            // Only a passing check reaches the base OK action, which closes the dialog with the OK
            // exit code.
            super.doOKAction();
        } catch (Exception e) {
            Messages.showErrorDialog(
                    text(
                            "Произошла ошибка при проверке лицензии",
                            "An error occurred while checking the license"
                    ),
                    text("Ошибка проверки лицензии", "License check error")
            );
        }
    }

    @Override
    public void show() {
        super.show();
        // Queued so that it runs after show returns; updateOkActionState skips its work if the
        // dialog has been disposed by then.
        SwingUtilities.invokeLater(this::updateOkActionState);
    }

    private void handleLicenseCheckFailure(@Nullable String serverErrorMessage) {
        if (isKeyMode()) {
            // In key mode the server's message is shown under the key field, or a generic "server
            // unavailable" text if the message is null or blank.
            showInlineFieldError(licenseKeyField, serverErrorMessage, getKeyCheckUnavailableMessage());
            return;
        }

        // In server mode the server's message gets its own error dialog, and a missing message
        // falls back to connection hints.
        if (serverErrorMessage != null && !serverErrorMessage.isBlank()) {
            LicenseErrorDialog.showError(serverErrorMessage);
            return;
        }

        LicenseErrorDialog.showError(
                text(
                        "Не удалось подключиться к серверу лицензий.\n\nПожалуйста, убедитесь что:\n- Сервер доступен и работает\n- Адрес введен правильно",
                        "Could not connect to the license server.\n\nPlease make sure that:\n- The server is available and running\n- The address is entered correctly"
                )
        );
    }

    private void updateOkActionState() {
        if (isDisposed()) {
            return;
        }

        // OK is enabled exactly when doValidate finds no problem; this reuses the same rules as
        // the activate click.
        setOKActionEnabled(doValidate() == null);
        // Any inline error is cleared on each refresh, so an error from a failed activation
        // disappears as soon as the user edits or switches mode.
        setErrorText(null);
    }

    private void showInlineFieldError(@NotNull JComponent field, @NotNull String message) {
        setErrorText(message, field);
        field.requestFocusInWindow();
    }

    private void showInlineFieldError(@NotNull JComponent field, @Nullable String message, @NotNull String fallbackMessage) {
        // A null or blank message is replaced by the fallback, so the user never sees an empty
        // error.
        String errorMessage = message == null || message.isBlank() ? fallbackMessage : message;
        showInlineFieldError(field, errorMessage);
    }

    private void clearFieldError(@NotNull JComponent field) {
        // If no validator is installed on the field, nothing happens; otherwise its shown info is
        // cleared.
        ComponentValidator.getInstance(field).ifPresent(validator -> validator.updateInfo(null));
    }

    private Dimension updateThemeImage() {
        // The light or dark image is chosen once, when the panel is built, from the current theme
        // brightness.
        String imagePath = JBColor.isBright() ? "/images/licence-img.svg" : "/images/licence-img-dark.svg";
        Icon icon = IconLoader.getIcon(imagePath, ServerInputDialog.class);

        // The height keeps the 524:204 ratio, so at scale 1 the image is 524 x 204.
        int displayWidth = ActivationDialogLayout.scale(ActivationDialogLayout.IMAGE_WIDTH);
        // displayWidth is the same scaled width, so the expression reduces to the scaled height;
        // multiplying before dividing keeps integer division from cutting the ratio.
        int displayHeight = ActivationDialogLayout.scale(ActivationDialogLayout.IMAGE_HEIGHT) * displayWidth
                / ActivationDialogLayout.scale(ActivationDialogLayout.IMAGE_WIDTH);

        // An icon with no width gets no image, but the label still reserves the full display size.
        if (icon.getIconWidth() > 0) {
            // The icon is scaled to the display width, for example a 262-wide image by a factor of
            // 2.0 to reach 524.
            double scaleFactor = (double) displayWidth / icon.getIconWidth();
            imageLabel.setIcon(IconUtil.scale(icon, scaleFactor));
        }

        Dimension imageSize = new Dimension(displayWidth, displayHeight);
        imageLabel.setPreferredSize(imageSize);
        imageLabel.setMinimumSize(imageSize);
        imageLabel.setMaximumSize(imageSize);
        return imageSize;
    }

    private void switchMode(String mode) {
        // Only the key field's validator info is cleared here, before the card switch and the
        // revalidation.
        clearFieldError(licenseKeyField);
        modeCardLayout.show(modeFieldsPanel, mode);
        updateOkActionState();
        // Focus goes to the field on the card just shown.
        if (MODE_KEY.equals(mode)) {
            licenseKeyField.requestFocusInWindow();
        } else {
            serverUrlField.requestFocusInWindow();
        }
    }

    private void doGracePeriodAction() {
        LicenseService licenseService = ApplicationManager.getApplication().getService(LicenseService.class);
        // The grace period is started before closing, so the caller sees exit code 2 only after
        // LicenseService has recorded it.
        licenseService.activateGracePeriod();

        close(GRACE_PERIOD_EXIT_CODE);
    }

    private boolean isKeyMode() {
        // The mode is read from the key radio button alone, so any state where it is unselected
        // counts as server mode.
        return keyModeButton.isSelected();
    }

    private String getKeyCheckUnavailableMessage() {
        // Separate from text() but uses the same locale test.
        return isRussian()
                ? "Сервер проверки лицензии недоступен. Повторите попытку позже."
                : "The license verification server is unavailable. Please try again later.";
    }

    /**
     * Adapts a plain Runnable to the platform document listener so that every text change in the
     * field runs it.
     */
    private static DocumentAdapter onDocumentChange(Runnable onChange) {
        return new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                onChange.run();
            }
        };
    }

    private boolean isRussian() {
        return UiLocale.isRussian();
    }

    /**
     * The locale is checked again on each call, so each label follows UiLocale at the moment it is
     * built.
     */
    private String text(String russian, String english) {
        return isRussian() ? russian : english;
    }
}
