/*
 * A plain holder for one debugger variable: name, type and value strings plus a numeric address,
 * all settable after construction. Equality and hashing use only the name.
 */
package com.microchip.mplab.debugger.mdb;

public class MdbVariable {
    protected String displayName;
    protected String displayType;
    protected String displayValue;
    /**
     * Zero means no address is known, and getUniqueName then leaves the address off.
     */
    protected long address = 0;

    public MdbVariable(String name, String value){
        // Builds the variable with a null type and address 0.
        this(name, null, value);
    }
    public MdbVariable(String name, long address, String type, String value){
        this.displayName = name;
        this.displayType = type;
        this.address = address;
        this.displayValue = value;
    }
    public MdbVariable(String name, String Type, String value){
        this.displayName = name;
        this.displayType = Type;
        this.displayValue = value;
        this.address = 0;
    }
    public long getAddress(){
        return this.address;
    }
    public void setAddress(long address){
        this.address = address;
    }

    //@return name without type info, with the address appended when one is known.
    public String    getUniqueName(){
        // A positive address is appended as at least four upper-case hex digits: name "x" with
        // address 26 gives "x@0x001A". Zero or a negative address gives just "x".
        return (this.address > 0) ? this.displayName + '@' + String.format("0x%04X", address) : this.displayName;
    }
    public boolean   isLeaf(){
        return true;
    }
    //@return unique instance name - plain
    public String   getName(){
        return this.displayName;
    }

    public void setName(String name){
        this.displayName = name;
    }
    //@return  type name - plain
    public String   getType(){
        return this.displayType;
    }

    public void setType(String displayType){
        this.displayType = displayType;
    }

    //@return recent value of the variable instance.
    public String getValue(){
       return this.displayValue;
    }

    public void setValue(String displayValue){
        this.displayValue = displayValue;
    }

    //@return internal string representation of this variable.
    @Override
    public String toString(){
        return this.displayName + '=' + this.displayValue;
    }
    @Override
    public boolean equals(Object o){
        // Only names are compared, so two variables with the same name but different addresses or
        // values are equal; hashCode below follows the same rule.
        return o instanceof MdbVariable && ((MdbVariable)o).getName().equals(this.displayName);
    }
    @Override
    public int hashCode(){
        return this.displayName.hashCode();
    }
}
