/*
 * Pairs a symbol with a boolean attribute value and a descriptor that gives the attribute's name,
 * id and domain.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class Attribute {
    // NB: Enumeration of attribute ids
    public enum AttributeID {
        HIGH,
        READONLY,
        ACCESSIN,
        ACCESSOUT,
        TRIGGERIN,
        TRIGGEROUT,
        TRIGGERINGPR,
        TRIGGEROUTGPR,
        PACKETIN,
        LIMIT
    }

    public enum AttributeDomain {
        SIGNAL,
        TYPEOBJ,
        SHAREDVAR
    }

    protected AttributeDescriptor descriptor = null;
    protected Symbol symbol = null;
    /**
     * The no-argument constructor leaves this false and both descriptor and symbol null.
     */
    protected boolean truthValue = false;

    public Attribute() {
    }

    /**
     * The descriptor is looked up by id in the data store's descriptor list and is null when the
     * list has no entry for that id, as with LIMIT in the table AttributeDescriptorList builds.
     */
    public Attribute(AttributeID id, Symbol symbol, boolean truthValue, SCLDataStore scldatastore) {
        this.symbol = symbol;
        this.truthValue = truthValue;
        descriptor = scldatastore.getAttributeDescriptorList().getAttributeDescriptor(id);
    }

    public AttributeDescriptor getDescriptor() {
        return descriptor;
    }
    
    public Symbol getSymbol() {
        return symbol;
    }
    
    public boolean getTruthValue() {
        return truthValue;
    }

    public void setDescriptor(AttributeDescriptor descriptor) {
        this.descriptor = descriptor;
    }
    
    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }
    
    public void setTruthValue(boolean truthValue) {
        this.truthValue = truthValue;
    }
}
