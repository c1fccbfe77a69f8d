package com.microchip.mplab.nbide.embedded.api;

import org.w3c.dom.Node;

/**
 * Metadata of a compiler or assembler of a toolchain description.
 */
public class CompilerMeta extends LanguageToolMeta {

    /**
     * Adds nothing to LanguageToolMeta; the node is passed straight through.
     */
    public CompilerMeta(Node node) {
        super(node);
    }
}
