/*
 * Loads the makefile generator's test project in place from the test resources, gives its active
 * configuration a header value and asks the debugger's action handler factory to program it with a
 * plain program-target event. The factory must first accept the event type for that configuration;
 * the handler it then creates is initialised with the event and executed. A listener logs each
 * start as 0 and each finish as its return code, so the test passes only when the handler finishes
 * once with -3 and never reports a start.
 */
package com.microchip.mplab.debugger.mdb.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionHandler;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.netbeans.modules.nativeexecution.api.ExecutionListener;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.windows.InputOutput;

/**
 * The debugger's action handler refuses to program a project plainly (not for debugging) while its
 * active configuration names a debug header.
 */
class MdbActionHandlerTest {

    @Test
    void plainProgramWithADebugHeaderIsRefused() throws Exception {
        // The resource URL becomes a File; its parent's parent is the project folder that holds
        // nbproject.
        File xml = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI());
        FileObject dir = FileUtil.toFileObject(xml.getParentFile().getParentFile());
        // The project state callbacks do nothing, so changes to the loaded project raise no
        // notifications.
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(dir, new ProjectState() {
            @Override
            public void markModified() {
            }

            @Override
            public void notifyDeleted() {
            }
        });
        MakeConfiguration conf = project.getActiveConfiguration();
        // The event below carries this same configuration object, so the handler sees the header
        // set here.
        conf.getHeader().setValue("AC162050");

        ProjectActionEvent pae = new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.PROGRAM_TARGET, "program",
                null, conf, new RunProfile(dir.getPath()), false, false);
        // Checking canHandle first makes sure the result below comes from the handler itself and
        // not from the factory declining this event type.
        assertTrue(new MdbActionHandlerFactory().canHandle(pae.getType(), conf));
        ProjectActionHandler handler = new MdbActionHandlerFactory().createHandler();
        handler.init(pae);
        List<Integer> codes = new ArrayList<>();
        handler.addExecutionListener(new ExecutionListener() {
            @Override
            public void executionStarted(int pid) {
                // A start would add a 0 before the finish code and make the list differ from the
                // expected one.
                codes.add(0);
            }

            @Override
            public void executionFinished(int rc) {
                codes.add(rc);
            }
        });
        // The assertion follows directly, so the listener calls must have been made by the time
        // execute returns.
        handler.execute(InputOutput.NULL);
        assertEquals(List.of(-3), codes);
    }
}
