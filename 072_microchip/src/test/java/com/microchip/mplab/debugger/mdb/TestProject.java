package com.microchip.mplab.debugger.mdb;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProjectFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileUtil;

/**
 * The debugger tests' project: the makefile generator's test project in a folder, its pic16
 * configuration made one of a prebuilt image (the pairs given replace more of its
 * configurations.xml), loaded and opened.
 */
public final class TestProject {

    private TestProject() {
    }

    public static MakeProject open(File dir, String image, String... replacements) throws Exception {
        MakeProject project = load(dir, image, replacements);
        OpenProjects.getDefault().open(new Project[]{project}, false);
        return project;
    }

    /** The same project, loaded but not opened (a test's JVM opens one project). */
    public static MakeProject load(File dir, String image, String... replacements) throws Exception {
        Path prj = new File(TestProject.class.getResource("/com/microchip/makegenerator/prj/nbproject/configurations.xml").toURI()).toPath().getParent().getParent();
        Files.createDirectories(dir.toPath().resolve("nbproject"));
        Files.copy(prj.resolve("util.c"), dir.toPath().resolve("util.c"));
        String xml = Files.readString(prj.resolve("nbproject/configurations.xml"))
                .replace("<conf name=\"pic16\" type=\"2\">", "<conf name=\"pic16\" type=\"4\">")
                .replace("<targetDevice>PIC16F877A</targetDevice>", "<targetDevice>PIC16F877A</targetDevice><prebuiltImage>" + image + "</prebuiltImage>");
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replaceFirst(replacements[i], replacements[i + 1]);
        }
        Files.writeString(dir.toPath().resolve("nbproject/configurations.xml"), xml);
        return (MakeProject) new MakeProjectFactory().loadProject(FileUtil.toFileObject(dir), new ProjectState() {
            @Override
            public void markModified() {
            }

            @Override
            public void notifyDeleted() {
            }
        });
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The button with this text (or, for a toolbar button, this tool tip) in a window's components, or null. */
    public static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
                    || text.equals(((AbstractButton) child).getToolTipText()))) {
                return (AbstractButton) child;
            }
            AbstractButton b = child instanceof Container ? find((Container) child, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The first table in a window's components, or null. */
    public static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            JTable t = child instanceof JTable ? (JTable) child
                    : child instanceof Container ? findTable((Container) child) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
