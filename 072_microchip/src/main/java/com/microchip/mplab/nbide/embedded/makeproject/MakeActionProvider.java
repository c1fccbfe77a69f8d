package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationMakefileWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.netbeans.spi.project.ActionProvider;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

/**
 * Build, Clean and Clean and Build of the active configuration: writes the configuration's
 * makefiles, then runs the project makefile (`make -f <projectmakefile> CONF=<conf> build|clean`)
 * in the project folder, its output in the output window.
 */
public class MakeActionProvider implements ActionProvider {

    private static final String[] SUPPORTED = {COMMAND_BUILD, COMMAND_CLEAN, COMMAND_REBUILD};
    private static final RequestProcessor RP = new RequestProcessor(MakeActionProvider.class);

    private final MakeProject project;

    public MakeActionProvider(MakeProject project) {
        this.project = project;
    }

    @Override
    public String[] getSupportedActions() {
        return SUPPORTED.clone();
    }

    @Override
    public boolean isActionEnabled(String command, Lookup context) {
        return Arrays.asList(SUPPORTED).contains(command) && getBook().getActiveConfiguration() != null;
    }

    @Override
    public void invokeAction(final String command, Lookup context) {
        RP.post(new Runnable() {
            @Override
            public void run() {
                runTargets(COMMAND_REBUILD.equals(command) ? new String[]{"clean", "build"} : new String[]{command});
            }
        });
    }

    /**
     * Runs the targets one after the other in a tab of the output window; stops at the first
     * that fails. Returns make's exit code.
     */
    int runTargets(String[] targets) {
        MakeConfigurationBook book = getBook();
        MakeConfiguration conf = book.getActiveConfiguration();
        InputOutput io = IOProvider.getDefault().getIO(project.getName() + " (" + String.join(", ", targets) + ")", false);
        io.select();
        OutputWriter out = io.getOut();
        OutputWriter err = io.getErr();
        int rc = 0;
        try {
            out.reset();
            new ConfigurationMakefileWriter(book, Collections.singletonList(conf)).write();
            for (String target : targets) {
                ProcessBuilder pb = new ProcessBuilder("make", "-f", book.getProjectMakefileName(), "CONF=" + conf.getName(), target);
                pb.directory(new File(book.getBaseDir()));
                pb.redirectErrorStream(true);
                out.println(String.join(" ", pb.command()));
                Process p = pb.start();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        out.println(line);
                    }
                }
                rc = p.waitFor();
                if (rc != 0) {
                    err.println(target.toUpperCase() + " FAILED (exit value " + rc + ")");
                    return rc;
                }
                out.println(target.toUpperCase() + " SUCCESSFUL");
            }
        } catch (Exception ex) {
            err.println(ex.getMessage() != null ? ex.getMessage() : ex.toString());
            rc = -1;
        } finally {
            out.close();
            err.close();
        }
        return rc;
    }

    private MakeConfigurationBook getBook() {
        return project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
    }
}
