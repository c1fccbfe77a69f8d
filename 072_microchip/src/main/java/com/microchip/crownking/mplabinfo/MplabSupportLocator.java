package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.DocumentLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Finds the device catalogue, mplab.deviceSupport. A copy under $CROWNKING/content/mplab/ wins;
 * otherwise the copy shipped as a resource beside DeviceSupport is used. HeaderLocator and
 * PluginBoardLocator look for their documents the same way.
 */
public class MplabSupportLocator implements DocumentLocator {

    static final String ENVIRONMENT = "CROWNKING";
    static final String ENVIRONMENT_PATH = "content/mplab";

    private final String fileName;

    public MplabSupportLocator() {
        this("mplab.deviceSupport");
    }

    protected MplabSupportLocator(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    private File environmentFile() {
        String dir = System.getenv(ENVIRONMENT);
        if (dir == null) {
            return null;
        }
        File file = new File(new File(dir, ENVIRONMENT_PATH), fileName);
        // A directory, or nothing, at that path counts as absent.
        return file.isFile() ? file : null;
    }

    /**
     * The path of the document: a file, or "jarPath!entryName" when the resource lies in a jar;
     * null when it is found nowhere.
     */
    @Override
    public String findDoc() {
        File file = environmentFile();
        if (file != null) {
            return file.getPath();
        }
        // A relative name, so the resource is looked up in DeviceSupport's package.
        URL url = DeviceSupport.class.getResource(fileName);
        if (url == null) {
            return null;
        }
        try {
            if ("file".equals(url.getProtocol())) {
                // toURI decodes escapes such as %20 in the path.
                return new File(url.toURI()).getPath();
            }
            if ("jar".equals(url.getProtocol())) {
                String path = url.getPath(); // file:/.../x.jar!/com/.../name
                int bang = path.indexOf("!/");
                // "file:/opt/x.jar!/com/a/mplab.deviceSupport" gives
                // "/opt/x.jar!com/a/mplab.deviceSupport", with no slash after the '!'.
                if (bang > 0) {
                    return new File(new URI(path.substring(0, bang))).getPath() + "!" + path.substring(bang + 2);
                }
            }
        } catch (URISyntaxException | IllegalArgumentException ex) {
            // not a local file or jar
        }
        // Any other protocol gives null, though locateDoc may still open the resource.
        return null;
    }

    @Override
    public InputStream locateDoc() {
        File file = environmentFile();
        if (file != null) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                // fall back on the resource
            }
        }
        return DeviceSupport.class.getResourceAsStream(fileName);
    }
}
