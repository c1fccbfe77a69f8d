/*
 * Each test copies a project from the test resources into a fresh temporary folder and edits its
 * configurations.xml as plain text. It then runs the generator in a child JVM and checks the
 * makefiles it wrote, or runs make on them. The child's class path starts with a jar built from
 * the generator's compiled classes under tmp/base/a/b, and each run gets a per-test user folder.
 * Tests that need make or gpasm skip themselves when the executable is not found.
 */
package com.microchip.makegenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs GenerateMakefiles as its command line does (it ends with System.exit) on a copy of a small
 * project with an 8-bit and a 16-bit configuration. The generator finds its installation from
 * the jar it is loaded from (three folders below it, holding mplab_ide/), so the run gets such a
 * layout: a jar of the generator's classes in base/a/b, first on the class path.
 */
class GenerateMakefilesTest {

    /**
     * JUnit makes a new folder for each test, so each test's jar, user folder and project copies
     * start empty.
     */
    @TempDir
    Path tmp;

    private Path copyProject() throws Exception {
        return copyProject("prj");
    }

    /**
     * Each name can be copied only once per test, since Files.copy fails when the target file
     * already exists.
     */
    private Path copyProject(String name) throws Exception {
        // Finds the resource project by a file it must contain and climbs two levels to the
        // project root. This needs the resources to be plain files on disk.
        Path src = Paths.get(getClass().getResource(name + "/nbproject/configurations.xml").toURI()).getParent().getParent();
        Path prj = tmp.resolve(name);
        try (Stream<Path> files = Files.walk(src)) {
            // Files.walk visits a folder before its contents, so each target folder exists before
            // any file in it is copied.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = prj.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        // the configurations name the stand-in compilers' folders
        Path xml = prj.resolve("nbproject/configurations.xml");
        // Replaces every TOOLCHAINS placeholder with the absolute path of stubs/toolchains,
        // resolved against the test's working directory.
        Files.write(xml, read(xml).replace("TOOLCHAINS", Paths.get("stubs/toolchains").toAbsolutePath().toString()).getBytes(StandardCharsets.UTF_8));
        return prj;
    }

    private String layoutClassPath() throws Exception {
        Path base = tmp.resolve("base");
        Files.createDirectories(base.resolve("mplab_ide"));
        Files.createDirectories(base.resolve("a/b"));
        Path jar = base.resolve("a/b/makegenerator.jar");
        // The jar is built once per test folder, and later runs in the same test reuse it.
        if (!Files.exists(jar)) {
            Path classes = Paths.get(GenerateMakefiles.class.getResource("GenerateMakefiles.class").toURI()).getParent();
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
                    Stream<Path> files = Files.list(classes)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    // Entry names carry the package path, so the class loader finds each class in
                    // the jar under its own name.
                    out.putNextEntry(new JarEntry("com/microchip/makegenerator/" + f.getFileName()));
                    // The cast picks the Files.copy overload that writes to a stream and leaves it
                    // open, so the jar stream takes each entry in turn.
                    Files.copy(f, (OutputStream) out);
                    out.closeEntry();
                }
            }
        }
        // The jar comes before the test's own class path, so GenerateMakefiles is loaded from the
        // jar and finds base from it. The rest of the class path supplies its dependencies.
        return jar + File.pathSeparator + System.getProperty("java.class.path");
    }

    private Result run(String... args) throws Exception {
        Path userdir = Files.createDirectories(tmp.resolve("user"));
        // The child runs on the test's own Java installation and gets the packs folder as an
        // absolute path. The user folder option comes before the caller's arguments.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Dpackslib.packsfolder=" + Paths.get("packs").toAbsolutePath(),
                "-cp", layoutClassPath(), GenerateMakefiles.class.getName(),
                "-mplabx-userdir=" + userdir));
        cmd.addAll(Arrays.asList(args));
        // Error output is merged into standard output, so Result.out holds both in order.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe while the
        // test waits for it to end.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(p.waitFor(), out);
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    @Test
    void writesTheMakefilesOfEachConfiguration() throws Exception {
        Path prj = copyProject();
        // With the bare project path, every configuration is written, which is why ALLCONFS names
        // both.
        Result r = run(prj.toString());
        assertEquals(0, r.code, r.out);
        Path nb = prj.resolve("nbproject");
        assertTrue(read(nb.resolve("Makefile-impl.mk")).contains("ALLCONFS=pic16 pic24"));
        assertTrue(read(nb.resolve("Makefile-variables.mk")).contains("CND_ARTIFACT_NAME_pic24=prj.production.hex"));
        String pic16 = read(nb.resolve("Makefile-pic16.mk"));
        // sources, device and the configuration's compiler option (optimization-level 1)
        assertTrue(pic16.contains("main.c") && pic16.contains("util.c") && pic16.contains("16F877A") && pic16.contains("-O1"), pic16);
        assertTrue(Files.exists(nb.resolve("Makefile-local-pic16.mk")));
        String pic24 = read(nb.resolve("Makefile-pic24.mk"));
        assertTrue(pic24.contains("main.c") && pic24.contains("24FJ64GA002") && pic24.contains("-O1"), pic24);
    }

    @Test
    void makeBuildsTheImageWithTheGeneratedMakefile() throws Exception {
        assumeTrue(new File("/usr/bin/make").canExecute() || new File("/bin/make").canExecute(), "make is not installed");
        Path prj = copyProject();
        // The @name suffix limits generation to the pic16 configuration.
        assertEquals(0, run(prj + "@pic16").code);
        // make runs from the project folder, because the makefile's paths are relative to it.
        Process make = new ProcessBuilder("make", "-f", "nbproject/Makefile-pic16.mk").directory(prj.toFile()).redirectErrorStream(true).start();
        String out = new String(make.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, make.waitFor(), out);
        assertTrue(Files.exists(prj.resolve("dist/pic16/production/prj.production.hex")), out);
    }

    /**
     * A library and a HEX loadable read from the configuration are prerequisites of the image, the
     * library is linked after the objects, and the loadable is combined with the production image
     * into the unified image.
     */
    @Test
    void linksTheLibrariesAndCombinesTheLoadables() throws Exception {
        Path prj = copyProject();
        Path xml = prj.resolve("nbproject/configurations.xml");
        // Inserts the linker library and loadable elements right after each HI-TECH-COMP element.
        Files.write(xml, read(xml).replace("</HI-TECH-COMP>", "</HI-TECH-COMP><linkerTool><linkerLibItems><linkerLibFileItem>lib/libm.a</linkerLibFileItem>"
                + "</linkerLibItems></linkerTool><loading><loadableFileItem>boot.hex</loadableFileItem></loading>").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run(prj + "@pic16").code);
        String pic16 = read(prj.resolve("nbproject/Makefile-pic16.mk"));
        // The image's prerequisites are the configuration's makefile, then the library, then the
        // loadable.
        assertTrue(pic16.contains("nbproject/Makefile-${CND_CONF}.mk  lib/libm.a  boot.hex"), pic16);
        assertTrue(pic16.contains("-o dist/${CND_CONF}/${IMAGE_TYPE}/prj.${IMAGE_TYPE}.${DEBUGGABLE_SUFFIX} ${OBJECTDIR}/main.p1 ${OBJECTDIR}/util.p1 lib/libm.a\n"), pic16);
        assertTrue(pic16.contains("prj.${IMAGE_TYPE}.hex boot.hex -odist/${CND_CONF}/production/prj.production.unified.hex"), pic16);
    }

    /** A library configuration on XC8: its objects are archived by the toolchain's librarian into a ".a". */
    @Test
    void libraryConfigurationArchivesItsObjects() throws Exception {
        Path prj = copyProject();
        Path xml = prj.resolve("nbproject/configurations.xml");
        // Changing the pic16 configuration's type from 2 to 3 makes it a library configuration.
        Files.write(xml, read(xml).replace("<conf name=\"pic16\" type=\"2\">", "<conf name=\"pic16\" type=\"3\">").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run(prj + "@pic16").code);
        String pic16 = read(prj.resolve("nbproject/Makefile-pic16.mk"));
        assertTrue(pic16.contains("OUTPUT_SUFFIX=a\n") && pic16.contains("\t${MP_AR} -r dist/${CND_CONF}/${IMAGE_TYPE}/prj.${IMAGE_TYPE}.${OUTPUT_SUFFIX} ${OBJECTDIR}/main.p1 ${OBJECTDIR}/util.p1\n"), pic16);
        // The archiver path in the local makefile ends with the XC8 librarian, closing quote
        // included.
        assertTrue(read(prj.resolve("nbproject/Makefile-local-pic16.mk")).contains("xc8/bin/xc8-ar\"\n"));
    }

    /** An MPASM project: the stand-in assembler and linker hand the makefile's lines on to gputils. */
    @Test
    void mpasmProjectBuildsItsImageThroughGputils() throws Exception {
        assumeTrue(new File("/usr/bin/gpasm").canExecute(), "gputils is not installed");
        Path prj = copyProject("mprj");
        // Copies the top-level Makefile from a copy of prj into the mprj copy.
        Files.copy(copyProject().resolve("Makefile"), prj.resolve("Makefile"));
        assertEquals(0, run(prj.toString()).code);
        Process make = new ProcessBuilder("make", "-f", "nbproject/Makefile-default.mk").directory(prj.toFile()).redirectErrorStream(true).start();
        String out = new String(make.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, make.waitFor(), out);
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        assertTrue(read(prj.resolve("dist/default/production/mprj.production.hex")).contains(":080000000530A000A00A02284F"), out);
        assertTrue(Files.exists(prj.resolve("dist/default/production/mprj.production.cof")), out);
    }

    /** An assembler error: gpasm's line reaches make's output, and the error file the makefile names is written. */
    @Test
    void mpasmErrorReachesTheBuildOutput() throws Exception {
        assumeTrue(new File("/usr/bin/gpasm").canExecute(), "gputils is not installed");
        Path prj = copyProject("mprj");
        Files.copy(copyProject().resolve("Makefile"), prj.resolve("Makefile"));
        // Swaps a valid instruction for an unknown opcode. Generating the makefiles still
        // succeeds, because the error only shows when make assembles.
        Files.write(prj.resolve("main.asm"), read(prj.resolve("main.asm")).replace("movlw 5", "movlx 7, junk").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run(prj.toString()).code);
        Process make = new ProcessBuilder("make", "-f", "nbproject/Makefile-default.mk").directory(prj.toFile()).redirectErrorStream(true).start();
        String out = new String(make.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // make exits with 2 when a recipe fails.
        assertEquals(2, make.waitFor(), out);
        assertTrue(out.contains("main.asm:6:Error[181]   Unknown opcode: \"movlx\""), out);
        assertTrue(read(prj.resolve("build/default/production/main.err")).contains("Unknown opcode"), out);
    }

    @Test
    void writesOnlyTheNamedConfigurationAndRefusesAnUnknownOne() throws Exception {
        Path prj = copyProject();
        Path nb = prj.resolve("nbproject");
        Result unknown = run(prj + "@nosuch");
        // An unknown configuration exits with the validator's error code and writes nothing, not
        // even Makefile-impl.mk.
        assertEquals(MGArgsValidator.ERR_INVALID_CONFIG, unknown.code);
        assertTrue(unknown.out.contains("nosuch does not name a valid configuration"), unknown.out);
        assertFalse(Files.exists(nb.resolve("Makefile-impl.mk")));

        // A folder that does not exist is rejected as an invalid project.
        Result missing = run(tmp.resolve("none").toString());
        assertEquals(MGArgsValidator.ERR_INVALID_PROJECT, missing.code);
        assertTrue(missing.out.contains("is not an "), missing.out);

        // Naming pic24 writes only its makefile, and pic16's stays absent.
        assertEquals(0, run(prj + "@pic24").code);
        assertTrue(Files.exists(nb.resolve("Makefile-pic24.mk")));
        assertFalse(Files.exists(nb.resolve("Makefile-pic16.mk")));
    }

    /**
     * Holds the child JVM's exit code and its merged output.
     */
    private static final class Result {
        final int code;
        final String out;

        Result(int code, String out) {
            this.code = code;
            this.out = out;
        }
    }
}
