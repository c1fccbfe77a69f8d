/*
 * Formats memory images held by CDevice and SharedData into rows of hex text. In UI mode each row
 * goes into the shared Memory table that getMemoryArray returns; otherwise each row is sent as one
 * text line through IPENotifier. Most show methods first check the session, device and word size,
 * then set the column count to 16 divided by bytes per word. They label rows with hex addresses
 * and read multi-byte cells little-endian through SharedData helpers. Config memory takes its own
 * path: initConfigWordsXML builds ConfigWord, ConfigField and ConfigSetting objects from the
 * device's DCR nodes, updateSettings matches words read from the memory model against option
 * values, and showConfigMemory prints the result. Memory and the user ID fields are instance state
 * that the most recent call overwrites.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xField;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.nbide.displays.data.ConfigBitsData;
import com.microchip.mplab.nbide.displays.data.ConfigField;
import com.microchip.mplab.nbide.displays.data.ConfigSetting;
import com.microchip.mplab.nbide.displays.data.ConfigWord;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 *This class displays data from target on to console window in log file format or display data in table format.
 * Provides implementation to read various memories.
 **/
public class MemoryView {

    private CDevice deviceInfo; //Target device information
    private SharedData sharedData; //Share data for IPE
    private IPENotifier ipeNotify = null;//callback mechanism
    /**
     * Created by initConfigWordsXML and read by updateSettings; while it is still null,
     * updateSettings returns false.
     */
    private ConfigBitsData m_DataConfigBits = null;
    /**
     * Config words built by initConfigWordsXML, one per DCR entry, each holding its visible fields
     * and their options; the same vector is handed to m_DataConfigBits.
     */
    private Vector<ConfigWord> m_Words = null;
    /**
     * User ID value taken from the config field named userid during initConfigWordsXML; if a later
     * build finds no such field, the last value stays.
     */
    private long userIDpic32 = 0;
    //2-d array for the table
    private String Memory[][];
    /**
     * Address of the config word that holds the userid field; the user ID views use it as the row
     * label for 32-bit families.
     */
    private long userIDpic32_Addr = 0;

    /**
     * constructor
     * @param d CDevice object for the device
     */
    public MemoryView(CDevice d) {
        // The device is used for every read, and the notifier and shared data are fetched once
        // here and reused by every show method.
        deviceInfo = d;
        ipeNotify = IPENotifier.getIPENotifierController();
        sharedData = SharedData.getSingletonObject();
    }

    /**
     * This routine displays Program memory between start and end addresses on to console window
     * @param StartAddress  Start address of program memory
     * @param EndAddress    End addres of program memory
     * @return true if successful else false
     */
    public boolean showProgramMemory(long startAddr, long endAddr) {
        boolean retVal = false;
        int addrInc = 0;
        int numberOfColumns = 0;
        int bytesPerWord = 0;

        // A missing assembly session or an SEE-family device makes this return false before any
        // buffer is touched.
        if ((sharedData.getAssemblySession()== null) || (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) == 0)) {
            return retVal;
        }

        // An out-of-range request is rejected before the word size is read.
        if(!deviceInfo.isValidProgramMemoryRange(startAddr, endAddr))
            return false;

        bytesPerWord = deviceInfo.getBytesPerWord();
        // -1 marks an unknown word size; the check must stay before the division below, since 16 /
        // -1 would give a negative column count.
        if (bytesPerWord == -1) {
            return retVal;
        }
            addrInc = deviceInfo.getAddrInc();

            // Each row covers 16 bytes: 2-byte words give 8 columns and 4-byte words give 4.
            numberOfColumns = 16 / bytesPerWord;

            // The buffer is first sized from the total byte count and then filled with the device
            // bytes only when program memory is selected; displayProgramMemory reads back whatever
            // SharedData then holds.
            sharedData.setPgmMemBytes(deviceInfo.getPgmTotalMemoryInBytes());

            if (deviceInfo.isProgramMemory()) {
                sharedData.setPgmMemBytes(deviceInfo.getProgramMemoryData());
                retVal = displayProgramMemory("Program Memory", deviceInfo.getPgmTotalMemoryInBytes(),
                        true, addrInc, numberOfColumns, bytesPerWord, startAddr, endAddr);
            }
        return retVal;
    }

    /**
     * This routine displays Data memory between start and end addresses on to console window
     * @param StartAddress  Start address of data memory
     * @param EndAddress    End addres of data memory
     * @return true if successful else false
     */
    public boolean showDataFlashMemory(long startAddr, long endAddr) {
        boolean retVal = false;
        int addrInc = 0;
        int numberOfColumns = 0;
        int bytesPerWord = 0;
        // Same session and family gate as showProgramMemory, but no range check is made; start and
        // end are only passed on to showDataFlash.
        if ((sharedData.getAssemblySession()== null) || (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) == 0)) {
            return retVal;
        }
        bytesPerWord = deviceInfo.getBytesPerWord();
        if (bytesPerWord == -1) {
            return retVal;
        }
            addrInc = deviceInfo.getAddrInc();
            numberOfColumns = 16 / bytesPerWord;
            // Data flash bytes go through the same setter that showProgramMemory uses, so both
            // methods share that SharedData slot.
            sharedData.setPgmMemBytes(deviceInfo.getDataFlashMemory());
            if (deviceInfo.isDataFlash()) {
                sharedData.setPgmMemBytes(deviceInfo.getDataFlashMemory());
                retVal = showDataFlash(startAddr, endAddr);
            }
        return retVal;
    }


    /**
     * This routine displays either Program memory or Auxiliary flash data memory on  console window
     * @param typOfMemory   PGM memory or AUX memory text for display
     * @param totByte       Total memory space in bytes
     * @param isMemory      Is PGM or AUX memory
     * @param adinc         Address increment value
     * @param noC           No of columns of data
     * @param byPW          Bytes per word for the memory
     * @param startAddr     Start address for program memory
     * @param endAddr       End address for program memory
     */
    public boolean displayProgramMemory(String typOfMemory, long totByte, boolean isMemory,
            int adinc, int noC, int byPW, long startAddr, long endAddr) {

        int count = 0;
        long dat = 0;
        String dataDisplayOnRow = "";
        String s = null;
        byte[] memDat = null;
        boolean retVal = true;
        long currentRangeAddr = 0;

        // The buffer must hold exactly totByte bytes. On a mismatch or a zero size the method
        // returns true without rebuilding Memory, so the table keeps its previous contents.
        memDat = sharedData.getPgmMemBytes();
        if (memDat.length != totByte || totByte == 0) {
            return retVal;
        }

        //For display on table
        float remainder = totByte % 16;
        // Rows are 16 bytes each, rounded up: 40 bytes give 2 full rows plus 8 bytes left over, so
        // 3 rows.
        totByte /= 16;
        if (remainder > 0.0) {
            totByte += 1;
        }

        // One extra row holds the column header at index 0, so data row i is stored at index i +
        // 1.
        Memory = new String[(int) totByte + 1][noC + 1];

        for (int ilp = 0; ilp < totByte; ilp++) {//row
            String buff[] = new String[noC + 1];
            int jlp = 0;

            // Row labels advance by columns times address increment: with adinc 2 and 4 columns,
            // row 3 is labelled 000018 (3 * 4 * 2 = 24).
            if (adinc != 4) {
                buff[0] = String.format("%06X", ilp * noC * adinc);
            } else {
                // With increment 4 the label is a fixed base plus the row offset, in eight digits,
                // split after the fourth digit. UI mode puts an underscore between the halves and
                // console mode joins them. Row 1 with 4 columns adds 0x10 to the base.
                buff[0] = String.format("%08X", Long.valueOf("1D000000", 16) + ilp * noC * adinc);
                String tempS = buff[0].substring(4).toUpperCase();
                String tempP = buff[0].substring(0, 4).toUpperCase();
                if (sharedData.getUIMode()) {
                    buff[0] = String.format("%s_%s", tempP, tempS);
                } else {
                    buff[0] = String.format("%s%s", tempP, tempS);
                }
            }

            // The numeric form of the label is kept for the console range filter further down.
            currentRangeAddr = sharedData.hexToDecimal(buff[0]);

            // Make header row
            String[] labelString = new String[noC + 1];
            // The header is rebuilt on every row but is the same each time: column offsets in
            // address units, such as 0, 2, 4, 6 for increment 2.
            labelString[0] = "Address";
            for (int m = 1; m < ((noC) + 1); m++) {
                labelString[m] = Long.toHexString(adinc * (m - 1)).toUpperCase();
            }
            Memory[0] = labelString;

            //Fill rows of the table
            for (jlp = 1; jlp <= noC; jlp++) {//coloumn
                // Four-byte words are read little-endian, with byte count + 3 as the most
                // significant.
                if (byPW == 4) {
                    // A cell whose first byte lies past the end of the buffer shows a placeholder,
                    // which pads out the last partial row.
                    if (count < memDat.length) {
                        dat = sharedData.getMSBLSB32(memDat[count + 3], memDat[count + 2], memDat[count + 1], memDat[count]);
                        // With increment 2 only six hex digits are kept: 0x12FFABCD formats as
                        // 12FFABCD and is cut to FFABCD.
                        if (adinc == 2) {
                            s = String.format("%1$06X", dat).toUpperCase();
                            if (s.length() > 6) {
                                s = s.substring(s.length() - 6, s.length());
                            }
                        } else {
                            s = String.format("%08X", dat);
                        }
                    } else {
                        s = "-- -- --";
                    }
                    buff[jlp] = s;
                    count += 4;
                } else {
                    if (count < memDat.length) {
                        // For two-byte words, count + 1 is the high byte, so the bytes CD AB show
                        // as ABCD.
                        dat = sharedData.getMSBLSB_Integer(memDat[count + 1], memDat[count]);
                        s = String.format("%1$04X", dat).toUpperCase();
                    } else {
                        s = "-- --";
                    }
                    buff[jlp] = s;
                    count += 2;
                }
            }//End of for loop

            // UI mode stores every row in the table whatever range was asked for; console mode
            // joins the cells with two spaces and prints only rows whose label lies between start
            // and end inclusive.
            if (sharedData.getUIMode()) {//Feed data for table
                System.arraycopy(buff, 0, Memory[ilp + 1], 0, buff.length);
            } else {
                dataDisplayOnRow = "";
                int localLoop = 0;
                for (localLoop = 0; localLoop < buff.length; localLoop++) {
                    dataDisplayOnRow = dataDisplayOnRow + buff[localLoop] + "  ";
                }
                if (currentRangeAddr >= startAddr && currentRangeAddr <= endAddr) {
                    ipeNotify.setMessageNotification(dataDisplayOnRow);
                }
            }
        }//End of for loop
        return retVal;
    }

    /**
     * This routine returns last read Program memory in a 2-d array for displaying on table
     * @return Returns a 2-d array of string representing the PGM memory content
     *         return value will contain address location first followed by data locations in hex
     *         format.
     */
    public String[][] getMemoryArray() {
        // Returns the array field itself, last built by whichever show method ran, with the header
        // at row 0. After a console-mode displayProgramMemory call its data rows are allocated but
        // hold only nulls.
        return Memory;
    }


    /**
     * This routine displays EE memory between start and end addresses on to console window
     * @param StartAddress  Start address of EE memory
     * @param EndAddress    End addres of EE memory
     * @return true if successful else false
     */
    public boolean showEEMemory(long startAddr, long endAddr) {
        boolean retVal = true;
        int addrInc = 0;
        int numberOfColumns = 0;
        int bytesPerWord = 0;
        int cou = 0;
        String s1 = null;
        long dat = 0;
        int count = 0;
        long currentRangeAddr = 0;
        String s = "";

        String dataDisplayOnRow = "";

        // Unlike the other gates, this one reports true when there is no session, and it does not
        // exclude the SEE family.
        if (sharedData.getAssemblySession() == null) {
            return retVal;
        }

        if(!deviceInfo.isValidEEMemoryRange(startAddr, endAddr))
            return false;

        // EE memory is shown one byte per cell, 16 cells per row, so the column headers run from 0
        // to F.
        bytesPerWord = 1;
            addrInc = 1;
            //For display on table
            float remainder = (endAddr - startAddr) % 16;

            numberOfColumns = 16 / bytesPerWord;
            String[] labelString = new String[numberOfColumns + 1];
            labelString[0] = "Address";
            for (int m = 1; m < ((numberOfColumns) + 1); m++) {
                labelString[m] = Long.toHexString(addrInc * (m - 1)).toUpperCase();
            }

            byte[] relevanBytes = null;

            // The byte count is end minus start, so the end address itself is left out: 0x00 to
            // 0x40 covers 64 bytes.
            sharedData.setEEMemBytes((int) (endAddr-startAddr));

            // Data is copied only when both the EE flag and the device's EE range flag are set.
            if (deviceInfo.isEEMemory() && deviceInfo.getEEmemoryRange()) {
                byte[] eeMemoryData = deviceInfo.getEEMemoryData();

                relevanBytes = new byte[(int) (endAddr - startAddr)];

                //Addresses beyond the EE buffer are shifted by the start of the magic EE data range
                if (startAddr > eeMemoryData.length) {
                    // Rebasing keeps the copy index inside the EE buffer: if start were 0x110 and
                    // the range began at 0x100, the copy would begin at index 0x10. The rebased
                    // values also set the row labels and the console filter below.
                    startAddr -= sharedData.getDeviceName().getMagicEEDataRange().first;
                    endAddr -= sharedData.getDeviceName().getMagicEEDataRange().first;
                }

                // The source must hold at least end - start bytes from the start index, or
                // arraycopy throws IndexOutOfBoundsException, which this method does not catch.
                System.arraycopy(eeMemoryData, (int) startAddr, relevanBytes, 0, relevanBytes.length);
                sharedData.setEEMemBytes(relevanBytes);
            }

            int il, jl;
            // The row count is rounded up: 64 bytes give 4 rows, and 65 give 5, the fifth showing
            // one byte and fifteen placeholders.
            long p = (endAddr - startAddr) / 16;

            if (remainder > 0.0) {
                p += 1;
            }
            // When no EE data was copied an empty buffer is used, so every cell shows a placeholder.
            byte[] eeB = (relevanBytes != null) ? relevanBytes : new byte[0];

            Memory = new String[(int) p + 1][numberOfColumns + 1];

            for (il = 0; il < p; il++) {//row
                jl = 0;
                String buff1[] = new String[numberOfColumns + 1];
                // Row labels start at the start address, rebased if that happened above, and step
                // by 16.
                buff1[0] = String.format("%06X", startAddr + il * numberOfColumns * addrInc);
                String[] labelString1 = new String[numberOfColumns + 1];
                labelString1[0] = "Address";

                for (int m = 1; m < ((numberOfColumns) + 1); m++) {
                    labelString1[m] = Long.toHexString(addrInc * (m - 1)).toUpperCase();
                }
                Memory[0] = labelString1; //for table mode

                // For every family, dsPIC30, dsPIC33 and PIC24 included, rows are compared by the
                // label as shown; the start and end were already rebased above.
                currentRangeAddr = sharedData.hexToDecimal(buff1[0]);

                for (int jlp = 1; jlp <= numberOfColumns; jlp++) {//coloumn
                    if (addrInc == 2) {
                        if (count < eeB.length) {
                            dat = sharedData.getMSBLSB_Integer(eeB[count + 1], eeB[count]);
                            s = String.format("%04X", dat);
                        } else {
                            s = "--";
                        }
                    } else {
                        if (count < eeB.length) {
                            // Single bytes go through getByteasInt and are formatted as two hex
                            // digits.
                            dat = sharedData.getByteasInt(eeB[count]);
                            s = String.format("%02X", dat);
                        } else {
                            s = "--";
                        }

                    }
                    buff1[jlp] = s;
                    count += addrInc;
                }//End of for loop



                // In UI mode every row is copied into the table; in console mode a row is printed
                // only if its label lies within start and end.
                if (sharedData.getUIMode()) {
                    for (int i = 0; i < buff1.length; i++) {
                        Memory[il + 1][i] = buff1[i];
                    }
                } else {
                    dataDisplayOnRow = "";
                    int localLoop = 0;
                    for (localLoop = 0; localLoop < buff1.length; localLoop++) {
                        dataDisplayOnRow = dataDisplayOnRow + buff1[localLoop] + "  ";
                    }
                    if (currentRangeAddr >= startAddr && currentRangeAddr <= endAddr) {
                        ipeNotify.setMessageNotification(dataDisplayOnRow);
                    }
                }

            }//End of for loop
        return retVal;
    }

    /**
     * This routine displays UserID memory and config bits data memory on to a table
     * @return true if successful else false
     */
    public boolean showUserIDinUI() {
        boolean retVal = true;
        int addrInc = 0;
        int numberOfColumns = 0;
        int bytesPerWord = 0;
        long dat = 0;
        int count = 0;
        String s = "";
        String UserIDtoDisplay = "";
        String dataDisplayOnRow = "";

        String elabelString[] = {"Address", "USER ID"};

        FamilyDefinitions.Family family = sharedData.getDeviceName().getFamily();

        // With no session, an SEE device or an unknown word size, the column count stays 0 and the
        // header holds only Address.
        if ((sharedData.getAssemblySession() != null) && (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)) {
            bytesPerWord = deviceInfo.getBytesPerWord();
            if (bytesPerWord != -1) {
                addrInc = deviceInfo.getAddrInc();
                numberOfColumns = 16 / bytesPerWord;
            }
        }

        String[] labelString = new String[numberOfColumns + 1];
        labelString[0] = "Address";
        for (int m = 1; m < ((numberOfColumns) + 1); m++) {
            labelString[m] = Long.toHexString(addrInc * (m - 1)).toUpperCase();
        }

        // The buffer is sized from the device's user ID byte count before a source is chosen.
        sharedData.setUserIDMemBytes(deviceInfo.getuserIDTotalBytes());
        long userIDTotalBytes = deviceInfo.getuserIDTotalBytes();
        byte[] UserIDbuf = new byte[(int) userIDTotalBytes];

        //If not PIC32 device
        if (deviceInfo.isUserID() || deviceInfo.hasOTPMemory()) {
            UserIDbuf = deviceInfo.getUserIDdata();
        } else if ((sharedData.getDeviceName().getFamily()).is32Bit()) {
            initConfigWordsXML(); //PIC32 devices
            // Writing two bytes here requires the user ID region to be at least two bytes long.
            UserIDbuf[0] = (byte) (userIDpic32 & 0xff);
            UserIDbuf[1] = (byte) ((userIDpic32 >> 8) & 0xff);

        }

        // Regions longer than 8 bytes are shown as a grid of 4-byte little-endian cells cut to six
        // hex digits, 16 bytes per row, with the row count truncated: 32 bytes give 2 rows.
        if (deviceInfo.getuserIDTotalBytes() > 8) {
            long totB = deviceInfo.getuserIDTotalBytes();
            totB /= 16;

            Memory = new String[(int) totB + 1][numberOfColumns + 1];
            Memory[0] = labelString;
            for (int ilp = 0; ilp < totB; ilp++) {//row
                String buff1[] = new String[numberOfColumns + 1];
                int jlp = 0;
                // Row labels are offsets from the device's user ID address: row 1 with 4 columns
                // and increment 2 is that address plus 8.
                buff1[0] = String.format("%06X", ilp * numberOfColumns * addrInc + deviceInfo.getUSerIDAdd());

                for (jlp = 1; jlp <= numberOfColumns; jlp++) {//coloumn
                    dat = sharedData.getMSBLSB32(UserIDbuf[count + 3], UserIDbuf[count + 2], UserIDbuf[count + 1], UserIDbuf[count]);
                    s = String.format("%1$06X", dat);
                    if (s.length() > 6) {
                        s = s.substring(s.length() - 6, s.length());
                    }
                    buff1[jlp] = s;
                    count += 4;
                }//End of for loop

                Memory[ilp + 1] = buff1;
            }
            return true;
        }else {
            String[] TableRowArray = new String[2];

            // 32-bit families get a single row holding the userid field's config address and
            // masked value.
            if ((sharedData.getDeviceName().getFamily()).is32Bit()) {
                Memory = new String[2][2];

                Memory[0] = elabelString;
                TableRowArray[0] = Long.toHexString(userIDpic32_Addr).toUpperCase();
                TableRowArray[1] = Long.toHexString(userIDpic32).toUpperCase();

                Memory[1] = TableRowArray;
                return true;
            }else if (family == FamilyDefinitions.Family.PIC18) {
                // PIC18 shows one row per byte, labelled upward from the start of the user ID
                // range.
                Memory = new String[UserIDbuf.length + 1][2];

                Memory[0] = elabelString;
                for (int y = 0; y < UserIDbuf.length; y++) {

                    // Only the last hex digit is kept: 0x3A formats as 3A and becomes A, 0x05
                    // stays 5, and a negative byte such as 0xFF formats as FF and becomes F.
                    String h = String.format("%X", UserIDbuf[y]);
                    if (h.length() > 1) {
                        h = h.substring(1);
                    }

                    String arr[] = new String[2];

                    arr[0] = Long.toHexString(sharedData.getDeviceName().getUserIDRange().first + y);
                    arr[1] = h.toUpperCase();
                    Memory[y + 1] = arr;
                }
                return true;
            }
            // Exceptions from the decoding below are swallowed, leaving Memory as it was before
            // this call; this happens, for example, when a zero- or one-byte buffer is indexed
            // past its end.
            try//userID is array
            {
                // A two-byte buffer is shown as one value with byte 1 as the high byte, labelled
                // with the device's user ID address.
                if (UserIDbuf.length == 2) {
                    UserIDtoDisplay = sharedData.getMSBLSB(UserIDbuf[1], UserIDbuf[0]).toUpperCase();

                    TableRowArray[0] = Long.toHexString(deviceInfo.getUSerIDAdd());
                    TableRowArray[1] = UserIDtoDisplay;

                    Memory = new String[2][1];
                    Memory[0] = elabelString;
                    Memory[1] = TableRowArray;
                } else if (UserIDbuf.length >= 8) {
                    int mask = 0xff;
                    // Eight-byte regions keep only the low 7 bits per byte on Midrange and the low
                    // 4 bits on Baseline; other sizes and families keep all 8 bits.
                    if ((deviceInfo.getuserIDTotalBytes() == 8) && (family == FamilyDefinitions.Family.Midrange)) {
                        mask = 0x7F;
                    } else if ((deviceInfo.getuserIDTotalBytes() == 8) && (family == FamilyDefinitions.Family.Baseline)) {
                        mask = 0x0F;
                    }

                    // Only the even-indexed bytes are masked and then shown, one per row; the odd
                    // bytes take no part.
                    UserIDbuf[0] = (byte) (UserIDbuf[0] & mask);
                    UserIDbuf[2] = (byte) (UserIDbuf[2] & mask);
                    UserIDbuf[4] = (byte) (UserIDbuf[4] & mask);
                    UserIDbuf[6] = (byte) (UserIDbuf[6] & mask);

                    Memory = new String[5][2];
                    Memory[0] = elabelString;

                    for (int y = 0; y < 4; y++) {
                        String[] array = new String[2];

                        // Rows are labelled from the start of the user ID range, stepping by the
                        // user ID word increment: with increment 2 the labels are start, start+2,
                        // start+4 and start+6.
                        array[0] = Long.toHexString(sharedData.getDeviceName().getUserIDRange().first + ((sharedData.getDeviceName().getMemTraits().getUserIDWordTraits().getAddrInc()) * y));
                        array[1] = sharedData.getUserID(UserIDbuf[y * 2]);
                        Memory[y + 1] = array;
                    }
                } else {
                    // Buffers shorter than 8 bytes, other than 2, combine bytes 0 and 2; the label
                    // cell is left null.
                    UserIDtoDisplay = UserIDtoDisplay.concat(sharedData.getMSBLSB(UserIDbuf[0], UserIDbuf[2]).toUpperCase());
                    TableRowArray[1] = UserIDtoDisplay;

                    Memory = new String[2][1];
                    Memory[0] = elabelString;
                    Memory[1] = TableRowArray;
                }
            } catch (Exception pe) {
            }
        }
        return retVal;
    }

    /**
     * This routine displays UserID memory and config bits data memory on to console
     * @param StartAddress  Start address of data memory
     * @param EndAddress    End addres of data memory
     * @return true if successful else false
     */
    public boolean showUserID(long startAddr, long endAddr) {
        boolean retVal = true;
        int addrInc = 0;
        int numberOfColumns = 0;
        int bytesPerWord = 0;
        long dat = 0;
        int count = 0;
        String s = "";
        String UserIDtoDisplay = "";
        String dataDisplayOnRow = "";


        if ((sharedData.getAssemblySession() != null) && (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)) {
            bytesPerWord = deviceInfo.getBytesPerWord();
            if (bytesPerWord != -1) {
                addrInc = deviceInfo.getAddrInc();
                numberOfColumns = 16 / bytesPerWord;
            }
        }

        String[] labelString = new String[numberOfColumns + 1];
        labelString[0] = "Address";
        for (int m = 1; m < ((numberOfColumns) + 1); m++) {
            labelString[m] = Long.toHexString(addrInc * (m - 1)).toUpperCase();
        }

        // Devices without a user ID region return false before SharedData is resized.
        if (!deviceInfo.isUserID()) {
            return false;
        }

        sharedData.setUserIDMemBytes(deviceInfo.getuserIDTotalBytes());
        long userIDTotalBytes = deviceInfo.getuserIDTotalBytes();
        byte[] UserIDbuf = new byte[(int) userIDTotalBytes];

        if (deviceInfo.isUserID()) {
            UserIDbuf = deviceInfo.getUserIDdata();
        } else if ((sharedData.getAssemblySession().GetDevice().getFamily()).is32Bit()) {
            initConfigWordsXML(); //PIC32 devices
            UserIDbuf[0] = (byte) (userIDpic32 & 0xff);
            UserIDbuf[1] = (byte) ((userIDpic32 >> 8) & 0xff);
        }

        // Same grid decoding as showUserIDinUI, but each row is printed as it is built, with no
        // range filter.
        if (deviceInfo.getuserIDTotalBytes() > 8) {
            long totB = deviceInfo.getuserIDTotalBytes();
            totB /= 16;

            for (int ilp = 0; ilp < totB; ilp++) {//row
                String buff1[] = new String[numberOfColumns + 1];
                int jlp = 0;
                buff1[0] = String.format("%06X", ilp * numberOfColumns * addrInc + deviceInfo.getUSerIDAdd());

                for (jlp = 1; jlp <= numberOfColumns; jlp++) {//coloumn
                    dat = sharedData.getMSBLSB32(UserIDbuf[count + 3], UserIDbuf[count + 2], UserIDbuf[count + 1], UserIDbuf[count]);
                    s = String.format("%1$06X", dat);
                    if (s.length() > 6) {
                        s = s.substring(s.length() - 6, s.length());
                    }
                    buff1[jlp] = s;
                    count += 4;
                }//End of for loop

                dataDisplayOnRow = "";
                int localLoop = 0;
                for (localLoop = 0; localLoop < buff1.length; localLoop++) {
                    dataDisplayOnRow = dataDisplayOnRow + buff1[localLoop] + "  ";
                }
                ipeNotify.setMessageNotification(dataDisplayOnRow);
            }
        } else {
            String[] elabelString = {"Address", "USER ID"};
            String[] TableRowArray = new String[2];
            // The label defaults to the device's user ID address and is replaced by the userid
            // config address on 32-bit families.
            TableRowArray[0] = Long.toHexString(deviceInfo.getUSerIDAdd()).toUpperCase();

            if ((sharedData.getAssemblySession().GetDevice().getFamily()).is32Bit()) {
                TableRowArray[0] = Long.toHexString(userIDpic32_Addr).toUpperCase();
            }
            String dummy = "";
            UserIDtoDisplay = "";
            try//userID is array
            {
                int sf = UserIDbuf.length;
                // for pic18
                if (sharedData.getAssemblySession().GetDevice().getFamily() == FamilyDefinitions.Family.PIC18) {
                    for (int y = 0; y < sf; y++) {
                        String h = String.format("%x", UserIDbuf[y]);
                        if (h.length() > 1) {
                            h = h.substring(1);
                        }
                        UserIDtoDisplay = UserIDtoDisplay.concat(Long.toHexString(Integer.valueOf(h, 16)).toUpperCase());
                    }
                    // The PIC18 line is printed here and the method returns, skipping the shared
                    // print at the end.
                    ipeNotify.setMessageNotification(TableRowArray[0] + "  " + UserIDtoDisplay + "  ");
                    return true;
                } else if (UserIDbuf.length == 2) {
                    UserIDtoDisplay = sharedData.getMSBLSB(UserIDbuf[1], UserIDbuf[0]).toUpperCase();
                } else if (UserIDbuf.length < 8) {
                    UserIDtoDisplay = UserIDtoDisplay.concat(sharedData.getMSBLSB(UserIDbuf[0], UserIDbuf[2]).toUpperCase());
                } else {
                    // Same masks as showUserIDinUI, but getUserID joins the four masked
                    // even-indexed bytes into a single string.
                    int mask = 0xff;
                    FamilyDefinitions.Family family = sharedData.getDeviceName().getFamily();
                    if ((deviceInfo.getuserIDTotalBytes() == 8) && (family == FamilyDefinitions.Family.Midrange)) {
                        mask = 0x7F;
                    } else if ((deviceInfo.getuserIDTotalBytes() == 8) && (family == FamilyDefinitions.Family.Baseline)) {
                        mask = 0x0F;
                    }

                    UserIDbuf[0] = (byte) (UserIDbuf[0] & mask);
                    UserIDbuf[2] = (byte) (UserIDbuf[2] & mask);
                    UserIDbuf[4] = (byte) (UserIDbuf[4] & mask);
                    UserIDbuf[6] = (byte) (UserIDbuf[6] & mask);

                    UserIDtoDisplay = UserIDtoDisplay.concat(sharedData.getUserID(UserIDbuf[0], UserIDbuf[2], UserIDbuf[4], UserIDbuf[6]).toUpperCase());
                }

                TableRowArray[1] = UserIDtoDisplay;

            } catch (Exception pe) {//No User ID
            }
            dataDisplayOnRow = "";
            for (int localLoop = 0; localLoop < TableRowArray.length; localLoop++) {
                dataDisplayOnRow = dataDisplayOnRow + TableRowArray[localLoop] + "  ";
            }
            ipeNotify.setMessageNotification(dataDisplayOnRow);
        }
        return retVal;
    }

    /**
     * This routine read ConfigWord registers content from XML file
     * @return True if successful else false
     */
    public boolean initConfigWordsXML() {
        boolean bAdded = false;
        boolean bRet = false;
        int m_nRowFieldCount = 0;
        int m_nFieldDescMaxLen = 0;
        int m_numberOfWords = 0;

        // Without a config image there is nothing to decode, so m_Words and the user ID fields
        // keep their previous values.
        if (deviceInfo.getConfigMemoryData() == null) {
            return false;
        }
        // A new ConfigBitsData is made on every call, before the device check, so updateSettings
        // sees the new object even if that check then fails.
        m_DataConfigBits = new ConfigBitsData(sharedData.getAssemblySession());
        if (m_Words != null) {
            // Clearing also empties the list held by the previous ConfigBitsData, because both
            // refer to the same vector.
            m_Words.clear();
        }

        xPIC m_pic = null;
        m_pic = sharedData.getAssemblySession().GetDevice();
        // Decoding needs a PIC; any other xPIC returns false with m_Words cleared but not rebuilt.
        if (!(m_pic instanceof PIC)) {
            return false;
        }

        byte[] config = new byte[deviceInfo.getConfigMemoryData().length+10];
        // The array allocated above is replaced by the device's own array, so every read is
        // bounded by the real config length.
        config = deviceInfo.getConfigMemoryData();
        int configOffset = 0;
        m_Words = new Vector<ConfigWord>();
        // One word of config bytes is used per DCR entry, in the order the map iterates, so that
        // order has to match the layout of the config image.
        Set<Entry<Long, Node>> mapdcr = m_pic.getAddrOntoDCR().entrySet();
        for (Map.Entry<Long, Node> entry : mapdcr) {
            long nAddr = entry.getKey();
            Node node = entry.getValue();
            DCR reg = new DCR(node);
            String regName = reg.getName();
            long uDef = 0L;
            // The value kept is little-endian and at most 16 bits. For 2- and 4-byte words it
            // comes from the word's first two bytes, so 34 12 gives 0x1234; a 2-byte word past the
            // end of the image reads as 0, and 1-byte words use their single byte.
            if (deviceInfo.getConfigBytesPerWord() == 4) {
                uDef = config[configOffset + 3];
                uDef &= 0xff;
                uDef <<= 8;
                uDef += (config[configOffset + 2] & 0xff);
            }
            if (deviceInfo.getConfigBytesPerWord() != 1) {
                if (config.length > configOffset) {
                    uDef = config[configOffset + 1];
                    uDef &= 0xff;
                    uDef <<= 8;
                    uDef += (config[configOffset] & 0xff);
                }
            } else {
                uDef += (config[configOffset] & 0xff);
            }
            // The offset advances by the full configured word size whatever number of bytes was
            // read.
            configOffset += deviceInfo.getConfigBytesPerWord();
            ConfigWord cfgWord = new ConfigWord();
            cfgWord.ConfigWordName = regName;
            cfgWord.address = nAddr;
            cfgWord.defaultValue = uDef;
            Set<Entry<Long, Node>> mappf = reg.getPlaceOntoField().entrySet();

            for (Map.Entry<Long, Node> bitField : mappf) {

                ConfigField cfgField = new ConfigField();
                long uBit = bitField.getKey();
                Node bitNode = bitField.getValue();
                Field field = new xField(bitNode);
                boolean bHide = field.isHidden();
                String fieldNam = field.getName();
                // A field named userid, in any case, sets the 32-bit user ID to the word value
                // ANDed with the field mask, together with the word's address; a later match
                // overwrites an earlier one.
                if (fieldNam.equalsIgnoreCase("userid")) {
                    userIDpic32 = field.getMask();
                    userIDpic32 = uDef & userIDpic32;
                    userIDpic32_Addr = nAddr;
                }

                boolean debug = field.getName().equalsIgnoreCase("DEBUG") || field.getName().equalsIgnoreCase("BKBUG") || field.getName().equalsIgnoreCase("BACKBUG");

                // Hidden fields are left out of the word altogether.
                if (!bHide) {
                    String fieldName = field.getName();
                    String fieldDesc = field.getDesc();
                    long uMask = field.getMask();
                    // Field and option masks are shifted to the field's bit position: mask 0x3 at
                    // bit 4 becomes 0x30, and option value 2 becomes 0x20.
                    long uBitMask = uMask << uBit;
                    m_nRowFieldCount++;
                    cfgField.FieldName = fieldName;
                    cfgField.FieldCategory = fieldDesc;
                    cfgField.mask = uBitMask;
                    // Each visible field overwrites the word's mask, so the word ends up with the
                    // mask of its last visible field.
                    cfgWord.mask = uBitMask;
                    for (Node optionNode : field.getUniqueOptions()) {
                        Option option = new Option(optionNode);
                        ConfigSetting cfgSetting = new ConfigSetting();
                        cfgSetting.OptionName = option.getName();
                        cfgSetting.SettingDesc = option.getDesc();
                        Long optMask = option.getMask() << uBit;
                        Long optVal = option.getValue() << uBit;
                        cfgSetting.SettingValue = optVal;
                        cfgSetting.SettingReqd = optMask;
                        cfgField.m_Set.add(cfgSetting);
                        // Get maximum string width of a label
                        int DescLen = cfgSetting.SettingDesc.length();
                        if (m_nFieldDescMaxLen < DescLen) {
                            m_nFieldDescMaxLen = DescLen;
                        }
                    }
                    // Until updateSettings runs, each field's current setting is its first option.
                    if ((cfgField.m_Set.size() > 0) && cfgField.FieldName.length() > 0) {
                        cfgField.CurrentSettingDesc = cfgField.m_Set.get(0).SettingDesc;
                       cfgField.CurrentOptionName = cfgField.m_Set.get(0).OptionName;
                    }

                    bAdded = cfgWord.m_Field.add(cfgField);
                }
            }
            // Every word is added, even one whose fields are all hidden.
            bAdded = m_Words.add(cfgWord);
            m_numberOfWords = Math.max(1, m_numberOfWords);
        }

        // updateSettings reads the words through m_DataConfigBits, so this hand-over has to happen
        // before it is called.
        m_DataConfigBits.m_Words = m_Words;
        m_pic = null;

        // This path also returns false; showConfigMemory checks m_Words instead of this result.
        return bRet;
    }

    /**
     * This routine initialises each config bit field and its options
     * for the default value. It retrieves the current option names
     * for the default setting
     * @param lAddress  Config bit start address
     * @param lSize     Size of ConfigBits memory region
     *@return True if sucessful else false
     */
    boolean updateSettings(long lAddress, long lSize) {
        MemoryModel m_Memory = deviceInfo.getMemModel();

        // The instanceof test also returns false when initConfigWordsXML has never run and the
        // field is still null.
        if (!(m_DataConfigBits instanceof ConfigBitsData)) {
            return false;
        }
        // Walks the config region one memory-model word at a time: lSize 8 with an increment of 2
        // reads 4 words.
        for (long K = 0; K < lSize; K += m_Memory.WordIncrement()) {
            long lTargetAddr = lAddress + K;
            long configValue = 0L;
            boolean bFoundWord = false;
            ConfigWord cfgWord = new ConfigWord();
            // The value comes from the memory model's physical memory rather than the config
            // image, and it replaces the matching word's defaultValue.
            configValue = m_Memory.GetPhysicalMemory().ReadWord(lTargetAddr);
            for (int iWord = 0; iWord < m_DataConfigBits.m_Words.size(); iWord++) {
                cfgWord = m_DataConfigBits.m_Words.get(iWord);
                // Only a word whose address equals the target exactly is updated; target addresses
                // with no ConfigWord are skipped.
                if (cfgWord instanceof ConfigWord && lTargetAddr == cfgWord.address) {
                    bFoundWord = true;
                    m_DataConfigBits.m_Words.get(iWord).defaultValue = configValue;
                    break;
                }
            }

            if (bFoundWord) {
                boolean bFound = false;
                for (ConfigField cfgField : cfgWord.m_Field) {
                    for (ConfigSetting cfgSetting : cfgField.m_Set) {
                        // A setting with no mask of its own is compared under the field mask. With
                        // mask 0x30 and value 0x20, a word of 0x2F gives 0x2F & 0x30 = 0x20 and
                        // matches; the first match in list order wins.
                        long requiredMask = cfgSetting.SettingReqd;
                        if (requiredMask == 0) {
                            requiredMask = cfgField.mask;
                        }
                        long lCurrentValue = configValue & requiredMask;
                        if (lCurrentValue == cfgSetting.SettingValue) {
                            cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                           cfgField.CurrentOptionName = cfgSetting.OptionName;
                            bFound = true;
                            break;
                        }
                    }

                    if ((bFound == false) && (cfgField.m_Set.size() > 0)) {
                        ConfigSetting cfgSetting = cfgField.m_Set.get(0);
                        cfgField.CurrentSettingDesc = cfgSetting.SettingDesc;
                       cfgField.CurrentOptionName = cfgSetting.OptionName;
                    }
                }
            }
        }
        return true;
    }

    /**
     * This routine displays config memory regions as a grid
     * @param startAddr  Start address of config bits
     * @param endAddr     End address of config bits
     * @return True if successful else false.
     */
    public boolean showConfigMemory(long startAddr, long endAddr) {
        boolean retVal = true;
        boolean addressDisplay = false;
        String dataDisplayOnRow = "";
        String AlldataDisplayOnRow = "";

        // Rebuilds the config words and then overlays live values, so the printed values come from
        // the memory model over getConfigSize bytes from getConfigStart.
        initConfigWordsXML();
        // m_Words is null only while initConfigWordsXML has never got past its config and device
        // checks.
        if (m_Words == null) {
            return false;
        }
        updateSettings(deviceInfo.getConfigStart(), deviceInfo.getConfigSize());
        String StringToDisplay[] = new String[7];
        Vector<ConfigField> FieldCurWord = null;

        // The console receives one line: the address of the first word that has a visible field,
        // then the value of each such word. Words at A0 and A1 holding 3F and FF print A0  3F  FF.
        for (int q = 0; q < m_Words.size(); q++) {
            ConfigWord curWord = m_Words.get(q);
            FieldCurWord = curWord.m_Field;

            for (int qs = 0; qs < FieldCurWord.size(); qs++) {
                StringToDisplay = new String[7];
                if (qs == 0) {
                    StringToDisplay[0] = Long.toHexString(curWord.address).toUpperCase();
                    StringToDisplay[1] = curWord.ConfigWordName.toUpperCase();
                    StringToDisplay[2] = Long.toHexString(curWord.defaultValue).toUpperCase();
                } else {
                    StringToDisplay[0] = "";
                    StringToDisplay[1] = "";
                    StringToDisplay[2] = "";
                }
                StringToDisplay[3] = FieldCurWord.get(qs).FieldName;
               StringToDisplay[4] = FieldCurWord.get(qs).CurrentOptionName;
               StringToDisplay[5] = FieldCurWord.get(qs).FieldCategory;
               StringToDisplay[6] = FieldCurWord.get(qs).CurrentSettingDesc;

                if (!addressDisplay) {
                    AlldataDisplayOnRow = StringToDisplay[0] + "  ";
                    addressDisplay = true;
                }
                // Rows after the first in a word have an empty value cell, so the trim check adds
                // each word's value once; words with no visible fields add nothing.
                dataDisplayOnRow = StringToDisplay[2] + "  ";
                if (dataDisplayOnRow.trim().length() != 0) {
                    AlldataDisplayOnRow += dataDisplayOnRow;
                }
            }
        }
        ipeNotify.setMessageNotification(AlldataDisplayOnRow);
        return retVal;
    }

    /**
     * Shows the flash data image as 16 one-byte columns labelled 0 to F, with six-digit row
     * addresses stepping by 16; startAddr and endAddr do not limit the rows.
     */
    public boolean showFlashData(long startAddr, long endAddr) {
        boolean retVal = true;
        long dat = 0;
        int count = 0;
        String s = "";
        String UserIDtoDisplay = "";
        String dataDisplayOnRow = "";

        int cou = 0;
        String s1 = null;

        String labelString[] = {"Address", "0", "1", "2", "3", "4", "5", "6", "7", "8",
            "9", "A", "B", "C", "D", "E", "F"};

        // The buffer is sized from the device array and filled only when both the flash flag and
        // the flash range flag are set.
        sharedData.setFlashBytes(deviceInfo.getFlashMemoryData().length);

        if (deviceInfo.isFlashData() && deviceInfo.getFlashDataRange()) {
            sharedData.setFlashBytes(deviceInfo.getFlashMemoryData());
        }

        int il, jl;
        // Only whole 16-byte blocks become rows, so a trailing partial block is not shown: 40
        // bytes give 2 rows.
        long p = deviceInfo.getFlashMemoryData().length / 16;
        byte[] eeB = deviceInfo.getFlashMemoryData();
        // Requires an assembly session, which is used here without a null check.
        FamilyDefinitions.Family family = sharedData.getAssemblySession().GetDevice().getFamily();

        Memory = new String[(int) p + 1][17];
        Memory[0] = labelString;
        for (il = 0; il < p; il++) {//row
            jl = 0;
            String buff1[] = new String[17];
            buff1[0] = String.format("%06X", (il * 16));
            int jlp = 0;
            for (jlp = 1; jlp <= 16; jlp++) {//coloumn

                dat = sharedData.getByteasInt(eeB[count]);
                s = String.format("%02X", dat);

                buff1[jlp] = s;
                count += 1;
            }//End of for loop
            dataDisplayOnRow = "";
            int localLoop = 0;
            for (localLoop = 0; localLoop < buff1.length; localLoop++) {
                dataDisplayOnRow = dataDisplayOnRow + buff1[localLoop] + "  ";
            }
            // The row text is built in both modes but printed only outside UI mode; in UI mode the
            // cell array itself becomes the table row.
            if (sharedData.getUIMode()) {
                Memory[il + 1] = buff1;
            } else {
                ipeNotify.setMessageNotification(dataDisplayOnRow);
            }
        }

        return retVal;
    }

    /**
     * This routine displays Data Flash memory
     * @param startAddr  Start address
     * @param endAddr  End address of data memory
     * @return Return true if sucessful else false
     */
    public boolean showDataFlash(long startAddr, long endAddr) {
        boolean retVal = true;
        long dat = 0;
        int count = 0;
        String s = "";
        String UserIDtoDisplay = "";
        String dataDisplayOnRow = "";

        int cou = 0;
        String s1 = null;

        String labelString[] = {"Address", "0", "1", "2", "3", "4", "5", "6", "7"};

        // Same sizing and flag rule as showFlashData, applied to the data flash array.
        sharedData.setFlashBytes(deviceInfo.getDataFlashMemory().length);

        if (deviceInfo.isDataFlash() && deviceInfo.getDataFlashRange()) {
            sharedData.setFlashBytes(deviceInfo.getDataFlashMemory());
        }

        int il, jl;
        // Each row holds eight 16-bit words read little-endian with byte count + 1 high, 16 bytes
        // per row, and only whole rows are shown.
        long p = deviceInfo.getDataFlashMemory().length / 16;
        byte[] eeB = deviceInfo.getDataFlashMemory();
        FamilyDefinitions.Family family = sharedData.getAssemblySession().GetDevice().getFamily();

        Memory = new String[(int) p + 1][9]; //0-7 coloumn
        Memory[0] = labelString;

        for (il = 0; il < p; il++) {//row
            jl = 0;
            String buff1[] = new String[9];
            // The label counts words, not bytes: row 2 is labelled 010 (2 * 8 = 16), in three hex
            // digits.
            buff1[0] = String.format("%03X", (il * 8));
            int jlp = 0;
            for (jlp = 1; jlp <= 8; jlp++) {//coloumn
                dat = sharedData.getMSBLSB_Integer(eeB[count+1], eeB[count]);
                s = String.format("%04X", dat).toUpperCase();

                buff1[jlp] = s.toUpperCase();
                count += 2;
            }//End of for loop
            dataDisplayOnRow = "";
            int localLoop = 0;
            for (localLoop = 0; localLoop < buff1.length; localLoop++) {
                dataDisplayOnRow = dataDisplayOnRow + buff1[localLoop] + "  ";
            }
            if (sharedData.getUIMode()) {
                Memory[il + 1] = buff1;
            } else {
                ipeNotify.setMessageNotification(dataDisplayOnRow);
            }
        }

        return retVal;
    }

    /**
     * This routine displays Boot Flash Data memory between start and end addresses on to console window
     * @param StartAddress  Start address of data memory
     * @param EndAddress   End address of data memory
     * @return Return true if sucessful else false
     */
    public boolean showBootFlashData(long startAddr, long endAddr) {
        boolean retVal = true;
        int addrInc = 0;
        int numberOfColumns = 0;
        int count = 0;
        String s = "";
        String dataDisplayOnRow = "";
        int bytesPerWord = 0;


        // Without a session, on SEE devices or with an unknown word size, the column count stays
        // 0, so rows carry only a label.
        if ((sharedData.getAssemblySession()!= null) && (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)) {
            bytesPerWord = deviceInfo.getBytesPerWord();
            if (bytesPerWord != -1) {
                addrInc = deviceInfo.getAddrInc();
                numberOfColumns = 16 / bytesPerWord;
            }
        }

        String[] labelString = new String[numberOfColumns + 1];
        labelString[0] = "Address";
        for (int m = 1; m < ((numberOfColumns) + 1); m++) {
            labelString[m] = Long.toHexString(addrInc * (m - 1)).toUpperCase();
        }

        sharedData.setBootFlashBytes(deviceInfo.getBootMemInBytes());

        // Boot bytes are loaded into SharedData under the program memory flag, after sizing from
        // the boot byte count.
        if (deviceInfo.isProgramMemory()) {
            sharedData.setBootFlashBytes(deviceInfo.getBootMemData());
        }
        byte[] boot = deviceInfo.getBootMemData();

        long totBoot = deviceInfo.getBootMemInBytes();
        // The row count is boot bytes / 16, truncated, and each cell is a full 32-bit
        // little-endian word in eight digits.
        totBoot /= 16;

        Memory = new String[(int) totBoot + 1][numberOfColumns + 1];
        Memory[0] = labelString;
        for (int ilp = 0; ilp < totBoot; ilp++) {//row
            String buff1[] = new String[numberOfColumns + 1];
            int jlp = 0;
            String tempS;
            String tempP;
            // The label is a fixed base plus the row offset, always split with an underscore in
            // both UI and console mode: row 2 with 4 columns and increment 4 adds 0x20.
            buff1[0] = String.format("%08X", Long.valueOf("1FC00000", 16) + ilp * numberOfColumns * addrInc);
            tempS = buff1[0].substring(4).toUpperCase();
            tempP = buff1[0].substring(0, 4).toUpperCase();
            buff1[0] = String.format("%s_%s", tempP, tempS);

            for (jlp = 1; jlp <= numberOfColumns; jlp++) {//coloumn
                long dat = sharedData.getMSBLSB32(boot[count + 3], boot[count + 2], boot[count + 1], boot[count]);
                s = String.format("%08X", dat);

                buff1[jlp] = s;
                count += 4;
            }//End of for loop

            dataDisplayOnRow = "";
            int localLoop = 0;
            for (localLoop = 0; localLoop < buff1.length; localLoop++) {
                dataDisplayOnRow = dataDisplayOnRow + buff1[localLoop] + "  ";
            }

            if (sharedData.getUIMode()) {
                Memory[ilp + 1] = buff1;
            } else {
                ipeNotify.setMessageNotification(dataDisplayOnRow);
            }
        }

        return retVal;
    }

    /**
     * This routine displays Auxiliary Flash Data memory between start and end addresses on to console window
     * @param StartAddress  Start address of data memory
     * @param EndAddress   End address of data memory
     * @return Return true if sucessful else false
     */
    public boolean showAuxiliaryData(long startAddr, long endAddr) {
        boolean retVal = true;
        int addrInc = 0;
        int numberOfColumns = 0;
        int count = 0;
        String s = "";
        String dataDisplayOnRow = "";
        int bytesPerWord = 0;

        if ((sharedData.getAssemblySession()!= null) && (sharedData.getAssemblySession().GetDevice().getFamily().compareTo(FamilyDefinitions.Family.SEE) != 0)) {
            bytesPerWord = deviceInfo.getBytesPerWord();
            if (bytesPerWord != -1) {
                addrInc = deviceInfo.getAddrInc();
                numberOfColumns = 16 / bytesPerWord;
            }
        }

        String[] labelString = new String[numberOfColumns + 1];
        labelString[0] = "Address";
        for (int m = 1; m < ((numberOfColumns) + 1); m++) {
            labelString[m] = Long.toHexString(addrInc * (m - 1)).toUpperCase();
        }

        // The auxiliary buffer is sized from the total byte count and filled only when program
        // memory is selected.
        sharedData.setAuxMemBytes(deviceInfo.getAuxMemTotalMemoryInBytes());

        if (deviceInfo.isProgramMemory()) {
            sharedData.setAuxMemBytes(deviceInfo.getAuxMemData());
        }

        byte[] auxData = deviceInfo.getAuxMemData();

        // The total is doubled before being split into 16-byte rows: 0x800 bytes give 0x1000 / 16
        // = 256 rows.
        long tota = deviceInfo.getAuxMemTotalMemoryInBytes() * 2;
        int countaux = 0;
        long dataux = 0;

        tota /= 16;

        Memory = new String[(int) tota + 1][numberOfColumns + 1];
        Memory[0] = labelString;

        for (int ilp = 0; ilp < tota; ilp++) {//row
            String buffaux[] = new String[numberOfColumns + 1];
            int jlp = 0;
            // Labels start at the device's auxMemBeginAddr and step by columns times increment.
            buffaux[0] = String.format("%06X", ilp * numberOfColumns * addrInc + deviceInfo.auxMemBeginAddr);

            for (jlp = 1; jlp <= numberOfColumns; jlp++) {//coloumn
                // Cells are 4-byte little-endian words cut to their low six hex digits, as in the
                // program memory view.
                dataux = sharedData.getMSBLSB32(auxData[countaux + 3], auxData[countaux + 2], auxData[countaux + 1], auxData[countaux]);
                String saux = String.format("%1$06X", dataux);
                if (saux.length() > 6) {
                    saux = saux.substring(saux.length() - 6, saux.length());
                }
                buffaux[jlp] = saux;
                countaux += 4;
            }//End of for loop

            dataDisplayOnRow = "";
            int localLoop = 0;
            for (localLoop = 0; localLoop < buffaux.length; localLoop++) {
                dataDisplayOnRow = dataDisplayOnRow + buffaux[localLoop] + "  ";
            }

            if (sharedData.getUIMode()) {
                Memory[ilp + 1] = buffaux;
            } else {
                ipeNotify.setMessageNotification(dataDisplayOnRow);
            }
        }
        return retVal;
    }
}
