// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A modal dialog: a center panel from createCenterPanel, an error line, then a row of buttons. */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;
    public static final String DEFAULT_ACTION = "DefaultAction";

    private final JDialog dialog = new JDialog((java.awt.Frame) null, true);
    private final JLabel errorLabel = new JLabel();
    private final Map<Action, JButton> buttons = new LinkedHashMap<>();
    /**
     * Unlike the platform's OK action, this one never sets DEFAULT_ACTION, so the root pane gets
     * no default button unless a subclass puts that value on an action.
     */
    private final Action okAction = new DialogWrapperAction("OK") {
        @Override
        protected void doAction(ActionEvent e) {
            // The platform runs doValidateAll first and stays open when it finds errors; this stub
            // calls doOKAction directly, so doValidate is never consulted.
            doOKAction();
        }
    };
    private final Action cancelAction = new DialogWrapperAction("Cancel") {
        @Override
        protected void doAction(ActionEvent e) {
            close(CANCEL_EXIT_CODE);
        }
    };
    private int exitCode = CANCEL_EXIT_CODE;
    private boolean disposed;
    private boolean sized;
    private boolean crossClosesWindow = true;

    protected DialogWrapper(@Nullable Project project) {
        // The project is ignored here, whereas the platform uses it to pick the dialog's parent
        // window.
        this(true);
    }

    protected DialogWrapper(boolean canBeParent) {
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (DialogWrapper.this.crossClosesWindow) {
                    close(CANCEL_EXIT_CODE);
                }
            }
        });
        errorLabel.setForeground(Color.RED);
        errorLabel.setBorder(new EmptyBorder(4, 20, 4, 20));
        errorLabel.setVisible(false);
    }

    protected abstract @Nullable JComponent createCenterPanel();

    protected Action @NotNull [] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected void init() {
        JPanel content = new JPanel(new BorderLayout());
        JComponent center = createCenterPanel();
        if (center != null) {
            content.add(center, BorderLayout.CENTER);
        }
        List<JButton> rightButtons = new ArrayList<>();
        for (Action action : createActions()) {
            JButton button = new JButton(action);
            buttons.put(action, button);
            rightButtons.add(button);
            if (Boolean.TRUE.equals(action.getValue(DEFAULT_ACTION))) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        JPanel south = new JPanel(new BorderLayout());
        south.add(errorLabel, BorderLayout.NORTH);
        south.add(createSouthPanel(List.of(), rightButtons, false), BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
    }

    /** One row with the buttons as its direct children, the left side first. */
    protected @NotNull JPanel createSouthPanel(@NotNull List<? extends JButton> leftSideButtons,
                                               @NotNull List<? extends JButton> rightSideButtons,
                                               boolean addHelpToLeftSide) {
        // All buttons share one right-aligned row, and addHelpToLeftSide is ignored; the platform
        // places left-side buttons at the left edge.
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        leftSideButtons.forEach(row::add);
        rightSideButtons.forEach(row::add);
        return row;
    }

    protected @Nullable ValidationInfo doValidate() {
        return null;
    }

    protected void doOKAction() {
        if (okAction.isEnabled()) {
            close(OK_EXIT_CODE);
        }
    }

    public @NotNull Action getOKAction() {
        return okAction;
    }

    public @NotNull Action getCancelAction() {
        return cancelAction;
    }

    public void setOKActionEnabled(boolean enabled) {
        okAction.setEnabled(enabled);
    }

    protected @Nullable JButton getButton(@NotNull Action action) {
        return buttons.get(action);
    }

    public void setErrorText(@Nullable String text) {
        errorLabel.setText(text);
        errorLabel.setVisible(text != null);
    }

    public void setErrorText(@Nullable String text, @Nullable JComponent component) {
        // The component is ignored here; the platform also marks that component as the one in
        // error.
        setErrorText(text);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setModal(boolean modal) {
        dialog.setModal(modal);
    }

    public void setSize(int width, int height) {
        dialog.setSize(width, height);
        sized = true;
    }

    public void setCrossClosesWindow(boolean crossClosesWindow) {
        this.crossClosesWindow = crossClosesWindow;
    }

    public JRootPane getRootPane() {
        return dialog.getRootPane();
    }

    /** Shows the dialog; a modal one returns once it is closed. */
    public void show() {
        if (!sized) {
            dialog.pack();
        }
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public int getExitCode() {
        return exitCode;
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        disposed = true;
        dialog.dispose();
    }

    public boolean isDisposed() {
        return disposed;
    }

    protected abstract class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(@NotNull String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }
}
