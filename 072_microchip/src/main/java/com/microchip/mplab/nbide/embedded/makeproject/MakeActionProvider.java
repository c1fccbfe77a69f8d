package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.actions.DebugBuildMainProjectAction;
import com.microchip.mplab.nbide.embedded.makeproject.api.actions.DebugRebuildMainProjectAction;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationMakefileWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

/**
 * Build, Clean, Clean and Build and Make and Program Device of the active configuration: writes the configuration's
 * makefiles, then runs the project makefile (`make -f <projectmakefile> CONF=<conf> build|clean`)
 * in the project folder, its output in the output window; a build's production image is then
 * loaded into the project's device. Debug and Debug Launch build the debug image
 * (TYPE_IMAGE=DEBUG_RUN; a prebuilt-image configuration's image is taken as it is), then hand the
 * load of that image and the debug action to ProjectActionSupport, whose handlers start the session.
 * Build (and Clean and Build) for Debugging make the debug image only. A prebuilt-image
 * configuration's Build loads its image as it is.
 */
public class MakeActionProvider implements ActionProvider {

    private static final String COMMAND_DEBUG_LAUNCH = "debug_launch"; // NOI18N
    private static final String COMMAND_PRODUCTION_PROGRAM = "production_program"; // NOI18N
    private static final String[] SUPPORTED = {COMMAND_BUILD, COMMAND_CLEAN, COMMAND_REBUILD, COMMAND_DEBUG, COMMAND_DEBUG_LAUNCH, COMMAND_PRODUCTION_PROGRAM,
        DebugBuildMainProjectAction.COMMAND, DebugRebuildMainProjectAction.COMMAND};
    private static final RequestProcessor RP = new RequestProcessor(MakeActionProvider.class);

    private final MakeProject project;

    public MakeActionProvider(MakeProject project) {
        this.project = project;
    }

    @Override
    public String[] getSupportedActions() {
        // A copy, so callers cannot change the supported list.
        return SUPPORTED.clone();
    }

    @Override
    public boolean isActionEnabled(String command, Lookup context) {
        // invokeAction dereferences the active configuration, so actions stay disabled without
        // one.
        return Arrays.asList(SUPPORTED).contains(command) && getBook().getActiveConfiguration() != null;
    }

    @Override
    public void invokeAction(final String command, Lookup context) {
        // Runs on a request processor, because make blocks until it exits.
        RP.post(new Runnable() {
            @Override
            public void run() {
                if (COMMAND_DEBUG.equals(command) || COMMAND_DEBUG_LAUNCH.equals(command)) {
                    // a prebuilt image is loaded as it is
                    if (getBook().getActiveConfiguration().isPrebuiltImageConfiguration() || runTargets(new String[]{"build"}, true) == 0) {
                        debug(COMMAND_DEBUG.equals(command) ? ProjectActionEvent.PredefinedType.DEBUG : ProjectActionEvent.PredefinedType.DEBUG_LAUNCH, true);
                    }
                } else if (COMMAND_PRODUCTION_PROGRAM.equals(command)) {
                    // Make and Program Device: the production image, programmed by the project's tool
                    if (getBook().getActiveConfiguration().isPrebuiltImageConfiguration() || runTargets(new String[]{"build"}, false) == 0) {
                        debug(ProjectActionEvent.PredefinedType.RUN, false);
                    }
                } else if (DebugBuildMainProjectAction.COMMAND.equals(command)) {
                    runTargets(new String[]{"build"}, true);
                } else if (DebugRebuildMainProjectAction.COMMAND.equals(command)) {
                    runTargets(new String[]{"clean", "build"}, true);
                } else if (getBook().getActiveConfiguration().isPrebuiltImageConfiguration()) {
                    if (!COMMAND_CLEAN.equals(command)) {
                        load(); // nothing to make: the image is loaded as it is
                    }
                } else if (runTargets(COMMAND_REBUILD.equals(command) ? new String[]{"clean", "build"} : new String[]{command}, false) == 0
                        && !COMMAND_CLEAN.equals(command) && !getBook().getActiveConfiguration().isLibraryConfiguration()) {
                    load(); // a library's archive is no image to load
                }
            }
        });
    }

    /**
     * Runs the targets one after the other in a tab of the output window; stops at the first
     * that fails. With debug, make builds the debug image. Returns make's exit code.
     */
    int runTargets(String[] targets, boolean debug) {
        MakeConfigurationBook book = getBook();
        MakeConfiguration conf = book.getActiveConfiguration();
        // getIO with false reuses the tab of the same name, and out.reset() clears it before each
        // run.
        InputOutput io = IOProvider.getDefault().getIO(project.getName() + " (" + String.join(", ", targets) + ")", false);
        io.select();
        OutputWriter out = io.getOut();
        OutputWriter err = io.getErr();
        int rc = 0;
        try {
            out.reset();
            // The makefiles are written once for all targets. If this throws, no target runs and
            // -1 is returned.
            new ConfigurationMakefileWriter(book, Collections.singletonList(conf)).write();
            for (String target : targets) {
                List<String> command = new ArrayList<>(Arrays.asList("make", "-f", book.getProjectMakefileName(), "CONF=" + conf.getName()));
                if (debug) {
                    command.add("TYPE_IMAGE=DEBUG_RUN");
                }
                command.add(target);
                ProcessBuilder pb = new ProcessBuilder(command);
                pb.directory(new File(book.getBaseDir()));
                // stderr is merged into stdout, so that one reader drains all output in order and
                // make cannot block on a full error pipe.
                pb.redirectErrorStream(true);
                out.println(String.join(" ", pb.command()));
                Process p = pb.start();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // Read to the end before waitFor(), so the child never stalls on a full pipe.
                    while ((line = in.readLine()) != null) {
                        out.println(line);
                    }
                }
                rc = p.waitFor();
                if (rc != 0) {
                    err.println(target.toUpperCase() + " FAILED (exit value " + rc + ")");
                    // The finally block still closes both writers on this early return.
                    return rc;
                }
                out.println(target.toUpperCase() + " SUCCESSFUL");
            }
        } catch (Exception ex) {
            err.println(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            // -1 marks a failure to start or wait for make, as opposed to make's own exit code.
            rc = -1;
        } finally {
            out.close();
            err.close();
        }
        return rc;
    }

    /**
     * Loads the active configuration's debug (or production) image into the project's device and
     * starts the action (a session, or the programming, through the registered handler factory)
     * on it.
     */
    void debug(ProjectActionEvent.Type type, boolean debug) {
        MakeConfiguration conf = getBook().getActiveConfiguration();
        RunProfile profile = new RunProfile(getBook().getBaseDir());
        String name = project.getName() + (debug ? " (debug)" : " (program)");
        String image = image(debug);
        // The LOAD event comes first in the array, ahead of the action on the same image.
        ProjectActionSupport.getInstance().fireActionPerformed(new ProjectActionEvent[]{
            new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, name, image, conf, profile, debug, false),
            new ProjectActionEvent(project, type, name, image, conf, profile, debug, false)});
    }

    /**
     * Loads the active configuration's production image into the project's device, as a build
     * leaves it.
     */
    void load() {
        ProjectActionSupport.getInstance().fireActionPerformed(new ProjectActionEvent[]{
            new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, project.getName() + " (load)", image(false),
                    getBook().getActiveConfiguration(), new RunProfile(getBook().getBaseDir()), false, false)});
    }

    /**
     * The path of the active configuration's debug or production image (a user-makefile
     * configuration's: the image its makefile builds).
     */
    String image(boolean debug) {
        MakeConfigurationBook book = getBook();
        MakeConfiguration conf = book.getActiveConfiguration();
        // A user-makefile configuration names its images directly. Otherwise the output pattern's
        // macros are expanded for the debug or production image.
        File image = new File(conf.isUserMakefileConfiguration() ? (debug ? conf.getDebugImageName() : conf.getImageName()).getValue()
                : conf.expandMacros(conf.getOutputFilePattern(), debug));
        // A relative path is resolved against the project folder. For example, "dist/x.hex"
        // becomes "<baseDir>/dist/x.hex".
        return (image.isAbsolute() ? image : new File(book.getBaseDir(), image.getPath())).getPath();
    }

    private MakeConfigurationBook getBook() {
        return project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
    }
}
