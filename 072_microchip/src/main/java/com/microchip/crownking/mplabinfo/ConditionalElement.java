package com.microchip.crownking.mplabinfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Common base of the makefileWriter elements that a build may take or skip: build steps and
 * emitters. It keeps the element they were read from.
 */
public class ConditionalElement extends DeviceDendron {

    protected Node emitterNode;

    public ConditionalElement(Node emitterNode) {
        this.emitterNode = emitterNode;
        // the inherited helpers of the dendron's own node read the same element
        this.node = emitterNode;
    }

    /**
     * Subclasses call this first and then read their own attributes.
     */
    void init() throws MakefileXMLException {
        if (this.emitterNode == null) {
            this.quit("ConditionalElement::init, no element to read");
        }
    }

    protected void quit(String error) throws MakefileXMLException {
        Logger.getLogger(ConditionalElement.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException(error);
    }
}
