/*
 * Builds CompilerCapabilities from a description holding no compiler entries and expects it to
 * finish within ten seconds with no streams by name.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class CompilerCapabilitiesTest {

    @Test
    void descriptionWithoutCompilersGivesNoStreams() throws Exception {
        String xml = "<sdm:compilers xmlns:sdm=\"http://crownking/sdm\"></sdm:compilers>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The constructor runs in its own thread and is abandoned at the limit, so a constructor
        // that never returns fails the test rather than stalling it.
        CompilerCapabilities cc = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new CompilerCapabilities("XC8", "2.10", doc));
        assertNull(cc.getSupportedStreamsByName());
    }
}
