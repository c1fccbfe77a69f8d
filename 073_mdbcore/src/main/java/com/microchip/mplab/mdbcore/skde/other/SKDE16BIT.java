/*
 * Adapts the SKDE programmer to 16-bit devices, whose memory image holds four bytes per word with
 * a 4th pad byte that is dropped to give a packed 3-byte form. Transfer lengths are rounded up to
 * whole 768-byte ICSP chunks, and helpers convert between the padded size, the packed size and
 * word addresses. Reading program memory fetches the padded image and packs it into programBuffer.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.skde.DBase;

public abstract class SKDE16BIT extends SKDEOther {

    
    static final protected int STDP_ICSP_CHUNK = 256 * 3;

    protected SKDE16BIT(Assembly session, MPLABCommTool tool, DBase dbase) {
        super(session, tool, dbase);
    }

    // rounds len up to a whole number of ICSP chunks
    protected int adjustLength(int len) {
        // For example, len 1000 gives 1000 / 768 = 1, then 1000 > 768 raises it to 2, and the
        // result is 1536. A len of 0 stays 0.
        int newLen=len;
        newLen = len / STDP_ICSP_CHUNK;
        if (len > newLen * STDP_ICSP_CHUNK) newLen++;
        newLen *= STDP_ICSP_CHUNK;
        return newLen;
    }

    @Override
    protected int adjustLengthOfDebugExec(int len) {
        return adjustLength(len);
    }

    @Override
    protected boolean needsToRemoveFourthByte() { return true; }

    /**
     * Bytes are skipped where (i + 1) % 4 == 0, counted from the start of src rather than from
     * srcPos. dest needs room for about three quarters of length.
     */
    protected void Removethe4thByte(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        int j = destPos;
        for ( int i = srcPos; i - srcPos < length; ++i) {
            if ((i + 1) % 4 != 0) {
                dest[j] = src[i];
                ++j;
            }
        }        
    }

    @Override
    protected byte[] adjustBufferForFamily(byte[] original) {
        // Trailing bytes beyond a multiple of 4 are dropped. For example, 10 input bytes keep 6
        // bytes from the first 8.
        int newSize = original.length / 4 * 3  ;
        byte[] res = new byte[newSize];
        int destIndex = 0;
        int to3 = 0;
        for (int i = 0; i < original.length - original.length % 4; ++i) {
            if (to3++ != 3) {
                res[destIndex++] = original[i];
            }
            else {
                to3 = 0;
            }
        }
        return res;
    }

    @Override
    protected int getMinimumSize(byte[] buffer) {

        int minSize = super.getMinimumSize(buffer);
        if (minSize % STDP_ICSP_CHUNK != 0) {
            // For example, 800 rounds up to (800 / 768 + 1) * 768 = 1536.
            minSize = (minSize / STDP_ICSP_CHUNK + 1) * STDP_ICSP_CHUNK;
        }
        return minSize;
    }

    protected int fromPackedSizeToSizeWith4thByte( int packedSize ) {
        return packedSize * 4 / 3;
    }
    protected int fromSizeWith4thBytetoPackedSize( int size ) {
        return size * 3/ 4;
    }
    protected int fromByteIndexToAddress( int index ) {
        // Three packed bytes cover two address units, so byte index 6 maps to address 4 and back
        // again.
        return index * 2 / 3;
    }
    protected int fromAddressToByteIndex(int address) {
        return address * 3 / 2;
    }

    @Override
    public int getLastProgramLocationAddress() {
        // For example, a padded size of 0x400 gives 0x200 - 2 = 0x1fe.
        return dds.GetMemDescSize(0) / 2 - 2;
    }

    @Override
    public int getProgramSizeInBytes() {
        return dds.GetMemDescSize(0) / 4 * 3;
    }

    /**
     * 16 bit specific: removal  of 4th byte during read back
     */
    @Override
    public void getProgramMemory() {
        PhysicalMemory pm = program.GetPhysicalMemory();
        int unpackedMemSize = dds.GetMemDescSize(0); // programMemorySize
        byte[] buffer = new byte[unpackedMemSize];
        pm.Read(0, unpackedMemSize, buffer);

        // programBuffer must hold at least three quarters of unpackedMemSize.
        Removethe4thByte( buffer, 0, programBuffer, 0, unpackedMemSize);
    }

    @Override
    public  boolean applyBreakpoints() {

        boolean ok = false;
            // The emulator block is read first so that the OR below keeps all other bits before
            // the block is written back.
            emul.GetPhysicalMemory().Read(emulStart, emulSize, emulBuffer );

            emulBuffer[52 ] |= 0x04;
            emulBuffer[53 ] |= 0xA2;
            emulBuffer[54 ] |= 0x82;
            ok = cmd.writeEmulMemory(emulBuffer, emulStart);
        return ok;
    }

}
