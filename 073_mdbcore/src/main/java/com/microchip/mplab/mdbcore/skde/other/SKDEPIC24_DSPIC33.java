/*
 * Drives starter-kit targets for PIC24 and dsPIC33 parts: it erases, programs with read-back
 * verify, reads the target into the program and configuration memory objects, and applies the
 * config bit masks for the debug executive. init runs after the base init, sizing configBits from
 * the DCR range and looking up config memory; dismiss drops that reference. programTarget uses the
 * programming executive in ICSP mode for images over 4608 bytes when skdeInfo allows it, and STDP
 * otherwise. It verifies, then erases and rewrites the config bits. readTarget uses the
 * programming executive whenever skdeInfo allows it, widening each three bytes read to four.
 * Whenever the programming executive was loaded and the kit is debugging, the debug executive is
 * downloaded again.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.crownking.Pair;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.skde.DBase;
import com.microchip.mplab.mdbcore.skde.other.commands.Commands;

import java.awt.Color;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Level;

public class SKDEPIC24_DSPIC33 extends SKDE16BIT {

    
    byte[] configBits = null;
    ConfigurationBits config = null;
    int configStart = -1, configSize = 0;
    /**
     * An image must be larger than this to use the programming executive; an image of exactly 4608
     * bytes still uses STDP.
     */
    private static final int MINIMUM_ICSP_SIZE = 4608;
    
    public SKDEPIC24_DSPIC33 (Assembly session, MPLABCommTool tool, DBase dbase) {
        super(session, tool, dbase);
    }
    
    @Override
    protected boolean fixConfigBitsToTalkToDebugExec () {
        boolean ok = false;
        
        // Config memory is erased before the new values are computed, so a failed erase stops
        // before anything is read or written.
        ok = cmd.eraseConfigs();
        if (!ok) {
            logger.log(Level.SEVERE, "SKDE16BIT::fixConfigBitsToTalkToDebugExec, could not erase config bits");
            return ok;
        }
        
        PhysicalMemory pm = config.GetPhysicalMemory();
        // A short read returns false after the config erase has already run.
        if ( pm.Read(configStart,configSize,configBits) != configSize ) {
            return false;
        }
        
        int[] mustBeOne = skdeInfo.getConfigBitsMustBeOne();
        int[] mustBeZero = skdeInfo.getConfigBitsMustBeZero();
        // Each byte is ORed with its must-be-one mask, then the must-be-zero bits are cleared.
        // Example: 0x0F with one-mask 0x30 and zero-mask 0x01 gives 0x3E.
        for (int i = 0; i <configBits.length; i++) {
            configBits[i] = (byte) (configBits[i] | ((byte)mustBeOne[i]));
            configBits[i] = (byte) (configBits[i] & ((byte)~mustBeZero[i]));
        }
        if (isDebugger()) {
            int[] mustBeOneForDebug = skdeInfo.getConfigBitsMustBeOneForDebug();
            int[] mustBeZeroForDebug = skdeInfo.getConfigBitsMustBeZeroForDebug();
            for (int i = 0; i <configBits.length; i++) {
                configBits[i] = (byte) (configBits[i] | ((byte)mustBeOneForDebug[i]));
                configBits[i] = (byte) (configBits[i] & ((byte)~mustBeZeroForDebug[i]));
            }
        }
        
        // The masked bytes are written with the config memory command in STDP mode at configStart,
        // and the result is returned.
        ok = cmd.writeConfigMemory(configBits, configStart, Commands.TMOD.STDP, 0, true);
        return ok;
    }
    
    
    @Override
    protected boolean init () {
        boolean ok = super.init();
        if (ok) {
            ok = false;
            
            Pair<Long,Long> dcrRange = device.getDCRRange();
            configStart = dcrRange.first.intValue();
            configSize = dcrRange.second.intValue() - configStart;
            // The array has one byte per address in the DCR range.
            configBits = new byte[configSize];
            if (configBits == null) {
                logger.log(Level.SEVERE, "SKDE16BIT::init, could not create config bits array");
                return ok;
            }
            
            config = session.getLookup().lookup(ConfigurationBits.class);
            if (config == null) {
                logger.log(Level.SEVERE, "SKDEPIC24_DSPIC33::init, could not get config memory");
                return ok;
            }
            
            ok = true;
            messageMediator.handleMessage( new Message("Initialization succesful...\n", "Starter Kits", Color.BLACK, false, false), 3 );
        }
        return ok;
    }
    
    
    @Override
    protected void dismiss() {
        super.dismiss();
        // After dismiss, the methods that use config need init to run again.
        config = null;
    }
    
    private class ProgrammingException extends Exception {
        private ProgrammingException(String message) {
            super(message);
        }
    }
    
    @Override
    public boolean programTarget() {
        boolean ok = false;
        
        messageMediator.handleMessage( new Message("Programming Target...\n", "Starter Kits", null, false, false),  
                                             2 );
        // If the erase fails, the method returns before any executive is loaded, so no debug
        // executive reload happens.
        ok = cmd.eraseProgramMemory();
        if (!ok) {
            logger.log(Level.SEVERE, "SKDEPIC24_DSPIC33::programTarget, could not erase program memory");
            messageMediator.handleMessage( new Message("Could not erase program memory.\n", "Starter Kits", Color.BLACK, false, false),  
                                             4 );
            return ok;
        }
        
        getProgramMemory();
        // An image whose minimum size is 0 returns success with nothing written and no reset.
        int minSize = getMinimumSize(programBuffer);
        if (minSize == 0) {
            ok = true;
            return ok;
        }    
        
        byte[] realBufferToBeProgrammed =  new byte[minSize];
        if (realBufferToBeProgrammed == null) {
            logger.log(Level.SEVERE, "SKDEPIC24_DSPIC33::programTarget, could not create temporary file to write to memory");
            ok = false;
            return ok; 
        }
        System.arraycopy(programBuffer, 0, realBufferToBeProgrammed, 0, minSize);
        
        Commands.TMOD mod = Commands.TMOD.STDP;
        // Example: a 6000-byte image uses ICSP through the programming executive if skdeInfo
        // allows it; a 4000-byte image always uses STDP.
        boolean usePE = (minSize > MINIMUM_ICSP_SIZE) && skdeInfo.usePE();
        try {
            if (usePE) {
                mod = Commands.TMOD.ICSP;
                logger.log(Level.FINER, "SKDEPIC24_DSPIC33::programTarget, using programing exec");
                ok = downloadProgrammingExec();
                if (!ok) 
                    throw new ProgrammingException("SKDEPIC24_DSPIC33::programTarget, failed downloadProgrammingExec");
            }
            
            ok = cmd.writeProgramMemory(realBufferToBeProgrammed, 0, mod, 0, true);
            if (!ok) {
                messageMediator.handleMessage( new Message("Could not write to program memory\n", "Starter Kits", null, false, false), 4 );
                throw new ProgrammingException("SKDEPIC24_DSPIC33::programTarget, failed WriteProgramMemory");
            }
            
            byte[] programBufferReadBack = new byte[realBufferToBeProgrammed.length];
            if (programBufferReadBack == null) 
                throw new ProgrammingException("SKDEPIC24_DSPIC33::programTarget, could not allocate buffer to read back program memory");
            
            // The read-back uses the same mode as the write, starting at address 0.
            ok = cmd.readProgramMemory(programBufferReadBack, 0, mod, 0, true);
            
            if (!ok) {
                messageMediator.handleMessage( new Message("Could not read back program memory\n", "Starter Kits", null, false, false), 4 );
                throw new ProgrammingException("SKDEPIC24_DSPIC33::programTarget, could not read back program memory");
            }
            
            // Collects every index where the written and read-back bytes differ.
            LinkedList<Integer> listIndices = new LinkedList<Integer>();
            for (int i= 0; i<realBufferToBeProgrammed.length; i++)
                if (realBufferToBeProgrammed[i] != programBufferReadBack[i]) {
                    listIndices.add(i);
                }
            
            // Any differing index, or any difference between the arrays, fails the verify.
            if (!listIndices.isEmpty() || !Arrays.equals(realBufferToBeProgrammed, programBufferReadBack)) {
                messageMediator.handleMessage( new Message("Verify failed.\n", "Starter Kits", null, false, false), 4 );
                throw new ProgrammingException("SKDEPIC24_DSPIC33::programTarget, verify failed");
            }
            
            // Config bits are rewritten only after the verify passes, and their result becomes ok.
            ok = fixConfigBitsToTalkToDebugExec();
        }
        catch (ProgrammingException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            ok = false;
        }
        
        // The debug executive is reloaded only if the programming executive was loaded, even when
        // an earlier step failed.
        if (usePE && isDebugger()) {
            if (!downloadDebugExec()) {
                logger.log(Level.SEVERE, "SKDEPIC24_DSPIC33::programTarget, could not revert back to debug exec");
                messageMediator.handleMessage( new Message("Could not revert back the debugexec.\n", "Starter Kits", null, false, false), 3 );
                ok = false;
            }
        }
        if (ok) {
            messageMediator.handleMessage( new Message("Programming succesfully completed.\n", "Starter Kits", Color.BLACK, false, false), 3 );
        }
        if (ok) {
            // The target is reset only after a fully successful run, including the debug executive
            // reload.
            ok = resetTarget();
            if (!ok) {
                logger.log(Level.SEVERE, "SKDEPIC24_DSPIC33::programTarget, could not reset target");
            }
        }
        return ok;
    }

    /**
     * Copies src into dest, writing a zero at each dest index j where (j + 1) % 4 == 0 and taking
     * the next src byte otherwise. Example: from destPos 0 with length 8, dest[0..2] = src[0..2],
     * dest[3] = 0, dest[4..6] = src[3..5], dest[7] = 0. length counts dest bytes, and the phase
     * follows the absolute index j.
     */
    private void Addthe4thByte(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        int i = srcPos, j = destPos;
        while (j - destPos < length) {
            if ((j+1)%4 != 0)
                dest[j++] = src[i++];
            else
                dest[j++] = 0;
        }
    }
    
    
    @Override
    public boolean singleStepTarget() {
        return cmd.step();
    }

    
    @Override
    public boolean eraseTarget() {
        return cmd.eraseProgramMemory();
    }

    
    @Override
    public boolean readTarget() {
        boolean ok = false;
        messageMediator.handleMessage( new Message("Reading Target...", "Starter Kits", null, false, false), 2 );
        int size = getProgramSizeInBytes();
        Commands.TMOD mod = Commands.TMOD.STDP;
        // Unlike programTarget, reading uses the programming executive whenever skdeInfo allows
        // it, whatever the size.
        boolean usePE = skdeInfo.usePE();
        byte[] realProgramBuffer = new byte[size];
        try {
            if (usePE) {
                logger.log(Level.FINER, "SKDEPIC24_DSPIC33::readTarget, using programing exec");
                mod = Commands.TMOD.ICSP;
                ok = downloadProgrammingExec();
                if (!ok) {
                    throw new ProgrammingException("SKDEPIC24_DSPIC33::readTarget, failed downloadProgrammingExec");
                }
            }
            
            // Failures in this try still reach the debug executive reload below.
            ok = cmd.readProgramMemory(programBuffer, 0, mod, 0, true);
            if (!ok) {
                throw new ProgrammingException("SKDEPIC24_DSPIC33::readTarget, error reading program memory from target");
            }
            // Widens the bytes read back into the four-byte layout of the program memory object,
            // with a zero in every fourth byte.
            Addthe4thByte(programBuffer, 0, realProgramBuffer, 0, size);
            PhysicalMemory pm = program.GetPhysicalMemory();
            pm.Write(0, size, realProgramBuffer);
            program.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));

            // Config memory is always read in STDP mode, even when the program read used ICSP.
            ok = cmd.readConfigMemory(configBits, configStart, Commands.TMOD.STDP, 0, true);
            if (!ok) {
                throw new ProgrammingException("SKDEPIC24_DSPIC33::readTarget, error reading config memory from target");
            }
            PhysicalMemory pmc = config.GetPhysicalMemory();
            pmc.Write(configStart, configSize, configBits);
            config.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
        }
        catch (ProgrammingException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            ok = false;
        }
        
        // This reload runs after both success and caught failures, whenever the programming
        // executive was loaded while debugging.
        if (usePE && isDebugger()) {
            if (!downloadDebugExec()) {
                logger.log(Level.SEVERE, "SKDEPIC24_DSPIC33::programTarget, could not revert back to debug exec");
                ok = false;
            }
        }
        
        if (ok) {
            messageMediator.handleMessage( new Message("done\n", "Starter Kits", null, false, false), 2 );
        }
        return ok;
    }
}
