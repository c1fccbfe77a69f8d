package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Node;

/**
 * Implementation of the optionEmitter element: it puts into a make rule the emissions of the
 * options of a configuration object (idref), optionally only those of one group, preceded by a
 * prefix when anything is emitted.
 */
public class OptionEmitter extends BasicEmitter {

    private static final String ATTRIBUTE_IDREF = "idref";
    private static final String ATTRIBUTE_GROUP = "group";
    private String idref;
    private String group;
    private String prefix;
    private boolean expand;
    private boolean transform;
    private String from;
    private String to;

    public OptionEmitter(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * The idref attribute is required; group, prefix and separator default to empty strings;
     * expand and transform (from, to) are off unless given.
     */
    @Override
    void init() throws MakefileXMLException {
        // This reads the condition first and fails when there is no element.
        super.init();
        idref = getElse(emitterNode, ATTRIBUTE_IDREF, "");
        // quit throws, so an emitter without idref never reaches its other attributes.
        if (idref.length() == 0) {
            this.quit("OptionEmitter::init, optionemitter, did not find idref attribute");
        }
        group = getElse(emitterNode, ATTRIBUTE_GROUP, "");
        prefix = getElse(emitterNode, ATTRIBUTE_PREFIX, "");
        // Unlike the blank a text attribute gets, the separator defaults to an empty string here.
        separator = getElse(emitterNode, ATTRIBUTE_SEPARATOR, "");
        expand = getAsBooleanElse(emitterNode, "expand", false);
        from = getElse(emitterNode, "from", "");
        to = getElse(emitterNode, "to", "");
        // Giving "from" turns transform on by default; transform="false" still turns it off.
        transform = getAsBooleanElse(emitterNode, "transform", from.length() > 0);
    }

    /**
     * Whether the properties the emissions name are expanded like a text emitter's.
     */
    public boolean isExpand() {
        return expand;
    }

    /**
     * Whether the emissions have "from" replaced by "to".
     */
    public boolean getTransform() {
        return transform;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getIdref() {
        return idref;
    }

    public String getGroup() {
        return group;
    }

    public String getPrefix() {
        return prefix;
    }
}
