package com.microchip.crownking.mplabinfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * The makeCode element of a makefileWriter: free make code, given as textEmitter children, that
 * is written into the makefile ahead of the rules, with an optional class providing the
 * properties its text names.
 */
public class MakeCode extends MakeElement {

    private String runtimeClass;
    private List<TextEmitter> emitters = new ArrayList<>();

    public MakeCode(Node node) {
        super(node);
    }

    /**
     * The text emitters keep their XML order.
     */
    void init() throws MakefileXMLException {
        // A missing runtime class is "", never null.
        runtimeClass = getElse(myNode, ATTRIBUTE_RUNTIMECLASS, "");
        // Cleared so that a second init does not add the emitters again.
        emitters.clear();
        List<Node> emitterNodes = children(myNode, new MakeElement.FindNodesPredicate(new String[] {ELEMENT_TEXTEMITTER}));
        for (Node emitterNode : emitterNodes) {
            TextEmitter te = new TextEmitter(emitterNode);
            // A malformed emitter stops init with the list only partly filled.
            te.init();
            emitters.add(te);
        }
    }

    public String getRuntimeClass() {
        return runtimeClass;
    }

    public List<TextEmitter> getEmitters() {
        // The list itself is returned, so changes by the caller show here.
        return emitters;
    }
}
