/*
 * Table model for a hex memory view over partitioned memory. Each row comes from a memory segment
 * list, and each data column holds one word of a 16-byte row, between an address column and an
 * ASCII column. The constructor builds the segments, row count and column layout before attaching
 * the model, and updateHexDisplayWidth rebuilds the columns when the word width changes. Cell
 * edits go through updateCellEditing, which parses the hex text and writes it with HexWriteWord
 * while m_bSkipEditUpdate is raised. It then rereads the row with HexReadRow. Loader events
 * replace the device and refresh the cached row range.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemoryComponents;
import com.microchip.mplab.nbide.displays.memory.MemorySegments;

import org.jdesktop.swingx.JXTable;

public class TModelHexPartition extends TModelHex {

    public TModelHexPartition(JXTable jt, Assembly Session, TableModelKind tKind) {
        super(jt, Session, tKind);
        // Runs before setTableModel and setColumnEditors, so the row count and column layout exist
        // when the model is attached.
        this.InitHexDataTableModel();
        this.setTableModel();
        
        // Reordering of columns is disabled
        setReorderingAllowed(false);

        this.setColumnEditors();
    }

    @Override
    public boolean deInit() {
        super.deInit();
        return true;
    }

    /**
     * Maps a cell to an address using only its column; the row is not used, so the result is an
     * offset within a 16-byte row. A column of -1 is rewritten in the caller's TCellPos to the
     * ASCII column. The address column and any extra column clamp to column index 0.
     */
    @Override
    public long getAddressFromPos(TCellPos CellPos) {
        if (CellPos.col == -1) CellPos.col = m_hexColAscii; // Set to Ascii Data Column
        int col = Math.max(0, CellPos.col - 1 - (m_bExtraColumn ? 1 : 0));
        final int nSeg = 0;
        long lAddress = 0L;
        // Starts from 0 and adds the byte offset of the column; with word size 2, address factor
        // 1 and col 1 the result is 2.
        lAddress += (long) (col * m_ulHexDisplayedWordSize  / getTargetAddressFactor()) ;

        return lAddress;
    }

    /**
     * Converts only the column and leaves the row at -1. For address 0x13 with word size 2 and an
     * extra column: 0x13 % 16 = 3, 3 / 2 = 1, plus 1 and plus 1 gives column 3. The target address
     * factor is not applied here.
     */
    @Override
    public TCellPos getPosFromAddress(long Address) {
        TCellPos CellPos = new TCellPos();
        CellPos.row = -1;
        CellPos.col = (int) (Address % 16L / m_ulHexDisplayedWordSize + 1 + (m_bExtraColumn ? 1 : 0));
        return CellPos;
    }
    
    /**
     * Writes one word of m_ulHexDisplayedWordSize bytes and commits it to the target. Nothing is
     * written when there is no device, memory model or physical memory for the address, and the
     * method returns true in every case.
     */
    @Override
    boolean HexWriteWord(long lAddress, long lValue) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel m = m_MCHPDevice.getMemoryModelForAddress(lAddress);
            if (m instanceof MemoryModel) {
                PhysicalMemory mem = m.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    // Raised for the write so that handlers which check m_bSkipEditUpdate skip
                    // this edit's own notifications. It is cleared in finally, so a throwing write
                    // does not leave updates suppressed.
                    m_bSkipEditUpdate = true;
                    try {
                        mem.WriteWord(lAddress,m_ulHexDisplayedWordSize,lValue);
                        mem.CommitToTarget();
                    } finally {
                        m_bSkipEditUpdate = false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Reads 16 bytes at lAddress into m_HexBuf. Out-of-range and null-pointer failures are only
     * printed, and the method returns true whether or not anything was read.
     */
    @Override
    boolean HexReadRow(long lAddress) {
        // Ignore the return from HexReadRow and assume view matches model
        long bytesRead = 0;

        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel m = m_MCHPDevice.getMemoryModelForAddress(lAddress);
            {
                if (m instanceof MemoryModel) {
                    try {
                        PhysicalMemory mem = m.GetPhysicalMemory();
                        if (mem instanceof PhysicalMemory) {
                            try {
                                bytesRead = mem.Read(lAddress, 16L, m_HexBuf);
                            } catch (ArrayIndexOutOfBoundsException obe) {
                                String strFormat = String.format("TModelHexDualPanel:PhysHexReadRow %X ", lAddress);
                                System.out.println(strFormat);
                            }
                        }

                    } catch (NullPointerException npe) {
                        String str = String.format("TModelHexDualPanel:HexReadRow:NPE:lAddress %X", lAddress);
                        System.out.println(str);
                    }

                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the segment list from the session, takes its item count as the row count, and sets
     * the word size used by the column layout and by editing.
     */
    final boolean InitHexDataTableModel() {
        m_SubFamily = getSubFamily();
        // allow for Multiple Memory Components
        if (m_VNSegments instanceof MemorySegments) {
            // Releases any segment list already present before replacing it.
            m_VNSegments.deInit();
        }
        m_VNSegments = new MemorySegments();
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();

        if (m_VNSegments instanceof MemorySegments) // Memory Map Lists
        {
            m_VNSegments.InitVNSegments(m_Session, tableKind, m_MCHPDevice);
            m_nRowCount = m_VNSegments.m_nListItemCount;
        }


        // A memory size that is not a multiple of 16 gets one more row for the partial tail; a
        // size of 0x1008 leaves 8 and adds a row.
        int rem = (int) (getMemorySize() % 16L);
        if (rem > 0) m_nRowCount++;

        // Two hex digits per byte, so a 4-byte word shows as 8 characters. updateCellEditing keeps
        // only this many trailing characters of typed input.
        m_hexDisplayLen = 2 * getWordSize();
        m_ulHexDisplayedWordSize = getWordSize();

        InitColumnDataHex(m_ulHexDisplayedWordSize);

        return true;
    }
        
    /**
     * Discards the data cache and every column, then rebuilds the layout for the new word width.
     * The JXTable then recreates its columns before the model, editors and widths are reapplied.
     * With multiple memory components, the row count is taken from the primary memory's component
     * list.
     */
    @Override
    public boolean updateHexDisplayWidth(int inDisplayedWordSize) {
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }

        clearAllColumns();
        
        if (m_MCHPDevice instanceof MCHPDevice) {
            if (m_MCHPDevice.m_bMultiMemoryComponents) {
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    m_nRowCount = mc.m_nListItemCount;
                }
            }
        }

        
        InitColumnDataHex(inDisplayedWordSize);
        m_table.createDefaultColumnsFromModel();
        
        setTableModel();
        setColumnEditors();
        adjustColumns();
        return true;
    }

    /**
     * After a load, replaces the device, recollects addresses, refreshes rows m_cacheFirstRow
     * through m_cacheLastRow, and then queues a repaint.
     */
    @Override
    public boolean updateFromObserverLoader() {
        if (m_MCHPDevice instanceof MCHPDevice) {
            m_MCHPDevice.deInit();
            m_MCHPDevice = null;
        }
        setMCHPDevice();
        refreshMemoryAddresses();
        refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);

        invokeUpdateLines();
        return true;
    }
    /**
     * Passes the run state from before this event to updateDebugImageLoaded, then records the new
     * state. RESET and HALT mark the target stopped, RUN marks it running, and other events leave
     * the state unchanged. Returns 0.
     */
    @Override
    public long updateDebugRunState(ToolEvent.EVENTS what) {

        super.updateDebugImageLoaded(m_bDebugRun);
        switch (what) {
            case RESET:
            case HALT:
                m_bDebugRun = false;

                break;
            case RUN:
                m_bDebugRun = true;
                break;
            default:
                break;
        }
        return 0;
    }
    /**
     * Does not scroll; returns 0.
     */
    @Override
    public long updateScrollPCPosition() {
        return 0;
    }
    
    /**
     * The address and ASCII columns are read-only, and so is every cell when release-image editing
     * is off. Other cells are editable only when the device has multiple memory components and a
     * component list. A failed row lookup falls back to address 0 and still counts as editable, so
     * -1 remains only when there is no component list.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (DEBUG) System.out.println("IsCellEditable " + row + "," + col);
        if (getReleaseImageEditingAllowed() == false) return false;
        if (col == m_hexColAddr) return false; // No editing of Address Rows.
        if (col == m_hexColAscii) return false; // Ascii area

        // get the Memory Values for the current cell
        final int nSeg = 0;
        long lAddress = -1L;
        
        if (m_MCHPDevice instanceof MCHPDevice) {
            if (m_MCHPDevice.m_bMultiMemoryComponents) {
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    lAddress = mc.LookupAddressFromListLine(nSeg, row);
                    if (lAddress == -1L) lAddress = nSeg;
                }
            }
        }

        // No Address exists for this Cell.
        if (lAddress == -1L) return false;
        return true;
    }
    /**
     * ASCII edits go to EditUpdateAscii. Hex edits are parsed, masked, stored in the cell, written
     * to memory, and then the row is reread.
     */
    @Override
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {
        if (nEditCol == m_hexColAscii) {
            return EditUpdateAscii(value, nEditRow);
        }

        TCellPos pos = new TCellPos(nEditRow, nEditCol);
        long lAddress = getAddressFromPos(pos);
        long lValue = 0;
        int start = 0;
        int len = value.length();
        // Keeps the trailing m_hexDisplayLen characters; with a display length of 4, typing 12ABCD
        // leaves ABCD.
        if (len >= m_hexDisplayLen) {
            start = len - m_hexDisplayLen;
        }
        String maskedValue = value.substring(start, len);
        try {
            // Unparsable input writes nothing and keeps the cell's current text.
            lValue = Long.parseLong(maskedValue, 16);
        } catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());
            return (String) getValueAt(nEditRow, nEditCol);
        }
        // Masks the parsed value to the editable bits before formatting, so the returned text
        // matches the value that is written.
        lValue &= getEditWordMask();
        String retString = String.format(m_strHexFormat, lValue);

        TCellData tcd = null;
        tcd = getCellData(nEditRow, nEditCol);

        // Without cached cell data, the formatted text is returned but nothing is written to
        // memory.
        if (!(tcd instanceof TCellData)) {
            System.out.println("TModelHexData:UpdateCellEditing:reSizeCache");
            return retString;
        }

        tcd.getValue();
        tcd.setValue(lValue);
        tcd.setText(retString);

        HexWriteWord(lAddress, lValue);

        // Force an update so that the display matches what the model has.
        long rowAddress = (lAddress & 0xfffffff0L);
        // Rereads from the 16-byte-aligned row start, so 0x1234 becomes 0x1230, matching the
        // 16-byte read in HexReadRow.
        HexReadRow(rowAddress);
        UpdateAsciiColumn(nEditRow, true);

        fireTableDataChanged();

        return retString;
    }

}
