package com.microchip.mplab.nbide.embedded.makeproject.api;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;

import java.util.Collections;
import java.util.List;

import org.netbeans.api.project.Project;

/**
 * An action run on a project (for example "Load" or "Upload"): its kind, the image it works on,
 * the configuration and run profile, and whether it was for a debug image.
 */
public class ProjectActionEvent {

    /**
     * The kind of an action.
     */
    public interface Type {
    }

    /**
     * ProjectActionSupport carries out LOAD itself; every other type goes to a
     * ProjectActionHandlerFactory.
     */
    public enum PredefinedType implements Type {
        RUN,
        DEBUG,
        DEBUG_LAUNCH,
        DEBUG_STEPINTO,
        LOAD,
        DOWNLOAD_IMAGE,
        UPLOAD_IMAGE,
        PROGRAM_TARGET,
        READ_CONFIG_MEMORY,
        READ_EXECUTION_MEMORY
    }

    private final Project project;
    private final Type type;
    private final String actionName;
    private final String executable;
    private final MakeConfiguration configuration;
    private final RunProfile profile;
    private final boolean debug;
    /**
     * Stays null until setLoadableFiles is called; getLoadableFiles then falls back to the
     * executable.
     */
    private List<String> loadableFiles;
    private List<String> debuggableFiles;

    /**
     * wait tells whether the caller waits for the action to end; nothing reads it back.
     */
    public ProjectActionEvent(Project project, Type type, String actionName, String executable,
            MakeConfiguration configuration, RunProfile profile, boolean debug, boolean wait) {
        this.project = project;
        this.type = type;
        this.actionName = actionName;
        this.executable = executable;
        this.configuration = configuration;
        this.profile = profile;
        this.debug = debug;
    }

    public Project getProject() {
        return project;
    }

    public Type getType() {
        return type;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * The image the action works on.
     */
    public String getExecutable() {
        return executable;
    }

    public MakeConfiguration getConfiguration() {
        return configuration;
    }

    public RunProfile getProfile() {
        return profile;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The images a load loads, in order: the executable alone until set.
     */
    public List<String> getLoadableFiles() {
        // The fallback is a one-element unmodifiable list, so callers must not add to what they
        // get back.
        return loadableFiles != null ? loadableFiles : Collections.singletonList(executable);
    }

    public void setLoadableFiles(List<String> loadableFiles) {
        // The caller's list is kept as it is, so later changes to it show through. Passing null
        // brings back the fallback to the executable alone.
        this.loadableFiles = loadableFiles;
    }

    /**
     * Those of the loadable files the debugger reads (ELF and COFF images).
     */
    public void setDebuggableFiles(List<String> debuggableFiles) {
        this.debuggableFiles = debuggableFiles;
    }
}
