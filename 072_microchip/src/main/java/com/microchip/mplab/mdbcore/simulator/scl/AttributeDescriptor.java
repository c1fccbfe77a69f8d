package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * AttributeDescriptor describes the name, domain (signal, type, shared var), type and id of an attribute
 * 
 * The name of a bool-valued attribute defined in one of several domains.
 * 
 * The signal domain has the following Boolean-valued attributes:
 * readonly, accessin, accessout, triggerin, triggerout, packetin
 */
public class AttributeDescriptor {
    /**
     * Every field is null unless set by the constructor; there are no setters, so a descriptor
     * does not change once built.
     */
    protected Attribute.AttributeDomain domain = null;
    protected Attribute.AttributeID id = null;
    protected String name = null;
    protected Type type = null;

    public AttributeDescriptor(String name, Attribute.AttributeDomain domain, Attribute.AttributeID id, Type type) {
        this.name = name;
        this.domain = domain;
        this.id = id;
        this.type = type;
    }
    
    public Attribute.AttributeDomain getDomain() {
        return domain;
    }   
    
    public Attribute.AttributeID getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public Type getType() {
        return type;
    }    
}
