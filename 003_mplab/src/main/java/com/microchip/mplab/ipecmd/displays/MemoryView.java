/*
 * Turns the memory of the connected device into hexadecimal tables: program memory, EEPROM, data
 * flash, flash data, boot flash, auxiliary memory, user ID words, configuration words and the DIA
 * and DCI register areas. Most show methods read bytes through CDevice, store them in the
 * SharedData singleton, and cut them into rows made of an address label, one cell per device word
 * and, while todisplayascii is set, a column of printable characters. In UI mode
 * (SharedData.getUIMode) rows are kept in the Memory table that getMemoryArray returns; otherwise
 * each row is sent as a text line through the IPENotifier. Configuration words are built into
 * m_Words by initConfigWordsXML or initConfigWordsXML1, then updateSettings picks each field's
 * current option from the values read back, and showConfigMemory runs both steps in that order.
 * Parsing a field named userid also fills userIDpic32 and its address, which the user ID views
 * read for 32-bit families.
 */
package com.microchip.mplab.ipecmd.displays;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.nbide.displays.data.ConfigBitsData;
import com.microchip.mplab.nbide.displays.data.ConfigField;
import com.microchip.mplab.nbide.displays.data.ConfigSetting;
import com.microchip.mplab.nbide.displays.data.ConfigWord;
import com.microchip.mplab.ipe.displays.data.RegistersPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.device.CDevice;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.openide.util.Exceptions;
import org.w3c.dom.Node;

/**
 * Holds per-instance results between calls: the last Memory table, the config word model and the
 * user ID taken from the config words. Nothing here is synchronized, and each show call overwrites
 * what the previous one left.
 */
public class MemoryView
{

    /**
     * Process-wide singleton that supplies the session, the device description, the UI-mode flag
     * and helpers for byte order and hex parsing; the show methods also store the raw bytes they
     * format in it.
     */
    private SharedData sharedData;
    /**
     * Device wrapper passed to the constructor; it reports word size, address increment and the
     * presence of each memory type, and returns the raw byte arrays.
     */
    private CDevice deviceInfo;
    /**
     * Receives each text row when not in UI mode, and the whole text of the user ID, DIA and DCI
     * views.
     */
    private IPENotifier ipeNotify = null;
    /**
     * Built anew by each initConfigWords call; updateSettings returns false while it is null.
     */
    private ConfigBitsData    m_DataConfigBits = null;
    /**
     * Config words of the last parse; the same Vector is handed to m_DataConfigBits, so changes
     * made through either one are seen by both.
     */
    private Vector<ConfigWord>     m_Words = null;
    /**
     * User ID taken from a config field named userid during a config parse, zero until such a
     * field is found; the user ID views read it for 32-bit families.
     */
    private long userIDpic32 = 0;
    /**
     * Table built by the last show call: row 0 holds the column headers and each later row one
     * address label plus its cells.
     */
    private String[][] Memory;
    /**
     * Address of the config word that held the userid field.
     */
    private long userIDpic32_Addr;
    /**
     * Adds an ASCII column after the word cells when true; it starts true and nothing in this
     * class changes it.
     */
    private boolean todisplayascii = true;
    /**
     * Register list rebuilt by showDIAMemory and showDCIMemory.
     */
    private RegistersPIC m_RegistersPIC;

    /**
     * Memory stays null until a show method builds a table.
     */
    public MemoryView(final CDevice device)
    {
        userIDpic32_Addr = 0;
        this.deviceInfo = device;
        ipeNotify = IPENotifier.getIPENotifierController();
        sharedData = SharedData.getSingletonObject();
    }

    /**
     * Formats program memory between the two addresses. Returns false when there is no session,
     * the family is SEE, the device reports -1 bytes per word or program memory is not selected;
     * otherwise it returns what displayProgramMemory returns.
     */
    public boolean showProgramMemory(final long nStartAddress, final long nEndAddress)
    {
        boolean isFail = false;
        int nBytesPerWord = 0, nAddrIncrement = 0, nWordInRow = 0;


        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                nBytesPerWord = deviceInfo.getBytesPerWord();
                if (nBytesPerWord == -1)
                {
                    return false;
                }
                nAddrIncrement = deviceInfo.getAddrInc();
                // Sixteen bytes per row divided by the word size: 2-byte words give 8 cells a row,
                // 4-byte words give 4.
                nWordInRow = 16 / nBytesPerWord;

                // The size for the range is stored first; when program memory is selected the
                // buffer is then replaced by the bytes read for the same range.
                sharedData.setPgmMemBytes(deviceInfo.getPgmTotalMemoryInBytes(nStartAddress, nEndAddress));
                if (deviceInfo.isProgramMemory())
                {
                    sharedData.setPgmMemBytes(deviceInfo.getProgramMemoryData(nStartAddress, nEndAddress));
                    // The byte count passed here is the same total used above, which
                    // displayProgramMemory compares with the stored buffer length before it
                    // formats anything.
                    isFail = displayProgramMemory("Program Memory", deviceInfo.getPgmTotalMemoryInBytes(nStartAddress, nEndAddress), true, nAddrIncrement, nWordInRow, nBytesPerWord,nStartAddress,nEndAddress);
                }
            }
        }
        return isFail;
    }

 /**
  * Same as the range overload, except that a non-null partition name loads that partition's
  * program bytes instead of the address range; a null name takes the range path unchanged.
  */
 public boolean showProgramMemory(String partitionName, final long nStartAddress, final long nEndAddress)
    {
        boolean isFail = false;
        int nBytesPerWord = 0, nAddrIncrement = 0, nWordInRow = 0;
        
      

        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                nBytesPerWord = deviceInfo.getBytesPerWord();
                if (nBytesPerWord == -1)
                {
                    return false;
                }
                nAddrIncrement = deviceInfo.getAddrInc();
                nWordInRow = 16 / nBytesPerWord;

                if (partitionName != null)
                {
                    if ((sharedData.getAssemblySession().GetDevice().getIDOntoPartition().isEmpty() == false) && (partitionName == null))
                    {
                        partitionName = "Single";
                    }
                    long nStartAddr = 0, nEndAddr = 0;
                   
                    // Without a partition map the main partition's code range is used; with one,
                    // the named partition is looked up, so the name must be a key of that map.
                    if (sharedData.getAssemblySession().GetDevice().getIDOntoPartition().isEmpty())
                    {
                        nStartAddr = 0;

                        nEndAddr = sharedData.getAssemblySession().GetDevice().getMainPartition().getCodeRange().second.longValue();

                    }
                    else
                    {
                        nStartAddr = sharedData.getAssemblySession().GetDevice().getIDOntoPartition().get(partitionName).getCodeRange().first.longValue();
                        // A partition that does not start at zero is rebased against the start of
                        // the partition keyed "only"; for example a start of 0x20000 with "only"
                        // at 0x10000 gives 0x10000.
                        if (nStartAddr > 0)
                        {
                            nStartAddr = nStartAddr - sharedData.getAssemblySession().GetDevice().getIDOntoPartition().get("only").getCodeRange().first.longValue();

                        }
                        nEndAddr = sharedData.getAssemblySession().GetDevice().getIDOntoPartition().get(partitionName).getCodeRange().second.longValue();
                    }
                    

                    
                    // This stored size is replaced below when program memory is selected.
                    sharedData.setPgmMemBytes(2 * (nEndAddress - nStartAddr));
                    if (deviceInfo.isProgramMemory())
                    {
                        sharedData.setPgmMemBytes(deviceInfo.getProgramMemoryData(partitionName));
                        // The buffer's own length is passed as the byte count, so the length check
                        // in displayProgramMemory holds for the partition data just loaded as long
                        // as it is not empty.
                        isFail = displayProgramMemory("Program Memory", sharedData.getPgmMemBytes().length, true, nAddrIncrement, nWordInRow, nBytesPerWord, nStartAddress,nEndAddress);

                    }
                }
                else
                {
                    sharedData.setPgmMemBytes(deviceInfo.getPgmTotalMemoryInBytes(nStartAddress, nEndAddress));
                    if (deviceInfo.isProgramMemory())
                    {
                        sharedData.setPgmMemBytes(deviceInfo.getProgramMemoryData(nStartAddress, nEndAddress));
                        isFail = displayProgramMemory("Program Memory", deviceInfo.getPgmTotalMemoryInBytes(nStartAddress, nEndAddress), true, nAddrIncrement, nWordInRow, nBytesPerWord,nStartAddress,nEndAddress);
                    }
                }
            }
        }
        return isFail;
    }
    
    /**
     * Loads the data flash bytes into SharedData and hands off to showDataFlash when the device
     * has data flash; the same early exits as showProgramMemory apply.
     */
    public boolean showDataFlashMemory(final long nStartAddress, final long nEndAddress)
    {
        boolean isFail = false;
        int nBytesPerWord = 0, nAddrIncrement = 0, nWordInRow = 0;


        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                nBytesPerWord = deviceInfo.getBytesPerWord();
                if (nBytesPerWord == -1)
                {
                    return false;
                }
                nAddrIncrement = deviceInfo.getAddrInc();
                nWordInRow = 16 / nBytesPerWord;

                // The data flash bytes are stored whether or not the device reports data flash;
                // the check below only decides whether a table is built.
                sharedData.setPgmMemBytes(deviceInfo.getDataFlashMemory());
                if (deviceInfo.isDataFlash())
                {
                    sharedData.setPgmMemBytes(deviceInfo.getDataFlashMemory());
                    // showDataFlash formats the whole data flash buffer in 2-byte cells, 8 to a
                    // row.
                    isFail = showDataFlash(nStartAddress, nEndAddress);
                }
            }
        }
        return isFail;
    }

    /**
     * Cuts the program bytes held in SharedData into rows of nWordInRow cells. In UI mode rows go
     * into Memory; otherwise each row is joined into text and sent only when its address label
     * lies between startAddress and endAddress. Nothing is built unless the stored buffer length
     * equals nBytes and nBytes is not zero; the result is true in every case.
     */
    public boolean displayProgramMemory(String szHeadText, long nBytes, boolean bHexDump, final int nAddressIncrement, final int nWordInRow, final int nBytesPerWord, long startAddress, long endAddress)
    {
        int nPgmIndex = 0;
        long nRows = 0;
        String szRow = "";
        byte[] aBufferData = null;
        // Outside UI mode the first cell is read at the byte offset of startAddress within the
        // buffer; in UI mode reading starts at offset 0.
        if (!sharedData.getUIMode())
        {
            long nBaseAddr = 0x0;

            // The base is the main partition's first code address when it has code, else 0.
            if (sharedData.getDeviceName().getMainPartition().hasCode())
            {
                nBaseAddr = sharedData.getDeviceName().getMainPartition().getCodeRange().first.longValue();
            }

            if ( sharedData.getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.PIC32)
            {
               // PIC32 offset is bytes per word times address increment times the distance from
               // the base.
               nPgmIndex = (int)(nBytesPerWord * nAddressIncrement * (startAddress-nBaseAddr));
            }
            else if ((sharedData.getAssemblySession().GetDeviceName().startsWith("ATSAM")))
            {
                // Device names starting with ATSAM read from the start of the buffer.
                nPgmIndex = 0x00000;
            }
            else
            {
                // Bytes per word is divided by the increment in integer arithmetic before scaling
                // the address: 4 bytes per word, increment 2 and start 0x100 give offset 0x200.
                nPgmIndex = (int)(nBytesPerWord / nAddressIncrement * startAddress);
            }
        }

        long nMagicNumber = 0;
        // The buffer must already be stored by the caller, as the show methods above do.
        aBufferData = sharedData.getPgmMemBytes();

        // A length mismatch or an empty range leaves Memory as the previous call left it and still
        // returns true.
        if ((aBufferData.length == nBytes) && nBytes != 0)
        {
        // Rows round up: 40 bytes give 2 full rows and a remainder of 8, so 3 rows; Memory gets
        // one more row for the headers.
        float f = nBytes % 16;
        nRows = nBytes / 16;
        if (f > 0)
        {
            nRows++;
        }

        
        if (todisplayascii){
        Memory = new String[(int)nRows + 1][nWordInRow+2];}
        else
        {
        Memory = new String[(int)nRows + 1][nWordInRow+1];
        }

        

        for (int iRow = 0; iRow < nRows; iRow++)
        {

            String[] szCol = null;
            if (todisplayascii)
            {
                szCol =  new String[nWordInRow + 2];
            }
            else
              szCol =  new String[nWordInRow + 1];      
            

            int i = 0;
            // Labels step by cells per row times the increment. With increment 4 the label has 8
            // digits split into halves: start 0x9D000000, row 1, 4 cells gives 0x9D000010, shown
            // 9D00_0010 in UI mode and 9D000010 otherwise; other increments use 6 digits.
            if (nAddressIncrement != 4)
            {
                szCol[i] = String.format("%06X", startAddress + (iRow * nWordInRow * nAddressIncrement));
            }
            else
            {
                // Converting the start to hex text and back yields the same value for non-negative
                // addresses.
                szCol[i] = String.format("%08X", Long.valueOf(Long.toHexString(startAddress), 16) + (iRow * nWordInRow * nAddressIncrement));
                String temps = szCol[i].substring(4).toUpperCase();
                String temps1 = szCol[i].substring(0, 4).toUpperCase();
                if (sharedData.getUIMode())
                {
                    szCol[i] = String.format("%s_%s", temps1, temps);
                }
                else
                {
                    szCol[i] = String.format("%s%s", temps1, temps);
                }
            }
           
            
            // The label is parsed back to a number for the range test before sending text; the
            // underscored form is only produced in UI mode, where that test is not used.
            long dnzAddress =  sharedData.hexToDecimal(szCol[0]);

           String[] hhTemp = null;
           if (todisplayascii)
            {
            hhTemp =  new String[nWordInRow + 2];
            }
            else
              hhTemp =  new String[nWordInRow + 1];
          

            // The header row is rebuilt for every row and written to Memory[0]. Offsets are blank
            // when the code word address increment is 2; with increment 4 they read 0, 4, 8, C.
            hhTemp[0] = "Address";
            for (i = 1; i < (nWordInRow + 1); i++)
            {
                if (sharedData.getAssemblySession().GetDevice().getMemTraits().getCodeWordTraits().getAddrInc() == 2L)
                {
                    hhTemp[i] = "";
                }
                else

                    hhTemp[i] = Long.toHexString(nAddressIncrement * (i - 1)).toUpperCase();

            }
            if (todisplayascii)
            {

                hhTemp[nWordInRow + 1] = "ASCII";
            }
             Memory[0] = hhTemp;
            String macroChars = "";

            // nPgmIndex carries on across rows, so each row reads the bytes after the previous
            // one.
            for (i = 1; i <= nWordInRow; i++)
            {
                szRow="";
                // Four-byte words are assembled little-endian: bytes 12 34 56 00 give 0x00563412.
                // With increment 2 only the low 6 hex digits are kept, giving 563412; otherwise
                // all 8 digits are shown.
                if (nBytesPerWord == 4)
                {

                    if (nPgmIndex < nBytes)
                    {
                        // When the index sits on the last byte of the buffer the row ends early,
                        // leaving its later cells unset.
                        if (nPgmIndex == nBytes - 1)
                        {
                            break;
                        }
                        long val = sharedData.getMSBLSB32(aBufferData[nPgmIndex + 3], aBufferData[nPgmIndex + 2], aBufferData[nPgmIndex + 1], aBufferData[nPgmIndex]);
                        if (nAddressIncrement == 2)
                        {
                            szRow = String.format("%1$06X", val).toUpperCase();
                            if (szRow.length() > 6)
                            {
                                szRow = szRow.substring(szRow.length() - 6, szRow.length());
                            }

                        }
                        else
                        {
                            szRow = String.format("%08X", val);
                        }
                    }
                    else
                    {
                        szRow = "-- -- --"; // Replace with -- for bytes above Max array size ( apart from alignement problems )
                    }

                    // Dashed cells add nothing to the ASCII text.
                    szCol[i] = szRow;
                    if (szRow.equals("-- -- --") == false)
                    {
                        // Calc ASCII value for 4 bytes checked so far
                        macroChars = macroChars + " " + getASCIIValue(aBufferData[nPgmIndex], aBufferData[nPgmIndex + 1], aBufferData[nPgmIndex + 2], aBufferData[nPgmIndex + 3]);
                    }
                    // If last row of 4 bytes and ASCII desplay, add an ASCII section
                    if (todisplayascii)
                    {
                        if (i == nWordInRow)
                        {
                            // The ASCII column is written only at the last cell and only if some
                            // text was gathered; a row of dashes leaves it unset.
                            if (macroChars.equals("") == false)
                            {
                                szCol[nWordInRow + 1] = macroChars;
                            }
                        }
                    }

                    // The index moves on by a whole word even for dashed cells, so later rows stay
                    // aligned with their labels.
                    nPgmIndex += 4;
                }
                else
                {


                    // Two-byte words show the pair at the index as 4 hex digits: 34 12 gives 1234,
                    // and the ASCII text keeps memory order, giving 4 followed by a dot for the
                    // unprintable 0x12.
                    if (nPgmIndex < nBytes)
                    {
                        // little-endian data
                        nMagicNumber = sharedData.getMSBLSB_Integer(aBufferData[nPgmIndex + 1], aBufferData[nPgmIndex]);
                        szRow = String.format("%1$04X", nMagicNumber).toUpperCase();
                    }
                    else
                    {
                        szRow = "-- --"; // Replace with -- for bytes above Max array size ( apart from alignement problems )
                    }

                    szCol[i] = szRow;

                    // Calc ASCII value for 2 bytes checked so far
                    if (szRow.equals("-- --") == false)
                    {
                        macroChars = macroChars + " " + getASCIIValuefor2Values(aBufferData[nPgmIndex], aBufferData[nPgmIndex + 1]);
                    }
                    // If last row of 4 bytes and ASCII desplay, add an ASCII section
                    if (todisplayascii)
                    {
                        if (i == nWordInRow)
                        {
                            if (macroChars.equals("") == false)
                            {
                                szCol[nWordInRow + 1] = macroChars;
                            }
                        }

                    }



                    nPgmIndex += 2;
                }
            }


            // In UI mode the row is copied into Memory; otherwise cells are joined with two spaces
            // after each.
            if (sharedData.getUIMode())
            {
                  System.arraycopy(szCol, 0, Memory[iRow + 1], 0, szCol.length);
                }
            else
            {
                String smallBuf="";
                int length = szCol.length;
                for (int k=0;k<length;++k)
                {
                    smallBuf+= szCol[k] + "  ";
                }
                // Rows whose label falls outside the requested range are built but not sent.
                if ((dnzAddress >= startAddress) && (dnzAddress <= endAddress))
                {
                   ipeNotify.setMessageNotification(smallBuf);
                }
            }

        }
        }
        return true;
    }


    /**
     * One byte as a printable character or a dot, per validate.
     */
    private String getASCIIValuefor1Values(byte first)
    {
        return validate(first);
    }

    /**
     * Bytes are rendered in the order given: 0x41 then 0x0A give the letter A and a dot.
     */
    private String getASCIIValuefor2Values(byte first, byte second)
    {
        byte[] result = new byte[2];
        result[0] = first;
        result[1] = second;
        String szRow = "";

        for (int i = 0; i < result.length; i++)
        {
            szRow += validate(result[i]);
        }

        return szRow;
    }

    /**
     * Same as the two-byte form for four bytes, in argument order, which callers pass in memory
     * order.
     */
    private String getASCIIValue(byte first, byte second, byte third, byte fourth)
    {
        byte[] result = new byte[4];

        result[0] = first;
        result[1] = second;
        result[2] = third;
        result[3] = fourth;
        String szRow = "";

        for (int i = 0; i < result.length; i++)
        {
            szRow += validate(result[i]);
        }

        return szRow;
    }

    /**
     * Maps a byte to one printable ASCII character or a dot. Formatting a byte with %x gives its
     * unsigned value, so k runs from 0 to 255: byte -1 prints as ff, k is 255 and the result is a
     * dot. Codes below 32 and from 127 up become dots; the rest decode as one ASCII character.
     * Should the charset lookup fail, the trace is printed and an empty string returned.
     */
    private String validate(byte val)
    {
        byte[] arr = new byte[1];
        arr[0] = val;
        String convStr = "";
        int k = Integer.valueOf(String.format("%x", val), 16);
        if (k < 32 || k >= 127)
        {
            return ".";
        }
        try
        {
            convStr = new String(arr, "ASCII");
        }
        catch (UnsupportedEncodingException ex)
        {
            Exceptions.printStackTrace(ex);
        }
        return convStr;
    }


    /**
     * Returns the table field itself, or null if no show method has built one yet.
     */
    public String[][] getMemoryArray()
    {

        return Memory;
    }

    /**
     * Formats EEPROM bytes from nStartAddress up to, not including, nEndAddress as rows of 16
     * one-byte cells. Returns false only when the device rejects the range; with no session
     * nothing is built and true is returned.
     */
    public boolean showEEMemory(long nStartAddress, long nEndAddress)
    {
        int i = 0;
        long nRows = 0;
        byte[] aBuffferEEdata = null;
        int k = 0;
        String szRow = "";

        if (sharedData.getAssemblySession() != null)
        {
            if (!deviceInfo.isValidEEMemoryRange(nStartAddress, nEndAddress))
            {
                return false;
            }

            // Word size and increment are fixed at 1 here, so each cell is one byte and the header
            // offsets run 0 to F.
            int curWordSize = 1;
            int nAddressIncrement = 1;
            // f keeps the remainder of the span over 16 for rounding the row count up; the span is
            // unchanged by the rebasing below, since both ends move by the same amount.
            float f = (nEndAddress - nStartAddress) % 16;
            int nWordInRow = 16 / curWordSize;

            String headerValues[] = new String[nWordInRow + 1];

            headerValues[0] = "Address";
            for (i = 1; i < (nWordInRow + 1); i++)
            {
                headerValues[i] = Long.toHexString(nAddressIncrement * (i - 1)).toUpperCase();

            }


            aBuffferEEdata = null;

            // Stores the span as the EEPROM size first; the bytes themselves are stored only when
            // the device has EEPROM in range.
            sharedData.setEEMemBytes((int)(nEndAddress - nStartAddress));

            // When either check fails aBuffferEEdata stays null, and each cell then shows dashes.
            if (deviceInfo.isEEMemory() && deviceInfo.getEEmemoryRange() == true)
            {
                byte[] bb = null;
                bb = deviceInfo.getEEMemoryData();
               byte[] EEdata = bb;

                aBuffferEEdata = new byte[(int)(nEndAddress - nStartAddress)];


                // A start beyond the buffer is taken as an absolute device address and moved back
                // by the start of the EE data range: with that range at 0xF000 and a request for
                // 0xF010 to 0xF030, the copy takes 0x20 bytes from offset 0x10. The rebased values
                // also become the row labels and the bounds used when sending rows.
                if (nStartAddress > EEdata.length)
                {
                    nStartAddress = nStartAddress - sharedData.getDeviceName().getMagicEEDataRange().first.longValue();
                    nEndAddress = nEndAddress - sharedData.getDeviceName().getMagicEEDataRange().first.longValue();
                }
                // Copies exactly the span, so the start offset plus the span has to fit inside the
                // device buffer.
                System.arraycopy(EEdata, (int)nStartAddress, aBuffferEEdata, 0, aBuffferEEdata.length);

                sharedData.setEEMemBytes(aBuffferEEdata);
            }

            // Rows round up: a span of 0x28 bytes gives 2 full rows plus 1.
            nRows = (nEndAddress - nStartAddress) / 16;
            if (f > 0)
            {
                nRows++;
            }
            String macroChars = "";
            // Empty when EEPROM data is unavailable, so every cell below shows "--".
            byte[] aBufferData = (aBuffferEEdata != null) ? aBuffferEEdata : new byte[0];
            if (todisplayascii)
            {
                Memory = new String[(int)nRows + 1][nWordInRow + 2];
            } 
            else  
            {
            Memory = new String[(int)nRows + 1][nWordInRow + 1];}
            for (int iRow = 0; iRow < nRows; iRow++)
            {
                String[] szCol = null;
                if (todisplayascii)
                {
                    szCol =  new String[nWordInRow + 2];
                }
                else
                    szCol =  new String[nWordInRow + 1];

                i = 0;
                  // Labels count from the possibly rebased start, 16 addresses per row.
                  szCol[i] = String.format("%06X", nStartAddress + (iRow * nWordInRow * nAddressIncrement));

                 String[] hh = null;
                 if (todisplayascii)
                {
                    hh =  new String[nWordInRow + 2];
                }
                   else
                      hh =  new String[nWordInRow + 1];

                hh[0] = "Address";
                for (i = 1; i < (nWordInRow + 1); i++)
                {
                    hh[i] = Long.toHexString(nAddressIncrement * (i - 1)).toUpperCase();
                }
                
                if (todisplayascii)
                {
                    hh[nWordInRow + 1] = "ASCII";
                }
                

                 Memory[0] = hh;
                FamilyDefinitions.Family family = sharedData.getAssemblySession().GetDevice().getFamily();
                long hexStartAddress = 0;
                        
              if ((family == FamilyDefinitions.Family.DSPIC30) || (family == FamilyDefinitions.Family.DSPIC33) ||(family == FamilyDefinitions.Family.PIC24))
              {
               long h1 =  sharedData.hexToDecimal(szCol[0]);

               hexStartAddress = h1 +
                       sharedData.getAssemblySession().GetDevice().getEEDataRange().first.longValue();
              
              }
               else
               {
                hexStartAddress = sharedData.hexToDecimal(szCol[0]);
               }
                //Handle ASCII
                macroChars = "";

                for (i = 1; i <= nWordInRow; i++)
                {
                  szRow = "";

                    // The 2-byte branch reads a little-endian pair as 4 hex digits; with the
                    // increment fixed at 1 the 1-byte branch below formats each cell.
                    if (nAddressIncrement == 2)
                    {
                        if (k < aBufferData.length)
                        {

                            long xx = sharedData.getMSBLSB_Integer(aBufferData[k + 1], aBufferData[k]);
                            szRow = String.format("%04X", xx);
                        }
                        else
                        {
                            szRow = "--"; // Replace with -- for bytes above Max array size ( apart from alignement problems )
                        }
                        szCol[i] = szRow;
                        // Calc ASCII value for 2 bytes checked so far
                        if (szRow.equals("--") == false)
                        {
                            macroChars = macroChars + " " + getASCIIValuefor2Values(aBufferData[k], aBufferData[k + 1]);
                        }
                        // If last row of 2 bytes and ASCII desplay, add an ASCII section
                        if (todisplayascii)
                        {
                            if (i == nWordInRow)
                            {
                                if (macroChars.equals("") == false)
                                {
                                    szCol[nWordInRow + 1] = macroChars;
                                }
                               
                            }
                           
                        }

                    }
                    else
                    {
                        // A byte inside the copied data is shown as two hex digits; past its end
                        // the cell shows dashes and adds nothing to the ASCII text.
                        if (k < aBufferData.length)
                        {

                            long xx = sharedData.getByteasInt(aBufferData[k]);
                            szRow = String.format("%02X", xx);
                        }
                        else
                        {
                            szRow = "--"; // Replace with -- for bytes above Max array size ( apart from alignement problems )
                        }
                        szCol[i] = szRow;

                        // Calc ASCII value
                        if (szRow.equals("--") == false)
                        {
                            macroChars = macroChars + " " + getASCIIValuefor1Values(aBufferData[k]);

                        }
                        // If last row of 2 bytes and ASCII desplay, add an ASCII section
                        if (todisplayascii)
                        {
                            if (i == nWordInRow)
                            {

                                if (macroChars.equals("") == false)
                                {
                                    szCol[nWordInRow + 1] = macroChars;
                                }
                            }
                            
                        }

                    }
                    // k is the running offset into the copied bytes across all rows.
                    k += nAddressIncrement;


                }
                // In UI mode the cells are copied into the row Memory already holds; the ASCII
                // cell stays unset when no text was gathered.
                if (sharedData.getUIMode())
                {
                    for (int x=0;x<szCol.length;++x){
                        Memory[iRow + 1][x] = szCol[x];
                    }
                    
                }
                else
                {
                    String smallBuf="";
                    for (int x=0;x<szCol.length;++x)
                    {
                        smallBuf+= szCol[x] + "  ";
                    }
                    
                    // Rows for dsPIC30, dsPIC33 and PIC24 are sent without a range check; other
                    // families send a row only when its label lies between the rebased start and
                    // end.
                    if (family == FamilyDefinitions.Family.DSPIC30 ||(family == FamilyDefinitions.Family.DSPIC33) || (family == FamilyDefinitions.Family.PIC24))
                    {
                        ipeNotify.setMessageNotification(smallBuf);
                    }
                    else
                    {

                        if ((hexStartAddress >= nStartAddress) && (hexStartAddress <= nEndAddress))
                        {
                            ipeNotify.setMessageNotification(smallBuf);
                        }
                    }

                }

            }
        }

        return true;
    }


    /**
     * Builds the user ID table for the UI and also sends it as text through displayUserID, except
     * on one short-buffer path that returns early. The cell size comes from the mask set id or the
     * user ID word traits, and from the OTP word traits when the device has OTP memory. More than
     * 16 bytes give a grid like the program memory view; up to 16 give one row per ID, laid out by
     * family and buffer length.
     */
    public boolean showUserIDinUI()
    {

        int nAddressIncrement = 0, nWordInRow = 0, memoryStepInBytes = 0;
        int nBufferIndex = 0;
         String szRow = "";
        String[] headerValues = new String[2];
        headerValues[0] = "Address";
        headerValues[1] = "USER ID";
        FamilyDefinitions.Family family = sharedData.getDeviceName().getFamily();

        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                String key = sharedData.getAssemblySession().GetDevice().getElse("masksetid", "");
                // Mask set ids containing KFAB or KFAE use 2-byte cells; OTP memory overrides
                // either choice with its own word size.
                if (key.contains("KFAB")  || key.contains("KFAE"))
                {
                    memoryStepInBytes = 2;
                }
                else
                    memoryStepInBytes = (int)sharedData.getDeviceName().getMemTraits().getUserIDWordTraits().getWordSize();
                if (deviceInfo.hasOTPMemory())
                {
                        memoryStepInBytes = (int)sharedData.getDeviceName().getMemTraits().getUserOTPWordTraits().getWordSize();
                }

                // A word size of -1 leaves the increment and cell count at 0, so only the Address
                // and ASCII headers are built.
                if (memoryStepInBytes != -1)
                {
                    nAddressIncrement = deviceInfo.getAddrInc();
                    nWordInRow = 16 / memoryStepInBytes;
                }
            }
    }
        String[] szCol = new String[nWordInRow + 2];
        szCol[0] = "Address";
        int i = 0;
        for (i = 1; i < (nWordInRow + 1); i++)
        {
            szCol[i] = Long.toHexString(nAddressIncrement * (i - 1)).toUpperCase();

        }
        // After the loop i equals nWordInRow + 1, the last slot, which takes the ASCII header.
        szCol[i] = "ASCII";
        sharedData.setUserIDMemBytes(deviceInfo.getuserIDTotalBytes());
        byte[] aBuffferIddata = new byte[(int)deviceInfo.getuserIDTotalBytes()];

        // Device data is used when it has user ID or OTP memory. Otherwise, for a 32-bit family,
        // the config words of the ACTIVE partition are parsed to fill userIDpic32, and its low two
        // bytes are stored little-endian: 0x1234 becomes 34 12.
        if (deviceInfo.isUserID() || deviceInfo.hasOTPMemory())
        {
            aBuffferIddata = deviceInfo.getUserIDdata();
        }
        else
        if (sharedData.getDeviceName().getFamily().is32Bit())
        {
            initConfigWordsXML1("ACTIVE");
            aBuffferIddata[0] = (byte)(userIDpic32 & 0xFF);
            aBuffferIddata[1] = (byte)((userIDpic32 >> 8) & 0xFF);
        }
        // Only whole 16-byte rows are shown: 40 bytes give 2 rows and the last 8 are left out.
        long nRows = deviceInfo.getuserIDTotalBytes() / 16;
        long x = deviceInfo.getuserIDTotalBytes();
        String macroChars = "";
        if (x > 16)
        {
            Memory = new String[(int)nRows + 1][nWordInRow + 2];
            Memory[0] = szCol;

            for (int iRow = 0; iRow < nRows; iRow++)
            {
                String[] second = new String[nWordInRow + 2];
                int i1 = 0;
                // Labels start at the device's user ID address and step by cells per row times the
                // increment.
                second[i1] = String.format("%06X", iRow * nWordInRow * nAddressIncrement + deviceInfo.getUSerIDAdd());

                //Handle ASCII
                macroChars = "";
                for (i1 = 1; i1 <= nWordInRow; i1++)
                {
                    // Four-byte cells read four bytes little-endian and keep the low 6 hex digits.
                    if (memoryStepInBytes == 4)
                    {
                        long xx = sharedData.getMSBLSB32(aBuffferIddata[nBufferIndex + 3], aBuffferIddata[nBufferIndex + 2], aBuffferIddata[nBufferIndex + 1], aBuffferIddata[nBufferIndex]);
                        szRow = String.format("%1$06X", xx).toUpperCase();

                        if (szRow.length() > 6)
                        {
                            szRow = szRow.substring(szRow.length() - 6, szRow.length());
                        }
                        second[i1] = szRow;

                        macroChars = macroChars + " " + getASCIIValue(aBuffferIddata[nBufferIndex], aBuffferIddata[nBufferIndex + 1], aBuffferIddata[nBufferIndex + 2], aBuffferIddata[nBufferIndex + 3]);
                        if (todisplayascii)
                        {
                            if (i1 == nWordInRow)
                            {
                                second[nWordInRow + 1] = macroChars;
                            }
                        }
                        nBufferIndex += memoryStepInBytes;
                    }
                    else
                    {

                        // Other cell sizes read a little-endian pair as 4 hex digits.
                        long xx = sharedData.getMSBLSB_Integer(aBuffferIddata[nBufferIndex + 1], aBuffferIddata[nBufferIndex]);
                        szRow = String.format("%1$04X", xx).toUpperCase();
                        if (szRow.length() > 4)
                        {
                            szRow = szRow.substring(szRow.length() - 4, szRow.length());
                        }
                        second[i1] = szRow;

                          macroChars = macroChars + " " + getASCIIValuefor2Values(aBuffferIddata[nBufferIndex], aBuffferIddata[nBufferIndex + 1]);
                         if (todisplayascii)
                        {
                            if (i1 == nWordInRow)
                            {
                            second[nWordInRow + 1] = macroChars;
                            }
                        }
                        nBufferIndex += memoryStepInBytes;
                    }
                }
                Memory[iRow + 1] = second;
            }

        }
        else {
            String[] headerValues1 = new String[2];
            // For 32-bit families the table is one header and one row, the userid config word
            // address and its value, sent at once.
            if (sharedData.getDeviceName().getFamily().is32Bit())
            {
                Memory = new String[2][2];
                Memory[0] = headerValues;
                headerValues1[0] = Long.toHexString(userIDpic32_Addr).toUpperCase();
                headerValues1[1] = Long.toHexString(userIDpic32).toUpperCase();
                Memory[1] = headerValues1;
                 displayUserID(Memory);
                return true;
            }

            String buff = "";

            // PIC18 shows one row per byte, at the user ID range start plus its index; %X of a
            // byte gives its unsigned value, so -1 shows FF.
            if (family == FamilyDefinitions.Family.PIC18)
            {
                Memory = new String[aBuffferIddata.length + 1][2];
                Memory[0] = headerValues;
                for (int index = 0; index < aBuffferIddata.length; ++index)
                {
                    String xx = String.format("%X", aBuffferIddata[index]);
                    headerValues1 = new String[2];
                    headerValues1[0] = Long.toHexString(sharedData.getDeviceName().getUserIDRange().first + index);
                    headerValues1[1] = xx.toUpperCase();
                    Memory[index + 1] = headerValues1;
                }
            }
            else
                try
                {
                    // A 2-byte buffer gives one ID with byte 1 passed as the high byte. The
                    // declared row width of 1 does not matter, since both rows are replaced by
                    // two-element arrays.
                    if (aBuffferIddata.length == 2)
                    {
                        buff = sharedData.getMSBLSB(aBuffferIddata[1], aBuffferIddata[0]).toUpperCase();

                        headerValues1[0] = Long.toHexString(deviceInfo.getUSerIDAdd());
                        headerValues1[1] = buff;
                        Memory = new String[2][1];
                        Memory[0] = headerValues;
                        Memory[1] = headerValues1;
                    }
                    else
                    if (aBuffferIddata.length == 4)
                    {
                        String[] userIds = new String[4];
                        // Each pair of bytes is joined high then low into one 16-bit ID; the odd
                        // slots of userIds are unused.
                        userIds[0] = sharedData.getUserID(aBuffferIddata[1]) + sharedData.getUserID(aBuffferIddata[0]);
                        userIds[1] = null;
                        userIds[2] = sharedData.getUserID(aBuffferIddata[3]) + sharedData.getUserID(aBuffferIddata[2]);
                        userIds[3] = null;
                        int i2 = 0;
                        Memory = new String[3][2];
                        Memory[0] = headerValues;

                        // Two rows, one per ID, at the range start plus the user ID address
                        // increment times the row index.
                        for (int k = 0; k < 4; k += 2)
                        {
                            headerValues1 = new String[2];
                            headerValues1[0] = Long.toHexString(sharedData.getDeviceName().getUserIDRange().first + (i2 * sharedData.getDeviceName().getMemTraits().getUserIDWordTraits().getAddrInc()));
                            headerValues1[1] = userIds[k];
                            Memory[i2 + 1] = headerValues1;
                            i2++;
                        }
                    }
                    else
                    if (aBuffferIddata.length < 8)
                    {
                        buff += sharedData.getMSBLSB(aBuffferIddata[0], aBuffferIddata[2]).toUpperCase();
                        headerValues1[1] = buff;
                        headerValues1[0] = Long.toHexString(deviceInfo.getUSerIDAdd()).toUpperCase();
                        Memory = new String[2][1];
                        Memory[0] = headerValues;
                        Memory[1] = headerValues1;
                        return true;
                    }
                    else
                    if (aBuffferIddata.length == 8)
                    {
                        String[] userIds = new String[8];
                        userIds[0] = sharedData.getUserID(aBuffferIddata[1]) + sharedData.getUserID(aBuffferIddata[0]);
                        userIds[2] = sharedData.getUserID(aBuffferIddata[3]) + sharedData.getUserID(aBuffferIddata[2]);
                        userIds[4] = sharedData.getUserID(aBuffferIddata[5]) + sharedData.getUserID(aBuffferIddata[4]);
                        userIds[6] = sharedData.getUserID(aBuffferIddata[7]) + sharedData.getUserID(aBuffferIddata[6]);
                        int i2 = 0;
                        Memory = new String[5][2];
                        Memory[0] = headerValues;

                        for (int k = 0; k < 8; k += 2)
                        {
                            headerValues1 = new String[2];
                            headerValues1[0] = Long.toHexString(sharedData.getDeviceName().getUserIDRange().first + (i2 * sharedData.getDeviceName().getMemTraits().getUserIDWordTraits().getAddrInc()));
                            headerValues1[1] = userIds[k];
                            Memory[i2 + 1] = headerValues1;
                            i2++;
                        }
                    }
                    else
                    {
                        long f = deviceInfo.getuserIDTotalBytes();
                        int mask = 255;
                        if((f == 8) && (family == FamilyDefinitions.Family.Midrange))
                        {
                            mask = 0x7f;
                        }
                        else
                        if((f == 8) && (family == FamilyDefinitions.Family.Baseline))
                        {
                            mask = 0x0f;
                        }
                        else
                            mask = 0xff;
                        aBuffferIddata[0] = (byte)(aBuffferIddata[0] & mask);
                        aBuffferIddata[2] = (byte)(aBuffferIddata[2] & mask);
                        aBuffferIddata[4] = (byte)(aBuffferIddata[4] & mask);
                        aBuffferIddata[6] = (byte)(aBuffferIddata[6] & mask);
                        Memory = new String[5][2];
                        Memory[0] = headerValues;
                        for (int k = 0; k < 4; k += 1)
                        {
                            headerValues1 = new String[2];
                            headerValues1[0] = Long.toHexString(sharedData.getDeviceName().getUserIDRange().first + (k * sharedData.getDeviceName().getMemTraits().getUserIDWordTraits().getAddrInc()));
                            headerValues1[1] = sharedData.getUserID(aBuffferIddata[k * 2]);
                            Memory[k + 1] = headerValues1;

                        }
                    }

                }
                catch (Exception ex)
                {
                }
        }
        // Any exception in the layout above is swallowed, and whatever Memory then holds is sent.
        displayUserID(Memory);

        return true;
    }
    



/**
 * Flattens a table into one notification: the first cell of each row is followed by two spaces and
 * every later cell by a newline, so the header row gives Address, two spaces, USER ID and a line
 * break.
 */
private void displayUserID( String[][] Memory1)
{
    StringBuilder builder = new StringBuilder();
    String col = "";
    for(int row = 0; row < Memory1.length; row++) {
        for(int column=0; column<Memory1[row].length; column++){
            if (column >0)
            {
                col = Memory1[row][column];
             builder.append(col);
               builder.append("\n");
            }
            else
              builder.append(Memory1[row][column]).append("  ");
        }
          
    }
    ipeNotify.setMessageNotification(builder.toString());
}

    

    /**
     * Command-line form of the user ID view: rows are sent as text and Memory is not touched.
     * Returns false when the device has no user ID memory, true otherwise.
     */
    public boolean showUserID(final long nStartAddress, final long nEndAddress)
    {
        int nAddressIncrement = 0, nWordInRow = 0, memoryStepInBytes = 0;
        int nBufferIndex = 0;
         String szRow = "";
        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                // Cell size is the program word size here, not the user ID word traits used by
                // showUserIDinUI.
                memoryStepInBytes = deviceInfo.getBytesPerWord();
                if (memoryStepInBytes != -1)
                {
                    nAddressIncrement = deviceInfo.getAddrInc();
                    nWordInRow = 16 / memoryStepInBytes;
                }
            }
    }
        String[] szCol = new String[nWordInRow + 1];
        szCol[0] = "Address";
        for (int i = 1; i < (nWordInRow + 1); i++)
        {
            szCol[i] = Long.toHexString(nAddressIncrement * (i - 1)).toUpperCase();
        }

        byte[] aBuffferIddata = null;
        // Without user ID memory nothing is printed; past this check the device data is the
        // source.
        if (!deviceInfo.isUserID())
        {
            return false;
        }
        sharedData.setUserIDMemBytes(deviceInfo.getuserIDTotalBytes());
        aBuffferIddata = new byte[(int)deviceInfo.getuserIDTotalBytes()];

        if (deviceInfo.isUserID())
        {
            aBuffferIddata = deviceInfo.getUserIDdata();
        }
        else
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().is32Bit())
            {
                initConfigWordsXML();
                aBuffferIddata[0] = (byte)(userIDpic32 & 0xFF);
                aBuffferIddata[1] = (byte)((userIDpic32 >> 8) & 0xFF);
            }
        }

        // As in showUserIDinUI, only whole 16-byte rows are printed, and each cell is read as one
        // device word.
        long nRows = deviceInfo.getuserIDTotalBytes() / 16;
        long x = deviceInfo.getuserIDTotalBytes();
        if (x > 16)
        {

            for (int iRow = 0; iRow < nRows; iRow++)
            {
                String[] second = new String[nWordInRow + 1];
                int i = 0;
                second[i] = String.format("%06X", iRow * nWordInRow * nAddressIncrement + deviceInfo.getUSerIDAdd());


                for (i = 1; i <= nWordInRow; i++)
                {


                    long xx;
                    // Four-byte cells read four bytes little-endian and print 6 digits, others a
                    // little-endian pair as 4 digits; longer results keep their low 6 digits.
                    if (memoryStepInBytes == 4)
                        xx = sharedData.getMSBLSB32(aBuffferIddata[nBufferIndex + 3], aBuffferIddata[nBufferIndex + 2], aBuffferIddata[nBufferIndex + 1], aBuffferIddata[nBufferIndex]);
                    else
                        xx = sharedData.getMSBLSB_Integer(aBuffferIddata[nBufferIndex + 1], aBuffferIddata[nBufferIndex]);
                    szRow = String.format(memoryStepInBytes == 4 ? "%1$06X" : "%1$04X", xx);

                    if (szRow.length() > 6)
                        szRow = szRow.substring(szRow.length() - 6, szRow.length());
                    second[i] = szRow;

                    nBufferIndex += memoryStepInBytes;
                }

                // Every row is sent; this view has no address range filter.
                String smallBuf="";
                for (int k=0;k<second.length;++k)
                {
                    smallBuf+= second[k] + "  ";
                }

                ipeNotify.setMessageNotification(smallBuf);
            }

        }
        else {

            String[] first = new String[2];
            first[0] = "Address";
            first[1] = "USER ID";
            // Slot count is total user ID bytes over bytes per word: 8 bytes of 2-byte words give
            // 4 address and value slots.
            int f = (int)(deviceInfo.getuserIDTotalBytes() / deviceInfo.getBytesPerWord());
            String[] second = new String[f];
            String[] third = new String[f];
            // For 32-bit families the first address slot is the config word address stored by an
            // earlier config parse.
            if (sharedData.getAssemblySession().GetDevice().getFamily().is32Bit())
            {
                second[0] = Long.toHexString(userIDpic32_Addr).toUpperCase();
            }
            String buff = "";

            try
            {

                int f1 = aBuffferIddata.length;
                if (sharedData.getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.PIC18)
                {
                    for (int index = 0; index < f1; ++index)
                    {
                        String xx = String.format("%x", aBuffferIddata[index]);
                        // Each pass appends to buff, so third[0] holds every PIC18 byte.
                        buff = buff.concat(Long.toHexString(Integer.valueOf(xx, 16)).toUpperCase() + '\t');
                        third[0] = buff;
                    }
                }
                else
                if (aBuffferIddata.length == 2)
                {
                    third[0] = sharedData.getMSBLSB(aBuffferIddata[1], aBuffferIddata[0]).toUpperCase();
                }
                else
                if (aBuffferIddata.length < 8)
                {
                    third[0] = buff.concat(sharedData.getMSBLSB(aBuffferIddata[0], aBuffferIddata[2]).toUpperCase());
                }
                else
                {
                    // Eight bytes or more: even bytes are masked, 0x0F for Baseline when the total
                    // is 8 and 0xFF otherwise, then each pair is joined high byte first into
                    // consecutive slots at the user ID address plus the slot number, so 8 bytes
                    // give 4 slots at base, base+1, base+2 and base+3.
                    FamilyDefinitions.Family family = sharedData.getDeviceName().getFamily();
                    int mask = 255;
                    long g = deviceInfo.getuserIDTotalBytes();
                    if((g == 8L) && (family == FamilyDefinitions.Family.Midrange))
                    {
                        mask = 0xff;
                    }
                    else
                    if((g == 8L) && (family == FamilyDefinitions.Family.Baseline))
                    {
                        mask = 0x0f;
                    }
                    else
                        mask = 0xff;
                    aBuffferIddata[0] = (byte)(aBuffferIddata[0] & mask);
                    aBuffferIddata[2] = (byte)(aBuffferIddata[2] & mask);
                    aBuffferIddata[4] = (byte)(aBuffferIddata[4] & mask);
                    aBuffferIddata[6] = (byte)(aBuffferIddata[6] & mask);
                    int index = 0;
                    for (int k = 0; k < aBuffferIddata.length; k += 2)
                    {
                        buff = "";
                        buff = buff.concat(sharedData.getMSBLSB(aBuffferIddata[k + 1], aBuffferIddata[k]).toUpperCase());
                        third[index] = buff;
                        second[index] = Long.toHexString(deviceInfo.getUSerIDAdd() + index).toUpperCase();
                        index++;
                    }
                }
            }
            catch (Exception e)
            {
            }
            // Prints one "address - value" line per slot.
            for (int i = 0; i < second.length; i++)
            {
                ipeNotify.setMessageNotification(second[i] + " - " + third[i]);

            }
        }
        return true;
    }

    /**
     * Builds the config word model from the session device's address-to-register map, taking each
     * word's starting value from config bytes read in map order. Each word gets its visible
     * fields, and each field its options with masks and values shifted to the field's bit offset.
     * The result is false on every path.
     */
    public boolean initConfigWordsXML()
    {
        int iWordIndex=0;
        boolean isFail = false;
        int maxString=0;

        long nConfigAddr = 0;
        
         // Stops before touching the model when the device has no config bytes.
         if (deviceInfo.getConfigMemoryData() == null)
             return false;

            
        m_DataConfigBits = new ConfigBitsData(sharedData.getAssemblySession()); 

        // The old list is emptied in place, then replaced by a new Vector below.
        if (m_Words != null)
        {
            m_Words.clear();
        }

        xPIC pic  = sharedData.getAssemblySession().GetDevice();
        if (!(pic instanceof PIC))
            return false;

         byte[] temp =  new byte[deviceInfo.getConfigMemoryData().length + 10];
         temp = deviceInfo.getConfigMemoryData();

        // iLoc walks the config bytes one word at a time, so the word order of the map has to
        // match the byte order in memory.
        int iLoc = 0;
        int iRowNumber=0;
        Map.Entry entry = null;
        ConfigWord currWord;

       m_Words = new Vector<ConfigWord>();
        Set set = pic.getAddrOntoDCR().entrySet();

        Iterator dcrI = set.iterator();
        DCR dcr = null;
        while (dcrI.hasNext())
        {
            entry = (Map.Entry)
                    dcrI.next();
            nConfigAddr = (Long)entry.getKey();
            // Each map entry pairs a config address with the register description node it is built
            // from.
            dcr = new DCR((Node)entry.getValue());

            String meaningfulName = dcr.getName();
            //get default value
         long   nDefaultValue = 0;
         if(deviceInfo.getConfigBytesPerWord() == 4)
         {
             nDefaultValue=temp[iLoc + 3] &0xFF;
             nDefaultValue <<= 8;
             nDefaultValue += temp[iLoc + 2] & 0xFF;
         }

         // Words wider than one byte take their first two bytes little-endian, so FF 3F gives
         // 0x3FFF; one-byte words take that byte.
         if (deviceInfo.getConfigBytesPerWord() != 1)
            {
                if (temp.length > iLoc)
                {
                    nDefaultValue = temp[iLoc + 1]&0xFF;
                    nDefaultValue<<=8;
                    nDefaultValue +=temp[iLoc]& 0xFF;

                }
            }
            else
            {
                nDefaultValue += (temp[iLoc] & 0xFF);
            }

        
                        iLoc += deviceInfo.getConfigBytesPerWord();
                        //start fields stuff
                        currWord = new ConfigWord();
                        currWord.ConfigWordName = meaningfulName;
                        currWord.address = nConfigAddr;
                        currWord.defaultValue = nDefaultValue;



            // Fields are keyed by their bit offset within the word.
            Set setField = dcr.getPlaceOntoField().entrySet();

            Iterator i = setField.iterator();
            iRowNumber = 0;
            maxString =0;
            while (i.hasNext())
            {
               ConfigField currField = new ConfigField();


                Map.Entry me = (Map.Entry)i.next();
                int mask_offset = (int)(long)(Long)me.getKey();
                Field newField = new xField((Node)me.getValue());

                boolean isHidden = newField.isHidden();

                // A field named userid, in any case, sets userIDpic32 to its unshifted mask ANDed
                // with the word value: mask 0xFFFF on 0x12345678 gives 0x5678.
                if (newField.getName().equalsIgnoreCase("userid"))
                {
                    userIDpic32=newField.getMask();
                    userIDpic32 = userIDpic32 & nDefaultValue;
                    userIDpic32_Addr = nConfigAddr;

                }

                boolean isDebugger = newField.getName().equalsIgnoreCase("DEBUG") ||
                        newField.getName().equalsIgnoreCase("BKBUG") || newField.getName().equalsIgnoreCase("BACKBUG");

                // Hidden fields still feed the userid check above but are not added to the word.
                if (!isHidden)
                {
                    String fieldName = newField.getName();
                    String fieldDescription = newField.getDesc();

                    long nBasicMask = newField.getMask();

                    // Field and option masks are moved to the field's position: mask 0x3 at offset
                    // 4 gives 0x30.
                    long mask = nBasicMask << mask_offset;
                    

                    iRowNumber++;
                    
                    currField.FieldName = fieldName;
                    currField.FieldCategory = fieldDescription;
                    currField.mask = mask;
                    // currWord.mask ends up as the mask of the last visible field.
                    currWord.mask = mask;


                    Collection coll = newField.getUniqueOptions();


                    String Desc;


                    Iterator valueIter =  coll.iterator();

                    while (valueIter.hasNext())
                    {
                        
                        // Options follow getUniqueOptions order, which fixes which one is first
                        // and so shown by default.
                        Option value = new Option((Node)valueIter.next());
                        ConfigSetting currSet = new ConfigSetting();
                        currSet.OptionName = value.getName();
                        Desc=value.getDesc();
                        currSet.SettingDesc = Desc;
                        Long rReq = value.getMask() <<mask_offset;

                        Long nValue = (value.getValue())<<mask_offset;
                        currSet.SettingValue=nValue;
                        currSet.SettingReqd =  rReq;

                        currField.m_Set.add(currSet);
                        int curr = Desc.length();
                        if (maxString< curr)
                        {
                            maxString= curr;
                        }

                    }

                    // Until updateSettings matches a value, each field shows its first option.
                    if ((currField.m_Set.size() > 0) && currField.FieldName.length() > 0)
                    {
                            currField.CurrentSettingDesc = currField.m_Set.get(0).SettingDesc;
                            currField.CurrentOptionName = currField.m_Set.get(0).OptionName;
                    }


                    currWord.m_Field.add(currField);

                }
                
                }//end of iterating through fields


            iRowNumber = maxString = 0;
            m_Words.add(currWord);
            iWordIndex = Math.max(iWordIndex, 1);
            }

            // ConfigBitsData shares this same Vector.
            m_DataConfigBits.m_Words = m_Words;
            
       return isFail;
    }
  
   




    /**
     * Reads config bytes from the target for the main partition's register range, or for the named
     * partition when the device has partitions and the name is not bootcfg; an empty name means
     * the partition keyed "only". Returns null without config memory or when the range is empty.
     */
    public byte[] getConfigMemoryData(String partition_name)
    {

        PhysicalMemory flash = null;
        flash = deviceInfo.getMemory(ConfigurationBits.class);

        long mem_start = 0;
        long mem_end = 0;


        if (flash != null)
        {
            mem_start =  sharedData.getDeviceName().getMainPartition().getDCRRange().first.longValue();
            mem_end = sharedData.getDeviceName().getMainPartition().getDCRRange().second.longValue();

            if(!sharedData.getDeviceName().getIDOntoPartition().isEmpty() && !partition_name.equals("bootcfg"))
            {
                if (partition_name.equals(""))
                partition_name = "only";

                MemoryPartition pp = sharedData.getDeviceName().getIDOntoPartition().get(partition_name);

                mem_start = pp.getDCRRange().first.longValue();
                mem_end = pp.getDCRRange().second.longValue();
            }

            
            
            // Byte count is addresses times config word size: 0x10 addresses of 2-byte words give
            // 32 bytes.
            int nBytesToFill = (int)(mem_end-mem_start);
            nBytesToFill *= (int)sharedData.getDeviceName().getMemTraits().getConfigFuseWordTraits().getWordSize();

            if (nBytesToFill > 0)
            {
                byte[] cbuffer = new byte[nBytesToFill];
                 // The target is read into the memory object first, then copied out into the new
                 // buffer.
                 flash.RefreshFromTarget(mem_start, nBytesToFill);
                flash.Read(mem_start, nBytesToFill, cbuffer);
                return cbuffer;
            }
            else
                return null;
        }
        else
        {
            return null;
        }
    }


    /**
     * Like initConfigWordsXML, but picks a register map by partition and reads each word's value
     * from config memory by address instead of in byte order. bootcfg uses the main partition's
     * map and another non-empty name the named partition's map, falling back to the main map. On
     * PIC32MZ any name other than ACTIVE switches to the alternate register map and keeps only
     * words whose names start with that name.
     */
    public boolean initConfigWordsXML1(String partition_name)
    {

        // The guard reads the main or "only" range whatever partition_name is; a null result stops
        // before the model is touched.
        if (getConfigMemoryData("") == null)
            return false;
        m_DataConfigBits = new ConfigBitsData(sharedData.getAssemblySession());
        int iWordIndex = 0;
        boolean isFail = false;
        int maxString=0;

        long nConfigAddr = 0;
        if (m_Words != null)
        {
            m_Words.clear();
        }

        xPIC pic  = sharedData.getDeviceName();
        xMemoryPartition part = null;
        RegisterMap map = null;
        boolean fHasPartitions = false;
        if (pic instanceof xPIC)
        {
            fHasPartitions = !pic.getIDOntoPartition().isEmpty();
            part  = pic.getMainPartition();
            if (part instanceof xMemoryPartition)
            {
                if (fHasPartitions && partition_name.equalsIgnoreCase("bootcfg"))
                {
                    map = part.getRegisterMap();
                }
                else if (fHasPartitions && !partition_name.isEmpty())
                {
                    MemoryPartition partObj = pic.getIDOntoPartition().get(partition_name);
                    if (partObj instanceof MemoryPartition)
                        map = partObj.getRegisterMap();
                }
                // Falls back to the main map whenever the named one is not found.
                if (map == null)
                    map = part.getRegisterMap();
            }
        }
        if (!(map instanceof RegisterMap))
            return false;

        int iRowNumber=0;
        Map.Entry entry = null;
        ConfigWord currWord;

      m_Words = new Vector<ConfigWord>();
        boolean bASubFamilyIsPIC32MZ = false;
        FamilyDefinitions.SubFamily PIC32MZSubFamily = pic.getSubFamily();

        // ACTIVE, and every device outside PIC32MZ, use the primary register map.
        bASubFamilyIsPIC32MZ = (FamilyDefinitions.SubFamily.PIC32MZ == PIC32MZSubFamily) && (0 != partition_name.compareTo("ACTIVE"));
        Set set = null;
        if (bASubFamilyIsPIC32MZ)
        {
            set = map.getAddrOntoAltDCR().entrySet();
        }
        else
        {
            set = map.getAddrOntoDCR().entrySet();
        }
        Iterator dcrI = set.iterator();
        DCR dcr = null;
        long nDefaultValue = 0, configWordValue = 0;
        while (dcrI.hasNext())
        {
            entry = (Map.Entry)
                    dcrI.next();
            nConfigAddr = (Long)entry.getKey();
            dcr = new DCR((Node)entry.getValue());

            String meaningfulName = dcr.getName();

            // The default from the register description is replaced below by the word read at this
            // address, so defaultValue holds the current value.
            nDefaultValue = dcr.getDefault();
            // Skipped words are not added to the list.
            if(bASubFamilyIsPIC32MZ  && !meaningfulName.startsWith(partition_name)) continue;
                        //start fields stuff
                        currWord = new ConfigWord();
                        currWord.ConfigWordName = meaningfulName;
                        currWord.address = nConfigAddr;

                            configWordValue = deviceInfo.getMemory(ConfigurationBits.class).GetMemoryModel().GetPhysicalMemory().ReadWord(nConfigAddr);
                            nDefaultValue =configWordValue;

                        currWord.defaultValue = nDefaultValue;



            Set setField = dcr.getPlaceOntoField().entrySet();

            Iterator i = setField.iterator();
            iRowNumber = 0;
            maxString =0;
            while (i.hasNext())
            {
               ConfigField currField = new ConfigField();


                Map.Entry me = (Map.Entry)i.next();
                int mask_offset = (int)(long)(Long)me.getKey();
                Field newField = new xField((Node)me.getValue());

                boolean isHidden = newField.isHidden();

                if (newField.getName().equalsIgnoreCase("userid"))
                {
                    userIDpic32=newField.getMask();
                    // On PIC32MM the user ID is the upper 16 bits of the word, so 0x1234FFFF gives
                    // 0x1234; elsewhere it is the unshifted mask ANDed with the word.
                    if (sharedData.getAssemblySession().GetDevice().getSubFamily() == FamilyDefinitions.SubFamily.PIC32MM)
                        userIDpic32 = nDefaultValue >> 16;
                    else{
                    userIDpic32 = userIDpic32 & nDefaultValue;}
                    userIDpic32_Addr = nConfigAddr;
                }

                boolean isDebugger = newField.getName().equalsIgnoreCase("DEBUG") ||
                        newField.getName().equalsIgnoreCase("BKBUG") || newField.getName().equalsIgnoreCase("BACKBUG");

                // Hidden fields are written to standard output and not added.
                if (isHidden)
                {
                    System.out.println(newField.getName());
                    System.out.println(newField.getMask());

                    System.out.println("\n");
                }
                else
                {

                    String fieldName = newField.getName();
                    String fieldDescription = newField.getDesc();

                    long nBasicMask = newField.getMask();

                    long mask = nBasicMask << mask_offset;
                    

                    iRowNumber++;
                    
                    currField.FieldName = fieldName;
                    currField.FieldCategory = fieldDescription;
                    currField.mask = mask;
                    currWord.mask = mask;


                    Collection coll = newField.getUniqueOptions();


                    String Desc;


                    Iterator valueIter = coll.iterator();

                    while (valueIter.hasNext())
                    {
                     // A failing option is skipped and the rest of the options are still read.
                     try {
                        Option value = new Option((Node)valueIter.next());
                        // bValueRange is overwritten for each option, so the last option decides
                        // it for the field. Range options store minimum and maximum; others store
                        // mask and value shifted to the field offset.
                        currField.bValueRange= value.isRange();
                        ConfigSetting currSet = new ConfigSetting();
                        currSet.OptionName = value.getName();
                        Desc=value.getDesc();
                        currSet.SettingDesc = Desc;
                   
                        if (currField.bValueRange)
                        {
                            Long rMin =  currSet.MinValue =  value.getMinValue();
                            Long rMax = currSet.MaxValue = value.getMaxValue();
                            System.out.println(currSet.OptionName + " : " + currSet.SettingDesc);
                            System.out.println("MinValue=0x" + Long.toHexString(rMin) + " : Val=0x" + Long.toHexString(rMax));
                        }
                        else
                            {
                        Long rReq = value.getMask() <<mask_offset;

                        Long nValue1 = (value.getValue())<<mask_offset;
                        currSet.SettingValue=nValue1;
                        currSet.SettingReqd =  rReq;
                            }

                        currField.m_Set.add(currSet);
                        int curr = Desc.length();
                        if (maxString< curr)
                        {
                            maxString= curr;
                        }

                     }
                     catch (Exception ex)
                             {
                     }

                    }

                    if ((currField.m_Set.size() > 0) && currField.FieldName.length() > 0)
                    {
                            currField.CurrentSettingDesc = currField.m_Set.get(0).SettingDesc;
                            currField.CurrentOptionName = currField.m_Set.get(0).OptionName;
                    }


                    currWord.m_Field.add(currField);

                }
                
                }//end of iterating through fields


            iRowNumber = maxString = 0;
            m_Words.add(currWord);
            iWordIndex = Math.max(iWordIndex, 1);
            }

            // ConfigBitsData shares this same Vector.
            m_DataConfigBits.m_Words = m_Words;
            
       return isFail;
    }




    /**
     * For each word address from mem_start over nSize, stepped by the memory model's word
     * increment, the value read becomes defaultValue of the config word at that address, and each
     * field takes the first option whose masked value matches. Returns false when no config model
     * has been built.
     */
    boolean updateSettings( long mem_start, long nSize)
    {
        MemoryModel deviceMemory = deviceInfo.getMemModel();
        if (!(m_DataConfigBits instanceof ConfigBitsData))
        {
            return false;
        }
        boolean bFoundTheDamnedWord = false;
        long nValueReg = 0, currR = 0;
        // Addresses with no config word are read but change nothing.
        for (long nHexDataIndex = 0; nHexDataIndex < nSize; nHexDataIndex += deviceMemory.WordIncrement())
        {
            long nCurrentAddress = mem_start + nHexDataIndex;
            bFoundTheDamnedWord = false;
            ConfigWord cWord = new ConfigWord();
            long temp = 0;
           temp = deviceMemory.GetPhysicalMemory().ReadWord(nCurrentAddress);

            // Only the first config word with a matching address is updated.
            for (int w = 0; w < m_DataConfigBits.m_Words.size(); ++w)
            {
               cWord = m_DataConfigBits.m_Words.get(w);
                if (cWord instanceof ConfigWord)
                {
                    if (nCurrentAddress == cWord.address)
                    {
                        bFoundTheDamnedWord = true;
                        m_DataConfigBits.m_Words.get(w).defaultValue = (temp);
                        break;
                    }
                }
            }
            if (bFoundTheDamnedWord)
            {
            // set once any setting of this word matches; not cleared between fields
            boolean bFoundSetting = false;
            for (ConfigField sField : cWord.m_Field)
            {
                for (ConfigSetting s : sField.m_Set)
                {
                // A setting with no required mask is compared under the field mask: field mask
                // 0x30, value 0x20, word 0x3FA5 gives 0x3FA5 & 0x30 = 0x20, a match.
                nValueReg = s.SettingReqd;
                    if (nValueReg == 0)
                    {
                        nValueReg = sField.mask;
                    }
                currR = temp;
                 currR = (currR & nValueReg);


                if (currR == s.SettingValue)
                {
                    
                    sField.CurrentSettingDesc = s.SettingDesc;
                    sField.CurrentOptionName = s.OptionName;
                    bFoundSetting = true;
                    break;
                }
                }
                // Falls back to the first option only while no setting of this word has matched in
                // an earlier field.
                if (!bFoundSetting)
                {
                    if (sField.m_Set.size() > 0)
                    {
                        sField.CurrentSettingDesc = sField.m_Set.get(0).SettingDesc;
                        sField.CurrentOptionName = sField.m_Set.get(0).OptionName;
                    }
                }

            }
            }

            }

            return true;
        }






/**
 * Prints configuration words as one text line: the first word's address, then each word's current
 * value, each followed by two spaces. The model is rebuilt for the partition layout, refreshed by
 * updateSettings over the device's config range, then walked field by field.
 */
public boolean showConfigMemory(final long nStartAddress, final long nEndAddress)
    {
        int i = 0;
        String temp = "";

        xPIC pic  = sharedData.getDeviceName();
        ProgramMemory pa =
                sharedData.getAssemblySession().getLookup().lookup(ProgramMemory.class);
        boolean fHasPartitions = false;
        // PIC32MZ uses the ACTIVE partition; partitioned devices in unified mode, and devices
        // without partitions, use the default map.
        fHasPartitions  = pic.getSubFamily().equals(FamilyDefinitions.SubFamily.PIC32MZ);
        if (fHasPartitions)
            initConfigWordsXML1("ACTIVE");
        else if (!pic.getIDOntoPartition().isEmpty())
        {

            if ((pa.GetMode() != MultiPartition.MODE.UNIFIED))
            {
                // In non-unified mode, each call rebuilds m_Words from scratch, so the words of
                // every partition are collected and joined before they are read.
                Vector<ConfigWord> allWords = new Vector<ConfigWord>();
                initConfigWordsXML1("first");
                if (m_Words != null) allWords.addAll(m_Words);
                initConfigWordsXML1("second");
                if (m_Words != null) allWords.addAll(m_Words);
                initConfigWordsXML1("bootcfg");
                if (m_Words != null) allWords.addAll(m_Words);
                m_Words = allWords;
                if (m_DataConfigBits != null) m_DataConfigBits.m_Words = m_Words;
            }
            else
                initConfigWordsXML1("");
        }
        else
            initConfigWordsXML1("");

        // Fills in the values and current options read back from the device's config range.
        updateSettings(deviceInfo.getConfigStart(), deviceInfo.getConfigSize());
        String[] row = new String[7];
        int w;
        List ff = null;
        for (w = 0; w < m_Words.size(); w++)
        {
            ConfigWord cWord = m_Words.get(w);
            ff = cWord.m_Field;
            for (int f = 0; f < ff.size(); ++f)
            {
                // Only a word's first field carries its address, name and value; later fields get
                // blanks.
                if (f == 0)
                {
                    row[0] = Long.toHexString(cWord.address).toUpperCase();
                    row[1] = cWord.ConfigWordName.toUpperCase();
                    row[2] = Long.toHexString(cWord.defaultValue).toUpperCase();
                }
                else
                {
                    row[0] = "";
                    row[1] = "";
                    row[2] = "";
                }
                row[3] = ((ConfigField)ff.get(f)).FieldName;
                row[4] = ((ConfigField)ff.get(f)).CurrentOptionName;
                row[5] = ((ConfigField)ff.get(f)).FieldCategory;
                row[6] = ((ConfigField)ff.get(f)).CurrentSettingDesc;

                // i marks that the address has been written once, at the start of the line.
                if (i == 0)
        {
            temp = row[0] + "  ";
            i = 1;
        }
                // Blank value cells of later fields are dropped, so each word with fields adds one
                // value: words at 0x300000 with values 12 and 34 give 300000, 12 and 34, each
                // followed by two spaces.
                String ff1 = row[2] + "  ";
                if (ff1.trim().length() !=0)
                temp = temp + ff1;
            }

        }
        
        ipeNotify.setMessageNotification(temp);

        return true;
    }


/**
 * Shows the flash data area as 16 one-byte cells per row, with labels counting from 0 by 16, such
 * as 000020 for row 2; the whole flash data buffer is walked.
 */
public boolean showFlashData(final long nStartAddress, final long nEndAddress)
    {
        long nRows = 0;
        String[] headerValues = {"Address","0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
        String[] headerValues_Ascii = {"Address","0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F","ASCII"};
        // Stores the size first; the bytes replace it only when the device has flash data in
        // range.
        sharedData.setFlashBytes(deviceInfo.getFlashMemoryData().length);
        if (deviceInfo.isFlashData() && deviceInfo.getFlashDataRange() == true)
        {
            sharedData.setFlashBytes(deviceInfo.getFlashMemoryData());
        }
        // A partial last row is left out: 40 bytes give 2 rows.
        nRows = deviceInfo.getFlashMemoryData().length / 16;
         byte[] aBufferData = deviceInfo.getFlashMemoryData();

        FamilyDefinitions.Family family = sharedData.getAssemblySession().GetDevice().getFamily();

         if (todisplayascii)
        {
         Memory = new String[(int)nRows + 1][18];
         Memory[0] = headerValues_Ascii;
         }
         else
         {
              Memory = new String[(int)nRows + 1][17];
              Memory[0] = headerValues;
         }
         int nBufferIndex = 0;
        for (int iRow = 0; iRow < nRows; iRow++)
        {

            String[] szCol = null;
            if (todisplayascii)
            {
               szCol =  new String[18];
            }
            else
            {
                 szCol =  new String[17];
            }

                int i = 0;
                szCol[i] = String.format("%06X", iRow*16);
                  String macroChars = "";
                  for (i=1;i<17;++i)
                  {
                      long xx = sharedData.getByteasInt(aBufferData[nBufferIndex]);
                       szCol[i] = String.format("%02X", xx);
                       macroChars = macroChars + " "+ getASCIIValuefor1Values(aBufferData[nBufferIndex]);
                       if (todisplayascii)
                       {
                        if (i == 16)
                        {
                        szCol[17] = macroChars;
                        }
                       }
                        nBufferIndex++;
            }
                    String rowText = "";
                        for (i=0;i<szCol.length;++i)
                        {
                         rowText += szCol[i]+ "  ";

                         }
                    // UI mode stores the row array itself; otherwise the joined text is sent.
                    if (sharedData.getUIMode())
                    {
                          Memory[iRow+1] = szCol;
                    }
                    else
                    {
                           ipeNotify.setMessageNotification(rowText);
                    }
        }
        return true;
    }



    /**
     * Shows data flash as 8 cells of little-endian 16-bit words per 16-byte row.
     */
    public boolean showDataFlash(final long nStartAddress, final long nEndAddress){

        long nRows = 0;
        String[] headerValues = {"Address","0","1","2","3","4","5","6","7"};
        String[] headerValues_Ascii = {"Address","0","1","2","3","4","5","6","7","ASCII"};
        sharedData.setFlashBytes(deviceInfo.getDataFlashMemory().length);
        if (deviceInfo.isDataFlash() && deviceInfo.getDataFlashRange() == true)
        {
            sharedData.setFlashBytes(deviceInfo.getDataFlashMemory());
        }
          nRows = deviceInfo.getDataFlashMemory().length/16;
         byte[] aBufferData = deviceInfo.getDataFlashMemory();

        FamilyDefinitions.Family family = sharedData.getAssemblySession().GetDevice().getFamily();

         if (todisplayascii)
        {
         Memory = new String[(int)nRows + 1][10];
         Memory[0] = headerValues_Ascii;
         }
         else
         {
              Memory = new String[(int)nRows + 1][9];
              Memory[0] = headerValues;
         }
         int nBufferIndex = 0;
        for (int iRow = 0; iRow < nRows; iRow++)
        {

            String[] szCol = null;
            if (todisplayascii)
            {
               szCol =  new String[10];
            }
            else
            {
                 szCol =  new String[9];
            }

                int i = 0;
                // Labels count in steps of 8 per row with 3 digits, so row 3 shows 018.
                szCol[i] = String.format("%03X", iRow*8);
                String macroChars = "";
                for (i=1;i<9;++i)
                  {

                      // Each cell joins a pair low byte first: 34 12 shows 1234.
                      long data = sharedData.getMSBLSB_Integer(aBufferData[nBufferIndex + 1], aBufferData[nBufferIndex]);
                      szCol[i] = String.format("%04X", data).toUpperCase();
                      macroChars = macroChars + " "+ getASCIIValuefor2Values(aBufferData[nBufferIndex], aBufferData[nBufferIndex + 1]);
                      if (todisplayascii)
                      {
                          if (i==8)
                          {
                         szCol[9] = macroChars;
                          }

                      }
                      nBufferIndex+=2;
                }
                    String rowText = "";
                        for (i=0;i<szCol.length;++i)
                        {
                         rowText += szCol[i]+ "  ";

                         }
                    if (sharedData.getUIMode())
                    {
                          Memory[iRow+1] = szCol;
                    }
                    else
                    {
                           ipeNotify.setMessageNotification(rowText);
                    }
        }
        return true;
    }







/**
 * Shows boot flash memory as 4-byte words with 8-digit labels starting at the fixed address
 * 0x1FC00000, split with an underscore in both modes.
 */
public boolean showBootFlashData(final long nStartAddress, final long nEndAddress)
    {
        long nRows = 0;
        int i = 0;
        int nAddressIncrement = 0, nWordInRow = 0, curWordSize, nBufferIndex;

        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                 curWordSize = deviceInfo.getBytesPerWord();
                if (curWordSize != -1)
                {
                    nAddressIncrement = deviceInfo.getAddrInc();
                    // A word size of -1 leaves the rows with no cells, only the address and ASCII
                    // columns.
                    nWordInRow = 16/curWordSize;
                }
            }
        }

        String[] szCol = null;
        if (todisplayascii)
        {
            szCol =  new String[nWordInRow+2];
        }
        else
        {
            szCol =  new String[nWordInRow+1];
        }
       


        szCol[0] = "Address";
        for (i = 1; i<(nWordInRow+1); i++)
        {
            szCol[i] = Long.toHexString(nAddressIncrement*(i-1)).toUpperCase();

        }
        if (todisplayascii)
            {
            szCol[nWordInRow+1] = "ASCII";
        }

        // Stores the size first; the bytes replace it when program memory is selected.
        sharedData.setBootFlashBytes(deviceInfo.getBootMemInBytes());
        if (deviceInfo.isProgramMemory())
        {
            sharedData.setBootFlashBytes(deviceInfo.getBootMemData());
        }

        byte[] aBufferData = deviceInfo.getBootMemData();
        // Only whole 16-byte rows are built.
        nRows = (deviceInfo.getBootMemInBytes())/16;

         if (todisplayascii)
        {
            Memory = new String[(int)nRows + 1][nWordInRow + 2];
        }
        else
          Memory = new String[(int)nRows + 1][nWordInRow + 1];


        Memory[0] = szCol;

        nBufferIndex = 0;

       for (int iRow = 0; iRow < nRows; iRow++)
       {

           String[] buffer = null;
           if (todisplayascii)
            {
           buffer =  new String[(nWordInRow+2)];
           }
           else
                   buffer =  new String[(nWordInRow + 1)];


           i = 0;
           String macroChars = "";
                // Row 1 with 4 words and increment 4 gives 0x1FC00010, shown as 1FC0_0010.
                buffer[i] = String.format("%08X",  Long.valueOf("1FC00000", 16) + iRow*nWordInRow*nAddressIncrement);
                String temps = buffer[i].substring(4).toUpperCase();
                String temps1 = buffer[i].substring(0,4).toUpperCase();
                buffer[i] = String.format("%s_%s", temps1,temps);
                for  (i = 1;i<=nWordInRow;++i)
                {
                // Every cell reads 4 bytes little-endian, whatever the device word size, and
                // prints 8 digits.
                long xx = sharedData.getMSBLSB32(aBufferData[nBufferIndex + 3], aBufferData[nBufferIndex + 2], aBufferData[nBufferIndex + 1], aBufferData[nBufferIndex]);
                String szRow = String.format("%08X", xx);
                buffer[i] = szRow;
                macroChars = macroChars + " "+ getASCIIValue(aBufferData[nBufferIndex],aBufferData[nBufferIndex+1],aBufferData[nBufferIndex+2],aBufferData[nBufferIndex+3]);
                if (todisplayascii)
                 {
                if (i == nWordInRow)
                {
                buffer[nWordInRow + 1] = macroChars;
                }
                 }
                    nBufferIndex+=4;

                }

                    String rowText = "";
                        for (i=0;i<buffer.length;++i)
                        {
                         rowText += buffer[i]+ "  ";

                         }
                    if (sharedData.getUIMode())
                    {
                          Memory[iRow+1] = buffer;
                    }
                    else
                    {
                           ipeNotify.setMessageNotification(rowText);
                    }
        }
        return true;
    }

    /**
     * Shows auxiliary memory as 4-byte little-endian words with 6-digit values, labels starting at
     * the device's auxiliary start address.
     */
    public boolean showAuxiliaryData(final long nStartAddress, final long nEndAddress)
    {
        long nRows = 0;
        int i = 0;
        int nAddressIncrement = 0, nWordInRow = 0, curWordSize, nBufferIndex;

        if (sharedData.getAssemblySession() != null)
        {
            if (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)
            {
                 curWordSize = deviceInfo.getBytesPerWord();
                if (curWordSize != -1)
                {
                    nAddressIncrement = deviceInfo.getAddrInc();
                    nWordInRow = 16/curWordSize;
                }
            }
        }

        String[] szCol = null;
        if (todisplayascii)
        {
            szCol =  new String[nWordInRow+2];
        }
        else
        {
            szCol =  new String[nWordInRow+1];
        }



        szCol[0] = "Address";
        for (i = 1; i<(nWordInRow+1); i++)
        {
            szCol[i] = Long.toHexString(nAddressIncrement*(i-1)).toUpperCase();

        }
        if (todisplayascii)
            {
            szCol[nWordInRow+1] = "ASCII";
        }

        sharedData.setAuxMemBytes(deviceInfo.getAuxMemTotalMemoryInBytes());
        if (deviceInfo.isProgramMemory())
        {
            sharedData.setAuxMemBytes(deviceInfo.getAuxMemData());
        }

        byte[] aBufferData = deviceInfo.getAuxMemData();
        // Rows are twice the reported byte count over 16, so a count of 0x800 gives 0x100 rows.
        nRows = (deviceInfo.getAuxMemTotalMemoryInBytes()*2)/16;
        nBufferIndex = 0;

         if (todisplayascii)
        {
            Memory = new String[(int)nRows + 1][nWordInRow + 2];
        }
        else
          Memory = new String[(int)nRows + 1][nWordInRow + 1];


        Memory[0] = szCol;


      for (int iRow = 0; iRow < nRows; iRow++)
       {

           String[] buffer = null;
           if (todisplayascii)
            {
           buffer =  new String[(nWordInRow+2)];
           }
           else
                buffer =  new String[(nWordInRow + 1)];


           i = 0;
           String macroChars = "";
                // Labels start at auxMemBeginAddr and step by cells per row times the increment.
                buffer[i] = String.format("%06X",  iRow*nWordInRow*nAddressIncrement + deviceInfo.auxMemBeginAddr);
                for  (i = 1;i<=nWordInRow;++i)
                {
                long xx = sharedData.getMSBLSB32(aBufferData[nBufferIndex + 3], aBufferData[nBufferIndex + 2], aBufferData[nBufferIndex + 1], aBufferData[nBufferIndex]);
                // Values keep their low 6 hex digits.
                String szRow = String.format("%1$06X", xx);
                        if (szRow.length() > 6)
                    szRow = szRow.substring(szRow.length() - 6, szRow.length());

                buffer[i] = szRow;
                macroChars = macroChars + " "+ getASCIIValue(aBufferData[nBufferIndex],aBufferData[nBufferIndex+1],aBufferData[nBufferIndex+2],aBufferData[nBufferIndex+3]);
                if (todisplayascii)
                 {
                if (i == nWordInRow)
                {
                buffer[nWordInRow + 1] = macroChars;
                }
                 }
                    nBufferIndex+=4;

                }

                    String rowText = "";
                        for (i=0;i<buffer.length;++i)
                        {
                         rowText += buffer[i]+ "  ";

                         }
                    if (sharedData.getUIMode())
                    {
                          Memory[iRow+1] = buffer;
                    }
                    else
                    {
                           ipeNotify.setMessageNotification(rowText);
                    }
        }
        return true;
    }

    /**
     * Lists registers up to the end of the DIA range as address, name and value read from test
     * memory, and sends the whole table as one notification in either mode while also leaving it
     * in Memory.
     */
    public boolean showDIAMemory()
    {
      String[] szCol = null;


        szCol = new String[]{"Address", "Name", "Hex"};

       
   Pair DIARange = sharedData.getAssemblySession().GetDevice().getMainPartition().getDIARange();

        int reg_ctr = 0;//number of registers, excluding hidden ones

        m_RegistersPIC= new RegistersPIC(sharedData.getAssemblySession());
        if (!(m_RegistersPIC instanceof  RegistersPIC))
        return false;

        // Registers with address -1 are counted out; the table gets one row per remaining register
        // up to the range end.
        for (RegistersPIC.RegPIC register : m_RegistersPIC.m_Registers)
        {
            if (register.m_lAddress <= ((Long)DIARange.second).longValue())
            {
             if(register.m_lAddress != -1) 
              reg_ctr++;
            }
        }

        Memory = new String[reg_ctr + 1][3];
        Memory[0] = szCol;

        // Values come from the test memory model; when the lookup finds none, values stay as the
        // register list holds them.
        MemoryModel pa = (MemoryModel)sharedData.getAssemblySession().getLookup().lookup(TestMemory.class);

        int row = 1;
        for (RegistersPIC.RegPIC register : m_RegistersPIC.m_Registers)
        {
            if (register instanceof RegistersPIC.RegPIC)
            {
               if (register instanceof RegistersPIC.RegPIC)
                {
                    if (pa instanceof MemoryModel  && (register.m_lAddress != -1))
                    {
                        // The first register past the range end ends the loop, so later registers
                        // are not listed.
                        try
                        {
                            // get reg value
                            if (register.m_lAddress > ((Long)DIARange.second).longValue())
                                break;
                            else
                                register.m_nValue = pa.GetPhysicalMemory().ReadWord(register.m_lAddress);
                        }
                        catch (java.lang.ArrayIndexOutOfBoundsException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Registers with address -1 get no cells and do not advance the row.
                boolean ff = (register.m_lAddress == -1);
                for (int c = 0; c < 3; ++c)
                {
                    switch (c)
                    {
                        case 0:
                            if (!ff) {Memory[row][c] = String.format("%X", register.m_lAddress);}
                            break;
                        case 1:
                            if (!ff) {Memory[row][c] = register.RegName;}
                            break;
                        case 2:
                           // Values are masked to 14 bits: 0x7FFF shows as 3FFF.
                           if (!ff) {Memory[row][c] = String.format("%04X", register.m_nValue & 0x3FFF);}
                            break;
                        default:
                            break;
                    }
                }

                //increment row only when we print a row of data, not something hidden
               
                if ( !ff) {row++;}
            }
        }

         // Cells are joined with one space each and rows end with a newline.
         int rows = Memory.length;
        int columns= Memory[0].length;
        
        StringBuilder builder = new StringBuilder();

        for(int i=0; i<rows; i++) {
            for(int j=0; j<columns; j++){
                builder.append(Memory[i][j] + " ");
            }
            builder.append("\n");
        }

        ipeNotify.setMessageNotification(builder.toString());
        return true;
    }



/**
 * Lists registers from the start of the DCI range as address, name and value into Memory, but
 * sends only an empty notification; the table is read through getMemoryArray.
 */
public boolean showDCIMemory()
    {
      String[] szCol = null;


        szCol = new String[]{"Address", "Name", "Hex"};

        int reg_ctr = 0;//number of registers at or above the DCI range start

        m_RegistersPIC= new RegistersPIC(sharedData.getAssemblySession());
        if (!(m_RegistersPIC instanceof  RegistersPIC))
        return false;
        Pair pair = m_RegistersPIC.getRangeDCI();
        for (RegistersPIC.RegPIC register : m_RegistersPIC.m_Registers)
        {
            if (register.m_lAddress >= ((Long)pair.first).longValue())
            {
              reg_ctr++;
            }
        }

        Memory = new String[reg_ctr + 1][3];
        Memory[0] = szCol;

        int row = 1;
        boolean ff;
        for (RegistersPIC.RegPIC register : m_RegistersPIC.m_Registers)
        {
            if (register instanceof RegistersPIC.RegPIC)
            {
               if (register instanceof RegistersPIC.RegPIC)
                {
                    MemoryModel pa = (MemoryModel)sharedData.getAssemblySession().getLookup().lookup(TestMemory.class);
                    if (pa instanceof MemoryModel && register.m_lAddress != -1)
                    {
                        // A register below the range start jumps to the next register before any
                        // cell is written, matching the count above.
                        try
                        {
                            // get reg value
                            if (register.m_lAddress < ((Long)pair.first).longValue())
                                continue;
                            else
                                register.m_nValue = pa.GetPhysicalMemory().ReadWord(register.m_lAddress);
                        }
                        catch (java.lang.ArrayIndexOutOfBoundsException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                
               ff = (register.m_lAddress == -1) ;
                for (int c = 0; c < 3; ++c)
                {
                    switch (c)
                    {
                        case 0:
                            if (!ff) {Memory[row][c] = String.format("%X", register.m_lAddress);}
                            break;
                        case 1:
                            if (!ff) {Memory[row][c] = register.RegName;}
                            break;
                        case 2:
                           if (!ff) {Memory[row][c] = String.format("%04X", register.m_nValue & 0x3FFF);}
                            break;
                        default:
                            break;
                    }
                }

                //increment row only when we print a row of data, not something hidden
               
                if ( !ff) {row++;}
            }
        }

        String tt="";

        ipeNotify.setMessageNotification(tt);
        return true;
    }
}
