// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.idea;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.plugins.DynamicPluginListener;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.Messages;
import com.obriro.pro.ui.EndUserAgreementDialog;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The launcher: does for the plugin what the IDE does. It loads the plugins, opens the frame with
 * its File and Help menus and event log, then opens a project and runs the startup activities.
 */
public final class Main {
    private final ApplicationImpl application;
    private final JTextArea eventLog = new JTextArea();

    private Main(ApplicationImpl application) {
        this.application = application;
    }

    public static void main(String[] args) throws Exception {
        ApplicationImpl application = new ApplicationImpl(false);
        ApplicationManager.setApplication(application);
        PluginManagerCore.loadPlugins(Main.class.getClassLoader());
        Main main = new Main(application);
        SwingUtilities.invokeAndWait(main::createFrame);
        System.out.println("Settings folder: " + PathManager.getConfigDir());

        for (AppLifecycleListener listener : PluginManagerCore.listeners(AppLifecycleListener.class)) {
            listener.appFrameCreated(List.of(args));
        }
        Path workingFolder = Path.of("").toAbsolutePath().getFileName();
        Project project = ProjectManagerEx.getInstanceEx().openProject(workingFolder == null ? "project" : workingFolder.toString());
        for (Object activity : PluginManagerCore.instances(PluginManagerCore.EXTENSION, "com.intellij.postStartupActivity")) {
            application.executeOnPooledThread(() -> ((StartupActivity) activity).runActivity(project));
        }
    }

    private void createFrame() {
        // Plain fonts, as the platform's look and feel has.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        JFrame frame = new JFrame(ApplicationNamesInfo.getInstance().getFullProductName());
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                application.exit();
            }
        });

        JMenu file = new JMenu("File");
        file.add(item("Install Plugin from Disk…", () -> installPlugin(frame)));
        file.add(item("Exit", application::exit));

        JMenu help = new JMenu("Help");
        for (AnAction action : PluginManagerCore.actions("HelpMenu", AnAction.class)) {
            Presentation presentation = new Presentation();
            // Each action gets a fresh Presentation, so the item's text comes only from what
            // update puts there, and an action whose update sets no text shows a blank item. The
            // platform starts from the text that plugin.xml gives the action.
            JMenuItem item = item("", () -> action.actionPerformed(new AnActionEvent(presentation)));
            help.addMenuListener(new MenuListener() {
                @Override
                public void menuSelected(MenuEvent e) {
                    // Here update always runs on the event dispatch thread when the menu opens,
                    // whatever getActionUpdateThread returns. The platform runs the update of BGT
                    // actions off that thread.
                    action.update(new AnActionEvent(presentation));
                    item.setText(presentation.getText());
                }

                @Override
                public void menuDeselected(MenuEvent e) {
                }

                @Override
                public void menuCanceled(MenuEvent e) {
                }
            });
            help.add(item);
        }
        help.add(item("End-User License Agreement", () -> new EndUserAgreementDialog().show()));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(file);
        menuBar.add(help);
        frame.setJMenuBar(menuBar);

        eventLog.setEditable(false);
        frame.add(new JScrollPane(eventLog), BorderLayout.CENTER);
        Notifications.Bus.eventLog = line -> SwingUtilities.invokeLater(() -> eventLog.append(line + "\n"));
        frame.setSize(800, 500);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private static JMenuItem item(String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        return item;
    }

    /** Copies a folder holding META-INF/plugin.xml into the plugins folder and loads it. */
    private void installPlugin(JFrame frame) {
        JFileChooser chooser = new JFileChooser();
        // Only an unpacked folder can be installed here; the platform's Install Plugin from Disk
        // takes a zip or jar file.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        Path source = chooser.getSelectedFile().toPath();
        if (!Files.isRegularFile(source.resolve("META-INF/plugin.xml"))) {
            Messages.showErrorDialog("The folder has no META-INF/plugin.xml: " + source, "Install Plugin from Disk");
            return;
        }
        try {
            Path target = PluginManagerCore.pluginsDir().resolve(source.getFileName().toString());
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : paths.toList()) {
                    Path copy = target.resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(path, copy);
                    }
                }
            }
            IdeaPluginDescriptor plugin = PluginManagerCore.loadPlugin(target, Main.class.getClassLoader());
            eventLog.append("Plugin installed: " + plugin.getName() + " (" + plugin.getPluginId() + ")\n");
            System.out.println("Plugin installed: " + plugin.getPluginId());
            if (plugin.isEnabled()) {
                for (DynamicPluginListener listener : PluginManagerCore.listeners(DynamicPluginListener.class)) {
                    listener.pluginLoaded(plugin);
                }
            }
        } catch (IOException e) {
            Messages.showErrorDialog("Cannot install the plugin: " + e, "Install Plugin from Disk");
        }
    }
}
