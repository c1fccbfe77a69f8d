package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Implementation of the redirectStart emitter used in make rules.
 */

public class RedirectStart extends BasicEmitter {

    private boolean chop;
    private String firstPrefix;
    private String restPrefix;

    public RedirectStart(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * Besides the BasicEmitter attributes: chop (cut the following emissions into lines, the
     * first starting with firstprefix, the rest with restprefix, instead of writing them to a
     * response file) and separator (put between the emissions; a blank by default).
     */
    @Override
    void init() throws MakefileXMLException {
        super.init();
        chop = getAsBooleanElse(emitterNode, "chop", false);
        firstPrefix = getElse(emitterNode, "firstprefix", "");
        restPrefix = getElse(emitterNode, "restprefix", "");
        separator = getElse(emitterNode, ATTRIBUTE_SEPARATOR, " ");
    }

    public boolean isChop() {
        return chop;
    }

    public String getChopSeparator() {
        return separator;
    }

    public String getFirstPrefix() {
        return firstPrefix;
    }

    public String getRestPrefix() {
        return restPrefix;
    }

}
