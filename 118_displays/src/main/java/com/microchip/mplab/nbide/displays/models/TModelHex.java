/*
 * Presents a block of device memory as an editable hex table in which each row holds 16 bytes. A
 * row has an address column, an optional second address column, one column per displayed value and
 * an ASCII column. The constructor works out the address ranges for each model kind.
 * InitHexTableModel then sets the row count and value width, and InitColumnDataHex builds the
 * columns. To refresh, updateRows reads each row's bytes into the shared buffer m_HexBuf through
 * HexReadRow, and formatRow and UpdateAsciiColumn then decode that same buffer, so a row must be
 * read before it is formatted. An edit goes through updateCellEditing to HexWriteWord and then
 * reads the row again. Observer callbacks redraw the table when memory changes, but skip the
 * redraw while a write from this model is in progress.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellEditorString;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess;
import com.microchip.mplab.nbide.displays.memory.MCHPAccess.eAccessType;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MemoryComponents;
import com.microchip.mplab.nbide.displays.memory.MemorySegments;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Cell positions and memory addresses are converted both ways through getAddressFromPos and
 * getPosFromAddress, and every edit, read and access check depends on those two staying exact
 * inverses.
 */
public class TModelHex extends TModelBase {

    /**
     * TModelHex Constructor
     *
     * @param table
     * @param session
     * @param tableKind
     */
    public TModelHex(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        // The kind chosen here decides which address ranges and extra columns get set up below.
        TableModelKind.eModelKind tKind = m_TableKind.getModelKind();

        // no hex table setup for these model kinds
        if ((tKind == TableModelKind.eModelKind.eCVNHex) || (tKind == TableModelKind.eModelKind.eCProgPartitionHex)) {
            // For these two kinds the constructor stops before InitHexTableModel, so it sets no
            // row count, columns or editors here.
            return;
        }

        boolean bRet;
        xPIC pic = m_MCHPDevice.getXPIC();
        xMemoryPartition xmp = null;
        // instanceof also works as a null check: when there is no device description, xmp stays
        // null and all the range setup below is skipped.
        if (pic instanceof xPIC) {
            xmp = pic.getMainPartition();
        }
        if (xmp instanceof xMemoryPartition) {
            if (tKind == TableModelKind.eModelKind.eCProgPSVData) {
                // The PSV helper is used later to test PSV addresses while editing and formatting
                // rows, and deInit releases it.
                m_controlPSV = new ControlPSV(m_Session, this);
            } else if (tKind == TableModelKind.eModelKind.eCFileXY) {
                if (pic instanceof xPIC) {
                    Pair<Long, Long> range = xmp.getXMemoryRange();
                    // Each range pair is treated as start plus an exclusive end, so one is
                    // subtracted to get the inclusive end that updateRows tests with <=.
                    m_ulXYstart = range.first;
                    long Xsize = range.second - 1;
                    range = xmp.getYMemoryRange();
                    m_ulYstart = range.first;
                    m_ulYend = range.second - 1;
                }
            } else if (tKind == TableModelKind.eModelKind.eCFileDMA) {
                if (pic instanceof xPIC) {
                    Pair<Long, Long> range = xmp.getDPRRange();
                    m_ulDMAstart = range.first;
                    m_ulDMAend = range.second - 1;
                }
            } else if (tKind == TableModelKind.eModelKind.eCFileHexLinear) {
                // The linear bounds are fixed values and do not come from the partition.
                m_lBaseLinearAddress = 0x2000;
                m_lEndLinearAddress = 0x29B0;
            }
        }

        // InitHexTableModel returns false when the memory size is zero; the table then gets no
        // model, editors or column layout.
        bRet = InitHexTableModel();
        if (bRet) {
            // The cursor starts on row 0, column 1, which is the first value column because column
            // 0 holds the address.
            m_CurrentPos.row = 0;
            m_CurrentPos.col = 1;

            setTableModel();

            setReorderingAllowed(false);
            setColumnEditors();

            adjustColumns();
            // Changed-value coloring is switched on only after the model and columns exist.
            m_bEnableColorChange = true;
        }
    }

    final String CH_SPACE = " ";
    final String CH_DOT = ".";
    /**
     * Together with AsciiPostSpacePos, this splits the ASCII text into two 8-character groups with
     * a space between them.
     */
    final int Ascii8ByteChunk = 8;
    final int AsciiValsPerLine = 16;
    /**
     * Used as the loop step in UpdateAsciiColumn, so K takes the values 0 and 9; at 9 the second
     * chunk starts and a space is inserted.
     */
    final int AsciiPostSpacePos = 9;

    // Hex Display Formatting
    byte[] m_HexBuf = new byte[AsciiValsPerLine];  // data - byte
    /**
     * Bytes per displayed value: 2 and 4 give their own layouts in InitColumnDataHex, and any
     * other value gets the 16-column byte layout.
     */
    int m_ulHexDisplayedWordSize = 1;  // display 8 bit data columns default
    /**
     * Applied to each parsed edit, so extra high bits are dropped before the value is written.
     */
    long m_ulHexDisplayMask = 0xFF;
    /**
     * Index of the ASCII column: one past the last value column, plus one more when m_bExtraColumn
     * is set.
     */
    int m_hexColAscii = 1;  // hex ascii value column
    int m_hexColAddr = 0;   // hex address column
    int m_hexDisplayLen = 2;  // hex display length
    int m_hexValsPerLine = AsciiValsPerLine;
    /**
     * Set to (16 / word size) * word increment for the program kinds; when it equals 8, the value
     * column headers are left blank.
     */
    int m_hexProgMemAddrMult = 1; // convert program memory address display
    /**
     * When true, column 1 holds a second address (PSV, Y bus, DMA or data flash), and every value
     * column index moves right by one.
     */
    boolean m_bExtraColumn = false;
    boolean m_bUSE_TLAQ_DATA_FLASH_ADDR = false;  // use phantom data flash addresses
    String m_strHexFormat;      // data format , i.e. "%04X"
    /**
     * The Y and DMA end values are inclusive, because the constructor subtracts one from each
     * range's end.
     */
    long m_ulXYstart, m_ulYstart, m_ulYend, m_ulDMAstart, m_ulDMAend;
    long m_lBaseLinearAddress;
    long m_lEndLinearAddress;

    /**
     * Hex Method
     */
    final boolean InitHexTableModel() {
        // Row count is memory size / 16, rounded up. For example 0x1008 bytes gives 256 full rows
        // plus one partial row, 257 in all.
        long lMemorySize;
        int rem;
        lMemorySize = getMemorySize();
        if (lMemorySize == 0) {
            return false;
        }
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();

        // With multiple memory components, the row count is the component list's item count, which
        // includes the blank header lines between components.
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                m_nRowCount = mc.m_nListItemCount;
            }
        } else if (tableKind == TableModelKind.eModelKind.eCFileXY) {
            // The XY and DMA views start partway into memory, so only the bytes from their start
            // address onward are counted.
            m_nRowCount = (int) ((lMemorySize - m_ulXYstart) / AsciiValsPerLine);
        } else if (tableKind == TableModelKind.eModelKind.eCFileDMA) {
            m_nRowCount = (int) ((lMemorySize - m_ulDMAstart) / AsciiValsPerLine);
        } else {
            m_nRowCount = (int) (lMemorySize / AsciiValsPerLine);
        }

        // Falls back to the plain size-based count when the chosen source gives zero or fewer
        // rows.
        if (m_nRowCount <= 0) {
            System.out.println("TModelHex:InitHexTableModel DB Mismatch rowcount " + m_nRowCount);
            m_nRowCount = (int) (lMemorySize / AsciiValsPerLine);
        }

        rem = (int) (lMemorySize % AsciiValsPerLine);
        // A trailing partial row is added, and its bytes past the end of memory are registered
        // with updatePartialAccess so they are not shown as real data.
        if (0 != rem) {
            m_nRowCount++;
            updatePartialAccess();
        }

        // Each byte needs two hex characters; program kinds instead take their width from the
        // opcode character count.
        m_hexDisplayLen = (getWordSize() * 2);
        if ((tableKind == TableModelKind.eModelKind.eCProgHex)
                || (tableKind == TableModelKind.eModelKind.eCProgPSVData)
                || (tableKind == TableModelKind.eModelKind.eCUserIDHex)) {
            // For example, a word size of 4 and a word increment of 2 give (16 / 4) * 2 = 8, which
            // blanks the value headers.
            m_hexProgMemAddrMult = (AsciiValsPerLine / getWordSize()) * getWordIncrement();
            m_hexDisplayLen = getDispOpcodeCharCnt();
        }

        if (tableKind == TableModelKind.eModelKind.eCFileXY) {
            // The start address must be set before the columns are built and any row is read,
            // because all address math works relative to getAddressBegin.
            setAddressBegin(m_ulXYstart);
        } else if (tableKind == TableModelKind.eModelKind.eCFileDMA) {
            setAddressBegin(m_ulDMAstart);
        }
        // The initial display width equals the device word size; updateHexDisplayWidth can change
        // it later.
        m_ulHexDisplayedWordSize = getWordSize();

        InitColumnDataHex(m_ulHexDisplayedWordSize);

        // initialization completed
        attachDebugger();

        return true;
    }

    /**
     * Marks the bytes between the end of memory and the end of the last table row as unused.
     * Returns false on every path.
     */
    protected boolean updatePartialAccess() {
        boolean bRet = false;
        if (!(m_MCHPAccess instanceof MCHPAccess)) {
            // The access helper is created on first use so this can run from InitHexTableModel
            // before any other setup.
            m_MCHPAccess = new MCHPAccess(m_Session, m_TableKind, m_bDebugImageLoaded);
        }

        if (m_MCHPAccess instanceof MCHPAccess) {
            long lMemorySize = getMemorySize();
            if (lMemorySize == 0) {
                return bRet;
            }
            // The memory class defaults to file registers; program and EEPROM kinds choose their
            // own class.
            Class clsMemory = FileRegisters.class;
            TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
            if ((tableKind == TableModelKind.eModelKind.eCProgHex)
                    || (tableKind == TableModelKind.eModelKind.eCProgPSVData)) {
                clsMemory = ProgramMemory.class;
            } else if (tableKind == TableModelKind.eModelKind.eCEEPROM) {
                clsMemory = EEData.class;
            }

            int wordIncr = getWordIncrement();
            // Converts byte counts to target addresses. For example, word size 4 and increment 2
            // give Factor 2; with size 0x1008 and 257 rows the span is 0x804 to 0x1010 / 2 =
            // 0x808.
            long Factor = Math.max(1, (getWordSize() / wordIncr));
            long startAddress = lMemorySize / Factor;
            long endAddress = (m_nRowCount * AsciiValsPerLine) / Factor;
            m_MCHPAccess.addHexPartialUnused(startAddress, endAddress, clsMemory);
        }
        return bRet;
    }

    /**
     * Disconnect from data sources
     *
     * @return true
     */
    @Override
    public boolean deInit() {
        // The base class is torn down first; the row count is then zeroed so the table reports no
        // rows.
        super.deInit();
        m_nRowCount = 0;
        if (m_controlPSV instanceof ControlPSV) {
            m_controlPSV.deInit();
        }
        m_controlPSV = null;
        return true;
    }

    final boolean setColumnEditors() {
        TableColumn col;
        int iCol;
        // Counts every column, hidden ones included, so the index check below is made against the
        // full column model.
        int colCount = m_table.getColumnCount(true);
        if (colCount == 0) {
            return false;
        }
        TCellEditorString cellEditorText = new TCellEditorString(this);
        m_cellEditorHex = new TCellEditorHex(this);
        try {
            // Walks the columns from the address column through the ASCII column and gives each
            // one an editor and the shared renderer.
            for (iCol = 0; iCol <= m_hexColAscii; iCol++) {
                // The address column and the extra address column get no editor, so they keep the
                // table's default.
                if (iCol == m_hexColAddr) {
                    continue;
                }
                if ((iCol == (m_hexColAddr + 1)) && m_bExtraColumn) {
                    continue;
                }
                if (iCol >= colCount) {
                    continue;
                }
                col = m_table.getColumnModel().getColumn(iCol);
                // The ASCII column gets a text editor; all value columns share one hex editor.
                if (iCol == m_hexColAscii) {
                    col.setCellEditor(cellEditorText);
                    col.setCellRenderer(m_CellRender);
                } else {
                    col.setCellEditor(m_cellEditorHex);
                    col.setCellRenderer(m_CellRender);
                }
            }
        } catch (ArrayIndexOutOfBoundsException aex) {
        }
        return true;
    }

    /**
     * Determine if the cell is editable
     *
     * @param row
     * @param col
     *
     * @return boolean
     *
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Editing is refused outright when the loaded image cannot be changed.
        boolean bAllowCHanges = getReleaseImageEditingAllowed();
        if (!bAllowCHanges) {
            return false;
        }
        // m_bCheckRestricted is set by updateRows. When it is set, the ASCII column and any cell
        // whose address is not normal access are read-only.
        if (m_bCheckRestricted) {
            TCellPos pos = new TCellPos();
            pos.row = row;
            pos.col = col;
            if (m_hexColAscii == col) {
                return false;
            }
            long lAddress = getAddressFromPos(pos);
            if (m_MCHPAccess instanceof MCHPAccess) {
                if (eAccessType.eAccessNormal != m_MCHPAccess.getAddressAccess(lAddress)) {
                    return false;
                }
            }
        }

        if (DEBUG) {
            System.out.println("IsCellEditable " + row + "," + col);
        }
        // The address column and the ASCII column are never editable, whether or not access is
        // restricted.
        if (col == m_hexColAddr) {
            return false;
        } else if (col == m_hexColAscii) {
            return false;
        }
        return true;
    }

    /**
     * Get Address from Row & Column
     *
     * @param pos
     *
     * @return long
     *
     */
    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lAddress = getAddressBegin();
        // A column of -1 is replaced with the ASCII column, and the caller's pos is changed as a
        // side effect.
        if (pos.col == -1) {
            pos.col = m_hexColAscii;
        }
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                int colAdjust = (m_bExtraColumn) ? 1 : 0;
                int col = Math.max(0, (pos.col - 1 - colAdjust));
                int nSeg = 0;
                // The address comes from the component list line. A blank header line returns -1,
                // so the next line's address is used instead.
                lAddress = mc.LookupAddressFromListLine(nSeg, pos.row);
                if (lAddress == -1) {
                    lAddress = mc.LookupAddressFromListLine(nSeg, (pos.row + 1));
                }
                lAddress += (col * m_ulHexDisplayedWordSize) / getTargetAddressFactor();
            }
        } else {
            if (pos.row > -1) {
                // The value column index is reduced to a 0-based value index, skipping the address
                // column and the extra column if there is one.
                int colAdjust = (m_bExtraColumn) ? 1 : 0;
                int col = Math.max(0, (pos.col - 1 - colAdjust));
                int TAF;
                TAF = getTargetAddressFactor();
                lAddress += (((long) (col * m_ulHexDisplayedWordSize)) / TAF);
                // Each term is divided by the target address factor on its own. Example: begin
                // 0x1000, word size 2, factor 2, row 3, column 4 give 0x1000 + 3*2/2 + 48/2 =
                // 0x101B.
                lAddress += (((long) (pos.row << 4)) / TAF);
            }
        }
        if (m_SubFamily == SubFamily.PIC32MZ) {
            // On this subfamily the address is mapped to its cache address before it is returned.
            lAddress = getPIC32MZCacheAddress(lAddress);
        }
        return lAddress;
    }

    /**
     * Get Row Column from an Address
     *
     * @param lAddress
     *
     * @return TCellPos (long row and long col)
     *
     */
    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        TCellPos pos = new TCellPos();
        if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
            MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
            if (mc instanceof MemoryComponents) {
                pos.row = -1;
                int nSeg = 0;
                // With components, the row is found by a list lookup. The column uses the
                // address's offset within a 16-byte line, not scaled by the target factor.
                int nListLine = mc.LookupListLineFromAddress(nSeg, lAddress);
                pos.row = nListLine;
                pos.col = (int) (1 + ((lAddress % AsciiValsPerLine) / m_ulHexDisplayedWordSize) + ((m_bExtraColumn) ? 1 : 0));
            }
        } else {
            lAddress -= getAddressBegin();
            // The address is turned back into a byte offset. Example: begin 0x1000, factor 2, word
            // size 2, address 0x101B give offset 54, row 3, column 1 + 6/2 = 4.
            lAddress *= getTargetAddressFactor();
            pos.row = (int) (lAddress >> 4);
            // Rows past the end are clamped to the last row, so an address beyond memory lands on
            // the final line.
            if (pos.row >= m_nRowCount) {
                pos.row = m_nRowCount - 1;
            }
            pos.col = (int) (1 + ((lAddress % AsciiValsPerLine) / m_ulHexDisplayedWordSize) + ((m_bExtraColumn) ? 1 : 0));
        }
        return pos;
    }

    /**
     * HEX Read Word
     *
     * @param lAddress
     *
     * @return long lValue
     *
     */
    long HexReadWord(long lAddress) {
        long lValue = 0L;
        // Reads one word through the physical memory view; used to get the current upper PSV byte
        // before an edit is merged in.
        lValue = m_Memory.GetPhysicalMemory().ReadWord(lAddress);

        return lValue;
    }

    /**
     * HEX Actual Write Word to device
     *
     * @param lAddress
     * @param lValue
     *
     * @return boolean
     *
     */
    boolean HexWriteWord(long lAddress, long lValue) {
        // This subfamily writes through the virtual memory view; all others use the physical view.
        if ((m_SubFamily == SubFamily.PIC32MZ)) {
            VirtualMemory mem = m_Memory.GetVirtualMemory();
            if (mem instanceof VirtualMemory) {
                try {
                    // While the flag is set, the memory observer callbacks return at once, so this
                    // model's own write does not cause a second refresh. The caller reads the row
                    // again itself.
                    m_bSkipEditUpdate = true;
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
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if (mem instanceof PhysicalMemory) {
                m_bSkipEditUpdate = true;
                // m_bSkipEditUpdate is cleared even if WriteWord or CommitToTarget throws.
                try {
                    mem.WriteWord(lAddress, m_ulHexDisplayedWordSize, lValue);
                    mem.CommitToTarget();
                } finally {
                    m_bSkipEditUpdate = false;
                }
            }
        }
        // Returns true on every path, including when no memory view exists.
        return true;
    }

    /**
     * HEX Read Row
     *
     * @param lAddress
     *
     * @return boolean - was read
     *
     */
    boolean HexReadRow(long lAddress) {
        // Fills m_HexBuf with the 16 bytes at lAddress. updateRows, formatRow and
        // UpdateAsciiColumn all read from this shared buffer.
        String strFormat;
        boolean bRet = true;
        long wordsRead = 0;

        try {
            // On this subfamily, the virtual address is read first, but only when it differs from
            // the physical one.
            if (m_SubFamily == SubFamily.PIC32MZ) {
                long lVirtAddr = lAddress;
                lVirtAddr = getVirtualAddress(lVirtAddr);
                if (lVirtAddr != lAddress) {
                    VirtualMemory mem = m_Memory.GetVirtualMemory();
                    if (mem instanceof VirtualMemory) {
                        try {
                            wordsRead = mem.Read(lVirtAddr, 16L, m_HexBuf);
                        } catch (ArrayIndexOutOfBoundsException obe) {
                            strFormat = String.format("TModelHexData:HexReadRowVirtual %X ", lAddress);
                            System.out.println(strFormat);
                        }
                    }
                }
            }

            // A read that did not return all 16 units is done again through physical memory.
            if (wordsRead != 16) {
                wordsRead = m_Memory.GetPhysicalMemory().Read(lAddress, 16L, m_HexBuf);
            }
        } catch (ArrayIndexOutOfBoundsException obe) {
            strFormat = String.format("TModelHex:HexReadRow %X ", lAddress);
            System.out.println(strFormat);
        }
        // When nothing is read, the buffer is filled with '?' bytes on this subfamily and zeros
        // otherwise, so stale bytes from an earlier row are not shown.
        if (wordsRead <= 0) {
            bRet = false;
            if (m_SubFamily == SubFamily.PIC32MZ) {
                Arrays.fill(m_HexBuf, (byte) '?');
            } else {
                Arrays.fill(m_HexBuf, (byte) 0);
            }
            MPLABLogger.mplog.log(Level.FINE, String.format("Displays:TModelHex:HexReadRow wordsRead- %d", wordsRead));
        }
        return bRet;
    }

    /**
     * Update Hex Cell Edit
     *
     * @param value
     * @param nEditRow
     * @param nEditCol
     *
     * @return String
     *
     */
    @Override
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {
        String retString;
        // ASCII column edits write nothing to memory; they only redraw the row.
        if (nEditCol == m_hexColAscii) {
            return EditUpdateAscii(value, nEditRow);
        }
        TCellPos pos = new TCellPos(nEditRow, nEditCol);
        long lAddress = getAddressFromPos(pos);
        long lValue = 0;
        // The linear subclass has its own position-to-address mapping, which replaces the one
        // above.
        if (this instanceof TModelHexLinear) {
            TModelHexLinear hexModel = (TModelHexLinear) this;
            lAddress = hexModel.getLinearAddressFromPos(pos);
        }

        // substring the value to mask extra digits if proper word size is exceeded
        int start = 0;
        int len = value.length();
        // Only the last m_hexDisplayLen characters are kept. For example, with a length of 4,
        // "12345" becomes "2345".
        if (len >= m_hexDisplayLen) {
            start = len - m_hexDisplayLen;
        }
        String maskedValue = value.substring(start, len);

        try {
            // Text that can't be parsed as hex writes nothing and keeps the cell's current
            // text.
            lValue = Long.parseLong(maskedValue, 16);
        } catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());
            return (String) getValueAt(nEditRow, nEditCol);
        }
        lValue = lValue & m_ulHexDisplayMask;
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        TableModelKind.eModelKind baseTableKind = m_TableKind.getModelBaseKind();
        boolean bHexPSV = false;
        if ((tableKind == TableModelKind.eModelKind.eCProgPSVData)
                && (m_controlPSV instanceof ControlPSV)) {
            bHexPSV = m_controlPSV.isValidPSVAddress(lAddress);
        }
        // A valid PSV address keeps the current upper byte. Example: memory 0x00AB1234 with "5678"
        // typed becomes 0x00AB5678, shown as "5678".
        if (bHexPSV) {
            long valuePSV = HexReadWord(lAddress);
            valuePSV &= 0x00FF0000L;           // mask out upper psv byte
            lValue |= valuePSV;                       // combine upper byte with currently edited value
            retString = String.format("%04X", (lValue & 0xFFFFL));
        } else if ((baseTableKind == TableModelKind.eModelKind.eCProgHex)
                || (tableKind == TableModelKind.eModelKind.eCProgPSVData)
                || (tableKind == TableModelKind.eModelKind.eCUserIDHex)) {
            retString = formatOpcode(lValue);
        } else {
            retString = String.format(m_strHexFormat, lValue);
        }
        TCellData tcd = null;
        tcd = getCellData(nEditRow, nEditCol);
        // When the cell is not in the cache, the formatted text is returned and nothing is written
        // to memory.
        if (!(tcd instanceof TCellData)) {
            System.out.println("TModelHexData:UpdateCellEditing:reSizeCache");
            return retString;
        }
        long oldValue = tcd.getValue();
        tcd.setValue(lValue);
        tcd.setText(retString);
        // The cell is colored as changed only when the value differs from what the cell held.
        if (oldValue != lValue) {
            tcd.setCellColorChanged();
        }

        // Except on this subfamily, a write is done only up to one word past the end address.
        if ((m_SubFamily == SubFamily.PIC32MZ)
                || lAddress <= (getAddressEnd() + getWordSize())) {
            HexWriteWord(lAddress, lValue);
            // The edited row is read again from memory so the value and ASCII cells show what the
            // device now holds.
            long rowAddress = getAddressBegin() + ((nEditRow << 4) / getTargetAddressFactor());
            HexReadRow(rowAddress);
            UpdateAsciiColumn(nEditRow, true);
            fireTableDataChanged();
        }
        return retString;
    }

    /**
     * Update Hex Cell Edit
     *
     * @param value
     * @param nEditRow
     *
     * @return String
     *
     */
    String EditUpdateAscii(String value, int nEditRow) {
        String retString = "";
        TCellPos pos = new TCellPos(nEditRow, m_hexColAscii);
        getAddressFromPos(pos);
        TCellData tcd = null;

        // Without a cached ASCII cell, nothing is redrawn and an empty string is returned.
        tcd = getCellData(nEditRow, m_hexColAscii);
        if (!(tcd instanceof TCellData)) {
            System.out.println("TModelHex:EditUpdateAscii:reSizeCache");
            return retString;
        }
        // The row is redrawn from memory, so typed ASCII text is replaced by the stored bytes; the
        // method returns an empty string.
        updateRows(nEditRow, nEditRow, true);

        return retString;
    }

    /**
     * Get HexDisplayWidth
     *
     * @return nDisplayedWordSize
     *
     */
    public int getHexDisplayWidth() {
        return m_ulHexDisplayedWordSize;
    }

    /**
     * Update HexDisplayWidth
     *
     * @param nDisplayedWordSize
     *
     * @return boolean
     *
     */
    /**
     * Changes the width and puts the cursor back on the cell at pos.
     */
    public boolean updateHexDisplayWidth(int nDisplayedWordSize, TCellPos pos) {
        // The layout is rebuilt first; the cursor is moved only when pos is non-null and inside
        // the new row range.
        boolean bRet = updateHexDisplayWidth(nDisplayedWordSize);
        if (pos instanceof TCellPos && pos.row >= 0 && pos.row < getRowCount()) {
            setCurrentPosition(pos);
            scrollToCenter(pos.row, pos.col);
        }
        return bRet;
    }

    public boolean updateHexDisplayWidth(int nDisplayedWordSize) {
        // The cell cache is discarded because its cells were laid out for the old column count.
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.deInit();
            m_MD = null;
        }
        // The order matters: clear the columns, define the new ones, create the table columns from
        // the model, then attach editors and sizes to those new columns.
        clearAllColumns();
        InitColumnDataHex(nDisplayedWordSize);
        m_table.createDefaultColumnsFromModel();
        setTableModel();
        setColumnEditors();
        adjustColumns();

        return true;
    }

    /**
     * Init Hex Column Data
     *
     * @param nDisplayedWordSize
     *
     * @return boolean
     *
     */
    public boolean InitColumnDataHex(int nDisplayedWordSize) {

        m_ulHexDisplayedWordSize = nDisplayedWordSize;
        // A width of 0 means the device word size.
        if (nDisplayedWordSize == 0) {
            m_ulHexDisplayedWordSize = getWordSize();
        }
        // Example: a width of 2 gives a display length of 4 and the format "%04X".
        m_hexDisplayLen = m_ulHexDisplayedWordSize * 2;
        StringBuilder sb = new StringBuilder();
        // The format width comes from the resolved word size, so passing 0 uses getWordSize().
        String szString = String.format("%d", (m_ulHexDisplayedWordSize * 2));
        sb.append("%0");
        sb.append(szString);
        sb.append("X");
        m_strHexFormat = sb.toString();

        int ColAddr;
        TableColumnExt col;

        // Each width sets the value count, the ASCII column index and the edit mask. For example,
        // 2 bytes give 8 columns with ASCII at 9, and 4 bytes give 4 columns with ASCII at 5.
        switch (m_ulHexDisplayedWordSize) {
            case 2:
                m_hexValsPerLine = 8;
                m_hexColAscii = 1 + Ascii8ByteChunk;  // hex ascii value column
                m_ulHexDisplayMask = 0xFFFFL;
                break;
            case 4:
                m_hexValsPerLine = 4;
                m_hexColAscii = 1 + (Ascii8ByteChunk / 2);
                m_ulHexDisplayMask = 0xFFFFFFFFL;
                break;
            default:
                m_hexValsPerLine = AsciiValsPerLine;
                m_hexColAscii = 1 + AsciiValsPerLine;
                m_ulHexDisplayMask = 0x000000FFL;
                break;
        }

        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        TableModelKind.eModelKind baseKind = m_TableKind.getModelBaseKind();
        // Opcodes use the plain hex format except on PIC16 devices outside the file-hex kind; for
        // those, the opcode format is left as it was.
        if (!m_bPIC16 || (tableKind == TableModelKind.eModelKind.eCFileHex)) {
            m_strOpcodeFormat = m_strHexFormat;
        }
        if (m_bPIC32) {
            setWordMask(m_ulHexDisplayMask);
            setOpcodeFormat(m_ulHexDisplayMask);
            m_strOpcodeFormat = m_strHexFormat;
        }

        // These three kinds get a second address column, so the ASCII column moves right by one.
        switch (tableKind) {
            case eCFileXY:
            case eCFileDMA:
            case eCProgPSVData:
                ++m_hexColAscii;  // hex ascii value column
                m_bExtraColumn = true;
                break;
        }

        if (m_bUSE_TLAQ_DATA_FLASH_ADDR) {
            ++m_hexColAscii;  // hex ascii value column
            m_bExtraColumn = true;
        }

        clearAllColumns();
        // Builds every column from the address column through the ASCII column, in index order.
        for (int nCol = 0; nCol <= m_hexColAscii; nCol++) {
            col = new TableColumnExt();
            col.setResizable(false);

            if (nCol == m_hexColAddr) {
                col.setResizable(true);
                String text = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
                col.setHeaderValue(text);
                col.setWidth(9);
                col.setPreferredWidth(9);
                // PIC32 addresses are wider, so the address column is made wider too.
                if (m_bPIC32) {
                    col.setWidth(10);
                    col.setMinWidth(0);
                    col.setPreferredWidth(10);
                }
                // The address column is added here, and nCol moves on so the loop's final
                // addColumn places the extra column at index 1.
                if (m_bExtraColumn) {
                    addColumn(nCol, col);
                    ++nCol;
                    col = new TableColumnExt();
                    col.setResizable(true);
                    col.setMinWidth(0);
                    col.setPreferredWidth(10);
                    if (tableKind == TableModelKind.eModelKind.eCProgPSVData) {
                        text = BundleMessages.getBundleMessage("Column_Header_PSV_Addr", "PSV Address");
                        col.setHeaderValue(text);
                        col.setWidth(10);
                    } else if (tableKind == TableModelKind.eModelKind.eCFileXY) {
                        text = BundleMessages.getBundleMessage("Column_Header_Y_Bus", "Y Bus");
                        col.setHeaderValue(text);
                        col.setWidth(10);
                    } else if (tableKind == TableModelKind.eModelKind.eCFileDMA) {
                        text = BundleMessages.getBundleMessage("Column_Header_DMA_Addr", "DMA Address");
                        col.setHeaderValue(text);
                        col.setWidth(10);
                    }
                }
            } else if (nCol == m_hexColAscii) {
                col.setResizable(true);
                String text = BundleMessages.getBundleMessage("Column_Header_ASCII", "ASCII");
                col.setHeaderValue(text);
                col.setWidth(280);
                col.setMinWidth(280);
                col.setPreferredWidth(280);
                col.setSortable(false);
            } else {
                // Program kinds whose multiplier is 8, and data flash at any width other than 1
                // byte, get blank value headers.
                if ((m_hexProgMemAddrMult == 8)
                        && ((baseKind == TableModelKind.eModelKind.eCProgHex)
                        || (tableKind == TableModelKind.eModelKind.eCProgPSVData)
                        || (tableKind == TableModelKind.eModelKind.eCUserIDHex))) {
                    col.setHeaderValue(" ");
                } else if (tableKind == TableModelKind.eModelKind.eCDataFlash && m_ulHexDisplayedWordSize != 1) {
                    col.setHeaderValue(" ");
                } else {
                    ColAddr = nCol - 1;
                    if (ColAddr > 0) {
                        if (m_bExtraColumn) {
                            ColAddr--;
                        }
                    }
                    // The header shows the byte offset within the row. Example: width 2 without an
                    // extra column at nCol 3 gives (3-1)*2 = "04".
                    ColAddr *= m_ulHexDisplayedWordSize;
                    szString = String.format("%02X", ColAddr);
                    col.setHeaderValue(szString);
                }
                // Value columns have a fixed width of the display length plus one, and cannot be
                // resized.
                col.setWidth(m_hexDisplayLen + 1);
                col.setMinWidth(m_hexDisplayLen + 1);
                col.setMaxWidth(m_hexDisplayLen + 1);
                col.setPreferredWidth(m_hexDisplayLen + 1);
            }
            addColumn(nCol, col);
        }
        return true;
    }

    /**
     * Update Hex Rows
     *
     * @param iFrom, iTo(rows)
     *
     * @return boolean bValue
     *
     */
    @Override
    synchronized boolean updateRows(int iFrom, int iTo, boolean bCompare) {
        if (DEBUG) {
            System.out.println("Displays:TModelHex:updateRows 1");
        }
        // Called from another thread, it reposts itself to the event thread and returns false; the
        // rows are filled in later.
        if (!EventQueue.isDispatchThread()) {
            final int ilFrom = iFrom;
            final int ilTo = iTo;
            final boolean ilCompare = bCompare;
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        System.out.println("Displays:TModelHex:updateRows 3");
                    }
                    updateRows(ilFrom, ilTo, ilCompare);
                }
            });
            return false;
        }

        // The first call fixes the cached row window when none is set yet.
        if ((m_cacheFirstRow == -1) || (m_cacheLastRow == -1)) {
            m_cacheFirstRow = iFrom;
            m_cacheLastRow = iTo;
        }

        if (DEBUG) {
            System.out.println("Displays:TModelHex:updateRows 2");
        }
        int nSeg = 0;
        long rowAddress = 0;
        String CellText = "";
        eAccessType rowAccessType;

        if (DEBUG) {
            System.out.println("TModelHex:updateRows " + iFrom + " " + iTo + " " + m_nRowCount);
        }
        m_bCheckRestricted = false;

        if (m_MCHPAccess instanceof MCHPAccess) {
            // Restricted access is checked again on every update; isCellEditable and formatRow use
            // this flag.
            m_bCheckRestricted = m_MCHPAccess.isAccessLimited();
        }

        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        for (int row = iFrom; row <= iTo; row++) {
            rowAccessType = eAccessType.eAccessNormal;
            boolean bChange = false;

            if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    // A component header line has no address. It is drawn as a blank line and its
                    // address is set to the segment index.
                    rowAddress = mc.LookupAddressFromListLine(nSeg, row);
                    if (rowAddress == -1) {
                        rowAddress = nSeg;
                        rowAccessType = eAccessType.eAccessBlankLine;
                    }
                }
            } else if (tableKind == TableModelKind.eModelKind.eCFileXY) {
                // The XY view steps 16 per row and does not divide by the target factor.
                rowAddress = getAddressBegin() + (row << 4);
            } else if (m_bPIC32 && tableKind == TableModelKind.eModelKind.eCVNHex) {
                if (m_VNSegments instanceof MemorySegments) {
                    rowAddress = m_VNSegments.LookupAddressFromListLine(nSeg, row);
                }
                if (rowAddress == -1) {
                    rowAddress = nSeg;
                    rowAccessType = eAccessType.eAccessBlankLine;
                }
            } else {
                // Row address = begin + row*16 / factor. For example, row 3 with factor 2 starts
                // 24 past the beginning.
                rowAddress = getAddressBegin() + ((row << 4) / getTargetAddressFactor());
            }
            // The row's cells are looked up first: a lookup that fetches rows into the cache runs
            // updateRows itself and leaves its last row in m_HexBuf.
            TCellData tcd = null;
            tcd = getCellData(row, m_hexColAddr);
            if (tcd == null) {
                if (DEBUG) {
                    System.out.println("TModelHex:UpdateRows:reSizeCache " + row);
                }
                continue;
            }
            // Only normal rows are read from memory; formatRow ignores the buffer on blank lines.
            if (rowAccessType == eAccessType.eAccessNormal) {
                HexReadRow(rowAddress);
            }
            // The cell value holds the row's address even when the shown text is different.
            tcd.setValue(rowAddress);
            // row address  0,1,2,3,...
            if (m_bPIC32) {
                tcd.setCellColorDefaults();
                if (rowAccessType == eAccessType.eAccessBlankLine) {
                    CellText = "";
                    tcd.setCellColorBlankLine();
                } else if (m_ePIC32ViewAddressVirtualMode == ePIC32ViewAddressMode.Physical) {
                    if (m_SubFamily == SubFamily.PIC32MZ) {
                        rowAddress = getPIC32MZCacheAddress(rowAddress);
                    }
                    CellText = formatAddress(rowAddress);
                } else {
                    long lVirtAddr = rowAddress;
                    lVirtAddr = getVirtualAddress(rowAddress);
                    tcd.setValue(lVirtAddr);  // reset the address, if no mapping found

                    if (lVirtAddr != rowAddress) {
                        CellText = formatAddress(lVirtAddr);
                    } else {
                        CellText = "         ";
                    }
                }
            } else {  // Hex PIC16 Row Address displayed
                if (rowAccessType == eAccessType.eAccessBlankLine) {
                    CellText = "";
                    tcd.setCellColorBlankLine();
                } else {
                    CellText = formatAddress(rowAddress);
                }
            }
            tcd.setText(CellText);

            // extra column next to the address column
            if (tableKind == TableModelKind.eModelKind.eCFileXY) {
                if ((tcd = getCellData(row, m_hexColAddr + 1)) == null) {
                    tcd = new TCellData();
                }
                String XYText = "";
                // The Y marker is shown only when the row starts inside the inclusive Y range.
                if ((m_ulYstart <= rowAddress) && (rowAddress <= m_ulYend)) {
                    XYText = "Y";
                    tcd.setText(XYText);
                }
            } else if (tableKind == TableModelKind.eModelKind.eCFileDMA) {
                if ((tcd = getCellData(row, m_hexColAddr + 1)) != null) {
                    // The DMA column shows the offset from the DMA start. For example, start
                    // 0x4000 and row 0x4010 show 0x10.
                    long DMAaddr = (rowAddress - m_ulDMAstart);
                    CellText = formatAddress(DMAaddr);
                    tcd.setValue(DMAaddr);
                    tcd.setText(CellText);
                }
            } else if (tableKind == TableModelKind.eModelKind.eCProgPSVData) {
                long PSVaddr = 0;
                if (m_controlPSV instanceof ControlPSV) {
                    boolean bHexPSV = m_controlPSV.isValidPSVAddress(rowAddress);  // is this a valid psv address
                    if (bHexPSV) {
                        // A valid PSV row shows its offset from the PSV start plus 0x8000; other
                        // rows show empty text and a value of 0.
                        PSVaddr = (rowAddress - m_controlPSV.getPSVStartAddress()) + 0x8000L;
                        CellText = formatAddress(PSVaddr);
                    } else {
                        CellText = "";
                    }
                    if ((tcd = getCellData(row, m_hexColAddr + 1)) == null) {
                        tcd = new TCellData();
                    }
                    tcd.setValue(PSVaddr);
                    tcd.setText(CellText);
                }
            } else if ((m_bUSE_TLAQ_DATA_FLASH_ADDR)
                    && (tableKind == TableModelKind.eModelKind.eCDataFlash)) {
                long FBaddr = 0;
                // The data flash column ORs twice the row address into 0xFB0000. For example, row
                // address 0x10 gives 0xFB0020.
                FBaddr = (0xFB0000L | ((rowAddress) * 2));
                CellText = formatAddress(FBaddr);
                if ((tcd = getCellData(row, m_hexColAddr + 1)) == null) {
                    tcd = new TCellData();
                }
                tcd.setValue(FBaddr);
                tcd.setText(CellText);
            }
            // Decodes the m_HexBuf bytes just read into the row's value and ASCII cells.
            formatRow(row, rowAddress, rowAccessType, bCompare);
        }  //for

        // After the first complete pass the model counts as initialized.
        if (!m_bInitialized) {
            m_bInitialized = true;
        }
        return true;
    }  // UpdateRow

    boolean formatRow(int row, long lRowAddress, eAccessType rowAccessType, boolean bCompare) {
        TCellData tcd = null;
        TableModelKind.eModelKind tableKind = m_TableKind.getModelKind();
        TableModelKind.eModelKind baseTableKind = m_TableKind.getModelBaseKind();
        boolean bChange = false;
        boolean bHexPSV = false;
        String CellText = "";
        long lWordSize = getWordSize();
        eAccessType AccessType = eAccessType.eAccessNormal;
        ArrayList<TCellData> rowData = null;

        // The cached row list is used when there is one, instead of looking up each cell.
        if (m_MD instanceof TableModelALDataCache) {
            rowData = m_MD.getCachedRow(row);
        }

        for (int iCol = 0; iCol < m_hexValsPerLine; iCol++) {
            // Each value's address is the row address plus its byte offset divided by the target
            // factor.
            long SubItemAddress = lRowAddress + ((iCol * m_ulHexDisplayedWordSize) / (long) getTargetAddressFactor());
            if (m_bCheckRestricted) {
                // Access is checked only at word-aligned addresses, and the result stays in effect
                // for the next columns until the next aligned one.
                if ((0 == SubItemAddress % lWordSize)) {
                    AccessType = m_MCHPAccess.getAddressAccess(SubItemAddress);
                }
            }
            if (tableKind == TableModelKind.eModelKind.eCProgPSVData
                    && (m_controlPSV instanceof ControlPSV)) {
                bHexPSV = m_controlPSV.isValidPSVAddress(SubItemAddress);  // is this a valid psv address
            }
            long Value = 0;
            if ((AccessType == eAccessType.eAccessNormal)
                    && (rowAccessType == eAccessType.eAccessNormal)) {
                // short format
                for (int J = m_ulHexDisplayedWordSize - 1; J >= 0; J--) {
                    Value <<= 8;    // little endian format
                    Value += (0x00FF & m_HexBuf[J + (iCol * m_ulHexDisplayedWordSize)]);
                }
            }

            // The cell column skips the address column, and the extra column when there is one.
            int col = iCol + 1 + ((m_bExtraColumn) ? 1 : 0);
            if (rowData instanceof ArrayList) {
                tcd = rowData.get(col);
            } else {
                tcd = getCellData(row, col);
            }
            if (tcd == null) {
                tcd = new TCellData();
            }
            long OldValue = tcd.getValue();
            tcd.setValue(Value);
            tcd.setCellColorDefaults();
            if (iCol == 0) {
                if (tableKind == TableModelKind.eModelKind.eCProgPSVData) {
                    if (bHexPSV) {
                        long PSVaddr = (SubItemAddress - m_controlPSV.getPSVStartAddress()) + 0x8000L;
                        CellText = formatAddress(PSVaddr);
                    } else {
                        CellText = "";
                    }
                    tcd.setText(CellText);
                }
            }

            // Text is chosen in this order: blank line, restricted-access marker, PSV value,
            // opcode format, and finally plain hex.
            if (rowAccessType == eAccessType.eAccessBlankLine) {
                CellText = "";
                tcd.setCellColorBlankLine();
            } else if ((AccessType != eAccessType.eAccessNormal)
                    && (m_MCHPAccess instanceof MCHPAccess)) {
                // A restricted cell shows the access marker, two characters per byte, in place of
                // its value.
                CellText = m_MCHPAccess.formatAccessType(m_ulHexDisplayedWordSize << 1, AccessType);
                // check if loaded image file (non debug)
                if ((tableKind == TableModelKind.eModelKind.eCFileHex)
                        && (0 != (AccessType.ordinal() & eAccessType.eAccessUnused.ordinal()))) {
                    tcd.setCellColorUnAlloc();
                }
            } // Hex Opcode Mode
            else if ((tableKind == TableModelKind.eModelKind.eCProgPSVData) && bHexPSV) {
                CellText = String.format("%04X", (Value & 0xFFFFL));
            } else if ((baseTableKind == TableModelKind.eModelKind.eCProgHex)
                    || (tableKind == TableModelKind.eModelKind.eCProgPSVData)
                    || (tableKind == TableModelKind.eModelKind.eCUserIDHex)) {
                CellText = formatOpcode(Value);
            } else {  // normal access
                // Changed-value coloring happens only in the plain hex branch and only when the
                // caller asks for a compare.
                if ((OldValue != Value)
                        && (bCompare)) {
                    tcd.setCellColorChanged();
                }
                CellText = String.format(m_strHexFormat, Value);
            }

            tcd.setText(CellText);
        }

        // A blank header line shows the component or segment name in its ASCII cell.
        if (rowAccessType == eAccessType.eAccessBlankLine) {
            tcd = getCellData(row, m_hexColAscii);
            if (tcd == null) {
                tcd = new TCellData();
            }
            if ((m_MCHPDevice instanceof MCHPDevice) && m_MCHPDevice.hasValidMultiMemoryComponents()) {
                MemoryComponents mc = m_MCHPDevice.getPrimaryMCHPMemory().getMemoryComponents();
                if (mc instanceof MemoryComponents) {
                    CellText = mc.getComponentName(row);
                }
            } else if (m_VNSegments instanceof MemorySegments) {
                CellText = m_VNSegments.getSegmentName(row);
            }
            tcd.setText(CellText);
            tcd.setCellColorBlankLine();
        } else {
            UpdateAsciiColumn(row, bChange);
        }

        return true;
    }

    boolean UpdateAsciiColumn(int row, boolean bChange) {
        int K, I;
        TCellData tcd = null;

        tcd = getCellData(row, m_hexColAscii);
        if (tcd == null) {
            tcd = new TCellData();
        }
        eAccessType AccessType = eAccessType.eAccessNormal;
        long lWordSize = getWordSize();
        // The shared builder is cleared so text from the previous row does not carry over.
        m_szCellText.setLength(0);  // reuse the stringBuilder
        K = 0;
        I = 0; // Byte Count  j 0
        while (K < AsciiValsPerLine) {
            int J;
            // The address for access checks starts at the row's first byte; the second chunk adds
            // 8.
            long rowAddress = getAddressBegin() + (row * AsciiValsPerLine);

            if (K == AsciiPostSpacePos) {   // extra space after chunk of 8 bytes
                rowAddress += Ascii8ByteChunk;
                m_szCellText.append(CH_SPACE);
            }

            // Here the whole address, begin included, is divided by the target factor.
            rowAddress /= (long) getTargetAddressFactor();
            for (J = 0; J < Ascii8ByteChunk; J++) {
                int Value = m_HexBuf[I * Ascii8ByteChunk + J];
                // Every byte in a word uses that word's aligned address for its access lookup.
                long ulAddress = rowAddress + ((J / lWordSize) * lWordSize);
                if (m_bCheckRestricted) {
                    if ((m_SubFamily == SubFamily.PIC32MZ)
                            && (m_ePIC32ViewAddressVirtualMode == ePIC32ViewAddressMode.Physical)) {
                        ulAddress = getPIC32MZCacheAddress(ulAddress);
                    }
                    AccessType = m_MCHPAccess.getAddressAccess(ulAddress);
                }
                if ((AccessType != eAccessType.eAccessNormal)
                        && (m_MCHPAccess instanceof MCHPAccess)) {
                    String ch = m_MCHPAccess.formatAccessType(1, AccessType);
                    m_szCellText.append(ch);
                } else if ((Value >= 32) && (Value <= 127)) {
                    char ch[] = Character.toChars(Value);
                    m_szCellText.append(ch);
                } else {
                    m_szCellText.append(CH_DOT);
                }
            } //for J
            K += AsciiPostSpacePos;
            I++;
        } // while K
        tcd.setText(m_szCellText.toString());
        return true;
    }

    @Override
    public boolean updateFromObserverLoader() {
        // A newly loaded image can change the size, so the unused tail and the cache are reset
        // before the lines are reloaded.
        updatePartialAccess();
        if (m_MD instanceof TableModelALDataCache) {
            m_MD.clearCache();
        }
        refreshMemoryAddresses();

        invokeUpdateLines();
        if (m_bFirstLoadedImage) {
            // the first image's load gives PIC32's rows their virtual addresses: fit the columns
            // once invokeUpdateLines has refilled the cleared cache (before, the cells are blank)
            m_bFirstLoadedImage = false;
            EventQueue.invokeLater(this::adjustColumns);
        }
        return true;
    }

    /**
     * From ObserverMemory Interface
     *
     * @param startAddress
     * @param size
     */
    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {
        // Notifications caused by this model's own writes, or arriving while the window is hidden,
        // are ignored.
        if (m_bSkipEditUpdate) {
            return true;
        }
        if (!getTopComponentShowing()) {
            return true;
        }

        boolean bRepaint = false;
        // While an out-of-sync refresh runs, change notifications are ignored because that refresh
        // redraws everything.
        if (m_bOutofSync) {
            bRepaint = false;
        } else if (((startAddress >= m_cacheFirstAddress)
                && (startAddress <= m_cacheLastAddress))
                || ((startAddress <= m_cacheLastAddress)
                && ((startAddress + size) >= m_cacheFirstAddress))) {
            bRepaint = true;
        }
        if (bRepaint) {
            invokeUpdateLines();
        }

        return true;
    }

    @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size) {
        boolean bUpdate = false;
        if (m_bSkipEditUpdate) {
            return true;
        }
        if (!getTopComponentShowing()) {
            return true;
        }

        // Both branches set bUpdate; only a visible, updating window also refreshes its memory
        // addresses first.
        if (m_bIsTCShowingUpdating) {
            bUpdate = true;
            refreshMemoryAddresses();
        } else {  // window not visible
            bUpdate = true;
        }

        // A write to a PSV register changes the PSV mapping, so the helper is updated and the
        // cache is cleared.
        if ((m_controlPSV instanceof ControlPSV)
                && m_controlPSV.isValidPSVRegisterAddress(startAddress)) {
            m_controlPSV.UpdatePSV(startAddress, size);
            refreshTableClearCache();
        }
        if (bUpdate) {
            // The flag is held while row addresses are refreshed, so change notifications that
            // arrive during the refresh are skipped.
            m_bOutofSync = true;
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
            m_bOutofSync = false;

            invokeUpdateLines();
        }
        return true;
    }
} //  end TModelHex
