package com.microchip.mplab.ipe.help.request.tools;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.openide.util.Exceptions;

public class OpenPage {

    /**
     * Only the exact value "false" (any case) blocks online access; unset or any other value
     * allows it.
     */
    public static boolean isAllowedOnline() {

        // If the globalConnectProperty equals false, it will prevent you from pulling anything online
        String globalConnectProperty = System.getProperty("microchip.connect", "true");

        // If globalConnectProperty equals "false" (case insensitive) it will be set as false
        boolean globalConnect = !globalConnectProperty.equalsIgnoreCase("false");

        // Hand back whether or not you can connect online
        return globalConnect;

    }

    private static boolean openPageInternal(URL url) {

        // Opening pages internally is not supported
        return false;

    }

    private static boolean openPageExternal(URL url) {

        // Check if we're on a system that supports a desktop
        if (Desktop.isDesktopSupported()) {

            // Grab the current desktop
            Desktop desktop = Desktop.getDesktop();

            // Check that the desktop supports BROWSE
            if (desktop.isSupported(Desktop.Action.BROWSE)) {

                // Attempt to open the browser
                try {

                    desktop.browse(url.toURI());

                    // True only means the browser was asked to open the page, not that it loaded.
                    return true;

                } catch (IOException | URISyntaxException ex) {

                    Exceptions.printStackTrace(ex);

                    return false;

                }

            }

        }

        // If we can't browse from a desktop, we can't open anything
        return false;

    }

    public static boolean openPage(URL url) {

        // If we're not allowed to go online and were trying to access a non local
        // URL, we can't, so don't even try
        if (!isAllowedOnline() && !url.getHost().equals("localhost")) {
            return false;
        }

        // If we manage to open the page internally or externally
        // short-circuit and return true. Otherwise return false.
        return (openPageInternal(url) || openPageExternal(url));

    }

}
