/*
 * Describes a tool whose executable name comes from ThirdPartyCompilersCache, looked up by the
 * folder path given at construction and the tool's flavor. Because getID in LanguageToolMeta calls
 * getExecutableFilename, the ID follows that cached name too.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.crownking.mplabinfo.ThirdPartyCompilersCache;
import com.microchip.crownking.mplabinfo.mpThirdPartyCompiler;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Helper class for generic third party compiler
 */
public class LanguageToolMetaGeneric extends LanguageToolMeta {
    private final String folderPath;

    public LanguageToolMetaGeneric(Node node, String folderPath)
    {
        super(node);
        this.folderPath = folderPath;
    }

    /**
     * Null when the cache holds no compiler for folderPath.
     */
    @Override
    public String getExecutableFilename() {
        mpThirdPartyCompiler compiler = ThirdPartyCompilersCache.getThirdPartyCompiler(folderPath);
        if(compiler != null) {
            return compiler.getExecutableFilename(getFlavor());
        }
        return null;
    }

    @Override
    public String findActualExecutableFilename(String dir) {
        String actualFileName = super.findActualExecutableFilename(dir);
        // The cached name is consulted only when the superclass finds nothing, and used only if
        // that path exists; a relative name resolves against the JVM working directory.
        String executableFilename = actualFileName == null ? getExecutableFilename() : null;
        if(executableFilename != null) {
            // Only look up the cached executable when getExecutableFilename returns a name.
            File file = new File(executableFilename);
            if(file.exists()) {
                actualFileName = file.getAbsolutePath();
            }
        }
        return actualFileName;
    }
}
