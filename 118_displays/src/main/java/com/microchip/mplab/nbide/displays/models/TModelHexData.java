/*
 * Table model for a hex view of data memory that maps grid cells to target addresses and back,
 * reads memory one 16-byte row at a time into the shared m_HexBuf, and writes edited words to the
 * target. Row-to-address mapping goes through the MemorySegments list held in m_VNSegments.
 * InitHexDataTableModel builds that list, and deInit releases it. On PIC32MZ devices, addresses
 * are moved into the cached virtual range, and rows are read through virtual memory, falling back
 * to physical memory. updateCellEditing ties these together: it parses the text, masks it, writes
 * it, re-reads the row and refreshes the ASCII column.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemorySegments;

import org.jdesktop.swingx.JXTable;

public class TModelHexData extends TModelHex {

    /**
     * InitHexDataTableModel runs before the model is attached, so the segment list, row count and
     * column layout are in place when setTableModel and setColumnEditors run.
     */
    public TModelHexData(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        InitHexDataTableModel();
        setTableModel();
        setReorderingAllowed(false);
        setColumnEditors();
    }

    @Override
    public boolean deInit() {
        // The base cleanup runs first, then the segment list is released and dropped, so any later
        // address lookup sees no segments and falls back to -1 or row -1.
        super.deInit();

        if ((m_VNSegments instanceof MemorySegments)) {
            m_VNSegments.deInit();
        }
        m_VNSegments = null;
        return true;
    }

    /**
     * The row start comes from the segment list, and the column adds a word offset to it. A row
     * with no address of its own takes the next row's start. Without segments, or if both lookups
     * fail, the offset is added to -1.
     */
    @Override
    public long getAddressFromPos(TCellPos pos) {
        if (pos.col == -1) {
            // Column -1 is replaced by the ASCII column in the caller's own TCellPos object, so
            // the caller sees the changed column afterwards.
            pos.col = m_hexColAscii;
        }
        // Example: with no extra column, grid column 4 is word index 3, and the Math.max keeps the
        // address column and anything left of it at word 0.
        int col = Math.max(0, pos.col - 1 - (m_bExtraColumn ? 1 : 0)); /* Col = 1 based index */
        int nSeg = 0;
        long lAddress = -1;
        if ((m_VNSegments instanceof MemorySegments)) {
            lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, pos.row);

            if (lAddress == -1) {
                /* retry using the next row */
                lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, pos.row + 1);
            }

        }

        // Example: word index 3, word size 2 and target address factor 1 add 6 to the row start.
        // Integer division drops any remainder when the factor is larger.
        lAddress += col * m_ulHexDisplayedWordSize / getTargetAddressFactor();
        // On PIC32MZ the result is turned into the cached virtual address, so the value
        // HexWriteWord receives from updateCellEditing is that address.
        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
            lAddress = getPIC32MZCacheAddress(lAddress);
        }

        return lAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long Address) {
        TCellPos pos = new TCellPos();
        pos.row = -1;

        if ((m_VNSegments instanceof MemorySegments)) {
            int nSeg = 0;
            // Without a segment list the row stays -1.
            int nListLine = m_VNSegments.LookupListLineFromAddress(nSeg, Address);
            pos.row = nListLine;
        }

        /* Col = 1 based index */
        pos.col = (int) (Address % 16 / m_ulHexDisplayedWordSize + 1 + (m_bExtraColumn ? 1 : 0));

        return pos;
    }

    /**
     * The memory model is chosen per address. PIC32MZ writes go through virtual memory and other
     * families through physical memory, and each write is committed straight away. The result is
     * true whether or not anything was written.
     */
    @Override
    boolean HexWriteWord(long lAddress, long lValue) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getMemoryModelForAddress(lAddress);

            if (memoryModel instanceof MemoryModel) {
                if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                    VirtualMemory mem = memoryModel.GetVirtualMemory();
                    if (mem instanceof VirtualMemory) {
                        try {
                            // The flag stays set across the write and the commit so that the
                            // observer callbacks they raise do not also update the edited cell; it
                            // is cleared even if they throw.
                            m_bSkipEditUpdate = true;   // this synchronizes the asynchronous observer calls
                            mem.WriteWord(lAddress, m_ulHexDisplayedWordSize, lValue);
                            mem.CommitToTarget();
                        } catch (ArrayIndexOutOfBoundsException obe) {
                            String strFormat = String.format("TModelHexData:HexWriteWord %X ", lAddress);
                            System.out.println(strFormat);
                        } finally {
                            m_bSkipEditUpdate = false;
                        }
                    }
                } else {
                    PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                    if (mem instanceof PhysicalMemory) {
                        m_bSkipEditUpdate = true;   // this synchronizes the asynchronous observer calls
                        try {
                            mem.WriteWord(lAddress, m_ulHexDisplayedWordSize, lValue);
                            mem.CommitToTarget();
                        } finally {
                            m_bSkipEditUpdate = false;
                        }
                    }

                }
            }
        }
        return true;
    }

    @Override
    boolean HexReadRow(long lAddress) {
        long bytesRead = 0;
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getMemoryModelForAddress(lAddress);

            if (memoryModel instanceof MemoryModel) {
                try {
                    if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                        /* read the row using the Virtual (cached/uncached) Address selected by the user */
                        long lVirtAddr = lAddress;
                        if (m_ePIC32ViewAddressVirtualMode == ePIC32ViewAddressMode.Physical) {
                            /* translate Physical to Virtual - Cached */
                            lVirtAddr = getPIC32MZCacheAddress(lAddress);
                        } else {
                            /* get correct Virtual Address - Cached or Uncached */
                            lVirtAddr = getVirtualAddress(lVirtAddr);
                        }

                        // Virtual memory is read only when the translation changed the address.
                        // Otherwise bytesRead stays 0 and the physical read below handles it.
                        if (lVirtAddr != lAddress) {
                            VirtualMemory mem = memoryModel.GetVirtualMemory();
                            if (mem instanceof VirtualMemory) {
                                try {
                                    bytesRead = mem.Read(lVirtAddr, 16, m_HexBuf);
                                } catch (ArrayIndexOutOfBoundsException obe) {
                                    String strFormat = String.format("TModelHexData:VirtHexReadRow %X ", lAddress);
                                    System.out.println(strFormat);
                                }
                            }
                        }
                    }
                    // Non-PIC32MZ devices reach this point with bytesRead still 0, so they always
                    // read physical memory. PIC32MZ rows that came back short are read again at
                    // the untranslated address.
                    if (bytesRead != 16) {
                        // fall back to physical memory when the virtual read did not return a full row
                        PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                        if (mem instanceof PhysicalMemory) {
                            try {
                                bytesRead = mem.Read(lAddress, 16, m_HexBuf);
                            } catch (ArrayIndexOutOfBoundsException obe) {
                                String strFormat = String.format("TModelHexData:PhysHexReadRow %X ", lAddress);
                                System.out.println(strFormat);
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                    String str = String.format("TModelHexData:HexReadRow:NPE:lAddress %X", lAddress);
                    System.out.println(str);
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds the segment list from the session, the table kind and the device, and then derives
     * the row count, the hex text width and the column layout from it. Calling it again replaces
     * the previous list.
     */
    final boolean InitHexDataTableModel() {
        m_SubFamily = getSubFamily();

        if ((m_VNSegments instanceof MemorySegments)) {
            // The old list is released before the new one replaces it, so repeated initialisation
            // does not leave it live.
            m_VNSegments.deInit();
        }
        m_VNSegments = new MemorySegments();
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();

        if ((m_VNSegments instanceof MemorySegments)) {
            m_VNSegments.InitVNSegments(m_Session, tableKind, m_MCHPDevice);
            m_nRowCount = m_VNSegments.m_nListItemCount;
        }

        // A memory size that is not a multiple of 16 adds one row for the partial last row.
        // Example: a size of 0x105 leaves 5 bytes, so one row is added.
        int rem = (int) (getMemorySize() % 16);
        if (rem > 0) {
            m_nRowCount++;
        }

        // Two hex digits per byte. Example: word size 2 gives 4-character cells, which
        // updateCellEditing uses to trim input.
        m_hexDisplayLen = getWordSize() * 2;
        m_ulHexDisplayedWordSize = getWordSize(); // Data View displays in Data/size units, we might display in 1 byte units

        InitColumnDataHex(m_ulHexDisplayedWordSize);
        return true;
    }

    @Override
    public boolean updateHexDisplayWidth(int nDisplayedWordSize) {
        if (m_MD instanceof TableModelALDataCache) {
            /* remove the cache and empty set */
            m_MD.deInit();
            m_MD = null;
        }
        clearAllColumns();
        if ((m_VNSegments instanceof MemorySegments)) {
            m_nRowCount = m_VNSegments.m_nListItemCount;
        }
        InitColumnDataHex(nDisplayedWordSize);
        m_table.createDefaultColumnsFromModel();
        setTableModel();
        setColumnEditors();
        adjustColumns();
        return true;
    }

    @Override
    public long updateScrollPCPosition() {
        return 0;  // only applies to pgm mem
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (DEBUG) {
            System.out.println("IsCellEditable " + row + "," + col);
        }
        // Editing is refused whenever the release image may not be edited, before any column
        // check.
        if (!getReleaseImageEditingAllowed()) {
            return false;
        }

        if (col == m_hexColAddr) {
            return false; // address are never editable
        }
        if (col == m_hexColAscii) {
            return false;
        }

        int nSeg = 0;
        long lAddress = -1;
        if ((m_VNSegments instanceof MemorySegments)) {
            lAddress = m_VNSegments.LookupAddressFromListLine(nSeg, row);
        }

        // Unlike getAddressFromPos, there is no retry with the next row, so a row with no address
        // of its own is read-only.
        if (lAddress == -1) {
            return false;
        }

        return true;
    }

    /**
     * Writes the cell data to the simulator and
     * returns the string to display in the cell.
     * @param value
     * @param nEditRow
     * @param nEditCol
     * @return
     */
    @Override
    public String updateCellEditing(final String value, int nEditRow, int nEditCol) {

        if (nEditCol == m_hexColAscii) {
            return EditUpdateAscii(value, nEditRow);
        }

        TCellPos pos = new TCellPos(nEditRow, nEditCol);
        long lAddress = getAddressFromPos(pos);

        long lValue = 0;
        int start = 0;
        int len = value.length();
        // Only the last m_hexDisplayLen characters are kept. Example: with a length of 4, the
        // input "12345" becomes "2345", which is 0x2345.
        if (len >= m_hexDisplayLen) {
            start = len - m_hexDisplayLen;
        }
        String maskedValue = value.substring(start, len);
        try {
            // Input that is not hex writes nothing and keeps the cell's current text.
            lValue = Long.parseLong(maskedValue, 16);
        } catch (NumberFormatException nx) {
            // error input string is non hex
            System.out.println(nx.getMessage());
            // Empty input also lands here, because parsing an empty string throws
            // NumberFormatException.
            return (String) getValueAt(nEditRow, nEditCol);
        }

        /* apply the value restriction */
        lValue = lValue & getEditWordMask();

        // The masked value, not the raw one, is formatted and written. Bits outside
        // getEditWordMask are dropped before display and write alike.
        String retString = String.format(m_strHexFormat, lValue);

        TCellData tcd = null;
        tcd = getCellData(nEditRow, nEditCol);
        // With no cell data, the formatted text is returned without writing to memory.
        if (!(tcd instanceof TCellData)) {
            System.out.println("TModelHexData:UpdateCellEditing:reSizeCache");
            /* something is wrong with the view, a recovery is needed */
            return retString;
        }

        tcd.getValue();
        tcd.setValue(lValue);
        tcd.setText(retString);

        // The row is re-read after the write because the target may change the value it holds.
        // Example: 0x2007 is masked to the row start 0x2000, and that row of 16 bytes is fetched
        // again for the ASCII column.
        HexWriteWord(lAddress, lValue);
        // need to re-read the memory to see if it changed with the update
        long rowAddress = lAddress & 0xFFFF_FFF0L;
        HexReadRow(rowAddress);
        UpdateAsciiColumn(nEditRow, true);
        fireTableDataChanged();

        return retString;
    }

}
