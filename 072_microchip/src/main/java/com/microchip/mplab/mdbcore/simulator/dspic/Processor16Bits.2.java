package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.ReadNotificationManager;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.ShadowUtil;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.ACCAUObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.ACCBUObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.CORCONObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.DISICNTObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.MODCONObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.SPLIMObserver;
import com.microchip.mplab.mdbcore.simulator.dspic.accessors.XBREVObserver;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class Processor16Bits extends ProcessorDefault {

    CProgramCounter m_pcPtr;
    SimData m_cur_state = new SimData();
    protected DEVICE m_pDevice = new DEVICE();
    long m_EEPromStart;
    long m_CFGPromStart;
    long m_CFGWormStart;
    long m_SecondaryStart;
    long m_SecondaryEnd;

    protected enum VARIANTID {
        ID_Reserved, ID_24HJxxxx, ID_24xxKxx, ID_24Fxxxx, ID_30Fxxxx, ID_33FSMPS, ID_33xxKxx, ID_33Fxxxx, ID_24Exxxx, ID_33Exxxx
    }

    protected CInterrupt m_pInterrupt;
    protected CPeripheralIRQHandler m_pPeripheralIRQHandler;
    private CAluStatus m_statusPtr;
    public CAlu m_pAlu;
    private CAluMAC m_dscAluPtr;
    private XAGU m_pXAGU;
    private YAGU m_pYAGU;
    protected DoLoop m_pDoLoop;
    protected RepeatLoop m_pRepeatLoop;
    private CFlashCodeGuardMap m_pFlashCodeGuard;
    private CRamCodeGuardMap m_pRamCodeGuard;
    private CEECodeGuardMap m_pEECodeGuard;
    long m_AIVTBase;
    long m_IVTLength;
    long m_IVTLower;
    long m_IVTUpper;
    long m_OscFailVector;
    long m_AddressErrVector;
    long m_StackErrVector;
    long m_MathErrVector;
    long m_DmacErrVector;
    protected SFR sfrWREG0;
    protected SFR sfrWREG1;
    protected SFR sfrWREG2;
    protected SFR sfrWREG3;
    protected SFR sfrFP;
    protected SFR sfrSP;
    protected SFR sfrCORCON;
    protected SFR sfrTBLPAG;
    protected SFR sfrPSVPAG;
    protected SFR sfrDSRPAG;
    protected SFR sfrDSWPAG;
    protected SFR sfrYPAG;
    protected SFR sfrSPLIM;
    protected SFR sfrDISICNT;
    protected SFR sfrRCON;
    SFRADBaseReader sfrADBaseReader;
    protected ReadNotificationManager readNotificationManager = null;
    long adBaseAddress;
    private Memory m_cfgMemPtr;
    private Memory m_cfgPromPtr;
    private Memory m_eePromPtr;
    private Memory m_promPtr;
    private Memory m_ramPtr;
    private Memory m_NMMRramPtr;
    protected ShadowUtil shadowUtil = null;

    void initDevice() {
        String name = dataStore.getDeviceName();

        m_pDevice.pszMnemonic = name;
        m_pDevice.uPromStart = dataStore.getProgMemStartAddr();
        // Program memory end is stored inclusive, so one is taken off the exclusive end from the
        // data store. The size doubles the word-address span, e.g. start 0 and exclusive end 0x100
        // give an inclusive end of 0xFF and a size of 0x200.
        m_pDevice.uPromEnd = dataStore.getProgMemEndAddr() - 1; //convert to non exclusive address
        m_pDevice.uPromSize = ((m_pDevice.uPromEnd - m_pDevice.uPromStart) + 1) * 2;

        m_pDevice.uEEDataStart = dataStore.getEEDataStartAddr();
        // EE data end is stored inclusive, so the size adds one back; equal start and exclusive
        // end give a size of zero, which later disables the EE pointer and EE code guard.
        m_pDevice.uEEDataEnd = dataStore.getEEDataEndAddr() - 1; //convert to non exclusive address
        m_pDevice.uEEDataSize = (m_pDevice.uEEDataEnd - m_pDevice.uEEDataStart) + 1;

        m_pDevice.uCFGDataStart = dataStore.getCFGStartAddr();
        m_pDevice.uCFGDataEnd = dataStore.getCFGEndAddr() - 1; //convert to non exclusive address
        m_pDevice.uCFGDataSize = (m_pDevice.uCFGDataEnd - m_pDevice.uCFGDataStart) + 1;

        m_pDevice.uHasWorm = dataStore.hasWORM();
        m_pDevice.uCFGWormDataStart = dataStore.getWORMMemStartAddr();
        // Unlike the other regions, the WORM end is not made inclusive, so this size is the plain
        // difference of the two addresses.
        m_pDevice.uCFGWormDataSize = dataStore.getWORMMemEndAddr() - dataStore.getWORMMemStartAddr();

        m_pDevice.uDataSize = dataStore.getFileEndAddr() - dataStore.getFileStartAddr();

        m_pDevice.uMinSFRAddr = 0;
        m_pDevice.uNMMRSize = this.getNMMRMemSize();
        m_pDevice.uSecondaryStart = dataStore.getSecondaryStartAddr();
        m_pDevice.uSecondaryEnd = dataStore.getSecondaryEndAddr() - 1; //convert to non exclusive address

        m_pDevice.uEDSRamStart = 0;
        m_pDevice.uEDSRamSize = 0;
        m_pDevice.uDualPortStart = 0;
        m_pDevice.uWDTperiod = 0;

        // Only config words named FBS, FSS and FGS are recorded, in slots 0, 1 and 2; any other
        // word is ignored, and a later match for the same name overwrites an earlier one.
        for (Config c : dataStore.getConfigs()) {
            if (c.getConfigFieldDesc().getWordName().equals("FBS")) {
                m_pDevice.pCodeGuardMemory.ulFXSaddress[0] = c.getAddress();
            } else if (c.getConfigFieldDesc().getWordName().equals("FSS")) {
                m_pDevice.pCodeGuardMemory.ulFXSaddress[1] = c.getAddress();
            } else if (c.getConfigFieldDesc().getWordName().equals("FGS")) {
                m_pDevice.pCodeGuardMemory.ulFXSaddress[2] = c.getAddress();
            }
        }

        // Copies each code guard region into the boundary array for its memory and segment.
        // Memories or segments not listed by the switches are skipped without error.
        EnumMap<SimulatorDataStore.CodeGuardMemory, EnumMap<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> codeGuardRegions = dataStore.getCodeGuardRegions();

        Iterator<Entry<SimulatorDataStore.CodeGuardMemory, EnumMap<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>>> memoryIter = codeGuardRegions.entrySet().iterator();

        while (memoryIter.hasNext()) {
            Entry<SimulatorDataStore.CodeGuardMemory, EnumMap<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> mem = memoryIter.next();
            switch (mem.getKey()) {
                case Program:
                    Iterator<Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> programIter = mem.getValue().entrySet().iterator();

                    while (programIter.hasNext()) {
                        Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>> segment = programIter.next();
                        switch (segment.getKey()) {
                            case Boot:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iBootFlashBoundary);
                                break;
                            case Secure:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iSecFlashBoundary);
                                break;
                        }
                    }
                    break;
                case EEPROM:
                    Iterator<Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> eepromIter = mem.getValue().entrySet().iterator();

                    while (eepromIter.hasNext()) {
                        Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>> segment = eepromIter.next();
                        switch (segment.getKey()) {
                            case Boot:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iBootEEBoundary);
                                break;
                            case Secure:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iSecEEBoundary);
                                break;
                        }
                    }
                    break;
                case Data:
                    Iterator<Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>>> dataIter = mem.getValue().entrySet().iterator();

                    while (dataIter.hasNext()) {
                        Entry<SimulatorDataStore.CodeGuardSegment, ArrayList<SimulatorDataStore.CodeGuardRegion>> segment = dataIter.next();
                        switch (segment.getKey()) {
                            case Boot:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iBootRamBoundary);
                                break;
                            case Secure:
                                copyAddressesForRegion(segment.getValue(), m_pDevice.pCodeGuardMemory.iSecRamBoundary);
                                break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Picks the variant from the upper-cased device name prefix, so the order of checks matters:
     * "PIC24HJ" must be tested before "PIC24F", and a plain "DSPIC33" name falls to the 33F
     * variant unless it starts with "DSPIC33E" and has no 'K' at index 8 or 9. An unknown prefix
     * sets the reserved variant and then throws.
     */
    void determineVariant() {
        String name = dataStore.getDeviceName().toUpperCase();

        if (name.startsWith("DSPIC30")) {
            m_pDevice.idVariant = VARIANTID.ID_30Fxxxx;
        } else if (name.startsWith("PIC24HJ")) {
            m_pDevice.idVariant = VARIANTID.ID_24HJxxxx;
        } else if (name.startsWith("PIC24F")) {
            int locationK;

            locationK = name.indexOf('K');
            // Both branches give the same variant, so the position of 'K' does not change the
            // result here.
            if ((locationK > 7) && (locationK < 10)) {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            } else {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            }

        } else if (name.startsWith("PIC24LF")) {
            int locationK;

            locationK = name.indexOf('K');
            if ((locationK > 8) && (locationK < 11)) {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            } else {
                m_pDevice.idVariant = VARIANTID.ID_24Fxxxx;
            }

        } else if (name.startsWith("DSPIC33")) {
            int locationK;

            locationK = name.indexOf('K');
            // A 'K' at index 8 or 9 selects the 33F variant even for a "DSPIC33E" name, because
            // this test comes first.
            if ((locationK > 7) && (locationK < 10)) {
                m_pDevice.idVariant = VARIANTID.ID_33Fxxxx;
            } else if (name.startsWith("DSPIC33E")) {
                m_pDevice.idVariant = VARIANTID.ID_33Exxxx;
            } else {
                m_pDevice.idVariant = VARIANTID.ID_33Fxxxx;
            }

        } else if (name.startsWith("PIC24E")) {

            m_pDevice.idVariant = VARIANTID.ID_24Exxxx;

        } else {
            m_pDevice.idVariant = VARIANTID.ID_Reserved;
            throw new UnsupportedOperationException("Cannot identify " + name + " in simulator.");
        }

    }

    VARIANTID GetVariant() {
        return m_pDevice.idVariant;
    }

    /**
     * getMaxPC is called before the program counter is built; its return value is discarded.
     */
    void initProgramCounter() {
        this.getMaxPC();
        m_pcPtr = new CProgramCounter(dataStore);

    }

    /**
     * The assertion states that E-series variants are not expected here; with assertions disabled
     * they take the non-30F branch below.
     */
    void initInterrupt() {
        assert (GetVariant() != VARIANTID.ID_24Exxxx && GetVariant() != VARIANTID.ID_33Exxxx);

        if (GetVariant() == VARIANTID.ID_30Fxxxx) {
            m_AIVTBase = 0x84;
            m_IVTLength = 62;
        } else {
            m_AIVTBase = 0x104;
            m_IVTLength = 126;
        }
        m_IVTLower = 0x002;
        // The upper bound is the alternate table base plus two addresses per vector, e.g. 0x104 +
        // 126 * 2 = 0x200 on non-30F parts and 0x84 + 62 * 2 = 0x100 on 30F parts.
        m_IVTUpper = (GetAIVTBase() + (GetIVTLength() * 2));

        // The trap vectors follow the table start two addresses apart: 0x002, 0x004, 0x006, 0x008
        // and 0x00A.
        m_OscFailVector = m_IVTLower;
        m_AddressErrVector = m_OscFailVector + 2;
        m_StackErrVector = m_AddressErrVector + 2;
        m_MathErrVector = m_StackErrVector + 2;
        m_DmacErrVector = m_MathErrVector + 2;

        // make the Interrupt Controller object
        if (GetVariant() == VARIANTID.ID_30Fxxxx) {
            // The 30F variant gets the smaller table; all others get the large-table controller
            // with the alternate base at 0x104.
            m_pInterrupt = new CInterrupt(dataStore, 0x0010, 0x0084, 45);
        } else {
            m_pInterrupt = new CLargeVecTableInterrupt(dataStore, 0x0010, 0x0104, 118);
        }
        // create a Peripheral Interrupt Handler
        m_pPeripheralIRQHandler = new CPeripheralIRQHandler(this, m_pInterrupt);
    }

    /**
     * Must run after initDevice, since it copies the device start addresses and sizes that
     * initDevice fills in.
     */
    void initMemory() {

        m_pFlashCodeGuard = null;
        m_pRamCodeGuard = null;
        m_pEECodeGuard = null;
        m_EEPromStart = m_pDevice.uEEDataStart;
        m_CFGPromStart = m_pDevice.uCFGDataStart;
        m_CFGWormStart = m_pDevice.uCFGWormDataStart;

        m_SecondaryStart = m_pDevice.uSecondaryStart;
        m_SecondaryEnd = m_pDevice.uSecondaryEnd;

        m_promPtr = dataStore.getProgMemory();
        m_ramPtr = dataStore.getSFRMemory();
        m_NMMRramPtr = dataStore.getNMMRMemory();

        if (m_pDevice.uHasWorm) {
            m_cfgPromPtr = dataStore.getCFGMemory();
            // With WORM, the same CFG memory backs both pointers; without it, only the prom
            // pointer is set.
            m_cfgMemPtr = dataStore.getCFGMemory();
        } else {
            m_cfgPromPtr = dataStore.getCFGMemory();
            m_cfgMemPtr = null;
        }

        if (m_pDevice.uEEDataSize > 0) {
            m_eePromPtr = dataStore.getEEDataMemory();
        } else {
            m_eePromPtr = null;
            // With no EE data, the start is pushed to Integer.MAX_VALUE so that address range
            // checks against it are not met.
            m_EEPromStart = Integer.MAX_VALUE;
        }

        // Code guard setup needs the EE start and size set just above, so it must stay after them.
        initCodeGuard();

        initProgrammers();

        shadowUtil = dataStore.getShadowUtil();
    }

    void initCodeGuard() {

        // The RAM code guard is built only when the device has a BSRAM or SSRAM register;
        // otherwise it stays null.
        if ((sfrSet.getSFR("BSRAM") != null) || (sfrSet.getSFR("SSRAM") != null)) {
            m_pRamCodeGuard = new CRamCodeGuardMap(this, m_pDevice.pCodeGuardMemory.iBootRamBoundary,
                    m_pDevice.pCodeGuardMemory.iSecRamBoundary,
                    m_pDevice.uDataSize, getCFGMem(), m_pDevice.pCodeGuardMemory.ulRXSaddress, sfrSet);
        }

        if (m_pDevice.uEEDataSize > 0) {
            m_pEECodeGuard = new CEECodeGuardMap(m_pDevice.pCodeGuardMemory.iBootEEBoundary,
                    m_pDevice.pCodeGuardMemory.iSecEEBoundary,
                    m_EEPromStart, m_pDevice.uEEDataSize, getCFGMem(), m_pDevice.pCodeGuardMemory.ulEXSaddress);
        }

        int debugStartAdd;
        // Debug start is 0x100 on 30F parts and 0x200 on all others.
        if (GetVariant() == VARIANTID.ID_30Fxxxx) {
            debugStartAdd = 0x100;
        } else if (GetVariant() == VARIANTID.ID_33Exxxx) {
            debugStartAdd = 0x200;
        } else {
            debugStartAdd = 0x200;
        }

        m_pFlashCodeGuard = new CFlashCodeGuardMap(debugStartAdd, m_pDevice.pCodeGuardMemory.iBootFlashBoundary,
                m_pDevice.pCodeGuardMemory.iSecFlashBoundary,
                m_pDevice.uPromSize, getCFGMem(), m_pDevice.pCodeGuardMemory.ulFXSaddress);
    }

    void initProgrammers() {

    }

    /**
     * Only the 30F and 33 variants get the MAC status and the DSP ALU; others, including the
     * default case, leave m_dscAluPtr unset.
     */
    void initAlu() {

        switch (GetVariant()) {
            case ID_24Fxxxx:
            case ID_24HJxxxx:
            case ID_24xxKxx:
            case ID_24Exxxx:
                m_statusPtr = new CAluStatus(sfrSet, dataStore);
                break;

            case ID_30Fxxxx:
            case ID_33FSMPS:
            case ID_33Fxxxx:
            case ID_33xxKxx:
            case ID_33Exxxx:
                m_statusPtr = new CAluMACStatus(sfrSet, dataStore);
                m_dscAluPtr = new CAluMAC(dataStore);
                break;

            default:
                m_statusPtr = new CAluStatus(sfrSet, dataStore);
                break;
        }

        m_pAlu = new CAlu(m_statusPtr, dataStore);
    }

    /**
     * The Y address unit is created only for 30F and 33 variants; for others m_pYAGU stays null.
     */
    void initXYMemUnit() {

        switch (GetVariant()) {
            case ID_24Fxxxx:
            case ID_24HJxxxx:
            case ID_24xxKxx:
            case ID_24Exxxx:
                m_pXAGU = new XAGU(dataStore);
                break;

            case ID_30Fxxxx:
            case ID_33FSMPS:
            case ID_33Fxxxx:
            case ID_33xxKxx:
            case ID_33Exxxx:
                m_pXAGU = new XAGU(dataStore);
                m_pYAGU = new YAGU(dataStore);
                break;

            default:
                m_pXAGU = new XAGU(dataStore);
                break;
        }
    }

    void initDoRepeatLoop() {

        // Relies on the enum order: every variant declared after ID_24Fxxxx gets a DO loop unit,
        // so reordering VARIANTID changes which devices have one.
        if (GetVariant().ordinal() > VARIANTID.ID_24Fxxxx.ordinal()) {
            m_pDoLoop = new DoLoop(sfrSet);
        } else {
            m_pDoLoop = null;
        }

        m_pRepeatLoop = new RepeatLoop(sfrSet);
    }

    private void initNVM() {
    }

    /**
     * m_pXAGU is passed to the SPLIM observer, so initXYMemUnit must run before this.
     */
    private void initRegisterAndAccessors() {
        readNotificationManager = dataStore.getReadNotificationManager();
        sfrWREG0 = getSFRSet().getSFR("WREG0");	// working or source reg
        sfrWREG1 = getSFRSet().getSFR("WREG1");	// working or source reg
        sfrWREG2 = getSFRSet().getSFR("WREG2");	// working or source reg
        sfrWREG3 = getSFRSet().getSFR("WREG3");	// working or source reg
        sfrFP = getSFRSet().getSFR("WREG14");	// frame pointer
        sfrSP = getSFRSet().getSFR("WREG15");	// stack pointer


        sfrTBLPAG = getSFRSet().getSFR("TBLPAG");			// table pointer
        sfrRCON = getSFRSet().getSFR("RCON");			// reset control register


        if(dataStore.isEDS()) {
            sfrDSRPAG  = getSFRSet().getSFR("DSRPAG");          // EDS page register
            sfrDSWPAG  = getSFRSet().getSFR("DSWPAG");          // EDS page register
            // On EDS devices the read page register stands in for PSVPAG, and for YPAG when YPAG
            // does not exist.
            sfrPSVPAG = sfrDSRPAG;
            
            sfrYPAG = getSFRSet().getSFR("YPAG");
            if( sfrYPAG==null )
                sfrYPAG = sfrPSVPAG;
        }
        else {
            // Without EDS, all page registers refer to the one PSVPAG object, so a null PSVPAG
            // leaves all four null.
            sfrPSVPAG = getSFRSet().getSFR("PSVPAG");
            sfrYPAG   = sfrPSVPAG;
            sfrDSWPAG = sfrPSVPAG;
            sfrDSRPAG = sfrPSVPAG;
        }
        
        if(getSFRSet().getSFR("ADBASE")!=null){
            sfrADBaseReader = new SFRADBaseReader(this);
            adBaseAddress = getSFRSet().getSFR("ADBASE").getAddress();
        }
        else {
            sfrADBaseReader = null;
            // -1 marks that the device has no ADBASE register.
            adBaseAddress = -1;
        }

        sfrDISICNT = getSFRSet().getSFR("DISICNT");
        if( sfrDISICNT != null ) {
            sfrDISICNT.addObserver( new DISICNTObserver( dataStore ) );
            }

        sfrCORCON = getSFRSet().getSFR("CORCON");
        if( sfrCORCON != null ) {
            sfrCORCON.addObserver(new CORCONObserver(dataStore));
            }

        
        sfrSPLIM = getSFRSet().getSFR("SPLIM");
        if( sfrSPLIM != null ) {
            sfrSPLIM.addObserver( new SPLIMObserver( dataStore, m_pXAGU ));
            }

        if(getSFRSet().getSFR("XBREV")!=null){
            getSFRSet().getSFR("XBREV").addObserver(new XBREVObserver(dataStore));
            }

        if(getSFRSet().getSFR("MODCON")!=null){
            getSFRSet().getSFR("MODCON").addObserver(new MODCONObserver(dataStore));
            }

        if(getSFRSet().getSFR("ACCAU")!=null){
            getSFRSet().getSFR("ACCAU").addObserver(new ACCAUObserver(dataStore));
            }
        
        if(getSFRSet().getSFR("ACCBU")!=null){
            getSFRSet().getSFR("ACCBU").addObserver(new ACCBUObserver(dataStore));
            }

        // Keeps only the core register names that exist in this device's SFR set, so
        // isCoreRegister is false for names the device lacks.
        coreRegisters = new HashSet<String>(CoreRegisterSet.values().length);
        for (CoreRegisterSet register : CoreRegisterSet.values()) {
           SFR checkSFR =  getSFRSet().getSFR(register.name());
           if( checkSFR != null) {
               coreRegisters.add(register.name());
           }
        }        
    }

    private Set<String> coreRegisters;

    /**
     * Valid only after initRegisterAndAccessors has run; before that coreRegisters is null.
     */
    public boolean isCoreRegister(String registerName) {
        return coreRegisters.contains(registerName);
    }

    private void initTrace() {
    }

    private void initCurState() {
        m_cur_state.m_bDisassemble = false;
        m_cur_state.m_bIO = false;
        m_cur_state.m_bTracing = false;
        m_cur_state.m_bFilterTrace = false;
    }

}
