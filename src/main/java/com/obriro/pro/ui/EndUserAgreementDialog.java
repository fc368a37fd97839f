/*
 * Shows the end-user license agreement, read from an RTF classpath resource, in a modal read-only
 * dialog with a single Continue button. The constructor sets a title localized through UiLocale
 * and then calls init(), which builds the center panel through createCenterPanel.
 * createCenterPanel loads the resource and renders it. When the resource is missing or cannot be
 * read, the failure is logged and a plain-text message is shown instead. Continue closes the
 * dialog with OK_EXIT_CODE.
 */
package com.obriro.pro.ui;

import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EndUserAgreementDialog extends DialogWrapper {
  private static final Logger LOG = Logger.getInstance(EndUserAgreementDialog.class);
  /**
   * The leading slash makes getResourceAsStream resolve the path from the classpath root.
   */
  private static final String RESOURCE_PATH = "/eua/ideEua.rtf";

  public EndUserAgreementDialog() {
    super((Project) null);
    final String product = ApplicationNamesInfo.getInstance().getFullProductName();
    setTitle(UiLocale.isRussian() ? "Пользовательское соглашение " + product : product + " End-User License Agreement");
    setModal(true);
    init();
    // Called after init(), once the content exists, so this size is applied to the built dialog.
    setSize(JBUI.scale(600), JBUI.scale(460));
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    final JTextPane viewer = createRtfEditorPane(loadAgreementRtf());
    viewer.setEditable(false);
    viewer.setBorder(JBUI.Borders.empty(30, 30, 30, 60));
    // Puts the caret at the start so the scroll view opens at the top of the text.
    viewer.setCaretPosition(0);

    final JBScrollPane scrollPane = new JBScrollPane(viewer,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(JBUI.Borders.empty());
    scrollPane.setPreferredSize(new Dimension(JBUI.scale(600), JBUI.scale(356)));

    final JPanel center = new JPanel(new BorderLayout());
    center.add(scrollPane, BorderLayout.CENTER);
    return center;
  }

  @Override
  protected Action @NotNull [] createActions() {
    Action continueAction = new DialogWrapperAction(text("Продолжить", "Continue")) {
      {
        // Marking it the default action lets Enter trigger Continue.
        putValue(DEFAULT_ACTION, Boolean.TRUE);
      }

      @Override
      protected void doAction(final ActionEvent e) {
        close(OK_EXIT_CODE);
      }
    };
    return new Action[]{continueAction};
  }

  private static @NotNull JTextPane createRtfEditorPane(final @Nullable String rtfText) {
    final JTextPane pane = new JTextPane();
    pane.setContentType("text/rtf");
    pane.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
    pane.setEditorKit(new RTFEditorKit());

    // Covers both failure cases, since loadAgreementRtf returns null for a missing resource or a
    // read error, plus an empty file.
    if (rtfText == null || rtfText.isBlank()) {
      // Switching to text/plain installs a plain editor kit, so the fallback message shows
      // verbatim.
      pane.setContentType("text/plain");
      pane.setText(textFallback());
      return pane;
    }

    pane.setText(rtfText);
    final StyledDocument doc = pane.getStyledDocument();
    final int len = doc.getLength();
    // Replaces the RTF character formatting with an empty attribute set so the text uses the
    // pane's defaults. For a length of 10, offsets 0 to 8 are reset and the last character is left
    // alone. For a length of 1, maxOffset is 0 and nothing is reset.
    final int maxOffset = Math.max(0, len - 1);
    if (maxOffset > 0) {
      doc.setCharacterAttributes(0, maxOffset, new SimpleAttributeSet(), true);
    }
    return pane;
  }

  private static @Nullable String loadAgreementRtf() {
    try (InputStream stream = EndUserAgreementDialog.class.getResourceAsStream(RESOURCE_PATH)) {
      if (stream == null) {
        LOG.warn("End-User License Agreement resource not found: " + RESOURCE_PATH);
        return null;
      }
      // ISO-8859-1 maps each byte to exactly one char, so the RTF bytes reach the parser
      // unchanged.
      return new String(stream.readAllBytes(), StandardCharsets.ISO_8859_1);
    } catch (IOException ex) {
      LOG.warn("Failed to load End-User License Agreement", ex);
      return null;
    }
  }

  private static @NotNull String textFallback() {
    return UiLocale.isRussian()
      ? "Не удалось загрузить текст пользовательского соглашения."
      : "Failed to load the End-User License Agreement text.";
  }

  private static @NotNull String text(final @NotNull String russian, final @NotNull String english) {
    return UiLocale.isRussian() ? russian : english;
  }
}
