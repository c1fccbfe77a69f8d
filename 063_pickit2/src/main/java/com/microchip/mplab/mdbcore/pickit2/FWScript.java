/*
 * Loads the PICkit 2 script table from the newest PK2MPLAB_v*.dat resource found next to
 * PICKIT2.jar and answers per-part script and block-size queries for one processor. init(procName)
 * finds the file by name, then processDatFile reads the 24-byte file header, scans the 128-byte
 * part records until one matches the processor, and reopens the file to load every script header
 * and body into m_rawScripts. The getters turn a ScriptID or ExecScriptID into a zero-based index
 * through the 1-based script numbers in the matched part record, then return that script's bytes.
 * All state lives in the singleton from getInstance, so init must run before any getter, and
 * deInit drops that state.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;
import com.microchip.mplab.open.util.binaryconversion.MemberByteData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton holder of the parsed script file; it extends ByteDataClass for the byte extraction
 * helpers that the nested record classes call.
 */
public class FWScript extends ByteDataClass {

    /**
     * Set by init and cleared by deInit; the static name lookup and the record parsers log through
     * it, so they expect init to have set it.
     */
    private static Logger logger = null;

    /**
     * The single instance handed out by getInstance; its loaded state persists until deInit.
     */
    static private FWScript theOne = null;
    /**
     * One DeviceScript per script in the file, in file order, so a zero-based script number
     * indexes it directly.
     */
    private ArrayList<DeviceScript> m_rawScripts = null;
    /**
     * Regular expression handed to the document locator to select the script files by name.
     */
    static private final String REG_EXPR_FOR_DAT_FILES = "PK2MPLAB_v.*.dat";
    private String procName = null;
    /**
     * The matched part's record. The script numbers it holds are 1-based indices into
     * m_rawScripts.
     */
    private DevicePartParams m_PartParams = null;
    /**
     * The file header; it gives the record sizes and the part and script counts that drive both
     * passes over the file.
     */
    private DeviceFileParams m_DevFileParams = null;
    /**
     * Fallback block size that the two block-size getters return for memory types other than
     * program memory and EEPROM.
     */
    private static final int DEF_MEM_READ_BLOCK_SIZE = 1;
    private static final int DEF_MEM_WRITE_BLOCK_SIZE = 1;

    //----------------------------------------------------------------------------

    public static FWScript getInstance() {
        // Lazily creates the instance on first call, and every later call returns that same
        // object.
        if (theOne == null) {
            theOne = new FWScript();
        }
        return theOne;
    }

    //----------------------------------------------------------------------------

    public void init(String procName) throws PKException {
        // The logger must be set first, because the file lookup and the record parsers called
        // below log through it.
        logger = MPLABLogger.mplog;
        this.procName = procName;
        m_rawScripts = new ArrayList<DeviceScript>();
        // Any failure here (no file, size mismatch, unknown part, read error) propagates as a
        // PKException, and later getters then have no part record to read.
        processDatFile(getLatestDatFileName());
    }

    //----------------------------------------------------------------------------

    public void deInit() {
        // After this, the script and block-size getters have no part record or script list until
        // init runs again.
        logger = null;
        procName = null;
        m_PartParams = null;
        m_DevFileParams = null;
        if (m_rawScripts != null) {
            m_rawScripts.clear();
        }
        m_rawScripts = null;
    }

    //----------------------------------------------------------------------------

    private void readUntilWeGetIt(InputStream input, byte[] data) throws PKException {
        // Fills data completely, because one InputStream.read call may return fewer bytes than
        // asked for; each pass asks only for the bytes still missing and appends them at
        // readSoFar.
        boolean done = false;
        int needTotal = data.length;
        int readSoFar = 0;
        int needNextRead;
        int lastActualRead = 0;
        try {
            while (done == false) {
                needNextRead = needTotal - readSoFar;
                byte[] lastDataRead = new byte[needNextRead];
                // Returns the count actually read, which can be less than needNextRead; for
                // example, asking for 128 and getting 100 leaves 28 for the next pass.
                lastActualRead = input.read(lastDataRead);
                // At end of stream read returns -1, and the copy then throws; that exception lands
                // in the catch below.
                System.arraycopy(lastDataRead, 0, data, readSoFar, lastActualRead);
                readSoFar += lastActualRead;
                if (readSoFar >= needTotal) {
                    done = true;
                }
            }
        } catch (Exception ex) {
            // Any read or copy exception is rethrown as a PKException that carries the original
            // message.
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0006_FAILED_EXTERNAL_CALL,
                    "FWScript::readUntilWeGetIt exception", ex.getMessage());
        }
    }

    //----------------------------------------------------------------------------

    private void processDatFile(String datFileName) throws PKException {
        // The file starts with a fixed 24-byte header; its part-entry and script-header sizes are
        // checked against this code's record sizes before any record is parsed.
        m_DevFileParams = new DeviceFileParams();
        byte[] bufferDeviceFileParams = new byte[m_DevFileParams.ByteSize()];

        InputStream datFile = getLatestDatFile(datFileName);
        readUntilWeGetIt(datFile, bufferDeviceFileParams);
        m_DevFileParams.SetMemberByteData(bufferDeviceFileParams);
        DevicePartParams devicePartParams = new DevicePartParams();
        DeviceScriptsHeader deviceScriptsHeader = new DeviceScriptsHeader();

        // Rejects a file whose record sizes differ from the layouts parsed here, because a
        // mismatch would shift every later field.
        if (m_DevFileParams.getPartEntrySize() != devicePartParams.ByteSize()) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0037_PK2_SCRIPT_FILE_SIZE_MISMATCH, "DevicePartParams",
                    devicePartParams.ByteSize(), m_DevFileParams.getPartEntrySize());
        }
        if (m_DevFileParams.getScriptHeaderSize() != deviceScriptsHeader.ByteSize()) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0037_PK2_SCRIPT_FILE_SIZE_MISMATCH, "DeviceFileParams",
                    deviceScriptsHeader.ByteSize(), m_DevFileParams.getScriptHeaderSize());
        }
        String proc = procName;
        if (proc.equalsIgnoreCase("PIC16F639")) {
            proc = "PIC16F636"; // This is a special call because the PIC16F639 is not
            // in the .dat file it correlates the the PIC16F636, so search for that instead.
        }
        boolean found = false;
        // Reads part records one after another and stops at the first one whose trimmed name
        // equals proc, ignoring case, so the stream is left partway through the part table.
        for (int i = 0; i < m_DevFileParams.getNumberParts() && found ==false; i++) {
            byte[] bufferDevicePartParams = new byte[devicePartParams.ByteSize()];
            readUntilWeGetIt(datFile, bufferDevicePartParams);
            devicePartParams.SetMemberByteData(bufferDevicePartParams);

            // The same record object is refilled on each pass, so after a match m_PartParams holds
            // the matching part's values.
            m_PartParams = devicePartParams;
            if(proc.equalsIgnoreCase(devicePartParams.getPartNameAsString())){
                found = true;
            }
        }
        // If no record matched after numberParts reads, init fails and no scripts are loaded.
        if(!found){
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION,
                    "FWScript", "Didn't find the part");
        }
        try {
            datFile.close();
        } catch (IOException ex) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0006_FAILED_EXTERNAL_CALL,
                    "InputStream", "close");
        }

        // The file is opened again because the part scan stopped at the match and left the stream
        // at an unknown position; a fresh stream lets the script table be found by plain offset.
        datFile = getLatestDatFile(datFileName);
        // Scripts follow the header and every part record; for example, with 500 parts the offset
        // is 24 + 500 * 128 = 64024 bytes.
        long offsetToScripts = m_DevFileParams.ByteSize() + (m_DevFileParams.getNumberParts()
                * m_PartParams.ByteSize());
        try {
            // Moves the fresh stream past the header and part table so that the next read starts
            // on the first script header.
            datFile.skip(offsetToScripts);
        } catch (IOException ex) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0006_FAILED_EXTERNAL_CALL,
                    "InputStream", "skip");
        }

        // Each script is a 26-byte header followed by ScriptLength bytes of body, so a header must
        // be read before its body's size is known.
        for (int i = 0; i < m_DevFileParams.getNumberScripts() ; i++) {
            deviceScriptsHeader = new DeviceScriptsHeader();
            byte[] bufferDeviceScriptsHeader = new byte[deviceScriptsHeader.ByteSize()];
            readUntilWeGetIt(datFile, bufferDeviceScriptsHeader);
            deviceScriptsHeader.SetMemberByteData(bufferDeviceScriptsHeader);
            // The body length comes from the header just parsed; for example, a ScriptLength of 12
            // reads the next 12 bytes as this script's data.
            byte[] bufferDeviceScript = new byte[deviceScriptsHeader.getScriptLength()];
            readUntilWeGetIt(datFile, bufferDeviceScript);
            DeviceScript devScript = new DeviceScript();
            devScript.setData(bufferDeviceScript);
            devScript.setHeader(deviceScriptsHeader);
            // Scripts are appended in file order, so list position i holds the script with
            // zero-based number i.
            m_rawScripts.add(devScript);
        }
        try {
            datFile.close();
        } catch (IOException ex) {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0006_FAILED_EXTERNAL_CALL,
                    "InputStream", "close");
        }
    }


        //----------------------------------------------------------------------------

    public static String getLatestDatFileName() throws PKException {

        // Asks the locator for documents that match REG_EXPR_FOR_DAT_FILES alongside PICKIT2.jar.
        MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, null,
                REG_EXPR_FOR_DAT_FILES, "PICKIT2.jar", null);

        PKException ex = new PKException(PKException.PKExceptionType.IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE, "");
        String error = ex.getMessage();
        if (locator == null) {
            logger.log(Level.SEVERE, error);
            throw ex;
        }
        // No matching file ends the lookup with the same open-failure exception, logged as severe.
        ArrayList<String> datFiles = locator.findDocs();
        if (datFiles == null || datFiles.isEmpty()) {
            logger.log(Level.SEVERE, error);
            throw ex;
        }
        // Sorts the names by descending string order, so the greatest name under String comparison
        // is taken as the newest file.
        Collections.sort(datFiles, Collections.reverseOrder());

        String jarName = datFiles.get(0);


        // The name that is returned appears to have the pathname
        // leading up to the Jar file, so strip all of that off
        if(jarName.contains("!")) {
            // Keeps only the text after the first '!'; for example, "x/PICKIT2.jar!/dir/a.dat"
            // becomes "/dir/a.dat", which getLatestDatFile then passes to the locator.
            jarName = jarName.substring(jarName.indexOf("!") + 1);
        }
        return jarName;
    }

    //----------------------------------------------------------------------------

    private InputStream getLatestDatFile(String jarName) throws PKException {

        // Here the name is passed as the document to locate, unlike the regular-expression lookup
        // in getLatestDatFileName.
        MPLABDocumentLocator locator = new MPLABDocumentLocator(null, null, jarName, null,
                "PICKIT2.jar", null);

        PKException exNoName = new PKException(PKException.PKExceptionType.IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE, "");
        PKException exName = new PKException(PKException.PKExceptionType.IDS_STR_ERR0036_FAILED_TO_OPEN_PK2_SCRIPT_FILE, jarName);
        String error = exNoName.getMessage();

        if (locator == null) {
            logger.log(Level.SEVERE, exNoName.getMessage());
            throw exNoName;
        }

        // A null stream means the named file could not be opened; that exception carries the name,
        // which helps tell which file was missing.
        InputStream res = locator.locateDoc();
        error = exName.getMessage();
        if (res == null) {
            logger.log(Level.SEVERE, error);
            throw exName;
        }

        return res;
    }

    //----------------------------------------------------------------------------

    public enum ScriptID {

        /**
         * Logical script slots; each constant's byte value is its slot position, and getScriptNum
         * maps each slot to a field of the part record.
         */
        SID_PROG_ENTRY((byte) 0x00),
        SID_PROG_EXIT((byte) 0x01),
        SID_READ_DEV_ID((byte) 0x02),
        SID_CHIP_ERASE((byte) 0x03),
        SID_PROG_MEM_WR_PREP((byte) 0x04),
        SID_PROG_MEM_WR((byte) 0x05),
        SID_PROG_MEM_RD((byte) 0x06),
        SID_PROG_MEM_ADDR_SET((byte) 0x07),
        SID_EEDATA_MEM_WR_PREP((byte) 0x08),
        SID_EEDATA_MEM_WR((byte) 0x09),
        SID_EEDATA_MEM_RD_PREP((byte) 0x0A),
        SID_EEDATA_MEM_RD((byte) 0x0B),
        SID_USERID_MEM_WR((byte) 0x0C),
        SID_USERID_MEM_RD((byte) 0x0D),
        SID_CONFIG_MEM_WR_PREP((byte) 0x0E),
        SID_CONFIG_MEM_WR((byte) 0x0F),
        SID_CONFIG_MEM_RD((byte) 0x10),
        SID_DEBUG_STATUS((byte) 0x11),
        SID_DEBUG_HALT((byte) 0x12),
        SID_DEBUG_DE_VERSION((byte) 0x13),
        SID_DEBUG_VECTOR_MEM_WR((byte) 0x14),
        SID_DEBUG_VECTOR_MEM_RD((byte) 0x15),
        SID_DEBUG_FILE_WR((byte) 0x16),
        SID_DEBUG_FILE_RD((byte) 0x17),
        SID_SINGLE_STEP((byte) 0x18),
        SID_RUN((byte) 0x19),
        SID_HALT((byte) 0x1A),
        SID_ROW_ERASE((byte) 0x1B),
        SID_DEBUG_EMUL_WR((byte) 0x1C),
        SID_DEBUG_EMUL_RD((byte) 0x1D),
        SID_SIZE((byte) 0x1E),
        /**
         * As a byte, 0xFF is -1, so it is below SID_SIZE and getScriptNum returns -1 for it
         * instead of throwing.
         */
        SID_NONE((byte) 0xFF);

        private ScriptID(byte value) {
            this.value = value;
        }
        private byte value;

        public byte getValue() {
            return value;
        }

    };

    //----------------------------------------------------------------------------

    public String getScriptName(ScriptID SID) throws PKException {
        // Looks up the index through getScriptNum and reads the name from that script's header,
        // returning null when the index falls outside the range checked here.
        String res = null;
        int SN = getScriptNum(SID);
        if ((SN > 0) && (SN <= m_DevFileParams.getNumberScripts())) {
            res = m_rawScripts.get(SN).getHeader().getScriptNameAsString();
        }
        return res;
    }

    //----------------------------------------------------------------------------
    // Maps a script ID to its zero-based index in the loaded script table.

    public int getScriptNum(ScriptID SID) throws PKException {
        // Starts at -1, the byte value of SID_NONE, which stays the result for any ID the switch
        // does not handle.
        int SN = ScriptID.SID_NONE.getValue();
        // Only SID_SIZE fails this test; every other constant, including SID_NONE at -1, has a
        // value below 0x1E.
        if (SID.getValue() < ScriptID.SID_SIZE.getValue()) {
            switch (SID) {
                // Each part-record field holds a 1-based script number, with 0 meaning none;
                // subtracting 1 gives the list index, so 5 becomes 4 and 0 becomes -1.
                case SID_PROG_ENTRY:
                    SN = m_PartParams.ProgEntryScript - 1;
                    break;
                case SID_PROG_EXIT:
                    SN = m_PartParams.ProgExitScript - 1;
                    break;
                case SID_READ_DEV_ID:
                    SN = m_PartParams.ReadDevIDScript - 1;
                    break;
                case SID_CHIP_ERASE:
                    SN = m_PartParams.ChipEraseScript - 1;
                    break;
                case SID_PROG_MEM_WR_PREP:
                    SN = m_PartParams.ProgMemWrPrepScript - 1;
                    break;
                case SID_PROG_MEM_WR:
                    SN = m_PartParams.ProgMemWrScript - 1;
                    break;
                case SID_PROG_MEM_RD:
                    SN = m_PartParams.ProgMemRdScript - 1;
                    break;
                case SID_PROG_MEM_ADDR_SET:
                    SN = m_PartParams.ProgMemAddrSetScript - 1;
                    break;
                case SID_EEDATA_MEM_WR_PREP:
                    SN = m_PartParams.EEWrPrepScript - 1;
                    break;
                case SID_EEDATA_MEM_WR:
                    SN = m_PartParams.EEWrScript - 1;
                    break;
                case SID_EEDATA_MEM_RD_PREP:
                    SN = m_PartParams.EERdPrepScript - 1;
                    break;
                case SID_EEDATA_MEM_RD:
                    SN = m_PartParams.EERdScript - 1;
                    break;
                case SID_USERID_MEM_WR:
                    SN = m_PartParams.UserIDWrScript - 1;
                    break;
                case SID_USERID_MEM_RD:
                    SN = m_PartParams.UserIDRdScript - 1;
                    break;
                case SID_CONFIG_MEM_WR_PREP:
                    SN = m_PartParams.ConfigWrPrepScript - 1;
                    break;
                case SID_CONFIG_MEM_WR:
                    SN = m_PartParams.ConfigWrScript - 1;
                    break;
                case SID_CONFIG_MEM_RD:
                    SN = m_PartParams.ConfigRdScript - 1;
                    break;
                case SID_DEBUG_STATUS:
                    SN = m_PartParams.DebugStatusScript - 1;
                    break;
                case SID_DEBUG_HALT:
                    SN = m_PartParams.DebugHaltScript - 1;
                    break;
                case SID_DEBUG_DE_VERSION:
                    SN = m_PartParams.DebugReadExecVerScript - 1;
                    break;
                case SID_DEBUG_VECTOR_MEM_WR:
                    SN = m_PartParams.DebugVectorWrScript - 1;
                    break;
                case SID_DEBUG_VECTOR_MEM_RD:
                    SN = m_PartParams.DebugVectorRdScript - 1;
                    break;
                case SID_DEBUG_FILE_WR:
                    SN = m_PartParams.DebugBulkWrDataScript - 1;
                    break;
                case SID_DEBUG_FILE_RD:
                    SN = m_PartParams.DebugBulkRdDataScript - 1;
                    break;
                case SID_SINGLE_STEP:
                    SN = m_PartParams.DebugSingleStepScript - 1;
                    break;
                case SID_RUN:
                    SN = m_PartParams.DebugRunScript - 1;
                    break;
                // SID_HALT and SID_DEBUG_HALT both map to the DebugHaltScript field, so they
                // return the same index.
                case SID_HALT:
                    SN = m_PartParams.DebugHaltScript - 1;
                    break;
                case SID_ROW_ERASE:
                    SN = m_PartParams.DebugRowEraseScript - 1;
                    break;
                case SID_DEBUG_EMUL_WR:
                    SN = m_PartParams.DebugBulkWrEmulScript - 1;
                    break;
                case SID_DEBUG_EMUL_RD:
                    SN = m_PartParams.DebugBulkRdEmulScript - 1;
                    break;
                // SID_NONE reaches this branch and keeps SN at -1.
                default:
                    break;
            }
        } else {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
                    "GetScriptNumber", "SID");
        }
        return SN;
    }

    //----------------------------------------------------------------------------

    public byte[] getScript(ScriptID SID) throws PKException {
        // A negative index such as -1, from a part field of 0 or from SID_NONE, fails the check
        // and yields null, so callers must handle a missing script.
        byte[] res = null;
        int SN = getScriptNum(SID);
        if ((SN >= 0) && (SN <= m_DevFileParams.getNumberScripts())) {
            res = m_rawScripts.get(SN).getData();
        }
        return res;
    }

    //----------------------------------------------------------------------------
    public enum ExecScriptID {

        /**
         * Secondary script slots, resolved by getExecScriptNum; values below ESID_SIZE are valid,
         * and ESID_NONE becomes -1 as a byte.
         */
        ESID_CHIP_ERASE_PREP((byte) 0x00),
        ESID_USERID_RD_PREP((byte) 0x01),
        ESID_USERID_WR_PREP((byte) 0x02),
        ESID_EE_ROW_ERASE((byte) 0x03),
        ESID_CONFIG_MEM_ERASE((byte) 0x04),
        ESID_SIZE((byte) 0x05),
        ESID_NONE((byte) 0xFF);

        private ExecScriptID(byte value) {
            this.value = value;
        }
        private byte value;

        public byte getValue() {
            return value;
        }

    };

    //----------------------------------------------------------------------------

    public int getExecScriptNum(ExecScriptID ESID) throws PKException {
        // Starts at -1, the byte value of ESID_NONE, which stays the result for ESID_NONE through
        // the default branch.
        int ESN = ExecScriptID.ESID_NONE.getValue();
        if (ESID.getValue() < ExecScriptID.ESID_SIZE.getValue()) {
            switch (ESID) {
                case ESID_CHIP_ERASE_PREP: {
                    // The chip-erase prep index is one of two fixed table indices; which one is
                    // chosen depends only on whether the part's ChipEraseScript number equals 25.
                    if (m_PartParams.ChipEraseScript == 25) {
                        ESN = 158;
                    } else {
                        ESN = 111;
                    }
                } break;
                case ESID_USERID_RD_PREP:
                    ESN = m_PartParams.UserIDRdPrepScript - 1;
                    break;
                case ESID_USERID_WR_PREP:
                    ESN = m_PartParams.UserIDWrPrepScript - 1;
                    break;
                // A fixed table index that does not depend on the part record.
                case ESID_EE_ROW_ERASE:
                    ESN = 179;
                    break;
                case ESID_CONFIG_MEM_ERASE:
                    ESN = m_PartParams.ConfigMemEraseScript - 1;
                    break;
                default:
                    break;
            }
        } else {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
                    "GetScriptNumber", "ESID");
        }
        return ESN;
    }

    //----------------------------------------------------------------------------

    public byte[] getExecScript(ExecScriptID SID) throws PKException {
        // Same lookup and null rule as getScript, but the index comes from getExecScriptNum, which
        // can return fixed indices.
        byte[] res = null;
        int SN = getExecScriptNum(SID);
        if ((SN >= 0) && (SN <= m_DevFileParams.getNumberScripts())) {
            res = m_rawScripts.get(SN).getData();
        }
        return res;
    }

    //----------------------------------------------------------------------------
    // Table of memory types
    public enum MemType {
        MT_PROGRAM((byte) 0x00),
        MT_FILE_REGISTERS((byte) 0x01),
        MT_EXTERNAL((byte) 0x02),
        MT_EEPROM((byte) 0x03),
        MT_STACK((byte) 0x04),
        MT_CONFIGURATION((byte) 0x05),
        MT_USER_ID((byte) 0x06),
        MT_DEVICE_ID((byte) 0x07),
        MT_TEST((byte) 0x08),
        MT_NMMR((byte) 0x09),
        MT_BOOT_RAM((byte) 0x0A),
        MT_CALIBRATION((byte) 0x0B),
        MT_BKBUG_VECTOR((byte) 0x0C),
        MT_EMULATION_REGISTERS((byte) 0x0D),
        MT_CONFIGURATION_WORM((byte) 0x0E),
        MT_EXECUTIVE((byte) 0x0F),
        /**
         * MT_FIRST shares 0x00 with MT_PROGRAM, MT_LAST shares 0x0E with MT_CONFIGURATION_WORM,
         * and MT_SIZE shares 0x0F with MT_EXECUTIVE.
         */
        MT_FIRST((byte) 0x00),
        MT_LAST((byte) 0x0E),
        MT_SIZE((byte) 0x0F);
    

        MemType(byte value) {
            this.value = value;
        }
        private byte value;

        public byte getValue() {
            return value;
        }

        /**
         * Returns the first constant in declaration order whose value matches, so 0x00 gives
         * MT_PROGRAM, 0x0E gives MT_CONFIGURATION_WORM and 0x0F gives MT_EXECUTIVE; unmatched
         * values give null.
         */
        public static MemType fromValue(byte val) {
            MemType res = null;

            for(MemType t : values()) {
                if(t.getValue() == val) {
                    res = t;
                    break;
                }
            }
            return res;
        }
    };

    //----------------------------------------------------------------------------

    public int getMemWriteBlockSize(int ID) throws PKException{
        // Program memory and EEPROM take their write block size from the part record; every other
        // accepted ID gets the default of 1.
        int MWBS = DEF_MEM_WRITE_BLOCK_SIZE;
        // The range test uses only the low byte of ID; for example, 15 throws, while 256 (low byte
        // 0) passes and then matches neither type below, so it returns 1.
        if(((byte)ID) < MemType.MT_SIZE.getValue()) {
            // These comparisons use the full int, so only exactly 0 or 3 select the part-record
            // values.
            if(ID == MemType.MT_PROGRAM.getValue()) {
                MWBS = m_PartParams.ProgMemWrWords;
            }
            if(ID == MemType.MT_EEPROM.getValue()) {
                MWBS = m_PartParams.EEWrBytes;
            }
        } else {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
                    "getMemWriteBlockSize", "ID");
        }
        return MWBS;
    }

    //----------------------------------------------------------------------------

    public int getMemReadBlockSize(int ID) throws PKException{
        // Mirrors getMemWriteBlockSize with the read fields; the same low-byte range test and the
        // default of 1 apply.
        int MWBS = DEF_MEM_READ_BLOCK_SIZE;
        if(((byte)ID) < MemType.MT_SIZE.getValue()) {
            if(ID == MemType.MT_PROGRAM.getValue()) {
                MWBS = m_PartParams.ProgMemRdWords;
            }
            if(ID == MemType.MT_EEPROM.getValue()) {
                MWBS = m_PartParams.EERdBytes;
            }
        } else {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
                    "getMemReadBlockSize", "ID");
        }
        return MWBS;
    }

    //----------------------------------------------------------------------------

    public int getRowEraseSize(){
        // Reads straight from the matched part record, so init must have succeeded first.
        return m_PartParams.DebugRowEraseWords;
    }

    //----------------------------------------------------------------------------
    // Binary record layouts of the script (.dat) file
    //

    class DeviceFileParams implements MemberByteData {
        /**
         * Header layout: two 2-byte record sizes, then five 4-byte slots for the version and
         * counts, 2+2+5*4 = 24 bytes.
         */
        private final static int DEV_FILE_PARAM_LENGTH = 24;
        short partEntrySize;
        short scriptHeaderSize;
        int versionMajor;
        int versionMinor;
        int versionDot;
        int numberParts;
        int numberScripts;

        public int getNumberParts() {
            return numberParts;
        }

        public int getNumberScripts() {
            return numberScripts;
        }

        public short getPartEntrySize() {
            return partEntrySize;
        }

        public short getScriptHeaderSize() {
            return scriptHeaderSize;
        }

        public int getVersionDot() {
            return versionDot;
        }

        public int getVersionMajor() {
            return versionMajor;
        }

        public int getVersionMinor() {
            return versionMinor;
        }

        byte[] buffer = new byte[ByteSize()];

        public byte[] GetMemberByteData() {
            return buffer;
        }

        /**
         * Parses big-endian or little-endian per flipEndian through the base helpers; on a wrong
         * length it only logs, and the assert stops execution only when assertions are enabled.
         */
        public void SetMemberByteData(byte[] data) {
            int index = 0;
            boolean flipEndian = true;
            if (data.length != ByteSize()) {
                PKException ex = new PKException(PKException.PKExceptionType.WrongSize, "DeviceFileParams", ByteSize(), data.length);
                logger.log(Level.SEVERE, ex.getMessage());
                assert (false); // Making it fatal during debugging
            }
            // Offsets are 0 and 2 for the record sizes, then 4, 8, 12, 16 and 20 for the five
            // wider slots.
            partEntrySize = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            scriptHeaderSize = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            // Each wider slot advances the index by 4 but is read with the short extractor at the
            // slot's start.
            versionMajor = ExtractShortFromBuffer(data, index, flipEndian);
            index += 4;
            versionMinor = ExtractShortFromBuffer(data, index, flipEndian);
            index += 4;
            versionDot = ExtractShortFromBuffer(data, index, flipEndian);
            index += 4;
            numberParts = ExtractShortFromBuffer(data, index, flipEndian);
            index += 4;
            numberScripts = ExtractShortFromBuffer(data, index, flipEndian);
            index += 4;
            System.arraycopy(data, 0, buffer, 0, data.length);
        }

        public int ByteSize() {
            return DEV_FILE_PARAM_LENGTH;
        }
    }

    //----------------------------------------------------------------------------

    class DevicePartParams implements MemberByteData {
        /**
         * Part record layout: 28 name bytes, two 4-byte ints, then 46 shorts, 28+8+92 = 128 bytes.
         */
        private final static int DEV_PART_NAME_LENGTH = 28;
        private final static int DEV_PART_PARAM_LENGTH = 128;
        /**
         * Fixed-width name field; getPartNameAsString trims its padding before the name is
         * compared.
         */
        byte[] PartName = new byte[DEV_PART_NAME_LENGTH];
        int DeviceID;
        int ProgramMem;
        short EEMem;
        short ChipEraseScript;
        short ProgMemAddrSetScript;
        short ProgMemRdScript;
        short ProgMemRdWords;
        short EERdPrepScript;
        short EERdScript;
        short EERdBytes;
        short UserIDRdPrepScript;
        short UserIDRdScript;
        short ConfigRdPrepScript;
        short ConfigRdScript;
        short ProgMemWrPrepScript;
        short ProgMemWrScript;
        short ProgMemWrWords;
        short EEWrPrepScript;
        short EEWrScript;
        short EEWrBytes;
        short UserIDWrPrepScript;
        short UserIDWrScript;
        short ConfigWrPrepScript;
        short ConfigWrScript;
        short OSCCALRdScript;
        short OSCCALWrScript;
        short ProgMemEraseScript;
        short EEMemEraseScript;
        short ConfigMemEraseScript;
        short DebugHaltScript;
        short DebugRunScript;
        short DebugStatusScript;
        short DebugReadExecVerScript;
        short DebugSingleStepScript;
        short DebugBulkWrDataScript;
        short DebugBulkRdDataScript;
        short DebugVectorWrScript;
        short DebugVectorRdScript;
        short DebugRowEraseScript;
        short DebugRowEraseWords;
        short DebugBulkWrEmulScript;
        short DebugBulkRdEmulScript;
        short DebugReserved7Script;
        short DebugReserved8Script;
        short DebugReserved9Script;
        short ProgEntryScript;
        short ProgExitScript;
        short ReadDevIDScript;
        byte[] buffer = new byte[ByteSize()];

        // ---------------------------
        public short getChipEraseScript() {
            return ChipEraseScript;
        }

        public short getConfigMemEraseScript() {
            return ConfigMemEraseScript;
        }

        public short getConfigRdPrepScript() {
            return ConfigRdPrepScript;
        }

        public short getConfigRdScript() {
            return ConfigRdScript;
        }

        public short getConfigWrPrepScript() {
            return ConfigWrPrepScript;
        }

        public short getConfigWrScript() {
            return ConfigWrScript;
        }

        public short getDebugBulkRdDataScript() {
            return DebugBulkRdDataScript;
        }

        public short getDebugBulkRdEmulScript() {
            return DebugBulkRdEmulScript;
        }

        public short getDebugBulkWrDataScript() {
            return DebugBulkWrDataScript;
        }

        public short getDebugBulkWrEmulScript() {
            return DebugBulkWrEmulScript;
        }

        public short getDebugHaltScript() {
            return DebugHaltScript;
        }

        public short getDebugReadExecVerScript() {
            return DebugReadExecVerScript;
        }

        public short getDebugReserved7Script() {
            return DebugReserved7Script;
        }

        public short getDebugReserved8Script() {
            return DebugReserved8Script;
        }

        public short getDebugReserved9Script() {
            return DebugReserved9Script;
        }

        public short getDebugRowEraseScript() {
            return DebugRowEraseScript;
        }

        public short getDebugRowEraseWords() {
            return DebugRowEraseWords;
        }

        public short getDebugRunScript() {
            return DebugRunScript;
        }

        public short getDebugSingleStepScript() {
            return DebugSingleStepScript;
        }

        public short getDebugStatusScript() {
            return DebugStatusScript;
        }

        public short getDebugVectorRdScript() {
            return DebugVectorRdScript;
        }

        public short getDebugVectorWrScript() {
            return DebugVectorWrScript;
        }

        public int getDeviceID() {
            return DeviceID;
        }

        public short getEEMem() {
            return EEMem;
        }

        public short getEEMemEraseScript() {
            return EEMemEraseScript;
        }

        public short getEERdBytes() {
            return EERdBytes;
        }

        public short getEERdPrepScript() {
            return EERdPrepScript;
        }

        public short getEERdScript() {
            return EERdScript;
        }

        public short getEEWrBytes() {
            return EEWrBytes;
        }

        public short getEEWrPrepScript() {
            return EEWrPrepScript;
        }

        public short getEEWrScript() {
            return EEWrScript;
        }

        public short getOSCCALRdScript() {
            return OSCCALRdScript;
        }

        public short getOSCCALWrScript() {
            return OSCCALWrScript;
        }

        public byte[] getPartName() {
            return PartName;
        }

        /**
         * Decodes with the platform default charset, and trim drops leading and trailing
         * characters at or below U+0020, which includes NUL padding.
         */
        public String getPartNameAsString() {
            String name = new String(PartName);
            return name.trim();
        }

        public short getProgEntryScript() {
            return ProgEntryScript;
        }

        public short getProgExitScript() {
            return ProgExitScript;
        }

        public short getProgMemAddrSetScript() {
            return ProgMemAddrSetScript;
        }

        public short getProgMemEraseScript() {
            return ProgMemEraseScript;
        }

        public short getProgMemRdScript() {
            return ProgMemRdScript;
        }

        public short getProgMemRdWords() {
            return ProgMemRdWords;
        }

        public short getProgMemWrPrepScript() {
            return ProgMemWrPrepScript;
        }

        public short getProgMemWrScript() {
            return ProgMemWrScript;
        }

        public short getProgMemWrWords() {
            return ProgMemWrWords;
        }

        public int getProgramMem() {
            return ProgramMem;
        }

        public short getReadDevIDScript() {
            return ReadDevIDScript;
        }

        public short getUserIDRdPrepScript() {
            return UserIDRdPrepScript;
        }

        public short getUserIDRdScript() {
            return UserIDRdScript;
        }

        public short getUserIDWrPrepScript() {
            return UserIDWrPrepScript;
        }

        public short getUserIDWrScript() {
            return UserIDWrScript;
        }
        // ---------------------------

        public byte[] GetMemberByteData() {
            return buffer;
        }

        /**
         * Fields are read in the order of the file's record, so adding, removing or reordering a
         * field moves every later offset and breaks the 128-byte check.
         */
        public void SetMemberByteData(byte[] data) {
            int index = 0;
            boolean flipEndian = true;
            if (data.length != ByteSize()) {
                PKException ex = new PKException(PKException.PKExceptionType.WrongSize, "DeviceFileParams", ByteSize(), data.length);
                logger.log(Level.SEVERE, ex.getMessage());
                assert (false); // Making it fatal during debugging
            }
            // The name occupies bytes 0 to 27; the numeric fields start at offset 28.
            System.arraycopy(data, index, PartName, 0, DEV_PART_NAME_LENGTH);
            index += DEV_PART_NAME_LENGTH;
            DeviceID = ExtractIntFromBuffer(data, index, flipEndian);
            index += 4;
            ProgramMem = ExtractIntFromBuffer(data, index, flipEndian);
            index += 4;
            EEMem = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ChipEraseScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemAddrSetScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemRdScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemRdWords = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EERdPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EERdScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EERdBytes = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            UserIDRdPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            UserIDRdScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ConfigRdPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ConfigRdScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemWrPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemWrScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemWrWords = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EEWrPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EEWrScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EEWrBytes = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            UserIDWrPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            UserIDWrScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ConfigWrPrepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ConfigWrScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            OSCCALRdScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            OSCCALWrScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgMemEraseScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            EEMemEraseScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ConfigMemEraseScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugHaltScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugRunScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugStatusScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugReadExecVerScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugSingleStepScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugBulkWrDataScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugBulkRdDataScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugVectorWrScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugVectorRdScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugRowEraseScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugRowEraseWords = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugBulkWrEmulScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugBulkRdEmulScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugReserved7Script = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugReserved8Script = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            DebugReserved9Script = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgEntryScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ProgExitScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ReadDevIDScript = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            // With assertions enabled this confirms the parsed fields add up to exactly 128 bytes.
            assert(index == ByteSize());
            // Keeps a copy of the raw record, which GetMemberByteData returns.
            System.arraycopy(data, 0, buffer, 0, data.length);
        }

        public int ByteSize() {
            return DEV_PART_PARAM_LENGTH;
        }
    }

    //----------------------------------------------------------------------------

    class DeviceScriptsHeader implements MemberByteData {
        /**
         * Script header layout: 2-byte number, 20-byte name, 2-byte version, 2-byte length,
         * 2+20+2+2 = 26 bytes.
         */
        private final static int SCRIPT_LENGTH = 20;
        private final static int DEV_SCRIPT_HEADER_LENGTH = 26;
        short ScriptNumber;
        byte[] ScriptName = new byte[SCRIPT_LENGTH];
        short ScriptVersion;
        short ScriptLength;
        byte[] buffer = new byte[ByteSize()];

        // ---------------------------

        public short getScriptLength() {
            return ScriptLength;
        }

        public byte[] getScriptName() {
            return ScriptName;
        }

        /**
         * Same trimming as the part name, so the 20-byte name loses its padding.
         */
        public String getScriptNameAsString() {
            String name = new String(ScriptName);
            return name.trim();
        }

        public short getScriptNumber() {
            return ScriptNumber;
        }

        public short getScriptVersion() {
            return ScriptVersion;
        }

        // ---------------------------

        public int ByteSize() {
            return DEV_SCRIPT_HEADER_LENGTH;
        }

        public byte[] GetMemberByteData() {
            return buffer;
        }

        /**
         * The length field at offset 24 is what processDatFile uses to size the following script
         * body.
         */
        public void SetMemberByteData(byte[] data) {
            boolean flipEndian = true;
            if (data.length != ByteSize()) {
                PKException ex = new PKException(PKException.PKExceptionType.WrongSize, "DeviceScriptsHeader", this.ByteSize(), data.length);
                logger.log(Level.SEVERE, ex.getMessage());
                assert (false); // Making it fatal during debugging
            }
            int index = 0;
            ScriptNumber = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            System.arraycopy(data, index, ScriptName, 0, SCRIPT_LENGTH);
            index += SCRIPT_LENGTH;
            ScriptVersion = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
            ScriptLength = ExtractShortFromBuffer(data, index, flipEndian);
            index += 2;
        }
    }

    //----------------------------------------------------------------------------

    class DeviceScript {

        /**
         * Pairs one parsed header with the script body read right after it; setData stores the
         * array reference it is given.
         */
        private DeviceScriptsHeader header;
        byte[] data = null;

        // ---------------------------
        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        // ---------------------------
        public DeviceScriptsHeader getHeader() {
            return header;
        }

        public void setHeader(DeviceScriptsHeader header) {
            this.header = header;
        }
        // ---------------------------
    }

    //----------------------------------------------------------------------------
}
