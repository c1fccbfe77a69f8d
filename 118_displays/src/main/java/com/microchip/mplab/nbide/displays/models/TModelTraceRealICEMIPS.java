/*
 * Turns Real ICE trace records into rows of line number, address, opcode, label and disassembly.
 * The constructor builds the columns and takes the word size and word increment from program
 * memory. UpdateLine finds the row's record in the buffered trace window and reads its
 * little-endian address. It then asks the translator for the instruction length at that address
 * and reads two opcode words from program memory, falling back to boot memory when the address
 * lies outside program memory. Finally it formats the opcode and passes both words to the
 * disassembler.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Trace View interface
 */
public class TModelTraceRealICEMIPS extends TModelTraceBase {

    /**
     * Address of the previous row. It is written only while DEBUG_BUFFER_SUB is on.
     */
    long m_LastAddress;

    /**
     * The ordinals are the column indices, in the same order as the headers built in
     * initColumnDataTrace.
     */
    enum eColTraceDefines {
        colLine                      // line number
        ,colAddress                   // 01 address
        ,colOpcode                  // 02 Opcode
        ,colLabel                   // 03 address label
        ,colInstruct                // 04 assembly language and offset
        , colLast
    }

    public TModelTraceRealICEMIPS(final JXTable table, final Assembly session, final TableModelKind tableKind) {
        super(table,session,tableKind);

        boolean bRet = initColumnDataTrace();
        if (bRet) {
            m_nRowCount = 0;
        }
        m_expectedBufferLength = 13;
        this.setTableModel();
        setReorderingAllowed(false);

    }

    @Override
    public boolean deInit()
    {
        super.deInit();
        return true;
    }


    /**
     * Defaults used when no program memory exists. cWordSize sets the address byte count and the
     * opcode's hex width, and cWordIncr sets the default gap between op1 and op2.
     */
    int cWordSize = 4;
    int cWordIncr = 4;

    private boolean initColumnDataTrace() {
        m_TableKind.getModelKind();

        String[] colHeaders = {
            BundleMessages.getBundleMessage("Column_Header_Line", "Line")
            ,BundleMessages.getBundleMessage("Column_Header_Address", "Address")
            ,BundleMessages.getBundleMessage("Column_Header_Trace_Op", "Op")
            ,BundleMessages.getBundleMessage("Column_Header_Label", "Label")
            ,BundleMessages.getBundleMessage("Column_Header_Instruction", "Instruction")
        };

        clearAllColumns();

        TableColumnExt col;

        int nCol = 0;
        int nHdr = 0;
        for (String s : colHeaders) { // one column per header string
            col = new TableColumnExt();
            col.setResizable(true);
            col.setVisible(true);
            col.setHeaderValue(s);

            if (nCol == eColTraceDefines.colLine.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colAddress.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                col.setSortable(false);
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colLabel.ordinal())
            {
                col.setWidth(14);
            }
            else if (nCol == eColTraceDefines.colInstruct.ordinal())
            {
                col.setWidth(14);
            }
            addColumn(nCol, col);
            nCol++; // column index for insertion

            nHdr++; // next string to load
        }

        if (m_MCHPMemoryProgram instanceof MCHPMemory)
        { // word geometry comes from program memory
            cWordSize =  m_MCHPMemoryProgram.m_ulWordSize;
            cWordIncr =  m_MCHPMemoryProgram.m_ulWordIncrement;
        }

        return true;
    }

    boolean DEBUG_BUFFER_SUB = false;
    // repaint table line. requires layout geometry before paint
    @Override
    boolean UpdateLine(final int nRow)
    {
        int LAST_COL = getColumnCount();

        String CellText = new String();
        byte[] buffer = new byte[8];
        int startValueIndex = 5;
        int endValueIndex   = 13;
        // Byte offset of this row's record. With m_TraceBufferFrom 0, a record length of 13 and
        // nRow 3, it is 39.
        int traceBufIndex   = (nRow - m_TraceBufferFrom) * m_TraceRecordLength;

        // A row beyond the window is refused, and its cells are left unchanged.
        if (traceBufIndex >= m_TraceBufferSize)
        { // row lies beyond the loaded trace buffer
            if (DEBUG_BUFFER_SUB)
            {
                String str = String.format("TModelTraceRealICEMIPS:UpdateLine:Index > Size %d %d %d %d",nRow,traceBufIndex,m_TraceBufferFrom,m_TraceBufferSize);
                System.out.println(str);
            }
            return false; // return failed, no other processing can be done on this row
        }
        int traceType = m_TraceBuffer[traceBufIndex + 4];
        for(int K =0; K < cWordSize; K++)
        {
            buffer[K] = m_TraceBuffer[K+traceBufIndex];
        }
        // The first cWordSize bytes, least significant first, give the traced address.
        long virtualAddress = ConvUtils.BytesToNumber(buffer, 0 ,cWordSize, ConvUtils.eByteOrder.LSB);
        long op1 = 0;
        long op2 = 0;

        long lPhysAddress = getPhysicalAddress(virtualAddress);

         if (DEBUG_BUFFER_SUB)
        {
            if (m_LastAddress == virtualAddress) {
                String str = String.format("TModelTraceRealICEMIPS:UpdateLine:Same Address %X Row %d %d %d",virtualAddress,nRow,traceBufIndex,m_TraceBufferSize);
                System.out.println(str);
            }
            m_LastAddress = virtualAddress;
        }
        // Starts from the memory's word increment, which the translator may replace with the
        // instruction length at this address.
        int wordIncr = cWordIncr;
        if (m_Translator instanceof ITranslator) {
            try {
                boolean bRemoveAbstractedLines = false;
                // Abstracted lines are kept, so every source line at the address takes part.
                ITranslator.SrcLinesFromAddr lines =  m_Translator.sourceLinesFromAddress(virtualAddress, bRemoveAbstractedLines);
                for (ISourceLine sourceLine : lines.result) { // the last source line decides the increment
                    wordIncr = sourceLine.AddressIncrement();
                }
            } catch (TranslatorException ex) {
                // Without translator data, the default increment stays in place.
                ;
            }
        }

        if (m_MCHPMemoryProgram instanceof MCHPMemory) {
            MCHPMemory pram = m_MCHPMemoryProgram;
            PhysicalMemory mem = pram.getMemory().GetPhysicalMemory();

            // An address outside program memory is tried again in boot memory when that region
            // exists. If it is invalid there too, both opcodes stay zero.
            if (!(mem.IsValidAddress(lPhysAddress) )) {
                if (m_MCHPMemoryBootPIC32 instanceof MCHPMemory) {
                    pram = m_MCHPMemoryBootPIC32; // PIC32 may read from boot area
                    mem = pram.getMemory().GetPhysicalMemory();
                }
                if (!(mem.IsValidAddress(lPhysAddress) ))
                {
                    mem = null; // prevent error case from reaching MEM class
                    op1 = op2 = 0;
                }
            }
            if (mem instanceof PhysicalMemory) { // may be null
                try {
                    // Here wordIncr sets both the byte count per word and the gap between the two
                    // words. For wordIncr 2, op1 is the 2 bytes at the address and op2 is the 2
                    // bytes after them.
                    if (is32Family())
                    {
                        // Both reads in this branch are gated on the same check, that lPhysAddress
                        // + wordIncr is valid.
                        if (mem.IsValidAddress(lPhysAddress + wordIncr))
                        {
                            mem.Read(lPhysAddress, wordIncr, buffer);
                            op1 =  ConvUtils.BytesToNumber(buffer, 0,wordIncr ,ConvUtils.eByteOrder.LSB);
                        }
                        if (mem.IsValidAddress(lPhysAddress + wordIncr))
                        {
                            mem.Read(lPhysAddress+ wordIncr, wordIncr, buffer);
                            op2 =  ConvUtils.BytesToNumber(buffer, 0,wordIncr ,ConvUtils.eByteOrder.LSB);
                        }
                    }
                    else
                    {
                        // Other families read whole memory words, with op2 wordIncr past op1. Each
                        // word is read only if its own address is valid.
                        if (mem.IsValidAddress(lPhysAddress))
                        {
                            op1 = mem.ReadWord(lPhysAddress);
                        }
                        if (mem.IsValidAddress(lPhysAddress + wordIncr))
                        {
                            op2 = mem.ReadWord(lPhysAddress + wordIncr);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException aobex) {
                    // The failure is logged, and any opcode already read is kept.
                    System.out.println("TModelTraceRealICEMIPS:ReadWord " + lPhysAddress);
                }
            }
        }

        ArrayList<TCellData> rowData = null;
        if (m_MD instanceof TableModelALDataCache)
        {
            // A cached row is fetched once. Otherwise each cell is looked up by row and column.
            rowData = m_MD.getCachedRow(nRow);
        }

        for (int nCol = 0; nCol < LAST_COL; nCol++) {
            TCellData tcd;
            if (rowData instanceof ArrayList<?>)
            { // rowData is type java.util.ArrayList
                tcd = (nCol < rowData.size()) ? rowData.get(nCol) : null;
            } else
            { // rowData is an object of a different type
                tcd = getCellData(nRow, nCol);
            }
            if (tcd == null) { // indication the cache is not sized OK will result in a late NPE or an error dialog. trap here.
                if (DEBUG) {
                    System.out.println("TModelTraceRealICEMIPS:UpdateLine:reSizeCache " + nRow);
                }
                continue; // abnormal condition
            }
            tcd.setCellColorDefaults();

            if (nCol == eColTraceDefines.colLine.ordinal()) {
                CellText = String.format("%6d", (nRow + 1));
            } else if (nCol == eColTraceDefines.colAddress.ordinal()) {
                CellText = formatAddress(virtualAddress);
                tcd.setValue(virtualAddress);
            } else if (nCol == eColTraceDefines.colOpcode.ordinal()) {
                // The width comes from cWordSize, not wordIncr. With cWordSize 4, a 2-byte op1 of
                // 0x4F21 prints as 0x00004F21.
                String szFormat = String.format("0x%c0%dX", '%', cWordSize << 1); // hex digits: two per byte
                CellText = String.format(szFormat, op1);
            } else if (nCol == eColTraceDefines.colLabel.ordinal()) {
                CellText = getLabelSymbol(virtualAddress);
            } else if (nCol == eColTraceDefines.colInstruct.ordinal()) {
                // op2, the following word, is passed along with op1.
                CellText = getDisAssemblyOrIntVector(virtualAddress, op1, op2);
            }

            tcd.setText(CellText);
        }
        return true;
    } // ui UpdateLine

}
