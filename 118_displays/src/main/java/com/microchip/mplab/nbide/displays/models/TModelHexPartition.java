/*
 * Table model for a hex view of a program memory partition, chosen by a project property where -1
 * means none. When the device has valid multi-memory components, rows map to addresses through
 * their list-line lookup; otherwise rows are 16 addresses each, counted from getAddressBegin and
 * scaled by the target address factor. initProgHexPartition sets the device and builds the whole
 * table, and a memory change either refreshes the cache or runs that setup again.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemoryComponents;

import org.jdesktop.swingx.JXTable;

public class TModelHexPartition extends TModelHex {

    /**
     * Without a project property: partition -1 (MP_INVALID).
     */
    public TModelHexPartition(JXTable table, Assembly session, TableModelKind tableKind) {
        this(table, session, tableKind, -1);
    }

    /**
     * The partition is stored before initProgHexPartition runs, so setup sees the chosen
     * partition.
     */
    public TModelHexPartition(JXTable table, Assembly session, TableModelKind tableKind, int partition) {
        super(table, session, tableKind);
        m_nPartitionProjectProperty = partition;
        initProgHexPartition();
    }

    @Override
    public boolean deInit() {
        super.deInit();
        return true;
    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lAddress = getAddressBegin();
        if (pos.col == -1) {
            pos.col = m_hexColAscii;
        }

        if (m_MCHPDevice instanceof MCHPDevice && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                int col = Math.max(0, pos.col - 1 - (m_bExtraColumn ? 1 : 0)); /* Col = 1 based index */

                int nSeg = 0;
                lAddress = mc.LookupAddressFromListLine(nSeg, pos.row);
                if (lAddress == -1) {
                    /* retry using the next row */
                    lAddress = mc.LookupAddressFromListLine(nSeg, pos.row + 1);
                }
                // Example: word index 2, word size 4 and target address factor 2 add 4 to the row
                // start.
                lAddress += col * m_ulHexDisplayedWordSize / getTargetAddressFactor();

            }
        } else if (pos.row > -1) {
            int col = Math.max(0, pos.col - 1 - (m_bExtraColumn ? 1 : 0)); /* Col = 1 based index */
            int TAF = getTargetAddressFactor();
            lAddress += col * m_ulHexDisplayedWordSize / TAF;
            // Example: row 2 and word index 0 with target address factor 2 add 32 / 2 = 16 to the
            // start.
            lAddress += (pos.row << 4) / TAF;
        }
        return lAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {

        TCellPos pos = new TCellPos();
        if (m_MCHPDevice instanceof MCHPDevice && m_MCHPDevice.hasValidMultiMemoryComponents()) {

            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                pos.row = -1;
                int nSeg = 0;
                int nListLine = mc.LookupListLineFromAddress(nSeg, lAddress);
                pos.row = nListLine;
                /* Col = 1 based index */
                pos.col = (int) (lAddress % 16 / m_ulHexDisplayedWordSize + 1 + (m_bExtraColumn ? 1 : 0));
            }
        } else {
            lAddress -= getAddressBegin();
            // Multiplying by the target address factor undoes the division in getAddressFromPos.
            // Example: start 0x1000, factor 2 and address 0x1010 give 0x20, which is row 2, column
            // 1.
            lAddress *= getTargetAddressFactor();

            pos.row = (int) (lAddress >> 4);
            if (pos.row >= m_nRowCount) {
                // As in the linear view, rows are clamped only at the last row.
                pos.row = m_nRowCount - 1;
            }
            pos.col = (int) (lAddress % 16 / m_ulHexDisplayedWordSize) + 1 + (m_bExtraColumn ? 1 : 0);
        }

        return pos;
    }

    @Override
    boolean HexWriteWord(long lAddress, long lValue) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getMemoryModelForAddress(lAddress);

            if (memoryModel instanceof MemoryModel) {
                PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    m_bSkipEditUpdate = true;   // this synchronizes the asynchronous observer calls
                    try {
                        mem.WriteWord(lAddress, m_ulHexDisplayedWordSize, lValue);
                        mem.CommitToTarget();
                    } catch (ArrayIndexOutOfBoundsException obe) {
                    }
                    m_bSkipEditUpdate = false;
                }
            }
        }
        return true;
    }

    @Override
    boolean HexReadRow(long lAddress) {
        long bytesRead = 0;
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = null;
            if (m_MCHPDevice.hasValidMultiMemoryComponents()) {
                memoryModel = m_MCHPDevice.getMemoryModelForAddress(lAddress);
            }
            if (!(memoryModel instanceof MemoryModel)) {
                memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();
            }
            if (memoryModel instanceof MemoryModel) {
                try {
                    PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                    if (mem instanceof PhysicalMemory) {
                        bytesRead = mem.Read(lAddress, 16, m_HexBuf);
                    }
                } catch (ArrayIndexOutOfBoundsException obe) {

                    String strFormat = String.format("TModelHexPartition:PhysHexReadRow %X ", lAddress);
                    System.out.println(strFormat);

                } catch (NullPointerException npe) {

                    String str = String.format("TModelHexPartition:HexReadRow:NPE:lAddress %X", lAddress);
                    System.out.println(str);

                } catch (Exception exc) {
                    // Don't crash in case of an unhandled exception reading from the memory
                }

            }
        }
        return true;
    }

    final boolean InitHexDataTableModel() {
        // The row count is set from the components only in multi-component mode; otherwise the
        // existing m_nRowCount is kept and only the partial-row increment applies.
        m_SubFamily = getSubFamily();

        if (m_MCHPDevice instanceof MCHPDevice && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                m_nRowCount = mc.m_nListItemCount;
            }
        }

        int rem = (int) (getMemorySize() % 16);
        if (rem > 0) {
            m_nRowCount++;
        }

        m_hexDisplayLen = getWordSize() * 2;
        m_ulHexDisplayedWordSize = getWordSize(); // Data View displays in Data/size units, we might display in 1 byte units

        InitColumnDataHex(m_ulHexDisplayedWordSize);
        return true;
    }

    public final boolean initProgHexPartition() {
        // The device must be set before InitHexTableModel builds the model.
        setMCHPDevice();
        boolean bRet = InitHexTableModel();
        if (bRet) {
            // The cursor starts at the first row, at column 1, the first word column when there is
            // no extra column. Colour changes are switched on only after a successful build.
            m_CurrentPos.row = 0;
            m_CurrentPos.col = 1;
            setTableModel();
            setReorderingAllowed(false);
            setColumnEditors();
            adjustColumns();
            m_bEnableColorChange = true;
        }
        // Returns true even when InitHexTableModel fails.
        return true;
    }

    @Override
    public boolean updateFromObserverMemoryModelChanged(MemoryEvent.EVENTS evt) {
        boolean bActivePartitionChangeOnly = getProgramActivePartition();
        if (bActivePartitionChangeOnly) {
            refreshTableClearCache();
        } else {
            initProgHexPartition();
        }
        return true;
    }
}
