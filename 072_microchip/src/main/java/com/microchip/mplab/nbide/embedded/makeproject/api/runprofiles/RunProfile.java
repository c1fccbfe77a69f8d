package com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.IntConfiguration;

import org.netbeans.modules.cnd.api.xml.XMLDecoder;
import org.netbeans.modules.cnd.api.xml.XMLEncoder;

/**
 * How a configuration's image is run: its run folder, the console it runs in (0 the IDE's output
 * window, 2 an outside terminal) and that terminal's program.
 */
public class RunProfile implements ConfigurationAuxObject {

    public static final String PROFILE_ID = "runprofile"; // NOI18N

    private final String runDirectory;
    /**
     * Its own item with no master, starting at console type 0 (the output window).
     */
    private final IntConfiguration consoleType = new IntConfiguration(null, 0);
    private int buildPlatform;
    private boolean buildFirst = true;
    private boolean changed;

    /**
     * runDirectory: the folder the image runs in (the project folder).
     */
    public RunProfile(String runDirectory) {
        this.runDirectory = runDirectory;
    }

    /**
     * A profile kept with a configuration (an aux object) for a build platform.
     */
    public RunProfile(String runDirectory, int buildPlatform) {
        this(runDirectory);
        this.buildPlatform = buildPlatform;
    }

    /**
     * Whether the image is built before it is run (false for a project made from an image).
     */
    public boolean getBuildFirst() {
        return buildFirst;
    }

    public void setBuildFirst(boolean buildFirst) {
        // Only a real change marks the profile changed.
        if (this.buildFirst != buildFirst) {
            this.buildFirst = buildFirst;
            changed = true;
        }
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getId() {
        return PROFILE_ID;
    }

    @Override
    public boolean shared() {
        return false;
    }

    /**
     * Run profiles are only written (the reader makes a new one for each configuration).
     */
    @Override
    public XMLDecoder getXMLDecoder() {
        return null;
    }

    @Override
    public XMLEncoder getXMLEncoder() {
        // Each call makes a new encoder, and the encoder reads the fields when it runs, not when
        // it is made.
        return xes -> {
            xes.elementOpen(PROFILE_ID);
            xes.element("rundir", runDirectory); // NOI18N
            xes.element("buildfirst", String.valueOf(buildFirst)); // NOI18N
            // Written as the number, e.g. "0" or "2".
            xes.element("console-type", String.valueOf(consoleType.getValue())); // NOI18N
            xes.elementClose(PROFILE_ID);
        };
    }

    @Override
    public boolean hasChanged() {
        return changed;
    }

    @Override
    public void markChanged() {
        changed = true;
    }

    @Override
    public void clearChanged() {
        changed = false;
    }

    @Override
    public void assign(ConfigurationAuxObject other) {
        // Throws ClassCastException unless other is a RunProfile. Copies only buildFirst and the
        // console type. runDirectory and buildPlatform stay as they are, and changed is not set.
        RunProfile p = (RunProfile) other;
        buildFirst = p.buildFirst;
        consoleType.setValue(p.consoleType.getValue());
    }

    @Override
    public RunProfile clone(Configuration conf) {
        // The configuration is not used. The copy keeps this profile's run folder and build
        // platform.
        RunProfile p = new RunProfile(runDirectory, buildPlatform);
        p.assign(this);
        return p;
    }

    public String getRunDirectory() {
        return runDirectory;
    }

    public IntConfiguration getConsoleType() {
        return consoleType;
    }

    /**
     * The terminal program for console type 2: none is chosen, so null (the system's default).
     */
    public String getTerminalPath() {
        return null;
    }
}
