package com.microchip.mplab.libs.toolpacksupport.interfaces;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

/**
 * One release (version) of a ToolPack.
 *
 */
public interface ToolPackRelease {

    /**
     * Pack that this release belongs to; getVersion identifies the release within it.
     */
    ToolPack getToolPack();

    String getVersion();

    List<Path> getFiles();

    /**
     * The regex is a java.util.regex pattern applied to the release's file paths.
     */
    List<Path> getFilesThatMatch(String regex);

    /**
     * Return the document which matches the named document relative to the
     * release root.
     * @param doc name relative to the root of a release:
     * @return doc file
     */
    InputStream getDocument(String doc);


    /**
     * Return the document which matches the named document relative to the
     * release root, read from a zip.
     * @param version version of Zip file
     * @param doc name relative to the root of a release:
     * @return doc file
     */
    InputStream getZippedDocument(String version, String doc);

    /**
     * @param doc (potentially relative) name with pattern like hdf without
     * version number
     * @return the document with the highest version
     */
    InputStream getDocumentWithHighestVersion(String doc);

    /**
     * @param doc (potentially relative) name without version number
     * @return path of the matching file with the highest version
     */
    Path getPathWithHighestVersion(String doc);

}
