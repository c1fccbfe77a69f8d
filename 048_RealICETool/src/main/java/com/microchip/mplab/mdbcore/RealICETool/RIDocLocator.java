/*
 * Opens a document from the file system. setFileName prefixes the name with the environment path
 * and "/" when that path is non-empty, and locateDoc opens the result as a buffered stream.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class RIDocLocator extends MPLABDocumentLocator {

    @Override
    public InputStream locateDoc() {
        InputStream RetStream = null;

            try {
                RetStream = new BufferedInputStream(new FileInputStream(fileName));
            } catch (Exception e) {
                // Any exception, such as a missing file, becomes a null return, so callers must
                // check for null.
                RetStream = null;
            }
        return RetStream;
    }

    @Override
    public void setFileName(String fileName)
    {
     this.fileName = fileName;
     if(environmentPath !=null && !environmentPath.isEmpty())
       this.fileName = environmentPath + "/" + fileName;
    }
    
    @Override
    public void setEnvironmentPath(String envPath)
    {
        // Only later setFileName calls see the new path; a name already set keeps its old prefix,
        // so set the path first.
        this.environmentPath = envPath;
    }
}
