/*
 * Fills a JXTable with MIPS simulator trace records, one table row per record. The constructor
 * builds twelve fixed columns whose positions follow the eColTraceDefines ordinals, then loads
 * trace data through the base class. For each row, UpdateLine reads the current record from
 * m_SimTraceBufferElements, gets its disassembly from the translator, and writes text into cached
 * or base-class cells, column by column. FormatMIPSAddrData turns source and destination address
 * and data words into register names, addresses or dash placeholders. A static flag carries an
 * invalid address over to the data column that follows it.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;
import java.util.LinkedList;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Trace table model for the MIPS simulator; all row text is produced by UpdateLine from the record
 * the base class currently holds in m_SimTraceBufferElements.
 */
public class TModelTraceSimMIPS extends TModelTraceBase {

    /**
     * Column indexes: each ordinal must equal the position of its header in initColumnDataTrace,
     * because UpdateLine and the column setup compare column numbers against these ordinals.
     */
    enum eColTraceDefines {

        colLine,
        colAddress,
        colOpcode,
        colLabel,
        colInstruct,
        colSrcAddr,
        colSrcData,
        colSrc2Addr,
        colSrc2Data,
        colDstAddr,
        colDstData,
        colTraceTime,
        /**
         * Not a column: its ordinal, 12, equals the number of real columns.
         */
        colLast
    }
    /**
     * Eight dashes shown in place of an address or data value that cannot be displayed.
     */
    final String m_AddrMIPS = "--------";
    /**
     * Static, so the flag is shared by every instance of this model; it is set when an address is
     * 0xFFFFFFFF and cleared by the next data-column format call that is not already masked by an
     * invalid program address.
     */
    static boolean bNextDataInvalid = false;

    public TModelTraceSimMIPS(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        boolean bRet;
        // initColumnDataTrace always returns true, so the row count always starts at zero before
        // any trace data is loaded.
        bRet = initColumnDataTrace();
        if (bRet) {
            m_nRowCount = 0;
        }
        setTableModel();
        setReorderingAllowed(false);
        // Loading the trace comes last, after the columns and table model exist, because rows are
        // rendered into those columns.
        updateTraceFile();
    }

    @Override
    public boolean deInit() {
        super.deInit();
        return true;
    }

    /**
     * Rebuilds the column set from scratch: clearAllColumns runs first, so calling this again does
     * not append duplicate columns.
     */
    private boolean initColumnDataTrace() {
        m_TableKind.getModelKind();

        String[] text = new String[12];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Line", "Line");
        text[1] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[2] = BundleMessages.getBundleMessage("Column_Header_Trace_Op", "Op");
        text[3] = BundleMessages.getBundleMessage("Column_Header_Label", "Label");
        text[4] = BundleMessages.getBundleMessage("Column_Header_Instruction", "Instruction");
        text[5] = BundleMessages.getBundleMessage("Column_Header_Src_Addr", "SA");
        text[6] = BundleMessages.getBundleMessage("Column_Header_Src_Data", "SD");
        text[7] = BundleMessages.getBundleMessage("Column_Header_Src_Addr2", "S2A");
        text[8] = BundleMessages.getBundleMessage("Column_Header_Src_Data2", "S2D");
        text[9] = BundleMessages.getBundleMessage("Column_Header_Dst_Addr", "DA");
        text[10] = BundleMessages.getBundleMessage("Column_Header_Dst_Data", "DD");
        text[11] = BundleMessages.getBundleMessage("Column_Header_TraceTime", "Time");

        // The header order here defines the column order, and it must match eColTraceDefines.
        String[] colHeaders = {text[0], text[1], text[2], text[3], text[4], text[5], text[6],
            text[7], text[8], text[9], text[10], text[11]};
        TableColumnExt col;
        int nCol = 0;
        int nHdr = 0;
        clearAllColumns();
        for (String s : colHeaders) {
            col = new TableColumnExt();
            col.setResizable(true);
            col.setVisible(true);
            col.setWidth(14);
            col.setHeaderValue(s);
            // Every column already gets width 14 above; these branches pick out columns by
            // ordinal, and only the opcode branch adds a setting of its own.
            if (nCol == eColTraceDefines.colLine.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                col.setSortable(false); // do not use this col for sort
                col.setWidth(14);
            } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                col.setWidth(14);
            }
            // Columns are inserted at increasing indexes, so column n ends up with the header
            // colHeaders[n].
            this.addColumn(nCol, col);
            nCol++;
            nHdr++;
        }
        return true;
    }

    /**
     * Renders row nRow from the current trace record. Rows at or beyond m_nRowCount get no
     * disassembly, and cells that cannot be found are skipped. Always returns true.
     */
    @Override
    boolean UpdateLine(int nRow) {  // updates one row with the current trace data
        int LAST_COL = getColumnCount();
        String CellText = "";
        String strInstruction = "";
        byte[] buffer = new byte[8];
        int traceBufIndex = (nRow - m_TraceBufferFrom) * m_TraceRecordLength;
        // clamp the index to the last record in the buffer
        if (traceBufIndex >= m_TraceBufferSize) {
            traceBufIndex = m_TraceBufferSize - m_TraceRecordLength;
        }

        // Address and opcode come from the record already loaded in m_SimTraceBufferElements, not
        // from traceBufIndex; the second opcode word is the one the base class holds for the next
        // row.
        long virtualAddress = m_SimTraceBufferElements.pmAddress;
        getPhysicalAddress(virtualAddress);
        long FirstOpcode = m_SimTraceBufferElements.pmData;
        long SecondOpcode = m_NextRowOpcode;

        // Disassembly is attempted only for rows inside the trace and only when a translator is
        // present; otherwise the instruction column stays empty.
        if (nRow < m_nRowCount) {
            if (m_Translator instanceof ITranslator) {
                ITranslator.SrcLinesFromAddr srcLines = null;
                try {
                    boolean bResolveAbstractions = true;
                    // A TranslatorException leaves srcLines null, which skips the instruction-size
                    // check below but still disassembles with the raw opcodes.
                    srcLines = m_Translator.sourceLinesFromAddress(virtualAddress, bResolveAbstractions);

                } catch (TranslatorException ex) {
                }
                if (srcLines instanceof ITranslator.SrcLinesFromAddr) {
                    LinkedList<ISourceLine> lst = srcLines.result;
                    // The default of 4 treats the instruction as a full 32-bit word; only an
                    // increment of 2 reported by the first source line changes how the opcode is
                    // split.
                    long lAddrIncr = 4L;
                    if (lst instanceof LinkedList) {
                        ISourceLine srcLine = lst.getFirst();
                        if (srcLine instanceof ISourceLine) {
                            lAddrIncr = srcLine.AddressIncrement();
                        }
                    }
                    if (lAddrIncr == 2) {
                        // For a 16-bit instruction the upper halfword is the instruction. For
                        // example, 0x41A21234 matches neither pattern, so FirstOpcode becomes
                        // 0x41A2. 0xF0001234 has top nibble F, so the instruction continues into
                        // the lower halfword: FirstOpcode becomes 0xF000 and SecondOpcode becomes
                        // 0x1234.
                        if (((FirstOpcode & 0xf0000000L) != 0xf0000000L) && ((FirstOpcode & 0x18000000L) != 0x18000000L)) {
                            FirstOpcode = FirstOpcode >> 16;
                        } else {
                            SecondOpcode = FirstOpcode & 0x0000ffffL;
                            FirstOpcode = FirstOpcode >> 16;
                        }
                    }
                }
                strInstruction = getDisAssemblyOrIntVector(virtualAddress, FirstOpcode, SecondOpcode);
            }
        }
        boolean bPMAddrInvalid = false;
        // A program address of -1 marks the record as having no valid address, and every address
        // and data column of the row then shows dashes.
        bPMAddrInvalid = (virtualAddress == -1L);

        ArrayList<TCellData> rowData = null;
        // Cells come from the row cache when the data model is a cache; otherwise each cell is
        // fetched from the base class one at a time.
        if (m_MD instanceof TableModelALDataCache) {
            rowData = m_MD.getCachedRow(nRow);
        }
        for (int nCol = 0; nCol < LAST_COL; nCol++) {
            TCellData tcd;
            if (rowData instanceof ArrayList) {
                tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
            } else {
                tcd = super.getCellData(nRow, nCol);
            }

            // A missing cell, such as a column beyond a short cached row, is skipped rather than
            // created.
            if (tcd == null) {
                if (DEBUG) {
                    System.out.println("TModelTraceRealICEMIPS:UpdateLine:reSizeCache " + nRow);
                }
                continue;
            } else {
                tcd.setCellColorDefaults();
            }
            CellText = "";
            if (nCol == eColTraceDefines.colLine.ordinal()) {
                // Lines are numbered back from the end of the trace. With m_nRowCount 100, row 99
                // shows 0 and row 0 shows -99; a nonzero status appends the raw row index, as in "
                // 0:99".
                int line = -m_nRowCount + nRow + 1;
                if (m_SimTraceBufferElements.status != 0) {
                    CellText = String.format("%6d:%d", line, nRow);
                } else {
                    CellText = String.format("%6d", line);
                }
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                CellText = formatAddress(virtualAddress);
                tcd.setValue(virtualAddress);
            } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                // Builds the pattern "0x%08X", so opcode 0x41A2 prints as 0x000041A2.
                String szFormat = String.format("0x%c0%dX", '%', 8);
                CellText = String.format(szFormat, FirstOpcode);

            } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                // A nonzero record status replaces the label with the status code. Otherwise a
                // label symbol is tried first and a translator label is used as the fallback.
                if (m_SimTraceBufferElements.status != 0L)
                {
                    CellText = String.format("S: %d", m_SimTraceBufferElements.status);
                } else {
                    CellText = getLabelSymbol(virtualAddress);
                    if (CellText.isEmpty()) {
                        CellText = TranslatorGetLabel(virtualAddress);
                    }
                }
            } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                // Disassemble opcode - get from Translator by symbolic mode
                CellText = strInstruction;

            } else if (nCol == eColTraceDefines.colSrcAddr.ordinal()) {
                long srcAddress = m_SimTraceBufferElements.dmSrcAddress;
                // Each address column is formatted just before its data column, in ordinal order,
                // so an address of 0xFFFFFFFF sets the shared flag that turns the following data
                // cell into dashes.
                CellText = FormatMIPSAddrData(srcAddress, bPMAddrInvalid, true);

                // When the formatter returns nothing, a symbol name is shown, but only in symbolic
                // mode with C32 virtual addresses.
                if (CellText.isEmpty() && m_bSymbolicMode && m_bC32VirtualAddrs) {
                    CellText = TranslatorGetSymbol(srcAddress);
                }
            } else if (nCol == eColTraceDefines.colSrcData.ordinal()) {
                long srcData = m_SimTraceBufferElements.dmSrcData;
                // For data, an empty result means no placeholder applies, and the raw value is
                // then shown as eight hex digits.
                CellText = FormatMIPSAddrData(srcData, bPMAddrInvalid, false);
                if (CellText.isEmpty()) {
                    CellText = String.format("%08X", srcData);
                }
            } else if (nCol == eColTraceDefines.colSrc2Addr.ordinal()) {
                long srcYAddress = m_SimTraceBufferElements.dmSrcYAddress;
                CellText = FormatMIPSAddrData(srcYAddress, bPMAddrInvalid, true);

                if (CellText.isEmpty() && m_bSymbolicMode && m_bC32VirtualAddrs) {
                    CellText = TranslatorGetSymbol(srcYAddress);
                }
            } else if (nCol == eColTraceDefines.colSrc2Data.ordinal()) {
                long srcYData = m_SimTraceBufferElements.dmSrcYData;
                CellText = FormatMIPSAddrData(srcYData, bPMAddrInvalid, false);
                if (CellText.isEmpty()) {
                    CellText = String.format("%08X", srcYData);
                }
            } else if (nCol == eColTraceDefines.colDstAddr.ordinal()) {
                long dstAddress = m_SimTraceBufferElements.dmDstAddress;
                CellText = FormatMIPSAddrData(dstAddress, bPMAddrInvalid, true);

                if (CellText.isEmpty() && m_bSymbolicMode && m_bC32VirtualAddrs) {
                    CellText = TranslatorGetSymbol(dstAddress);
                }
            } else if (nCol == eColTraceDefines.colDstData.ordinal()) {
                long dstData = m_SimTraceBufferElements.dmDstData;
                CellText = FormatMIPSAddrData(dstData, bPMAddrInvalid, false);
                if (CellText.isEmpty()) {
                    CellText = String.format("%08X", dstData);
                }
            } else if (nCol == eColTraceDefines.colTraceTime.ordinal()) {
                long cycleCount = m_SimTraceBufferElements.cycleCount;
                // The cycle count is converted to display text by the base class's WriteTime.
                CellText = WriteTime(cycleCount);
            }
            tcd.setText(CellText);
        }
        return true;
    }

    /**
     * Formats one address or data word. An empty result tells the caller to use its own fallback:
     * hex for data, or a symbol for an address.
     */
    String FormatMIPSAddrData(long lValue, boolean bPMAddrInvalid, boolean bValueAddr) {
        String retString = "";
        int ValueLen = 8;
        // An invalid program address masks every value in the row and leaves bNextDataInvalid
        // untouched.
        if (bPMAddrInvalid) {
            retString = m_AddrMIPS;
        } else if (bValueAddr && (lValue == 0xFFFFFFFFL)) {
            retString = m_AddrMIPS;
            bNextDataInvalid = true;
        } else if (bValueAddr && ((lValue & 0xFFFF0000L) == 0xFFFF0000L)) {
            int lTemp = (int) (lValue & 0x000000ffL);
            switch (lTemp) {
                case 0:
                    retString = "zero";
                    break;
                case 1:
                    retString = "at";
                    break;
                case 2:
                    retString = "v0";
                    break;
                case 3:
                    retString = "v1";
                    break;
                case 24:
                    retString = "t8";
                    break;
                case 25:
                    retString = "t9";
                    break;
                case 26:
                    retString = "k0";
                    break;
                case 27:
                    retString = "k1";
                    break;
                case 28:
                    retString = "gp";
                    break;
                case 29:
                    retString = "sp";
                    break;
                case 30:
                    retString = "fp";
                    break;
                case 31:
                    retString = "ra";
                    break;
                case 32:
                    retString = "lo";
                    break;
                case 33:
                    retString = "hi";
                    break;
                default:
                    // The range check uses the low 16 bits while the switch uses the low byte. For
                    // example, 0xFFFF0022 (34) is formatted as an address. A byte between 34 and
                    // 255 can reach this branch only through this check, so it is always formatted
                    // as an address.
                    if ((lValue & 0x0000ffffL) > 33L) {
                        retString = formatAddress(lValue);
                    } else if ((lTemp >= 4) && (lTemp <= 7)) {
                        retString = String.format("a%d", lTemp - 4);
                    } else if ((lTemp >= 8) && (lTemp <= 15)) {
                        retString = String.format("t%d", lTemp - 8);
                    } else if ((lTemp >= 16) && (lTemp <= 23)) {
                        retString = String.format("s%d", lTemp - 16);
                    }
            }
        } else if (bValueAddr && ((lValue & 0xFFFE0000L) == 0xFFFE0000L)) {
            retString = m_AddrMIPS;
        } else if (bValueAddr) {
            retString = formatAddress(lValue);
        } else if (bNextDataInvalid) {
            retString = m_AddrMIPS;
            bNextDataInvalid = false;
        }
        return retString;
    }
}
