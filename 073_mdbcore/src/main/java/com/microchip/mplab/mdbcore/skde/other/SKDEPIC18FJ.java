/*
 * Drives a starter-kit target for PIC18 J-family parts through the Commands layer: it erases,
 * programs with read-back verify, reads the target into the program and configuration memory
 * objects, single-steps, and sends emulation memory for breakpoints. init must succeed first,
 * because it sizes configBits from the device's DCR range and looks up the configuration memory
 * that programTarget, fixConfigBitsToTalkToDebugExec and readTarget share. programTarget writes in
 * two sections: the image up to the final 768-byte chunk, then that chunk with the adjusted config
 * bytes at its tail. The IsCalledByProgramTarget flag stops fixConfigBitsToTalkToDebugExec from
 * writing its own 1024-byte panel in between. When the kit acts as a debugger, the debug executive
 * is downloaded again after programming or reading.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.crownking.Pair;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.skde.DBase;
import com.microchip.mplab.mdbcore.skde.other.commands.Commands;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;

public class SKDEPIC18FJ extends SKDEOther {

    /**
     * Granularity that getMinimumSize rounds the image length up to, and the size of the final
     * chunk that programTarget writes together with the config bytes.
     */
    protected static final int STDP_ICSP_CHUNK = 768;
    /**
     * Size of the block that fixConfigBitsToTalkToDebugExec writes when it is called outside
     * programTarget; the config bytes fill its tail and the rest is zero.
     */
    protected static final int STDP_PIC18J_PANEL_SIZE_IN_BYTES = 1024;
    /**
     * Working copy of the configuration bytes, sized to configSize by init, masked by
     * fixConfigBitsToTalkToDebugExec and overwritten by readTarget.
     */
    byte[] configBits = null;
    ConfigurationBits config = null;
    /**
     * Start address and byte count of the device's DCR range; they stay -1 and 0 until init runs.
     */
    int configStart = -1, configSize = 0;
    /**
     * Set to true only around the fixConfigBitsToTalkToDebugExec call in programTarget, so that
     * call computes configBits without writing them.
     */
    boolean IsCalledByProgramTarget = false;
    
    public SKDEPIC18FJ (Assembly session, MPLABCommTool tool, DBase dbase) {
        super(session, tool, dbase);
    }
    
    
    @Override
    protected boolean init () {
        // Extra setup runs only if the base init succeeded; ok is reset to false so every early
        // return reports failure.
        boolean ok = super.init();
        if (ok) {
            ok = false;
            
            Pair<Long,Long> dcrRange = device.getDCRRange();
            configStart = dcrRange.first.intValue();
            // The size is the range end minus its start: a range from 0x1FFF8 to 0x20000 gives 8
            // config bytes.
            configSize = dcrRange.second.intValue() - configStart;
            configBits = new byte[configSize];
            if (configBits == null) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::init, could not create config bits array");
                return ok;
            }
            // This memory object is the source for fixConfigBitsToTalkToDebugExec and the
            // destination for readTarget.
            config = session.getLookup().lookup(ConfigurationBits.class);
            if (config == null) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::init, could not get config memory");
                return ok;
            }
            ok = true;
            messageMediator.handleMessage( new Message("Initialization succesful...\n", "Starter Kits", Color.BLACK, false, false), 3 );
        }
        return ok;
    }

    
    @Override
    public int getProgramSizeInBytes() {
        // The program size is the size of memory descriptor 0; getProgramMemory and
        // getLastProgramLocationAddress use the same descriptor.
        return dds.GetMemDescSize(0);
    }

    @Override
    public void getProgramMemory() {
        PhysicalMemory pm = program.GetPhysicalMemory();
        // Copies the whole program memory object into programBuffer, which programTarget then
        // slices into its two sections.
        pm.Read(0, dds.GetMemDescSize(0), programBuffer);
    }

    @Override
    protected int getMinimumSize(byte[] buffer) {
        // Example: a base size of 1001 is odd, so it becomes 1002; 1002 % 768 is 234, so it rounds
        // to (1 + 1) * 768 = 1536. A base size of 0 stays 0, which programTarget treats as nothing
        // to program.
        int minSize = super.getMinimumSize(buffer);
        if ((minSize & 0x0001)!= 0)    // Is it odd?
            minSize++;
        // round up to a multiple of the chunk size
        if ((minSize)%STDP_ICSP_CHUNK != 0)
            minSize = (minSize/STDP_ICSP_CHUNK +1) * STDP_ICSP_CHUNK;
        return minSize;
    }
    
    private class ProgrammingException18FJ extends Exception {
        private ProgrammingException18FJ(String message) {
            super(message);
        }
    }
    
    
    /**
     * Writes data at address in STDP mode, reads the same number of bytes back and compares them
     * byte for byte. A failed write, failed read or mismatch is logged and returns false.
     * programTarget uses it for both sections.
     */
    public boolean programSection(byte[] data, int address) {
        boolean ok = false;
        Commands.TMOD mode = Commands.TMOD.STDP;
        try {
                ok = cmd.writeProgramMemory(data, address, mode, 0, true);
                if (!ok) 
                    throw new ProgrammingException18FJ( "SKDE_PIC18FJ::programTarget, failed WriteProgramMemory");
                
                byte[] programBufferReadBack = new byte[data.length];
                if (programBufferReadBack == null) 
                    throw new ProgrammingException18FJ( "SKDE_PIC18FJ::programTarget, could not allocate buffer to read back program memory");
                
                ok = cmd.readProgramMemory(programBufferReadBack, address, mode, 0, true);
                
                if (!ok) 
                    throw new ProgrammingException18FJ( "SKDE_PIC18FJ::programTarget, could not read back program memory");
                
                if (!Arrays.equals(data, programBufferReadBack)) {
                    throw new ProgrammingException18FJ( "SKDE_PIC18FJ::programTarget, verify failed");
                }
        }
        catch (ProgrammingException18FJ ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            ok = false;
        }
        return ok;
        
    }
    
    
    @Override
    public boolean programTarget() {
        boolean ok = false;
        
        messageMediator.handleMessage( new Message("Programming Target...\n", "Starter Kits", null, false, false), 
                                       2 );
        // Erases the whole device first; if the erase fails, nothing is written and the debug
        // executive is not reloaded.
        ok = cmd.eraseProgramMemory();
        if (!ok) {
            logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not erase program memory");
            return ok;
        }
        getProgramMemory();
        // An image whose minimum size is 0 returns success right after the erase, with no config
        // write and no reset.
        int minSize = getMinimumSize(programBuffer);
        if (minSize == 0) {
            ok = true;
            return ok;
        }    
        // the config bits sit at the end of program memory, so the last chunk is written separately together with them
        int totalLength = getProgramSizeInBytes();
        // Start address of the final chunk. Example: with 8 config bytes and a 65528-byte program,
        // it is 8 + 65528 - 768 = 64768. A section A of 65280 bytes is cut to 64768 so it ends
        // where that chunk begins.
        int maxSizeSectionA = configSize + totalLength - STDP_ICSP_CHUNK;
        if (minSize > maxSizeSectionA)
            minSize = maxSizeSectionA;
        
        byte[] realBufferToBeProgrammed =  new byte[minSize];   // realBufferToBeProgrammed represents section A.
        if (realBufferToBeProgrammed == null) {
            logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not create temporary file to write to memory");
            ok = false;
            return ok; 
        }
        System.arraycopy(programBuffer, 0, realBufferToBeProgrammed, 0, minSize);
        
        // Section A always starts at address 0.
        ok = programSection(realBufferToBeProgrammed, 0);

        if (!ok) {
            // On failure, the debug executive is restored when debugging before returning; a
            // failed restore is only logged.
            if (isDebugger() && !downloadDebugExec()) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not revert back to debug exec");
            }
            return ok;
        }
        
		// start section 2
		IsCalledByProgramTarget = true;
        // With the flag set, this call only reads and masks configBits; they are written below
        // inside the final chunk. The flag is cleared on both paths so a later standalone call
        // writes its panel again.
        if (!fixConfigBitsToTalkToDebugExec()) {
            IsCalledByProgramTarget = false;
            logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, not able to set config bits");
            ok = false;
            if (isDebugger() && !downloadDebugExec()) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not revert back to debug exec");
            }
            return ok;
        }
        IsCalledByProgramTarget = false;
		// end section 2
        
        int chunkSizeToWrite = STDP_ICSP_CHUNK;
        // The final chunk begins right after section A.
        int startAddressToWrite = maxSizeSectionA;
        
        byte[] configBitsToBeWritten = new byte[chunkSizeToWrite];
         // now copy the config bits to the back
        System.arraycopy(programBuffer, maxSizeSectionA, configBitsToBeWritten, 0, chunkSizeToWrite-configBits.length);
        // j walks configBits while i fills the last configBits.length slots. With 8 config bytes,
        // slots 760 to 767 receive configBits[0] to [7], and slots 0 to 759 come from
        // programBuffer starting at maxSizeSectionA.
        int j = 0;
        for (int i=chunkSizeToWrite-configBits.length; i<chunkSizeToWrite; i++)
             configBitsToBeWritten[i] = configBits[j++];

        // The final chunk goes through the same write-then-verify path as section A.
        ok = programSection(configBitsToBeWritten, startAddressToWrite);
        
        // The debug executive is reloaded whether or not the final chunk succeeded; a failed
        // reload turns ok false.
        if (isDebugger()) {
            if (!downloadDebugExec()) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not revert back to debug exec");
                ok = false;
            }
        }
        if (ok) {
            // The target is reset only when every earlier step succeeded.
            ok = resetTarget();
            if (!ok) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not reset target");
            }
        }
        return ok;
    }
    
    
    @Override
    protected boolean fixConfigBitsToTalkToDebugExec () {
        boolean ok = true;
        
        PhysicalMemory pm = config.GetPhysicalMemory();
        // A short read fails before any mask is applied or anything is written.
        if ( pm.Read(configStart,configSize,configBits) != configSize ) {
            return false;
        }
        
        int[] mustBeOne = skdeInfo.getConfigBitsMustBeOne();
        int[] mustBeZero = skdeInfo.getConfigBitsMustBeZero();
        if((mustBeOne == null) || (mustBeZero == null)) { 
            logger.log(Level.SEVERE, "SKDE_PIC18FJ - cannot fix config bits");
            return false;
        }
        // Each byte is ORed with its must-be-one mask, then the must-be-zero bits are cleared, so
        // a bit set in both masks ends up 0. Example: 0x0F with one-mask 0x30 and zero-mask 0x01
        // gives 0x3F, then 0x3E.
        for (int i = 0; i <configBits.length; i++) {
            configBits[i] = (byte) (configBits[i] | ((byte)mustBeOne[i]));
            configBits[i] = (byte) (configBits[i] & ((byte)~mustBeZero[i]));
        }
        // The debug masks are applied on top of the general ones, in the same OR-then-clear order.
        if (isDebugger()) {
            int[] mustBeOneForDebug = skdeInfo.getConfigBitsMustBeOneForDebug();
            int[] mustBeZeroForDebug = skdeInfo.getConfigBitsMustBeZeroForDebug();
            if((mustBeOneForDebug == null) || (mustBeZeroForDebug == null)) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ - cannot fix config bits");
                return false;
            }
            for (int i = 0; i <configBits.length; i++) {
                configBits[i] = (byte) (configBits[i] | ((byte)mustBeOneForDebug[i]));
                configBits[i] = (byte) (configBits[i] & ((byte)~mustBeZeroForDebug[i]));
            }
        }
        
		// start section 1
		// when called from programTarget the config bits are written together with the last program chunk instead
        if(!IsCalledByProgramTarget) 
        {
			byte[] configBitsToBeWritten = new byte[STDP_PIC18J_PANEL_SIZE_IN_BYTES];

			int chunkSizeToWrite = STDP_PIC18J_PANEL_SIZE_IN_BYTES;
			// Places the panel so that it ends where the config range ends. Example: start 0x1FFF8
			// with 8 bytes gives 0x20000 - 0x400 = 0x1FC00. The bytes ahead of the config tail are
			// zero.
			int startAddressToWrite = configStart + configBits.length - STDP_PIC18J_PANEL_SIZE_IN_BYTES;
			// now copy the config bits to the back
			int j = 0;
			for (int i=chunkSizeToWrite-configBits.length; i<chunkSizeToWrite; i++)
				configBitsToBeWritten[i] = configBits[j++];
			// This standalone panel write is not read back.
			ok = cmd.writeProgramMemory(configBitsToBeWritten, startAddressToWrite, Commands.TMOD.STDP, 0, true);
        }
		// end section 1
        
        if (!ok) {
            // Earlier failures have already returned, so ok is false here only when the panel
            // write failed.
            messageMediator.handleMessage( new Message("Could not write to program memory\n", "Starter Kits", null, false, false), 
                                           4 );
        }
        return ok;
    }
    

    
    @Override
    protected int getLastProgramLocationAddress() {
        // The last address is the size of descriptor 0 minus one.
        return dds.GetMemDescSize(0)-1;
    }
    
    
    @Override
    public boolean applyBreakpoints() {
        boolean ok = false;
        // Copies the emulation range from its memory object into emulBuffer and sends the whole
        // buffer to the target at emulStart.
        emul.GetPhysicalMemory().Read(emulStart, emulSize, emulBuffer);
        ok = cmd.writeEmulMemory(emulBuffer, emulStart);
        return ok;  
    }

    
    @Override
    public boolean readTarget() {
        boolean ok = false;
        int size = getProgramSizeInBytes();
        byte[] realProgramBuffer = new byte[size];
        Commands.TMOD mod = Commands.TMOD.STDP;
        
        // The whole program memory is read into programBuffer in STDP mode before anything is
        // stored.
        ok = cmd.readProgramMemory(programBuffer, 0, mod, 0, true);
        if (!ok) {
            logger.log(Level.SEVERE, "SKDE_PIC18FJ::readTarget, error reading program memory from target");
            return ok;
        }
        PhysicalMemory pm = program.GetPhysicalMemory();
        // A short write into the program memory object fails before the config bytes are read.
        if (pm.Write(0, size, programBuffer) != size) {
            logger.log(Level.SEVERE, "SKDE_PIC18FJ::programTarget, could not write program memory object");
            ok = false;
            return ok;
        }
        // Listeners on the program memory object are told that its contents changed.
        program.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
        // Config bytes are read from configStart into configBits; this result carries through to
        // the return unless a later step sets ok to false.
        ok = cmd.readProgramMemory(configBits, configStart, mod, 0, true);

        PhysicalMemory pmc = config.GetPhysicalMemory();
        if (pmc.Write(configStart, configSize, configBits) != configSize ) {
            logger.log(Level.SEVERE, "SKDEPIC_18FJ::readTarget, error writing to config memory object");
            ok = false;
            return ok;
        }
        config.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
        
        if (isDebugger()) {
            if (!downloadDebugExec()) {
                logger.log(Level.SEVERE, "SKDE_PIC18FJ::readTarget, could not revert back to debug exec");
                ok = false;
            }
        }

        return ok;
    }

    
    @Override
    public boolean singleStepTarget() {
        return cmd.step();
    }

    
    @Override
    public boolean eraseTarget() {
        boolean ok = false;
        ok = cmd.eraseProgramMemory();
        return ok;
    }

    
    @Override
    protected boolean readRemappedMemory(byte[] buf, long address) {
        // The address is narrowed to int before it is passed to the emulation memory command.
        return cmd.readEmulMemory(buf, (int)address);
    }

    
    @Override
    protected boolean writeRemappedMemory(byte[] buf, long address) {
        return cmd.writeEmulMemory(buf, (int)address);
    }

    
    @Override
    protected boolean downloadDebugExec() {
        boolean ok = false;
        try {
            // The debug executive's load records come from toolExec; an empty or null result fails
            // before anything is erased.
            Vector<LoadRecord> vlr = toolExec.LoadDebugExec();
            if ((vlr == null) || (vlr.size() == 0)) {
                throw new Exception("could not find debug exec");
            }
            LoadRecord lr = toolExec.CollapseLoadRecords(vlr);
            // The records are merged into one, and its bytes are adjusted for the device family
            // before writing.
            byte[] de = adjustBufferForFamily (lr.getByteBuffer());
            logger.log(Level.FINER, "erasing debug exec");
            // The erase uses the record's target address and buffer length, while the write below
            // uses its byte address.
            ok = cmd.eraseDE((int)lr.getTargetAddress(), lr.getBufferLength());
            if (!ok) 
                throw new Exception("could not erase debug exec");
            logger.log(Level.FINER, "writing debug exec");
            ok = cmd.writeProgramMemory(de, (int)lr.getByteAddress(), Commands.TMOD.STDP, 0, true);
            if (!ok)
                throw new Exception("could not write debug exec");
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "SKDEOther::downloadDebugExec, "+ex.getMessage());
            ok = false;
        }
        return ok;
	}
    
}
