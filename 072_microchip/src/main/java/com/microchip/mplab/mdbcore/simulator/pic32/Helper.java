/*
 * Maps PIC32 virtual addresses onto the simulator's memory objects and holds small shared helpers
 * for SFR names, number parsing and messages. init must run first, because it stores the data
 * store, its set of PIC32 virtual memories and the message mediator that the other instance
 * methods read. getMemory (for loads) and getMemoryForStore (for stores) each compare the address
 * against fixed region bounds to pick a memory. When no region fits, or the chosen memory rejects
 * the address, they flag an address error and exception on the processor, log a warning and fall
 * back to getMemory2's linear scan.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.awt.Color;

import org.openide.util.Lookup;

public class Helper{

    public void init(SimulatorDataStore dataStore)
    {
        this.dataStore = dataStore;
        virtualMemoroes = dataStore.getPic32VirtualMems();

        // vatt is fetched from the assembly's lookup here and is read nowhere else in this class.
        vatt = dataStore.getAssembly().getLookup().lookup(VATT.class);

        messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
        // If the lookup fails, messageMediator stays null and outputErrorMessage then drops its
        // messages instead of throwing.
        if (messageMediator == null){
            MPLABLogger.mplog.severe("ProcessorDefault::init, could not get message mediator");
            return;
        }
        
    }

    /**
     * Returns the first memory that accepts the given address, or null.
     */
    public Memory getMemory2(long virtualAddress, Processor processor){
        Memory memory = null;
        // The array order sets priority: boot memory is tried first, so an address accepted by
        // several memories resolves to the earliest one. If none accepts it, null is returned.
        Memory[] memories = new Memory[7];

        memories[0] = dataStore.getBootMem();
        memories[1] = dataStore.getPeripheralMemory();
        memories[2] = dataStore.getProgMemory();
        memories[3] = dataStore.getFileMemory();
        memories[4] = dataStore.getCFGMemory();
        memories[5] = dataStore.getNMMRMemory();
        memories[6] = dataStore.getSFRMemory();

        for (int index = 0; index < memories.length; index++){
            if (memories[index].IsValidAddress(virtualAddress )){
                memory = memories[index];
                break;
            }
        }

        return memory;
    }

    public Memory getMemory(long virtualAddress, Processor processor){
        Memory memory = null;

        // The branches test region lower bounds from highest to lowest, so each branch covers the
        // range from its bound up to the previous one. For example, 0xBF800010 fails the
        // boot-flash test and passes the peripheral one.
        if ( virtualAddress >= VMP_MAX ) {
            memory = null;
        } else if ( virtualAddress < VMP_KSeg2_Keg3) {  //0xC0000000

            // This range is shared between boot memory and configuration memory, so the two are
            // tried in turn.
            if ( virtualAddress >= VMP_KS1_InternalBootFlash )  { //0xBFC00000
                memory = dataStore.getBootMem();
                if ( !memory.IsValidAddress(virtualAddress) ) {
                    memory = dataStore.getCFGMemory();
                    if ( !memory.IsValidAddress(virtualAddress) ) {
                        memory = null;
                    }
                }
            } else if ( virtualAddress >= VMP_KS1_InternalPeriperals ) {
                memory = virtualMemoroes.getPeripheralMemory();
            } else if ( virtualAddress >= VMP_KS1_InternalProgramFlash) {
                memory = virtualMemoroes.getProgMemory();
            } else if ( virtualAddress >= VMP_KS1_InternalRAM ) {
                memory = virtualMemoroes.getFileMemory();
            } else if ( virtualAddress >= VMP_KS0_InternalBootFlash ) {
                memory = dataStore.getBootMem();
            } else if ( virtualAddress >= VMP_KS0_InternalProgramFlash ) {
                memory = virtualMemoroes.getProgMemory();
            } else if ( virtualAddress < VMP_KS0_Reserved) {

                if (virtualAddress >=  VMP_KS0_InternalRAM) {  //0x80000000
                    memory = virtualMemoroes.getFileMemory();

                } else if (virtualAddress >= VMP_U_IntenalrRAM) {
                    memory = virtualMemoroes.getFileMemory();

                } else if	 (virtualAddress >= VMP_U_InternalProgramFlash) {
                    memory = virtualMemoroes.getProgMemory();

                } else if (virtualAddress >= VMP_U_Reserved) {
                }
            }
        }

        // This covers both an unmapped region and a mapped memory that rejects the exact address.
        // The exception is raised before the getMemory2 fallback, so a non-null return can still
        // come with a pending address error.
        if (memory == null || !memory.IsValidAddress(virtualAddress ) ) {
            PIC32Processor PICacore = (PIC32Processor)processor;

            // The PC is stepped back by the incremental amount to point at the faulting
            // instruction. The mask clears bit 0 and keeps 32 bits, so PC 0x9D000105 with
            // increment 4 reports 0x9D000100.
            long pc = (PICacore.getPC()-PICacore.getPCIncremental()) & 0xfffffffeL;
            String msg = String.format("PC: %#x. Memory address: %#x.", pc, virtualAddress);
            PICacore.getInterruptController().setAddressError(virtualAddress);

            PICacore.SetException(64);
            PICacore.messageHandler.outputWarning(MessageHandler.WARNING.SIM32_W002_UNIMPLEMENTED_RAMACCESS, msg);

            memory = getMemory2(virtualAddress, processor);
        }

        return memory;
    }

    /**
     * Only RAM and peripheral regions can be written here: 0xBF800000–0xBFBFFFFF,
     * 0xA0000000–0xBCFFFFFF, 0x80000000–0x8FFFFFFE and 0x7F000000 upward in user space. Every
     * flash, boot, reserved or kseg2/3 address starts as null.
     */
    public Memory getMemoryForStore(long virtualAddress, Processor processor){
        Memory memory = null;

        if ( virtualAddress >= VMP_MAX ) {
            memory = null;
        } else if ( virtualAddress >= VMP_KSeg2_Keg3) {  //0xC0000000

            memory = null;
        } else if ( virtualAddress >= VMP_KS1_InternalBootFlash )  { //0xBFC00000

            memory = null;
        } else if ( virtualAddress >= VMP_KS1_InternalPeriperals ) {
            memory = virtualMemoroes.getPeripheralMemory();
        } else if ( virtualAddress >= VMP_KS1_InternalProgramFlash) {
            memory = null;
        } else if ( virtualAddress >= VMP_KS1_InternalRAM ) {
            memory = virtualMemoroes.getFileMemory();
        } else if ( virtualAddress >= VMP_KS0_InternalBootFlash ) {

            memory = null;
        } else if ( virtualAddress >= VMP_KS0_InternalProgramFlash ) {

            memory = null;
        } else if ( virtualAddress >= VMP_KS0_Reserved) {

            memory = null;
        } else if (virtualAddress >=  VMP_KS0_InternalRAM) {  //0x80000000

            memory = virtualMemoroes.getFileMemory();

        } else if (virtualAddress >= VMP_U_IntenalrRAM) {

            memory = virtualMemoroes.getFileMemory();

        } else if	 (virtualAddress >= VMP_U_InternalProgramFlash) {

            memory = null;
        } else if (virtualAddress >= VMP_U_Reserved) {

            memory = null;

        }else{
            memory = null;
        }
        
        // The same address-error path runs as for loads. The getMemory2 fallback can still return
        // a flash memory, such as program memory, after the exception is flagged.
        if (memory == null || !memory.IsValidAddress(virtualAddress ) ) {

            PIC32Processor PICacore = (PIC32Processor)processor;

            long pc = (PICacore.getPC()-PICacore.getPCIncremental()) & 0xfffffffeL;

            String msg = String.format("PC: %#x. Memory address: %#x.", pc, virtualAddress);

            PICacore.getInterruptController().setAddressError(virtualAddress);
            PICacore.SetException(64);
            PICacore.messageHandler.outputWarning(MessageHandler.WARNING.SIM32_W002_UNIMPLEMENTED_RAMACCESS, msg);

            memory = getMemory2(virtualAddress, processor);
        }
                    
        return memory;
    }

    public static void outputDebugString(String format, Object... args) {
    }
    
    /**
     * String.matches must match the whole name and is case-sensitive. It accepts ADC1BUF0 through
     * ADC2BUFF with one hex-like suffix character, so "adc1buf0" or "ADC3BUF0" return false. A
     * null name throws NullPointerException.
     */
    public static boolean isADCBuffer(String SRFName) {
        boolean ret = false;
        if(SRFName.matches("ADC[1-2]BUF[0-9]") == true) {
            ret = true;
        }
        else {
            if(SRFName.matches("ADC[1-2]BUF[A-F]") == true) {
                ret = true;
            }
        }
        
        return ret;
    }

    public static int parseInt(String s) throws NumberFormatException {
        
        int value = 0;
        
        s = s.toLowerCase();
        
        try {
            
            // Only a leading "0x", or "0X" after lowercasing, selects base 16. "0x1F" becomes
            // "1f", giving 31. "0x" alone leaves an empty string and throws. "0xFFFFFFFF" exceeds
            // int range and throws, and "-0x10" falls to the decimal parse and throws.
            if ((s.length() > 1) && (s.charAt(0) == '0') && (s.charAt(1) == 'x')) {
                
                // replace removes every "0x", not just the prefix, so the digits after it must not
                // contain another "0x".
                s = s.replace("0x", "");
                value = Integer.parseInt(s, 16);
            }
            else
                value = Integer.parseInt(s);
                
        }
        catch (NumberFormatException e) {
            throw e;
        }        
        
        return value;
    }
    
    protected void outputErrorMessage(String MessageText, Color colorOfText, int action){
        // Each message is tagged with the source "Simulator" and the caller's colour. The action
        // code is passed unchanged to the mediator.
        Message message  = new Message(MessageText, "Simulator", colorOfText, false, false, true);
        if(messageMediator != null){
             messageMediator.handleMessage(message, action);
        }
    }

    protected MessageMediator messageMediator = null;

    /**
     * These constants are the lower bounds of the address regions that getMemory and
     * getMemoryForStore compare against. VMP_MAX is the upper limit, and an address at or above it
     * maps to nothing.
     */
    private long VMP_MAX = 0xffffffffL; //0xFFFFFFFF
    private long VMP_KSeg2_Keg3 = 0xC0000000L;
    private long VMP_KS1_InternalBootFlash = 0xBFC00000L;
    private long VMP_KS1_InternalPeriperals = 0xBF800000L;
    private long VMP_KS1_InternalProgramFlash = 0xBD000000L;
    private long VMP_KS1_Reserved = 0xAFFFFFFFL;
    private long VMP_KS1_InternalRAM = 0xA0000000L;
    
    private long VMP_KS0_InternalBootFlash = 0x9FC00000L;
    private long VMP_KS0_InternalProgramFlash = 0x9D000000L;
    private long VMP_KS0_Reserved = 0x8FFFFFFFL;
    private long VMP_KS0_InternalRAM = 0x80000000L;
    // User Mode
    private long VMP_U_IntenalrRAM = 0x7F000000;
    private long VMP_U_InternalProgramFlash = 0x7D000000;
    private long VMP_U_Reserved = 0x0FFFFFFF;

    private SimulatorDataStore dataStore;
    private VATT  vatt = null;
    /**
     * Set by init, this supplies the peripheral, program and file memories used when decoding
     * segment addresses. Boot and configuration memory come straight from dataStore instead.
     */
    SimulatorDataStore.Memories virtualMemoroes;
}
