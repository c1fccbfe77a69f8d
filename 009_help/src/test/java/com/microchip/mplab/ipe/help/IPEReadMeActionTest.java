package com.microchip.mplab.ipe.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * The Help menu's readme items open their page in the docs folder of the install directory: an
 * absolute path, found from the jar's location (in a started host target/ide/modules, whose
 * target/ide/docs the README's start line links to docs), and the pages the build ships are there.
 */
public class IPEReadMeActionTest {

    @Test
    void readmePagesAreFoundFromTheJarLocation() throws Exception {
        // The jar's modules folder gives way to its sibling docs folder, and %20 in the URL
        // becomes a space in the path.
        assertEquals("/x y/target/ide/docs/CommandLineReadmes.htm", IPEReadMeAction.readMeDocPath(
                new URL("file:/x%20y/target/ide/modules/mplab-tools-1.0-SNAPSHOT.jar"), "CommandLineReadmes.htm"));
        // the tree's target/classes stands where the jar would
        URL classes = IPEReadMeAction.class.getProtectionDomain().getCodeSource().getLocation();
        // The shipped pages must exist at the path worked out from the classes folder.
        assertTrue(new File(IPEReadMeAction.readMeDocPath(classes, "Readme for MPLAB IPE.htm")).isFile());
        assertTrue(new File(IPEReadMeAction.readMeDocPath(classes, "CommandLineReadmes.htm")).isFile());
    }
}
