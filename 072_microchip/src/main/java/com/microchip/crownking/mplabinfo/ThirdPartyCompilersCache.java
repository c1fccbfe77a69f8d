package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.DocumentIndex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * The rules of third-party compiler installations, read once per installation folder from the
 * description file it holds (DESCRIPTION_FILENAME); a folder without one has no rules.
 */
public class ThirdPartyCompilersCache {

    public static final String DESCRIPTION_FILENAME = "thirdPartyCompiler.xml";

    /**
     * Keyed by the folder path exactly as passed, so two spellings of one folder are read
     * separately.
     */
    private static final Map<String, mpThirdPartyCompiler> cache = new HashMap<String, mpThirdPartyCompiler>();

    private ThirdPartyCompilersCache() {
    }

    /** The rules of the installation in folderPath; null when it has none or they can't be read. */
    public static synchronized mpThirdPartyCompiler getThirdPartyCompiler(String folderPath) {
        if (folderPath == null) {
            return null;
        }
        // containsKey rather than a null check: a folder without rules is cached as null too, so a
        // missing or unreadable file is never read again.
        if (!cache.containsKey(folderPath)) {
            mpThirdPartyCompiler compiler = null;
            File f = new File(folderPath, DESCRIPTION_FILENAME);
            if (f.isFile()) {
                try {
                    Document doc = DocumentIndex.openDoc(f, true);
                    compiler = doc == null ? null : new mpThirdPartyCompiler(doc);
                } catch (Exception x) {
                    Logger.getLogger(ThirdPartyCompilersCache.class.getName()).log(Level.SEVERE, "ThirdPartyCompilersCache: cannot read " + f, x);
                }
            }
            cache.put(folderPath, compiler);
        }
        return cache.get(folderPath);
    }
}
