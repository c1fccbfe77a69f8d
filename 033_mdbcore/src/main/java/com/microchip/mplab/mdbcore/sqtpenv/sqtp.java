/*
 * Loads one record from an SQTP file, written as Intel HEX text, into the device memory held by
 * CommonAssemblyData. LoadSQTP opens the file and uses isValidFile to check that it ends in the
 * end-of-file record. It then reads lines through readLinefromFile, parses each into the shared
 * LineInfo with setVariables, and decides from the address whether the bytes go to user ID, PIC32
 * configuration, EEPROM or program memory. The written memory object is handed back to
 * CommonAssemblyData, and the loaded address, region and data are kept for callers. isUserIDFile
 * reuses the same parser and range tests without writing anything.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.openide.util.Exceptions;

public class sqtp {

    /**
     * Opened by LoadSQTP and shared with readLinefromFile and isValidFile, both of which advance
     * its position.
     */
    private RandomAccessFile rSQTP = null;
    /**
     * A single record buffer reused by every parse, including isUserIDFile, so each call
     * overwrites the previous record.
     */
    private LineInfo li = new LineInfo();
    private Assembly assembly;
    private CommonAssemblyData deviceInfo;
    private xPIC picdevicedb;
    /**
     * Set to the path only after it passes isValidFile, with the card placeholder already replaced
     * by the user home.
     */
    public String SQTPFile = null;
    /** Keeps PIC32 data in file order instead of swapping its 16-bit halves. */
    boolean loadLikeMPLAB8 = false;
    /** Address, memory region and data of the record last loaded. */
    Long loadedAddress = null;
    String loadedMemType = null;
    String loadedData = null;

    sqtp(CommonAssemblyData commonData) {
        deviceInfo = commonData;
        picdevicedb = deviceInfo.getDevice();
        assembly = deviceInfo.getAssembly();
    }

    /**
     * Reverses the byte order of li.data: "A1B2C3" with NoOfBytes "03" becomes "C3B2A1". data must
     * hold at least NoOfBytes pairs.
     */
    private void alignBytes() {
        String da = li.data;
        li.data = "";
        int siz = Integer.parseInt(li.NoOfBytes);
        String[] t = new String[siz];
        for (int y = 0; y < siz; y++) {
            t[y] = da.substring(0, 2);
            da = da.substring(2, da.length());
        }
        for (int m = siz - 1; m >= 0; m--) {
            li.data = li.data.concat(t[m]);
        }
    }

    /**
     * Swaps the two 4-character halves of the first 8 hex characters, e.g. "11223344" becomes
     * "33441122"; shorter input throws.
     */
    private String getSwapped(String string) {
        String f = string.substring(0, 4);
        String f1 = string.substring(4, 8);
        return f1.concat(f);
    }

    private void closeFile() {
        try {
            rSQTP.close();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Fields of one Intel HEX record kept as hex text, filled by setVariables from LineOfSQTPfile.
     */
    public class LineInfo {

        public String NoOfBytes = null;
        public String address = null;
        public String recordType = null;
        public String data = null;
        public String checksum = null;
        public String LineOfSQTPfile = null;

        LineInfo() {
        }
    }

    public LineInfo getNewLineInfo() {
        return new LineInfo();
    }

    /**
     * Writes at most the first data record. It also returns SUCCESS when the address matches no
     * enabled region, in which case nothing is written.
     */
    public SQTPEnvironment.SQTPError LoadSQTP(String path) {
        File SQTPfile = null;
        if (path.contains(";")) {
            SQTPfile = new File(path.split(";")[0]);
        } else {
            // Without a copy pair, backslashes become forward slashes and the "MPLAB PM3 Card"
            // prefix is mapped to the user home.
            if (path.contains("MPLAB PM3 Card")) {
                path = path.replace("\\", "/");
                path = path.replace("MPLAB PM3 Card", System.getProperty("user.home"));
            }
            SQTPfile = new File(path);
        }
        try {
            rSQTP = new RandomAccessFile(SQTPfile, "r");
        } catch (FileNotFoundException ex) {
            return SQTPEnvironment.SQTPError.NO_FILE_FOUND;
        }
        if (isValidFile()) {
            SQTPFile = path;
            try {
                rSQTP.seek(0);
            } catch (IOException ex) {
                closeFile();
                return SQTPEnvironment.SQTPError.OTHER_ERROR;
            }
            deviceInfo.getDeviceInfo();
            boolean variablesSet = false;
            // readLinefromFile runs before variablesSet is tested, so one more line is consumed
            // after the record is handled; the loop also ends at the end-of-file record or on a
            // read error.
            while (readLinefromFile() && !variablesSet) {

                if (setVariables()) {
                    variablesSet = true; /*stops the loop after this record*/
                    PhysicalMemory eem = null;
                    String addrs = "";
                    // An extended linear address record supplies the upper 16 bits: data "1D00"
                    // followed by a data record at "0010" gives the address "1D000010". Lines
                    // without ':' are skipped while the data record is sought.
                    if (li.recordType.equals("04")) {
                        addrs = li.data;
                        readLinefromFile();
                        while (!setVariables()) {
                            readLinefromFile();
                        }
                        li.address = addrs.concat(li.address);
                    } else {
                        addrs = li.address;
                    }
                    String[] g = new String[li.data.length() / 2];

                    String remainingData = li.data;
                    String dummyadrs = addrs.concat(li.address);
                    long dem = Long.valueOf(li.address, 16);
                    long offset_addrs = 0;
                    boolean userID = false;
                    int bytinWord = (int) (picdevicedb.getMemTraits().getUserIDWordTraits().getWordSize());

                    // The user ID range matches either as given or scaled by the word size, so
                    // with range 8..11 and word size 2, addresses 8..11 and 16..22 both match. The
                    // PIC32 DCR test below works the same way with the config word size.
                    if (deviceInfo.isUserID() && ((dem >= picdevicedb.getUserIDRange().first && dem <= picdevicedb.getUserIDRange().second)
                            || (dem >= picdevicedb.getUserIDRange().first * bytinWord && dem <= picdevicedb.getUserIDRange().second * bytinWord))) {

                        eem = deviceInfo.getIDMem();
                        userID = true;
                        loadedMemType = "User ID";
                    } else if (picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32
                            && ((dem >= picdevicedb.getDCRRange().first && dem <= picdevicedb.getDCRRange().second)
                            || (dem >= picdevicedb.getDCRRange().first * picdevicedb.getMemTraits().getConfigFuseWordTraits().getWordSize()
                            && dem <= picdevicedb.getDCRRange().second * picdevicedb.getMemTraits().getConfigFuseWordTraits().getWordSize()))) {
                        eem = deviceInfo.getConfigMem();
                        userID = true;
                        loadedMemType = "Configuration";
                    } else if (picdevicedb.hasEEData()) {
                        eem = deviceInfo.getEEMemory();
                        offset_addrs = deviceInfo.getEEstart_notMagic();
                    }
                    loadedAddress = dem;
                    loadedData = li.data;
                    // For a user ID or DCR hit, offset_addrs is 0, so only the EE end bound
                    // applies and those bytes are also written through eem here.
                    if (offset_addrs <= dem && dem <= deviceInfo.getEEMemEndAddrs() && deviceInfo.isEEMemory()) {
                        if (!userID) loadedMemType = "EEPROM";
                        deviceInfo.getEEmemoryRange(); /*set the ee range*/
                        if (deviceInfo.isEEMemory() || deviceInfo.isUserID()) {

                            byte[] beem = new byte[li.data.length() / 2];
                            FamilyDefinitions.Family p = assembly.GetDevice().getFamily();
                            // PIC18 and Midrange write at the address relative to the EE start,
                            // e.g. dem 0xF00010 with start 0xF00000 gives 0x10; other families
                            // first try the absolute address.
                            if (p == FamilyDefinitions.Family.PIC18 || p == FamilyDefinitions.Family.Midrange) {
                                dummyadrs = Long.toString(dem - offset_addrs, 16);
                            } else {
                                dummyadrs = Long.toString(dem, 16);
                            }
                            // The loop runs over every character index but acts only while hex
                            // remains, so "0A1B" yields bytes 0x0A and 0x1B and the later indexes
                            // do nothing.
                            for (int i = 0; i < li.data.length(); i++) {
                                if (!remainingData.equalsIgnoreCase("")) {
                                    g[i] = remainingData.substring(0, 2);
                                    int y = Integer.valueOf(g[i], 16);
                                    beem[i] = (byte) y;
                                    remainingData = remainingData.substring(2, remainingData.length());
                                }
                            }
                            // A write count of 0 or less at the first address triggers a retry
                            // with offset_addrs added; only when both writes fail is the file
                            // closed and INVALID_FOR_THIS_DEVICE returned.
                            if ((eem.Write(Long.valueOf(dummyadrs, 16), (long) beem.length, beem) <= 0) && (eem.Write(Long.valueOf(dummyadrs, 16) + offset_addrs, (long) beem.length, beem)) <= 0) {
                                closeFile();
                                return SQTPEnvironment.SQTPError.INVALID_FOR_THIS_DEVICE;
                            }
                            if (userID) {
                                deviceInfo.setIDMem(eem);
                            } else {
                                deviceInfo.setEEMemory(eem);
                            }

                        }
                    } else {
                        if (deviceInfo.isProgramMemory() || userID) {
                            if (!userID) loadedMemType = "Program Memory";
                            long l = 0;
                            boolean filter_UserID_pic32 = false;
                            int bytesPerWord = deviceInfo.getBytesPerWord();
                            PhysicalMemory pm = deviceInfo.getProgramMemory();
                            // User ID data goes to ID memory with the user ID word size; a PIC32
                            // DCR hit goes to configuration memory with the config word size and
                            // is merged below.
                            if (userID && deviceInfo.isUserID()) {
                                pm = deviceInfo.getIDMem();
                                bytesPerWord = (int) picdevicedb.getMemTraits().getUserIDWordTraits().getWordSize();

                            } else if (userID && picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32) {
                                pm = deviceInfo.getConfigMem();
                                filter_UserID_pic32 = true;
                                bytesPerWord = (int) picdevicedb.getMemTraits().getConfigFuseWordTraits().getWordSize();
                            }
                            // If the record reached after an extended address record is again an
                            // extended address record, the address is combined once more in the
                            // same way.
                            if (li.recordType.equals("04")) {
                                addrs = li.data;
                                readLinefromFile();
                                while (!setVariables()) {
                                    readLinefromFile();
                                }
                                li.address = addrs.concat(li.address);
                            }
                            // Converts the byte address to a word address, e.g. 0x1000 with 2
                            // bytes per word gives 0x800.
                            l = (Long.valueOf(li.address, 16) / bytesPerWord);
                            g = new String[li.data.length() / 2];
                            byte[] byt = new byte[li.data.length() / 2];
                            remainingData = li.data;
                            // PIC32 data swaps 16-bit halves within each 32-bit word; a
                            // trailing partial word is kept as is.
                            if (assembly.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32 && !loadLikeMPLAB8) {
                                int k = remainingData.length();
                                String swapped = "";
                                int n = 0;
                                for (; n + 8 <= k; n += 8) {
                                    swapped = swapped.concat(getSwapped(remainingData.substring(n, n + 8)));
                                }
                                remainingData = swapped.concat(remainingData.substring(n));
                            }
                            for (int i = 0; i < li.data.length(); i++) {
                                if (!remainingData.equalsIgnoreCase("")) {
                                    g[i] = remainingData.substring(0, 2);
                                    int y = Integer.valueOf(g[i], 16);
                                    byt[i] = (byte) y;
                                    remainingData = remainingData.substring(2, remainingData.length());
                                }
                            }
                            // Keeps the upper half already stored at the DCR start and moves
                            // record bytes 2 and 3 into the lower half: record {a,b,c,d} and
                            // stored {w,x,y,z} give {c,d,y,z}. The record must carry at least 4
                            // bytes.
                            if (filter_UserID_pic32) {
                                byte[] dat = new byte[4];
                                pm.Read(picdevicedb.getDCRRange().first, 4, dat);
                                byt[0] = byt[2];
                                byt[1] = byt[3];
                                byt[2] = dat[2];
                                byt[3] = dat[3];
                            }
                            // The memory written, even ID or configuration memory, is stored back
                            // through setProgramMemory.
                            if (pm.Write(l, (long) byt.length, byt) > 0) {
                                deviceInfo.setProgramMemory(pm);
                            } else {
                                closeFile();
                                return SQTPEnvironment.SQTPError.INVALID_FOR_THIS_DEVICE;
                            }

                        }
                    }
                }
            }
            // Closes the file on the normal path; each earlier return after opening closes it
            // through closeFile first.
            try {
                rSQTP.close();
            } catch (IOException ex) {
                return SQTPEnvironment.SQTPError.OTHER_ERROR;
            }
        } else {
            closeFile();
            return SQTPEnvironment.SQTPError.FILE_EXHAUSTED;
        }
        return SQTPEnvironment.SQTPError.SUCCESS;
    }

    /**
     * Tells whether the first unused data record of the SQTP file addresses the user ID area (or,
     * on PIC32, the DCR area), with the same range tests LoadSQTP uses. Nothing is written.
     */
    public boolean isUserIDFile(String path) {
        String upper = "";
        try (RandomAccessFile f = new RandomAccessFile(new File(path.contains(";") ? path.split(";")[0] : path), "r")) {
            String line;
            while ((line = f.readLine()) != null) {
                li.LineOfSQTPfile = line;
                if (!setVariables()) {
                    continue;
                }
                // upper stays empty until an extended address record appears, so earlier data
                // records are tested with their 16-bit address alone.
                if (li.recordType.equals("04")) {
                    upper = li.data;
                } else if (li.recordType.equals("00")) {
                    long dem = Long.valueOf(upper.concat(li.address), 16);
                    long bytinWord = picdevicedb.getMemTraits().getUserIDWordTraits().getWordSize();
                    if (deviceInfo.isUserID() && ((dem >= picdevicedb.getUserIDRange().first && dem <= picdevicedb.getUserIDRange().second)
                            || (dem >= picdevicedb.getUserIDRange().first * bytinWord && dem <= picdevicedb.getUserIDRange().second * bytinWord))) {
                        return true;
                    }
                    long cfgWord = picdevicedb.getMemTraits().getConfigFuseWordTraits().getWordSize();
                    // The first data record decides the result; a miss on both tests returns false
                    // without reading further.
                    return picdevicedb.getFamily() == FamilyDefinitions.Family.PIC32
                            && ((dem >= picdevicedb.getDCRRange().first && dem <= picdevicedb.getDCRRange().second)
                            || (dem >= picdevicedb.getDCRRange().first * cfgWord && dem <= picdevicedb.getDCRRange().second * cfgWord));
                } else if (li.recordType.equals("01")) {
                    break;
                }
            }
        } catch (IOException ex) {
            return false;
        }
        return false;
    }

    /**
     * Returns false on a read error or when the line holds the end-of-file record ":00000001FF";
     * in the second case the line still lands in li.
     */
    public boolean readLinefromFile() {
        boolean retVal = true;
        try {
            li.LineOfSQTPfile = rSQTP.readLine();
        } catch (IOException ex) {
            retVal = false;
            Exceptions.printStackTrace(ex);
        }
        if (li.LineOfSQTPfile.contains(":00000001FF")) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * The file is valid when it ends in the end-of-file record and some record precedes it. The
     * last 11 characters before any trailing whitespace, such as a line break, are compared.
     */
    private boolean isValidFile() {
        boolean retVal = true;
        long lengthOfFile = 0;
        String FirstLine = null;
        try {
            FirstLine = rSQTP.readLine();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        // The record type sits at characters 7-9 of ":LLAAAATT…". Only a first record of type 04
        // gets the tail check in this branch; a first record of any other type leaves retVal true.
        if (FirstLine.contains(":")) {
            String record = FirstLine.substring(7, 9);
            if (record.contentEquals("04")) {
                byte[] arra = null;
                try {
                    arra = new byte[(int) (rSQTP.length() - rSQTP.getFilePointer())];
                    rSQTP.readFully(arra);
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                int len = 11;
                String s = new String(arra);
                if (!s.equals(s.trim())) {
                    // Widens the tail to cover trailing whitespace: with "\r\n" after
                    // ":00000001FF", len becomes 13, so the tail is ":00000001FF\r\n".
                    len = 11 + s.length() - s.stripTrailing().length();
                }
                byte[] excludeLast11 = new byte[arra.length - len];
                System.arraycopy(arra, 0, excludeLast11, 0, excludeLast11.length);
                String s1 = new String(excludeLast11);

                if (s1.contains(":")) {
                    s1 = s1.trim();
                    s = s.substring(s.length() - len, s.length());
                    retVal = s.contains("00000001FF");
                } else {
                    retVal = false;
                }
            }
        } else {
            // A first line without ':' causes the whole file to be re-read from the start and
            // trimmed before the same tail test.
            try {
                rSQTP.seek(0);
                lengthOfFile = rSQTP.length();
            } catch (IOException ex) {
                retVal = false;
                Exceptions.printStackTrace(ex);
            }
            byte[] last11bytes = new byte[(int) lengthOfFile];
            try {
                rSQTP.read(last11bytes);
            } catch (IOException ex) {
                retVal = false;
                Exceptions.printStackTrace(ex);
            }
            String s = new String(last11bytes);
            s = s.trim();
            byte[] excludeLast11 = new byte[s.length() - 11];
            System.arraycopy(last11bytes, 0, excludeLast11, 0, excludeLast11.length);
            /*to know the above data is util line or not*/
            String s1 = new String(excludeLast11);
            if (s1.contains(":")) {
                s = s.substring(s.length() - 11, s.length()).trim();
                retVal = s.contains("00000001FF");
            } else {
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Splits a record by fixed positions, assuming ':' is its first character: ":020000041D00DD"
     * gives count "02", address "0000", type "04", data "1D00" and checksum "DD". A line with no
     * ':' returns false and leaves the fields of li unchanged.
     */
    private boolean setVariables() {
        boolean retVal = false;
        if (li.LineOfSQTPfile.contains(":")) {
            retVal = true;
            li.NoOfBytes = li.LineOfSQTPfile.substring(1, 3);
            li.address = li.LineOfSQTPfile.substring(3, 7);
            li.recordType = li.LineOfSQTPfile.substring(7, 9);
            li.data = li.LineOfSQTPfile.substring(9, li.LineOfSQTPfile.length() - 2);
            li.checksum = li.LineOfSQTPfile.substring(li.LineOfSQTPfile.length() - 2, li.LineOfSQTPfile.length());
        } else {
            retVal = false;
        }
        return retVal;
    }
}
