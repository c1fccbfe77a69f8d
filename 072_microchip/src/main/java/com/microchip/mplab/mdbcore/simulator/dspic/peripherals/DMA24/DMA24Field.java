/*
 * Describes the register layout of the 24-family DMA peripheral for the simulator: DMA24Field
 * names the fields, and DMA24SFR groups them into special function registers. Each field and
 * register carries a regular expression of device names it belongs to. ownerMatches tests a device
 * name against that expression with a full-string match.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DMA24;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings("PublicInnerClass")
public enum DMA24Field implements PeripheralField {
    
    WHOLE("", true),
    DMAEN("F", false),
    PRSSEL("F", false);
    /**
     * Compiled once per constant; matches() requires the whole device name to fit the pattern, not
     * just a part of it.
     */
    private final Pattern owner;  
    /**
     * True only for WHOLE.
     */
    private final boolean optional;  
    
    private DMA24Field(String owner, boolean optional) { 
        this.owner = Pattern.compile(owner);
        this.optional = optional;
    }
    public String key() { return this.name(); }
    public boolean ownerMatches(String name) {return owner.matcher(name).matches();}
    public boolean optional() {return optional;};
   
    public static enum DMA24SFR implements PeripheralSFR<DMA24Field> { 
    /*** DMA24F SFR ***/
    DMACON("F",DMAEN,PRSSEL),
    DMAL("F",WHOLE),
    DMAH("F",WHOLE),
    DMABUF("F",WHOLE);
    private final Set<DMA24Field> fieldMembers;  
    private final Pattern owner;  
    private DMA24SFR(String owner, DMA24Field... fields) { 
        this.owner = Pattern.compile(owner);
        // EnumSet.copyOf on a plain collection throws IllegalArgumentException when it is empty,
        // so each register constant must list at least one field; repeated fields collapse and
        // iteration follows declaration order.
        this.fieldMembers = EnumSet.copyOf( Arrays.asList( fields ));
    }
    public Set<DMA24Field> fieldSet(){return this.fieldMembers;}
    public String key(){return this.name();}
    public boolean ownerMatches(String name) {return owner.matcher(name).matches();}
       /**
        * Prints nothing unless the register's pattern matches the device; otherwise prints the
        * register, then each of its fields whose own pattern also matches.
        */
       public void printMembers(String device) {
            if (ownerMatches(device)) {
                System.out.println("SFR: " + this.name());
                for (DMA24Field f : this.fieldSet()) {
                    if (f.ownerMatches(device)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
     }
}
