/*
 * Holds four settings of a makefile-built configuration as StringConfiguration objects with no
 * master, so each reads its default until a caller sets it through the object its getter returns;
 * the owning MakeConfiguration is kept only to be handed back.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * The settings of a configuration built by the user's own makefile: the folder the build runs
 * in, its build command and its output.
 */
public class MakefileConfiguration {

    private final MakeConfiguration makeConfiguration;
    private final StringConfiguration buildCommandWorkingDir = new StringConfiguration(null, ".");
    private final StringConfiguration buildCommand = new StringConfiguration(null, "${MAKE} -f Makefile");
    private final StringConfiguration cleanCommand = new StringConfiguration(null, "${MAKE} -f Makefile clean");
    /**
     * An empty default means no output is named until one is set.
     */
    private final StringConfiguration output = new StringConfiguration(null, "");

    public MakefileConfiguration(MakeConfiguration makeConfiguration) {
        this.makeConfiguration = makeConfiguration;
    }

    public MakeConfiguration getMakeConfiguration() {
        return makeConfiguration;
    }

    public StringConfiguration getBuildCommandWorkingDir() {
        return buildCommandWorkingDir;
    }

    /**
     * Gives the resolved folder rather than the setting object: "." until setValue gives another.
     */
    public String getBuildCommandWorkingDirValue() {
        return buildCommandWorkingDir.getValue();
    }

    public StringConfiguration getBuildCommand() {
        return buildCommand;
    }

    public StringConfiguration getCleanCommand() {
        return cleanCommand;
    }

    public StringConfiguration getOutput() {
        return output;
    }
}
