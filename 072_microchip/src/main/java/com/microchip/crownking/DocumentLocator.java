package com.microchip.crownking;

import java.io.InputStream;

/**
 * Finds a document: findDoc gives its path (a file, or "jarPath!entryName" for a jar entry),
 * locateDoc an open stream, or null when it is not found.
 */
public interface DocumentLocator {

    /**
     * Either may give null, and DocumentIndex tries locateDoc first.
     */
    String findDoc();

    InputStream locateDoc();
}
