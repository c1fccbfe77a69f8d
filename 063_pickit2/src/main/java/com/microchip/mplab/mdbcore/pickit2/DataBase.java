/*
 * Keeps per-device data for the programmer layer in one shared instance. init takes an Assembly
 * and copies voltages and device ID data from its xPIC device model. It then fills one slot per
 * memory type through the MEM_KEYS table and builds config-word masks, erase values and field
 * descriptions from the device's DCR nodes. Other values pass through to the Pk2xml and FWScript
 * singletons, which init sets up for the current processor name. init must run before any getter
 * that reads pic, pk2xml or m_FWScript; deInit releases those helpers and clears the config maps,
 * and MyDump prints the whole state to standard output.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Option;
import com.microchip.mplab.crownkingx.xMemTraits.WordTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BKBUGVector;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.CalibrationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DeviceID;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.pickit2.Enums.CommonContType;
import com.microchip.mplab.mdbcore.pickit2.Enums.DbgContType;
import com.microchip.mplab.mdbcore.pickit2.Enums.MemObjType;
import com.microchip.mplab.mdbcore.pickit2.Enums.ProgContType;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ExecScriptID;
import com.microchip.mplab.mdbcore.pickit2.FWScript.MemType;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ScriptID;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Node;

import static com.microchip.mplab.mdbcore.pickit2.Enums.DbgContType.DCT_H_16F716;
import static com.microchip.mplab.mdbcore.pickit2.Enums.DbgContType.DCT_H_BASELINE;
import static com.microchip.mplab.mdbcore.pickit2.Enums.DbgContType.DCT_H_MIDRANGE;
import static com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER;

/**
 * The one shared instance keeps the state of the device chosen by the last init. Calling init
 * again for another Assembly replaces the derived values, so callers that keep using this object
 * see the new device afterwards.
 */
public class DataBase
// ...................................................................................................................
{

    /**
     * Created lazily by getInstance and never set back to null in this class, so the same object
     * is reused across devices.
     */
    private static DataBase theOne = null;                  // Singleton instance
    /**
     * Created on the first init and reused afterwards. On each later init it is deInit'ed and then
     * initialized again with the new processor name.
     */
    private Pk2xml pk2xml
            = null;                  // Pointer to the device xml schema object
    /**
     * Taken from FWScript.getInstance in init. The script and block-size getters forward to it,
     * and deInit calls its deInit.
     */
    private FWScript m_FWScript;
    public static final String JAR_FILE = "PICKIT2.jar";

    /**
     * The first call builds the instance and later calls return that same object. The instance
     * holds no device until init is called on it.
     */
    public static DataBase getInstance() {
        if (theOne == null) {
            theOne = new DataBase();
        }
        return theOne;
    }
    /**
     * Device model from the last init. MEM_KEYS entries and the config readers read it at the
     * moment they run, and deInit sets it to null.
     */
    private xPIC pic;
    /**
     * Used by the MEM_KEYS entries to find memory model objects through assembly.getLookup().
     */
    private Assembly assembly;
    private int m_BandGapMask;
    private boolean m_BandGapPresent;
    private int m_BKBugAddress;
    private int m_BKBugMask;
    private boolean m_BKBugPresent;
    /**
     * Per config address, narrowed to int: the OR of the useinchecksum values read while walking
     * that address's fields, filled by GetConfigData.
     */
    private Map<Integer, Integer> m_ConfigExcludedMasks = new HashMap<>();
    /**
     * GetConfigData adds with push, which inserts at the head, so the list holds fields in the
     * reverse of the order they were visited.
     */
    private LinkedList<DBConfigField> m_ConfigFields = new LinkedList<DBConfigField>();
    /**
     * Per config address: the OR of the shifted masks of the fields marked hidden.
     */
    private Map<Integer, Integer> m_ConfigHiddenMasks = new HashMap<>();
    /**
     * Per config address: the OR of every field's shifted mask, which gives the bits of that word
     * that some field covers.
     */
    private Map<Integer, Integer> m_ConfigMasks = new HashMap<>();
    /**
     * Per config address: the DCR default, or the config erase value for gaps inside the DCR
     * range; filled by GetConfigMemoryEraseValues.
     */
    private Map<Integer, Integer> m_ConfigEraseVals = new HashMap<>();
    private int m_DeviceID;
    private int m_DeviceIDMask;

    /**
     * Per-memory-type tables, each indexed by the MemType value and sized MT_SIZE.
     * getIDeviceValues fills one slot per type from MEM_KEYS, and end addresses are inclusive.
     */
    private long[] m_MemAddressEnd = new long[MemType.MT_SIZE.getValue()];
    private int[] m_MemAddressInc = new int[MemType.MT_SIZE.getValue()];
    private long[] m_MemAddressStart = new long[MemType.MT_SIZE.getValue()];
    private int[] m_MemEraseVal = new int[MemType.MT_SIZE.getValue()];
    private int[] m_MemMPLABBytesPerWord = new int[MemType.MT_SIZE.getValue()];
    /**
     * getIDeviceValues fills this by copying the MPLAB bytes-per-word value, so after init both
     * arrays hold the same numbers.
     */
    private int[] m_MemPKBytesPerWord = new int[MemType.MT_SIZE.getValue()];
    private boolean[] m_MemPresent = new boolean[MemType.MT_SIZE.getValue()];
    private int[] m_MemWordMask = new int[MemType.MT_SIZE.getValue()];
    /**
     * Size of m_ConfigFields after GetConfigData; both GetConfigField lookups stop at this count.
     */
    private int m_NumConfigFields;
    private int m_NumConfigWords;
    private Pk2xml m_PKXMLDB;
    private String m_ProcessorName;
    /**
     * Complement of the device ID mask, so it keeps exactly the bits of a read ID that the ID mask
     * leaves out.
     */
    private int m_RevMask;
    private double m_VddMin,
            m_VddMax;
    private double m_VddMinDflt,
            m_VddMaxDflt;
    private double m_VddNom;
    private double m_VppNom;

    /**
     * Set in getIDeviceValues from the programming record's LVP threshold divided by 1000.0.
     */
    private double m_VddEraseThld;

    /**
     * Order matters here. assembly and pic must be set first because getIDeviceValues and the
     * MEM_KEYS entries read them. The config maps and field list must be cleared before
     * getIDeviceValues, because the config readers only add to them; without the clear, a previous
     * device's fields would remain in the list.
     */
    void init(Assembly assembly)
            throws PKException {
        this.assembly = assembly;
        pic = assembly.GetDevice();
        m_ProcessorName = pic.getName();
        m_VddMin = pic.getVddMinVoltage();
        m_VddMinDflt = pic.getVddMinDefaultVoltage();
        m_VddMax = pic.getVddMaxVoltage();
        m_VddMaxDflt = pic.getVddMaxDefaultVoltage();
        m_VddNom = pic.getVddDefaultVoltage();
        m_VppNom = pic.getVppDefaultVoltage();
        // The first init creates the Pk2xml singleton. Later inits deInit the existing one so it
        // can be initialized again for the new device name.
        if (pk2xml == null) {
            pk2xml = Pk2xml.getInstance();
        } else {
            pk2xml.deInit();
        }
        pk2xml.init(
                pic.getName());
        // Fetched on every init, so the field always refers to FWScript's current instance.
        m_FWScript = FWScript.getInstance();
        m_ConfigExcludedMasks.clear();
        m_ConfigFields.clear();
        m_ConfigHiddenMasks.clear();
        m_ConfigMasks.clear();
        m_ConfigEraseVals.clear();
        // Fills the memory arrays, config counts, ID values and config maps from pic and the
        // assembly. Of the voltage fields it sets only m_VddEraseThld, so the values copied above
        // stay.
        getIDeviceValues();
        SpecialInits();
    }

    /**
     * ******************************** Constructor/Destructor
     * **************************************
     */
    public void deInit() {
        // Needs a prior init, since m_FWScript is null until then and calling deInit on it would
        // throw NullPointerException. Only the config maps and list are cleared; the memory arrays
        // and scalar fields keep the last device's values. Getters that read pic, such as
        // GetProcessorName, throw NullPointerException until the next init.
        m_FWScript.deInit();
        pk2xml.deInit();
        pic = null;
        m_ConfigExcludedMasks.clear();
        m_ConfigFields.clear();
        m_ConfigHiddenMasks.clear();
        m_ConfigMasks.clear();
        m_ConfigEraseVals.clear();
    }

    /**
     * ************************************************* Accessors
     * *******************************************************************
     */
    public int GetBandgapMask() {
        // Stays 0 unless GetConfigData found a field named BG.
        return m_BandGapMask;
    }

    public boolean GetBandgapPresent() {
        return m_BandGapPresent;
    }

    public int GetBKBugAddress() {
        return m_BKBugAddress;
    }

    public int GetBKBugMask() {
        return m_BKBugMask;
    }

    public boolean GetBKBugPresent() {
        return m_BKBugPresent;
    }

    /**
     * This and the other pk2xml-backed getters below read the device record that pk2xml.init
     * loaded for the processor named in the last init.
     */
    public CommonContType GetCommonContType() {
        return pk2xml.getCommonContType();
    }

    /**
     * Addr must be a key stored by GetConfigMemoryEraseValues. For any other address Map.get
     * yields null, and unboxing it to int throws NullPointerException; GetConfigMask instead falls
     * back to 0.
     */
    public int GetConfigEraseVal(int Addr) {
        return m_ConfigEraseVals.get(Addr);
    }

    /**
     * Indexes m_ConfigFields, whose order is the reverse of GetConfigData's visit order because of
     * push. An index at or above the count returns null, while a negative index reaches
     * LinkedList.get and throws IndexOutOfBoundsException.
     */
    public DBConfigField GetConfigField(int FN) {
        if (FN < m_NumConfigFields) {
            return m_ConfigFields.get(FN);
        } else {
            return null;
        }
    }

    /**
     * Linear, case-sensitive search by field name over the first m_NumConfigFields entries. The
     * first match in list order is returned, and null means no field has that name.
     */
    public DBConfigField GetConfigField(String FN) {
        DBConfigField res = null;
        for (int i = 0; i < m_NumConfigFields; i++) {
            if (m_ConfigFields.get(i).GetName().equals(FN)) {
                res = m_ConfigFields.get(i);
                break;
            }
        }


        return res;
    }

    /**
     * Returns 0 for an address with no stored mask, so an unknown address reads as having no field
     * bits.
     */
    public int GetConfigMask(int Addr) {
        int res = 0;

        if (m_ConfigMasks.containsKey(Addr)) {
            res = m_ConfigMasks.get(Addr);
        }


        return res;
    }

    public String GetDebugExecFilename() {
        return pk2xml.getDebugExecFilename();
    }

    public MemType GetDebugExecMemoryType() {
        return pk2xml.getDebugExecMemoryType();
    }

    public int GetDebugExecSize() {
        return pk2xml.getDebugExecSize();
    }

    public long GetDebugExecPCAddress() {
        return pk2xml.getDebugExecPCAddress();
    }

    public int GetDeviceID() {
        return m_DeviceID;
    }

    public int GetDeviceIDMask() {
        return m_DeviceIDMask;
    }

    public DbgContType GetDbgContType() {
        return pk2xml.getDbgContType();
    }

    public MemRange GetFileMemRange(int MR) {
        return pk2xml.getFileMemRange(MR);
    }

    public ProgContType GetProgContType() {
        return pk2xml.getProgContType();
    }

    /**
     * All per-memory getters below share this check. An ID at or above MT_SIZE throws PKException
     * carrying the getter name and the ID. A negative ID passes the check, and the array access
     * then throws ArrayIndexOutOfBoundsException instead.
     */
    public long GetMemAddressEnd(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemAddressEnd", String.format("%d", ID));
        }
        return m_MemAddressEnd[ID];
    }

    public int GetMemAddressInc(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemAddressInc", String.format("%d", ID));
        }
        return m_MemAddressInc[ID];
    }

    public long GetMemAddressStart(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemAddressStart", String.format("%d", ID));
        }
        return m_MemAddressStart[ID];
    }

    public int GetMemEraseVal(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemEraseVal", String.format("%d", ID));
        }
        return m_MemEraseVal[ID];
    }

    public int GetMemMPLABBytesPerWord(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemMPLABBytesPerWord", String.format("%d", ID));
        }
        return m_MemMPLABBytesPerWord[ID];
    }

    public int GetMemPKBytesPerWord(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemPKBytesPerWord", String.format("%d", ID));
        }
        return m_MemPKBytesPerWord[ID];
    }

    public boolean GetMemPresent(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemPresent", String.format("%d", ID));
        }
        return m_MemPresent[ID];
    }

    /**
     * No local range check; the ID goes straight to pk2xml.
     */
    public MemObjType GetMemObjType(int ID)
            throws PKException {
        return pk2xml.getMemObjType(ID);
    }

    /**
     * Block sizes come from FWScript rather than from the local arrays, and the ID is not
     * range-checked here.
     */
    public int GetMemReadBlockSize(int ID)
            throws PKException {
        return m_FWScript.getMemReadBlockSize(ID);
    }

    public int GetMemWordMask(int ID)
            throws PKException {
        if (ID >= MemType.MT_SIZE.getValue()) {
            throw new PKException(IDS_STR_ERR0004_INVALID_PARAMETER, "MemWordMask", String.format("%d", ID));
        }
        return m_MemWordMask[ID];
    }

    public int GetMemWriteBlockSize(int ID)
            throws PKException {
        return m_FWScript.getMemWriteBlockSize(ID);
    }

    public int GetNumConfigFields() {
        return m_NumConfigFields;
    }

    public int GetNumConfigWords() {
        return m_NumConfigWords;
    }

    public int GetNumFileMemRanges() {
        return pk2xml.getNumFileMemRanges();
    }

    /**
     * Reads the name from pic at call time, not the m_ProcessorName copied in init, so pic must be
     * set (after init and before deInit).
     */
    public String GetProcessorName() {
        return pic.getName();
    }

    /**
     * Always returns null, whatever DevID is, so callers must handle a null string.
     */
    public String GetRevisionStr(int DevID) {
        return null;
    }

    public int GetRevMask() {
        return m_RevMask;
    }

    public int GetRowEraseSize() {
        return m_FWScript.getRowEraseSize();
    }

    /**
     * Script bytes, numbers and names all come from FWScript for the given ID, with no checking in
     * this class.
     */
    public byte[] GetScript(ScriptID SID)
            throws PKException {
        return m_FWScript.getScript(SID);
    }

    public byte[] GetExecScript(ExecScriptID ESID)
            throws PKException {
        return m_FWScript.getExecScript(ESID);
    }

    public int GetScriptNum(ScriptID SID)
            throws PKException {
        return m_FWScript.getScriptNum(SID);
    }

    public String GetScriptName(ScriptID SID)
            throws PKException {
        return m_FWScript.getScriptName(SID);
    }

    public int GetWRegAddress() {
        return pk2xml.getWRegAddress();
    }

    public int GetForceDevID() {
        return pk2xml.getForceDeviceID();
    }

    public long GetForceDEAddr() {
        return pk2xml.getForceDEAddress();
    }

    public long GetICDOSCCALAddress() {
        return pk2xml.getICDOSCCALAddress();
    }

    public int GetICDREGValue() {
        return pk2xml.getICDREGValue();
    }

    public int GetNumBPValue() {
        return pk2xml.getNumBreakPoints();
    }

    public int GetICDDevID() {
        return pk2xml.getICDDeviceID();
    }

    public long GetICDCfgAddr() {
        return pk2xml.getICDCfgAddr();
    }

    public int GetUseVppReset() {
        return pk2xml.getUseVppReset();
    }

    public int GetPUTDisableRevValue() {
        return pk2xml.getPUTDisableRev();
    }

    public double GetVddMax() {
        return m_VddMax;
    }

    public double GetVddMaxDflt() {
        return m_VddMaxDflt;
    }

    public double GetVddMin() {
        return m_VddMin;
    }

    public double GetVddMinDflt() {
        return m_VddMinDflt;
    }

    public double GetVddNom() {
        return m_VddNom;
    }

    public double GetVppNom() {
        return m_VppNom;
    }

    /**
     * Returns the threshold that getIDeviceValues computed, not a value read from pic at call
     * time.
     */
    public double GetVddErase() {
        return m_VddEraseThld;
    }
    /**
     * Fills slots 0 to 14 of every memory array, plus the ID, config-count and voltage fields,
     * with fixed numbers instead of querying MEM_KEYS, pic or the assembly. Slots follow the same
     * MemType order as MEM_KEYS. No config maps or fields are built here.
     */
    private void getIDeviceValuesFor16F887() {

        m_MemAddressEnd[0] = 8191;                             // Program Memory
        m_MemAddressInc[0] = 1;
        m_MemAddressStart[0] = 0;
        m_MemEraseVal[0] = 0x3FFF;
        m_MemMPLABBytesPerWord[0] = 2;
        m_MemPresent[0] = true;
        m_MemWordMask[0] = 0x3FFF;
        m_MemPKBytesPerWord[0] = 2;

        m_MemAddressEnd[1] = 511;
        m_MemAddressInc[1] = 1;
        m_MemAddressStart[1] = 0;
        m_MemEraseVal[1] = 0;
        m_MemMPLABBytesPerWord[1] = 1;
        m_MemPresent[1] = true;
        m_MemWordMask[1] = 0xFF;
        m_MemPKBytesPerWord[1] = 1;

        // Slots with present set to false still get values, so their getters return defined
        // numbers.
        m_MemAddressEnd[2] = 0;
        m_MemAddressInc[2] = 1;
        m_MemAddressStart[2] = 0;
        m_MemEraseVal[2] = 0xFF;
        m_MemMPLABBytesPerWord[2] = 1;
        m_MemPresent[2] = false;
        m_MemWordMask[2] = 0xFF;
        m_MemPKBytesPerWord[2] = 1;

        m_MemAddressEnd[3] = 0xFF;
        m_MemAddressInc[3] = 1;
        m_MemAddressStart[3] = 0;
        m_MemEraseVal[3] = 0xFF;
        m_MemMPLABBytesPerWord[3] = 1;
        m_MemPresent[3] = true;
        m_MemWordMask[3] = 0xFF;
        m_MemPKBytesPerWord[3] = 1;

        m_MemAddressEnd[4] = 8;
        m_MemAddressInc[4] = 1;
        m_MemAddressStart[4] = 1;
        m_MemEraseVal[4] = 0;
        m_MemMPLABBytesPerWord[4] = 2;
        m_MemPresent[4] = true;
        m_MemWordMask[4] = 0x1FFF;
        m_MemPKBytesPerWord[4] = 2;

        m_MemAddressEnd[5] = 8200;
        m_MemAddressInc[5] = 1;
        m_MemAddressStart[5] = 8199;
        m_MemEraseVal[5] = 0x3FFF;
        m_MemMPLABBytesPerWord[5] = 2;
        m_MemPresent[5] = true;
        m_MemWordMask[5] = 0x3FFF;
        m_MemPKBytesPerWord[5] = 2;

        m_MemAddressEnd[6] = 8195;
        m_MemAddressInc[6] = 1;
        m_MemAddressStart[6] = 8192;
        m_MemEraseVal[6] = 0x3FFF;
        m_MemMPLABBytesPerWord[6] = 2;
        m_MemPresent[6] = true;
        m_MemWordMask[6] = 0x007F;
        m_MemPKBytesPerWord[6] = 2;

        m_MemAddressEnd[7] = 8198;
        m_MemAddressInc[7] = 1;
        m_MemAddressStart[7] = 8198;
        m_MemEraseVal[7] = 0x3FFF;
        m_MemMPLABBytesPerWord[7] = 2;
        m_MemPresent[7] = true;
        m_MemWordMask[7] = 0x3FFF;
        m_MemPKBytesPerWord[7] = 2;

        m_MemAddressEnd[8] = 8447;
        m_MemAddressInc[8] = 1;
        m_MemAddressStart[8] = 8192;
        m_MemEraseVal[8] = 0x3FFF;
        m_MemMPLABBytesPerWord[8] = 2;
        m_MemPresent[8] = true;
        m_MemWordMask[8] = 0x3FFF;
        m_MemPKBytesPerWord[8] = 2;

        m_MemAddressEnd[9] = 1;
        m_MemAddressInc[9] = 1;
        m_MemAddressStart[9] = 0;
        m_MemEraseVal[9] = 0;
        m_MemMPLABBytesPerWord[9] = 1;
        m_MemPresent[9] = true;
        m_MemWordMask[9] = 0xFF;
        m_MemPKBytesPerWord[9] = 1;

        m_MemAddressEnd[10] = 0;
        m_MemAddressInc[10] = 1;
        m_MemAddressStart[10] = 0;
        m_MemEraseVal[10] = 0x3FFF;
        m_MemMPLABBytesPerWord[10] = 2;
        m_MemPresent[10] = false;
        m_MemWordMask[10] = 0x3FFF;
        m_MemPKBytesPerWord[10] = 2;

        m_MemAddressEnd[11] = 8201;
        m_MemAddressInc[11] = 1;
        m_MemAddressStart[11] = 8201;
        m_MemEraseVal[11] = 0x3FFF;
        m_MemMPLABBytesPerWord[11] = 2;
        m_MemPresent[11] = true;
        m_MemWordMask[11] = 0x3FFF;
        m_MemPKBytesPerWord[11] = 2;

        m_MemAddressEnd[12] = 8196;
        m_MemAddressInc[12] = 1;
        m_MemAddressStart[12] = 8196;
        m_MemEraseVal[12] = 0x3FFF;
        m_MemMPLABBytesPerWord[12] = 2;
        m_MemPresent[12] = true;
        m_MemWordMask[12] = 0x3FFF;
        m_MemPKBytesPerWord[12] = 2;

        m_MemAddressEnd[13] = 0;
        m_MemAddressInc[13] = 1;
        m_MemAddressStart[13] = 0;
        m_MemEraseVal[13] = 0xFF;
        m_MemMPLABBytesPerWord[13] = 1;
        m_MemPresent[13] = false;
        m_MemWordMask[13] = 0xFF;
        m_MemPKBytesPerWord[13] = 1;

        m_MemAddressEnd[14] = 0;
        m_MemAddressInc[14] = 1;
        m_MemAddressStart[14] = 0;
        m_MemEraseVal[14] = 0x3FFF;
        m_MemMPLABBytesPerWord[14] = 2;
        m_MemPresent[14] = false;
        m_MemWordMask[14] = 0x3FFF;
        m_MemPKBytesPerWord[14] = 2;

        // This later assignment overrides the true set for slot 11 above, so that slot ends up not
        // present.
        m_MemPresent[11] = false;

        // XPIC Device Context
        m_NumConfigWords = 1;

        m_DeviceID = 0x2080;
        m_DeviceIDMask = 0x3FE0;
        // The revision mask is the complement of the fixed ID mask, as in getIDeviceValues.
        m_RevMask = ~0x3FE0;

        m_VddMin = 2.0;
        m_VddMax = 5.5;
        m_VddMinDflt = 4.5;
        m_VddMaxDflt = 5.5;

        m_VddNom = 5.0;
        m_VppNom = 11.0;

        m_VddEraseThld = 4.5;
    }

    /**
     * Called from init after pic and assembly are set. The steps run in order. First the per-type
     * memory values come from MEM_KEYS. The calibration check and the config word count then read
     * those arrays. Next come the ID values, then the config erase values and field data from the
     * DCR nodes, and last the erase-voltage threshold.
     */
    private void getIDeviceValues() {

        // MEM_KEYS holds 15 entries in MemType order, and this loop indexes it by the type value.
        // The two must stay aligned, with an entry for every index below MT_SIZE.
        for ( int M = MemType.MT_FIRST.getValue(); M < MemType.MT_SIZE.getValue(); M++ )
        {
            m_MemAddressEnd[M] = MEM_KEYS[M].KeyEndAddress();
            m_MemAddressInc[M] = MEM_KEYS[M].KeyAddressInc();
            m_MemAddressStart[M] = MEM_KEYS[M].KeyStartAddress();
            m_MemEraseVal[M] = MEM_KEYS[M].KeyEraseValue();
            m_MemMPLABBytesPerWord[M] = MEM_KEYS[M].KeyMPLABBytesPerWord();
            m_MemPresent[M] = MEM_KEYS[M].KeyPresent();
            m_MemWordMask[M] = MEM_KEYS[M].KeyWordMask();
            // The programmer-side bytes per word start as a copy of the MPLAB value.
            m_MemPKBytesPerWord[M] = m_MemMPLABBytesPerWord[M];
        }

        // cal memory outside the prog memory range is treated as not present
        if ( m_MemPresent[MemType.MT_CALIBRATION.getValue()] )
        {
            // Example: with program memory 0..0x1FFF, calibration at 0x1FFF..0x1FFF stays present,
            // but calibration ending at 0x2000 is marked absent.
            if (
                    ( m_MemAddressStart[MemType.MT_CALIBRATION.getValue()] < m_MemAddressStart[MemType.MT_PROGRAM.getValue()] )
                            || ( m_MemAddressEnd[MemType.MT_CALIBRATION.getValue()] > m_MemAddressEnd[MemType.MT_PROGRAM.getValue()] )
                    )
            {
                m_MemPresent[MemType.MT_CALIBRATION.getValue()] = false;
            }
        }

        // Config word count is the address span divided by the increment, plus one for the
        // inclusive end. For example, start 0x2007, end 0x2009 and increment 1 give 3.
        m_NumConfigWords =
                ( int ) (
                        ( m_MemAddressEnd[MemType.MT_CONFIGURATION.getValue()]
                                - m_MemAddressStart[MemType.MT_CONFIGURATION.getValue()] )
                                / m_MemAddressInc[MemType.MT_CONFIGURATION.getValue()] ) + 1;
        if ( m_MemAddressEnd[MemType.MT_CONFIGURATION.getValue()] == m_MemAddressStart[MemType.MT_CONFIGURATION.getValue()] )
        {
            m_NumConfigWords = 1;
        }

        // XPIC Device Context
        m_DeviceID = ( int ) pic.getDeviceIDValue();
        m_DeviceIDMask = ( int ) pic.getDeviceIDMask();
        // Each revision-mask bit is set exactly where the ID-mask bit is clear; for example, an ID
        // mask of 0x3FE0 gives 0xFFFFC01F.
        m_RevMask = ~m_DeviceIDMask;

        // Erase values are filled first; GetConfigData then builds the masks and fields. Both read
        // pic.getDCRRange() and skip DCR addresses outside it.
        GetConfigMemoryEraseValues();
        GetConfigData();

        // Divides the threshold by 1000.0, so a getLvpthresh of 4500 becomes 4.5.
        m_VddEraseThld = pic.getProgramming().getLvpthresh() / 1000.0;
    }

    /**
     * For each DCR address inside the DCR range, one DBConfigField is built per field. Its mask is
     * shifted to the field's bit position, its default is the DCR default under that mask, and it
     * gets one value entry per unique option. Example: a field at place 4 with mask 0x3 gets fmask
     * 0x30, and a DCR default of 0x3FFF gives that field the default 0x30.
     */
    private void GetConfigData() {
        // gets config word default values and masks
        Pair<Long,Long> addrs = pic.getDCRRange();

        for ( Map.Entry<Long, Node> e : pic.getAddrOntoDCR().entrySet() )
        {
            DCR dcr = new DCR( e.getValue() );
            long address = e.getKey();
            long dval = dcr.getDefault();
            long wmask = 0x0;
            long hmask = 0x0;   // hidden fields (if at all implemented)
            long exmask = 0x0;  // excluded from checksum

            long dcrAddress = e.getKey();
            // Both ends of the range are inclusive; addresses outside it produce no fields and no
            // mask entries.
            if ( (dcrAddress < addrs.first) || (dcrAddress > addrs.second) )
                continue;

            for ( Map.Entry<Long, Node> f : dcr.getPlaceOntoField().entrySet() )
            {
                Field field = new Field( f.getValue() );
                // The map key is the field's bit position; the double cast unboxes the Long and
                // narrows it to int for the shift amount.
                long fmask = field.getMask() << ( int ) ( long ) f.getKey();
                wmask = wmask | fmask;
                // Read from the DCR node (e.getValue()), not the field node, so every field of the
                // same word ORs in the same value.
                long csmask = pic.getAsLongElse( e.getValue(), "useinchecksum", 0L );
                if ( csmask != 0 )
                    exmask = exmask | csmask;
                if ( field.isHidden() )
                    hmask = hmask | fmask;
                // Mask and default are narrowed to int, so only the low 32 bits of a wide word are
                // kept.
                DBConfigField cfg = new DBConfigField(
                        field.getName(),
                        address,
                        ( int ) fmask,
                        ( int ) ( dval & fmask ),
                        field.getDesc() );
                // Option values and masks are shifted by the field's bit position so they line up
                // with the whole word; for example, option value 0x2 at place 4 becomes 0x20.
                for ( Node o : field.getUniqueOptions() )
                {
                    Option opt = new Option( o );
                    cfg.AddValue(
                            ( int ) ( opt.getValue() << ( int ) ( long ) f.getKey() ),
                            ( int ) ( opt.getMask() << ( int ) ( long ) f.getKey() ),
                            opt.getDesc() );
                }
                // Because of push, index 0 holds the most recently visited field.
                m_ConfigFields.push( cfg );
            }
            // Updated after each DCR, so it ends as the total field count once at least one DCR is
            // in range.
            m_NumConfigFields = m_ConfigFields.size();
            // The three word masks are stored once per DCR, after all its fields have been ORed
            // in, keyed by the address narrowed to int.
            m_ConfigMasks.put( ( int ) address, ( int ) wmask );
            m_ConfigExcludedMasks.put( ( int ) address, ( int ) exmask );
            m_ConfigHiddenMasks.put( ( int ) address, ( int ) hmask );
        }

        // ------- Bkbug, BandGap -----------------------------------------
        m_BKBugPresent = false;
        m_BKBugAddress = 0;
        m_BKBugMask = 0;
        m_BandGapPresent = false;
        m_BandGapMask = 0;
        for ( DBConfigField cfg : m_ConfigFields )
        {
            String name = cfg.GetName();
            // Names match ignoring case. If several fields match, the one latest in list order
            // wins, because each match overwrites the earlier values; the BG check below works the
            // same way.
            if ( name.equalsIgnoreCase( "BACKBUG" ) || name.equalsIgnoreCase( "BKBUG" )
                    || name.equalsIgnoreCase( "DEBUG" ) )
            {
                m_BKBugPresent = true;
                m_BKBugAddress = ( int ) cfg.GetAddress();
                m_BKBugMask = cfg.GetMask();
            }
            if ( name.equalsIgnoreCase( "BG" ) )
            {
                m_BandGapPresent = true;
                m_BandGapMask = cfg.GetMask();
            }
        }
    }

    /**
     * Walks the DCR range from its start in steps of the config address increment. Each gap before
     * a DCR address gets the config erase value, each DCR address gets its default, and afterwards
     * addresses up to but not including the range end get the erase value. The gap fill relies on
     * entries arriving in ascending address order. Example: range 0x8007..0x8009, increment 1,
     * DCRs at 0x8007 and 0x8009 gives 0x8007 its default, 0x8008 the erase value and 0x8009 its
     * default.
     */
    private void GetConfigMemoryEraseValues() {
        Pair<Long,Long> addrs = pic.getDCRRange();
        // config is assumed to be continuous
        int ainc = MEM_KEYS[MemType.MT_CONFIGURATION.getValue()].KeyAddressInc();
        int eval = MEM_KEYS[MemType.MT_CONFIGURATION.getValue()].KeyEraseValue();
        for ( Map.Entry<Long, Node> e : pic.getAddrOntoDCR().entrySet() )
        {
            long dcrAddress = e.getKey();
            if ( (dcrAddress < addrs.first) || (dcrAddress > addrs.second) )
                continue;
            DCR dcr = new DCR( e.getValue() );
            // addrs.first is advanced in place and serves as the next expected address; each step
            // stores the erase value under that address narrowed to int.
            while ( e.getKey() > addrs.first )
            {
                m_ConfigEraseVals.put( ( int ) (long) addrs.first, eval );
                addrs.first += ainc;
            }
            m_ConfigEraseVals.put( e.getKey().intValue(), (int) dcr.getDefault() );
            addrs.first = ( long ) e.getKey() + ainc;
            // Stops once the next address equals the range end. The tail loop below then stores
            // nothing, because its condition is already false.
            if ( addrs.first.longValue() == addrs.second.longValue() )
                break;
        }
        // Fills any addresses after the last DCR, stopping before addrs.second.
        while ( addrs.second > addrs.first )
        {
            m_ConfigEraseVals.put( ( int ) (long) addrs.first, eval );
            addrs.first += ainc;
        }
    }

    /**
     * Supplies the values for one memory type. The default methods find that type's MemoryModel in
     * the assembly's lookup by GetClass and derive presence, increment, word size and address
     * range from it. Erase value and word mask come from GetWordTraits. Because this is an inner
     * class, pic and assembly are read when a method runs, not when MEM_KEYS is built.
     */
    private abstract class MemValKeys {

        abstract Class GetClass();

        abstract WordTraits GetWordTraits();

        /**
         * Present exactly when the assembly's lookup holds an object for GetClass().
         */
        boolean KeyPresent() {
            return ( assembly.getLookup().lookup( GetClass() ) != null );
        }

        /**
         * Falls back to 0 when the model is absent.
         */
        int KeyAddressInc() {
            int inc = 0;
            MemoryModel mm = ( MemoryModel ) assembly.getLookup().lookup( GetClass() );
            if ( mm != null ) {
                inc = mm.WordIncrement();
            }
            return inc;
        }

        int KeyMPLABBytesPerWord() {
            int bpw = 0;
            MemoryModel mm = ( MemoryModel ) assembly.getLookup().lookup( GetClass() );
            if ( mm != null ) {
                bpw = mm.WordSize();
            }
            return bpw;
        }

        /**
         * Lowest base address over all component memories; Long.MAX_VALUE when the model is absent
         * or has no components.
         */
        long KeyStartAddress() {
            long start = Long.MAX_VALUE;
            MemoryModel mm = ( MemoryModel ) assembly.getLookup().lookup( GetClass() );
            if ( mm != null ) {
                for ( ComponentMemory cm : mm.GetComponentMemories() ) {
                    if ( cm.BaseAddress() < start ) {
                        start = cm.BaseAddress();
                    }
                }
            }
            return start;
        }

        /**
         * Highest inclusive end over the components, converting each component size by
         * WordIncrement/WordSize. For example, Size 16384 with increment 1 and word size 2 gives
         * 8192 addresses, so a base of 0 ends at 8191. Returns 0 when the model is absent.
         */
        long KeyEndAddress() {
            long end = 0;
            MemoryModel mm = ( MemoryModel ) assembly.getLookup().lookup( GetClass() );
            if ( mm != null ) {
                for ( ComponentMemory cm : mm.GetComponentMemories() ) {
                    long size = ( cm.Size() * mm.WordIncrement() ) / mm.WordSize();
                    if ( cm.BaseAddress() + size - 1 > end ) {
                        end = cm.BaseAddress() + size - 1;
                    }
                }
            }
            return end;
        }

        /**
         * 0xFFFFFFFF (all bits set, -1 as int) when no traits exist; otherwise the traits' init
         * value narrowed to int.
         */
        int KeyEraseValue() {
            int val = 0xFFFFFFFF;
            WordTraits wt = GetWordTraits();
            if ( wt != null ) {
                val = ( int ) wt.getInitValue();
            }
            return val;
        }

        /**
         * Uses the same all-ones fallback as KeyEraseValue, with the traits' implemented-bits mask
         * otherwise.
         */
        int KeyWordMask() {
            int val = 0xFFFFFFFF;
            WordTraits wt = GetWordTraits();
            if ( wt != null ) {
                val = ( int ) wt.getImplMask();
            }
            return val;
        }
    }
    /**
     * 15 entries whose position is the MemType value that getIDeviceValues indexes by, so any
     * reordering or addition must follow MemType. Several entries share ProgramMemory.class and
     * differ only by their traits and overridden methods.
     */
    private MemValKeys[] MEM_KEYS = new MemValKeys[]{
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return ProgramMemory.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getCodeWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return FileRegisters.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getFileRegsWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return ProgramMemory.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getExtCodeWordTraits();
                }

                // Presence and range come from pic's external code data. Increment and word size
                // still come from the ProgramMemory model through the inherited methods.
                @Override
                boolean KeyPresent() {
                    return pic.hasExternalCode();
                }

                @Override
                long KeyStartAddress() {
                    return pic.getExternalCodeRange().first;
                }

                @Override
                long KeyEndAddress() {
                    return pic.getExternalCodeRange().second;
                }
            },

            new MemValKeys() {
                @Override
                Class GetClass() {
                    return EEData.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getEEDataWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return Stack.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getHWStackWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return ConfigurationBits.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getConfigFuseWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return UserID.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getUserIDWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return DeviceID.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getDeviceIDWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return TestMemory.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getTestWordTraits();
                }
            },
            new MemValKeys() {
                 @Override
                Class GetClass() {
                    return NMMR.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getNMMRWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return BootMemory.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getBootRAMWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return CalibrationMemory.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getCalDataWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return BKBUGVector.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getBackgroundDebugWordTraits();
                }
            },
            new MemValKeys() {
                @Override
                Class GetClass() {
                    return EmulationMemory.class;
                }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getEmulRegsWordTraits();
                }
            },
            new MemValKeys() {
                 @Override
                Class GetClass() {
                     return ProgramMemory.class;
                 }

                @Override
                WordTraits GetWordTraits() {
                    return pic.getMemTraits().getConfigWORMWordTraits();
                }

                // Presence comes from pic.hasWORM(). Increment and word size come from the WORM
                // traits, or -1 when no traits exist, and start and end are always -1.
                @Override
                boolean KeyPresent() {
                    return pic.hasWORM();
                }

                @Override
                int KeyAddressInc() {
                    int val = -1;
                    WordTraits wt = GetWordTraits();
                    if (wt != null)
                        val = (int)wt.getAddrInc();
                    return val;
                }

                @Override
                int KeyMPLABBytesPerWord() {
                    int val = -1;
                    WordTraits wt = GetWordTraits();
                    if (wt != null)
                        val = (int)wt.getWordSize();
                    return val;
                }

                  @Override
                long KeyStartAddress() {
                    return -1;
                  }

                  @Override
                long KeyEndAddress() {
                    return -1;
                  }
            }
    };

    private void SpecialInits () {
    }

    /**
     * True only for the three DCT_H_ debug container types; pk2xml's type is read again for each
     * comparison.
     */
    protected boolean UsesICDHeader() {
        if (pk2xml.getDbgContType ().equals (DCT_H_MIDRANGE)
                || pk2xml.getDbgContType ().equals (DCT_H_BASELINE)
                || pk2xml.getDbgContType ().equals (DCT_H_16F716))
            return true;
        else
            return false;
    }

    /**
     * Prints the state to standard output, one line per value. It covers the container types and
     * debug exec data, the ID and voltage fields, file memory ranges, config erase values and
     * masks, and each config field with its option values. It ends with every memory type from
     * MT_FIRST to MT_LAST inclusive. Needs init to have run, since several lines call pk2xml and
     * FWScript and call toString on their results.
     */
    void MyDump () 
    throws PKException
    {
        System.out.print (String.format ("     Dump : -------------------- CPKDatabase --------------------\n"));
        System.out.print (String.format ("     Dump : CPKDatabase::m_CommonContType      : %s\n", GetCommonContType ().toString ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ProgContType        : %s\n", GetProgContType ().toString ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DbgContType         : %s\n", GetDbgContType ().toString ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DebugExecFilename   : %s\n", GetDebugExecFilename ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DebugExecSize       : 0x%X\n", GetDebugExecSize ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DebugExecMemoryType : %s\n", GetDebugExecMemoryType ().toString ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DebugExecPCAddress  : 0x%X\n", GetDebugExecPCAddress ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DeviceID            : 0x%X\n", m_DeviceID));
        System.out.print (String.format ("     Dump : CPKDatabase::m_DeviceIDMask        : 0x%X\n", m_DeviceIDMask));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ProcessorName       : %s\n", m_ProcessorName));
        System.out.print (String.format ("     Dump : CPKDatabase::m_RevMask             : 0x%X\n", m_RevMask));
        System.out.print (String.format ("     Dump : CPKDatabase::m_BKBugPresent        : 0x%X\n", m_BKBugPresent ? 1 : 0));
        System.out.print (String.format ("     Dump : CPKDatabase::m_BKBugAddress        : 0x%X\n", m_BKBugAddress));
        System.out.print (String.format ("     Dump : CPKDatabase::m_BKBugMask           : 0x%X\n", m_BKBugMask));
        System.out.print (String.format ("     Dump : CPKDatabase::m_VddMin              : %5.2f\n", m_VddMin));
        System.out.print (String.format ("     Dump : CPKDatabase::m_VddMax              : %5.2f\n", m_VddMax));
        System.out.print (String.format ("     Dump : CPKDatabase::m_VddNom              : %5.2f\n", m_VddNom));
        System.out.print (String.format ("     Dump : CPKDatabase::m_VppNom              : %5.2f\n", m_VppNom));
        System.out.print (String.format ("     Dump : CPKDatabase::m_WRegAddress         : 0x%X\n", GetWRegAddress ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ForceDeviceID       : 0x%X\n", GetForceDevID ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ForceDEAddress      : 0x%X\n", GetForceDEAddr ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ICDOSCCALAddress    : 0x%X\n", GetICDOSCCALAddress ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ICDREGValue\t\t\t : 0x%X\n", GetICDREGValue ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_NumBreakPoints\t\t : 0x%X\n", GetNumBPValue ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_ICDDeviceID  \t\t : 0x%X\n", GetICDDevID ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_UseVppReset  \t\t : 0x%X\n", GetUseVppReset ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_PUTDisableRev\t\t : 0x%X\n", GetPUTDisableRevValue ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_NumFileMemRanges    : %d\n", GetNumFileMemRanges ()));
        System.out.print (String.format ("     Dump : CPKDatabase::m_RowEraseSize        : %d\n", GetRowEraseSize ()));
        // I1 numbers the printed ranges and is reset later to number the config fields.
        int I1 = 0;
        for ( MemRange MR : pk2xml.getFileMemRanges() )
        {
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_FileMemRanges[%X]            : (0x%04X,0x%04X) %s\n",
                                    I1,
                                    MR.A1,
                                    MR.A2,
                                    MR.MRT.toString ()));
            I1++;
        }
        System.out.print (String.format ("     Dump : CPKDatabase::m_NumConfigWords      : %d\n", GetNumConfigWords ()));
        // HashMap key order is unspecified, so these lines and the mask lines below come out in no
        // guaranteed address order.
        for (Integer first : m_ConfigEraseVals.keySet()) {
            System.out.print (String.format ("     Dump: CDeviceDB.m_ConfigEraseVals[0x%X]                             : 0x%X\n", first, m_ConfigEraseVals.get(first)));
        }

        for (Integer configMask : m_ConfigMasks.keySet()) {
            System.out.print (String.format ("     Dump: CDeviceDB.m_ConfigMasks[0x%X]                             : 0x%X\n", configMask, m_ConfigMasks.get(configMask)));
        }

        System.out.print (String.format ("     Dump : CDeviceDB.NumConfigFields                : 0x%X\n", GetNumConfigFields ()));
        I1 = 0;
        // Fields print in list order, which is the reverse of GetConfigData's visit order because
        // of push.
        for ( DBConfigField CF : m_ConfigFields )    
        {
            System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Address        : 0x%X\n", I1, CF.GetAddress ()));
            System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].DefaultValue   : 0x%X\n", I1, CF.GetDefaultValue ()));
            System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Description    : %s\n", I1, CF.GetDescription ()));
            System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Mask           : 0x%X\n", I1, CF.GetMask ()));
            System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Name           : %s\n", I1, CF.GetName ()));
            System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Flag           : 0x%X\n", I1, CF.GetFlag ()));
            for (int J1 = 0; J1 < CF.GetNumValues (); J1++) 
            {
                System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Value[%2d].Value             : 0x%X\n", I1, J1, CF.GetValue (J1)));
                System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Value[%2d].ReqMask           : 0x%X\n", I1, J1 , CF.GetValueReqMask (J1)));
                System.out.print (String.format ("     Dump : CDeviceDB.m_ConfigField[%2d].Value[%2d].Description       : %s\n", I1, J1 , CF.GetValueDescription (J1)));
            }
            I1++;
        }
        // MT indexes the local arrays directly; the loop runs to MT_LAST inclusive, unlike
        // getIDeviceValues, which stops below MT_SIZE.
        for ( byte MT = MemType.MT_FIRST.getValue (); MT <= MemType.MT_LAST.getValue (); MT++ )
        {
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_Present           : %d\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemPresent[MT] ? 1 : 0));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_AddressEnd        : 0x%X\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemAddressEnd[MT]));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_AddressInc        : %d\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemAddressInc[MT]));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_AddressStart      : 0x%X\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemAddressStart[MT]));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_EraseVal          : 0x%X\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemEraseVal[MT]));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_MPLABBytesPerWord : %d\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemMPLABBytesPerWord[MT]));

            // GetMemObjType can throw PKException, which MyDump passes on to its caller, leaving
            // the dump partly printed.
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_MemObjType        : %s\n",
                                    MemType.fromValue (MT).toString (),
                                    GetMemObjType (MT).toString ()));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_PKBytesPerWord    : %d\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemPKBytesPerWord[MT]));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_WordMask          : 0x%X\n",
                                    MemType.fromValue (MT).toString (),
                                    m_MemWordMask[MT]));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_ReadBlockSize     : 0x%X\n",
                                    MemType.fromValue (MT).toString (),
                                    m_FWScript.getMemReadBlockSize (MT)));
            System.out.print (String.format (
                                    "     Dump : CPKDatabase::m_Memory[%s].m_WriteBlockSize    : 0x%X\n",
                                    MemType.fromValue (MT).toString (),
                                    m_FWScript.getMemWriteBlockSize (MT)));
        }
    }
}
