package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Implementation of the redirectChange emitter used in make rules: between a redirectStart and
 * its redirectStop, it changes the separator put between the following emissions.
 */
public class RedirectChange extends BasicEmitter {

    public RedirectChange(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * Besides the BasicEmitter attributes: separator, a blank by default.
     */
    @Override
    void init() throws MakefileXMLException {
        super.init();
        // Read after super.init() so the common attributes are parsed first; without a separator
        // attribute a single blank is used.
        separator = getElse(emitterNode, ATTRIBUTE_SEPARATOR, " ");
    }

    public String getChopSeparator() {
        return separator;
    }
}
