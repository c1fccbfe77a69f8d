/*
 * Calls the name step's static check directly with a name, a location and the overwrite flag; it
 * returns a message, or null when accepted.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project-name step's messages: a missing name, and a project folder that already holds files
 * (unless an existing project is to be overwritten).
 */
class SelectProjectInfoPanelTest {

    @TempDir
    Path tmp;

    @Test
    void missingNameAndExistingFolderHaveTheirMessages() throws Exception {
        String location = tmp.toString();
        assertEquals("Project Name is empty: enter a name for the project.", SelectProjectInfoPanel.checkProjectInfo("", location, false));
        // The empty folder has no blink.X yet, so the name passes.
        assertNull(SelectProjectInfoPanel.checkProjectInfo("blink", location, false));

        Files.createDirectories(tmp.resolve("blink.X"));
        Files.writeString(tmp.resolve("blink.X/main.c"), "");
        // The message names the project folder: location plus name plus ".X".
        assertEquals("Project Folder " + tmp.resolve("blink.X") + " already exists and is not empty.",
                SelectProjectInfoPanel.checkProjectInfo("blink", location, false));
        // With overwrite true the same non-empty folder passes.
        assertNull(SelectProjectInfoPanel.checkProjectInfo("blink", location, true));
    }
}
