/*
 * Runs ExtractObjectDependencies on the main.o resource and checks the make rule it writes: the
 * object path, then each source file's canonical path on its own continued line. run swaps the
 * library's Stream.out and Stream.err for a single buffer, calls main in this JVM and restores
 * both streams afterwards. The console case starts a separate JVM instead.
 */
package com.microchip.mplab.extractobjectdependencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.crownking.Stream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ExtractObjectDependencies on a hand-made COFF object (two C_FILE symbols, each with its file
 * name in the string table, and one external symbol).
 */
public class ExtractObjectDependenciesTest {

    /**
     * Both streams share one autoflushing PrintStream, so usage text and error messages appear in
     * the returned string in the order main wrote them.
     */
    static String run(String... args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        PrintStream oldOut = Stream.out;
        PrintStream oldErr = Stream.err;
        Stream.out = out;
        Stream.err = out;
        try {
            ExtractObjectDependencies.main(args);
        } finally {
            Stream.out = oldOut;
            Stream.err = oldErr;
            System.clearProperty("crownking.stream.verbosity"); // main sets it quiet for the whole JVM
        }
        return bytes.toString();
    }

    @Test
    void writesTheSourceFilesOfTheObjectAsAMakeRule(@TempDir Path dir) throws Exception {
        Path object = Paths.get(getClass().getResource("main.o").toURI());
        Path rules = dir.resolve("deps.mk");
        run("--output-file=" + rules, object.toString());
        // The expected paths come from getCanonicalPath on bare names, so they resolve against the
        // test run's working directory. Each line ends in a backslash continuation, and the rule
        // ends with a blank line.
        assertEquals(object + " : \\\n"
                + "\t" + new File("main.c").getCanonicalPath() + " \\\n"
                + "\t" + new File("board.h").getCanonicalPath() + " \\\n\n", Files.readString(rules));
    }

    @Test
    void twoObjectsGiveTwoRulesInTheOutputFileOrOnTheConsole(@TempDir Path dir) throws Exception {
        Path object = Paths.get(getClass().getResource("main.o").toURI());
        Path rules = dir.resolve("deps.mk");
        run("--output-file=" + rules, object.toString());
        String rule = Files.readString(rules);
        // Two objects in one call must give exactly the single-object rule twice; three copies
        // would mean the file was appended to across calls instead of rewritten on each call.
        run("--output-file=" + rules, object.toString(), object.toString());
        assertEquals(rule + rule, Files.readString(rules));
        // without an output file the rules go to the console (a new JVM: main keeps its options)
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExtractObjectDependencies.class.getName(),
                object.toString(), object.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(rule + rule, new String(p.getInputStream().readAllBytes()));
    }

    @Test
    void noArgumentOrAnUnknownOptionPrintsTheUsage() throws Exception {
        assertTrue(run().startsWith("Usage Summary for 'extractobjectdependencies'"));
        String out = run("--bogus");
        assertTrue(out.startsWith("extractdependencies: Unrecognized option: `--bogus'.\nUsage Summary"), out);
        assertTrue(out.contains("--output-file=<file>"), out);
    }
}
