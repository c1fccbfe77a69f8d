package com.microchip.mplab.nbide.embedded.api;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * A tool of a generic (third-party) toolchain whose folder holds neither the executable nor a
 * description naming it is not found.
 */
public class LanguageToolMetaGenericTest {

    @Test
    void aFolderWithoutItsCompilerGivesNoExecutable(@TempDir File dir) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The element is empty and the temporary folder is empty, so neither the description nor
        // the folder names an executable, and the result is null.
        LanguageToolMetaGeneric tool = new LanguageToolMetaGeneric(doc.createElement("languageTool"), dir.getPath());
        assertNull(tool.findActualExecutableFilename(dir.getPath()));
    }
}
