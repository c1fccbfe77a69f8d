package com.microchip.mplab.debugger.mdb.actions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.debugger.mdb.MdbProgrammer;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ActionProvider;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

/**
 * Make and Program Device of a project whose tool is the (stand-in) PICkit 4 programs the
 * project's image into the target: the stand-in's memory then holds it.
 */
class ProductionProgramTest {

    @Test
    void makeAndProgramDeviceProgramsTheImage(@TempDir File dir) throws Exception {
        System.setProperty("packslib.packsfolder", new File("packs").getAbsolutePath());
        System.setProperty("com.microchip.mplab.libs.MPLABDocumentLocator.enableReadFromDFPs", "true");
        File mem = new File(dir, "target.mem");
        System.setProperty("pk4standin.memory", mem.getPath());
        Path prj = new File(getClass().getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI()).toPath().getParent().getParent();
        Files.createDirectories(dir.toPath().resolve("nbproject"));
        Files.copy(prj.resolve("util.c"), dir.toPath().resolve("util.c"));
        // the pic16 configuration: a prebuilt image (movlw 5; movwf 0x20; incf 0x20,f; goto 2), the PICkit 4 as its tool
        Files.writeString(dir.toPath().resolve("nbproject/configurations.xml"), Files.readString(prj.resolve("nbproject/configurations.xml"))
                .replace("<conf name=\"pic16\" type=\"2\">", "<conf name=\"pic16\" type=\"4\">")
                .replaceFirst("<platformTool>Simulator</platformTool>", "<platformTool>pk4hybrid</platformTool><platformToolSN>:=MPLABComm-USB-Microchip:=&lt;vid&gt;04D8:=&lt;pid&gt;9012:=&lt;sn&gt;SIM000000001</platformToolSN>")
                .replace("<targetDevice>PIC16F877A</targetDevice>", "<targetDevice>PIC16F877A</targetDevice><prebuiltImage>loop.hex</prebuiltImage>"));
        Files.writeString(dir.toPath().resolve("loop.hex"), ":080000000530A000A00A02284F\n:00000001FF\n");
        MakeProject project = (MakeProject) new MakeProjectFactory().loadProject(FileUtil.toFileObject(dir), new ProjectState() {
            @Override
            public void markModified() {
            }

            @Override
            public void notifyDeleted() {
            }
        });
        OpenProjects.getDefault().open(new Project[]{project}, false);

        project.getLookup().lookup(ActionProvider.class).invokeAction("production_program", Lookup.EMPTY);
        for (int i = 0; i < 100 && MdbProgrammer.GetProgrammer().GetSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 600 && !MdbProgrammer.GetProgrammer().GetSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(mem.isFile());
        // program memory from address 0, the words' bytes low first
        assertTrue(Files.readString(mem.toPath()).contains("0=0530A000A00A0228"));
    }
}
