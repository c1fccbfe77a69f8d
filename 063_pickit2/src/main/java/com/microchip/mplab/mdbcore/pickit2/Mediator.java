/*
 * Acts as the single shared hub for one debug session. init takes an Assembly and pulls memory
 * models from its lookup into a map keyed by MemType. It creates one PKMemory for each memory the
 * DataBase reports present, and picks the debug and programming controllers from the DataBase's
 * controller types. Run, Halt, Step, Reset and the target memory reads and writes then forward to
 * the chosen DbgCont. init must run before those calls, because the fields they use start null;
 * deInit de-initialises both controllers and drops the memory objects and session references.
 */
package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger.CONNECTION_TYPE;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool.MEMTYPE;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.pickit2.Enums.DbgContType;
import com.microchip.mplab.mdbcore.pickit2.Enums.MCLRState;
import com.microchip.mplab.mdbcore.pickit2.Enums.ProgContType;
import com.microchip.mplab.mdbcore.pickit2.FWScript.MemType;
import com.microchip.mplab.util.observers.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Mediator extends Observable {

    private Assembly assembly = null;

    /**
     * Created lazily by getInstance and kept after deInit, which clears only the instance's
     * fields.
     */
    private static Mediator theOne = null;

    private DbgCont m_pDbgCont = null;
    private ProgCont m_pProgCont = null;
    /**
     * Indexed by MemType value; a slot stays null when the DataBase reports that memory absent,
     * and again after deInit.
     */
    private PKMemory m_pMemory[] = new PKMemory[MemType.MT_SIZE.getValue()];
    private DataBase dataBase = null;
    private CONNECTION_TYPE type = null;
    /**
     * Filled by initMemoryMap; the EEPROM and user ID keys may map to null when the project lacks
     * those memories.
     */
    private Map<MemType, MCMemoryModel> mapFromMemTypeMCMemoryModel = new HashMap<MemType, MCMemoryModel>();

    private ControlPointMediator controlPointMediator;
    private Logger logger;

    private CommonController commonController;

    /**
     * Looked up from the session in init; when it is null, DoConfigChecks skips checking and
     * returns true.
     */
    private ConfigBitsCheckerInterface ConfigBitsChecker = null;


    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static Mediator getInstance(){
        if (theOne == null){
            theOne = new Mediator();
        }

        return theOne;
    }

    /**
     * Order matters: assembly must be set before initMemoryMap reads its lookup, and dataBase
     * before initMemories and the controller factories read memory presence and controller types
     * from it. If a required memory model is missing, initMemoryMap throws before any memory or
     * controller is created.
     */
    public void init(Assembly session) throws PKException {

        //init logging
        logger = MPLABLogger.mplog;

        //init all needed members
        assembly = session;
        dataBase = DataBase.getInstance();
        initMemoryMap();
        initMemories();
        instantiateDbgCont();
        instantiateProgCont();
        controlPointMediator = session.getLookup().lookup(ControlPointMediator.class);
        ConfigBitsChecker = session.getLookup().lookup(ConfigBitsCheckerInterface.class);

    }

    public CONNECTION_TYPE getConnectionType(){
        return type;
    }

    public DbgCont getDbgCont() { return m_pDbgCont; }

    public ProgCont getProgCont() { return m_pProgCont; }

    /**
     * Each controller is de-initialised before its reference is dropped; memory slots up to
     * MT_LAST are cleared, the same range initMemories fills.
     */
    public void deInit(){

        dataBase = null;
        if(m_pDbgCont != null){
            m_pDbgCont.deInit();
        }
        m_pDbgCont = null;
        
        if(m_pProgCont != null){
            m_pProgCont.deInit();
        }
        m_pProgCont = null;
        
        for (MemType M: MemType.values() ) {
            if(M.getValue() <= MemType.MT_LAST.getValue()){
                m_pMemory[M.getValue()] = null;
            }
        }

        assembly = null;

        type = null;

        controlPointMediator = null;

        logger = null;

        commonController = null;

    }

    /**
     * Initialize the mapFromMemTypeMCMemoryModel using the corresponding mc_lookup
     * @throws PKException
     */
    private void initMemoryMap() throws PKException {

        //get needed objects supported by the project
        ProgramMemory prog = assembly.getLookup().lookup(ProgramMemory.class);
        // ProgramMemory, ConfigurationBits, FileRegisters and EmulationMemory are required; the
        // first one missing aborts with ERR0034, naming it.
        if( prog == null ){
            throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "initMemoryMap", "ProgramMemory");
        }

        ConfigurationBits config = assembly.getLookup().lookup(ConfigurationBits.class);
        if( config == null ){
            throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "initMemoryMap", "ConfigurationBits");
        }
        FileRegisters fr = assembly.getLookup().lookup(FileRegisters.class);
        if( fr == null ){
            throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "initMemoryMap", "FileRegisters");
        }
        EEData ed = assembly.getLookup().lookup(EEData.class); // memory could be not present
        UserID uid = assembly.getLookup().lookup(UserID.class); // memory could be not present
        EmulationMemory em = assembly.getLookup().lookup(EmulationMemory.class);
        if( em == null ){
            throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0034_FAILED_INITIALIZATION, "initMemoryMap", "EmulationMemory");
        }

        mapFromMemTypeMCMemoryModel.put(MemType.MT_PROGRAM, prog);
        mapFromMemTypeMCMemoryModel.put(MemType.MT_CONFIGURATION, config);
        mapFromMemTypeMCMemoryModel.put(MemType.MT_FILE_REGISTERS, fr);
        // A null value is still stored, so containsKey is true for these keys and
        // getModelFromMemType returns the stored null rather than taking its else branch.
        mapFromMemTypeMCMemoryModel.put(MemType.MT_EEPROM, ed);
        mapFromMemTypeMCMemoryModel.put(MemType.MT_USER_ID , uid);
        mapFromMemTypeMCMemoryModel.put(MemType.MT_EMULATION_REGISTERS, em);

    }

    /**
     * Returns null for any MemType without a model, whether it was never mapped or was mapped to
     * an absent memory.
     */
    MCMemoryModel getModelFromMemType(MemType type) throws PKException {

        if (mapFromMemTypeMCMemoryModel.containsKey(type)){

            return mapFromMemTypeMCMemoryModel.get(type);
        } else {
            // happens when the chip doesn't have the queried mem type
            return null;
        }
    }

    /**
     * Walks each MemType whose value is at most MT_LAST and, when the DataBase marks it present,
     * builds the PKMemory subclass named by its object type; the type's value doubles as the array
     * index.
     */
    private void initMemories() throws PKException {

        for ( MemType M: MemType.values() ) {
            if(M.getValue() <= MemType.MT_LAST.getValue()){

                byte id = M.getValue();

                if(dataBase.GetMemPresent(id)){

                    switch(dataBase.GetMemObjType(id)){
                        case MOT_STANDARD:
                            m_pMemory[id] = new PKMemory(); break;
                        case MOT_PROGRAM:
                            m_pMemory[id] = new PKMemoryProgram(); break;
                        case MOT_PROGRAM_TMSC:
                            m_pMemory[id] = new PKMemoryProgramTSMC(); break;
                        case MOT_CONFIG:
                            m_pMemory[id] = new PKMemoryConfig(); break;
                        case MOT_CONFIG33F:
                            m_pMemory[id] = new PKMemoryConfig33F(); break;
                        case MOT_FILE_REGISTER:
                            m_pMemory[id] = new PKMemoryFileRegister(); break;
                        case MOT_FILE_REGISTER16:
                            m_pMemory[id] = new PKMemoryFileRegister16b(); break;
                        default:
                            // An unhandled object type stops the loop, leaving slots built on
                            // earlier passes filled.
                            throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0102_UNKNOWN_MEMORY,id);

                    }
                    // Each memory is initialised with its id and this mediator before the next one
                    // is built.
                    m_pMemory[id].init(id, this);
                }
            }
        }
    }

    /**
     * The bound is MT_SIZE, not MT_LAST, so a type whose value lies between the two returns a null
     * slot, because initMemories never fills it.
     */
    public PKMemory getMemory(MemType MT) throws PKException {

        if (MT.getValue() < MemType.MT_SIZE.getValue()){
            return m_pMemory[MT.getValue()];
        } else {
            throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0102_UNKNOWN_MEMORY, MT.getValue());
        }
    }

    /**
     * May be called again after init; any previous controller is de-initialised first, and init
     * runs on the new one only after the switch has picked it.
     */
    public void instantiateDbgCont() throws PKException {
        DbgContType DCT = dataBase.GetDbgContType();

        if(m_pDbgCont != null){
            m_pDbgCont.deInit();
        }

        // DCT_H_MIDRANGE and DCT_MIDRANGE share one controller class.
        switch(DCT){
            case DCT_BASIC:
                m_pDbgCont = new DbgCont(); break;
            case DCT_H_MIDRANGE:
            case DCT_MIDRANGE:
                m_pDbgCont = new DbgContMidrange(); break;
            case DCT_H_16F716:
                m_pDbgCont = new DbgCont16F716(); break;
            case DCT_18F:
                m_pDbgCont = new DbgCont18F(); break;
            case DCT_18F_EGG:
                m_pDbgCont = new DbgCont18FEGG(); break;
            case DCT_18F_V2:
                m_pDbgCont = new DbgCont18_V2(); break;
            case DCT_18J_V2:
                m_pDbgCont = new DbgCont18J_V2(); break;
            case DCT_H_BASELINE:
                m_pDbgCont = new DbgContBaseline(); break;
            case DCT_24FJ:
                m_pDbgCont = new DbgCont24FJ(); break;
            case DCT_33FJ:
                m_pDbgCont = new DbgCont33FJ(); break;
            case DCT_30F:
                m_pDbgCont = new DbgCont30F(); break;
            case DCT_18J:
                m_pDbgCont = new DbgCont18J(); break;
            default:
               // Unhandled types throw ERR0007 carrying the type's numeric value.
               throw new PKException (PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, DCT.getValue());
        }

        m_pDbgCont.init(this);

    }
    /**
     * Uses the same replace-then-init pattern as instantiateDbgCont, keyed on the DataBase's
     * programming controller type.
     */
    public void instantiateProgCont() throws PKException {
        ProgContType PCT = dataBase.GetProgContType();
        if(m_pProgCont != null){
            m_pProgCont.deInit();
        }

        switch(PCT){

            case PCT_BASIC:
                m_pProgCont = new ProgCont(); break;
            case PCT_MIDRANGE:
                m_pProgCont = new ProgContMidrange(); break;
            case PCT_BASELINE:
                m_pProgCont = new ProgContBaseline(); break;
            case PCT_18F:
                m_pProgCont = new ProgCont18F(); break;
            case PCT_24FJ:
                m_pProgCont = new ProgCont24FJ(); break;
            case PCT_18J:
                m_pProgCont = new ProgCont18J(); break;
            case PCT_24HJ:
                m_pProgCont  = new ProgCont24HJ(); break;
            case PCT_30F:
                m_pProgCont  = new ProgCont30F(); break;
            case PCT_18V2:
                m_pProgCont  = new ProgCont18V2(); break;
            case PCT_24FKA:
                m_pProgCont  = new ProgCont24FKA(); break;
            default:
               throw new PKException ( PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE, PCT.getValue());

        }

        m_pProgCont.init(this);

    }

    /**
     * Returns the same field as getDbgCont.
     */
    public  DbgCont GetDbgCont(){
        return m_pDbgCont;
    }

    /**
     * Reset branches on this value, so it must be set before Reset is called.
     */
    public void setConnectionType(CONNECTION_TYPE type){
        this.type = type;
    }

    /**
     * Run, Halt, GetPC and Step forward straight to whichever debug controller was last
     * instantiated.
     */
    void Run() throws PKException {

        m_pDbgCont.Run();
    }

    void Halt() throws PKException {

        m_pDbgCont.Halt();
    }

    long GetPC() throws PKException {

        return m_pDbgCont.GetPC();
    }

    void Reset() throws PKException {

        // In debugger mode a running target is halted before the controller reset; in any other
        // mode only setMCRL(MS_VLL) is applied, the same call HoldTargetInReset makes.
        if(type.equals(CONNECTION_TYPE.DEBUGGER)){
            if(m_pDbgCont.isRuningFlag())
            {
                m_pDbgCont.Halt();
            }
            m_pDbgCont.Reset();
        }else{
            m_pDbgCont.setMCRL(MCLRState.MS_VLL);
        }
    }

    void Step() throws PKException {

        m_pDbgCont.Step();
    }

    /**
     * Sends the target signal
     */
    public void toTarget(){
        controlPointMediator.toTarget();
    }

    public Assembly getAssembly() {
       return assembly;
    }

    /**
     * Serves only FILE_REGISTERS; any other type logs a warning and returns 0. The request is
     * widened to the aligned range that the file-register memory reports. An already aligned
     * request is read straight into pBuffer. Otherwise the aligned block is read into a temporary
     * buffer and the requested bytes are copied out from the offset. For example, if info reports
     * 4 aligned bytes at offset 1 for a 3-byte request, 4 bytes are read and bytes 1 to 3 land in
     * pBuffer. The requested size is returned, not the aligned one.
     */
    long ReadTargetMemory(MEMTYPE memtype, long address, long size, byte[] pBuffer) throws PKException {
        long res = 0;
        if(memtype.equals(MEMTYPE.FILE_REGISTERS)) {

            PKMemory.AlignedInfo info = getMemory(MemType.MT_FILE_REGISTERS).getAlignedInfo(address, size);
            long newSize = info.getAlignedSize();
            // The word count comes from the aligned byte size, so it covers the whole widened
            // block in both branches.
            int NumWords = getMemory(MemType.MT_FILE_REGISTERS).NumWordsFromByteSize((int)newSize);

            if ((info.getAlignedAddress() == address) && (newSize == size)){
                m_pDbgCont.ReadFileRegisters(address, NumWords, pBuffer);
            } else {
                byte[] newBuffer = new byte[(int)newSize];
                long newBeginningAddress = info.getAlignedAddress();
                m_pDbgCont.ReadFileRegisters(newBeginningAddress, NumWords, newBuffer);
                int offsetFromBeginnig = info.getHowManyBytesIsAlignedAddressBigger();
                System.arraycopy(newBuffer, offsetFromBeginnig, pBuffer, 0, (int)size);
            }
            res = size;
        } else {
            logger.log(Level.WARNING, String.format("Mediator::ReadTargetMemory, memtype unknown %s", memtype.toString()));
        }
        return res;
    }

    /**
     * Partial writes are read-modify-write: the aligned block is read, the caller's bytes replace
     * the slice at the offset, and the whole block is written back. Neighbouring bytes inside the
     * block therefore keep their current target values. Types other than FILE_REGISTERS log a
     * warning and return 0.
     */
    long WriteTargetMemory(MEMTYPE memtype, long address, long size, byte[] pBuffer) throws PKException {
        long res = 0;
        if(memtype.equals(MEMTYPE.FILE_REGISTERS)) {

            PKMemory.AlignedInfo info = getMemory(MemType.MT_FILE_REGISTERS).getAlignedInfo(address, size);
            long newSize = info.getAlignedSize();
            long newBeginningAddress = info.getAlignedAddress();
            int NumWords = getMemory(MemType.MT_FILE_REGISTERS).NumWordsFromByteSize((int)newSize);
            if ((newBeginningAddress == address) && (newSize == size)){
                m_pDbgCont.WriteFileRegisters(address, NumWords, pBuffer);
            } else {
                byte[] newBuffer = new byte[(int)newSize];
                m_pDbgCont.ReadFileRegisters(newBeginningAddress, NumWords, newBuffer); //read unchanged bytes
                System.arraycopy(pBuffer, 0, newBuffer, info.getHowManyBytesIsAlignedAddressBigger(), (int)size); //place changed bytes in the middle
                m_pDbgCont.WriteFileRegisters(newBeginningAddress, NumWords, newBuffer); //write whole aligned block
            }
            res = size;

        } else {
           logger.log(Level.WARNING, String.format("Mediator::WriteTargetMemory, memtype unknown %s", memtype.toString()));
        }

        return res;
    }

    public void setCommonController(CommonController commonController){
        this.commonController = commonController;
    }

    public CommonController getCommonController(){
        return commonController;
    }
    
    /**
     * Returns false only when a checker is present and its result says not to continue, after
     * displaying the result message; with no checker it returns true.
     */
    public boolean DoConfigChecks() {

    boolean RetVal = true;
    long CheckFlags = 0;

      if (ConfigBitsChecker != null) {
          // combined set of configuration check flags
          CheckFlags = 79L;

        ConfigBitsChecker.SetConfigChecks(CheckFlags);
        ConfigChecksResult CFR = ConfigBitsChecker.CheckConfigs();
        if( !CFR.Continue ) {
          RetVal = false;
          Displayer.getInstance().display(CFR.Message);
          }
      }
      return RetVal;
    }

    /**
     * Applies MS_VLL through setMCRL, as Reset does outside debugger mode.
     */
    public void HoldTargetInReset() throws PKException{
      m_pDbgCont.setMCRL(MCLRState.MS_VLL);
    }

    /**
     * Applies MS_VDD through setMCRL, undoing HoldTargetInReset.
     */
    public void ReleaseTargetFromReset() throws PKException{
      m_pDbgCont.setMCRL(MCLRState.MS_VDD);
    }
}
