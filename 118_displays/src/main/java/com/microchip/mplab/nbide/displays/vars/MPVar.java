package com.microchip.mplab.nbide.displays.vars;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;

/**
 * One variable or register shown in a table: name, address, length in bytes, the memory it lives
 * in and its current and previous value.
 */
public class MPVar {

    public enum VarFormat {
        VarFmtHex, VarFmtDec, VarFmtBin, VarFmtAscii, VarFmtPeriph
    }

    /**
     * Kind flags of the var: an SFR or a non-memory-mapped register.
     */
    public static class VarBits {
        private boolean m_bSFR;
        private boolean m_bNMMR;

        public boolean zSFR() {
            return m_bSFR;
        }

        public void zSFR(boolean b) {
            m_bSFR = b;
        }

        public boolean zNMMR() {
            return m_bNMMR;
        }

        public void zNMMR(boolean b) {
            m_bNMMR = b;
        }
    }

    public String m_strVarName = "";
    public long m_ulAddress;
    public int m_nByteLength = 1;
    public int m_nMemoryType;
    public FamilyDefinitions.SubFamily m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    public VarBits m_VarBits = new VarBits();
    public VarFormat m_VarFormat = VarFormat.VarFmtHex;
    public long m_ValueCurrent;
    public long m_ValuePrevious;
    public MemoryRangeTable m_VarMRT;

    /**
     * Reads m_nByteLength bytes at m_ulAddress (little endian) into m_ValueCurrent, through the
     * virtual memory when bVirtual is set, else the physical memory. Returns this var.
     */
    public MPVar ReadValue(MemoryModel memModel, boolean bVirtual) {
        if (memModel == null) {
            return this;
        }
        Memory mem = bVirtual ? memModel.GetVirtualMemory() : memModel.GetPhysicalMemory();
        // Without a memory m_ValueCurrent keeps its old value.
        if (mem == null) {
            return this;
        }
        // A long holds at most 8 bytes, so the length is clamped to 1..8; a length of 0 or less
        // reads one byte.
        int len = Math.max(1, Math.min(8, m_nByteLength));
        byte[] bytes = new byte[len];
        mem.Read(m_ulAddress, len, bytes);
        long value = 0;
        // The byte at the highest address becomes the most significant: bytes 34 12 give 0x1234.
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        // m_ValuePrevious is not touched here.
        m_ValueCurrent = value;
        return this;
    }

    /**
     * The current value as text in m_VarFormat: hex with two digits a byte, decimal, binary with
     * eight digits a byte (a blank between the upper and lower half for longer vars), or ASCII
     * with the most significant byte first and '.' for unprintable bytes.
     */
    public String FormatVar() {
        int len = Math.max(1, Math.min(8, m_nByteLength));
        // A shift by 64 would be a shift by 0 in Java, so 8 bytes use the full mask directly; 2
        // bytes give 0xFFFF.
        long mask = (len >= 8) ? -1L : ((1L << (len * 8)) - 1);
        long value = m_ValueCurrent & mask;
        switch (m_VarFormat) {
            case VarFmtDec:
                // Printed unsigned, so an 8-byte value with the top bit set does not show as
                // negative.
                return Long.toUnsignedString(value);
            case VarFmtBin: {
                StringBuilder sb = new StringBuilder();
                int bits = len * 8;
                for (int bit = bits - 1; bit >= 0; bit--) {
                    sb.append(((value >>> bit) & 1L) != 0 ? '1' : '0');
                    // The blank follows the upper half: 2 bytes give eight digits, a blank, then
                    // eight more.
                    if (len > 1 && bit == bits / 2) {
                        sb.append(' ');
                    }
                }
                return sb.toString();
            }
            case VarFmtAscii: {
                StringBuilder sb = new StringBuilder();
                for (int i = len - 1; i >= 0; i--) {
                    int ch = (int) ((value >>> (i * 8)) & 0xFF);
                    // Only printable ASCII, 0x20 to 0x7E, is kept.
                    sb.append((ch >= 0x20 && ch < 0x7F) ? (char) ch : '.');
                }
                return sb.toString();
            }
            case VarFmtPeriph:
                return m_strVarName;
            case VarFmtHex:
            default:
                // Zero-padded to two digits a byte: 2 bytes holding 0x1A give "001A".
                return String.format("%0" + (len * 2) + "X", value);
        }
    }
}
