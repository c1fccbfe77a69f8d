/*
 * Shows and edits a device's user ID memory as a one-row table with an address column and a hex
 * user ID column. The constructor sets the size, mask and digit count for the device family,
 * builds both columns and puts a hex editor on the ID column. For display, formatRow reads the ID
 * bytes from physical memory into m_HexBuf and HexBufferToMaskedWord turns them into masked hex
 * text. For edits, updateCellEditing parses the text, InputTextToHexBuffer packs it into m_HexBuf,
 * and the buffer is written and committed to the target. m_bSkipEditUpdate is held true around
 * these writes so that memory-changed notifications raised by its own write are ignored.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.cell.TCellData;
import com.microchip.mplab.nbide.displays.cell.TCellEditorHex;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class TModelUserID extends TModelBase {

    FamilyDefinitions.Family m_Family;
    FamilyDefinitions.SubFamily m_SubFamily;

    /**
     * Byte size of the ID range as used by InputTextToHexBuffer to work out how many digits to
     * expect; PIC32 forces it to 4.
     */
    int m_MaskedWordSize;
    int m_lLimitText;
    /**
     * Hex digits per word: 1 when the device word mask is at most 0x0f, otherwise 2, and 4 on
     * PIC32.
     */
    long m_lmasksize;
    long m_ConfigWordMask;


    public TModelUserID(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        initUserIDTableModel();
        initColumnDataUserID();
        setTableModel();
        setColumnEditors();
        adjustColumns();
        setReorderingAllowed(false);
        m_table.setShowGrid(true, false);
    }

    /**
     * Column indices are these ordinals; colLast bounds the editor loop.
     */
    enum eColUserIDDefines {
        colAddress,
        colMaskedId,
        colLast
    };

    /**
     * Single scratch buffer shared by reads, display formatting and edits; read sizes come from
     * m_lMemorySize.
     */
    final int bufLen = 16;
    byte[] m_HexBuf = new byte[bufLen];
    /**
     * Hex digits shown and accepted in the ID cell; it is also the byte bound of the display loop.
     */
    int m_hexDisplayLen = 8;

    long m_lAddress;

    long m_lMask;
    long m_lMemorySize;
    long m_lWordSize;
    long m_lWordIncr;

    private boolean initUserIDTableModel() {
        m_lAddress = getAddressBegin();
        // Floors keep later divisions by m_lWordSize and the display loop step from being zero.
        m_lMemorySize = Math.max(8, getMemorySize());
        m_lWordSize = Math.max(1, getWordSize());
        m_lWordIncr = Math.max(1, getWordIncrement());
        m_lMask = getWordMask();
        m_MaskedWordSize = (int) m_lMemorySize;
        // All user IDs sit in one row, so every row index maps to m_lAddress.
        m_nRowCount = 1;

        xPIC xpic = m_MCHPDevice.getXPIC();
        // The null check leaves m_ConfigWordMask at 0 when no device description is available.
        if (xpic instanceof xPIC) {
            m_ConfigWordMask = xpic.getMemTraits().getUserIDWordTraits().getImplMask();
        }
        // Taken from the device word mask before the family branches below overwrite m_lMask.
        m_lmasksize = (m_lMask <= 0x0f) ? 1 : 2;

        m_Family = m_MCHPDevice.getFamily();
        m_SubFamily = m_MCHPDevice.getSubFamily();

        if ((m_Family == FamilyDefinitions.Family.PIC32)) {
            m_hexDisplayLen = 4;
            m_MaskedWordSize = 4;
            m_lmasksize = m_lMemorySize = 4;
            m_lMask = 0xffff;
        } else if (m_Family.is16Bit()) {
            m_lMask = 0xff;
            m_hexDisplayLen = 8;
        } else if (m_Family == FamilyDefinitions.Family.PIC18) {
            m_lMask = 0x0f;
            m_hexDisplayLen = 8;
        } else
        {
            if ((m_SubFamily == FamilyDefinitions.SubFamily.Midrange) || (m_SubFamily == FamilyDefinitions.SubFamily.MidrangeEnh)) {
                m_lMask = 0x7f;
                m_hexDisplayLen = 8;
            } else {
                m_lMask = 0x0f;
            }
        }

        // Example with memory size 8, masksize 2 and word size 2: 8 * 2 / 2 = 8 characters.
        m_lLimitText = (int) (m_lMemorySize * m_lmasksize / m_lWordSize);
        return true;
    }

    private boolean initColumnDataUserID() {

        m_TableKind.getModelKind();
        String[] text = new String[4];
        text[0] = BundleMessages.getBundleMessage("Column_Header_Address", "Address");
        text[1] = BundleMessages.getBundleMessage("Column_Header_UserID", "User ID");

        String[] colHeaders = new String[]{text[0], text[1]};

        clearAllColumns();

        int nCol = 0;
        int nHdr = 0;
        TableColumnExt col;
        for (String s : colHeaders) {
            col = new TableColumnExt();
            col.setResizable(true);
            col.setVisible(true);
            col.setHeaderValue((Object) s);
            if (nCol == eColUserIDDefines.colAddress.ordinal()) {
                col.setWidth(14);
            } else if (nCol == eColUserIDDefines.colMaskedId.ordinal()) {
                col.setSortable(false);
                // Word size 2 gives width max(4, 5) = 5.
                col.setWidth(Math.max(4, (getWordSize() * 2) + 1));
            } else {
                col.setSortable(false);
                col.setVisible(false);
                col.setWidth(10);
            }

            addColumn(nCol, col);
            nCol++;
            nHdr++;
        }

        return true;
    }

    private boolean setColumnEditors() {
        if (m_cellEditorHex != null) {
            m_cellEditorHex = null;
        }
        m_cellEditorHex = new TCellEditorHex(this);

        // Only the user ID column gets the hex editor and renderer; the address column stays
        // read-only.
        for (int iCol = 0; iCol < eColUserIDDefines.colLast.ordinal(); iCol++) {
            if ((iCol == eColUserIDDefines.colMaskedId.ordinal())) {

                TableColumn col = m_table.getColumnModel().getColumn(iCol);
                col.setCellEditor(m_cellEditorHex);
                col.setCellRenderer(m_CellRender);
            }
        }

        return true;

    }

    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lAddress;
        lAddress = m_lAddress;
        return lAddress;
    }

    @Override
    public TCellPos getPosFromAddress(long lAddress) {
        TCellPos pos = new TCellPos();

        // Sixteen bytes per row; the clamp maps any larger address, such as 0x200000 >> 4 =
        // 0x20000, to the last row, which is row 0 here.
        pos.row = (int) (lAddress >> 4);
        if (pos.row >= m_nRowCount) {
            pos.row = m_nRowCount - 1;
        }

        return pos;
    }

    boolean HexWriteWord(long lAddress, long lValue) {
        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();
            if (memoryModel instanceof MemoryModel) {
                PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    // Set before the write and cleared in finally, so notifications from WriteWord
                    // or CommitToTarget skip the redraw even if a call throws.
                    m_bSkipEditUpdate = true;
                    try {
                        // The size passed is m_lMemorySize, the whole ID range, not a single word.
                        mem.WriteWord(lAddress, (int) m_lMemorySize, lValue);

                        mem.CommitToTarget();
                    } finally {
                        m_bSkipEditUpdate = false;
                    }
                }
            }
        }
        return true;
    }

    boolean HexReadUserID(long lAddress, long lSize) {
        long bytesRead = 0;

        if (m_MCHPDevice instanceof MCHPDevice) {
            MemoryModel memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();
            if (memoryModel instanceof MemoryModel) {
                PhysicalMemory mem = memoryModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    // Reads straight into m_HexBuf, which formatRow then formats.
                    bytesRead = mem.Read(lAddress, lSize, m_HexBuf);
                }
            }
        }
        // False on a short read or when no memory is reachable, in which case bytesRead stays 0.
        return bytesRead == lSize;
    }

    @Override
    public String updateCellEditing(String value, int nEditRow, int nEditCol) {
        String retString = new String();

        long lValue = 0;

        String strMasked = value;
        // The prefix is dropped before truncation, so "0x" does not count toward m_hexDisplayLen.
        if ((value.startsWith("0x")) || (value.startsWith("0X"))) {
            value = value.substring(2);
        }

        int start = 0;
        int len = value.length();
        // Only the leading digits are kept: with 8 digits, "0A0B0C0D1" becomes "0A0B0C0D".
        if (len > m_hexDisplayLen) {
            len = m_hexDisplayLen;
        }
        strMasked = value.substring(start, len);
        try {
            // On a parse failure lValue stays 0, but the text still goes on to
            // InputTextToHexBuffer.
            lValue = Long.parseLong(strMasked, 16);
        } catch (NumberFormatException nx) {
            System.out.println(nx.getMessage());

        }

        InputTextToHexBuffer(strMasked);

        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        if (mem instanceof PhysicalMemory) {
            m_bSkipEditUpdate = true;
            try {
                // Writes the whole buffer for the ID range, not just the edited digits.
                mem.Write(m_lAddress, m_lMemorySize, m_HexBuf);

                mem.CommitToTarget();
            } finally {
                m_bSkipEditUpdate = false;
            }
        }

        if (nEditCol == eColUserIDDefines.colMaskedId.ordinal()) {
            StringBuilder sb = new StringBuilder();
            // Builds a zero-padded format such as "0x%08X", so 0x1234 becomes "0x00001234".
            String szString = String.format("%d", m_hexDisplayLen);
            sb.append("0x%0");
            sb.append(szString);
            sb.append("X");
            String m_strFormat = sb.toString();

            retString = String.format(m_strFormat, lValue);
        }

        // formatRow reads memory back, and that cell text replaces the formatted value, so the
        // editor shows what the target stored after masking.
        formatRow(nEditRow);
        TCellData tcd = null;

        tcd = getCellData(nEditRow, nEditCol);
        if (tcd instanceof TCellData) {
            retString = tcd.GetText();
        }
        return retString;
    }

    @Override
    public void refreshTableClearColors() {

        updateFromObserverMemoryOutOfSync(m_lAddress, m_lMemorySize); //forces m_HexBuf to sync to local target/memorymodel
        updateRows(0, m_nRowCount - 1, false);    //sets cell values to m_Hexbuf values
        if (m_table instanceof JXTable) {
            m_table.repaint();
        }

    }

    @Override
    public boolean updateFromObserverLoader() {

        // Loader events are ignored while the view is hidden.
        if (getTopComponentShowing()) {

            // get address and size of memory
            long lAddress = getAddressBegin();
            long lSize = getMemorySize();
            // read new values to buffer
            updateFromObserverMemoryOutOfSync(lAddress, lSize);
            updateFromObserverMemoryChanged(lAddress, lSize);

        }

        return true;
    }

    @Override
    public boolean updateFromObserverMemoryChanged(long startAddress, long size) {

        // True while this model is writing its own edit, so its own write does not trigger a
        // redraw.
        if (m_bSkipEditUpdate) {
            return true;
        }

        if (!getTopComponentShowing()) {
            return true;
        }

        // All rows are redrawn whatever range changed.
        return updateRows(0, m_nRowCount - 1, false);
    }

    @Override
    public boolean updateFromObserverMemoryOutOfSync(long startAddress, long size) {
        if (!getTopComponentShowing()) {
            return true;
        }

        if (m_MCHPDevice instanceof MCHPDevice) {
            MCHPMemory memory = m_MCHPDevice.getPrimaryMCHPMemory();
            if (memory instanceof MCHPMemory) {
                // Uses m_lAddress and m_lMemorySize, not the startAddress and size passed in.
                memory.refreshTargetAddresses(m_lAddress, m_lMemorySize);
            }
            updateRows(0, m_nRowCount - 1, false);
        }

        return true;
    }

    @Override
    boolean updateRows(int iFrom, int iTo, boolean bCompare) {
        // The base update runs first; formatRow then overwrites the cell text with the user ID
        // formatting.
        super.updateRows(iFrom, iTo, bCompare);

        int row;
        for (row = iFrom; row <= iTo; row++) {
            formatRow(row);
        }
        if (m_table instanceof JXTable) {
            m_table.repaint();
        }

        return true;
    }

    boolean formatRow(int nRow) {

        // Each row re-reads memory, so the cell text matches the current target contents.
        HexReadUserID(m_lAddress, m_lMemorySize);

        int LastColumn = getColumnCount();
        for (int nCol = 0; nCol < LastColumn; nCol++) {

            TCellData tcd = getCellData(nRow, nCol);
            if (!(tcd instanceof TCellData)) {
                System.out.println("TModelUserID:FormatRow 2:reSizeCache");
                tcd = new TCellData();
            }
            String cellText = "";

            // Any other column gets empty text.
            if (nCol == eColUserIDDefines.colAddress.ordinal()) {
                tcd.setValue(m_lAddress);
                cellText = formatAddress(m_lAddress);
            } else if (nCol == eColUserIDDefines.colMaskedId.ordinal()) {
                cellText = HexBufferToMaskedWord();
            }

            tcd.setText(cellText);

        }
        return true;
    }

    // Builds the "0x..." display text from the masked words in m_HexBuf
    String HexBufferToMaskedWord() {
        String temp;
        long val = 0;
        StringBuilder strbld = new StringBuilder("0x");

        // Steps by word size across m_hexDisplayLen bytes; with word size 1 and mask 0x0f, bytes
        // 01..08 give "0x12345678".
        for (int J = 0; J < m_hexDisplayLen; J += m_lWordSize) {
            val = m_HexBuf[J] & m_lMask;

            if ((m_Family == FamilyDefinitions.Family.PIC32)) {
                // The byte is sign-extended before masking with 0xffff, so val & 0xff keeps only
                // the low byte; bytes 0x34, 0x12 give 0x1234.
                long msk = (m_HexBuf[J + 1] & 0xff) << 8;
                val = (val & 0xff) | msk;

            }

            // Narrow masks produce one digit per word.
            if (m_lMask <= 0x0f) {
                temp = String.format("%X", val);
            } else {

                if ((m_Family == FamilyDefinitions.Family.PIC32)) {
                    // PIC32 words print as four digits and 16-bit families as two; the other
                    // families are printed without padding.
                    temp = String.format("%04X", val & m_lMask);

                } else if (m_Family.is16Bit()) {
                    temp = String.format("%02X", val & m_lMask);

                } else {
                    temp = String.format("%X", val & m_lMask);
                }
            }

            strbld = strbld.append(temp);

        }

        String cellText = strbld.toString();

        return cellText;
    }

    void InputTextToHexBuffer(String strMasked) {
        long j, k;
        String temp = null;
        // Must match the digit widths HexBufferToMaskedWord prints, so that edited text splits
        // back into the same words.
        int masksize = (m_lMask <= 0x0f) ? 1 : 2;
        if ((m_Family == FamilyDefinitions.Family.PIC32)) {
            masksize = 4;
        }

        int strMaskedLen = strMasked.length();
        if (strMaskedLen > 0) {
            // Expected digit count; for PIC32 with word size 4 it is 4 * 4 / 4 = 4.
            int adjSize = (int) (m_MaskedWordSize * masksize / m_lWordSize);
            // Short input is left-padded with zeros: with 8 expected digits, "123" becomes
            // "00000123".
            k = adjSize - Math.min(adjSize, strMaskedLen);
            StringBuilder strbld = new StringBuilder(strMasked);
            for (j = 0; j < k; j++) {

                strbld.insert(0, '0');

            }
            strMasked = strbld.toString();

            // Each group of masksize digits fills one word at byte k; with mask 0x7f and word size
            // 2, "7F01" is padded to "00007F01" and puts 0x7F in byte 4 and 0x01 in byte 6.
            for (j = 0, k = 0; j < strMasked.length(); j += masksize, k += m_lWordSize) {
                temp = strMasked.substring((int) j, (int) (j + masksize));
                int val = 0;
                try {
                    // A group that fails to parse is stored as 0.
                    val = Integer.parseInt(temp, 16);

                } catch (NumberFormatException nx) {
                    System.out.println(nx.getMessage());
                }

                // The mask is applied again, so digits outside the device's implemented bits are
                // dropped.
                if (m_lWordSize == 1) {
                    m_HexBuf[(int) k] = (byte) (val & m_lMask);  //remember lMask is dependent on pic type.. 0x0f,0xff,0x7f//
                } else {
                    if ((m_Family == FamilyDefinitions.Family.PIC32)) {
                        m_HexBuf[(int) k] = (byte) (val & m_lMask);
                        // PIC32 stores the 16-bit value little-endian, low byte first, matching
                        // how HexBufferToMaskedWord reads it.
                        m_HexBuf[(int) (k + 1)] = (byte) ((val & 0xFF00) >> 8);

                    } else {
                        m_HexBuf[(int) k] = (byte) (val & m_lMask);
                        // With one digit per word the upper byte of the word is cleared; with two
                        // digits it is left unchanged.
                        if (masksize == 1) {
                            m_HexBuf[(int) (k + 1)] = 0;
                        }

                    }
                }

            }
        }
    }

}
