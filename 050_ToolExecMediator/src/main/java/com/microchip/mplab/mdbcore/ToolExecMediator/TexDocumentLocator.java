/*
 * Points the base locator at tex content in tex.jar or under the CROWNKING environment path.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

public class TexDocumentLocator extends MPLABDocumentLocator {

    public TexDocumentLocator() {
        super();
        setJar("tex.jar");
        setJarPath("content/tex");
        setEnvironment("CROWNKING");
        setEnvironmentPath("content/tex");
    }

}
