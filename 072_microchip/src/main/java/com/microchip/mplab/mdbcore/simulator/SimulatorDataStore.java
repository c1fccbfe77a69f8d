/*
 * Holds one simulated device's description, built by Init from an Assembly and its PIC device
 * document. It keeps memory handles, address ranges, SFR and NMMR descriptors, pins, peripheral
 * descriptions, config words and fields, shadow registers and CodeGuard regions. Init calls its
 * setup steps in a fixed order because later steps read fields that earlier ones set: the device
 * name before the family, the family before memory and descriptors, memories before the
 * file-memory wrapper, and RAM holes and mirrors before the SFR descriptors. Other simulator parts
 * then read the store through accessors and regular-expression lookups. deInit clears the
 * collections and nulls the references, so collection-based accessors throw until Init runs again.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Field;
import com.microchip.crownking.edc.Mirror;
import com.microchip.crownking.edc.Option;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Programming;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.Utils.XMLHelpers;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;
import com.microchip.mplab.mdbcore.simulator.scl.SCLFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Constructed with every collection null; Init must complete before any accessor that dereferences
 * sfrDescs, pinDescs, periphDescs, configFieldDescs or configs, and SetProcessor must be called
 * before the PIC32 memory lookups.
 */
public class SimulatorDataStore {
    /// An enumerated type for port write operations (portalType)
    public enum PortalType {

        UNK,
        CLR,
        SET,
        INV
    };

     /// An enumerated type for Device Architecture
    public enum FamilyType {

        /**
         * initFamily picks this constant for the 16c5x architecture, then may override it with one
         * of the two constants below.
         */
        BASELINE,
        /**
         * Chosen for a 16c5x device whose name contains an upper-case T anywhere.
         */
        BASELINEENHANCED,
        /**
         * Chosen for two named 16c5x devices; this check runs after the T check, so it wins even
         * when those names contain T.
         */
        BASELINEENHANCEDPP,
        MIDRANGE,
        /**
         * Chosen for the 16Exxx architecture; it shares the 16xxxx instruction package with
         * MIDRANGE.
         */
        COOPER,
        PIC18,
        /**
         * Chosen for the 18xxxx architecture when the device's isextended attribute is true,
         * otherwise PIC18.
         */
        PIC18EGG,
        DSPIC,
        /**
         * Chosen for 33EPxx or 24EPxx, and for a 30xxxx, 33xxxx or 24xxxx device whose upper-cased
         * name contains EP or EV.
         */
        LIGHTNING,
        PIC32,
        /**
         * Chosen for any architecture string initFamily does not recognise; the instruction
         * package is then empty.
         */
        UNDEFINED
    };

    /**
     * This data store's PIC32 helper (pic32.Helper), made by name so that the PIC32 family's
     * package can be built on its own; null when that package is absent.
     */
    Object helper;
    /**
     * Read from the device in initPICValues; it stays 0 if that method hits an exception before
     * reaching this read.
     */
    private long accessBankSplit;
    /**
     * Toggled by setDebugOn; the constructor starts it false and nothing in this class reads it
     * except getDebugOn.
     */
    private boolean debugOn;
    /**
     * Taken from the assembly in Init before initFamily runs, because initFamily reads it to pick
     * baseline and dsPIC variants; null before Init and after deInit.
     */
    private String deviceName;
    /**
     * Null until initFamily runs; initMemory, initSFRDescs, getSFRMemory and the
     * peripheral-document lookup in initPeriphDescs all branch on it.
     */
    private FamilyType family;
    /**
     * Both GPR bounds are reset to Long.MAX_VALUE by initPICValues and replaced only when the
     * device reports a GPR range.
     */
    private long gprStart;
    private long gprEnd;
    /**
     * Set together with the family by initFamily; an empty string for UNDEFINED.
     */
    private String instructionPackage;
    /**
     * From the device's isextended attribute, defaulting to false when the attribute is missing.
     */
    private boolean isExtended;
    /**
     * True when the memory traits' extendeddataspace value equals one of two fixed strings; false
     * otherwise.
     */
    private boolean isEDS;
    /**
     * When true, initPICValues also reads the WORM config range into the worm address fields.
     */
    private boolean hasWORM;
     /// An enumerated type memory regions for CodeGuard-enabled devices
    public enum CodeGuardMemory {

        /**
         * Constant names are looked up verbatim as edc:segregion attribute values by
         * initCodeGuardRegions, so renaming one stops its region from being found.
         */
        Program,
        Data,
        EEPROM
    };
     /// An enumerated type segments for CodeGuard-enabled devices
    public enum CodeGuardSegment {

        /**
         * Constant names are looked up verbatim as edc:seg attribute values under each memory
         * region, so they must match the device document's spelling.
         */
        General,
        Secure,
        Boot
    };
     /// An enumerated type security for CodeGuard-enabled devices
    public enum CodeGuardSecurity {

        /**
         * Matched case-insensitively against a region's edc:segsecurity text; None is the starting
         * value before any region is read.
         */
        None,
        Standard,
        High
    };

    private boolean hasCalibrationMemory = false;
    /**
     * For PIC32 this is the unemulated physical peripheral memory; for other families it is the
     * unemulated virtual view of the file registers, because their SFRs sit inside file memory.
     */
    private Memory sfrMem;
    /**
     * Raw file-register memory; the public getters hand out fileMemWrapper instead of this field.
     */
    private Memory fileMem;
    private Memory nmmrMem;
    /**
     * Virtual memory for PIC32 and physical memory for the other families, as chosen in
     * initMemory.
     */
    private Memory progMem;
    private Memory bootMem;
    private Memory eeDataMem;
    /**
     * Virtual view for PIC32, physical for the other families.
     */
    private Memory cfgMem;
    private Memory testMem;
    private Memory flashMem;
    /**
     * Set only in the PIC32 branch of initMemory; null for every other family.
     */
    private Memory peripheralMemory;
    /**
     * Wraps whatever fileMem held when Init created it, so initMemory has to run first;
     * getFileMemory returns it, and so does getSFRMemory for non-PIC32 families.
     */
    private FileMemWrapper fileMemWrapper = null;
    /**
     * The NMMR and config entries of this holder are filled by initMemory for every family; the
     * other entries are filled only for PIC32.
     */
    Memories pic32_physical_mems;         // PIC32 only
    /**
     * Filled only inside the PIC32 branch of initMemory.
     */
    Memories pic32_virtual_mems;          //PIC32 only

    /**
     * Supplied by SetProcessor after construction and passed to the PIC32 helper in the reflective
     * memory lookups.
     */
    private Processor processor;
    private Assembly assembly;
    /**
     * getConfigInit and getConfigMask return Long.MAX_VALUE for an address that has no entry here.
     */
    protected Map<Long, ConfigWordDesc> configWords; // our own data structure for config words
    /**
     * One entry per field of each config word, added in the order the device maps iterate;
     * getConfigField(int) indexes into it.
     */
    private Vector<ConfigFieldDesc> configFieldDescs;
    private Vector<PeriphDesc> periphDescs;
    private Vector<PinDesc> pinDescs;
    private ReadNotificationManager readNotificationManager;
    /**
     * Holds the device SFRs first, then one placeholder per sampled RAM hole; name lookups scan it
     * linearly and return the first hit.
     */
    private Vector<SFRDesc> sfrDescs;
    /**
     * Holds the CLR/SET/INV portal copies added while SFRs are built, then core NMMRs, then shadow
     * SFRs addressed by their nmmrid.
     */
    private Vector<SFRDesc> nmmrDescs;
    /**
     * The same list object is handed to every SFRDesc built by createSFRDesc, where residesAt uses
     * it for mirror matching.
     */
    private List<Mirror> mirrors;
    private DisAsm disassembler;
    /**
     * Created by SCLFactory near the end of Init, after every descriptor list has been filled.
     */
    private SCL scl;
    /**
     * Created in the constructor with a reference to this store, so it exists before Init; deInit
     * nulls it and Init does not create a new one.
     */
    protected MessageHandler messageHandler;
    /**
     * Created in the constructor and initialized with the assembly during Init; like
     * messageHandler, Init does not recreate it after deInit.
     */
    protected SimulatorStreamingDataMediator simulatorSDM;
    protected Map<Long, ShadowDesc> shadowDescs;  //keyed by file address of Shadow SFRs
    /**
     * Created in Init after shadowDescs has been filled.
     */
    protected ShadowUtil shadowUtil;
    /**
     * Config objects registered through addConfig, which ignores one already present by equals;
     * deInit calls deInit on each before dropping the list.
     */
    protected ArrayList<Config> configs;
    /**
     * Built from the assembly in Init; the clock and UART getters read values from it and fall
     * back to defaults while it is null.
     */
    protected SimulatorProperties properties;
    
    /**
     * The assembly directory cut just after the first .X or .x in its path; null when the assembly
     * gives no directory.
     */
    private String projectDirectory = null;

    /**
     * The address ranges below are filled by initPICValues; each stays 0 if its read is never
     * reached, since one try block covers all of them.
     */
    private long auxMemoryStartAddress = 0;
    private long auxMemoryEndAddress = 0;
    private long programMemoryStartAddress = 0;
    private long programMemoryEndAddress = 0;
    private long eeDataMemoryStartAddress = 0;
    private long eeDataMemoryEndAddress = 0;
    private long flashDataMemoryStartAddress = 0;
    private long flashDataMemoryEndAddress = 0;
    private long cfgMemoryStartAddress = 0;
    private long cfgMemoryEndAddress = 0;
    private long fileMemoryStartAddress = 0;
    private long fileMemoryEndAddress = 0;
    /**
     * Remain 0 for devices that report no Y memory range.
     */
    private long yBusMemoryStartAddress = 0;
    private long yBusMemoryEndAddress = 0;
    protected long bootMemoryStartAddress = 0;
    protected long bootMemoryEndAddress = 0;
    /**
     * Set only when the device reports WORM memory.
     */
    protected long wormMemoryStartAddress = 0;
    protected long wormMemoryEndAddress = 0;
    private long testMemoryStartAddress = 0;
    private long testMemoryEndAddress = 0;
    private long userIDStartAddress = 0;
    private long userIDEndAddress = 0;

    // word increment of program memory
    protected int progInc = 0;

    /**
     * Numeric datasheet id parsed by initDocData; 0 when the device document carries none.
     */
    private int datasheet = 0;
    /**
     * Static, so it is shared by every data store and holds the value set by the most recent
     * initPICValues; it is 5.0 until then and whenever the device gives no usable voltage.
     */
    private static double nominalvoltage = 5.0;
    /**
     * Latch counts start at 1 and wait values at 0; initPICValues replaces them from the device's
     * Programming data.
     */
    protected long latchesErase = 1;
    protected long latchesProgram = 1;
    protected long latchesEEData = 1;
    protected long waitEEData = 0;
    protected long waitErase = 0;
    protected long waitProgram = 0;
    protected long waitConfig = 0;
    protected long procid = 0;
    //CodeGuard regions by memory and segment
    protected EnumMap<CodeGuardMemory,EnumMap<CodeGuardSegment,ArrayList<CodeGuardRegion>>> codeGuardRegions = null;
    
    /**
     * Physical stack memory from the assembly; null when the assembly has no Stack model.
     */
    private PhysicalMemory stackMem;

    /**
     * dprStart and dprEnd stay Long.MAX_VALUE unless initPICValues finds that the device has a DPR
     * range.
     */
    private boolean hasDPR = false;
    private long dprStart = Long.MAX_VALUE;
    private long dprEnd = Long.MAX_VALUE;

    // ---------------------------------------------------------------
    private ArrayList<Long> ramHoles = new ArrayList<Long>();

    // ---------------------------------------------------------------
    public static class PPSOutDesc {

        protected int code = 0;
         /** The name of the pin or <code>null</code> */
        protected String name = null;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public PPSOutDesc(int code, String name) {
            super();
            this.code = code;
            this.name = name;
        }
    }

    
    // ---------------------------------------------------------------
     /**
     * Description of a single SFR: address, reset and access masks, fields and stimulus info.
     */
    public static class SFRDesc implements Iterable<SFRFieldDesc> {
        /**
         * The address of this SFR
         */
        private long address = 0x7FFFFFFFL;
        /**
         * The MCLR masks come from formResetAndMask and formResetOrMask applied to the device's
         * MCLR reset string.
         */
        private long mclrAndMask = 0L;
        private long mclrOrMask = 0L;
        private String name = "";

        /**
         * The POR masks are built the same way from the POR reset string.
         */
        private long porAndMask = 0L;
        private long porOrMask = 0L;
        /**
         * Bits set where the access string has c, n, s or w; see formWriteAndMask.
         */
        private long writeAndMask = 0L;
        /**
         * Bits set where the access string has r, c, n, s or w; see formAccessMask.
         */
        private long accessMask = 0L;
        /**
         * Bits set where the access string has c.
         */
        private long clearMask = 0L;
        /**
         * Bits set where the access string has s.
         */
        private long setMask = 0L;
        /**
         * The init code in this class never calls setPortalType, so descriptors built here, portal
         * copies included, keep UNK.
         */
        private PortalType portalType = PortalType.UNK;
        
         /**
         * This is the field inventory
         */
        private ArrayList<SFRFieldDesc> fields = new ArrayList<SFRFieldDesc>();
         /**
         * Stimulus files and stimulus SCL file for this SFR
         */
        private StimInfo stimInfo = new StimInfo();
        /**
         * Set true only for RAM-hole placeholders by appendDummySFRDescs.
         */
        private boolean noMemObserver = false;

        /**
         * Shared device mirror list set by createSFRDesc; placeholders and portal copies leave it
         * null, so residesAt matches only their exact address.
         */
        private List<Mirror> mirrors = null;

        // -----------------Constructor
        SFRDesc() {
            super();
        }
        
        // copies the masks, name, portal type and fields; access, clear and set masks are not copied
        SFRDesc(SFRDesc src) {
            super();
            this.address = src.address;
            this.mclrAndMask = src.mclrAndMask;
            this.mclrOrMask = src.mclrOrMask;
            this.name = src.name;
            this.porAndMask = src.porAndMask;
            this.porOrMask = src.porOrMask;
            this.writeAndMask = src.writeAndMask;
            this.portalType = src.portalType;
            // clone copies the list but not its elements, so the copy and the source share
            // SFRFieldDesc objects and a change to a field through one shows in the other.
            this.fields = (ArrayList<SFRFieldDesc>) src.fields.clone();
            this.stimInfo = new StimInfo();
        }

        // ------------------------------ Bound Mutators / Accessors
        public long getAccessMask() {
            return accessMask;
        }

        public long getClearMask() {
            return clearMask;
        }

        public long getAddress() {
            return address;
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside 0 to getNumFields()-1.
         */
        public SFRFieldDesc getField(int f) {
            return fields.get(f);
        }

        public long getMCLRAndMask() {
            return mclrAndMask;
        }

        public long getMCLROrMask() {
            return mclrOrMask;
        }

        public String getName() {
            return name;
        }

        public int getNumFields() {
            return fields.size();
        }

        public long getPORAndMask() {
            return porAndMask;
        }

        public long getPOROrMask() {
            return porOrMask;
        }
        
        public PortalType getPortalType() {
            return portalType;
        }

        public long getSetMask() {
            return setMask;
        }

        public StimInfo getStimInfo() {
            return stimInfo;
        }

        public boolean getNoMemObserver() {
            return noMemObserver;
        }

        public long getWriteAndMask() {
            return writeAndMask;
        }

        public void setAccessMask(long M) {
            accessMask = M;
        }

        public void setClearMask(long M) {
            clearMask = M;
        }

        public void setAddress(long A) {
            address = A;
        }

        public void setMCLRAndMask(long M) {
            mclrAndMask = M;
        }

        public void setMCLROrMask(long M) {
            mclrOrMask = M;
        }

        public void setName(String N) {
            name = N;
        }

        public void setPortalType(PortalType pt) {
            portalType = pt;
        }

        public void setPORAndMask(long M) {
            porAndMask = M;
        }

        public void setPOROrMask(long M) {
            porOrMask = M;
        }

        public void setSetMask(long M) {
            setMask = M;
        }
        
        public void setStimInfo(StimInfo si) {
            stimInfo = si;
        }

        public void setNoMemObserver(boolean nmo) {
            noMemObserver = nmo;
        }

        public void setWriteAndMask(long M) {
            writeAndMask = M;
        }

        // Methods

        public void addField(SFRFieldDesc d) {
            fields.add(d);
        }

        /**
         * Case-insensitive linear search that returns the first field with the name, or null when
         * none matches.
         */
        public SFRFieldDesc getField(String n) {
            SFRFieldDesc desiredField = null;
            if(fields != null){
                Iterator<SFRFieldDesc> fieldIterator = fields.iterator();
                while(fieldIterator.hasNext()) {
                    SFRFieldDesc field = fieldIterator.next();
                    if (field.getName().equalsIgnoreCase((n))) {
                        desiredField = field;
                        break;
                    }
                }
            }
            return desiredField;
        }

        /*
         * True if the address is this SFR's address or a mirrored image of it
         */
        public boolean residesAt(long testAddress) {
            boolean retVal = testAddress == address;
            // The mirror check runs only when the direct compare failed. It finds a mirror range
            // holding testAddress, takes the offset into that range, then checks whether any range
            // of the same mirror shifted by that offset lands on this SFR's address. Example:
            // ranges [0x00,0x10) and [0x80,0x90), SFR at 0x05, test 0x85: offset 5, and 0x00 plus
            // 5 equals 0x05, so the result is true.
            if ((getMirrors() != null) && !getMirrors().isEmpty() && !retVal) {
                long offset=0;
                for (Mirror mirror : getMirrors()) {
                    for (Pair range : mirror.getRanges()) {
                        // The range end is exclusive: an address equal to range.second is outside
                        // it.
                        if (testAddress >= (Long) range.first && testAddress < (Long) range.second) {
                            offset = testAddress - (Long) range.first;
                            for (Pair range2 : mirror.getRanges()) {
                                if (address == (Long) range2.first + offset) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return retVal;
        }

        @Override
        public Iterator<SFRFieldDesc> iterator() {
            return fields.iterator();
        }

        public List<Mirror> getMirrors() {
            return mirrors;
        }

        public void setMirrors(List<Mirror> mirrors) {
            this.mirrors = mirrors;
        }
    }

    // ---------------------------------------------------------------
     /**
     * Description of a single SFR field.
     * @see SimulatorDataStore.SFRDesc
     */
    public static class SFRFieldDesc {
        /**
         * These defaults mark an unset field; createSFRDesc overwrites bit, size and mask from the
         * device.
         */
        private long bit = 2147483647L;
        private long mask = Long.MAX_VALUE;
        /** The Field Name */
        private String name = "";
        /** The size */
        private long size = 2147483647L;
  
        public long getBit() {
            return bit;
        }

        public void setBit(long bit) {
            this.bit = bit;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public long getMask() {
            return mask;
        }

        public void setMask(long m) {
            mask = m;
        }
    }

    // ---------------------------------------------------------------
    public static class StimInfo {
         /** The Default PC Data Hex file(s) */
        protected String pcFiles = "";
         /** The Default Register Memory Hex file(s) */
        protected String regFiles = "";
         /** The Default Stimulus SCL file name */
        protected String stimSCL = "";
         /** The Stimulus type */
        protected String stimType = "record";

        /**
         * The values are the raw attribute strings from the SFR's StimInfo node; with no such node
         * they keep the empty strings and the record type.
         */
        public String getPCFiles() {
            return pcFiles;
        }

        public String getRegFiles() {
            return regFiles;
        }

        public String getStimSCL() {
            return stimSCL;
        }

        public String getStimType() {
            return stimType;
        }

        public void setPCFiles(String pcFiles) {
            this.pcFiles = pcFiles;
        }

        public void setRegFiles(String regFiles) {
            this.regFiles = regFiles;
        }

        public void setStimSCL(String stimSCL) {
            this.stimSCL = stimSCL;
        }

        public void setStimType(String stimType) {
            this.stimType = stimType;
        }
    }

    // ---------------------------------------------------------------
     /**
     * A pin and the signals attached to it.
     * @see SimulatorDataStore.SignalDesc
     */
    public static class PinDesc implements Iterable<SignalDesc> {
        /**
         * True for remappable pins and for pins added by addVirtualPinDesc; getPPSOutPinCode and
         * getPPSOutPinNameByCode search only these.
         */
        protected boolean isVirtual = false;
        /** The signals attached to this pin */
        protected ArrayList<SignalDesc> signals = new ArrayList<SignalDesc>();

        @Override
        public Iterator<SignalDesc> iterator() {
            return signals.iterator();
        }

        public PinDesc() {
            super();
        }

        public PinDesc(boolean isVirtual) {
            super();
            this.isVirtual = isVirtual;
        }

        // -----------------------------
        // Methods
        public void addSignal(SignalDesc VP) {
            signals.add(VP);
        }

        public SignalDesc getSignal(int I) {
            return signals.get(I);
        }

        public int getNumSignals() {
            return signals.size();
        }

        public boolean getIsVirtual() {
            return isVirtual;
        }

        /**
         * Compares each signal name case-insensitively, first as stored and then with '+' turned
         * into 'P' and '-' into 'N', so a query of AN0P matches a signal named AN0+. Returns false
         * for a pin with no signals.
         */
        public boolean hasName(String N) {
            boolean retVal = false;
            for (SignalDesc pinName : signals) {
                String tempName = pinName.getName();
                if (tempName.equalsIgnoreCase(N)) {
                    retVal = true;
                    break;
                }
                tempName = tempName.replace('+', 'P');
                tempName = tempName.replace('-', 'N');
                if (tempName.equalsIgnoreCase(N)) {
                    retVal = true;
                    break;
                }
            }

            return retVal;
        }

        /**
         * Exact case-insensitive name match, without the '+' and '-' rewrite that hasName applies;
         * returns 0 when no signal has the name, the same as a signal whose PPS value is 0.
         */
        public int getPPSVal(String N) {
            int retVal = 0;
            for (SignalDesc vPin : signals) {
                if (vPin.getName().equalsIgnoreCase(N)) {
                    retVal = vPin.getPPSVal();
                    break;
                }
            }
            return retVal;
        }

        /**
         * Null when no signal on this pin has the name, compared case-insensitively.
         */
        public SignalDesc getSignalDesc(String N) {
            SignalDesc retVal = null;

            for (SignalDesc signalDesc : signals) {
                if (signalDesc.getName().equalsIgnoreCase(N)) {
                    retVal = signalDesc;
                    break;
                }
            }
            return retVal;
        }

        /**
         * Returns 0 when no signal has the name, the same as a signal with no PPS group.
         */
        public int getPPSGroup(String N) {
            int retVal = 0;
            for (SignalDesc vPin : signals) {
                if (vPin.getName().equalsIgnoreCase(N)) {
                    retVal = vPin.getPPSGroup();
                    break;
                }
            }
            return retVal;
        }
    }

    // ---------------------------------------------------------------
     /**
     * A signal on a pin: name, I/O type, direction and PPS data.
     * @see SimulatorDataStore.PinDesc
     */
    public static class SignalDesc {
        /** The direction I/O direction for the pin signal */
        protected Pin.IOState direction = Pin.IOState.INPUT;
        /** The I/O Type for this signal */
        protected Pin.IOType ioType = Pin.IOType.INPUT;
        /** The name of the signal */
        protected String name = null;
        /** The PPS value of the signal, if any */
        protected int ppsVal = 0;
        /** The PPS group of the signal, if any */
        protected int ppsGroup = 0;

        /**
         * The direction is not a parameter and stays INPUT.
         */
        public SignalDesc(String name, Pin.IOType ioType, int ppsVal, int ppsGroup) {
            super();
            this.ioType = ioType;
            this.name = name;
            this.ppsVal = ppsVal;
            this.ppsGroup = ppsGroup;
        }

        // ------------------------------ Bound Mutators
        public Pin.IOState getDirection() {
            return direction;
        }

        public Pin.IOType getIOType() {
            return ioType;
        }

        public String getName() {
            return name;
        }

        public int getPPSVal() {
            return ppsVal;
        }

        public int getPPSGroup() {
            return ppsGroup;
        }

        public void setName(String newName) {
            this.name = newName;
        }
    }

    /**
     * ConfigWordDesc holds the address, init and mask of a config word.
     */
    public static class ConfigWordDesc {
        /**
         * Long.MAX_VALUE marks a value that was never set.
         */
        protected long address = Long.MAX_VALUE;
        protected long init = Long.MAX_VALUE;
        /**
         * Filled from the config word's useinchecksum attribute by initConfigFieldDescs.
         */
        protected long mask = Long.MAX_VALUE;

        public ConfigWordDesc() {
        }

        public ConfigWordDesc(long address, long init, long mask) {
            super();
            this.address = address;
            this.init = init;
            this.mask = mask;
        }

        public long getAddress() {
            return this.address;
        }

        public long getInit() {
            return this.init;
        }

        public long getMask() {
            return this.mask;
        }

        public void setAddress(long address) {
            this.address = address;
        }

        public void setInit(long init) {
            this.init = init;
        }

        public void setMask(long mask) {
            this.mask = mask;
        }
    }

    // ---------------------------------------------------------------
    public static class ConfigFieldDesc {
        /**
         * Long.MAX_VALUE and Integer.MAX_VALUE mark an address and bit that were never set.
         */
        private long address = Long.MAX_VALUE;
        private int bit = Integer.MAX_VALUE;
        /**
         * Stored already shifted to the field's bit position, as initConfigFieldDescs builds it.
         */
        private long mask = 0x7FFFFFFF;
        private String wordName = "";
        private String fieldName = "";
        private String description = "";
        private Vector<ConfigFieldOptionDesc> options = new Vector<ConfigFieldOptionDesc>();

        public long getAddress() {
            return address;
        }

        public int getBit() {
            return bit;
        }

        public String getDescription() {
            return description;
        }

        public long getMask() {
            return mask;
        }

        public String getWordName() {
            return wordName;
        }

        public String getFieldName() {
            return fieldName;
        }

        public int getNumOptions() {
            return options.size();
        }

        // Bound Mutators for external users
        public void setAddress(long a) {
            address = a;
        }

        public void setBit(int b) {
            bit = b;
        }

        public void setDescription(String d) {
            description = d;
        }

        public void setMask(long m) {
            mask = m;
        }

        public void setWordName(String wn) {
            wordName = wn;
        }

        public void setFieldName(String fn) {
            fieldName = fn;
        }

        public void addOption(ConfigFieldOptionDesc d) {
            options.add(d);
        }

        public ConfigFieldOptionDesc getOption(int o) {
            // elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
            // getNumOptions()-1.
            return options.elementAt(o);
        }


        /**
         * Exact, case-sensitive name match; returns the first option with that name, or null.
         */
        public ConfigFieldOptionDesc getOption(String o) {
            ConfigFieldOptionDesc retVal = null;
            for (ConfigFieldOptionDesc desc : options) {
                if(desc.getName().contentEquals(o)) {
                    retVal = desc;
                    break;
                }
            }
            return retVal;
        }

        /**
         * Compares the unboxed option value with the argument and returns the first equal option,
         * or null.
         */
        public ConfigFieldOptionDesc getOptionByValue(long value) {
            ConfigFieldOptionDesc retVal = null;
            for (ConfigFieldOptionDesc desc : options) {
                if(desc.getValue() == value) {
                    retVal = desc;
                    break;
                }
            }
            return retVal;
        }
    }

    // ---------------------------------------------------------------
     /**
     * One option of a config field: value, name, description and CodeGuard id.
     */
    public static class ConfigFieldOptionDesc {

        private Long value = Long.MAX_VALUE;
        private String name = "";
        private String description = "";
        /**
         * Stays null unless the device option carries a non-empty codeguardidref attribute.
         */
        private String codeGuardID = null;

        // ------------------------------ Bound Mutators
        public Long getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCodeGuardID() {
            return codeGuardID;
        }

        // ------------------------------ Bound Mutators
        public void setValue(Long v) {
            value = v;
        }

        public void setName(String n) {
            name = n;
        }

        public void setDescription(String d) {
            description = d;
        }

        public void setCodeGuardID(String i) {
            codeGuardID = i;
        }
    }

    // ---------------------------------------------------------------
    public static class PeriphDesc {

        private String classID = "";
        /**
         * From the peripheral's excludeFromMgrRpt attribute, false when the attribute is missing.
         */
        private boolean exclude = false;
        private String periphID = "";
        /**
         * The pin, SFR, config and parameter lists keep document order; each getter indexes with
         * elementAt and throws for an index out of range.
         */
        private Vector<PeriphPinDesc> pins = new Vector<PeriphPinDesc>();
        private Vector<PeriphSFRDesc> sfrs = new Vector<PeriphSFRDesc>();
        private Vector<PeriphCFGDesc> cfgs = new Vector<PeriphCFGDesc>();
        private Vector<PeriphParamDesc> params = new Vector<PeriphParamDesc>();

        // ------------------------------ Bound Mutators
        public String getClassID() {
            return classID;
        }

        public void setClassID(String CID) {
            classID = CID;
        }

        public boolean getExclude() {
            return exclude;
        }

        public void setExclude(boolean e) {
            exclude = e;
        }

        // Methods
        public void addPin(PeriphPinDesc P) {
            pins.add(P);
        }

        public int getNumPins() {
            return pins.size();
        }

        public PeriphPinDesc getPin(int P) {
            return pins.elementAt(P);
        }

        public void addSFR(PeriphSFRDesc S) {
            sfrs.add(S);
        }

        public int getNumSFRs() {
            return sfrs.size();
        }

        public PeriphSFRDesc getSFR(int S) {
            return sfrs.elementAt(S);
        }

        public void addCFG(PeriphCFGDesc C) {
            cfgs.add(C);
        }

        public int getNumCFGs() {
            return cfgs.size();
        }

        public PeriphCFGDesc getCFG(int C) {
            return cfgs.elementAt(C);
        }

        public void addParam(PeriphParamDesc P) {
            params.add(P);
        }

        public int getNumParams() {
            return params.size();
        }

        public PeriphParamDesc getParam(int P) {
            return params.elementAt(P);
        }

        public String getPeriphID() {
            return periphID;
        }

        public void setPeriphID(String PID) {
            periphID = PID;
        }

        /**
         * Exact, case-sensitive key match returning the first hit or null; a null key throws
         * NullPointerException from contentEquals.
         */
        public PeriphSFRDesc getSFRWithKey(String key) {
            PeriphSFRDesc retVal = null;
            for (PeriphSFRDesc sfrDesc : sfrs) {
                if (sfrDesc.getKey().contentEquals(key)) {
                    retVal = sfrDesc;
                    break;
                }
            }
            return retVal;
        }

        public PeriphCFGDesc getCFGWithKey(String key) {
            PeriphCFGDesc retVal = null;
            for (PeriphCFGDesc cfgDesc : cfgs) {
                if (cfgDesc.getKey().contentEquals(key)) {
                    retVal = cfgDesc;
                    break;
                }
            }
            return retVal;
        }

        public PeriphPinDesc getPinWithKey(String key) {
            PeriphPinDesc retVal = null;
            for (PeriphPinDesc pinDesc : pins) {
                if (pinDesc.getKey().contentEquals(key)) {
                    retVal =  pinDesc;
                    break;
                }
            }
            return retVal;
        }
    }

    // ---------------------------------------------------------------
    public static class PeriphPinDesc {

        /**
         * Pattern text taken from the pinID attribute; this class stores it without compiling it.
         */
        private String pattern = "";
        private String key = "";
        /**
         * Defaults to true, and initPeriphDescs also uses true when the critical attribute is
         * missing.
         */
        private boolean critical = true;

        // ------------------------------ Bound Mutators
        public boolean getCritical() {
            return critical;
        }

        public void setCritical(boolean c) {
            critical = c;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }
    }

    // ---------------------------------------------------------------
    public static class PeriphSFRDesc {

        /**
         * The pattern comes from the sfr attribute and the field pattern from the field attribute,
         * both stored as plain text.
         */
        private String pattern = "";
        private String key = "";
        private String fieldPattern = "";
        private boolean critical = true;

        // ------------------------------ Bound Mutators
        public boolean getCritical() {
            return critical;
        }

        public void setCritical(boolean c) {
            critical = c;
        }

        public String getFieldPattern() {
            return fieldPattern;
        }

        public void setFieldPattern(String fieldPattern) {
            this.fieldPattern = fieldPattern;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }
    }

    // ---------------------------------------------------------------
    public static class PeriphCFGDesc {

        /**
         * The pattern comes from the cfg attribute and the field pattern from the field attribute.
         */
        private String pattern = "";
        private String key = "";
        private String fieldPattern = "";
        private boolean critical = true;

        // ------------------------------ Bound Mutators
        public boolean getCritical() {
            return critical;
        }

        public void setCritical(boolean c) {
            critical = c;
        }

        public String getFieldPattern() {
            return fieldPattern;
        }

        public void setFieldPattern(String fieldPattern) {
            this.fieldPattern = fieldPattern;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }
    }

    // ---------------------------------------------------------------
    public static class PeriphParamDesc {

        /**
         * The pattern comes from the initParam element's param attribute.
         */
        private String pattern = "";
        private String key = "";

        // ------------------------------ Bound Mutators
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }
    }

    // ------------------------------ Inner Class
    // Holds a copy of a disassembled instruction

    public class InstDesc {
        /**
         * A private Instruction object, so later changes to the instruction passed in do not reach
         * this copy.
         */
        private DisAsm.Instruction instr = null;
        private SimulatorDataStore ds;

        
        public InstDesc() {
            this.ds = SimulatorDataStore.this;
            instr = new DisAsm.Instruction();
        }
        
        public void init(DisAsm.Instruction instr) {
            this.instr.instruction = instr.instruction;
            this.instr.opcode = instr.opcode;
            this.instr.inc = instr.inc;
            this.instr.operands.putAll(instr.operands);
        }

        /**
         * Copies the fields into a fresh Instruction; the operand entries are copied with putAll,
         * so the two objects do not share one map.
         */
        public InstDesc(DisAsm.Instruction instr) {

            this.ds = SimulatorDataStore.this;
            this.instr = new DisAsm.Instruction();
            this.instr.instruction = instr.instruction;
            this.instr.opcode = instr.opcode;
            this.instr.inc = instr.inc;
            this.instr.operands.putAll(instr.operands);
        }


        public String getName() {
            return instr.opcode;
        }

        public String getDisAsmString() {
            return instr.instruction;
        }

        public int getPCIncrement() {
            return instr.inc;
        }

        /**
         * The map value is unboxed to int, so an id with no entry throws NullPointerException;
         * check operandKeyExists first.
         */
        public int getOperandValue(String id) {
            return instr.operands.get(id);
        }

        public boolean operandKeyExists(String id) {
            return instr.operands != null && instr.operands.containsKey(id);
        }

        public SimulatorDataStore getDataStore() {
            return ds;
        }
    }

    public static class ShadowDesc {

        /**
         * Long.MAX_VALUE marks an unset value. fileAddress is also this descriptor's key in
         * shadowDescs, nmmrAddress comes from the nmmrid attribute, and the visibility values come
         * from the device's shadow SFR.
         */
        protected long fileAddress = Long.MAX_VALUE;
        protected long nmmrAddress = Long.MAX_VALUE;
        protected long visibilityAddress = Long.MAX_VALUE;
        protected long visibilityMask = Long.MAX_VALUE;
        protected long visibilityValue = Long.MAX_VALUE;

        public long getFileAddress() {
            return fileAddress;
        }

        public long getNmmrAddress() {
            return nmmrAddress;
        }

        public long getVisibilityAddress() {
            return visibilityAddress;
        }

        public long getVisibilityMask() {
            return visibilityMask;
        }

        public long getVisibilityValue() {
            return visibilityValue;
        }

        public void setFileAddress(long fileAddress) {
            this.fileAddress = fileAddress;
        }

        public void setNmmrAddress(long nmmrAddress) {
            this.nmmrAddress = nmmrAddress;
        }

        public void setVisibilityAddress(long visibilityAddress) {
            this.visibilityAddress = visibilityAddress;
        }

        public void setVisibilityMask(long visibilityMask) {
            this.visibilityMask = visibilityMask;
        }

        public void setVisibilityValue(long visibilityValue) {
            this.visibilityValue = visibilityValue;
        }
    }

     /**
     * A CodeGuard region: end address, option id, security and size.
     * @see CodeGuardSegment
     * @see CodeGuardSecurity
     */    
    public static class CodeGuardRegion {

        /**
         * Holds the SegNature address after initCodeGuardRegions has rounded it; a region stores
         * no start address.
         */
        protected long endAddress = Long.MAX_VALUE;
        protected String optionId = null;
        protected CodeGuardSecurity security = CodeGuardSecurity.None;

        /**
         * None when the region has no segsize attribute or its text matches no size name.
         */
        private CodeGuardSize size = CodeGuardSize.None;

        public long getEndAddress() {
            return endAddress;
        }

        public String getOptionID() {
            return optionId;
        }

        public CodeGuardSecurity getCodeGuardSecurity() {
            return security;
        }

        public CodeGuardSize getSize() {
            return size;
        }

        public void setEndAddress(long newEndAddress) {
            this.endAddress = newEndAddress;
        }

        public void setOptionID(String newOptionID) {
            this.optionId = newOptionID;
        }

        public void setCodeGuardSecurity(CodeGuardSecurity newSecurity) {
            this.security = newSecurity;
        }

        public void setSize(CodeGuardSize size) {
            this.size = size;
        }
    }

    // ---------------------------------------------------------------
    // PIC32 only
    // ---------------------------------------------------------------
    public class Memories {

        /**
         * Each Memories instance holds one view, physical or virtual, per memory kind; initMemory
         * fills them through the package-private setters.
         */
        private Memory fileMem;
        private Memory nmmrMem;
        private Memory progMem;
        private Memory bootMem;
        private Memory cfgMem;
        private Memory peripheralMemory;

        // Mutators
        void setFileMemory(Memory fileMem) {
            this.fileMem = fileMem;
        }

        void setNMMRMemory(Memory nmmrMem) {
            this.nmmrMem = nmmrMem;
        }

        void setProgMemory(Memory progMem) {
            this.progMem = progMem;
        }

        void setBootMemory(Memory bootMem) {
            this.bootMem = bootMem;
        }

        void setCfgMemory(Memory cfgMem) {
            this.cfgMem = cfgMem;
        }

        void setPeripheralMemory(Memory peripheralMemory) {
            this.peripheralMemory = peripheralMemory;
        }

        // Accessors
        public Memory getFileMemory() {
            return fileMem;
        }

        public Memory getNMMRMemory() {
            return nmmrMem;
        }

        public Memory getProgMemory() {
            return progMem;
        }

        public Memory getTestMemory() {
            return testMem;
        }

        public Memory getBootMemory() {
            return bootMem;
        }

        public Memory getCfgMemory() {
            return cfgMem;
        }

        public Memory getPeripheralMemory() {
            return peripheralMemory;
        }
    }

    // ----------------- Constructor
    SimulatorDataStore() {
        // Leaves every collection null for Init to allocate. The only objects created here are the
        // two Memories holders, messageHandler and simulatorSDM.
        super();
        debugOn = false;
        deviceName = null;
        sfrMem = null;
        nmmrMem = null;
        progMem = null;
        eeDataMem = null;
        fileMem = null;
        cfgMem = null;
        testMem = null;
        processor = null;
        assembly = null;
        configWords = null;
        configFieldDescs = null;
        periphDescs = null;
        pinDescs = null;
        readNotificationManager = null;
        sfrDescs = null;
        nmmrDescs  = null;
        shadowDescs = null;
        scl = null;
        mirrors = null;
        pic32_physical_mems = new Memories();
        pic32_virtual_mems  = new Memories();
        messageHandler = new MessageHandler(this);
        simulatorSDM = new SimulatorStreamingDataMediator();
        shadowUtil = null;
    }

     // ---------------------------- setup methods
    /**
     * Evaluates the device family and instruction package and initializes all local
     * data structures from the device description needed to simulate the device.
     * @param S:Assembly
     */
    void Init(Assembly S) {
        // Set first because retrieveProjectDirectory, initPICValues and initMemory read this field
        // rather than the parameter.
        assembly = S;

        //Setup the helper
        helper = createFamilyHelper();

        // Must come before initFamily, which reads deviceName to pick the baseline and dsPIC
        // variants.
        deviceName = S.GetDeviceName();
        retrieveProjectDirectory();
        PIC pic = S.GetDevice();
        // The family must be known before initMemory, initSFRDescs and initPeriphDescs, which
        // branch on it.
        initFamily(pic);
        initDocData(pic);

        // Reads the address ranges, latch counts, wait values, CodeGuard regions and nominal
        // voltage from the device.
        initPICValues();
        // Fills the memory handles that the wrapper created next depends on.
        initMemory();

        // Built only after initMemory, so it wraps the file memory that initMemory found.
        fileMemWrapper = new FileMemWrapper(fileMem);
        // Both containers must exist before initConfigFieldDescs fills them.
        configWords = new HashMap<Long, ConfigWordDesc>();
        configFieldDescs = new Vector<ConfigFieldDesc>();
        initConfigFieldDescs(pic);
        // The disassembler comes from the assembly's lookup and can be null if the assembly
        // provides none.
        disassembler = assembly.getLookup().lookup(DisAsm.class);

        // collect every address of the unused ranges as RAM holes
        List<Pair<Long, Long>> unusedRanges = pic.getUnusedRanges();
        // instanceof is false for null, so a device with no unused ranges adds no holes.
        if (unusedRanges instanceof List) {
            for (Pair<Long,Long> range : unusedRanges) {
                long s = range.first;
                long e = range.second;
                // The end is exclusive and every address is stored, so a range from 0x100 to 0x110
                // adds 16 entries.
                for (long t = s; t < e; t++){
                    ramHoles.add(t);
                }
            }
        }

        // mirrors is assigned before the descriptors are created, so SFRDesc objects built now
        // receive the field's value at that moment.
        mirrors = pic.getMirrors();
        // nmmrDescs must exist before initSFRDescs, because appendSFRDescs adds portal copies
        // straight into it.
        nmmrDescs  = new Vector<SFRDesc>();
        sfrDescs = new Vector<SFRDesc>();
        initSFRDescs(pic);
        // NMMRs are added after the SFRs, so the portal copies sit in nmmrDescs ahead of the core
        // NMMRs and shadow SFRs.
        initNMMRDescs(pic);
        pinDescs = new Vector<PinDesc>();
        initPinDescs(pic);
        periphDescs = new Vector<PeriphDesc>();
        // Can throw SimulatorException, which stops Init and leaves the fields after this point
        // unset.
        initPeriphDescs();
        shadowDescs = new HashMap<Long, ShadowDesc>(); //keyed by file address of Shadow SFRs
        // Fills the map allocated on the line before; ShadowUtil is created only after this.
        initShadowDescs(pic);
        //Init empty collection of Configs
        configs = new ArrayList<Config>();
        // Created after shadowDescs is filled.
        shadowUtil = new ShadowUtil(this);
        readNotificationManager = new ReadNotificationManager();
        // The factory receives this store only after all descriptor lists exist.
        scl = SCLFactory.create(this);
        simulatorSDM.initialize(assembly);
        properties = new SimulatorProperties(assembly);
        // Values are loaded before log runs and before the clock and UART getters are first used.
        properties.updateValues();
        log();
    }

    /**
     * Needs a completed Init: apart from configs, the collections are cleared with no null check,
     * so calling this earlier throws NullPointerException.
     */
    public void deInit() {
        // Each registered Config gets its own deInit before the list is cleared and dropped.
        if (configs != null) {
            for (Config config : configs) {
                config.deInit();
            }
            configs.clear();
            configs = null;
        }
        configFieldDescs.clear();
        configWords.clear();
        periphDescs.clear();
        pinDescs.clear();
        sfrDescs.clear();
        nmmrDescs.clear();
        shadowDescs.clear();

        helper = null;
        deviceName = null;
        family = null;
        instructionPackage = null;
        sfrMem = null;
        fileMem = null;
        nmmrMem = null;
        progMem = null;
        bootMem = null;
        eeDataMem = null;
        cfgMem = null;
        testMem = null;
        peripheralMemory = null;
        processor = null;
        assembly = null;
        configWords = null;
        configFieldDescs = null;
        periphDescs = null;
        pinDescs = null;
        readNotificationManager = null;
        sfrDescs = null;
        nmmrDescs = null;
        mirrors  = null;
        disassembler  = null;
        scl = null;
        messageHandler = null;
        simulatorSDM = null;
        shadowDescs = null;
        shadowUtil  = null;
        properties = null;
    }

    /**
     * Writes at FINE level, so nothing shows unless the logger is set to FINE or finer.
     */
    private void log() {
        Logger logger = MPLABLogger.mplog;
        logger.fine("Dump of datastore");
        logger.fine("   deviceName:          " + deviceName);
        logger.fine("   family:              " + family);
        logger.fine("   instructionPackage:  " + instructionPackage);
        logger.fine("   sfrMem:              " + (sfrMem != null ? "present" : "not present"));
        logger.fine("   nmmrMem:             " + (nmmrMem != null ? "present" : "not present"));
        logger.fine("   progMem:             " + (progMem != null ? "present" : "not present"));
        logger.fine("   eeDataMem:           " + (eeDataMem != null ? "present" : "not present"));
        logger.fine("   cfgMem:              " + (cfgMem != null ? "present" : "not present"));
    }

     /**
     * initShadowDescs(PIC pic)
     * <p><b>called from:</b></p> Init()
     * @param pic
     */
    protected void initShadowDescs(PIC pic) {
        // The map key is the shadow SFR's file address, which becomes the key in shadowDescs; the
        // NMMR address comes from the node's nmmrid attribute.
        Map<Long, Node> shadows = pic.getAddrOntoShadowSFR();
        ShadowDesc shadowDesc = null;
        com.microchip.crownking.edc.SFR shadowSFR = null;
        // A null or empty map leaves shadowDescs empty.
        if (shadows != null && shadows.size() > 0) {
            for (Long address : shadows.keySet()) {
                shadowSFR = new com.microchip.crownking.edc.SFR(shadows.get(address));
                if (shadowSFR != null) {
                    shadowDesc = new ShadowDesc();
                    shadowDesc.setFileAddress(address); //address from Map is shadowed or file address of Shadow
                    shadowDesc.setNmmrAddress(shadowSFR.getAsLong("nmmrid"));
                    shadowDesc.setVisibilityAddress(shadowSFR.getVisibilityAddr());
                    shadowDesc.setVisibilityMask(shadowSFR.getVisibilityMask());
                    shadowDesc.setVisibilityValue(shadowSFR.getVisibilityValue());
                    shadowDescs.put(address, shadowDesc);
                }
            }
        }
    }

    /**
     * Looks up each memory model in the assembly; a model that is missing leaves its field null,
     * and the accessors then return null.
     */
    protected void initMemory() {
        MemoryModel memoryModel;
        // PIC32 keeps both physical and virtual views in the Memories holders. Boot and program
        // memory use the virtual view as the main handle, while file registers use the physical
        // one.
        if (family == FamilyType.PIC32) { //// PIC32 specific Init
            memoryModel = (MemoryModel) assembly.getLookup().lookup(BootMemory.class);
            if (memoryModel != null) {
                bootMem = memoryModel.GetVirtualMemory();
                pic32_physical_mems.setBootMemory(memoryModel.GetPhysicalMemory());
                pic32_virtual_mems.setBootMemory(bootMem);
            }

            //get emulated and unemulated (with sfr stuff)
            memoryModel = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
            if (memoryModel != null) {
                fileMem = memoryModel.GetUnemulatedPhysicalMemory();
                pic32_physical_mems.setFileMemory(fileMem);
                pic32_virtual_mems.setFileMemory(memoryModel.GetUnemulatedVirtualMemory());
            }

            memoryModel = (MemoryModel) assembly.getLookup().lookup(PeripheralMemory.class);
            if (memoryModel != null) {
                // Peripheral memory keeps the virtual view, and sfrMem keeps the physical view of
                // the same model.
                peripheralMemory = memoryModel.GetUnemulatedVirtualMemory();
                sfrMem = memoryModel.GetUnemulatedPhysicalMemory();
                pic32_physical_mems.setPeripheralMemory(sfrMem);
                pic32_virtual_mems.setPeripheralMemory(peripheralMemory);
            }

            memoryModel = (MemoryModel) assembly.getLookup().lookup(ProgramMemory.class);
            if (memoryModel != null) {
                progMem = memoryModel.GetVirtualMemory();
                pic32_physical_mems.setProgMemory(memoryModel.GetPhysicalMemory());
                pic32_virtual_mems.setProgMemory(progMem);
                // progInc is set in both branches from the program model's WordIncrement.
                progInc = memoryModel.WordIncrement();
            }
        } else {//// SFR is in the middle of fileMem here
            memoryModel = (MemoryModel) assembly.getLookup().lookup(FileRegisters.class);
            if (memoryModel != null) {
                // sfrMem is the virtual view of the file registers and fileMem is the physical
                // memory of that view's own model, so both come from one file-register model.
                sfrMem = memoryModel.GetUnemulatedVirtualMemory();
                fileMem = sfrMem.GetMemoryModel().GetUnemulatedPhysicalMemory();
            }

            memoryModel = (MemoryModel) assembly.getLookup().lookup(ProgramMemory.class);
            if (memoryModel != null) {
                progMem = memoryModel.GetPhysicalMemory();
                progInc = memoryModel.WordIncrement();
            }

        }

        // Looked up for every family, and recorded in the physical holder as well.
        memoryModel = (MemoryModel) assembly.getLookup().lookup(com.microchip.mplab.mdbcore.memory.memorytypes.NMMR.class);
        if (memoryModel != null) {
            nmmrMem = memoryModel.GetUnemulatedPhysicalMemory();
            pic32_physical_mems.setNMMRMemory(nmmrMem);
        }

        memoryModel = (MemoryModel) assembly.getLookup().lookup(EEData.class);
        if (memoryModel != null) {
            eeDataMem = memoryModel.GetPhysicalMemory();
        }

        memoryModel = (MemoryModel) assembly.getLookup().lookup(ConfigurationBits.class);
        if (memoryModel != null) {
            // PIC32 takes the virtual config view; the other families take the physical one.
            if (family == FamilyType.PIC32) {
                cfgMem = memoryModel.GetVirtualMemory();
            }
            else {
                cfgMem = memoryModel.GetPhysicalMemory();
            }
            pic32_physical_mems.setCfgMemory(cfgMem);
        }

        memoryModel = (MemoryModel) assembly.getLookup().lookup(TestMemory.class);
        if (memoryModel != null) {
            testMem = memoryModel.GetPhysicalMemory();
        }

        memoryModel = (MemoryModel) assembly.getLookup().lookup(Stack.class);
        if (memoryModel != null) {
            stackMem = memoryModel.GetPhysicalMemory();
        }

        memoryModel = (MemoryModel) assembly.getLookup().lookup(FlashData.class);
        if (memoryModel != null) {
            flashMem = memoryModel.GetPhysicalMemory();
        }
    }

    protected void initPICValues() {
        // One try covers every read, so an exception from any getter skips the rest and leaves
        // those fields at their earlier values; the exception is discarded.
        try {
            xPIC xpic = assembly.GetDevice();

            // Each Pair holds the start in first and the end in second.
            Pair<Long, Long> pairOfStartAndEndAddresses = xpic.getInstRange();
            programMemoryStartAddress = pairOfStartAndEndAddresses.first;
            programMemoryEndAddress = pairOfStartAndEndAddresses.second;

            pairOfStartAndEndAddresses = xpic.getTestRange();
            testMemoryStartAddress = pairOfStartAndEndAddresses.first;
            testMemoryEndAddress = pairOfStartAndEndAddresses.second;

            pairOfStartAndEndAddresses = xpic.getUserIDRange();
            userIDStartAddress = pairOfStartAndEndAddresses.first;
            userIDEndAddress = pairOfStartAndEndAddresses.second;

            pairOfStartAndEndAddresses = xpic.getAuxCodeRange();
            auxMemoryStartAddress = pairOfStartAndEndAddresses.first;
            auxMemoryEndAddress = pairOfStartAndEndAddresses.second;

            // The EEData range is read from the device's magic EEData range rather than a separate
            // EEData range.
            Pair<Long,Long> tempRange = xpic.getMagicEEDataRange();
            eeDataMemoryStartAddress = tempRange.first;
            eeDataMemoryEndAddress = tempRange.second;

            flashDataMemoryStartAddress = xpic.getFlashDataRange().first;
            flashDataMemoryEndAddress =  xpic.getFlashDataRange().second;


            pairOfStartAndEndAddresses = xpic.getDCRRange();
            cfgMemoryStartAddress = pairOfStartAndEndAddresses.first;
            cfgMemoryEndAddress = pairOfStartAndEndAddresses.second;

            pairOfStartAndEndAddresses = xpic.getFileRange();
            fileMemoryStartAddress = pairOfStartAndEndAddresses.first;
            fileMemoryEndAddress = pairOfStartAndEndAddresses.second;

            // Only devices with Y memory have a range; the others keep 0 to 0.
            pairOfStartAndEndAddresses = xpic.getYMemoryRange();
            // Without this check a device with no Y memory would throw here and skip all the later
            // reads.
            if (pairOfStartAndEndAddresses != null) {
                yBusMemoryStartAddress = pairOfStartAndEndAddresses.first;
                yBusMemoryEndAddress = pairOfStartAndEndAddresses.second;
            }

            pairOfStartAndEndAddresses = xpic.getBootConfigRange();
            bootMemoryStartAddress = pairOfStartAndEndAddresses.first;
            bootMemoryEndAddress = pairOfStartAndEndAddresses.second;

            // Read from the device even for families other than PIC18.
            accessBankSplit = xpic.getAccessBankSplitOffset();
            isExtended = xpic.getAsBooleanElse("isextended", Boolean.FALSE);

            // Both getMemTraits lookups use the same key; any other value, or none, makes isEDS
            // false.
            if ("PIC24EP".equals(xpic.getMemTraits().get("extendeddataspace")) || "PIC24FP".equals(xpic.getMemTraits().get("extendeddataspace"))) {
                isEDS = true;
            } else {
                isEDS = false;
            }

                if (xpic.hasCalibrationMemory()) {
                    if (8192L <= xpic.getCalibrationRange().first && xpic.getCalibrationRange().first <= 8256) {
                    } else if (8192L <= xpic.getCalibrationRange().second && xpic.getCalibrationRange().first <= 8256) {
                    } else {
                    hasCalibrationMemory = true;
                 }
                }

            procid = xpic.getProcID();

            hasWORM = xpic.hasWORM();

            if (hasWORM) {
                pairOfStartAndEndAddresses = xpic.getWORMConfigRange();
                wormMemoryStartAddress = pairOfStartAndEndAddresses.first;
                wormMemoryEndAddress = pairOfStartAndEndAddresses.second;
            }

            // Reset first so that a device without a GPR range does not keep the range from an
            // earlier Init.
            gprStart = Long.MAX_VALUE;
            gprEnd = Long.MAX_VALUE;

            if(xpic.hasGPR()) {
                tempRange = xpic.getGPRRange();
                gprStart = tempRange.first;
                gprEnd = tempRange.second;
            }

            // The DPR bounds are read only when the device reports a DPR range.
            this.hasDPR = xpic.hasDPR();
            if(hasDPR) {
                tempRange = xpic.getDPRRange();
                dprStart = tempRange.first;
                dprEnd = tempRange.second;
            }

            // Set from the device first, then overwritten from Programming a few lines below.
            latchesProgram = xpic.getPgmLatches();

            // The wait values and latch counts of the three memory kinds all come from this one
            // Programming object.
            Programming programming = xpic.getProgramming();
            waitEEData = programming.getEedataWait();
            waitProgram = programming.getPgmWait();
            waitErase = programming.getEraseWait();
            waitConfig = programming.getCfgWait();
            latchesErase = programming.getEraseLatches();
            latchesProgram = programming.getPgmLatches();
            latchesEEData = programming.getEedataLatches();

            // Must follow the latch reads, because initCodeGuardRegions rounds Program regions to
            // latchesProgram.
            initCodeGuardRegions(xpic);
            // Updates the static value shared by all data stores.
            nominalvoltage = getNominalVoltage(xpic);

        } catch (Exception ex) {
        }
    }


     /**
     * Converts a reset string to an AND mask: a bit is set for
     * '1', 'n', 'q', 'u' and 'x' (either case).
     * @param  mask:String
     * @return long
     */
    protected long formResetAndMask(String mask) {
        // Reads left to right and shifts before each character, so the first character becomes the
        // most significant bit. Example: '1x0u' gives bits 1,1,0,1, which is 13; formResetOrMask
        // on the same string gives 8. A null string throws NullPointerException, and a string
        // longer than 64 characters shifts its first bits out.
        long retVal = 0;
        for (int I = 0; I < mask.length(); I++) {
            retVal <<= 1;
            switch (mask.charAt(I)) {
                case '1':
                case 'n':
                case 'N':
                case 'q':
                case 'Q':
                case 'u':
                case 'U':
                case 'x':
                case 'X':
                    retVal |= 1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

     /**
     * Converts a reset string to an OR mask: a bit is set for each '1'.
     * @param  mask:String
     * @return long
     */
    protected long formResetOrMask(String mask) {
        // Only '1' sets a bit, so 'x' and 'u' positions are 0 here while the AND mask keeps them
        // set. Example: '1x0u' gives 0b1000, which is 8.
        long retVal = 0;
        for (int I = 0; I < mask.length(); I++) {
            retVal <<= 1;
            switch (mask.charAt(I)) {
                case '1':
                    retVal |= 1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

// ----------------------------------
/**
 * Converts an access string to a write mask: a bit is set for
 * 'c', 'n', 's' and 'w' (either case).
 * @param  mask:String
 * @return long
 */
    protected long formWriteAndMask(String mask) {
        // Example: 'rwwc' gives bits 0,1,1,1, which is 7; each r gives a 0 bit.
        long retVal = 0;
        for (int I = 0; I < mask.length(); I++) {
            retVal <<= 1;
            switch (mask.charAt(I)) {
                case 'c':
                case 'C':
                case 'n':
                case 'N':
                case 's':
                case 'S':
                case 'w':
                case 'W':
                    retVal |= 1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

// ----------------------------------
/**
 * Converts an access string to a clear mask: a bit is set for each 'c' (either case).
 * @param  mask:String
 * @return long
 */
    protected long formClearMask(String mask) {
        // Example: 'rwcc' gives bits 0,0,1,1, which is 3.
        long retVal = 0;
        for (int I = 0; I < mask.length(); I++) {
            retVal <<= 1;
            switch (mask.charAt(I)) {
                case 'c':
                case 'C':
                    retVal |= 1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

// ----------------------------------
/**
 * Converts an access string to a set mask: a bit is set for each 's' (either case).
 * @param  mask:String
 * @return long
 */
    protected long formSetMask(String mask) {
        // Example: 'srrs' gives bits 1,0,0,1, which is 9.
        long retVal = 0;
        for (int I = 0; I < mask.length(); I++) {
            retVal <<= 1;
            switch (mask.charAt(I)) {
                case 's':
                case 'S':
                    retVal |= 1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

// ----------------------------------
/**
 * Converts an access string to an access mask: a bit is set for
 * 'r', 'c', 'n', 's' and 'w' (either case).
 * @param  mask:String
 * @return long
 */
    protected long formAccessMask(String mask) {
        // Example: '-rw-' gives bits 0,1,1,0, which is 6; any character outside r, c, n, s and w
        // gives a 0 bit.
        long retVal = 0;
        for (int I = 0; I < mask.length(); I++) {
            retVal <<= 1;
            switch (mask.charAt(I)) {
                case 'r':
                case 'R':
                case 'c':
                case 'C':
                case 'n':
                case 'N':
                case 's':
                case 'S':
                case 'w':
                case 'W':
                    retVal |= 1;
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

// ----------------------------------
/**
 * Builds sfrDescs from the device SFRs and adds dummy descriptors for the RAM holes.
 * @param  pic:PIC
 */
    protected void initSFRDescs(PIC pic) {
        // The device SFRs are added first, each at the address that keys the map.
        appendSFRDescs(sfrDescs, pic.getAddrOntoSFR(), false);
        // The step through ramHoles is 1 by default, 2 for DSPIC and LIGHTNING and 16 for PIC32,
        // so only every inc-th entry in list order gets a placeholder. Example: a PIC32 hole
        // covering 0x1000 to 0x101F (32 entries) gives placeholders at 0x1000 and 0x1010.
        int inc = 1;

        if ((family == FamilyType.DSPIC) ||
            (family == FamilyType.LIGHTNING)) {
            inc = 2;
        }

        if (family == FamilyType.PIC32) {
            inc = 16;
        }

        //to populate the ramHoles into the simulator as unimplemented SFRs
        for (int h = 0; h < ramHoles.size(); h = h+inc) {
            appendDummySFRDescs(sfrDescs, ramHoles.get(h), false);
        }
    }

    // ---------------
    protected void initNMMRDescs(PIC pic) {
        // Shadow SFRs are added with useNMMRID true, so their address comes from nmmrid rather
        // than from the file address that keys the map.
        appendSFRDescs(nmmrDescs, pic.getIDOntoCoreNMMR(), false);
        appendSFRDescs(nmmrDescs, pic.getAddrOntoShadowSFR(), true);
    }

// ----------------------------------
     /**
     * Appends a descriptor for each SFR in picSFRDescs to sfrDescs; portals go to nmmrDescs.
     * @param  sfrDescs:Vector<SFRDesc>
     * @param  picSFRDescs:Map<Long, Node>
     * @param  useNMMRID  take the address from the nmmrid attribute instead of the map key
     */
    protected void appendSFRDescs(Vector<SFRDesc> sfrDescs, Map<Long, Node> picSFRDescs, boolean useNMMRID) {
        // A null list or map adds nothing.
        if (sfrDescs != null && picSFRDescs != null) {
            for (Map.Entry<Long, Node> entry : picSFRDescs.entrySet()) {
                com.microchip.crownking.edc.SFR picSFRDesc = new com.microchip.crownking.edc.SFR(entry.getValue());
                // The descriptor is built before its address is known; the address is set just
                // below.
                SFRDesc sfrDesc = createSFRDesc(picSFRDesc);
                if (useNMMRID) {
                    sfrDesc.setAddress(picSFRDesc.getAsLong("nmmrid"));
                } else {
                    sfrDesc.setAddress((entry.getKey()).longValue());
                }
                sfrDescs.add(sfrDesc);
                // Portal copies take the address set just above, so setAddress must come before
                // addPortals.
                if (picSFRDesc.hasPortals()) {
                    addPortals(nmmrDescs, sfrDesc);
                }
            }
        }
    }

// ----------------------------------
/**
 * Appends a dummy descriptor for an unimplemented address to sfrDescs.
 * @param  sfrDescs:Vector<SFRDesc>
 * @param  address:long
 */
    protected void appendDummySFRDescs(Vector<SFRDesc> sfrDescs, long address, boolean useNMMRID) {
        // A null list adds nothing; otherwise the placeholder is flagged so that no memory
        // observer is attached for it.
        if (sfrDescs != null) {
            SFRDesc sfrDesc = createDummySFRDescForRamHoles(address);
            sfrDesc.setAddress(address);
            sfrDesc.setNoMemObserver(true);
            sfrDescs.add(sfrDesc);
        }
    }

// ----------------------------------
/**
 * Builds a simulator SFR descriptor from an EDC SFR.
 * @param  picSFRDesc: com.microchip.crownking.edc.SFR
 * @return SFRDesc, or null if picSFRDesc is null
 */
    protected SFRDesc createSFRDesc(com.microchip.crownking.edc.SFR picSFRDesc) {
        // Returns null when the source SFR is null.
        SFRDesc sfrDesc = null;
        String tempStr = null;
        if (picSFRDesc != null) {
            sfrDesc = new SFRDesc();
            // Every descriptor built here gets the same mirror list object.
            sfrDesc.setMirrors(mirrors);
            sfrDesc.setName(picSFRDesc.getName());
            // One MCLR string yields both MCLR masks, and the POR string yields both POR masks the
            // same way.
            tempStr = picSFRDesc.getMCLR();
            sfrDesc.setMCLRAndMask(formResetAndMask(tempStr));
            sfrDesc.setMCLROrMask(formResetOrMask(tempStr));
            tempStr = picSFRDesc.getPOR();
            sfrDesc.setPORAndMask(formResetAndMask(tempStr));
            sfrDesc.setPOROrMask(formResetOrMask(tempStr));
            // One access string feeds the write, access, clear and set masks.
            tempStr = picSFRDesc.get("access");
            sfrDesc.setWriteAndMask(formWriteAndMask(tempStr));
            sfrDesc.setAccessMask(formAccessMask(tempStr));
            sfrDesc.setClearMask(formClearMask(tempStr));
            sfrDesc.setSetMask(formSetMask(tempStr));

            // With no StimInfo child the descriptor keeps its default StimInfo.
            Node stimInfoNode = picSFRDesc.first("StimInfo");
            if (stimInfoNode != null) {
                edcDendron edcUtil = new edcDendron();
                StimInfo theStimInfo = sfrDesc.getStimInfo();
                theStimInfo.setPCFiles(edcUtil.get(stimInfoNode, "stimpcfiles"));
                theStimInfo.setRegFiles(edcUtil.get(stimInfoNode, "stimregfiles"));
                theStimInfo.setStimSCL(edcUtil.get(stimInfoNode, "stimscl"));
                theStimInfo.setStimType(edcUtil.get(stimInfoNode, "stimtype"));
            }
            Long key2;
            SFRFieldDesc fieldDesc;
            Field field;
            // The map key is the field's bit position. The field's mask is stored as given next to
            // that bit; unlike config field masks it is not shifted here.
            for (Map.Entry<Long, Node> entry2 : picSFRDesc.getPlaceOntoField().entrySet()) {
                fieldDesc = new SFRFieldDesc();
                field = new Field(entry2.getValue());
                fieldDesc.setName(field.getName());
                key2 = entry2.getKey();
                fieldDesc.setBit(key2.longValue());
                fieldDesc.setSize(field.getWidth());
                fieldDesc.setMask(field.getMask());
                sfrDesc.addField(fieldDesc);
            }
        }
        return sfrDesc;
    }

// ----------------------------------
/**
 * Creates a read-only placeholder SFR descriptor for an unimplemented address.
 * @param  address:long
 * @return SimulatorDataStore.SFRDesc
 */
    protected SFRDesc createDummySFRDescForRamHoles(long address) {
        // The name holds the decimal address; address 4096 gives Unimplemented4096.
        SFRDesc sfrDesc = new SFRDesc();
        sfrDesc.setName("Unimplemented" + address);
        sfrDesc.setMCLRAndMask(0);
        sfrDesc.setMCLROrMask(0);
        sfrDesc.setPORAndMask(0);
        sfrDesc.setPOROrMask(0);
        // An all-r access string gives write, clear and set masks of 0 and an access mask of 0xFF,
        // so the placeholder has eight readable bits and no writable ones.
        sfrDesc.setWriteAndMask(formWriteAndMask("rrrrrrrr"));
        sfrDesc.setAccessMask(formAccessMask("rrrrrrrr"));
        sfrDesc.setClearMask(formClearMask("rrrrrrrr"));
        sfrDesc.setSetMask(formSetMask("rrrrrrrr"));
        return sfrDesc;
    }


     /**
     * Adds the CLR, SET and INV portal descriptors of an SFR to nmmrDescs.
     * @param  descriptors:Vector<SFRDesc>
     * @param  sfrDesc:SimulatorDataStore.SFRDesc
     */
    protected void addPortals(Vector<SFRDesc> descriptors, SFRDesc sfrDesc) {
        // The copies sit at the SFR address plus 4, 8 and 12. Example: an SFR named ABC at 0x1000
        // gives ABCCLR at 0x1004, ABCSET at 0x1008 and ABCINV at 0x100C.
        final long CLR_OFFSET = 0x0004;
        final long SET_OFFSET = 0x0008;
        final long INV_OFFSET = 0x000C;

        if (descriptors != null && sfrDesc != null) {
            // The copies share the source's field objects, keep its portalType, start with fresh
            // stim info and leave their mirrors null.
            SFRDesc sfrDescCLR = new SFRDesc(sfrDesc);
            SFRDesc sfrDescSET = new SFRDesc(sfrDesc);
            SFRDesc sfrDescINV = new SFRDesc(sfrDesc);

            sfrDescCLR.setName(sfrDesc.getName() + "CLR");
            sfrDescCLR.setAddress(sfrDesc.getAddress() + CLR_OFFSET);
            nmmrDescs.add(sfrDescCLR);

            sfrDescSET.setName(sfrDesc.getName() + "SET");
            sfrDescSET.setAddress(sfrDesc.getAddress() + SET_OFFSET);
            nmmrDescs.add(sfrDescSET);

            sfrDescINV.setName(sfrDesc.getName() + "INV");
            sfrDescINV.setAddress(sfrDesc.getAddress() + INV_OFFSET);
            nmmrDescs.add(sfrDescINV);
        }
    }

    // -----------------------------------------------------------
    protected void initConfigFieldDescs(PIC pic) {
        // For each config word it records address, init value and the useinchecksum mask, then
        // adds one ConfigFieldDesc per field with all of its options.
        DCR dcr;
        Field field;
        String codeGuardID = null;
        for (Map.Entry<Long, Node> configWord : pic.getAddrOntoDCR().entrySet()) {
            dcr = new DCR(configWord.getValue());
            // The mask stored with the word comes from the word's useinchecksum attribute, not
            // from its fields.
            configWords.put(configWord.getKey(), new ConfigWordDesc(configWord.getKey(), dcr.getInit(), pic.getAsLong(configWord.getValue(), "useinchecksum")));
            for (Map.Entry<Long,Node> configField : dcr.getPlaceOntoField().entrySet()) {
                ConfigFieldDesc configFieldDesc = new ConfigFieldDesc();
                field = new Field(configField.getValue());
                long mask = 0;
                // The map key is the field's lsb, and the mask is shifted into place. Example:
                // width 3, field mask 0x7 and lsb 4 give 0x70.
                int lsb = configField.getKey().intValue();
                int msb = (lsb + field.getWidth().intValue() - 1);
                mask = field.getMask() << lsb;
                configFieldDesc.setAddress(configWord.getKey());
                configFieldDesc.setWordName(dcr.getName());
                configFieldDesc.setFieldName(field.getName());
                configFieldDesc.setDescription(field.getDesc());
                configFieldDesc.setBit(lsb);
                configFieldDesc.setMask(mask);
                for (Node nodeOption : field.getOptions()) {
                    ConfigFieldOptionDesc optionDesc = new ConfigFieldOptionDesc();
                    Option option = new Option(nodeOption);
                    optionDesc.setName(option.getName());
                    optionDesc.setDescription(option.getDesc());
                    optionDesc.setValue(option.getValue());
                    // An empty codeguardidref counts as missing and leaves the option's id null.
                    codeGuardID = option.get("codeguardidref");
                    if ((codeGuardID != null) && (codeGuardID.length() > 0)) {
                        optionDesc.setCodeGuardID(codeGuardID);
                    }
                    configFieldDesc.addOption(optionDesc);
                }
                configFieldDescs.add(configFieldDesc);

            }
        }
    }

     /**
     * Builds pinDescs from the device pin list: the physical pins first,
     * then the remappable pins as virtual pins.
     * @param  pic:PIC
     */

    protected void initPinDescs(PIC pic) {
        edcDendron edcUtil = new edcDendron();
        Pattern portPattern = Pattern.compile("R[A-F][0-9]+");
        Pattern remapablePattern = Pattern.compile("RP[0-9]+");
        boolean foundIncorrectPortSignal = false;
        boolean foundCorrectRemapableSignal = false;

        // if the signals of the normal pins come in the wrong order, they are reversed below
        Node pinList = pic.first("PinList");
        // With no PinList both the physical and the remappable loops are skipped, and pinDescs
        // stays empty.
        if(pinList != null) {
        Node pin = edcUtil.first(pinList, "Pin");

        while(pin != null) {
            // After the inner loop this holds the pin's last signal name, which the order check
            // below looks at.
            String name = null;
            PinDesc pinDesc = new PinDesc();
            int ppsVal = 0;
            int ppsGroup = 0;
            Node virtualPin = edcUtil.first(pin, "VirtualPin");
            while(virtualPin != null) {
                // Names are upper-cased here, so the pattern checks and later lookups see
                // upper-case names.
                name = edcUtil.get(virtualPin, "name").toUpperCase();
                ppsVal = edcUtil.getAsIntegerElse(virtualPin, "ppsval", 0);
                ppsGroup = edcUtil.getAsIntegerElse(virtualPin, "ppsgroup", 0);
                pinDesc.addSignal(new SignalDesc(name, Pin.IOType.INPUT, ppsVal, ppsGroup));
                virtualPin = edcUtil.next(virtualPin,"VirtualPin");
            }
            // Only pins with more than one signal count. A last signal that looks like a port name
            // such as RA3 marks the wrong order; a last signal such as RP12, or a first signal
            // that looks like a port name, marks the expected order.
            if((name != null) && (pinDesc.getNumSignals() > 1)) {
                if ((!foundIncorrectPortSignal) && portPattern.matcher(name).matches()) {
                    foundIncorrectPortSignal = true;
                }
                if ((!foundCorrectRemapableSignal) && remapablePattern.matcher(name).matches()) {
                    foundCorrectRemapableSignal = true;
                }
                if ((!foundCorrectRemapableSignal) && portPattern.matcher(pinDesc.getSignal(0).getName()).matches()) {
                    foundCorrectRemapableSignal = true;
                }
            }
            pinDescs.add(pinDesc);
            pin = edcUtil.next(pin,"Pin");
        }

        // if we found the incorrect one and didn't find the correct one, reverse the
        // signal order.
        if(foundIncorrectPortSignal && !foundCorrectRemapableSignal) {
            // Reverses the lists in place, so getSignal(0) then returns what was listed last; pins
            // with one signal are left as they are.
            Iterator<PinDesc> iterator = pinDescs.iterator();
            PinDesc pinDesc;
            while(iterator.hasNext()) {
                pinDesc = iterator.next();
                if(pinDesc.signals.size() > 1) {
                    Collections.reverse(pinDesc.signals);
                }
            }
        }

        Pin.IOType ioType = Pin.IOType.INPUT;
        String dirString = null;
        // Remappable pins are added after all physical pins as virtual PinDescs, so their indexes
        // follow the physical ones.
        pin = edcUtil.first(pinList, "RemappablePin");

        while(pin != null) {
            PinDesc pinDesc = new PinDesc(true);
            // direction defaults to in; any value other than out or bi, in any case, gives INPUT.
            dirString = edcUtil.getElse(pin, "direction", "in");
            if(dirString.equalsIgnoreCase("out")) {
                ioType = Pin.IOType.OUTPUT;
            } else if(dirString.equalsIgnoreCase("bi")) {
                ioType = Pin.IOType.BIDIR;
            } else {
                ioType = Pin.IOType.INPUT;
            }
            Node virtualPin = edcUtil.first(pin, "VirtualPin");
            while(virtualPin != null) {
                String name = edcUtil.get(virtualPin, "name").toUpperCase();
                int ppsVal = edcUtil.getAsIntegerElse(virtualPin, "ppsval", 0);
                int ppsGroup = edcUtil.getAsIntegerElse(virtualPin, "ppsgroup", 0);
                pinDesc.addSignal(new SignalDesc(name, ioType, ppsVal, ppsGroup));
                virtualPin = edcUtil.next(virtualPin,"VirtualPin");
            }
            pinDescs.add(pinDesc);
            pin = edcUtil.next(pin,"RemappablePin");
        }
    }
    }

    /// Parses the peripheral description document of the family
    /// and adds a PeriphDesc for each peripheral configuration.
    protected void initPeriphDescs() {
        // Each periphConfig under a peripheral becomes its own PeriphDesc, carrying that
        // peripheral's name and exclude flag.
        try {
            Document perDoc = DocumentIndex.openDoc(new PerDocumentLocator(family));
            // With no document for the family, periphDescs stays empty and Init goes on without
            // error.
            if (perDoc == null) {
                return;
            }
            Node docNode = perDoc.getDocumentElement();
            PerDendron perUtil = new PerDendron();

            Node periphClass = perUtil.first(docNode, "peripheral");
            while (periphClass != null) {
                String periphName = perUtil.getAttribute(periphClass, "name");
                Node periphConfig = perUtil.first(periphClass, "periphConfig");
                while (periphConfig != null) {
                    PeriphDesc periphDesc = new PeriphDesc();
                    periphDesc.setPeriphID(periphName);
                    // The exclude flag is read from the peripheral element, not from the
                    // periphConfig.
                    periphDesc.setExclude(perUtil.getAsBooleanElse(periphClass, "excludeFromMgrRpt", false));
                    Node classDesc = perUtil.first(periphConfig, "periphClassDesc");
                    if (classDesc != null) {
                        String classID = perUtil.getAttribute(classDesc, "class");
                        periphDesc.setClassID(classID);
                    }
                    Node pin = perUtil.first(periphConfig, "pin");
                    while (pin != null) {
                        PeriphPinDesc pinDesc = new PeriphPinDesc();
                        pinDesc.setPattern(perUtil.getAttribute(pin, "pinID"));
                        pinDesc.setKey(perUtil.getAttribute(pin, "key"));
                        pinDesc.setCritical(perUtil.getAsBooleanElse(pin, "critical", true));
                        periphDesc.addPin(pinDesc);
                        pin = perUtil.next(pin, "pin");
                    }
                    Node sfr = perUtil.first(periphConfig, "sfr");
                    while (sfr != null) {
                        PeriphSFRDesc sfrDesc = new PeriphSFRDesc();
                        sfrDesc.setPattern(perUtil.getAttribute(sfr, "sfr"));
                        sfrDesc.setKey(perUtil.getAttribute(sfr, "key"));
                        sfrDesc.setFieldPattern(perUtil.getAttribute(sfr, "field"));
                        sfrDesc.setCritical(perUtil.getAsBooleanElse(sfr, "critical", true));
                        periphDesc.addSFR(sfrDesc);
                        sfr = perUtil.next(sfr, "sfr");
                    }
                    Node cfg = perUtil.first(periphConfig, "cfg");
                    while (cfg != null) {
                        PeriphCFGDesc cfgDesc = new PeriphCFGDesc();
                        cfgDesc.setPattern(perUtil.getAttribute(cfg, "cfg"));
                        cfgDesc.setKey(perUtil.getAttribute(cfg, "key"));
                        cfgDesc.setFieldPattern(perUtil.getAttribute(cfg, "field"));
                        cfgDesc.setCritical(perUtil.getAsBooleanElse(cfg, "critical", true));
                        periphDesc.addCFG(cfgDesc);
                        cfg = perUtil.next(cfg, "cfg");
                    }
                    Node param = perUtil.first(periphConfig, "initParam");
                    while (param != null) {
                        PeriphParamDesc paramDesc = new PeriphParamDesc();
                        paramDesc.setPattern(perUtil.getAttribute(param, "param"));
                        paramDesc.setKey(perUtil.getAttribute(param, "key"));
                        periphDesc.addParam(paramDesc);
                        param = perUtil.next(param, "initParam");
                    }
                    periphDescs.add(periphDesc);
                    periphConfig = perUtil.next(periphConfig, "periphConfig");
                }
                periphClass = perUtil.next(periphClass, "peripheral");
            }
        } catch (Exception e) {
            // Any failure is logged and rethrown as INIT_FAIL, which stops Init.
            MPLABLogger.mplog.fine("SimulatorDataStore.initPeriphDescs exception: " + e.getMessage());
            throw new SimulatorException(SimulatorException.FailType.INIT_FAIL, e.getMessage());
        }
    }

   public enum CodeGuardSize {
      /**
       * Each position equals its constant's declaration order, from 0 for Large to 3 for None.
       */
      Large(0),
      Medium(1),
      Small(2),
      None(3);  // used when no size attribute is given
      private final int position;
      CodeGuardSize(int position) { this.position = position;}
      public int position() { return position;}
    }
    /**
     * First creates an empty list for every memory and segment pair, so the map is complete even
     * without a CodeGuard node; any exception after that sets the whole map to null.
     */
    protected void initCodeGuardRegions(xPIC xpic) {
        if (xpic != null) {
            try {
                long address = Long.MAX_VALUE;
                String addressString = null;
                Node codeGuardNode = null;
                CodeGuardRegion codeGuardRegion = null;
                long endAddress = Long.MAX_VALUE;
                Node memoryNode = null;
                String optionID = null;
                CodeGuardSecurity security = CodeGuardSecurity.None;
                String securityString = null;
                Node segmentNode = null;
                Node sizeNode = null;
                long wordInc = 1;
                XMLHelpers xmlHelper = new XMLHelpers();
                EnumMap<CodeGuardSegment,ArrayList<CodeGuardRegion>> segMap = null;

                codeGuardRegions = new EnumMap<CodeGuardMemory,EnumMap<CodeGuardSegment,ArrayList<CodeGuardRegion>>>(CodeGuardMemory.class);
                for (CodeGuardMemory memory : CodeGuardMemory.values()) {
                    segMap = new EnumMap<CodeGuardSegment,ArrayList<CodeGuardRegion>>(CodeGuardSegment.class);
                    codeGuardRegions.put(memory, segMap);
                    for (CodeGuardSegment segment : CodeGuardSegment.values()) {
                        segMap.put(segment, new ArrayList<CodeGuardRegion>());
                    }
                }

                // Without a CodeGuard node the method returns with every list empty.
                codeGuardNode = xpic.walk(xpic.getDoc(), "/PIC/CodeGuard");
                if (codeGuardNode != null) {
                    long localLatchesProgram  = latchesProgram;
                    // use 64 when the device reports no program latches
                    if (localLatchesProgram == 0) localLatchesProgram = 64;
                    for (CodeGuardMemory memory : CodeGuardMemory.values()) { // program, data and EEPROM memory
                        // The child lookups use the enum constant names as attribute values.
                        memoryNode = xmlHelper.GetChildWithAttributeValue(codeGuardNode, "edc:segregion", memory.name());
                        if (memoryNode != null) {
                            for (CodeGuardSegment segment : CodeGuardSegment.values()) { // each segment; general, secure, boot
                                segmentNode = xmlHelper.GetChildWithAttributeValue(memoryNode, "edc:seg", segment.name());
                                if (segmentNode != null) {
                                    // Only elements in the edc namespace whose local name is
                                    // SegNature count; text and comment nodes are skipped.
                                    for (Node childNode = segmentNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
                                        if ((childNode.getNodeType() == Node.ELEMENT_NODE)
                                            && "http://crownking/edc".equals(childNode.getNamespaceURI())
                                            && childNode.getLocalName().contentEquals("SegNature"))
                                        {
                                            addressString = xmlHelper.GetNodeAttributeText(childNode, "edc:addr");
                                            if (addressString != null) {
                                                // The first two characters are dropped and the rest
                                                // is parsed as hex, so '0x0400' gives 1024; text
                                                // that is not hex throws and ends the whole method.
                                                address = Long.parseLong(addressString.substring(2), 16);
                                                wordInc = 1;
                                                endAddress = Long.MAX_VALUE;
                                                switch(memory) {
                                                    // Example: with 64 latches, address 1040 is rounded
                                                    // up to 1088, the next multiple of 64.
                                                    case Program:
                                                        // round the address up to a latch boundary
                                                        while((address%localLatchesProgram) != 0) ++address;
                                                        break;
                                                    case Data:
                                                        if (sfrMem != null) {
                                                            wordInc = sfrMem.GetMemoryModel().WordIncrement();
                                                        }
                                                        while((address%wordInc) != 0) ++address;
                                                        // An address of 0 after rounding is replaced by the
                                                        // end of file memory.
                                                        if (address == 0) {
                                                            address = fileMemoryEndAddress;
                                                        }
                                                        break;
                                                    case EEPROM:
                                                        if (eeDataMem != null) {
                                                            wordInc = eeDataMem.GetMemoryModel().WordIncrement();
                                                        }
                                                        while((address%wordInc) != 0) ++address;
                                                        // An address of 0 after rounding is replaced by the
                                                        // end of EEData memory.
                                                        if (address == 0) {
                                                            address = eeDataMemoryEndAddress;
                                                        }
                                                        break;
                                                }
                                            }
                                            securityString = xmlHelper.GetNodeAttributeText(childNode, "edc:segsecurity");
                                            // Matched case-insensitively against the
                                            // CodeGuardSecurity names.
                                            if(securityString != null) {
                                                for (CodeGuardSecurity s : CodeGuardSecurity.values()) {
                                                    if(securityString.equalsIgnoreCase(s.name())) {
                                                        security = s;
                                                    }
                                                }
                                            }
                                            CodeGuardSize size = CodeGuardSize.None ; // used when no size attribute is given
                                            String sizeString = xmlHelper.GetNodeAttributeText(childNode, "edc:segsize");
                                            // Matched case-insensitively against the CodeGuardSize
                                            // names; a blank value keeps None.
                                            if (sizeString != null && !sizeString.isEmpty())
                                                for (CodeGuardSize s : CodeGuardSize.values()) {
                                                    if (sizeString.equalsIgnoreCase(s.name())) {
                                                        size = s;
                                                        break;
                                                    }
                                                }
                                            optionID = xmlHelper.GetNodeAttributeText(childNode, "edc:id");
                                            // Add this information to the codeGuardRegions
                                            codeGuardRegion = new CodeGuardRegion();
                                            // The rounded address becomes the region's end
                                            // address.
                                            codeGuardRegion.setEndAddress(address);
                                            codeGuardRegion.setCodeGuardSecurity(security);
                                            codeGuardRegion.setOptionID(optionID);
                                            codeGuardRegion.setSize(size);
                                            codeGuardRegions.get(memory).get(segment).add(codeGuardRegion);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // One bad region discards every region, and getCodeGuardRegions then returns null.
                codeGuardRegions = null;
            }
        }
    }

    /**
     * Returns 5.0 when there is no Power node or nominalvoltage attribute, or when the text is not
     * a number.
     */
    protected double getNominalVoltage(xPIC xpic) {
        double retVal = 5.0;

        if (xpic != null) {
            try {
                Node powerNode = null;
                String nominalVoltageVal = null;
                XMLHelpers xmlHelper = new XMLHelpers();

                powerNode = xpic.walk(xpic.getDoc(), "/PIC/Power");
                if (powerNode != null) {
                    nominalVoltageVal = xmlHelper.GetChildAttributeValue(powerNode, "edc:nominalvoltage");
                    if (nominalVoltageVal != null) {
                        retVal = Double.parseDouble(nominalVoltageVal);
                    }
                }
            } catch (Exception e) {
                ; //Don't care if something broke
            }
        }
        return retVal;
    }


    /**
     * Null before initPICValues runs and after a parse failure; otherwise every memory and segment
     * key is present.
     */
    public EnumMap<CodeGuardMemory,EnumMap<CodeGuardSegment,ArrayList<CodeGuardRegion>>> getCodeGuardRegions() {
        return codeGuardRegions;
    }

    //Accessors
    public Memory getSFRMemory() {
        // Non-PIC32 SFRs live inside file memory, so for those families the wrapper serves as the
        // SFR memory too.
        if (family == FamilyType.PIC32) {
            return sfrMem;
        }
        else {
            return fileMemWrapper;
        }
    }

    public Memory getFileMemory() {
        return fileMemWrapper;
    }

    public Memory getCFGMemory() {
        return cfgMem;
    }

    public ShadowUtil getShadowUtil() {
        return shadowUtil;
    }

    /**
     * These counts dereference the descriptor collections and throw NullPointerException before
     * Init or after deInit.
     */
    public int getNumPeriphs() {
        return periphDescs.size();
    }

    public int getNumPins() {
        return pinDescs.size();
    }

    public int getNumSFRs() {
        return sfrDescs.size();
    }

    public int getNumNMMRs() {
        return nmmrDescs.size();
    }

    public int getNumInstructions() {
        return 0;
    }

    public int getNumConfigFields() {
        return configFieldDescs.size();
    }

    public Processor getProcessor() {
        return processor;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public List<Mirror> getMirrors() {
        return mirrors;
    }

    public SimulatorStreamingDataMediator getSimulatorStreamingDataMediator() {
        return simulatorSDM;
    }

    public ReadNotificationManager getReadNotificationManager() {
        return readNotificationManager;
    }

    public Assembly getAssembly() {
        return assembly;
    }

    /** Program partition whose configuration is in effect on a dual-partition device. */
    private ConfigFieldDataSource.PartitionScope activeScope = ConfigFieldDataSource.PartitionScope.MAIN;

    public void setActiveScope(ConfigFieldDataSource.PartitionScope scope) {
        activeScope = scope;
    }

    public long getAccessBankSplit() {
        return this.accessBankSplit;
    }

    //----------------------members by ref-------------------------
    public PeriphDesc getPeriph(int P) {
        return periphDescs.elementAt(P);
    }

    /**
     * Returns the static value, which the most recently initialized data store set.
     */
    public double getNominalVoltage() {
        return nominalvoltage;
    }

    /**
     * Returns null for an index outside the list instead of throwing.
     */
    public PinDesc getPinDesc(int p) {
    PinDesc retVal = null;
        if ((p >= 0) && (p < pinDescs.size())) {
            retVal = pinDescs.elementAt(p);
        }
        return retVal;
    }

    /**
     * Uses hasName, so a '+' or '-' in a signal name also matches P or N; returns the first
     * matching pin in list order, physical pins before remappable ones.
     */
    public PinDesc getPinDesc(String p) {
        PinDesc retVal = null;
        for (PinDesc pinDesc : pinDescs) {
            if (pinDesc.hasName(p)) {
                retVal = pinDesc;
                break;
            }
        }
        return retVal;
    }

    /**
     * The regex must match the whole signal name. A pin is added once for each matching signal, so
     * a pin with two matching signals appears twice. An invalid pattern gives an empty vector.
     */
    public Vector<PinDesc> getPinsMatchingPattern(String name) {
        Vector<PinDesc> retVal = new Vector<PinDesc>();
        try
        {
            Pattern namePattern = Pattern.compile(name);
            for (PinDesc pinDesc : pinDescs) {
                for (SignalDesc signalDesc : pinDesc) { //cycle through Vpins
                    if(namePattern.matcher(signalDesc.getName()).matches()){
                            retVal.add(pinDesc);
                    }
                }
            }
        }
        catch(Exception E){}
        return retVal;
        }
        
    /**
     * Returns an empty string when nothing matches or the pattern is invalid; the break leaves
     * only the signal loop, so a later pin with a match replaces the result.
     */
    public String getPinNameMatchingPattern(String pinPattern) {
        String retVal = "";
        try
        {
            Pattern namePattern = Pattern.compile(pinPattern);
                for (PinDesc pinDesc : pinDescs) {
                    for (SignalDesc signalDesc : pinDesc) {
                        if(namePattern.matcher(signalDesc.getName()).matches()){
                            retVal = signalDesc.getName();
                            break;
                        }
                }
            }
        }
        catch(Exception E){}
        return retVal;
    }
        
    public SFRDesc getSFR(int s) {
        SFRDesc retVal = null;
        if ((s >= 0) && (s < sfrDescs.size())) {
            retVal = sfrDescs.elementAt(s);
        }
        return retVal;
    }

    /**
     * Exact, case-sensitive match over all descriptors, placeholders included; returns the first
     * hit or null.
     */
    public SFRDesc getSFR(String s) {
        SFRDesc retVal = null;
        for (SFRDesc sfrDesc : sfrDescs) {
            if (sfrDesc.getName().contentEquals(s)) {
                retVal = sfrDesc;
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns null for an index outside the list.
     */
    public SFRDesc getNMMR(int s) {
        SFRDesc retVal = null;
        if ((s >= 0) && (s < nmmrDescs.size())) {
            retVal = nmmrDescs.elementAt(s);
        }
        return retVal;
    }
    
    /**
     * Exact, case-sensitive match; returns the first NMMR or portal copy with the name, or null.
     */
    public SFRDesc getNMMR(String s) {
        SFRDesc retVal = null;
        for (SFRDesc nmmrDesc : nmmrDescs) {
            if (nmmrDesc.getName().contentEquals(s)) {
                retVal = nmmrDesc;
                break;
            }
        }
        return retVal;
    }

    public Map<Long, ShadowDesc> getShadowDescs() {
        return shadowDescs;
    }

    /**
     * A null or empty field pattern means a match on the name alone. Otherwise an SFR is added
     * once if any of its fields matches. An invalid pattern gives an empty list.
     */
    public ArrayList<SFRDesc> getSFRsMatchingPattern(String name, String field) {
        
        ArrayList<SFRDesc> retVal = new ArrayList<SFRDesc>();
        try
        {
        Pattern namePattern = Pattern.compile(name);
        Pattern fieldPattern = null;
        if ((field!=null) && (field.length()>0))
        {
            fieldPattern = Pattern.compile(field);
        }

        for (SFRDesc sfrDesc : sfrDescs) {
            if(namePattern.matcher(sfrDesc.getName()).matches()){
                if(fieldPattern != null) {
                    for (int f = 0; f < sfrDesc.getNumFields(); f++) {
                        SFRFieldDesc sfrFieldDesc = sfrDesc.getField(f);
                        if (fieldPattern.matcher(sfrFieldDesc.getName()).matches()) {
                            retVal.add(sfrDesc);
                            break;
                        }
                     }
                }
                else {
                    retVal.add(sfrDesc);
                }
            }
        }
        }
        catch (Exception E) {}
        return retVal;
    } 

    /**
     * Both patterns are required: a null field pattern makes Pattern.compile throw inside the try,
     * and the result is an empty list. Every matching field of every matching SFR is added.
     */
    public ArrayList<SFRFieldDesc> getSFRFieldsMatchingPattern(String name, String field) {

        ArrayList<SFRFieldDesc> retVal = new ArrayList<SFRFieldDesc>();
        try
        {
        Pattern namePattern = Pattern.compile(name);
        Pattern fieldPattern = Pattern.compile(field);

        for (SFRDesc sfrDesc : sfrDescs) {
            if(namePattern.matcher(sfrDesc.getName()).matches()
               && (fieldPattern != null)) {
                for (int f = 0; f < sfrDesc.getNumFields(); f++) {
                    SFRFieldDesc sfrFieldDesc = sfrDesc.getField(f);
                    if (fieldPattern.matcher(sfrFieldDesc.getName()).matches()) {
                        retVal.add(sfrFieldDesc);
                    }
                }
            }
        }
        }
        catch (Exception E) {}
        return retVal;
    }   

    /**
     * Same rules as getSFRsMatchingPattern, applied to nmmrDescs.
     */
    public ArrayList<SFRDesc> getNMMRsMatchingPattern(String name, String field) {
        
        ArrayList<SFRDesc> retVal = new ArrayList<SFRDesc>();
        try
        {
        Pattern namePattern = Pattern.compile(name);
        Pattern fieldPattern = null;
        if ((field!=null) && (field.length()>0))
        {
            fieldPattern = Pattern.compile(field);
        }

        for (SFRDesc nmmr : nmmrDescs) {
            if(namePattern.matcher(nmmr.getName()).matches()){
                if(fieldPattern != null) {
                    for (int f = 0; f < nmmr.getNumFields(); f++) {
                        SFRFieldDesc sfrFieldDesc = nmmr.getField(f);
                        if (fieldPattern.matcher(sfrFieldDesc.getName()).matches()) {
                            retVal.add(nmmr);
                            break;
                        }
                     }
                }
                else {
                    retVal.add(nmmr);
                }
            }
        }
        }
        catch (Exception E) {}
        return retVal;
    }  

    /**
     * Same rules as getSFRFieldsMatchingPattern, applied to nmmrDescs.
     */
    public ArrayList<SFRFieldDesc> getNMMRFieldsMatchingPattern(String name, String field) {

        ArrayList<SFRFieldDesc> retVal = new ArrayList<SFRFieldDesc>();
        try
        {
        Pattern namePattern = Pattern.compile(name);
        Pattern fieldPattern = Pattern.compile(field);

        for (SFRDesc nmmrDesc : nmmrDescs) {
            if (namePattern.matcher(nmmrDesc.getName()).matches()
               && (fieldPattern != null)) {
                for (int f = 0; f < nmmrDesc.getNumFields(); f++) {
                    SFRFieldDesc sfrFieldDesc = nmmrDesc.getField(f);
                    if (fieldPattern.matcher(sfrFieldDesc.getName()).matches()) {
                        retVal.add(sfrFieldDesc);
                    }
                }
            }
        }
        }
        catch (Exception E) {}
        return retVal;
    }  

    /**
     * elementAt throws for an index outside the list.
     */
    public ConfigFieldDesc getConfigField(int f) {
        return configFieldDescs.elementAt(f);
    }

    /**
     * Compares only the field name, case-insensitively, across all config words, and returns the
     * first match.
     */
    public ConfigFieldDesc getConfigField(String name) {
        ConfigFieldDesc retVal = null;
        for (ConfigFieldDesc desc : configFieldDescs) {
            if(desc.getFieldName().equalsIgnoreCase(name)) {
                retVal = desc;
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns at most one descriptor: the first whose word name matches and, when a field pattern
     * is given, whose field name matches too.
     */
    public Vector<ConfigFieldDesc> getConfigFieldMatchingPattern(String name, String field) {

        Vector<ConfigFieldDesc> retVal = new Vector<ConfigFieldDesc>();
        try
        {
        Pattern namePattern = Pattern.compile(name);
        Pattern fieldPattern = null;
        if ((field!=null) && (field.length()>0))
        {
            fieldPattern = Pattern.compile(field);
        }

        for (ConfigFieldDesc desc : configFieldDescs) {
            if(namePattern.matcher(desc.getWordName()).matches()) {
                if(fieldPattern == null) {
                    retVal.add(desc);
                    break;
                }
                else {
                     if (fieldPattern.matcher(desc.getFieldName()).matches()) {
                        retVal.add(desc);
                        break;
                     }
                }
           }
        }
        }
        catch (Exception E) {}
        return retVal;
    }

    /**
     * Returns every descriptor whose word name matches and, when a field pattern is given, whose
     * field name matches.
     */
    public Vector<ConfigFieldDesc> getConfigFieldsMatchingPattern(String name, String field) {

        Vector<ConfigFieldDesc> retVal = new Vector<ConfigFieldDesc>();
        try
        {
            Pattern namePattern = Pattern.compile(name);
            Pattern fieldPattern = null;
            if ((field!=null) && (field.length()>0))
            {
                fieldPattern = Pattern.compile(field);
            }

            for (ConfigFieldDesc desc : configFieldDescs) {
                if(namePattern.matcher(desc.getWordName()).matches()) {
                    if(fieldPattern != null) {
                        if (fieldPattern.matcher(desc.getFieldName()).matches()) {
                            retVal.add(desc);
                        }
                    }
                    else {
                        retVal.add(desc);
                    }
               }
            }
        }
        catch (Exception E) {}
        return retVal;
        }

    /**
     * Must be called before getMemory_PIC32 and getMemoryForStore_PIC32, which pass this processor
     * to the helper.
     */
    void SetProcessor(Processor P) {
        processor = P;
    }

     /**
     * @return FamilyType which is the familyType being simulated.
     */
    public FamilyType getDeviceFamily() {
        return family;
    }
    
    public long getMaxPC() {
        return programMemoryEndAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceInstructionPackage() {
        return instructionPackage;
    }

    public long getGPREnd() {
        return gprEnd;
    }

    public long getGPRStart() {
        return gprStart;
    }

    public boolean getIsExtended() {
        return this.isExtended;
    }

    public boolean isEDS() {
        return isEDS;
    }

    public boolean hasCalibrationMemory() {
        return hasCalibrationMemory;
    }

    public boolean hasWORM() {
        return hasWORM;
    }

    public long getProcID() {
        return procid;
    }

     /**
     * Sets the device family and instruction package from the device architecture
     * and the device name.
     * @param pic
     */
    public void initFamily(PIC pic) {
        // Architecture comparisons ignore case. deviceName must already be set, because the 16c5x
        // and 30/33/24 branches read it.
        try {
            String arch = pic.get("arch");
            boolean isExtended = pic.getAsBoolean("isextended");
            if (arch.equalsIgnoreCase("16c5x")) {
                family = FamilyType.BASELINE;
                instructionPackage = "instructions16c5x";
                if (deviceName.contains("T"))
                    family = FamilyType.BASELINEENHANCED;
                if (deviceName.equalsIgnoreCase("PIC16F527") || deviceName.equalsIgnoreCase("PIC16F570"))
                    family = FamilyType.BASELINEENHANCEDPP;
            } else if (arch.equalsIgnoreCase("16xxxx")) {
                family = FamilyType.MIDRANGE;
                instructionPackage = "instructions16xxxx";
            } else if (arch.equalsIgnoreCase("16Exxx")) {
                family = FamilyType.COOPER;
                instructionPackage = "instructions16xxxx";
            } else if (arch.equalsIgnoreCase("18xxxx")) {
                family = isExtended ? FamilyType.PIC18EGG : FamilyType.PIC18;
                instructionPackage = "instructions18xxxx";
            } else if (arch.equalsIgnoreCase("30xxxx") ||
                    arch.equalsIgnoreCase("33xxxx") ||
                    arch.equalsIgnoreCase("24xxxx")) {
                // EP or EV anywhere in the upper-cased name selects LIGHTNING; otherwise the
                // device is DSPIC.
                String upperCaseDevice = getDeviceName().toUpperCase();
                boolean epPart = upperCaseDevice.contains("EP");
                boolean evPart = upperCaseDevice.contains("EV");
                if (!epPart && !evPart)	// neither an EP nor an EV part
                    {
                family = FamilyType.DSPIC;
                instructionPackage = "dspic.instructions";
                    } else {
                family = FamilyType.LIGHTNING;
                instructionPackage = "instructions33EPxx";
            }
            } else if ((arch.equalsIgnoreCase("33EPxx")) || (arch.equalsIgnoreCase("24EPxx"))) {
                family = FamilyType.LIGHTNING;
                instructionPackage = "instructions33EPxx";
            } else if (arch.equalsIgnoreCase("32xxxx")) {
                family = FamilyType.PIC32;
                instructionPackage = "pic32.instructions";
            } else {
            family = FamilyType.UNDEFINED;
            instructionPackage = "";
        }

        }
        catch (Exception e) {
            // Any exception, including a null architecture, becomes INIT_FAIL.
            throw new SimulatorException(SimulatorException.FailType.INIT_FAIL, e.getMessage());
        }
    }

    private void initDocData(PIC pic) {
        // Scans every edc:PIC element, and the last one with a dsid wins. A leading DS- is removed
        // and the rest must be a decimal integer, so DS-1234 gives 1234; other text throws
        // NumberFormatException out of Init.
        Document docPIC = pic.getDoc();
        if(docPIC != null) {
            NodeList nodeList = docPIC.getElementsByTagName("edc:PIC");
            if (nodeList != null) {
                for(int n = 0; n < nodeList.getLength(); n++) {
                    Element element = (Element)nodeList.item(n);
                    if(element!=null) {
                        String dsid = element.getAttribute("edc:dsid");
                        if((dsid!=null) && !dsid.isEmpty()) {
                            if(dsid.startsWith("DS-")) {
                                dsid = dsid.substring(3);
                            }
                            datasheet = Integer.parseInt(dsid);
                        }
                    }
                }
            }
        }
    }
     
    public PeriphDesc getNewPeriphDesc(){
        return new PeriphDesc();
    }

    /**
     * Calls the helper's getMemory(long, Processor) by reflection. A null helper, a missing method
     * or an exception inside the helper gives null.
     */
    public Memory getMemory_PIC32(long address){
        try {
            return (Memory) helper.getClass().getMethod("getMemory", long.class, Processor.class).invoke(helper, address, processor);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Memory a PIC32 store goes to (RAM and peripheral ranges), through the PIC32 helper.
     */
    public Memory getMemoryForStore_PIC32(long address){
        // Same reflective pattern as getMemory_PIC32, calling getMemoryForStore.
        try {
            return (Memory) helper.getClass().getMethod("getMemoryForStore", long.class, Processor.class).invoke(helper, address, processor);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Makes this data store's own PIC32 helper by name and initializes it with this data store.
     *
     * @return the helper, or null when the PIC32 package is not part of the build
     */
    private Object createFamilyHelper() {
        // The class name is this package plus .pic32.Helper. Init calls this first, so the
        // helper's init(SimulatorDataStore) runs while this store's other fields are still unset.
        try {
            Class<?> c = Class.forName(getClass().getPackage().getName() + ".pic32.Helper");
            Object h = c.getDeclaredConstructor().newInstance();
            c.getMethod("init", SimulatorDataStore.class).invoke(h, this);
            return h;
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /**
     * Instruction clock from the oscillator frequency properties.
     * @return long
     */
    public long getCyclesPerSecond() {
        long cyclesPerSecond = 1000000; // 1 Mhz -- default
        String oscFreq = null;

        // Both assembly and properties must be set, which holds between Init and deInit; otherwise
        // the 1 MHz default is returned.
        if(assembly != null && this.properties != null) {
            oscFreq = this.properties.get("oscillator.frequency", "1");
            if(oscFreq != null && oscFreq.length() > 0) {
                // The frequency may be fractional: "7.37" with unit Mega gives 7,370,000.
                cyclesPerSecond = cyclesPerSecondFrom(oscFreq, "oscillator.frequencyunit", "Mega", 1000000);
            }
        }

        return cyclesPerSecond;
    }

    /**
     * Scales a frequency by the unit stored under unitKey. Any unit other than Mega or Kilo is
     * taken as plain Hz. A frequency or unit that cannot be read gives the fallback.
     */
    private long cyclesPerSecondFrom(String frequency, String unitKey, String unitDefault, long fallback) {
        // The cast truncates: 2.5 with Kilo gives 2500, and 0.5 with any unit other than Mega or
        // Kilo gives 0.
        try {
            double tempCPS = Double.parseDouble(frequency);
            String units = this.properties.get(unitKey, unitDefault);
            if(units.equalsIgnoreCase("Mega")) {
                return (long)(tempCPS * (double)1000000);
            }
            else if(units.equalsIgnoreCase("Kilo")) {
                return (long)(tempCPS * (double)1000);
            }
            else {
                return (long)tempCPS;
            }
        }
        catch(Exception e) {
            return fallback;
        }
    }

    public long getAuxCyclesPerSecond() {
        long cyclesPerSecond = 1000000;

        // Without properties the result is the 1,000,000 default.
        if (assembly != null && this.properties != null) {
            // The aux frequency may be fractional, such as "7.5". The default is 1 Mega.
            cyclesPerSecond = cyclesPerSecondFrom(this.properties.get("oscillator.auxfrequency", "1"),
                    "oscillator.auxfrequencyunit", "Mega", 1000000);
        }

        return cyclesPerSecond;
    }

    public long getRCCyclesPerSecond() {
        long cyclesPerSecond = 1000000;

        // Without properties the result is 1,000,000, but a value that cannot be read while
        // properties exist gives the 250,000 fallback.
        if (assembly != null && this.properties != null) {
            // The RC frequency may be fractional, such as "31.25". It defaults to 250 Kilo, which
            // gives 250,000.
            cyclesPerSecond = cyclesPerSecondFrom(this.properties.get("oscillator.rcfrequency", "250"),
                    "oscillator.rcfrequencyunit", "Kilo", 250000);
        }

        return cyclesPerSecond;
    }

    public String getPropertiesUARTInputFile() {
        // Null when there are no properties or the key has no value.
        String inputFile = null;
        if (assembly != null && this.properties != null) {
            inputFile = this.properties.get("uart1io.inputfile",null);
        }

        return inputFile;
    }

    public boolean getPropertiesUARTInputRewind() {
        // Any value other than true, in any case, counts as false.
        String rewind = "true";
        if (assembly != null && this.properties != null) {
            rewind = this.properties.get("uart1io.rewindinput", "true"); // true or false
        }
        return (rewind.equalsIgnoreCase("true"));
    }


    public DisAsm getDisassembler(){ return disassembler; }
    
    public Memories getPic32PhysicalMems() {return pic32_physical_mems;}
    
    public Memories getPic32VirtualMems() {return pic32_virtual_mems;}

    public Object getHelper() {return helper;}
    
    public Memory getNMMRMemory() {return nmmrMem;}

    public Memory getProgMemory() {return progMem;}

    public Memory getTestMemory() {return testMem;}

    public Memory getEEDataMemory() {return eeDataMem;}

    public Memory getFlashMemory() {return flashMem;}

    public Memory getStackMemory() { return stackMem; }

    public Memory getPeripheralMemory() {return peripheralMemory;}

    public Memory getBootMem() {return bootMem;}

    public int getProgInc() {return progInc;}

    public long getAuxMemStartAddr() {return auxMemoryStartAddress;}

    public long getAuxMemEndAddr() {return auxMemoryEndAddress;}

    public long getProgMemStartAddr() {return programMemoryStartAddress;}

    public long getProgMemEndAddr() {return programMemoryEndAddress;}

    public long getTestMemStartAddr() {return testMemoryStartAddress;}

    public long getTestMemEndAddr() {return testMemoryEndAddress;}

    public long getUserIDStartAddr() {return userIDStartAddress;}

    public long getUserIDEndAddr() {return userIDEndAddress;}

    public long getEEDataStartAddr() {return eeDataMemoryStartAddress;}

    public long getEEDataEndAddr() {return eeDataMemoryEndAddress;}

    public long getFlashDataStartAddr() {return flashDataMemoryStartAddress;}

    public long getFlashDataEndAddr() {return flashDataMemoryEndAddress;}

    public long getCFGStartAddr() {return cfgMemoryStartAddress;}

    public long getCFGEndAddr() {return cfgMemoryEndAddress;}

    public long getFileStartAddr() {return fileMemoryStartAddress;}

    public long getFileEndAddr() {return fileMemoryEndAddress;}

    public long getSecondaryStartAddr() {return yBusMemoryStartAddress;}

    public long getSecondaryEndAddr() {return yBusMemoryEndAddress;}


    public long getBootMemStartAddr() {return bootMemoryStartAddress;}

    public long getBootMemEndAddr() {return bootMemoryEndAddress;}

    public long getWORMMemStartAddr() {return wormMemoryStartAddress;}

    public long getWORMMemEndAddr() {return wormMemoryEndAddress;}

    /** Start of the device's SFR range (0 when the device gives none). */
    public long getSFRStartAddr() {
        // Also returns 0 before Init, because a null assembly throws NullPointerException, which
        // is a RuntimeException.
        try {
            return assembly.GetDevice().getSFRRange().first;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** End of the device's SFR range (0 when the device gives none). */
    public long getSFREndAddr() {
        // Same fallback rule as getSFRStartAddr.
        try {
            return assembly.GetDevice().getSFRRange().second;
        } catch (RuntimeException e) {
            return 0;
        }
    }
            
    public SCL getSCL(){return scl;}
    public boolean getDebugOn() {return debugOn;}

    public void setDebugOn(boolean on) {debugOn = on;}

     public long getLatchesErase() {return latchesErase;}
     public long getLatchedEEData() {return latchesEEData;}
     public long getLatchesProgram() {return latchesProgram;}
     public long getWaitConfig() {return waitConfig;}
     public long getWaitEEData() {return waitEEData;}
     public long getWaitErase() {return waitErase;}
     public long getWaitProgram() {return waitProgram;}

    /**
     * An unknown address gives Long.MAX_VALUE, the same value ConfigWordDesc uses for unset
     * fields.
     */
    public long getConfigInit(long address) {
        return configWords.get(address) == null ? Long.MAX_VALUE : configWords.get(address).getInit();
    }

    /**
     * An unknown address gives Long.MAX_VALUE.
     */
    public long getConfigMask(long address) {
        return configWords.get(address) == null ? Long.MAX_VALUE : configWords.get(address).getMask();
    }

    /**
     * Searches virtual pins only, in list order; returns 0 when none has the name.
     */
    public int getPPSOutPinCode(String pin) {
        int retVal = 0;

        for (PinDesc pinDesc : pinDescs) {
            if (pinDesc.isVirtual) {
                if (pinDesc.hasName(pin)) {
                    retVal = pinDesc.getPPSVal(pin);
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the name of the first virtual signal with that PPS value, in pin order, or null.
     * Signals without a ppsval attribute hold 0, so a code of 0 matches the first of them.
     */
    public String getPPSOutPinNameByCode(int c) {
        String retVal = null;

        for (PinDesc pinDesc : pinDescs) {
            if (pinDesc.isVirtual) {
                for (SignalDesc signalDesc : pinDesc) { //cycle through Vpins
                    if (signalDesc.getPPSVal() == c) {
                        retVal = signalDesc.getName();
                        break;
                    }
                }
                if (retVal != null) {
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * The new pin is added after all existing pins, so their indexes do not change.
     */
    public void addVirtualPinDesc(String name, Pin.IOType ioType, int ppsVal, int ppsGroup) {
        PinDesc pinDesc = new PinDesc(true);
        SignalDesc signalDesc = new SignalDesc(name, ioType, ppsVal, ppsGroup);
        pinDesc.addSignal(signalDesc);
        pinDescs.add(pinDesc);
    }

    /**
     * Throws NullPointerException before Init, while configs is null; a config already present by
     * equals is not added again.
     */
    public void addConfig(Config config) {
        if (!this.configs.contains(config))
            this.configs.add(config);
    }

    public ArrayList<Config> getConfigs() {
        return this.configs;
    }

    /**
     * Removes the first element equal to config, if there is one.
     */
    public void removeConfig(Config config) {
        if (this.configs.contains(config))
            this.configs.remove(config);
    }
    
    private void retrieveProjectDirectory(){
        // Example: /work/app.X/nbproject becomes /work/app.X. The upper-case .X is searched first
        // and the cut is made at its first occurrence, so an earlier folder such as /a.Xtra/ ends
        // the path at /a.X.
        if(assembly != null) {
        	projectDirectory = assembly.getDirectoryWithNoValidation();
        	// Cut the path off after the ".X" project folder.
        	if(projectDirectory != null){
	        	int magicIndex = projectDirectory.indexOf(".X");
        		if(magicIndex == -1)
        			magicIndex = projectDirectory.indexOf(".x");
	        	if(magicIndex != -1)
	        		projectDirectory = projectDirectory.substring(0, magicIndex+2);
        	}
        }
    }
    
    public String getProjectDirectory() {
        return projectDirectory;
    }
        
    public boolean hasDPR() {
        return hasDPR;
    }
    
    public long getDPRStart(){
        return dprStart;
    }
    
    public long getDPREnd(){
        return dprEnd;
    }

    public SimulatorProperties getSimulatorProperties() {
        return properties;
    }

    /**
     * Returns 0 when initDocData found no dsid.
     */
    public int getDatasheet() {
        return this.datasheet;
    }
}
