package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Implementation of the textEmitter element: a piece of text (which may name properties to
 * expand) put into a make rule or into the makeCode section.
 */
public class TextEmitter extends BasicEmitter {

    public TextEmitter(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * The text attribute is required; the separator, put between the values of an expanded
     * property holding several values, defaults to a blank.
     */
    @Override
    void init() throws MakefileXMLException {
        super.init();
        text = getElse(emitterNode, MakeElement.ATTRIBUTE_TEXT, "");
        // The fallback is empty, so a missing and an empty text attribute both end in quit before
        // the separator is read.
        if (text.length() == 0) {
            this.quit("TextEmitter::init, textemitter, did not find text attribute");
        }
        separator = getElse(emitterNode, ATTRIBUTE_SEPARATOR, " ");
    }
}
