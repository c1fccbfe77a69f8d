/*
 * Wraps an mpLanguageTool read from a DOM node, adding an ID taken from the executable's file name
 * and a numeric kind derived from the tool's flavor string.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.crownking.mplabinfo.mpLanguageTool;

import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.w3c.dom.Node;

/*
 * Helper class extending mpLanguageTool class
 */
public class LanguageToolMeta extends mpLanguageTool {
    public LanguageToolMeta(Node node)
    {
        super(node);
    }

    /*
     * return ID (file name of the executable without its directory)
     */
    public String getID()
    {
        return CndPathUtilities.getBaseName(getExecutableFilename());
    }

    /**
     * Exact, case-sensitive match on the flavor; any flavor not listed, e.g. "Compiler", yields 3.
     */
    public int getKind()
    {
        if (getFlavor().equals("cCompiler") )
            return 0;
        else if (getFlavor().equals("ccCompiler") )
            return 1;
        else if (getFlavor().equals("basicCompiler") )
            return 11;
        else if (getFlavor().equals("assembler") )
            return 4;
        else if (getFlavor().equals("linker") )
            return 9;
        else if (getFlavor().equals("archiver") )
            return 10;
        else
            return 3;
    }

}
