/*
 * Shows a device's user ID memory as a table with one row and two columns, an address and a hex
 * value. On construction it sets the digit count, masks and buffer sizes from the device family,
 * then builds the columns and attaches a hex editor to the value column. To display, it reads
 * memory bytes into a shared 16-byte buffer and turns them into masked hex digits. To edit, it
 * pads and parses the typed text into that same buffer and writes it back to the target. Observer
 * callbacks re-read and reformat the row, and a skip flag set around this class's own writes stops
 * the memory-changed callback from refreshing during them.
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

//********************************************************
public class TModelUserID extends TModelBase {

    /**
     * Family and subfamily cached from the device; every family-specific branch in the display and
     * parsing code tests these.
     */
    FamilyDefinitions.Family              m_Family;
    FamilyDefinitions.SubFamily           m_SubFamily;
    int                                   m_MaskedWordSize;  // adj word size for PIC32 
    /**
     * Memory size times digits per word, divided by word size; for example 4 * 4 / 1 = 16 for
     * PIC32 when the word size is 1.
     */
    int                                   m_lLimitText;
    /**
     * Digits per word: 1 when the device-reported mask is at most 0x0F, otherwise 2, and forced to
     * 4 for PIC32.
     */
    long                                  m_lmasksize;
    /**
     * Implementation mask from the user ID word traits; it stays 0 when the device supplies no
     * xPIC.
     */
    long                                  m_ConfigWordMask;

    /**
     * Order matters: the model fields are set first because column widths and formats read them,
     * and setTableModel must run before setColumnEditors, which fetches columns from the table's
     * column model.
     */
    public TModelUserID(JXTable table, Assembly session,TableModelKind tableKind) {
        super(table,session,tableKind);
        initUserIDTableModel();
        initColumnDataUserID();
        setTableModel();
        setColumnEditors();
        adjustColumns();
        setReorderingAllowed(false);
        m_table.setShowGrid(true, false); // display all vertical grid lines
    }
    /**
     * Ordinals double as column indexes, and colLast equals the column count (2).
     */
    enum eColUserIDDefines {
      colAddress,
      colMaskedId,
      colLast
    }

    final int                                     bufLen = 16;
    /**
     * Shared by read, display, edit and write; every read or write of m_lMemorySize bytes has to
     * fit in these 16 bytes.
     */
    byte[]                      m_HexBuf          = new byte[bufLen];
    /**
     * Also caps how many typed digits updateCellEditing keeps and how far HexBufferToMaskedWord
     * walks the buffer.
     */
    int                         m_hexDisplayLen   = 8; // number of hex digits. defined by PIC32. different for 8,16 bit families
    long                        m_lAddress;  // the addres for this userID entry on the memory
    /**
     * Applied to each buffer byte on display and input; init replaces the device value with a
     * family-specific mask.
     */
    long                        m_lMask;
    long                        m_lMemorySize;  //  64 bit buffer size
    long                        m_lWordSize;    // for PIC32 it will be 1
    long                        m_lWordIncr;    // for PIC32 it will be 4
    //**************************************************************************
    // Initializing the data structures reset
    //**************************************************************************
    private boolean initUserIDTableModel() {

        m_lAddress=getAddressBegin();  // the addres for this userID entry on the memory

        // The floor of 8 means at least 8 bytes are read, which covers the default 8-digit walk in
        // HexBufferToMaskedWord.
        m_lMemorySize = Math.max(8,getMemorySize());  //  64 bit buffer size
        m_lWordSize =   Math.max(1,getWordSize());  // for PIC32 it will be 1
        m_lWordIncr =   Math.max(1,getWordIncrement());   // for PIC32 it will be 4
        m_lMask     =   getWordMask();

        m_MaskedWordSize = (int) m_lMemorySize; // adj word size for PIC32

        // With one row, every address-to-position mapping collapses to row 0.
        m_nRowCount=1;  // very special case. only 1 row, user ID

/////////////////////////////////////////////////////////////////////////////        

        xPIC xpic = m_MCHPDevice.getXPIC();
        // The instanceof test also serves as a null check.
        if (xpic instanceof xPIC) {
            m_ConfigWordMask = xpic.getMemTraits().getUserIDWordTraits().getImplMask();
        }

 
        // Computed from the device mask before the family branches below replace m_lMask, so PIC32
        // is the only family that overrides it.
        m_lmasksize = (m_lMask <= 0x0F) ? 1 : 2;

        m_Family    = m_MCHPDevice.getFamily();
        m_SubFamily = m_MCHPDevice.getSubFamily();

        // The first matching branch wins; a device that matches none keeps the 8-digit display
        // length from the field initializer and gets mask 0x0F.
        if (m_Family==FamilyDefinitions.Family.PIC32 ) {
            m_hexDisplayLen = 4;
            m_MaskedWordSize =4;  // adj word size for PIC32 
            m_lMemorySize =m_lmasksize=4;
            m_lMask=0xFFFF;
        }
        else if (m_Family.is16Bit()) {
            m_lMask=0xFF;
            m_hexDisplayLen =8;
        }
        else if (m_Family==FamilyDefinitions.Family.PIC18) {
            m_lMask=0x0F;
            m_hexDisplayLen =8;
        }
        else if (  (m_SubFamily==FamilyDefinitions.SubFamily.Midrange) || (m_SubFamily==FamilyDefinitions.SubFamily.MidrangeEnh) )  {
             m_lMask=0x7F;
             m_hexDisplayLen =8;
        }
        else {
            m_lMask=0x0F;
       }

        // Example: 8 bytes * 1 digit / word size 1 gives 8.
        m_lLimitText  =(int)(m_lMemorySize*m_lmasksize/m_lWordSize);
        return true;
    }
      //**********************

    //**************************************************************************
    private boolean initColumnDataUserID() {
        
        String[] strHeaderText=new String[4];

        int nCol=0;
        int nHdr=0;

        m_TableKind.getModelKind();

        strHeaderText[0]= BundleMessages.getBundleMessage("Column_Header_Address","Address");
        strHeaderText[1]= BundleMessages.getBundleMessage("Column_Header_UserID","User ID");
        
        String [] colHeaders = new String[] {strHeaderText[0],
                                             strHeaderText[1]
                                            };
        clearAllColumns();

        for (String s : colHeaders) {
            TableColumnExt col;
            col = new org.jdesktop.swingx.table.TableColumnExt();
            col.setResizable(true);
            col.setSortable(false);
            col.setVisible(true);
            col.setHeaderValue(s);

            // Fixed widths: 14 for the address column; the value column uses twice the word size
            // plus one, with a minimum of 4.
            if (nCol == eColUserIDDefines.colAddress.ordinal()) {
                col.setWidth(14);
            }
            else if (nCol == eColUserIDDefines.colMaskedId.ordinal()) {
                // Word size 1 gives 3, which the minimum raises to 4.
                col.setWidth(Math.max(4,getWordSize()*2+1));
            }
            else {
                col.setWidth(10);
            }
            addColumn(nCol,col);
            nCol++;
            nHdr++;
       }
       return true;
    }
     //**************************************************************************
    private boolean setColumnEditors() {

        if (m_cellEditorHex != null) {
            m_cellEditorHex= null;
        } 
        m_cellEditorHex= new TCellEditorHex(this);

        // Only the value column gets the hex editor and renderer, so the address column cannot be
        // edited in hex.
        for (  int iCol=0; iCol < eColUserIDDefines.colLast.ordinal(); iCol++) {

             if (iCol== eColUserIDDefines.colMaskedId.ordinal() ) {
                TableColumn col = m_table.getColumnModel().getColumn(iCol);
                col.setCellEditor(m_cellEditorHex);
                col.setCellRenderer(m_CellRender);
            }

        }
        return true;
    }
    //**************************************************************************
    // getAddress fromPos
    // Returns the address for the cell position passed in
    //**************************************************************************
    @Override
    public long getAddressFromPos(TCellPos pos) {
        long lAddress;

        // The single row holds one user ID entry, so the position is ignored and the base address
        // is always returned.
        lAddress = m_lAddress;

        return lAddress;
    }
    //**************************************************************************
    // getPosFromAddress
    // Gets the cell cursor position based on the address provided.
    //**************************************************************************
    @Override
    public TCellPos getPosFromAddress(long lAddress) {

        TCellPos pos = new TCellPos();

        // Any address of 16 or more shifts to a row of 1 or more and is clamped back to row 0.
        pos.row = (int)(lAddress >> 4);  // always the 0 (last) position
        if (pos.row >= m_nRowCount) {
            pos.row = m_nRowCount -1;  // reset to last row if it exceeds the limit
        }

        return pos;
    }
    //**************************************************************************
    //**************************************************************************
    boolean HexWriteWord(long lAddress,long lValue) {

        // The instanceof test also serves as a null guard; the method returns true whether or not
        // anything was written.
        if (! (m_MCHPDevice instanceof MCHPDevice)) {
            return true;
        }
        MemoryModel memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();

        if (memoryModel instanceof MemoryModel) {
            PhysicalMemory mem = memoryModel.GetPhysicalMemory();

            if( mem instanceof PhysicalMemory) {
                // Raising the flag makes updateFromObserverMemoryChanged return early while this
                // write and commit trigger observer callbacks.
                m_bSkipEditUpdate=true;


                try {
                    // The write width is m_lMemorySize, which is 4 for PIC32 and at least 8 for
                    // other families.
                    mem.WriteWord(lAddress,(int)m_lMemorySize,lValue);
                    mem.CommitToTarget();
                }
                catch(java.lang.ArrayIndexOutOfBoundsException aex) {
                }
                m_bSkipEditUpdate=false;

            }
        }
        return true;
    }
    //**************************************************************************
    //**************************************************************************
    boolean HexReadUserID(long lAddress,long lSize) {

        long  bytesRead=0;

        if (! (m_MCHPDevice instanceof MCHPDevice)) {
            // With no device nothing is read, so the result is true only when lSize is 0.
            return (bytesRead==lSize);
        }
        MemoryModel memoryModel = m_MCHPDevice.getPrimaryMCHPMemory().getMemory();

        if (memoryModel instanceof MemoryModel) {
            PhysicalMemory mem = memoryModel.GetPhysicalMemory();

            if( mem instanceof PhysicalMemory) {

                try {
                   // Fills m_HexBuf from the start; the result is true only when the full
                   // requested length came back.
                   bytesRead = mem.Read(lAddress,lSize, m_HexBuf);
                }
                catch(java.lang.ArrayIndexOutOfBoundsException aex) {
                }

            }
        }
        return (bytesRead==lSize);
    }
    //**************************************************************************
    // updateCellEditing
    //**************************************************************************
    @Override
    public String updateCellEditing(String value,int nEditRow,int nEditCol) {
        String retString=new String();
        long lValue=0;
        String strMasked =value;

        // A leading 0x or 0X is stripped so only the digits are parsed and counted.
        if (value.startsWith("0x") || value.startsWith("0X")) {
            value=value.substring(2);
        }

        int start=0;
        int len =value.length();

        // Keeps the leftmost digits; with a length of 8, "123456789" becomes "12345678".
        if (len >m_hexDisplayLen) {
            len = m_hexDisplayLen;
        }

        strMasked=value.substring(start, len);

        try {
            // On a parse failure, lValue stays 0 and only the message is printed.
            lValue= Long.parseLong(strMasked, 16);
        }
        catch(NumberFormatException nx) {
             System.out.println(nx.getMessage());
        }

        // Fills m_HexBuf from the text; when the text is empty, the buffer keeps the bytes from
        // the last read and those same bytes are written back.
        InputTextToHexBuffer(strMasked);


        // and re-write to the target
        // can only write the whole Bytes
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        if( mem instanceof PhysicalMemory) {
             m_bSkipEditUpdate=true;

             try {
                // The whole m_lMemorySize-byte buffer is written, not just the bytes the user
                // typed.
                mem.Write(m_lAddress,m_lMemorySize,m_HexBuf);
                mem.CommitToTarget();
             }
             catch(Exception aex) {
             }

            m_bSkipEditUpdate=false;
        }

        if (nEditCol == eColUserIDDefines.colMaskedId.ordinal()) {
            StringBuilder sb = new StringBuilder();
            String szString;

            // With 8 digits, the format becomes "0x%08X", so 0x1234 shows as "0x00001234".
            szString = String.format("%d",m_hexDisplayLen);

            sb.append("0x%0");
            sb.append(szString);
            sb.append("X");

            String m_strFormat =  sb.toString();

            retString = String.format(m_strFormat,lValue);

        }


        // Re-reads memory after the write, so the text returned next reflects what the target now
        // holds.
        formatRow(nEditRow);

        TCellData tcd = null;
        tcd = getCellData(nEditRow,nEditCol);
        // When cell data exists, its text replaces the locally formatted string.
        if (tcd instanceof TCellData)
            retString = tcd.GetText();

        return retString;
    }
    //**************************************************************************
    @Override
    public void refreshTableClearColors() {
        // Marks the entry out of sync, then reformats the row and repaints.
        updateFromObserverMemoryOutOfSync(m_lAddress,m_lMemorySize);
        updateRows(0,m_nRowCount-1,false);
        if (m_table instanceof JXTable) {
            m_table.repaint();
        }
    }
    //**************************************************************************
    @Override
    public boolean  updateFromObserverLoader() {
        if (this.getTopComponentShowing()) {
            long lAddress=getAddressBegin();
            long lSize=getMemorySize();
            // Uses the unclamped begin address and memory size, not m_lMemorySize.
            updateFromObserverMemoryOutOfSync(lAddress,lSize);     // red
            updateFromObserverMemoryChanged(lAddress,lSize);  // black highlighted black
        }
        return true;
    }

    //**************************************************************************
    @Override
    public boolean  updateFromObserverMemoryChanged(long startAddress, long size) {
        // Suppresses this refresh during this class's own writes so an edit in progress is not
        // reformatted mid-write.
        if (m_bSkipEditUpdate) {
             return true;
         }

        if (!this.getTopComponentShowing()) {
            return true;
        }

        // Reformats the whole row whatever range changed, since the table has only this one entry.
        return updateRows(0,m_nRowCount-1,false);
    }
     //**************************************************************************
    // method of observer
    @Override
    public boolean  updateFromObserverMemoryOutOfSync(long startAddress, long size) {
        if (!this.getTopComponentShowing()) {
            return true;
        }

        if (m_MCHPDevice instanceof MCHPDevice) {
            MCHPMemory memory = m_MCHPDevice.getPrimaryMCHPMemory();
            if (memory instanceof MCHPMemory) {
                // The parameters are ignored; the refresh always covers this entry's address and
                // size.
                memory.refreshTargetAddresses(m_lAddress,m_lMemorySize);  // set the target values to !UPDATE for red cell data
            }
            updateRows(0,m_nRowCount-1,false);  // red on now for out of syncs
        }
        return true ;

    }

    //**************************************************************************
    //**************************************************************************
    @Override
    boolean updateRows(int iFrom, int iTo,boolean bCompare) {
        // Each row is reformatted after the base update so the masked text replaces whatever the
        // base class put in the cells.
        super.updateRows(iFrom,iTo,bCompare);
        for (  int row=iFrom; row <= iTo; row++) {
            formatRow(row);
        }
        if (m_table instanceof JXTable) {
            m_table.repaint();
        }
        return true;
    }
    //**************************************************************************
    //**************************************************************************
    boolean        formatRow(int nRow) {

        // The read result is ignored; if the read fails, the buffer keeps the bytes from the last
        // successful read.
        HexReadUserID(m_lAddress,m_lMemorySize);
        int LastColumn =getColumnCount();
        for ( int nCol=0; nCol < LastColumn; nCol++)  {

            TCellData tcd = getCellData(nRow,nCol);
            if (!(tcd instanceof TCellData)) {
                System.out.println("TModelUserID:FormatRow 2:reSizeCache");
                tcd = new  TCellData();
            }

            String cellText = "";

            // The address column stores the raw address as its value; the value column sets text
            // only.
            if (nCol == eColUserIDDefines.colAddress.ordinal() ) {
                tcd.setValue(m_lAddress);
                cellText = formatAddress(m_lAddress);
            }
            else if (nCol == eColUserIDDefines.colMaskedId.ordinal() ) {
               cellText = HexBufferToMaskedWord();
            }
            tcd.setText(cellText);

        }
        return true;
    }
    //**************************************************************************
    //**************************************************************************
    String HexBufferToMaskedWord()  {

        long  val=0;

        
        StringBuilder strbld = new StringBuilder("0x"); 
        String temp;

        // Steps by word size across m_hexDisplayLen buffer bytes, adding one group of digits per
        // step.
        for (int J=0; J < m_hexDisplayLen; J+=m_lWordSize) {

            // Masks the unsigned byte value; for example, 0x3F with mask 0x0F gives 0xF.
            val = (m_HexBuf[J] & 0xFF) & m_lMask;  // for 16 bit families lMask is forced to 0xFF

            if (m_Family==FamilyDefinitions.Family.PIC32) {
               // Byte J+1 becomes the high byte; because bytes are signed, a negative byte extends
               // high, and the & m_lMask in the PIC32 format trims that back to 16 bits.
               long msk = m_HexBuf[J+1] << 8;
               val |= msk ;
           }

            // A 4-bit mask gives exactly one digit per byte; the fallback %X for a mask such as
            // 0x7F gives one or two digits depending on the value.
            if (m_lMask <= 0x0F) {
                temp = String.format("%X",val);
             }
            else if (m_Family==FamilyDefinitions.Family.PIC32) {
                temp = String.format("%04X",val & m_lMask);
            }
            else if (m_Family.is16Bit()) {
                temp = String.format("%02X",val & m_lMask);
            }
            else {
                temp = String.format("%X",val & m_lMask);
            }
            strbld= strbld.append(temp);
        }
       
        return strbld.toString();
    }
    //**************************************************************************
    void InputTextToHexBuffer(String strMasked) {

            String temp = null;

            int val=0;
            // Taken from the family-adjusted mask, so 0x0F gives 1 digit per word and 0x7F or 0xFF
            // gives 2.
            int masksize = (m_lMask <= 0x0F) ? 1 : 2;   // for 8,16 bit. 4 bit for 18 bit for PIC32 it's 4
            if (m_Family==FamilyDefinitions.Family.PIC32) {
                masksize=4;
            }

            int strMaskedLen =strMasked.length();

            if (strMaskedLen >0 ) {
                // Example: m_MaskedWordSize 8, masksize 1 and word size 1 give N = 8, so "A5" is
                // left-padded to "000000A5".
                int N = (int)(m_MaskedWordSize * masksize/m_lWordSize);
                int K=N-Math.min(N,strMaskedLen);


                StringBuilder strbld = new StringBuilder(strMasked);

                // The zeros go on the left so the typed digits stay at the end of the buffer,
                // which keeps them as the low-order positions.
                for (int J =0; J < K; J++) {
                    strbld=strbld.insert(0,'0');
                }

                strMasked=strbld.toString();

                int J =0;
                K=0;

                // The loop runs over the padded text, so every digit is consumed.
                while ( J < strMasked.length()) {
                    temp= strMasked.substring(J,J+masksize);
                    val=0;
                    try {
                        val= Integer.parseInt(temp, 16);
                    }
                    catch(NumberFormatException nx) {
                         System.out.println(nx.getMessage());
                    }

                    // With word size 1, each chunk fills one byte; continuing the example, the
                    // buffer becomes 0,0,0,0,0,0,0x0A,0x05.
                    if ( m_lWordSize == 1) {   // 8,16 bit families handle the masking here
                        m_HexBuf[K]=(byte)(val & m_lMask);
                    }
                    else {

                        if (m_Family==FamilyDefinitions.Family.PIC32) {
                             m_HexBuf[K]=(byte)(val & m_lMask);
                             // The second byte takes bits 8 to 15 of the 4-digit chunk, low byte
                             // first.
                             m_HexBuf[K+1]=(byte)((val & 0xff00) >> 8);
                        }
                        else {
                            m_HexBuf[K]=(byte)(val & m_lMask);
                            // With one digit per word, the second byte is zeroed; with two digits,
                            // it keeps whatever was read last.
                            if (masksize ==1)
                               m_HexBuf[K+1]=(byte)0x00;
                        }
                    }
                    J+=masksize;
                    K+=m_lWordSize;
                }
            }
    }

}
