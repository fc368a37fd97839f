// Stand-in for the IntelliJ Platform: a plain replacement that lets the plugin run here.
package com.intellij.openapi.project.ex;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public final class ProjectManagerEx {
    private static final ProjectManagerEx INSTANCE = new ProjectManagerEx();
    private final List<Project> openProjects = new CopyOnWriteArrayList<>();

    public static @NotNull ProjectManagerEx getInstanceEx() {
        return INSTANCE;
    }

    /** Opens a project named after the folder; used by the stand-in's launcher. */
    public @NotNull Project openProject(@NotNull String name) {
        Project project = () -> name;
        openProjects.add(project);
        System.out.println("Project opened: " + name);
        return project;
    }

    /**
     * checkCanClose is ignored and true is always returned, unlike the platform.
     */
    public boolean closeAndDisposeAllProjects(boolean checkCanClose) {
        for (Project project : openProjects) {
            openProjects.remove(project);
            System.out.println("Project closed: " + project.getName());
        }
        return true;
    }
}
