package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * The rules a third-party compiler installation gives for itself, in the layout of a toolchain
 * document (see mpLanguageToolchain): its name, customizer node names, makefile writer and the
 * executable of each tool flavor.
 */
public class mpThirdPartyCompiler extends mpLanguageToolchain {

    public mpThirdPartyCompiler(Node n) throws MakefileXMLException {
        super(n);
    }

    /** The executable of the tool of this flavor; null when the compiler has none. */
    public String getExecutableFilename(String flavor) {
        // Only the first language tool for which is(n, flavor) holds gives the answer. Later tools
        // of the same flavor are never read.
        for (Node n : getLanguageTools()) {
            if (is(n, flavor)) {
                return get(n, "executable");
            }
        }
        return null;
    }
}
