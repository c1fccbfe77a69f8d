/*
 * Fires a load-then-debug sequence at an image path that holds no file, then a second, one-action
 * sequence whose only role is to show that the first is over. Listeners on the shared
 * ProjectActionSupport record which named actions were performed. The checks are that only the
 * load was recorded and that the debugger manager holds no session.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A project action sequence stops at an action that fails: an image that can't be loaded starts no
 * debug session.
 */
class ProjectActionSupportTest {

    @Test
    void aFailedLoadStopsTheSequence() throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        File xml = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI());
        FileObject dir = FileUtil.toFileObject(xml.getParentFile().getParentFile());
        // A project state that ignores changes and deletion.
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(dir, new ProjectState() {
            @Override
            public void markModified() {
            }

            @Override
            public void notifyDeleted() {
            }
        });
        // No file is written at dist/none.elf, so the load has nothing to read.
        String missing = new File(dir.getPath(), "dist/none.elf").getPath();
        RunProfile profile = new RunProfile(dir.getPath());
        // A CopyOnWriteArrayList, since listeners may be called on another thread while the test
        // later reads the list.
        List<Object> performed = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // Listeners are keyed by action name: this one records load and debug, and the next counts
        // down when after arrives.
        ProjectActionSupport.getInstance().addProjectActionEventListener(what -> performed.add(what), new String[]{"load", "debug"});
        ProjectActionSupport.getInstance().addProjectActionEventListener(what -> done.countDown(), new String[]{"after"});

        ProjectActionEvent load = new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, "load", missing,
                project.getActiveConfiguration(), profile, true, false);
        ProjectActionSupport.getInstance().fireActionPerformed(new ProjectActionEvent[]{load,
            new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.DEBUG, "debug", missing, project.getActiveConfiguration(), profile, true, false)});
        // the actions run one sequence after the other: when the next sequence starts, the first is over
        ProjectActionSupport.getInstance().fireActionPerformed(new ProjectActionEvent[]{
            new ProjectActionEvent(project, ProjectActionEvent.PredefinedType.LOAD, "after", missing, project.getActiveConfiguration(), profile, true, false)});
        // Sequences run one after another, so once after arrives the first sequence is over and
        // performed can be checked; the wait is capped at 60 seconds.
        assertTrue(done.await(60, TimeUnit.SECONDS));

        // Only the load event itself was recorded; the debug action that followed the failure
        // never reached the listeners.
        assertEquals(List.of(load), performed);
        // No debug session was started.
        assertEquals(0, DebuggerManager.getDebuggerManager().getSessions().length);
    }
}
