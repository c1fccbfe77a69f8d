package com.microchip.mplab.nbide.embedded.makeproject.api;

/**
 * What another project of the workspace builds for this one (a library it links, an image it
 * loads): where the project is, with which configuration, how it is built and cleaned, and its
 * output files.
 */
public class MakeArtifact {

    private String projectLocation;
    private String workingDirectory;
    private final String configurationName;
    private final String output;
    private final String debuggableOutput;
    /**
     * A new artifact is built and cleaned with the project until setBuild(false).
     */
    private boolean build = true;

    /**
     * output and debuggableOutput are relative to the project's folder.
     */
    public MakeArtifact(String projectLocation, String configurationName, String output, String debuggableOutput) {
        this.projectLocation = projectLocation;
        // The working directory is copied once, so a later setProjectLocation does not move it.
        this.workingDirectory = projectLocation;
        this.configurationName = configurationName;
        this.output = output;
        this.debuggableOutput = debuggableOutput;
    }

    public String getProjectLocation() {
        return projectLocation;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    /**
     * Whether the project is built (and cleaned) with this one.
     */
    public boolean getBuild() {
        return build;
    }

    public void setBuild(boolean build) {
        this.build = build;
    }

    public void setProjectLocation(String projectLocation) {
        this.projectLocation = projectLocation;
    }

    /**
     * The folder the project's make runs in: the project's location until set.
     */
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public String getOutput() {
        return output;
    }

    /**
     * The loadable file is the output itself, with no further conversion step.
     */
    public String getFinalLoadableFile() {
        return output;
    }

    public String getDebuggableFile(boolean isDebug) {
        // A production image has no separate debug file, so the plain output is returned.
        return isDebug ? debuggableOutput : output;
    }

    public String getBuildCommand() {
        // For configuration "default" this gives "${MAKE} -f Makefile CONF=default"; ${MAKE} is
        // not expanded here.
        return "${MAKE} -f Makefile CONF=" + configurationName;
    }

    /**
     * The build command for a debug or a production image.
     */
    public String getBuildCommand(boolean isDebug) {
        // A debug build only adds TYPE_IMAGE=DEBUG_RUN to the production command.
        return isDebug ? "${MAKE} -f Makefile CONF=" + configurationName + " TYPE_IMAGE=DEBUG_RUN" : getBuildCommand();
    }

    public String getCleanCommand() {
        return "${MAKE} -f Makefile CONF=" + configurationName + " clean";
    }
}
