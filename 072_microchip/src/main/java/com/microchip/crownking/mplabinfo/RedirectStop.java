package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Implementation of the redirectStop emitter used in make rules: it ends what a redirectStart
 * began.
 */
public class RedirectStop extends BasicEmitter {

    public RedirectStop(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * Adds nothing beyond the BasicEmitter parsing of conditions and onlydebug/onlyproduction.
     */
    @Override
    void init() throws MakefileXMLException {
        // Only the common BasicEmitter attributes apply; the element carries nothing more to read.
        super.init();
    }
}
