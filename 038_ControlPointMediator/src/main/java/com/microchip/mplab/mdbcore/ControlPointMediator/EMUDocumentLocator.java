package com.microchip.mplab.mdbcore.ControlPointMediator;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

/**
 * Common access to eMU documents, located in emu.jar or under the
 * CROWNKING environment path.
 */
public class EMUDocumentLocator extends MPLABDocumentLocator
{
    /**
     * The document is looked up both in emu.jar and under the CROWNKING environment path, each at
     * content/emu.
     */
    public EMUDocumentLocator()
    {
        setJar("emu.jar");
        setJarPath("content/emu");
        setEnvironment("CROWNKING");
        setEnvironmentPath("content/emu");
    }
    public void setNextDocName(String docName)
    {
        // The ".emu" suffix is appended, so callers pass the bare document name, for example "foo"
        // to locate "foo.emu".
        setFileName(docName+".emu");        
    }
}
