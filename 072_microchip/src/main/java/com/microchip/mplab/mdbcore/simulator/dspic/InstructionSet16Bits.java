/*
 * Maps instruction names to Instruction30xxxx handlers in a HashMap. init must run before
 * addInstruction or getInstruction because it creates the map. An unknown name gives null, and
 * adding a name again replaces its handler.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A processor instruction set for 16-bits simulator
 */
public class InstructionSet16Bits {
    Map<String, Instruction30xxxx> instructions;
    
    public void init(){
        instructions = new HashMap<String, Instruction30xxxx>();
    }
    
    public void addInstruction(final String instName, Instruction30xxxx instruction){
        instructions.put(instName, instruction);
    }
    
    public Instruction30xxxx getInstruction(String instName){
        return instructions.get(instName);
    }
}
