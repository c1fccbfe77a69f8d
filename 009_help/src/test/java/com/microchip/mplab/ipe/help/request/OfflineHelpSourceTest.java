package com.microchip.mplab.ipe.help.request;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipe.help.IPEHelp;
import com.microchip.mplab.ipe.help.request.tools.OpenHelp;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * A help ID is looked up on the local help server (found through Lookup and started by the
 * source) and its page is served from the help folder; an ID without a page has no match.
 */
public class OfflineHelpSourceTest {

    @Test
    public void helpIdOpensItsLocalPage() throws Exception {
        // When basedir is unset, the help folder is taken under the working directory.
        System.setProperty("help.folder", new File(System.getProperty("basedir", "."), "help").getPath());
        OfflineHelpSource source = new OfflineHelpSource("http://localhost");
        // prepare must succeed first, because it starts the local server that the lookups go to.
        assertTrue(source.prepare());

        Optional<URL> url = OpenHelp.retreiveFirstValidURL(IPEHelp.getHelpRequests("ID_Program_Memory_Window"), source, false);
        assertTrue(url.isPresent());
        assertTrue(url.get().getPath().endsWith("ID_Program_Memory_Window.htm"));
        try (InputStream in = url.get().openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Program Memory"));
        }

        // An ID without a page gives an empty Optional, not an exception.
        assertFalse(OpenHelp.retreiveFirstValidURL(IPEHelp.getHelpRequests("ID_No_Such_Window"), source, false).isPresent());
    }
}
