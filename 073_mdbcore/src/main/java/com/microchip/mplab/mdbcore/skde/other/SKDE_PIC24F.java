/*
 * Drives a PIC24F starter-kit target by erasing, programming, reading back and stepping it through
 * the shared cmd channel, while keeping the configuration bits in step. init must run first: it
 * sizes configBits from the device's DCR range and finds the ConfigurationBits memory that later
 * calls read. programTarget writes the image in two parts: a first section sent by
 * programSectionWithPackedData, then a final fixed-size panel whose tail holds the config bits
 * patched by fixConfigBitsToTalkToDebugExec. readTarget goes the other way, widening the packed
 * read with Addthe4thByte before storing it in the program memory object.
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
import java.util.logging.Level;

/**
 * SKDEPIC24F class encapsulate operations for a PIC24F.
 */
public class SKDE_PIC24F extends SKDE16BIT {

    /**
     * Configuration bytes, sized to configSize by init and refilled from config memory by
     * fixConfigBitsToTalkToDebugExec and readTarget; programTarget packs them into the tail of its
     * last panel.
     */
    byte configBits[] = null;
    ConfigurationBits config = null;
    PhysicalMemory phyMem = null;
    /**
     * Set by init from the device DCR range: the start address, and the range length taken as end
     * minus start.
     */
    int configStart = -1;
    int configSize = 0;
    /**
     * Byte size of the final panel written with STDP; its last configBits.length * 3 / 2 bytes
     * carry the config bits plus padding.
     */
    private final static int STDP_PIC24_PANEL_SIZE_IN_BYTES = 1536;
    /**
     * When true, fixConfigBitsToTalkToDebugExec only patches configBits and skips writing its own
     * panel, so programTarget can write them together with program data.
     */
    boolean IsCalledByProgramTarget = false;
    /**
     * programSectionWithPackedData switches to ICSP with the programming executive only for
     * buffers longer than this many bytes.
     */
    private final static int MINIMUM_ICSP_SIZE = 4608;

    public SKDE_PIC24F(Assembly session, MPLABCommTool cm, DBase dBase) {
        super(session, cm, dBase);
    }

    /**
     * Reads the current config bytes and forces onto them the must-be-one and must-be-zero masks
     * from skdeInfo, then the debug-only masks when a debugger is attached. Unless called from
     * programTarget, it also writes them as the tail of a panel. Returns false on a short read, on
     * any null mask, or when the write fails. Each mask array must be at least configBits.length
     * long.
     */
    @Override
    protected boolean fixConfigBitsToTalkToDebugExec() {
        boolean ok = true;

        PhysicalMemory pm = config.GetPhysicalMemory();
        // A short read means config memory could not supply all configSize bytes, so nothing is
        // patched.
        if (pm.Read(configStart, configSize, configBits) != configSize) {
            return false;
        }

        int m1[] = skdeInfo.getConfigBitsMustBeOne();
        int m0[] = skdeInfo.getConfigBitsMustBeZero();
        if (m1 == null || m0 == null) {
            logger.log(Level.SEVERE, "SKDE_PIC24F - cannot fix config bits");
            return false;
        } else {

            // These bits do not change when using debug exec
            for (int i = 0; i < configBits.length; i++) {
                // Setting before clearing means a bit that appears in both masks ends up zero.
                configBits[i] |= m1[i];
                configBits[i] &= ~m0[i];
            }

            if (isDebugger()) {
                int m1FD[] = skdeInfo.getConfigBitsMustBeOneForDebug();
                int m0FD[] = skdeInfo.getConfigBitsMustBeZeroForDebug();
                if (m1FD == null || m0FD == null) {
                    logger.log(Level.SEVERE, "SKDE_PIC24F - cannot fix config bits");
                    return false;
                } else {
                    // But if there is a debug, special bits that need to be set
                    for (int i = 0; i < configBits.length; i++) {
                        configBits[i] |= m1FD[i];
                        configBits[i] &= ~m0FD[i];
                    }
                }
            }

            if (!IsCalledByProgramTarget) {
                int puffer4PacketSize = STDP_PIC24_PANEL_SIZE_IN_BYTES;
                // The panel's address span is taken as two thirds of its byte size, 1024. With 8
                // config bytes the panel starts 1016 below configStart, so it ends exactly at
                // configStart + 8.
                int startaddress = configStart + configBits.length - (puffer4PacketSize * 2 / 3);
                byte overallBuffer[] = new byte[puffer4PacketSize];
                int j = 0;
                // Config bits go at the end of the panel, every third byte is padding
                for (int i = puffer4PacketSize - (configBits.length * 3 / 2); i < puffer4PacketSize; i++) {
                    if ((i + 1) % 3 == 0) {
                        overallBuffer[i] = (byte) 0xFF;
                    } else {
                        overallBuffer[i] = configBits[j++];
                    }
                }
                ok = cmd.writeProgramMemory(overallBuffer, startaddress, Commands.TMOD.STDP, 0, true);
            }

            if (!ok) {
                messageMediator.handleMessage(new Message("Could not write to program memory\n", "Starter Kits", null, false, false), 4);
            }
        }
        return ok;
    }

    /**
     * Copies source bytes into To and inserts a zero at each destination index j where (j + 1) % 4
     * == 0. It writes NumberOfUsefullBytes destination bytes in total, consuming three source
     * bytes for every four written. Example with both start indexes 0 and a count of 8: To becomes
     * f0 f1 f2 0 f3 f4 f5 0, using six source bytes. The zero positions follow the absolute index
     * j, not the offset from TopStorageIndex.
     */
    private void Addthe4thByte(byte[] from, int startSource, byte[] To, int TopStorageIndex, int NumberOfUsefullBytes) {
        int i = startSource;
        int j = TopStorageIndex;
        while (j - TopStorageIndex < NumberOfUsefullBytes) {
            if ((j + 1) % 4 != 0) {
                To[j++] = from[i++];
            } else {
                To[j++] = 0;
            }
        }
    }

    /**
     * Writes the whole buffer from address 0, reads the same length back in the same transfer mode
     * and compares byte for byte; it returns true only if all three steps succeed. When skdeInfo
     * allows it, buffers over MINIMUM_ICSP_SIZE use ICSP after the programming executive is
     * downloaded; all others use STDP. Each failure is thrown as ProgrammingException, logged at
     * SEVERE and returned as false.
     */
    public boolean programSectionWithPackedData(byte[] Buffer, int Address) {
        boolean ok = false;
        Commands.TMOD tmod = Commands.TMOD.STDP;
        boolean usePe = (Buffer.length > MINIMUM_ICSP_SIZE) && skdeInfo.usePE();

        try {
            if (usePe) {
                tmod = Commands.TMOD.ICSP;
                logger.log(Level.FINER, "SKDEPIC_24F::programTarget, using programing exec");
                ok = downloadProgrammingExec();
                if (!ok) {
                    throw new ProgrammingException("SKDEPIC_24F::programTarget, failed downloadProgrammingExec");
                }
            }
            ok = cmd.writeProgramMemory(Buffer, 0, tmod, 0, true);
            if (!ok) {
                throw new ProgrammingException("SKDEPIC_24F::programTarget, failed WriteProgramMemory");
            }

            byte[] programBufferReadBack = new byte[Buffer.length];
            if (programBufferReadBack == null) {
                throw new ProgrammingException("SKDEPIC_24F::programTarget, could not allocate buffer to read back program memory");
            }

            ok = cmd.readProgramMemory(programBufferReadBack, 0, tmod, 0, true);
            if (!ok) {
                throw new ProgrammingException("SKDEPIC_24F::programTarget, could not read back program memory");
            }

            if (!Arrays.equals(Buffer, programBufferReadBack)) { //compare the 2 byte arrays
                throw new ProgrammingException("SKDEPIC_24F::programTarget, verify failed");
            }

        } catch (ProgrammingException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * This method is overwritten for the PIC24F. Compare to the 16bit it has no
     * lower bytes of the address in the assembly file. So we shift them in the
     * preparation of the data buffer
     *
     * @return
     */
    @Override
    public boolean programTarget() {
        boolean ok = false;

        messageMediator.handleMessage(new Message("Programming Target...\n", "Starter Kits", null, false, false), 2);

        // Erasing comes first; if the erase fails, false is returned before anything is written.
        if (!(ok = cmd.eraseProgramMemory())) {
            logger.log(Level.SEVERE, "SKDE_PIC24F::programTarget, could not erase program memory");
            return ok;
        }

        getProgramMemory();

        //Section A can be any size we need to make sure that if it is larger then 4608 bytes
        //That we do not eat into the the second part of the buffer which we need to program
        //Section B using the packer optimization.
        //So we make A the minimum size of section A and section B + Config bits
        int minSize = getMinimumSize(programBuffer);
        // A minimum size of zero returns true right after the erase, with nothing written.
        if (minSize == 0) {
            ok = true;
            return ok;
        } else {
            // This is the total length of the program buffer
            int totalLength = getProgramSizeInBytes();
            // Section A must stay out of the final panel, so its limit is the program length plus
            // the config length in bytes, minus the panel size. Example: 10000 program bytes and
            // config converting to 12 bytes give 10000 + 12 - 1536 = 8476, and any larger minSize
            // is cut to that.
            int maxSizeSectionAPacked = fromAddressToByteIndex(configSize) + totalLength - STDP_PIC24_PANEL_SIZE_IN_BYTES;
            if (minSize > maxSizeSectionAPacked) {
                minSize = maxSizeSectionAPacked;

            }
            // Creates a buffer containing only programming info (without space for config bits)
            byte[] realBufferToBeProgrammed = new byte[minSize];
            if (realBufferToBeProgrammed == null) {
                logger.log(Level.SEVERE, "SKDEPIC_24F::programTarget, could not create temporary file to write to memory");
                return ok = false;
            }
            System.arraycopy(programBuffer, 0, realBufferToBeProgrammed, 0, minSize);

            // This is Section A
            if (!(ok = programSectionWithPackedData(realBufferToBeProgrammed, 0))) {
                // If section A fails and a debugger is attached, the debug executive is downloaded
                // again before false is returned; a failed reload is only logged.
                if ((isDebugger()) && !downloadDebugExec()) {
                    logger.log(Level.SEVERE, "SKDEPIC_24F::programTarget, could not revert back to debug exec");
                }
                return ok;
            }

            //SECTION B   
            IsCalledByProgramTarget = true;
            // Write Config Bits to have them look like before talking to the debug executive

            if (!fixConfigBitsToTalkToDebugExec()) {
                // fixConfigBitsToTalkToDebugExec ran with the flag set, so it did not write a
                // panel. Since it failed, only the debug executive is restored here.
                logger.log(Level.SEVERE, "SKDE_PIC24F::programTarget, not able to set config bits");
                ok = false;
                if ((isDebugger()) && !downloadDebugExec()) {
                    logger.log(Level.SEVERE, "SKDEPIC_24F::programTarget, could not revert back to debug exec");
                }
            } else {
                // Clearing the flag restores the default, in which fixConfigBitsToTalkToDebugExec
                // writes its own panel.
                IsCalledByProgramTarget = false;

                int puffer4PacketSize = STDP_PIC24_PANEL_SIZE_IN_BYTES;
                // Section B always starts at byte index maxSizeSectionAPacked, whether or not
                // section A reached it. Its panel has the same layout as the one in
                // fixConfigBitsToTalkToDebugExec, with program bytes copied into the front.
                int startaddress = fromByteIndexToAddress(maxSizeSectionAPacked);
                byte overallBuffer[] = new byte[puffer4PacketSize];
                // The copy length leaves exactly enough room at the end for the configBits.length
                // * 3 / 2 config and padding bytes.
                System.arraycopy(programBuffer, maxSizeSectionAPacked, overallBuffer, 0, puffer4PacketSize - (configBits.length * 3 / 2));
                int j = 0;
                for (int i = puffer4PacketSize - (configBits.length * 3 / 2); i < puffer4PacketSize; i++) {
                    if ((i + 1) % 3 == 0) {
                        overallBuffer[i] = (byte) 0xFF;
                    } else {
                        overallBuffer[i] = configBits[j++];
                    }
                }
                ok = cmd.writeProgramMemory(overallBuffer, startaddress, Commands.TMOD.STDP, 0, true);

                // Whenever a debugger is attached, the debug executive is reloaded whether or not
                // the panel write succeeded; a failed reload makes the result false.
                if ((isDebugger()) && !downloadDebugExec()) {
                    logger.log(Level.SEVERE, "SKDEPIC_24F::programTarget, could not revert back to debug exec");
                    ok = false;
                }
            }
        }

        // Reset runs only after every earlier step has succeeded.
        if (ok) {
            ok = resetTarget();
            if (!ok) {
                logger.log(Level.SEVERE, "SKDEPIC_24F::programTarget, could not reset target");
            }
        }
        return (ok);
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

    /**
     * This method is overwritten for the PIC24F. Compare to the 16bit it has no
     * lower bytes of the address in the assembly file. So we shift them in the
     * preparation of the data buffer
     *
     *
     * @return
     */
    @Override
    public boolean readTarget() {
        boolean ok = false;
        // Reads program memory into programBuffer and expands it with Addthe4thByte to size bytes,
        // so every fourth byte is zero. The result is stored in the program memory object and its
        // listeners are notified; configBits is then reread from config memory, which is notified
        // as well. Unlike programSectionWithPackedData, the programming executive is used whenever
        // skdeInfo allows it, whatever the size.
        int size = getProgramSizeInBytes();
        byte[] realProgramBuffer = new byte[size];
        Commands.TMOD tmod = Commands.TMOD.STDP;
        boolean usePe = skdeInfo.usePE();

        try {
            if (usePe) {
                tmod = Commands.TMOD.ICSP;

                logger.log(Level.FINER, "SKDE_PIC24F::readTarget, using programing exec");
                ok = downloadProgrammingExec();
                if (!ok) {
                    throw new ProgrammingException("SKDE_PIC24F::readTarget, failed downloadProgrammingExec");
                }
            }

            if (!(ok = cmd.readProgramMemory(programBuffer, 0, tmod, 0, true))) {
                logger.log(Level.SEVERE, "SKDE_PIC24F::readTarget, error reading program memory from target");
            } else {
                Addthe4thByte(programBuffer, 0, realProgramBuffer, 0, size);
                PhysicalMemory pm = program.GetPhysicalMemory();
                if (pm.Write(0, size, realProgramBuffer) != size) {
                    logger.log(Level.SEVERE, "SKDEPIC_24F::programTarget, could not write program memory object");
                    ok = false;
                } else {
                    program.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
                    PhysicalMemory pmc = config.GetPhysicalMemory();
                    if (pmc.Read(configStart, configSize, configBits) != configSize) {
                        logger.log(Level.SEVERE, "SKDEPIC_24F::readTarget, error writing to config memory object");
                        ok = false;
                    } else {
                        config.GetPhysicalMemory().Notify(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED));
                    }
                }
            }
        } catch (ProgrammingException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
            ok = false;
        }

        // The debug executive is downloaded again only when the programming executive was used and
        // a debugger is attached, and this happens even after a failed read.
        if (usePe && (isDebugger()) && !downloadDebugExec()) {
            logger.log(Level.SEVERE, "SKDE_PIC24F::readTarget, could not revert back to debug exec");
            ok = false;
        }
        return (ok);
    }

    @Override
    protected boolean init() {
        boolean ok = super.init();
        if (ok) {
            ok = false;

            //Look for config memory
            Pair<Long, Long> p = device.getDCRRange();
            // Both DCR bounds are narrowed to int, and configBits gets one byte for each unit of
            // the range length.
            configStart = p.first.intValue();
            configSize = p.second.intValue() - configStart;

            configBits = new byte[configSize];
            if (configBits == null) {
                logger.log(Level.SEVERE, "SKDE16BIT::init, could not create config bits array");
                return ok;
            }

            // config is looked up from the session; a null result makes init return false.
            config = session.getLookup().lookup(ConfigurationBits.class);
            if (config == null) {
                logger.log(Level.SEVERE, "SKDE_PICF::init, could not get config memory");
                return ok;
            }

            ok = true;

            messageMediator.handleMessage(new Message("Initialization succesful...\n", "Starter Kits", Color.BLACK, false, false), 3);
        }
        return ok;
    }

    @Override
    protected void dismiss() {
        super.dismiss();
        // Only config is cleared; configBits and the config range keep the values set by init.
        config = null;
    }

    /**
     * Marks a failed step inside programSectionWithPackedData and readTarget, so each of them can
     * log once and return false.
     */
    private class ProgrammingException extends Exception {

        private ProgrammingException(String string) {
            super(string);
        }
    }
}
