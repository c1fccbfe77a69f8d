/*
 * Turns raw instruction words into simulator Instruction objects. The disassembler decodes the
 * words into a reused DisAsm.Instruction, which is wrapped in an InstDesc. getInstructionInstance
 * then loads, by reflection, a class named after that descriptor in a device-specific subpackage
 * and calls its InstDesc constructor. Any decoding or loading failure yields the shared invalid
 * instruction, which is built once in the constructor along with a shared NOP.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;

import java.lang.reflect.Constructor;

public class InstructionSet
{
    protected SimulatorDataStore dataStore;
    protected Instruction instINVALID;
    private Instruction instNOP;
    protected DisAsm disassembler;
    private Processor processor;
    /**
     * Last decoded result; each getInstruction call passes it back into Disassemble and replaces
     * it with the return value, so all callers share it.
     */
    protected DisAsm.Instruction inst;

    protected InstructionSet(SimulatorDataStore DS) {
        dataStore = DS;
        disassembler = dataStore.getDisassembler();
        processor = dataStore.getProcessor();

        // It will be used repeatedly.  So allocated it only once.
        initInvalidInstruction();
        // Runs after initInvalidInstruction, so if the NOP class cannot be loaded, instNOP falls
        // back to the already built invalid instruction.
        initNOPInstruction();
    }

    public void deInit() {
        dataStore = null;
        instINVALID = null;
        instNOP = null;
        disassembler = null;
        processor = null;
        inst = null;
    }

    protected void initInvalidInstruction(){

        DisAsm.Instruction inst = new DisAsm.Instruction();
        inst.opcode = "InstructionINVALID";
        inst.inc = 1;
        inst.instruction = "INVALID";
        
        SimulatorDataStore.InstDesc invalidInstDesc = dataStore.new InstDesc(inst);
        // While this runs instINVALID is still null, so a failed class lookup here returns null to
        // itself.
        instINVALID = getInstructionInstance(invalidInstDesc);
        assert( instINVALID != null );

    }

    // Used to define the NOP instruction.
    private void initNOPInstruction() {

        DisAsm.Instruction inst = new DisAsm.Instruction();
        inst.opcode = "NOP";
        inst.inc = 1;
        inst.instruction = "NOP";

        SimulatorDataStore.InstDesc nopInstDesc = dataStore.new InstDesc(inst);
        instNOP = getInstructionInstance(nopInstDesc);
        assert( instNOP != null );

    }

    public Instruction getInstruction(long instructionword1, long instructionword2, long pc)
    {
        SimulatorDataStore.InstDesc instDesc;

        try
        {
            inst =  disassembler.Disassemble(instructionword1, instructionword2, pc, DisAsm.OPTIONS.REGISTERS_ONLY, inst);
            instDesc = dataStore.new InstDesc(inst);

            return getInstructionInstance(instDesc);
        }
        catch(InvalidInstructionException iie)
        {
            return instINVALID;
        }
        catch(Exception e){
            return instINVALID;
        }
    }

    /**
     * Same as the three-argument form, but uses the processor's current PC as the address.
     */
    public Instruction getInstruction(long instructionword1, long instructionword2)
    {
        SimulatorDataStore.InstDesc instDesc;

        try
        {
            inst =  disassembler.Disassemble(instructionword1, instructionword2, processor.getPC(), DisAsm.OPTIONS.REGISTERS_ONLY, inst);
            instDesc = dataStore.new InstDesc(inst);

            return getInstructionInstance(instDesc);
        }
        catch(InvalidInstructionException iie)
        {
            return instINVALID;
        }
        catch(Exception e){
            return instINVALID;
        }
    }

    public String getInstructionPackageName()
    {
        // Uses the runtime class's package, which is a subclass's own package when subclassed,
        // then appends the data store's device instruction package.
        return getClass().getPackage().getName()  + "." + dataStore.getDeviceInstructionPackage();
    }

    public String getInstructionClassName(String className)
    {
        return getInstructionPackageName() + "." + className;
    }


    protected Instruction getInstructionInstance(SimulatorDataStore.InstDesc instDesc) {
        String disAsmName  = instDesc.getName();

        try
        {
            Class<?> instructionClass = Class.forName(getInstructionClassName(disAsmName));
            // The class must have a public constructor taking exactly one InstDesc; otherwise the
            // catch below returns instINVALID.
            Constructor<?> instructionCtor = instructionClass.getConstructor(SimulatorDataStore.InstDesc.class);
            return (Instruction)instructionCtor.newInstance(instDesc);
        }
        catch(ClassNotFoundException cnfe)
        {
            return instINVALID;
        } catch (Exception e) {
            return instINVALID;
        }

    }

    public Instruction getInstructionINVALID()
    {
        return instINVALID;
    }

    public Instruction getInstructionNOP()
    {
        return instNOP;
    }
}
