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

    public OptionEmitter(Node emitterNode) {
        super(emitterNode);
    }

    /**
     * The idref attribute is required; group, prefix and separator default to empty strings.
     */
    @Override
    void init() throws MakefileXMLException {
        super.init();
        idref = getElse(emitterNode, ATTRIBUTE_IDREF, "");
        if (idref.length() == 0) {
            this.quit("OptionEmitter::init, optionemitter, did not find idref attribute");
        }
        group = getElse(emitterNode, ATTRIBUTE_GROUP, "");
        prefix = getElse(emitterNode, ATTRIBUTE_PREFIX, "");
        separator = getElse(emitterNode, ATTRIBUTE_SEPARATOR, "");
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
