package com.microchip.crownking.mplabinfo;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Common base of the makefileWriter elements that a build may take or skip: build steps and
 * emitters. It keeps the element they were read from.
 */
public class ConditionalElement extends DeviceDendron {

    protected Node emitterNode;
    private static final String ATTRIBUTE_CONDITION = "condition";
    /**
     * The property that must be true for the element to be emitted ("!NAME": false); "" always.
     */
    private String condition = "";
    /**
     * Until setProperties is called, every named condition is false.
     */
    private Properties properties = new Properties();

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
            // quit throws, so the condition is never read from a null element.
            this.quit("ConditionalElement::init, no element to read");
        }
        condition = getElse(emitterNode, ATTRIBUTE_CONDITION, "");
    }

    /**
     * The properties of the rule or build the element is emitted for.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Whether the element is emitted: its condition property (a Boolean or "true"/"false")
     * holds, or it has none.
     */
    public boolean emit() {
        if (condition.isEmpty()) {
            return true;
        }
        boolean negate = condition.startsWith("!");
        String name = negate ? condition.substring(1) : condition;
        // get comes first so that a Boolean object is found; getProperty then also looks in the
        // defaults.
        Object value = properties.get(name);
        if (value == null) {
            value = properties.getProperty(name);
        }
        // A missing property counts as false, so "!X" emits when X is absent.
        boolean holds = value != null && Boolean.parseBoolean(value.toString());
        // Exclusive or: a negated condition emits exactly when the property does not hold.
        return negate != holds;
    }

    protected void quit(String error) throws MakefileXMLException {
        Logger.getLogger(ConditionalElement.class.getName()).log(Level.SEVERE, error);
        throw new MakefileXMLException(error);
    }
}
