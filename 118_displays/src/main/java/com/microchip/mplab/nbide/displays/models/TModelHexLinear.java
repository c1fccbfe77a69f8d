/*
 * Table model for a hex view that shows memory as one linear range, from m_lBaseLinearAddress to
 * m_lEndLinearAddress, in rows of 16. Cells map to linear addresses by plain arithmetic. Before
 * each physical read or write of the primary memory, LinearFSRAddrToBankedAddr turns a linear
 * address into a banked one. getLinearAddressFromPos gives the linear address of a cell, and
 * getAddressFromPos gives the banked one.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;

import org.jdesktop.swingx.JXTable;

public class TModelHexLinear extends TModelHex {

    public TModelHexLinear(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        InitHexData();
        setTableModel();
        setReorderingAllowed(false);
        setColumnEditors();
    }

    @Override
    public boolean deInit() {
        super.deInit();
        return true;
    }

    /*
     * Linear and Banked Addresss Utils
     */
     public long LinearFSRAddrToBankedAddr(long FSR) {
        // The offset from the linear base is split into 80-byte chunks, and each chunk is placed
        // at 0x20 within a 128-byte bank. Example: offset 165 gives bank 2 and offset 5, so 2 *
        // 128 + 32 + 5 = 293 (0x125).
        FSR -= m_lBaseLinearAddress;

        long bank = FSR / 80;
        long offset = FSR - bank * 80;

        FSR = bank * 128 + 0x20 + offset;

        return FSR;
    }

    @Override
    public long getAddressBegin() {
        /* Linear Address displays start from the base linear address */
        return m_lBaseLinearAddress;
    }

    @Override
    public long getAddressEnd() {
        return m_lEndLinearAddress;
    }

    @Override
    public boolean isAddressValidRange(long lAddress) {

        boolean bRet = false;

        // Both ends are inclusive, so m_lEndLinearAddress itself counts as in range.
        if (lAddress >= m_lBaseLinearAddress && lAddress <= m_lEndLinearAddress) {
            bRet = true;
        }
        return bRet;
    }

    /*
     * Get the Linear address for this table
     */
    public long getLinearAddressFromPos(TCellPos pos) {
        /* Linear Address displays start from the base linear address */
        long lAddress = m_lBaseLinearAddress;
        // A negative row returns the base address unchanged. Example: row 3, column 2, word size 1
        // and target address factor 1 give base + 1 + 48.
        if (pos.row > -1) {
            if (pos.col == -1) {
                pos.col = m_hexColAscii;
            }
            int col = Math.max(0, pos.col - 1 - (m_bExtraColumn ? 1 : 0)); /* Col = 1 based index */
            int TAF = getTargetAddressFactor();
            lAddress += col * m_ulHexDisplayedWordSize / TAF;
            lAddress += (pos.row << 4) / TAF;
        }

        return lAddress;
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        /* Linear Address displays start from the base linear address */
        long lAddress = m_lBaseLinearAddress;
        if (pos.row > -1) {
            if (pos.col == -1) {
                pos.col = m_hexColAscii;
            }
            int col = Math.max(0, pos.col - 1 - (m_bExtraColumn ? 1 : 0)); /* Col = 1 based index */
            int TAF = getTargetAddressFactor();
            lAddress += col * m_ulHexDisplayedWordSize / TAF;
            lAddress += (pos.row << 4) / TAF;

        }
        // Unlike getLinearAddressFromPos, the result is banked, so it no longer counts up from
        // m_lBaseLinearAddress.
        lAddress = LinearFSRAddrToBankedAddr(lAddress);

        return lAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {

        TCellPos pos = new TCellPos();

        lAddress -= m_lBaseLinearAddress;
        // Rows are clamped only at the top, to the last row. An address below the base gives a
        // negative row.
        pos.row = (int) (lAddress >> 4);
        if (pos.row >= m_nRowCount) {
            pos.row = m_nRowCount - 1;
        }

        /* Col is 1 based because the first col s the list line */
        pos.col = (int) (lAddress % 16 / m_ulHexDisplayedWordSize) + 1 + ((m_bExtraColumn) ? 1 : 0);

        return pos;
    }

    @Override
    public boolean HexWriteWord(long lAddress, long lValue) {
        if (m_MCHPDevice instanceof MCHPDevice) {

            MemoryModel memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();

            if (memoryModel instanceof MemoryModel) {
                PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    // Convert FSR to banked address.
                    lAddress = LinearFSRAddrToBankedAddr(lAddress);
                    mem.WriteWord(lAddress, m_ulHexDisplayedWordSize, lValue);
                    mem.CommitToTarget();
                }
            }
        }
        return true;
    }

    @Override
    boolean HexReadRow(long lAddress) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();

            if (memoryModel instanceof MemoryModel) {
                PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    // Convert FSR to banked address.
                    lAddress = LinearFSRAddrToBankedAddr(lAddress);
                    mem.Read(lAddress, 16, m_HexBuf);

                }
            }
        }
        return true;
    }

    private boolean InitHexData() {

        // One row per 16 linear addresses between base and end, plus one more when the memory size
        // leaves a partial row.
        m_nRowCount = (int) ((m_lEndLinearAddress - m_lBaseLinearAddress) / 16);
        int rem = (int) (getMemorySize() % 16);
        if (rem > 0) {
            m_nRowCount++;
            int wordIncr = getWordIncrement();
            int Factor = Math.max(getWordSize() / wordIncr, 1);
            int First = (int) (getMemorySize() / Factor);
            int Last = (m_nRowCount * 16) / Factor;
            for (int ulAddress = First; ulAddress < Last; ulAddress += wordIncr) {
            }
        }

        m_hexDisplayLen = getWordSize() * 2;
        m_ulHexDisplayedWordSize = getWordSize(); // Data View displays in Data/size units, we might display in 1 byte units

        InitColumnDataHex(m_ulHexDisplayedWordSize);
        return true;
    }

}
