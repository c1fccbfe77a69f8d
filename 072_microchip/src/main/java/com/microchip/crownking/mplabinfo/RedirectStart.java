package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Implementation of the redirectStart emitter used in make rules.
 */

public class RedirectStart extends BasicEmitter {

    public RedirectStart(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * Adds nothing beyond the BasicEmitter parsing of conditions and onlydebug/onlyproduction.
     */
    @Override
    void init() throws MakefileXMLException {
        super.init();
    }

}
