/*
 * Checks that createFile, given a template that uses a variable the data map lacks, throws
 * IOException and leaves an existing generated file as it was. The template, the
 * mcc_generated_files folder and an old tmr1.c are all written into a JUnit temporary folder.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A module's file generated from its template.
 */
public class FileGenerationExtendedUtilsTest {

    @Test
    void aTemplateThatFailsLeavesTheGeneratedFileAsItWas(@TempDir Path folder) throws Exception {
        Path template = Files.write(folder.resolve("tmr1_c.ftl"), "int ${missing};\n".getBytes(StandardCharsets.UTF_8));
        Path generated = Files.createDirectories(folder.resolve("mcc_generated_files"));
        Path output = Files.write(generated.resolve("tmr1.c"), "int period;\n".getBytes(StandardCharsets.UTF_8));
        // The data map is empty, so ${missing} in the template has no value to render.
        assertThrows(IOException.class, () -> FileGenerationExtendedUtils.createFile(null, template.toFile(),
                new HashMap<String, Object>(), generated.toFile(), "tmr1", 0));
        // The earlier content must still be there, so a failed render must not have truncated or
        // rewritten tmr1.c.
        assertEquals("int period;\n", new String(Files.readAllBytes(output), StandardCharsets.UTF_8));
    }
}
