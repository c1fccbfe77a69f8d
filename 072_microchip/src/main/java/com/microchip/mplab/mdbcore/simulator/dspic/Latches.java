/*
 * Models program-memory write latches as a ring of longs indexed by word address. Table writes
 * fill a latch one byte, one low word or the high part at a time, while setLatch stores whole
 * values. init must run before any other call, since it creates the array and sets numLatches.
 * Every write also mirrors the address into NVMADR and NVMADRU, but only when both registers were
 * found.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Program memory write latches.
 */
public class Latches {

    protected SimulatorDataStore dataStore = null;

    protected long[] latches = null;

    protected long latchAddress = 0L;

    protected int numLatches = 0;

    protected SFR sfrNVMADR = null;

    protected SFR sfrNVMADRU = null;

    protected Processor16Bits processor = null;

    public void init(SimulatorDataStore dataStore) {
        this.dataStore = dataStore;
        numLatches = (int) dataStore.getLatchesProgram();
        if (numLatches == 0) {
            // no latch count given by the data store,
            // so it is determined by the presence of the NVMCON.ERASE field
            numLatches = 32;
            SimulatorDataStore.SFRDesc nvmcon = dataStore.getSFR("NVMCON");
            if (nvmcon != null) {
                if (nvmcon.getField("ERASE") != null) {
                    numLatches = 64;
                }
            }
        }

        // locate nvmadr registers if present
        processor = (Processor16Bits) dataStore.getProcessor();
        if (processor != null) {
            SFRSet sfrSet = processor.getSFRSet();
            if (sfrSet != null) {
                sfrNVMADR = sfrSet.getSFR("NVMADR");
                sfrNVMADRU = sfrSet.getSFR("NVMADRU");
            }
        }

        latches = new long[numLatches];
    }

    public long getLatch(long address) {
        // Bit 0 and bits above 22 are dropped, and the word index wraps by numLatches. For
        // example, address 0x104 with 64 latches gives 0x82 % 64 = 2.
        int index = (int) (((address & 0x7ffffeL) >> 1) % numLatches);
        return latches[index];
    }

    public long getLatchAddress() {
        return latchAddress;
    }

    public int getNumLatches() {
        return numLatches;
    }

    public void setLatchFromTBLWT(long address, long value, boolean high, boolean bWrite) {
        latchAddress = address;
        int index = (int) (((address & 0x7ffffeL) >> 1) % numLatches);

        // A high write lands in bits 16-23, and a byte write to an odd address lands in bits 8-15.
        int shift = 0;
        if (high) {
            shift = 16;
        } else if (bWrite && (address & 1L) != 0) {
            shift = 8;
        }

        // High and byte writes carry 8 bits, while a low word write carries 16. For example, byte
        // 0x5A at an odd address gives mask 0xFF00 and value 0x5A00.
        long mask = 0xffL;
        if (high || bWrite) {
        } else {
            mask = 0xffffL;
        }

        mask <<= shift;
        value = (value << shift) & mask;

        // clear and write 
        latches[index] = (latches[index] & ~mask) | value;

        // Splits the address into two parts: the low 16 bits go to NVMADR and the next 16 bits go
        // to NVMADRU.
        if (sfrNVMADR != null && sfrNVMADRU != null) {
            sfrNVMADR.write(address & 0x0000ffffL);
            sfrNVMADRU.write((address >> 16) & 0x0000ffffL);
        }
    }

    public void setLatch(long address, long value) {
        latchAddress = address;
        int index = (int) (((address & 0x7ffffeL) >> 1) % numLatches);
        latches[index] = value;

        if (sfrNVMADR != null && sfrNVMADRU != null) {
            sfrNVMADR.write(address & 0x0000ffffL);
            sfrNVMADRU.write((address >> 16) & 0x0000ffffL);
        }
    }
}
