/*
 * Runs the tool's device operations: read, program, erase, verify, blank check, reset and single
 * config-word writes. Each entry point turns memory regions from MemoryHandler and
 * RI4DataInterface into OperationInfo objects made of TransferInfo chunks. Before sending, it runs
 * the pre-steps: config checks, preserve-memory reads and a one-time beginOperations. Most sends
 * go through SendOperation, where a worm, disjointed-config, read-modify-write or OTP modifier may
 * rewrite the operation. SendOperationDirect then fixes byte order, sends, and retries after AVR
 * interface prompts. The handler keeps shared state: PgmInt, which setProgrammerToGodMode swaps
 * for a PTG handler; hasBegunOperations; and DebugMode, which picks debug or production config
 * values and check flags.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo.Operation;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.libs.atmelice.device.DeviceInfoFactory;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocolException;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocolException;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CGRead;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardResult;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.RI4Tool.Interfaces.MemoryModifierInterface;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers.OtpConfigHandler;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers.PgmEfficiencyException;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers.PgmEfficiencyHandler;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryModifiers.RangeOffsetHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface.RI4MemTypes;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DisjointedMemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4PIC24_33_Family;
import com.microchip.mplab.mdbcore.RI4Tool.memorycheckers.RI4OnChipConsumerFactory;
import com.microchip.mplab.mdbcore.RI4Tool.memorycheckers.RI4OnChipMemoryFactory;
import com.microchip.mplab.mdbcore.RI4Tool.memorycheckers.RI4OnChipMemoryProvider;
import com.microchip.mplab.mdbcore.RI4Tool.operation.status.StatusRetriever;
import com.microchip.mplab.mdbcore.RI4Tool.operation.status.StatusRetrieverFactory;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGException;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGHandler;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.ToolExecMediator.LoadRecord;
import com.microchip.mplab.mdbcore.ToolExecMediator.TEMException;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.OnChipMemoryException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.LoadHistory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemoryConsumer;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.openide.util.Exceptions;

/**
 * Program Handler Class
 */
public class ProgramHandler {

    /**
     * Message sink taken from RData in the constructor; every warning, error, dialog and localized
     * string in this class goes through it.
     */
    protected RIMessagesInterface Msgs = null;
    protected RI4DataInterface Data;
    protected ToolExecMediator TExMed;
    /**
     * Interface that operations are sent to. While in PTG mode it holds the PTGHandler, and the
     * code casts it to PTGHandler whenever inProgrammerToGoMode is true. storePgmInt keeps the
     * real interface so it can be restored.
     */
    protected RI4ProgramInterface PgmInt;
    protected MemoryHandler MemHndlr;
    /**
     * Prefixes for the fine/finer log lines written on entry to and exit from the main methods.
     */
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RI4." + "ProgramHandler" + ".";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RI4." + "ProgramHandler" + ".";
    /**
     * Set only through SetDebugMode. It decides whether debug or production config field values
     * are applied, whether debug vectors are blanked, the production-program flag (its inverse) on
     * each OperationInfo, and which config-check flags are built.
     */
    protected boolean DebugMode = false;
    protected DebuggerModuleInterface DbgrMod;
	protected RI4FamilyInterface Family;
    protected ConfigBitsCheckerInterface CfgBitsChecker;
    /**
     * Collects the on-chip reads that consumers request. setupOnChipMemoryHandling casts it to
     * RI4OnChipMemoryProvider to perform them, so the factory must return that type.
     */
    protected OnChipMemory onChipMemHandler;
    /**
     * Never null after construction: a null list from the factory is replaced by an empty one.
     */
    protected List<OnChipMemoryConsumer> onChipMemConsumers;
    /**
     * Assigned only when a ControlPointMediator is found in the assembly lookup; otherwise it
     * stays null.
     */
    protected EmulationCapabilities EmulCaps;
	protected CodeGuardMediatorInterface Cgm;
	protected HelpfulMethods HM = new HelpfulMethods();
    protected ControlPointHandler CPHndlr;
    protected DebugHandler DbgHndlr;
    protected Timer OpStatusTimer = new Timer();
    /**
     * Set per operation: 1 for no-memory operations, and the chunk count from HM.GetNumChunks for
     * memory operations.
     */
    protected int OpStatusScalar = 1;
    /**
     * Always built by the constructor. SendOperation uses it first, ahead of the other modifiers,
     * whenever the device has worm memory.
     */
    protected MemoryModifierInterface WormHndlr;
    protected MemoryModifierInterface disjointedConfigsHndlr;
    protected MemoryModifierInterface readModifyWriteHndlr;
    /**
     * Created only when the device has OTP config memory. SendOperation checks it for null before
     * use.
     */
    protected OtpConfigHandler otpHandler;
    protected LogAssist LA;
    protected LoadHistory lHistory;
    protected int OpStatusInterval = 1000;
	protected Converters Con = new Converters();
    /**
     * volatile, because the PTG flag and stored interface are switched by setProgrammerToGodMode
     * and read by every operation path.
     */
    protected volatile boolean inProgrammerToGoMode = false;
    protected volatile RI4ProgramInterface storePgmInt = null;
    protected ProgrammerToGo ptgProvider = null;
    protected Status statusProvider = null;
    /**
     * Guard that makes beginOperations reach the controller once. It is cleared only by
     * endOfOperations.
     */
    protected boolean hasBegunOperations = false;
    private boolean avoidProgramming = true;
    /**
     * Built from all memory descriptions. ProgramDevice uses it to shrink program ranges when
     * smart programming is allowed.
     */
    protected PgmEfficiencyHandler efficiencyHandler;
    /**
     * Assigned while sending user ID regions: it holds the physical memory whose component
     * memories are programmed one by one.
     */
    protected Memory memory;

    /**
     * Program Handler Constructor
     * @param RPgm
     * @param RData
     * @param MH
     */
	public ProgramHandler(RI4ProgramInterface RPgm, RI4DataInterface RData, MemoryHandler MH) throws RIExceptions {

		// Field assignments come first because the factories and handlers below receive Data, Msgs
		// or this and may read them.
		Data = RData;
		PgmInt = RPgm;
        Msgs = RData.GetRIMessages();
        MemHndlr = MH;
        Family = RData.GetFamily();
        CfgBitsChecker = Data.GetAssembly().getLookup().lookup(ConfigBitsCheckerInterface.class);
        ControlPointMediator CPM = Data.GetAssembly().getLookup().lookup(ControlPointMediator.class);
        lHistory = Data.GetAssembly().getLookup().lookup(LoadHistory.class);
        // The provider gets this handler so its reads can be sent through ReadDevice later.
        onChipMemHandler = RI4OnChipMemoryFactory.getOnChipMemoryProvider(this, Data);
        // Consumers are chosen by device, using the program memory end address as their upper
        // bound.
        onChipMemConsumers = RI4OnChipConsumerFactory.getOnChipMemoryConsumers(Data.GetAssembly().GetDevice(), Msgs,
                                                                               Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_PGM));
        // An empty list keeps the stream and for-each calls in setupOnChipMemoryHandling free of
        // null checks.
        if (onChipMemConsumers == null) {
            onChipMemConsumers = new ArrayList<>();
        }
        if (CPM != null) {
            EmulCaps = CPM.getEmulationCapabilities();
        }
		Cgm = Data.GetAssembly().getLookup().lookup(CodeGuardMediatorInterface.class);
        CPHndlr = RData.GetControlPointHandler();
        DbgHndlr = RData.GetDebugHandler();
        TExMed = Data.GetAssembly().getLookup().lookup(ToolExecMediator.class);
        // PIC24/33 family devices get their own worm handler subclass; every other family uses the
        // base handler.
        if (Family instanceof RI4PIC24_33_Family) {
            WormHndlr = new RI4PIC24_33_WormHandler(RData, this);
        } else {
            WormHndlr = new WormHandlerBase(RData, this);
        }
        // At most one of these two modifiers is created, and disjointed configs take precedence.
        // SendOperation tests the same conditions in the same order, so the handler it calls
        // always exists.
        if (Data.hasDisjointedConfigs()) {
            this.disjointedConfigsHndlr = new DisjointedConfigsHndlr(RData, this);
        } else if (Data.GetHasCfgAndUserIDInUserPage()) {
            this.readModifyWriteHndlr = new ReadModifyWriteHndlr(RData, this);
        }

        // Assumes RData is an RI4Data instance; any other implementation fails here with a
        // ClassCastException.
        this.LA = ((RI4Data)Data).GetLogAssist();
        // The OTP handler is sized by the OTP config memory's bytes per address and word, while
        // its polarity comes from the family's setting for regular config memory.
        if (Data.HasMemType(RI4MemTypes.RI_OTP_CONFIG)) {
            otpHandler = new OtpConfigHandler(PgmInt, Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_OTP_CONFIG),
                                              Data.GetMemDataBytesPerWord(RI4MemTypes.RI_OTP_CONFIG));
            otpHandler.setPolarity(Family.getOTPPolarity(RI4MemTypes.RI_CFG));
        }
        // The handler gets the full set of memory descriptions so it can later compare program
        // ranges against the device.
        efficiencyHandler = new PgmEfficiencyHandler(Data.GetMemDatas(), Msgs);
	}

    /**
     * Switching PTG on keeps the real interface so that switching off can restore it; a second
     * "off" does nothing. If creating the PTG handler fails, the mode flag is turned off and PgmInt
     * still points at the real interface.
     */
    public void setProgrammerToGodMode(boolean inPTG, boolean readOperation) {

        try {
            // The flag is set before the handler is created. On PTGException the catch clears it
            // again, so the flag stays true only if PgmInt was really replaced.
            inProgrammerToGoMode = inPTG;
            if (inPTG) {
                // The current interface is saved so switching PTG off can put it back.
                storePgmInt = PgmInt;
                PgmInt = PTGHandler.createPTGHandler(null, PgmInt, null, Data.GetDeviceName(), ptgProvider,
                                                     Data.getToolPackRelease(), readOperation);
            } else {
                if (storePgmInt != null) {
                    PgmInt = storePgmInt;
                    storePgmInt = null;
                }
            }
        } catch (PTGException ex) {
            // stay with the real interface, out of PTG mode
            inProgrammerToGoMode = false;
            storePgmInt = null;
            Msgs.OutputErrorMessage(Msgs.GetString("PTG_FAILED_TO_CREATE_IMAGE"), false);
        }
    }

    /**
     * Each consumer first registers the reads it needs on the shared provider. Only when some
     * reads were registered are they performed once. The results and the regions about to be
     * programmed are then handed to each consumer in list order. The first consumer that throws
     * OnChipMemoryException stops the loop, and the error becomes a MAJOR RIExceptions.
     */
    protected void setupOnChipMemoryHandling(List<MemRegionAndData> ranges) throws RIExceptions {

        onChipMemConsumers.stream().forEach(x -> x.getOnChipReads(onChipMemHandler));
        if (onChipMemHandler.hasReads()) {
            ((RI4OnChipMemoryProvider)onChipMemHandler).performReads();
            for (OnChipMemoryConsumer occ: onChipMemConsumers) {
                try {
                    occ.setOnChipData(onChipMemHandler, ranges);
                } catch (OnChipMemoryException ex) {
                    throw new RIExceptions(ex.getLocalizedMessage(), RIExceptions.Type.MAJOR);
                }
            }
        }
    }

    /**
     * Fills each unused config field with its current device value. All regions of the type are
     * read as an internal read, without updating memories. Then, for every field, the first
     * transfer whose address range contains the field is used. Fields with no covering transfer,
     * or a type the device lacks, keep their old value.
     */
    protected void getUnusedFromDevice(ArrayList<FieldVal> unusedFields, RI4MemTypes type) throws RIExceptions {

        if (Data.HasMemType(type)) {
            int bytesPerAddr = Data.GetMemDataBytesPerAddr(type);
            int bytesPerWord = Data.GetMemDataBytesPerWord(type);
            ArrayList<MemRegionAndData> mrads = Data.getMradsByType(type, Data);
            // Internal read with UpdateMemories false: the memory model is left untouched and no
            // area list is printed.
            ArrayList<TransferInfo> TIs = ReadDevice(mrads, false, true, false);
            for (FieldVal unusedField : unusedFields) {
                for (int j = 0; j < TIs.size(); j++) {
                    TransferInfo TI = TIs.get(j);
                    long start = TI.StartAddr;
                    long end = TI.EndAddr;
                    // Both ends are inclusive, so a field at the transfer's end address still
                    // matches.
                    if (start <= unusedField.address && unusedField.address <= end) {
                        byte[] buf = TI.Data;
                        // Converts the address offset to a byte offset. Example: start 0x300000,
                        // field address 0x300004, 1 byte per address gives index 4. With a 2-byte
                        // word, bytes 4 and 5 are decoded.
                        int Index = (int) ((unusedField.address - start) * bytesPerAddr);
                        long readWord = HM.GetWordsizeValue(bytesPerWord, Arrays.copyOfRange(buf, Index, (Index+bytesPerWord)), true); 
                        // Only the bits under the field's mask are kept, so neighbouring fields in
                        // the same word do not leak into the value.
                        unusedField.value = readWord & unusedField.mask;
                        break;
                    }
                }
            }
        }
    }

    /**
     * ReadDevice()
     * @param Reads
     * @return
     */
	public ArrayList<TransferInfo> ReadDevice(ArrayList<MemRegionAndData> Reads, boolean UpdateMemories, boolean InternalRead, boolean preserveOperation)
            throws RIExceptions {

		// Work lists. Transfers is rebuilt per chunk, while TIs collects clones of every transfer
		// the controller returned and is the method's result.
		ArrayList<MemRegionAndData> MRADs, NewMRADs;
		ArrayList<TransferInfo> Transfers = new ArrayList<>();
		ArrayList<TransferInfo> SubTIs;
		OperationInfo OpInfo;
        int NumBytes;

        MPLABLogger.mplog.fine(EnterFunc + "ReadDevice()");
		
        ArrayList<TransferInfo> TIs = new ArrayList<>();
        ArrayList<RI4DataInterface.RI4MemTypes> TypesToNotify = new ArrayList<>();

        ArrayList<RI4DataInterface.RI4MemTypes> Mems = new ArrayList<>();
        // Large-device reads need both all-executable-regions and auto-calculated ranges; they
        // only affect which messages are printed.
        boolean LargeDeviceReads = Data.useAllExecutableRegions()&Data.GetAutoCalculateRanges();
        // In PTG mode without programming the device, data read back is not written into the
        // memory model.
        boolean dontNeedDevice = inProgrammerToGoMode && !Data.getProgrammertoGoProgramDevice();

        // With no explicit regions, auto-range mode reads the whole device with buffers. Otherwise
        // only the DCI and DIA memories are read, and only if they exist.
        if (Reads == null) {
            if (Data.GetAutoCalculateRanges()) {
                MRADs = MemHndlr.SelectEntireDeviceForOperationWithBuffer(OperationInfo.Operation.read, inProgrammerToGoMode);
            } else {
                if (Data.GetMemData(RI4MemTypes.RI_DCI).Exists()) {
                    Mems.add(RI4MemTypes.RI_DCI);
                }
                if (Data.GetMemData(RI4MemTypes.RI_DIA).Exists()) {
                    Mems.add(RI4MemTypes.RI_DIA);
                }
                MRADs = MemHndlr.GetMemRangesForOperation(Mems, null, OperationInfo.Operation.read, false);
            }
        } else {
            MRADs = Reads;
        }
        // Warns only for user-visible reads; internal reads with an empty region list pass
        // silently.
        if ((LargeDeviceReads) && ((MRADs.isEmpty()) && !InternalRead)) {
            Msgs.OutputErrorMessage(Msgs.GetString("EMPTY_READ_FOR_LARGE_DEVICE"), false);
        }
        if (MRADs != null) {
            if (MRADs.isEmpty() == false) {
                try {
                    if (InternalRead == false) {
                        Msgs.KeyOutputStandardMessage("AREAS_TO_READ", true);
                        Msgs.OutputMessage(HM.GetMemoryRangeDisplayString(MRADs, Data), false);
                    }
                    // In debug-read mode the reads go through the debug handler in
                    // SendOperationDirect. preRead and PostRead are skipped, so no beginOperations
                    // call is made here.
                    if (Data.GetReadInDebugMode()) {
                        Msgs.KeyOutputStandardMessage("DEBUG_READ_INFO", false);
                    }
                    if (Data.GetReadInDebugMode() == false) {
                        preRead();
                    }
                    // GetNextChunk hands out successive slices of MRADs until it returns null.
                    // Each slice becomes one controller operation.
                    while ((NewMRADs = MemHndlr.GetNextChunk(MRADs)) != null) {
                        Transfers = new ArrayList<>();
                        for (MemRegionAndData MRAD : NewMRADs) {
                            // The family may split or adjust one region into several transfers, or
                            // none. An empty result adds nothing for that region.
                            SubTIs = Family.GetTransferModsForOp(MRAD, CfgBitsChecker);
                            if (SubTIs.isEmpty() == false) {
                                for (TransferInfo SubTI : SubTIs) {
                                    // Transfers starts empty for each chunk, so each chunk's
                                    // operation sends only its own transfers.
                                    Transfers.add(SubTI);
                                }
                            }
                        }
                        if (Transfers.isEmpty() == false) {
                            // Each chunk's operation carries only that chunk's transfers and is
                            // marked production mode unless in debug mode.
                            OpInfo = new OperationInfo(Transfers, Operation.read);
                            OpInfo.SetProductionProgramMode(!DebugMode);
                            // For PTG reads that must be preserved, the PTG handler is told about
                            // this operation before it is sent.
                            if (inProgrammerToGoMode) {
                                if (preserveOperation) {
                                    ((PTGHandler)PgmInt).setPreserveInfo(OpInfo);
                                }
                            }
                            SendOperation(OpInfo);
                            // Clones are kept so later processing of the operation's transfers
                            // cannot alter the returned data.
                            for (TransferInfo TI : OpInfo.GetTransfers()) {
                                TIs.add(TI.Clone());
                                // Read data is written into the memory model only when memories
                                // are to be updated and a real device was read.
                                if (!dontNeedDevice && UpdateMemories) {
                                    RI4DataInterface.RI4MemTypes RType;
                                    RType = MemoryHandler.Controller2RI4Mem(TI.Type);
                                    // Controller types are mapped back to RI4 types, and the
                                    // address span is converted to a byte count before storing.
                                    NumBytes = (int) Data.ConvertAddrs2Bytes(RType, TI.StartAddr, TI.EndAddr);
                                    MemHndlr.SetMemoryContent(RType, TI.StartAddr, NumBytes, TI.Data, false);
                                    if (!TypesToNotify.contains(RType)) {
                                        TypesToNotify.add(RType);
                                    }
                                }
                            }
                        }
                    }
                    if (LargeDeviceReads) {
                        Msgs.OutputMessage(Msgs.GetString("READ_LARGE_DEVICE_DISLAIMER"), false);
                    }

                    // Listeners are notified once per memory type after all chunks, not once per
                    // chunk. Software breakpoint instructions are replaced first when the family
                    // supports it.
                    if (!dontNeedDevice && UpdateMemories) {
                        if (CPHndlr != null) {
                            if (Family.canReplaceSWBP()) {
                                CPHndlr.ReplaceLocalSWBPInstructions();
                            }
                        }
                        MemHndlr.MemChanged(TypesToNotify);
                    }
                    // A user-visible read in PTG mode ends by building the PTG image from the
                    // recorded operations.
                    if (inProgrammerToGoMode && (InternalRead == false)) {
                        handleProgrammerToGo();
                    }
                } catch (RI4ControllerException RIEx) {
                    Data.GetRI4ExHandler().HandleControllerExceptionEx(RIEx);
                }
                if (InternalRead == false) {
                    if (Data.GetReadInDebugMode() == false) {
                        PostRead();
                    }
                }
            }
        }
        MPLABLogger.mplog.fine(ExitFunc + "ReadDevice()");
        
        // Returns an empty list when there was nothing to read or every chunk produced no
        // transfers.
        return TIs;
	}
    
    /**
     * Writes each config word listed in the required-masks map as its own single-word write. The
     * value comes from the memory model, not from the device, so the current contents must already
     * be loaded. A zero config word size writes nothing.
     */
    public void ProgramSingleConfigWords() throws RIExceptions {

        try {
            int CfgWordSize = 0;
            ArrayList<TransferInfo> Transfers;
            Map.Entry Entry;
            byte[] Buf;
            long Addr, MemVal, EndAddrOffset;
            CfgWordSize = Data.GetMemDataBytesPerWord(RI4MemTypes.RI_CFG);
            if (CfgWordSize > 0) {
                OperationInfo OpInfo;
                Iterator ReqIt = Data.GetConfigRequiredMasks().entrySet().iterator();
                for (int i = 0; i < Data.GetConfigRequiredMasks().size(); i++) {
                    if ((ReqIt != null) && ReqIt.hasNext()) {
                        Transfers = new ArrayList<TransferInfo>();
                        Entry = (Map.Entry) ReqIt.next();
                        Addr = (Long) Entry.getKey();
                        MemVal = MemHndlr.ReadWord(RI4MemTypes.RI_CFG, Addr);
                        // Number of extra addresses one word spans. Example: 4-byte words at 2
                        // bytes per address give offset 1, so the transfer covers Addr to Addr+1.
                        EndAddrOffset = (CfgWordSize / Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_CFG)) - 1;
                        Buf = HM.GetWordsizeBuffer(CfgWordSize, MemVal, true);
                        Transfers.add(new TransferInfo(Addr, Addr + EndAddrOffset, MemoryHandler.RI4Mem2ControllerMem(RI4MemTypes.RI_CFG), Buf));
                        OpInfo = new OperationInfo(Transfers, Operation.write);
                        // One SendOperation per word: each goes through the memory modifiers and
                        // the LVP threshold check separately.
                        SendOperation(OpInfo);
                    }
                }
            }
        } catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerExceptionEx(RIEx);
        }
    }

    /**
     * AssignBlankValue()
     * @param MR
     * @return
     */
    protected byte[] AssignBlankValue(MemoryRange MR) throws RIExceptions {
        // Builds the blank image for a range. Config memory gets one blank word per address step
        // using per-address blank values. Any other memory returns just one word of its blank
        // value, which callers repeat across the range. Any failure becomes
        // CANT_DETERMINE_BLANK_VAL naming the memory and the range end.
        byte[] RetBuf = null;
        long Mask, BlankVal = 0, Start, End;
        String MemTypeStr = "";

        // A boot-config range on a device without that memory takes its layout from the lower boot
        // alias memory instead.
        RI4MemTypes MType = MR.Type;
        if (MType.equals(RI4MemTypes.RI_BTCFG)) {
            if (Data.HasMemType(MType) == false) {
                MType = RI4MemTypes.RI_LOWERBOOT_ALIAS;
            }
        }
        Start = MR.Start;
        End = MR.End;

        try {
            MemData MData = Data.GetMemData(MType);
            MemTypeStr = MData.FriendlyName;
            // The config test uses the original range type, while MData may come from the alias
            // chosen above.
            if (MemoryHandler.isConfigMemory(MR.Type)) {
                // Buffer size covers the whole range. Example: Start 0, End 3, 1 byte per address
                // gives 4 bytes, filled by two 2-byte words when AddrInc is 2.
                int ByteSize = (int) ((MR.End - MR.Start + 1) * MData.bytesPerAddr);
                RetBuf = new byte[ByteSize];
                int Index = 0;
                // Dual-panel mode uses the single-partition blank values, because the config words
                // are laid out as for one partition.
                Map<Long, Long> CfgMap = Data.GetConfigBlankVals();
                if (Data.IsInDualPanelMode()) {
                    CfgMap = Data.GetSinglePartitionConfigBlankVals();
                }
                byte[] TempBuf;
                while (Start <= End) {
                    if (CfgMap.containsKey(Start) == true) {
                        BlankVal = CfgMap.get(Start);
                    } else {
                        BlankVal = -1;
                    }
                    // Addresses without a listed blank value use -1. Clearing bit 63 turns that
                    // into 0x7FFFFFFFFFFFFFFF before it is cut to word size.
                    Mask = 0x7FFFFFFFFFFFFFFFL;
                    BlankVal &= Mask;
                    // The address advances by the memory's address increment while the buffer
                    // index advances by one word, so each step writes exactly one word.
                    Start += MData.AddrInc;
                    TempBuf = HM.GetWordsizeBuffer(MData.bytesPerWord, BlankVal, true);
                    System.arraycopy(TempBuf, 0, RetBuf, Index, MData.bytesPerWord);
                    Index += MData.bytesPerWord;
                }
            } else {
                // Non-config memory gets a single word; SendOperationWithNoMemory repeats it
                // across the range for writes.
                BlankVal = MData.BlankValue;
                RetBuf = HM.GetWordsizeBuffer(MData.bytesPerWord, BlankVal, true);
            }
            return RetBuf;
        } catch (Exception Ex) {
            String Err = String.format(Msgs.GetString("CANT_DETERMINE_BLANK_VAL"), MemTypeStr, MR.End);
            throw new RIExceptions(Err, RIExceptions.Type.MAJOR);
        }
    }

    /**
     * SendOperationWithNoMemory()
     * @param Op
     */
    protected void SendOperationWithNoMemory(Operation Op, ArrayList<MemoryRange> MRs, long flags) throws RIExceptions {

        // Sends an operation whose data does not come from the memory model. Erase and reset
        // ranges carry no buffer. Blank-check and write ranges are filled with blank values, and
        // config blanks are masked with unused-field values read from the device. Null or empty
        // MRs send the operation with no transfers, as the hold and release reset calls do.
        byte[] Buf = null;

        // Transfers from every range gather into one list, so a single operation is sent for all
        // ranges.
        ArrayList<TransferInfo> Transfers = new ArrayList<>();
        if ((MRs != null) && MRs.isEmpty() == false) {
            for (MemoryRange MReg : MRs) {
                boolean writeConfigsForErase = false;
                // The controller type can depend on the address, so it is resolved per range
                // before bytes per address is looked up.
                MemoryTypes.Type currentMemType = MemoryHandler.RI4Mem2ControllerMem(MReg.Type);
                currentMemType = Data.resolveControllerMemType(currentMemType, MReg.Start);
                int BytesPerAddr = Data.GetMemDataBytesPerAddr(MemoryHandler.Controller2RI4Mem(currentMemType));
                String regionId = "";
                MemData m = Data.GetMemData(MReg.Type);
                // Disjointed memories tag each transfer with the id of the region the range
                // belongs to.
                if (m instanceof DisjointedMemData) {
                    regionId = ((DisjointedMemData)m).getRegionId(MReg);
                }
                // Buf is assigned only for blank check and write. For other operations it stays
                // null, and the transfers carry no data.
                if (Op.equals(Operation.blankcheck) || Op.equals(Operation.write)) {
                    if (Op.equals(Operation.write) && inProgrammerToGoMode) {
                        writeConfigsForErase = true;
                    }
                    Buf = AssignBlankValue(MReg);
                    Boolean isTypeCfg = currentMemType.equals(MemoryTypes.Type.Cfg);
                    Boolean canMaskBlankConfig = isTypeCfg && Data.hasInvalidCfgDefaults();
                    // When the device's config defaults are invalid, unused field bits in the
                    // blank image are replaced with the values the device currently holds.
                    if (canMaskBlankConfig) {
                        ArrayList<FieldVal> unusedFVs = Data.GetUnusedConfigVals();
                        RI4MemTypes currentRI4MemType = MemoryHandler.Controller2RI4Mem(MemoryTypes.Type.Cfg);
                        getUnusedFromDevice(unusedFVs, currentRI4MemType);
                        Buf = MemHndlr.maskFieldVals(currentRI4MemType, MReg.Start, MReg.End, unusedFVs, Buf);
                    }
                    // Non-config writes need a full-range buffer: the one-word blank is tiled
                    // across it. Example: range 0 to 7 at 2 bytes per address gives 16 bytes, and
                    // a 4-byte word is copied at 0, 4, 8 and 12. The range's byte length must be a
                    // multiple of the word length.
                    if(!isTypeCfg && Op.equals(Operation.write)) {
                        int memBufLen = ((int) (MReg.End - MReg.Start + 1) * BytesPerAddr);
                        int memWordLen = Buf.length;
                        byte[] blankMemBuf = new byte[memBufLen];

                        for (int i = 0; i < blankMemBuf.length; i += memWordLen) {
                            System.arraycopy(Buf, 0, blankMemBuf, i, memWordLen);
                        }
                        Buf = blankMemBuf;
                    }
                }
                MemRegionAndData mrd = new MemRegionAndData(MReg, Buf, BytesPerAddr);
                mrd.regionId = regionId;
                Transfers.addAll(Family.GetTransferModsForOp(mrd, CfgBitsChecker));
                // For PTG writes, 0x10 is ORed into the Mask of every Cfg transfer gathered so
                // far, including those from earlier ranges.
                if (writeConfigsForErase) {
                    Transfers.forEach(obj -> {
                        if (obj.Type.equals(MemoryTypes.Type.Cfg)) {
                            obj.Mask |= 0x10;
                        }
                    });
                }
            }
        }
        // Status polling runs only around the single send and is stopped in the finally block even
        // when the send fails.
        try {
            OpStatusScalar = 1;
            StartOpStatusPolling();
            OperationInfo OI = new OperationInfo(Transfers, Op);
            OI.SetFlags(flags);
            OI.SetProductionProgramMode(!DebugMode);
            SendOperation(OI);
        } catch (RI4ControllerException RIEx) {
            // Uses the plain handler, unlike ReadDevice's extended handler.
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        } finally {
            StopStatusPolling();
        }
    }

    /**
     * SendMemoryAndOperation()
     * @param OpInfo
     * @param MRADs
     */
    protected void SendMemoryAndOperation(OperationInfo OpInfo, ArrayList<MemRegionAndData> MRADs) throws RIExceptions {

        // Sends memory-model contents for the regions, chunk by chunk, with the operation type
        // taken from OpInfo. A fresh OperationInfo is built for each chunk that has transfers.
        // Null or empty MRADs send nothing.
        ArrayList<MemRegionAndData> NewMRADs;
        MemoryRange Reg;
        boolean PollingStarted = false;
        boolean gotFVs;
        OpStatusScalar = 1;

        if ((MRADs != null) && MRADs.isEmpty() == false) {
            try {
                // Stored for progress reporting: the number of chunks the regions will be split
                // into.
                OpStatusScalar = HM.GetNumChunks(OpStatusScalar, MRADs);
                ArrayList<TransferInfo> SubTIs, Transfers = new ArrayList<TransferInfo>();
                // Transfers is shared across chunks and cleared after each send, so every
                // operation holds only its own chunk.
                while ((NewMRADs = MemHndlr.GetNextChunk(MRADs)) != null) {
                    // Reset per chunk, so the device read inside getCfgFieldVals happens at most
                    // once for each chunk that contains config memory.
                    gotFVs = false;
                    for (MemRegionAndData MRAD : NewMRADs) {
                        Reg = MRAD.range;
                        ArrayList<FieldVal> FV = new ArrayList<FieldVal>();
                        if (MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Cfg) && !gotFVs) {
                            getCfgFieldVals(FV);
                            gotFVs = true;
                        }
                        // Regions already filled, such as preserved or debug-access-level regions,
                        // keep their buffer. Others are loaded from the memory model with the
                        // field values applied.
                        if (!MRAD.dataFilled) {
                            // User IDs are handled here: their transfers are added in this branch
                            // and skipped by the general branch further down, so they are not
                            // added twice.
                            if (Reg.Type == RI4MemTypes.RI_USERID) {
                                Memory compMem = MemHndlr.GetMemory(RI4MemTypes.RI_USERID);
                                memory = compMem.GetMemoryModel().GetPhysicalMemory();
                                Collection<ComponentMemory> GetComponentMemories = memory.GetMemoryModel().GetComponentMemories();
                                // When the physical user ID memory has several component memories,
                                // the region's range is rewritten to each component in turn. Each
                                // one is loaded and turned into transfers, and the region ends up
                                // holding the last component's range.
                                if (GetComponentMemories.size() > 1) {
                                    for (ComponentMemory cm : GetComponentMemories) {
                                        Reg.Start = cm.BaseAddress();
                                        Reg.End = cm.BaseAddress() + cm.Size() - 1;
                                        MRAD.Buffer = MemHndlr.GetMemoryContent(Reg.Type, Reg.Start, Reg.End, FV);
                                        if (MRAD.Buffer != null) {
                                            SubTIs = Family.GetTransferModsForOp(MRAD, CfgBitsChecker);
                                            if (SubTIs.isEmpty() == false) {
                                                for (TransferInfo SubTI : SubTIs) {
                                                    Transfers.add(SubTI);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    MRAD.Buffer = MemHndlr.GetMemoryContent(Reg.Type, Reg.Start, Reg.End, FV);
                                    if (MRAD.Buffer != null) {
                                        SubTIs = Family.GetTransferModsForOp(MRAD, CfgBitsChecker);
                                        if (SubTIs.isEmpty() == false) {
                                            for (TransferInfo SubTI : SubTIs) {
                                                Transfers.add(SubTI);
                                            }
                                        }
                                    }
                                }
                            } else {
                                MRAD.Buffer = MemHndlr.GetMemoryContent(Reg.Type, Reg.Start, Reg.End, FV);
                            }
                        }
                        // In debug mode the family blanks the debug vector area in the buffer,
                        // using the memory's blank value.
                        if (DebugMode) {
                            Family.MakeDbgVectorBlank(MRAD, (int) Data.GetMemDataBlankVal(Reg.Type));
                        }
                        if (MRAD.Buffer != null) {
                            if (Reg.Type != RI4MemTypes.RI_USERID) {
                                SubTIs = Family.GetTransferModsForOp(MRAD, CfgBitsChecker);
                                if (SubTIs.isEmpty() == false) {
                                    for (TransferInfo SubTI : SubTIs) {
                                        Transfers.add(SubTI);
                                    }
                                }
                            }
                        }
                    }
                    // On-chip consumers get this chunk's regions before the chunk is sent, so
                    // their data can still be applied.
                    if (NewMRADs != null) {
                        setupOnChipMemoryHandling(NewMRADs.stream().collect(Collectors.toList()));
                    }
                    if (Transfers.isEmpty() == false) {
                        OpInfo = new OperationInfo(Transfers, OpInfo.GetOperationType());
                        OpInfo.SetProductionProgramMode(!DebugMode);
                        SetProgrammingOptions(OpInfo);
                        // Polling starts with the first chunk that is actually sent, and the
                        // finally block stops it whether or not one was sent.
                        if (PollingStarted == false) {
                            PollingStarted = true;
                            StartOpStatusPolling();
                        }
                        SendOperation(OpInfo);
                        // Cleared only after a successful send; a failure leaves through the
                        // catch.
                        Transfers.clear();
                    }
                }
            } catch (RI4ControllerException RIEx) {
                Data.GetRI4ExHandler().HandleControllerException(RIEx);
            } finally {
                StopStatusPolling();
            }
        }
    }

    /**
     * Builds the config field overrides for programming. It starts from the unused-field values,
     * refreshed from the device when the config defaults are invalid, and adds the slave debug
     * bits. Debug mode adds the debug bit and the family's debug overrides. Production mode adds
     * the inverted debug bit and the family's production overrides.
     */
    private void getCfgFieldVals(ArrayList<FieldVal> FV) throws RIExceptions {

        ArrayList<FieldVal> unused = Data.GetUnusedConfigVals();
        // The list from Data is updated in place and then copied into FV.
        if (Data.hasInvalidCfgDefaults()) {
            getUnusedFromDevice(unused, MemoryHandler.Controller2RI4Mem(MemoryTypes.Type.Cfg));
        }
        FV.addAll(unused);
        FV.addAll(Data.GetSlaveDebugBitsInfo());
        if (DebugMode) {
            FV.addAll(Data.GetDebugBitInfo());
            ArrayList<FieldVal> Temp = Family.GetDebugConfigOverrideVals();
            if (Temp != null) {
                FV.addAll(Temp);
            }
        } else {
            // Production mode writes the opposite of the first debug field's value within its
            // mask. Example: value 0x1 with mask 0x3 gives ~0x1 & 0x3 = 0x2.
            if (!Data.GetDebugBitInfo().isEmpty()) {
                FieldVal fv = Data.GetDebugBitInfo().get(0);
                long val = fv.value;
                val ^= 0xffffffffffffffffl;
                val &= fv.mask;
                FV.add(new FieldVal(val, fv.mask, fv.address));
                // Production overrides are added only when a debug bit is defined, because both
                // live inside this branch.
                List<FieldVal> overrides = Family.getProductionConfigOverrideVals();
                if (overrides != null) {
                    FV.addAll(overrides);
                }
            }
        }
    }
    
    /**
     * A write-locked target fails before any controller session is started.
     */
    public void preErase() throws RIExceptions {

        if (Data.getIsTargetWriteLocked()) {
            throw new RIExceptions(Msgs.GetString("WRITE_LOCK_WARNING"),
                    RIExceptions.Type.MAJOR);
        }
        beginOperations();
    }

    /**
     * Keeps only config ranges that pass the loaded-config filter; other types always survive.
     * Every range is wrapped with the config memory's bytes per address whatever its type. If
     * nothing survives, an EMPTY_PROGRAM_RANGES error is thrown.
     */
    public ArrayList<MemoryRange> adjustEraseRangeForLoadedConfigs(ArrayList<MemoryRange> regs) throws RIExceptions {

        List<MemRegionAndData> mRegs = regs.stream().
                                            map(mr -> new MemRegionAndData(mr, Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_CFG))).
                                            collect(Collectors.toList());
        removeUnloadedConfigRanges(mRegs);
        ArrayList<MemoryRange> newRegions = new ArrayList<>();
        for (MemRegionAndData mr: mRegs) {
            newRegions.add(mr.range);
        }
        return newRegions;
    }
    
	/**
	 * Erase Device
	 */
    public void EraseDevice(List<MemRegionAndData> rangesToPgm, boolean usePageErase) throws RIExceptions {

        // Erases the device, then optionally rewrites config memories with their blank values.
        // Passing program ranges together with usePageErase erases only those ranges; otherwise
        // the entire device is selected.
        ArrayList<MemoryRange> MRegs;
        ArrayList<RI4MemTypes> MTypes;
        long flags = 0;
        MPLABLogger.mplog.fine(EnterFunc + "EraseDevice()");

        // True when the ranges to program include config memory. The family uses it to decide
        // whether config init values must be written after the erase.
        boolean erasePriorToProgramming = false;
        if (rangesToPgm != null) {
            if (!HM.GetRegionsForMemType(rangesToPgm, RI4MemTypes.RI_CFG).isEmpty()) {
                erasePriorToProgramming = true;
            }
        }

        preErase();
        // Do the erase
        if ((rangesToPgm != null) && usePageErase) {
            // Page-erase requests set flag 0x1000 and erase exactly the ranges that will be
            // programmed.
            flags |= 0x1000;
            MRegs = new ArrayList<>();
            for (MemRegionAndData mrd: rangesToPgm) {
                MRegs.add(mrd.range);
            }
        } else {
            MRegs = MemHndlr.SelectEntireDeviceForOperation(OperationInfo.Operation.erase);
        }
        // With calibration memory ending where program memory ends, every program range loses its
        // last address, so the calibration word is not erased.
        MRegs = adjustRangesForCalMemMemRegionOnly(MRegs);
        // The ERASING message is suppressed in PTG mode when the device itself is not programmed.
        if (!inProgrammerToGoMode || Data.getProgrammertoGoProgramDevice()) {
            Msgs.KeyOutputStandardMessage("ERASING", true);
        }
        SendOperationWithNoMemory(OperationInfo.Operation.erase, MRegs, flags);

        // Rewrite the configuration words with their blank values after the erase
		if((!Family.CanProgramCfgsOnlyOnce()) && (!Data.GetHasWormMemory()) && !Family.doNotProgramConfigInitValues(erasePriorToProgramming)){
			// Runs only when the family allows configs to be written more than once, the device
			// has no worm memory, and the family does not skip config init values. CFG2 is added
			// in dual-panel mode, and user IDs when configs share the user page.
			MTypes = new ArrayList<RI4MemTypes>();
			MTypes.add(RI4MemTypes.RI_CFG);
			if (Data.IsInDualPanelMode() )
                MTypes.add(RI4MemTypes.RI_CFG2);
			if(Data.GetHasCfgAndUserIDInUserPage())
                MTypes.add(RI4MemTypes.RI_USERID);	
			
			MRegs = MemHndlr.SelectMemory(MTypes);
			SendOperationWithNoMemory(OperationInfo.Operation.write, MRegs, 0);
		}
        // Software breakpoints are invalidated because the erase removed any instructions they
        // patched.
        PostErase();
        MPLABLogger.mplog.fine(ExitFunc + "EraseDevice()");
	}
	
	
	protected void DisplayMCLRMaintainPowerConflictWarning() throws RIExceptions {
    }
	
	/**
	 * Ammend Config Checks
	 */
	protected void AmmendConfigChecks() {
		// Any exception from the check, including an absent field, is swallowed. The config
		// exception the caller is about to rethrow stays the one reported.
		try {
			if(Data.GetUseLVP()) {
				if(CfgBitsChecker.CheckField(108, false) == true) //MCLR
				{
					Msgs.OutputErrorMessage(Msgs.GetString("MCLR_OFF_WARNING"), false);
				}
			}
		}
        catch (Exception Ex) {        }
	}

    protected void checkPTGDependencies() throws RIExceptions {

       // A path equal to the browse prompt text means no directory was chosen.
       if (Data.getProgrammerToGoPath().equals("Press to browse for a directory")) {
            throw new RIExceptions(Msgs.GetString("PTG_INVALID_PATH"), RIExceptions.Type.MAJOR);
        }
    }

    /**
     * True only when configs can be written just once and their default values differ from the
     * erased state. Skipping them would then leave wrong values.
     */
    protected boolean alwaysProgramConfigs() {

        boolean retVal = false;

        if (Family.CanProgramCfgsOnlyOnce() && Family.defaultConfigsDoNotMatchEraseValue()) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Returns false here, so PTG programming keeps external memory ranges unless a subclass
     * overrides this.
     */
    protected boolean removeExternalRangesfromPtgPgm() {

        return false;
    }

	/**
	 * Program Device
	 */
    public void ProgramDevice(ArrayList<MemRegionAndData> writes, Debugger.PROGRAM_OPERATION op) throws RIExceptions {

        // Programming runs in this order: PTG checks, config checks, range selection and
        // adjustment, PreProgram, optional smart-programming reduction, optional erase, then
        // programOnly. The finally block always resets the PTG handler's perform-program flag to
        // true.
        ArrayList<MemRegionAndData> MRADs;
        boolean excludeExternalMems = false;

        try {
            if (inProgrammerToGoMode) {
                checkPTGDependencies();
                excludeExternalMems = removeExternalRangesfromPtgPgm();
            }
            DisplayMCLRMaintainPowerConflictWarning();
            ArrayList<RI4MemTypes> alwaysProgram = new ArrayList<>();
            excludeFromOperationInfo neverProgram = new excludeFromOperationInfo();

            MPLABLogger.mplog.fine(EnterFunc + "ProgramDevice()");
            
            // Debug mode and master devices always program config and lock bits, even if
            // unchanged. Otherwise configs are forced only when alwaysProgramConfigs says so.
            if(DebugMode || Data.GetIsMasterDevice()) {
                alwaysProgram.add(RI4MemTypes.RI_CFG);
                alwaysProgram.add(RI4MemTypes.RI_LOCK_BITS);
            } else if(alwaysProgramConfigs()) {
                alwaysProgram.add(RI4MemTypes.RI_CFG);
            }

            // On a failed config check, the MCLR/LVP warning is added before the original
            // exception propagates.
            try {
                CheckConfigs();
            } catch (RIExceptions CEx) {
                AmmendConfigChecks();
                throw CEx;
            }
            // Without explicit writes, the memory handler selects the loaded ranges. The ranges
            // added to neverProgram's excluded list are reported later by programOnly.
            if(writes == null)
                MRADs = MemHndlr.GetMemRangesForOperation(alwaysProgram, neverProgram, OperationInfo.Operation.write, excludeExternalMems);
            else
                MRADs = writes;
            //adjust program ranges for cal mem
            MRADs = adjustRangesForCalMem(MRADs);
            try {
                // An empty selection raises NO_PROGRAMMING_ATTEMPTED. It is caught by the handler
                // below, which prints PROGRAMMING_DID_NOT_COMPLETE before rethrowing.
                if((MRADs == null) || (MRADs.size() == 0))
                    throw new RIExceptions(Msgs.GetString("NO_PROGRAMMING_ATTEMPTED"), RIExceptions.Type.MAJOR);								

                // Production programming drops memory types the family excludes from writes; debug
                // programming keeps them.
                if(!DebugMode) {
                    Family.RemoveMemTypesForOperation(OperationInfo.Operation.write, MRADs);
                }
											
				// Regions are reordered into the family's program order before any filtering, so
				// later steps keep that order.
				MRADs = HM.SetMemRegionOrder(Family.GetMemoryProgramOrder(MRADs), MRADs);
				// For families that avoid non-required configs, config regions are cut down to the
				// required addresses only.
				if (Family.avoidNonRequiredConfigs()) {
					MRADs = lookForRequiredRegions(MRADs);
				}
				// Each loaded peripheral range contributes a pre-filled region, added after the
				// ordered regions.
				MRADs = handleDebugAccessLevelsAgnostically(MRADs);

				// Tells the PTG handler whether to program the device as well as record the image.
				if (inProgrammerToGoMode) {
					((PTGHandler)PgmInt).setPerformProgramOperation(Data.getProgrammertoGoProgramDevice());
				}
				// PreProgram may remove unloaded config ranges and may add a preserved user ID
				// region to MRADs.
				PreProgram(MRADs);
				// Smart programming needs both the handler's own decision for the mode and option
				// and the family's permission.
				boolean useEfficiency =  efficiencyHandler.useEfficiency(DebugMode, Data.getSmartPgmOption()) && Family.allowEfficiencyImprovements();
				if (useEfficiency) {
					try {
						// The handler may drop ranges whose device contents already match. An
						// empty result means nothing needs writing, so the method reports
						// completion and returns without erasing. The finally block still runs.
						MRADs = efficiencyHandler.createMostEfficientRanges(MRADs, PgmInt, MemHndlr);
                        if (MRADs.isEmpty()) {
                            Msgs.OutputMessage(Msgs.GetString("PROGRAM_COMPLETE"), false);
                            return;
                        }
					} catch(RI4ControllerException ex) {
                        Data.GetRI4ExHandler().HandleControllerException(ex);
					} catch (PgmEfficiencyException pEx) {
						// Without a hash algorithm, smart programming is turned off, so the erase
						// below falls back to a full erase. Other efficiency failures leave
						// useEfficiency and MRADs unchanged.
						if (pEx.getReason().equals(PgmEfficiencyException.Reason.NoHashAlg)) {
							Msgs.OutputMessage(Msgs.GetString("CANT_USE_SMART_PGM"),false);
                            useEfficiency = false;
						}
					}
				}
                // Page erase is used exactly when smart programming reduced the ranges.
                if(Data.GetEraseBeforeProgram()) {
                    EraseDevice(MRADs, useEfficiency);
				}
                // Config checks already ran above, so programOnly is told not to repeat them.
                programOnly(MRADs, false, neverProgram.excluded);
            }
			catch (RIExceptions RIEx) {
				// Prints the generic failure line, then rethrows so the caller still sees the
				// cause.
				Msgs.OutputErrorMessage(Msgs.GetString("PROGRAMMING_DID_NOT_COMPLETE"), false);
                throw RIEx;
            }

            // After a successful program in PTG mode, the image is built from what was recorded.
            if (inProgrammerToGoMode) {
                handleProgrammerToGo();
            }

            MPLABLogger.mplog.fine(ExitFunc + "ProgramDevice()");
        } finally {
            // The flag set before PreProgram is restored on every exit, including errors and the
            // early return.
            if (inProgrammerToGoMode) {
                ((PTGHandler)PgmInt).setPerformProgramOperation(true);
            }
        }
    }

    /**
     * Reports memories excluded from programming. The header is printed for any non-empty
     * collection, but only non-programmable memories get a line. A collection of programmable
     * memories prints the header alone.
     */
    protected void reportExcludedMemories(Collection<MemData> mems) {

        if (mems != null && !mems.isEmpty()) {
            String displayMem = Msgs.GetString("EXCLUDED_MEMS") + "\n";
            for (MemData mem : mems) {
                if (!mem.isProgrammable) {
                    displayMem += String.format(Msgs.GetString("MEM_EXCLUDED_BECAUSE_ROM") + "\n", mem.StartAddress, mem.EndAddress);
                }
            }
            Msgs.OutputErrorMessage(displayMem, false);
        }
    }

    /**
     * Appends one pre-filled peripheral region per debug-access-level field whose addresses are
     * loaded. Each region spans one address increment from the field's address. Its buffer comes
     * from the memory model with only that field applied. The input list is shallow-cloned and not
     * modified.
     */
    protected ArrayList<MemRegionAndData> handleDebugAccessLevel(ArrayList<MemRegionAndData> MRADs) throws RIExceptions {

        ArrayList<MemRegionAndData> newMRADs = (ArrayList<MemRegionAndData>) MRADs.clone();
        for (FieldVal fv: Data.getDALReadWriteInfo()) {
            int inc = Data.GetMemDataAddrInc(RI4MemTypes.RI_PERIPH);
            ArrayList<FieldVal> list = new ArrayList<>();
            list.add(fv);
            long endAddr = fv.address + inc - 1;
            if (MemHndlr.isMemRangeLoaded(fv.address, endAddr, RI4MemTypes.RI_PERIPH)) {
                MemRegionAndData mrad = new MemRegionAndData(new MemoryRange(fv.address, endAddr, RI4MemTypes.RI_PERIPH, false, true, false), inc);
                mrad.Buffer = MemHndlr.GetMemoryContent(RI4MemTypes.RI_PERIPH, fv.address, endAddr, list);
                mrad.dataFilled = true;
                newMRADs.add(mrad);
            }            
        }

        return newMRADs;
    }

    protected ArrayList<MemRegionAndData> handleDebugAccessLevelsAgnostically(ArrayList<MemRegionAndData> MRADs) throws RIExceptions {

        MPLABLogger.mplog.finest(EnterFunc + "handleDebugAccessLevelsAgnostically(ArrayList<MemRegionAndData>)");
        // Shallow clone: the input list is not changed, but the region objects it holds are
        // shared.
        ArrayList<MemRegionAndData> newMRADs = (ArrayList<MemRegionAndData>) MRADs.clone();
        try {
            // Each loaded peripheral range adds one region covering only its first address
            // increment. Example: increment 4 at 0x100 gives 0x100 to 0x103, whatever the range's
            // size.
            for (com.microchip.mplab.mdbcore.memory.MemoryRange range: MemHndlr.getLoadedRanges(RI4MemTypes.RI_PERIPH)) {
                int inc = Data.GetMemDataAddrInc(RI4MemTypes.RI_PERIPH);
                long endAddr = range.Address() + inc - 1;
                int bpa = Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_PERIPH);
                MemRegionAndData mrad = new MemRegionAndData(new MemoryRange(range.Address(), endAddr, RI4MemTypes.RI_PERIPH, false, true, false), bpa);
                mrad.Buffer = MemHndlr.GetMemoryContent(RI4MemTypes.RI_PERIPH, range.Address(), endAddr, null);
                mrad.dataFilled = true;
                newMRADs.add(mrad);
            }
        } catch (Exception Ex) {
            // Any failure discards all added regions and returns an unchanged copy of the input.
            newMRADs = (ArrayList<MemRegionAndData>) MRADs.clone();
        }

        MPLABLogger.mplog.finest(ExitFunc + "handleDebugAccessLevelsAgnostically(ArrayList<MemRegionAndData>)");
        return newMRADs;
    }

    /**
     * Builds the PTG image after an operation has been recorded. A PTGException is reported here,
     * as an image-creation error, a controller error through the handler, or the cause's message,
     * and is not rethrown.
     */
    protected void handleProgrammerToGo() throws RIExceptions {

        String failedToCreate = Msgs.GetString("PTG_FAILED_TO_CREATE_IMAGE");
        PTGHandler pH = null;

        try {
            // Without LVP or tool power, the image needs high-voltage programming, so the user is
            // warned.
            if (!Data.GetUseLVP() && !Data.GetIsToolPower()) {
                Msgs.OutputErrorMessage(Msgs.GetString("PTG_HIGH_VOLTAGE_WARNING"), false);
            }
            // Requires PTG mode: outside it PgmInt is the real interface and the cast fails.
            pH = (PTGHandler)PgmInt;
            // Sends hold-in-reset or release-from-reset through the PTG handler according to the
            // MCLR setting.
            if (Data.GetIsMCLRHoldInReset()){
                SendOperationWithNoMemory(OperationInfo.Operation.holdinreset, null, 0);
            } else {
                SendOperationWithNoMemory(OperationInfo.Operation.releasefromreset, null, 0);
            }
            // The image receives the controller's script stream as scripts.xml, the output
            // directory and the device pack's PTG script files.
            pH.addExternalPTGFile("scripts.xml", Data.GetControllerBasicInfo().GetScriptStream());
            pH.setPTGDirectoryPath(Data.getProgrammerToGoPath());
            pH.setPTGScriptFilePaths(Data.getDfpPtgFiles());
            if (Data.getSendPTGImageToTool()) {
                Msgs.OutputMessage(Msgs.GetString("PTG_SENDING_FILES"), false);
            }

            // The first argument also asks for the image to be sent to the tool when that option
            // is set.
            pH.createPTGImage(Data.getSendPTGImageToTool(), false);
            // Cleared once the image exists, so a failure in setPTGMode is not reported as a
            // failed image.
            failedToCreate = "";
            pH.setPTGMode(true);
            Msgs.OutputMessage(String.format(Msgs.GetString("PTG_IMAGE_CREATED"), Data.getProgrammerToGoPath()), false);
            Msgs.OutputMessage(String.format(Msgs.GetString("PTG_TOOL_IN_PTG_MODE"), Data.getProgrammerToGoPath()), false);
        } catch (PTGException ex) {
            // A PTGException may wrap a cause. Controller causes go to the exception handler, and
            // any other cause's message is printed.
            if (!failedToCreate.isEmpty()) {
                Msgs.OutputErrorMessage(failedToCreate, false);
            }
            Exception ptgEx = ex.getExceptionCause();
            if (ptgEx != null) {
                if (ptgEx instanceof RI4ControllerException) {
                    Data.GetRI4ExHandler().HandleControllerException((RI4ControllerException)ptgEx);
                } else {
                    Msgs.OutputErrorMessage(ptgEx.getLocalizedMessage(), false);
                }
            }
        }

    }

    /**
     * Deep-clones each region, leaving the input untouched. When calibration memory exists and
     * ends where program memory ends, a Pgm region ending at that address is shortened by one.
     * Example: program memory ends at 0x3FF, so 0x000 to 0x3FF becomes 0x000 to 0x3FE.
     */
    protected ArrayList<MemRegionAndData> adjustRangesForCalMem(ArrayList<MemRegionAndData> MRADs) {

        ArrayList<MemRegionAndData> newMRADs = new ArrayList<>();
        MemData calMem = Data.GetMemData(RI4MemTypes.RI_CAL);
        MemData pMem = Data.GetMemData(RI4MemTypes.RI_PGM);

        for (MemRegionAndData MRAD : MRADs) {
            MemRegionAndData temp = MRAD.DeepClone();
            if (calMem.Exists()) {
                if (MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Pgm)) {
                    // Only the shared end address matters; other program regions keep their range.
                    if (calMem.EndAddress == pMem.EndAddress) {
                        if (temp.range.End == calMem.EndAddress) {
                            temp.range.End = temp.range.End-1;
                        }
                    }
                }
            }
            newMRADs.add(temp);
        }

        return newMRADs;
    }

    /**
     * Copies each range. When calibration memory shares program memory's end address, every
     * program range is shortened by one, whether or not it reaches that end. Example: 0x000 to
     * 0x1FF becomes 0x000 to 0x1FE.
     */
    protected ArrayList<MemoryRange> adjustRangesForCalMemMemRegionOnly(ArrayList<MemoryRange> mems) {

        ArrayList<MemoryRange> newMems = new ArrayList<>();
        MemData calMem = Data.GetMemData(RI4MemTypes.RI_CAL);
        MemData pMem = Data.GetMemData(RI4MemTypes.RI_PGM);

        for (MemoryRange mr : mems) {
            // A new MemoryRange is made so the caller's ranges stay unchanged.
            MemoryRange temp = new MemoryRange(mr.Start, mr.End, mr.Type, mr.isExternal, mr.isWritable, mr.isBackup);
            if (calMem.Exists()) {
                if (MemoryHandler.isPgmMemory(mr.Type)) {
                    if (calMem.EndAddress == pMem.EndAddress) {
                        temp.End = temp.End -1;
                    }
                }
            }
            newMems.add(temp);
        }

        return newMems;
    }

    /**
     * Replaces each config region with the pieces that cover required config addresses, using the
     * config memory's address increment and program boundary. A null or empty split keeps the
     * original region. Other types pass through unchanged and in order.
     */
    protected ArrayList<MemRegionAndData> lookForRequiredRegions(ArrayList<MemRegionAndData> MRADs) {

        ArrayList<MemRegionAndData> newMRADs = new ArrayList<MemRegionAndData>();
        ArrayList<MemRegionAndData> temp = new ArrayList<MemRegionAndData>();
        for (MemRegionAndData MRAD : MRADs) {
            if (MRAD.getMemoryTypesType().equals(MemoryTypes.Type.Cfg)) {
                MemData Mem = Data.GetMemData(RI4MemTypes.RI_CFG);
                temp = HM.breakIntoRequiredAreasOnly(MRAD, Mem.AddrInc, Mem.PgmBoundary, Data.getCfgRequiredAddrs());
                if (temp != null && !temp.isEmpty()) {
                    newMRADs.addAll(temp);
                } else {
                    newMRADs.add(MRAD);
                }
            } else {
                newMRADs.add(MRAD);
            }
        }
        return newMRADs;
    }

    protected void displayOperationRanges(ArrayList<MemRegionAndData> writes, RI4DataInterface data) {
        Msgs.KeyOutputStandardMessage("AREAS_TO_PROGRAM", true);
        Msgs.OutputMessage(HM.GetMemoryRangeDisplayString(writes, Data), false); 
    }


	/**
	 * Writes the given regions from the memory model. It optionally runs config checks, prints the
	 * ranges and excluded memories, blank-checks user OTP memory and sets the partition mode, then
	 * begins the session and sends chunk by chunk.
	 */
	public void programOnly(ArrayList<MemRegionAndData> writes, boolean checkCfgs, Collection<MemData> excluded) throws RIExceptions {
        if (checkCfgs) {
            try {
                CheckConfigs();
            } catch (RIExceptions CEx) {
                AmmendConfigChecks();
                throw CEx;
            }
        }												
		try {
            // Range and exclusion messages appear only when a real device is programmed.
            if (!inProgrammerToGoMode || Data.getProgrammertoGoProgramDevice()) {
                displayOperationRanges(writes, Data);
                reportExcludedMemories(excluded);
            }
            // Runs before any write, so non-blank user OTP memory stops programming before other
            // memories change.
            checkForBlankOTP(writes);

			// Dual-partition devices first get their partition-mode words written.
			if (Data.SupportsDualParition()) {
				SetPartitionMode();
			}
	
			OperationInfo OpInfo;
			// The transfers are null here; SendMemoryAndOperation builds a fresh operation per
			// chunk and uses only this one's type.
			OpInfo = new OperationInfo(null, Operation.write);
			OpInfo.SetProductionProgramMode(!DebugMode);
            // Has no effect when PreProgram already began the session.
            beginOperations();
			SendMemoryAndOperation(OpInfo, writes);
		} catch (RIExceptions RIEx) {
			throw RIEx;
		}
	}

    /**
     * When the device has boot-configuration memory (a non-zero end address), builds write
     * transfers for all its ranges from the memory model. They are sent directly, past the memory
     * modifiers, only if the family allows programming to a single partition. Backup ranges get an
     * extra transfer argument of 4. Disjointed memories tag each transfer with its region id.
     */
    protected void SetPartitionMode() throws RIExceptions {

        byte[] Buf = null;
        ArrayList<TransferInfo> Transfers = new ArrayList<TransferInfo>();
        boolean firstTime = true;
        long val = 0, Start, End;
        if ((End = Data.GetMemDataEndAddr(RI4DataInterface.RI4MemTypes.RI_FBOOT)) != 0) {
            List<MemoryRange> ranges = new ArrayList<>();
            // A disjointed memory supplies all its ranges; otherwise the whole memory is one
            // range.
            if (Data.GetMemData(RI4MemTypes.RI_FBOOT) instanceof DisjointedMemData) {
                DisjointedMemData md = (DisjointedMemData) Data.GetMemData(RI4MemTypes.RI_FBOOT);
                ranges.addAll(md.getMemoryRanges());
            } else {
                MemData md = Data.GetMemData(RI4MemTypes.RI_FBOOT);
                ranges.add(new MemoryRange(md.StartAddress, md.EndAddress, md.type, false, true, md.isBackup));
            }
            for (MemoryRange range: ranges) {
                Start = range.Start;
                // The family decision uses the word at the first range's start, read from the
                // memory model.
                if (firstTime) {
                    firstTime = false;
                    val = MemHndlr.ReadWord(RI4MemTypes.RI_FBOOT, Start);
                }
                Buf = MemHndlr.GetMemoryContent(RI4MemTypes.RI_FBOOT, Start, range.End, null);
                TransferInfo newTI = null;
                if (range.isBackup) {
                    newTI = new TransferInfo(Start, range.End, MemoryTypes.Type.FBoot, Buf, 4);
                } else {
                    newTI = new TransferInfo(Start, range.End, MemoryTypes.Type.FBoot, Buf);
                }
                if (Data.GetMemData(RI4MemTypes.RI_FBOOT) instanceof DisjointedMemData) {
                    newTI.regionId = ((DisjointedMemData) Data.GetMemData(RI4MemTypes.RI_FBOOT)).getRegionId(range);
                }
                Transfers.add(newTI);
            }
            OperationInfo OpInfo;
            if (Family.canProgramToSinglePartition(val, Data.getFBootMask(), Data.GetMemDataBlankVal(RI4MemTypes.RI_FBOOT))) {
                OpInfo = new OperationInfo(Transfers, OperationInfo.Operation.write);
                OpInfo.SetProductionProgramMode(!DebugMode);
                try {
                    // Sent directly, so no LVP check, range offsets, backups or modifiers are
                    // applied.
                    SendOperationDirect(OpInfo);
                } catch (RI4ControllerException RIEx) {
                    Data.GetRI4ExHandler().HandleControllerException(RIEx);
                }
            }
        }
    }

    /**
     * At the first user OTP region to program, blank-checks the whole user OTP memory. Not-blank
     * and verify failures become CANT_PGM_USEROTP. Any other failure is rethrown unchanged.
     */
    protected void checkForBlankOTP(Collection<MemRegionAndData> Ranges) throws RIExceptions {

        for (MemRegionAndData r : Ranges) {
            if (r.getMemoryTypesType().equals(MemoryTypes.Type.UserOTP)) {
                MemoryRange mReg = new MemoryRange(Data.GetMemDataStartAddr(RI4MemTypes.RI_USEROTP), Data.GetMemDataEndAddr(RI4MemTypes.RI_USEROTP),
                                                   RI4MemTypes.RI_USEROTP, false, true, false);
                ArrayList<MemoryRange> mRegs = new ArrayList<>();
                mRegs.add(mReg);
                try {
                    // The exception from the controller handler is examined by its controller
                    // enum.
                    SendOperationWithNoMemory(Operation.blankcheck, mRegs, 0);
                } catch (RI4Exception riEx) {
                    switch (riEx.GetControllerEnum()) {
                        case BlankCheckFailed:
                        case UserOTPNotBlank:
                        case VerifyFailed:
                            if (r.getMemoryTypesType().equals(MemoryTypes.Type.UserOTP)) {
                                throw new RIExceptions(Msgs.GetString("CANT_PGM_USEROTP"), RIExceptions.Type.MAJOR);
                            } else if (r.getMemoryTypesType().equals(MemoryTypes.Type.OTPConfig)) {
                                throw new RIExceptions(Msgs.GetString("CANT_PGM_OTPCONFIG"), RIExceptions.Type.MAJOR);
                            }
                        default:
                            break;
                    }
                    throw riEx;
                }
                // One blank check covers the whole user OTP memory, so later user OTP regions need
                // no second check.
                return;
            }
        }
    }

    /**
     * Returns true when the family programs configs only if loaded and no loaded config range
     * touches this region. Otherwise it returns false, and the region is programmed.
     */
    protected boolean excludeCfgsFromProgram(MemRegionAndData mrd) {

        boolean exclude = false;
        if (Family.programCfgsOnlyIfLoaded()) {
            exclude = true;
            long bytesPerAddr = Data.GetMemDataBytesPerAddr(RI4DataInterface.RI4MemTypes.RI_CFG);
            long magicOffsetForMemory = Data.GetMemData(mrd.range.Type).magicOffsetBeginAddr;
            // Loaded config ranges come from load history, with sizes in bytes.
            Collection<com.microchip.mplab.mdbcore.memory.MemoryRange> ranges = lHistory.getLoadedRanges(ConfigurationBits.class);
            loop: for (com.microchip.mplab.mdbcore.memory.MemoryRange r: ranges) {
                long start = r.Address();
                // Size in bytes is turned into an inclusive end address. Example: start 0x30000E,
                // 4 bytes at 1 byte per address gives end 0x300011.
                long end = start + r.Size()/bytesPerAddr - 1;
                // A match needs the loaded range's start or its end to lie within the region.
                // Example: region 0x300000 to 0x30000F and start 0x30000E, so the region is kept.
                if ((start <= mrd.range.End && start >= mrd.range.Start) ||
                    (end >= mrd.range.Start && end <= mrd.range.End)) {
                    exclude = false;
                    break loop;
                }
                // A memory with a magic offset also tests the mirrored range, with start taken as
                // the offset minus the loaded start. Example: offset 0x1000 and start 0x10 give
                // 0xFF0.
                if (exclude && (magicOffsetForMemory != Long.MAX_VALUE)) {
                    start = magicOffsetForMemory - start;
                    end = start + r.Size()/bytesPerAddr - 1;
                    if ((start <= mrd.range.End && start >= mrd.range.Start) ||
                        (end >= mrd.range.Start && end <= mrd.range.End)) {
                        exclude = false;
                        break loop;
                    }
                }
            }
        }
        return exclude;
    }

    /**
     * Drops unloaded config regions from the collection in place, so the caller's list changes. It
     * fails when nothing is left, and reports when configs were dropped.
     */
    protected void removeUnloadedConfigRanges(Collection<MemRegionAndData> Ranges) throws RIExceptions {

        // The count taken before filtering shows whether any config region was removed.
        int numCfgRanges = HM.GetRegionsForMemType(Ranges, RI4DataInterface.RI4MemTypes.RI_CFG).size();
        List<MemRegionAndData> newRanges = Ranges.stream().filter(range -> (range.getMemoryTypesType() != MemoryTypes.Type.Cfg ||
                                                                        (!excludeCfgsFromProgram(range)))).collect(Collectors.toList());
        // Clear-and-refill keeps the caller's collection object, so it must support both
        // operations.
        Ranges.clear();
        Ranges.addAll(newRanges);
        if (Ranges.isEmpty()) {
            throw new RIExceptions(Msgs.GetString("EMPTY_PROGRAM_RANGES"), RIExceptions.Type.MAJOR);
        }
        // The message appears only when config regions were actually removed under the loaded-only
        // rule.
        if (numCfgRanges != HM.GetRegionsForMemType(Ranges, RI4DataInterface.RI4MemTypes.RI_CFG).size()) {
            if (Family.programCfgsOnlyIfLoaded()) {
                Msgs.OutputErrorMessage(Msgs.GetString("PROGRAM_ONLY_LOADED_CFGS"), true);
            }
        }
    }

	/**
	 * Pre-Program
	 */
	protected void PreProgram(Collection<MemRegionAndData> Ranges) throws RIExceptions {

		// Pre-programming steps, in order: write-lock check, unloaded-config removal, LVP check,
		// preserve-memory reads, CodeGuard checks and the calibration prompt. The session begins
		// only after all of them pass.
		MPLABLogger.mplog.fine(EnterFunc + "PreProgram(Collection<MemRegionAndData>)");

		if (Data.getIsTargetWriteLocked()) {
			throw new RIExceptions(Msgs.GetString("WRITE_LOCK_WARNING"),
					RIExceptions.Type.MAJOR);
		}
        // Runs before preserving memory, so only regions that will really be written are compared
        // against preserve ranges.
        removeUnloadedConfigRanges(Ranges);
        CheckLVP();
        // The cast requires the caller to pass an ArrayList. PreserveMemory may add a user ID
        // region to it.
        PreserveMemory((ArrayList<MemRegionAndData>) Ranges);
        // Secure-segment checks need the device, so they are skipped when a PTG image is recorded
        // without programming.
        if (!inProgrammerToGoMode || Data.getProgrammertoGoProgramDevice()) {
            CheckForSSPConflicts(HM.GetRegionsForMemType(Ranges, RI4MemTypes.RI_PGM));
        }
        // Programming calibration memory needs confirmation. Any answer other than 0 aborts with
        // FAILED and an empty message.
        if (Data.getProgramCalibrationMemory()) {
            if (Msgs.RaiseDialog(20, "", "CAL_WARNING", Msgs.GetString("CAL_WARNING")) != 0 ) {
                throw new RIExceptions("", RIExceptions.Type.MAJOR,  MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
            }
        }
        beginOperations();
		MPLABLogger.mplog.fine(ExitFunc + "PreProgram(Collection<MemRegionAndData>)");
    }

    /**
     * For families where writing configs is risky, asks before programming when any config region
     * is present. Any answer other than 0 aborts with FAILED.
     */
    protected void ShouldWeProgramConfigs(Collection<MemRegionAndData> ranges) throws RIExceptions {

        if (Family.riskyToProgramConfigs()) {
            if (!HM.GetRegionsForMemType(ranges, RI4MemTypes.RI_CFG).isEmpty()) {
                if (Msgs.RaiseDialog(20, "", "PROGRAM_CFG_WARNING", Msgs.GetString("PROGRAM_CFG_WARNING")) != 0 ) {
					throw new RIExceptions("", RIExceptions.Type.MAJOR,  MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
				}
            }
        }
    }

	/**
	 * Post-Program
	 */
	protected void PostProgram() throws RIExceptions {
		// Debug mode lets the debug handler finish, and software breakpoints are invalidated
		// because program memory changed.
		if(DebugMode)
			DbgHndlr.PostProgram();
		if(CPHndlr != null)
			CPHndlr.InvalidateSWBPs();
    }
	
	/**
	 * Post-Erase
	 */
    public void PostErase() throws RIExceptions {
        if(CPHndlr != null)
            CPHndlr.InvalidateSWBPs();
    }

	/**
	 * Post-Read
	 */
    public void PostRead() throws RIExceptions {
    }

    public void preRead() throws RIExceptions {
        beginOperations();
    }

    /**
     * Only the first call after construction or after endOfOperations reaches the controller. In
     * PTG mode without programming, the controller is skipped but the flag is still set.
     */
    public void beginOperations() throws RI4Exception {
        try {
            if (hasBegunOperations == false) {
                if (!inProgrammerToGoMode || Data.getProgrammertoGoProgramDevice()) {
                    PgmInt.beginOperations();
                }
                // Reached only after a successful call, so a controller failure leaves the flag
                // false and the next call tries again.
                hasBegunOperations = true;
            }
        }
        catch (RI4ControllerException RIEx) {
            Data.GetRI4ExHandler().HandleControllerException(RIEx);
        }
    }

    public void endOfOperations() throws RI4Exception {
        try {
            // Cleared first, so the next beginOperations reaches the controller even if this end
            // call fails.
            hasBegunOperations = false;
            if (!inProgrammerToGoMode || Data.getProgrammertoGoProgramDevice()) {
                PgmInt.endOfOperations();
            }
        } catch (RI4ControllerException ex) {
            Data.GetRI4ExHandler().HandleControllerException(ex);
        }
    }

    /**
     * CheckForSSPConflicts()
    */
	protected void CheckForSSPConflicts(Collection<MemRegionAndData> Ranges) throws RIExceptions {
        // Runs only when CodeGuard is present. It reads the program-region security values from
        // the device into the CodeGuard buffers and passes them back to the mediator. Each range
        // to program is checked, and the first unsafe one throws its error. The user's
        // erase/program choice is then sent to the tool.
        ArrayList<MemRegionAndData> MRADs = new ArrayList<MemRegionAndData>();
        int BPA = Data.GetMemDataBytesPerAddr(RI4MemTypes.RI_CFG);

        RI4ProgramInterface.CodeGuardSettings CGS = null;


        if (Cgm.HasCodeGuard()) {
            List<CGRead> Reads = Cgm.GetCGReads(CodeGuardMediatorInterface.CGRegion.Program);
            for (CGRead R : Reads) {
                // Each read covers its buffer length in addresses. Example: 4 bytes at 2 bytes per
                // address covers the address and the next one.
                long End = R.GetAddress() + R.Buffer.length/BPA - 1;
                MemoryRange MReg = new MemoryRange(R.GetAddress(), End, RI4MemTypes.RI_CFG, false, true, false);
                MRADs.add(new MemRegionAndData(MReg, R.Buffer, BPA));
            }

            try {
                // The regions share the CodeGuard read buffers, so the device values land directly
                // in Reads.
                ReadCustomRange(MRADs);
                // Setting the system property secure.segment.diagnostic to true prints each value
                // read.
                if (System.getProperty("secure.segment.diagnostic", "false").equals("true")) {
                    Msgs.OutputMessage("Secure Segment: Reads", true);
                    for (MemRegionAndData md: MRADs) {
                        Msgs.OutputMessage(String.format("Secure Segment: Address = 0x%x,  Value = %s", md.range.Start, HM.GetDataBufString(md.Buffer)), false);
                    }
                }
            }
            catch (RIExceptions RIEx) {
                throw new RIExceptions(Msgs.GetString("FAILED_READING_SECURE_SEGMENT"), RIExceptions.Type.MAJOR);
            }
            // The mediator needs the updated reads before it can judge the ranges below.
            Cgm.SetCGReads(Reads, CodeGuardMediatorInterface.CGRegion.Program);
            for (MemRegionAndData r : Ranges){
                CodeGuardResult CGR = Cgm.IsProgramMemoryOperationSafe(r.range.Start, r.range.End);
                if (!CGR.Pass) {
                    throw new RIExceptions(CGR.Error, RIExceptions.Type.MAJOR);
                }
            }

            // Selections 0, 1 and 2 map to the three settings; any other value sends nothing.
            int UserSel = Cgm.GetUserSelection();
            if (UserSel == 0) {
                CGS = RI4ProgramInterface.CodeGuardSettings.EraseProgramBoot;
            } else if (UserSel <= 1) {
                CGS = RI4ProgramInterface.CodeGuardSettings.EraseProgramSecure;
            } else if (UserSel <= 2) {
                CGS = RI4ProgramInterface.CodeGuardSettings.EraseProgramGeneral;
            }
            try {
                if (CGS != null) {
                    PgmInt.SendCodeGuardSetting(CGS);
                }
            }
            catch (RI4ControllerException RIEx) {
                throw new RIExceptions(Msgs.GetString("FAILED_READING_SECURE_SEGMENT"), RIExceptions.Type.MAJOR);
            }
        }
	}

	/**
	 * Set Programming Options
	 */
	protected void SetProgrammingOptions(OperationInfo OpInfo) throws RIExceptions {
        OpInfo.GetOperationType();
	}

	/**
	 * Check Configs
	 */
	protected void CheckConfigs() throws RIExceptions {
		// Runs the config-bit checker with flags from DetermineConfigChecks and prints its
		// message. A result that says stop raises an empty MAJOR error, after a JTAG enable hint
		// on 4-wire connections. Further checks cover FRC in debug mode and, on AVR devices, two
		// config fields whose memory is not preserved.
		ConfigChecksResult CCR = null;

		MPLABLogger.mplog.finer(EnterFunc + "CheckConfigs()");
		
		// Without a checker there is no result, so only the AVR checks below can still fail.
		if((CfgBitsChecker != null)) {
            if(true) {
                CfgBitsChecker.SetConfigChecks(DetermineConfigChecks());
                CCR = CfgBitsChecker.CheckConfigs();
            }
		}
		if(CCR != null) {
			if(CCR.Message.isEmpty() == false)	
				Msgs.OutputErrorMessage(CCR.Message, true);
            if(CCR.Continue == false) {
                try {
                    // Before aborting, 4-wire connections get a hint when the JTAG enable field
                    // check returns true. An absent field only prints a stack trace.
                    if (Data.GetICSPSelection().equals(ToolInfo.ICSPSel.Wire4)) {
                        if(CfgBitsChecker.CheckField(107, true) == true) { //JTAGEN
                            Msgs.OutputErrorMessage(Msgs.GetString("JTAG_NEEDS_JTAGEN"), true);
                        }
                    }
                } catch (NoSuchFieldException ex) {
                    Exceptions.printStackTrace(ex);
                }
				// The checker already printed the reason, so the exception message is empty.
				throw new RIExceptions("", RIExceptions.Type.MAJOR);
            }
            try {
                // FRC use in debug needs clock switching: a true field check aborts, and an absent
                // field only prints a message.
                if (Data.GetUseFRCInDebugMode()) {
                    if (CfgBitsChecker.CheckField(101, false) == true) { //ClockSwitching
                        throw new RIExceptions(Msgs.GetString("FRCINDEBUG_NEEDS_CLOCKSWITCHING"), RIExceptions.Type.MAJOR);
                    }
                }
            } catch (NoSuchFieldException Ex) {
                Msgs.OutputErrorMessage(Msgs.GetString("CANT_FIND_CLOCKSWITCHING"), true);
            }
		}
        try {
            if (Data.GetXPICFamily().equals(FamilyDefinitions.Family.AVR)) {
                // When field 120 checks true and EE memory is not preserved, the user is asked.
                // Any answer other than 0 aborts with FAILED.
                if (CfgBitsChecker.CheckField(120, true) && !Data.GetPreserveMem(RI4MemTypes.RI_EE)) {
                    if (Msgs.RaiseDialog(12, "", "EESAVE_DONT_DO_NUTHIN",
                                         Msgs.GetString("EESAVE_DONT_DO_NUTHIN")) != 0) {
                        throw new RIExceptions("", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
                    }
                }    
                 
                // Same confirmation for field 122 when user ID memory is not preserved. On any
                // platform, an absent field skips the rest silently.
                if (CfgBitsChecker.CheckField(122, true) && !Data.GetPreserveMem(RI4MemTypes.RI_USERID)) {
                    if (Msgs.RaiseDialog(12, "", "BROWSAVE_DONT_DO_NUTHIN",
                                         Msgs.GetString("BROWSAVE_DONT_DO_NUTHIN")) != 0) {
                        throw new RIExceptions("", RIExceptions.Type.MAJOR, MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
                    }
                }
            }
		} catch (NoSuchFieldException e) { }
		
		MPLABLogger.mplog.finer(ExitFunc + "CheckConfigs()");
    }

	/**
	 * Download Program Exec
	 */
	protected void DownloadProgramExec() throws RIExceptions {
        // Loads the programming executive through the tool exec mediator and sends it to the tool.
        // A load failure leaves the record null, so nothing is sent. A controller failure goes to
        // the exception handler, and any other failure only prints FAILED_GETTING_PGM_EXEC.
        byte[] HexFileBuf = null;
        MemoryTypes.Type RI4Type = null;
        LoadRecord LR;
        int Len;

		MPLABLogger.mplog.finer(EnterFunc + "GetProgramExec()");

        try {
            LR = TExMed.CollapseLoadRecords(TExMed.LoadProgramExec());
        }
        catch (TEMException TEx) {
            LR = null;
        }
        if (LR != null) {

            try {
                HexFileBuf = LR.getByteBuffer();
                Class MType = LR.getMemType();
                if (MType != null) {
                    RI4Type = MemoryHandler.MPLABMemClass2ControllerMem(MType,
                            Data.HasMemType(RI4MemTypes.RI_USEROTP));
                }
                // The family may reorder bytes for sending and returns the length to use; the
                // buffer is cut to it.
                Len = Family.AdjPgmMemByteOrderForSend(HexFileBuf, HexFileBuf.length,
                        RI4Type, Data.GetMemDataBytesPerWord(RI4MemTypes.RI_USERID));
                PgmInt.SetProgramExec(RI4Type, LR.getTargetAddress(), Arrays.copyOf(HexFileBuf, Len));
            }
            catch (RI4ControllerException RIEx) {
                Data.GetRI4ExHandler().HandleControllerException(RIEx);
            }
            catch (Exception Ex) {
                Msgs.KeyOutputErrorMessage("FAILED_GETTING_PGM_EXEC", false);
                HexFileBuf = null;
            }
        }
		MPLABLogger.mplog.finer(ExitFunc + "GetProgramExec()");
    }

	/**
	 * Download Debug Exec
	 */
    protected void DownloadDebugExec() throws RIExceptions {
        // Loads the debug executive, or a dedicated one for 4-wire connections when such a file is
        // listed. It records its start address and sends it after masking and byte-order changes.
        // A failed load is only logged, while a failure after loading raises
        // FAILED_PROGRAMING_DEBUG_EXEC.
        byte[] HexFileBuf = null;
        LoadRecord LR = null;
        MemoryTypes.Type RI4Type = null;
        String DE_PARAM_FOR_4_WIRE = "PIC32JTAG";

        MPLABLogger.mplog.finer(EnterFunc + "GetDebugExec()");
        try {
            if ((Data.GetICSPSelection() == ToolInfo.ICSPSel.Wire4) && TExMed.hasExecWithDesc(DE_PARAM_FOR_4_WIRE)) {
                LR = TExMed.CollapseLoadRecords(TExMed.LoadFile(DE_PARAM_FOR_4_WIRE));
            } else {
                LR = TExMed.CollapseLoadRecords(TExMed.LoadDebugExec());
            }
        } catch (Exception Ex) {
            MPLABLogger.mplog.fine(Msgs.GetString("FAILED_GETTING_DBG_EXEC"));
        }
        if (LR != null) {
            try {
                // An executive placed in test memory is recorded with start address 0; otherwise
                // its own target address is kept.
                if (LR.getMemType() == TestMemory.class) {
                    Data.SetDebugExecStartAddr(0, TestMemory.class);
                } else {
                    Data.SetDebugExecStartAddr(LR.getTargetAddress(), LR.getMemType());
                }
                HexFileBuf = LR.getByteBuffer();
                // The image is masked word by word with program memory's blank value before
                // sending.
                HM.applyMaskToEntireBuf(HexFileBuf, Data.GetMemDataBytesPerWord(RI4MemTypes.RI_PGM),
                        Data.GetMemDataBlankVal(RI4MemTypes.RI_PGM));
                if (LR.getMemType() != null) {
                    RI4Type = MemoryHandler.MPLABMemClass2ControllerMem(LR.getMemType(),
                            Data.HasMemType(RI4MemTypes.RI_USEROTP));
                }

                int Len = Family.AdjPgmMemByteOrderForSend(HexFileBuf, HexFileBuf.length,
                        RI4Type, Data.GetMemDataBytesPerWord(RI4MemTypes.RI_USERID));
                PgmInt.SetDebugExec(RI4Type, LR.getTargetAddress(), Arrays.copyOf(HexFileBuf, Len));
            } catch (RI4ControllerException RIEx) {
                Data.GetRI4ExHandler().HandleControllerException(RIEx);
            } catch (Exception Ex) {
                throw new RIExceptions(Msgs.GetString("FAILED_GETTING_DEBUG_EXEC"),
                        RIExceptions.Type.MAJOR,
                        MDBCommonToolException.eCommonToolExceptionErrors.FAILED_PROGRAMING_DEBUG_EXEC);
            }
        }
        MPLABLogger.mplog.finer(ExitFunc + "GetDebugExec()");
    }

    /**
	 * Preserve Memory
	 */
	protected void PreserveMemory(ArrayList<MemRegionAndData> Ranges) throws RIExceptions {
        // Checks that preserve ranges do not overlap the ranges to program, then reads every
        // preserve region from the device into the memory model. The data read back is then
        // written with the rest.
        ArrayList<MemRegionAndData> Reads = new ArrayList<>();
		RI4PreserveMemRangeHandler PMH;
		ArrayList<MemoryRange> PrsrvRanges, PgmMRs;
		String Err;
		Class[] PreserveTypes = {ProgramMemory.class, EEData.class, UserID.class, DataFlash.class};		
        PgmMRs = new ArrayList<MemoryRange>();
        // Init reports errors as a non-empty string rather than by throwing.
        PMH = new RI4PreserveMemRangeHandler();

        for (MemRegionAndData MRAD : Ranges) {
            PgmMRs.add(MRAD.range);
        }

        try{
			if(!(Err = PMH.Init(Data,Msgs)).isEmpty()) {
				throw new RIExceptions(Err, RIExceptions.Type.MAJOR);
			}
            // Only memory types with preserve enabled and at least one preserve range are checked
            // for overlap.
            for (Class C : PreserveTypes) {
                RI4MemTypes T = MemoryHandler.MPLABMemClass2RI4MemType(C, Data.HasMemType(RI4MemTypes.RI_USEROTP));
                if (Data.GetPreserveMem(T) == true) {
                    PrsrvRanges = PMH.GetRanges(C);
                    if (PrsrvRanges.isEmpty() == false) {
                        if (!(Err = PMH.CheckForOverlappingRanges(PrsrvRanges, PgmMRs)).isEmpty()) {
                            throw new RIExceptions(Err, RIExceptions.Type.MAJOR);
                        }
                    }
                }
            }

            // A preserved user ID region is added to the program list only when no user ID region
            // is already there. The preserved IDs are then written back after the erase.
            for (MemoryRange MR : PMH.GetAllRegions()) {
                MemRegionAndData newMRD = new MemRegionAndData(MR, Data.GetMemDataBytesPerAddr(MR.Type));

                if (newMRD.getMemoryTypesType().equals(MemoryTypes.Type.UserID) &&
                    HM.GetRegionsForMemType(Ranges, RI4MemTypes.RI_USERID).isEmpty()) {
                    Ranges.add(newMRD);
                }

                Reads.add(newMRD);
            }
        }
		catch (IllegalArgumentException IEx) {
			Err = IEx.getLocalizedMessage();
			throw new RIExceptions(Err, RIExceptions.Type.MAJOR); 
		}

        // Updates memories from the device as an internal read. The preserve flag lets a PTG
        // handler record these reads.
        ReadDevice(Reads, true, true, true);
    }

	/**
	 * Check LVP
	 */
	protected void CheckLVP() throws RIExceptions {	
		// When the LVP bit field reads clear while LVP is both possible and selected, programming
		// is refused. One subfamily is skipped, and an absent field is ignored.
		boolean Set = false;

		MPLABLogger.mplog.finer(EnterFunc + "CheckLVP()");
		
		if((CfgBitsChecker != null) && (Data.GetSubFamily().equals(FamilyDefinitions.SubFamily.PIC18J) == false)){
			try{
                Set = CfgBitsChecker.CheckField(103, true); //LVPBit
				if(Set == false){
                    if((Data.GetCanUseLVP() == true) && (Data.GetUseLVP() == true)) {
						throw new RIExceptions(Msgs.GetString("MUST_SET_LVPBIT_WITH_LVP"), RIExceptions.Type.MAJOR);
					}
				}
            }
            catch (NoSuchFieldException Ex) {
			}
		}
		MPLABLogger.mplog.finer(ExitFunc + "CheckLVP()");
	}
	
	/**
	 * Builds the bit mask passed to the config-bit checker. Every build starts with 0x1000000. AVR
	 * devices replace the whole value with one of two constants chosen by debug mode. Other
	 * devices OR in bits for the connection, LVP and permanent code protection. Debug mode adds
	 * bits from emulation capabilities and device lists; production adds one LVP/BORV bit.
	 * Example: non-AVR production on a 4-wire connection, with no other condition met, gives
	 * 0x1000200.
	 */
	protected long DetermineConfigChecks() {
        long CfgCheckFlags = 0;
        String DevName = Data.GetDeviceName();
        String HdrName = Data.GetHeaderName();
        CfgCheckFlags |= 0x1000000L;

        if(Data.GetXPICFamily().equals(FamilyDefinitions.Family.AVR)) {

            if (DebugMode) {
                CfgCheckFlags = 11816960L;
            } else {
                CfgCheckFlags = 665600L;
            }

        } else {
            if(Data.GetICSPSelection().equals(ToolInfo.ICSPSel.Wire4)) {
                CfgCheckFlags |= 0x200L;
            }
        
            if((Data.IsHeaderBeingUsed() == false) && (Data.GetUseLVP() == true))
                CfgCheckFlags |= 0x40L;
            if(Family.CPIsPermanent(DevName, Data.GetIDRevisionName()))
                CfgCheckFlags |= 0x400L;
            // Debug mode dereferences EmulCaps, which is set only when a ControlPointMediator was
            // found.
            if(DebugMode){

                if(!EmulCaps.getBreakOnWatchdogSupported())
                    CfgCheckFlags |= 1L;
                if(Family.DisablePUTB4DbgPgm())
                    CfgCheckFlags |= 2L;
                if(Data.GetCanUseLVP() == false)
                    CfgCheckFlags |= 4L;
                // Bit 8 is added only when the permanent-protection bit 0x400 was not set just
                // above.
                if((CfgCheckFlags & 0x400L) != 0x400L)
                    CfgCheckFlags |= 8L;

                if (EmulCaps.getEmulEngineName().equals("16fv1")) {
                    CfgCheckFlags |= 0x20L;
                }

                CfgCheckFlags |= 0x2000000L;
                CfgCheckFlags |= 0x8000000L;
                // A non-empty header name is matched against a fixed list of headers. Without a
                // header, the device name is matched against a fixed device list. Either match
                // sets the same bit 2 that DisablePUTB4DbgPgm sets.
                if((HdrName != null) && (HdrName.isEmpty() == false)) {
                    if(HdrName.equals("AC244035") ||
                            HdrName.equals("AC244036") ||
                            HdrName.equals("AC244055") ||
                            HdrName.equals("AC244046") ||
                            HdrName.equals("AC244047") ||
                            HdrName.equals("AC244051") ||
                            HdrName.equals("AC244052") ||
                            HdrName.equals("AC244056") ||
                            HdrName.equals("AC244057") ||
                            HdrName.equals("AC244048"))
                        CfgCheckFlags |= 2L;
                } else {//assume processor header
                    if(DevName.equals("PIC16F1939") ||
                        DevName.equals("PIC16F1938") ||
                        DevName.equals("PIC16F1829") ||
                        DevName.equals("PIC16F1825") ||
                        DevName.equals("PIC16F1459") ||
                        DevName.equals("PIC16F1458") ||
                        DevName.equals("PIC16F1455") ||
                        DevName.equals("PIC16F1716") ||
                        DevName.equals("PIC16F1713") ||
                        DevName.equals("PIC12F1572") ||
                        DevName.equals("PIC16F1847") ||
                        DevName.equals("PIC16F1709") ||
                        DevName.equals("PIC16F1705") ||
                        DevName.equals("PIC16F1509") ||
                        DevName.equals("PIC16F1508") ||
                        DevName.equals("PIC16F1527") ||
                        DevName.equals("PIC16F1526") ||
                        DevName.equals("PIC16F1783") ||
                        DevName.equals("PIC16F1782") ||
                        DevName.equals("PIC16F1784") ||
                        DevName.equals("PIC16F1786") ||
                        DevName.equals("PIC16F1787") ||
                        DevName.equals("PIC16F1788") ||
                        DevName.equals("PIC16F1789") ||
                        DevName.equals("PIC16F1704") ||
                        DevName.equals("PIC16F1708") ||
                        DevName.equals("PIC16F1946") ||
                        DevName.equals("PIC16F1947") ||
                        DevName.equals("PIC16F1519") ||
                        DevName.equals("PIC16F1518") ||
                        DevName.equals("PIC16F1516") ||
                        DevName.equals("PIC16F1517") ||
                        DevName.equals("PIC16F1512") ||
                        DevName.equals("PIC16F1513") ||
                        DevName.equals("PIC16F1904") ||
                        DevName.equals("PIC16F1906") ||
                        DevName.equals("PIC16F1907") ||
                        DevName.equals("PIC16LF1939") ||
                        DevName.equals("PIC16LF1938") ||
                        DevName.equals("PIC16LF1829") ||
                        DevName.equals("PIC16LF1825") ||
                        DevName.equals("PIC16LF1459") ||
                        DevName.equals("PIC16LF1458") ||
                        DevName.equals("PIC16LF1455") ||
                        DevName.equals("PIC16LF1716") ||
                        DevName.equals("PIC16LF1713") ||
                        DevName.equals("PIC12LF1572") ||
                        DevName.equals("PIC16LF1847") ||
                        DevName.equals("PIC16LF1509") ||
                        DevName.equals("PIC16LF1508") ||
                        DevName.equals("PIC16LF1527") ||
                        DevName.equals("PIC16LF1526") ||
                        DevName.equals("PIC16LF1783") ||
                        DevName.equals("PIC16LF1782") ||
                        DevName.equals("PIC16LF1784") ||
                        DevName.equals("PIC16LF1786") ||
                        DevName.equals("PIC16LF1787") ||
                        DevName.equals("PIC16LF1788") ||
                        DevName.equals("PIC16LF1789") ||
                        DevName.equals("PIC16FL1709") ||
                        DevName.equals("PIC16FL1705") ||
                        DevName.equals("PIC16LF1946") ||
                        DevName.equals("PIC16LF1947") ||
                        DevName.equals("PIC16LF1519") ||
                        DevName.equals("PIC16LF1518") ||
                        DevName.equals("PIC16LF1516") ||
                        DevName.equals("PIC16LF1517") ||
                        DevName.equals("PIC16LF1512") ||
                        DevName.equals("PIC16LF1513") ||
                        DevName.equals("PIC16LF1904") ||
                        DevName.equals("PIC16LF1906") ||
                        DevName.equals("PIC16LF1907"))
                        CfgCheckFlags |= 2L;
                }
            } else {
                // Production adds 0x100 for devices where the family forbids LVP together with
                // BORV.
                if(Family.AllowLVPandBORV(Data.GetDeviceName()) == false) {
                    CfgCheckFlags |= 0x100L;
                }
            }
        }
        return CfgCheckFlags;
		
	}

	/**
	 * The shared status retriever may be null, in which case starting and stopping do nothing.
	 */
	protected void StartOpStatusPolling() {
        StatusRetriever sr = StatusRetrieverFactory.getStatusRetriever();
        if (sr != null) {
            sr.Start();
        }
	}
	
	protected void StopStatusPolling() {
        StatusRetriever sr = StatusRetrieverFactory.getStatusRetriever();
        if (sr != null) {
            sr.Stop();
        }
	}

	class OperationStatusTimerTask extends TimerTask {
        @Override
        public void run() {
        }
	}

	/**
	 * Decipher Operation Status
	 */
	protected boolean DecipherOperationStatus(RI4OperationStatusInfo Status) {
        boolean RetVal = false;

        return RetVal;
    }

    /**
     * Send Operation
     * @param OpInfo
     */
    protected void SendOperation(OperationInfo OpInfo) throws RI4ControllerException, RIExceptions {

        // Every operation on this path first passes the LVP threshold check.
        CheckEraseBelowLVP(OpInfo);
        // Writes get programming range offsets applied and may be replaced by an operation
        // carrying config backup information.
        if (OpInfo.GetOperationType().equals(Operation.write)) {
            RangeOffsetHandler roh = new RangeOffsetHandler(Data.getProgrammingRangeOffsets());
            roh.AdjustOperation(OpInfo);
            OpInfo = Data.getConfigBackupInfo(OpInfo);
        }
        // Whether auxiliary memory is kept is copied from the settings onto every operation.
        OpInfo.setDoNotEraseAuxMem(Data.getDoNoEraseAuxMem());
        // Exactly one path is taken: worm memory, then disjointed configs unless the family
        // exempts the device, then user-page read-modify-write, else a direct send. Only the
        // direct path applies the OTP adjustment and calls SendOperationDirect here.
        if (Data.GetHasWormMemory()) {
            WormHndlr.AdjustOperation(OpInfo);
        } else if (Data.hasDisjointedConfigs() && (!Family.doNotAdjustDisjointedConfigs(Data.GetDeviceName()))) {
            disjointedConfigsHndlr.AdjustOperation(OpInfo);
        } else if (Data.GetHasCfgAndUserIDInUserPage()) {
            readModifyWriteHndlr.AdjustOperation(OpInfo);
        } else {
            if (OpInfo.HasMemType(MemoryTypes.Type.OTPConfig) && Family.doOTPConfigCheck() && otpHandler != null) {
                otpHandler.AdjustOperation(OpInfo);
            }
            SendOperationDirect(OpInfo);
        }
    }

    protected void SendOperationDirect(OperationInfo OpInfo) throws RI4ControllerException {

        // Loops until the send succeeds or an exception escapes. A protocol handler that returns
        // normally means the user resolved the condition, and the same operation is sent again.
        while (true) {
            try {
                Operation Op = OpInfo.GetOperationType();
                // Write and verify data is byte-reordered in place before sending.
                if (Op.equals(Operation.write) || Op.equals(Operation.verify)) {
                    PackData(OpInfo);
                }
                // Debug-mode reads go through the debug handler instead of the programming
                // interface.
                if ((OpInfo.GetOperationType() == Operation.read) && Data.GetReadInDebugMode()) {
                    DbgHndlr.doDebugReads(OpInfo);
                } else {
                    PgmInt.SendOperation(OpInfo);
                }
                // Read results are converted back from the tool's byte order in place.
                if (OpInfo.GetOperationType().equals(Operation.read)) {
                    UnPackData(OpInfo);
                }

                return;
            } catch (Mk3Avr8GenericProtocolException ex) {
                handleMk3Exception(ex);
            } catch (IspProtocolException ex) {
                handleIspException(ex);
            } catch (RI4ControllerException ex) {
                // A device without debugWIRE information counts as having no debugWIRE interface.
                boolean hasDebugwireInterface = DeviceInfoFactory.getQuery(Data.GetDeviceName()).map(q -> q.hasDebugwireInterface()).orElse(false);

                if (hasDebugwireInterface && ex.isDebugWirePhysicalError()) {
                    if (AvrDialogs.promptEnableDebugWire(Msgs)) {
                        if (switchToDebugWire()) {
                        }
                    } else {
                        // Declining the debugWIRE prompt aborts the operation.
                        throw new RI4ControllerException(RI4EnumExceptions.Abort);
                    }
                } else if (ex.isIspCommandFailError()) {
                    // An ISP command failure is rewrapped as an ISP protocol exception with code
                    // 192 and handled like one; a normal return leads to a retry.
                    handleIspException(new IspProtocolException(192));
                } else if (ex.getReason() != RI4EnumExceptions.Pickit4SetVppTimeoutWithVppHardwareLimitation
                        && ex.getReason() != RI4EnumExceptions.PickitSetVppTimeoutWithoutVppHardwareLimitation) {
                    // Vpp timeout reasons are rethrown as they are; every other controller error
                    // gets the programming-speed hint added.
                    RI4ControllerException exceptionWithGenericErrorMsgAdded = addGenericErrorMsg(ex);
                    throw exceptionWithGenericErrorMsgAdded;
                } else {
                    throw ex;
                }
            }
        }
    }
                                    
    /**
     * An ISP "command failed" status on a device with debugWIRE may mean the device is in
     * debugWIRE mode: the user is asked to switch it back to ISP. Returns normally only when the
     * switch worked, so the caller retries; otherwise the exception is thrown on.
     */
    public void handleIspException(IspProtocolException ex) throws RI4ControllerException {

        // Only devices with debugWIRE can be in debugWIRE mode, so only they are offered the
        // switch back to ISP.
        boolean hasDebugwireInterface = DeviceInfoFactory.getQuery(Data.GetDeviceName()).map(q -> q.hasDebugwireInterface()).orElse(false);

        if (hasDebugwireInterface && ex.mightBeCausedByDebugWire()) {
            if (AvrDialogs.promptEnableIsp(Msgs)) {
                if (switchToIsp()) {
                    return;
                }
            } else {
                throw new RI4ControllerException(RI4EnumExceptions.Abort, ex.getMessage(), ex);
            }
        }
        throw ex;
    }

    /**
     * Handles AVR protocol errors. A normal return makes SendOperationDirect retry. Abort, or a
     * message with extra advice, is thrown when the condition cannot be resolved, and anything
     * unmatched is rethrown unchanged.
     */
    public void handleMk3Exception(Mk3Avr8GenericProtocolException ex) throws RI4ControllerException {

        boolean hasDebugwireInterface = DeviceInfoFactory.getQuery(Data.GetDeviceName()).map(q -> q.hasDebugwireInterface()).orElse(false);

        // A debugWIRE physical error on a capable device offers switching to debugWIRE. A failed
        // switch falls through to rethrowing the original error.
        if (hasDebugwireInterface && ex.isDebugWirePhysicalError()) {
            if (AvrDialogs.promptEnableDebugWire(Msgs)) {
                if (switchToDebugWire()) {
                    return;
                }
            } else {
                throw new RI4ControllerException(RI4EnumExceptions.Abort, ex.getMessage(), ex);
            }
        } else if (ex.isPleaseTogglePowerError()) {
            // A power-toggle request retries only when the user confirms with OK. debugWIRE
            // devices and UPDI high-voltage connections get their own prompts, and any other case
            // aborts.
            if (hasDebugwireInterface) { // use debugWIRE or similar
                if (AvrDialogs.promptToggleTargetPower(Msgs) == JOptionPane.OK_OPTION) {
                    return;
                }
            } else if ("updi".equalsIgnoreCase(Data.getCommunicationInterface())) {
                if (AvrDialogs.promptToggleTargetPowerUPDIHV(Msgs) == JOptionPane.OK_OPTION) {
                    return;
                }
            }
            throw new RI4ControllerException(RI4EnumExceptions.Abort, ex.getMessage(), ex);
        } else if (ex.isPdiTimeoutError()) {
            // A PDI timeout on UPDI without a dedicated UPDI pin adds a hint that the pin may be
            // reconfigured. Otherwise it falls through to rethrow.
            boolean hasDedicatedUpdiPin = DeviceInfoFactory.getQuery(Data.GetDeviceName()).map(q -> q.hasDedicatedUpdiPin()).orElse(false);
            if ("updi".equalsIgnoreCase(Data.getCommunicationInterface()) && !hasDedicatedUpdiPin) {
                String Msg = ex.getMessage();
                if (Msg == null) {
                    Msg = "";
                } else {
                    Msg += "\n";
                }
                Msg += Msgs.GetString("UPDI_PIN_RECONFIGURED");
                throw new RI4ControllerException(ex.getReason(), Msg, ex);
            }
        } else if (ex.isVoutError()) {
            // The advice is appended after the original message on a new line, or used alone when
            // the original message is null.
            String Msg = ex.getMessage();
            if (Msg == null) {
                Msg = "";
            } else {
                Msg += "\n";
            }
            Msg += Msgs.GetString("FAILED_TO_SET_TARGT_VOLTAGE");
            throw new RI4ControllerException(ex.getReason(), Msg, ex);
        } else if (ex.isNoVoutSetError()) {
            String Msg = ex.getMessage();
            if (Msg == null) {
                Msg = "";
            } else {
                Msg += "\n";
            }
            Msg += Msgs.GetString("FAILED_NO_VOUT_SET");
            throw new RI4ControllerException(ex.getReason(), Msg, ex);
        }
        // Errors none of the branches handled, and failed switches, end here unchanged.
        throw ex;
    }

    /**
     * Adds a programming-speed hint when the tool has a speed setting that is not 0. Speed 1 shows
     * NORMAL and any other non-zero value shows HIGH. The new exception carries the reason and
     * message only. Otherwise the original exception is returned.
     */
    protected RI4ControllerException addGenericErrorMsg(RI4ControllerException Ex)
    {	
        String Msg;
        String s;
        int Speed = Data.GetPgmSpeed();

        if((Data.HasProgramSpeedSetting() == true) && Speed != 0)
        {
            if (Speed == 1) {
                s = Msgs.GetString("NORMAL");
            } else {
                s = Msgs.GetString("HIGH");
            }
            Msg = Ex.getMessage();
            if(Msg == null)
                Msg = "";
            else
                Msg += "\n";
            Msg += String.format(Msgs.GetString("CHECK_PGM_SPEED"), s);
            return new RI4ControllerException(Ex.getReason(), Msg);
        }
        return Ex;
    }

    private boolean switchToIsp() {
        try {
            // The switch is sent directly to the programming interface with no transfers, past
            // SendOperation.
            OperationInfo swithOperation = new OperationInfo(Collections.emptyList(), OperationInfo.Operation.switchtoisp);
            PgmInt.SendOperation(swithOperation);
            return true;
        } catch (RI4ControllerException e) {
            // Only a failed ISP reconnect after disabling debugWIRE gets its own dialog; every
            // failure returns false.
            switch (e.getReason()) {
                case FailedToConnectToIspAfterDebugwireDisable:
                    AvrDialogs.displayErrorDebugWireDisableFailed(Msgs);
                    break;
                default:
            }
        }
        return false;
    }

    private boolean switchToDebugWire() throws IllegalArgumentException, IspProtocolException {
        try {
            // Returns true when the switch succeeds, or when the tool asks for a power toggle and
            // the user confirms.
            OperationInfo dwOpInfo = new OperationInfo(Collections.emptyList(), OperationInfo.Operation.switchtodebugwire);
            PgmInt.SendOperation(dwOpInfo);
            return true;
        } catch (IspProtocolException e) {
            throw e;
        } catch (RI4ControllerException e) {
            switch (e.getReason()) {
                case DwenSetNeedToTogglePower:
                    if (AvrDialogs.promptToggleTargetPower(Msgs) == JOptionPane.OK_OPTION) {
                        return true;
                    }
                    return false;
                case DwenRstdEnabled:
                    AvrDialogs.displayErrorExternalResetEnabled(Msgs);
                    return false;
                case DwenSpiNotEnabled:
                    AvrDialogs.displayErrorSpiDisabled(Msgs);
                    return false;
                default:
                    return false;
            }
        }
    }
	
	/**
	 * Pack Data
	 */
    protected void PackData(OperationInfo OpInfo) {
		// Reorders each transfer's data in place for sending. User ID bytes per word is passed for
		// every transfer, whatever its type.
		Collection<TransferInfo> TIs;
		
		TIs = OpInfo.GetTransfers();
		for (TransferInfo TI : TIs) {
            Family.AdjPgmMemByteOrderForSend(TI.Data, TI.Data.length,
                    TI.Type, Data.GetMemDataBytesPerWord(RI4MemTypes.RI_USERID));
        }
	}
    
	/**
	 * Unpack Data
	 */
    protected void UnPackData(OperationInfo OpInfo) {
        Collection<TransferInfo> TIs;
        RI4MemTypes RT;
        int NumBytes;

		TIs = OpInfo.GetTransfers();
		for (TransferInfo TI : TIs) {
            RT = MemoryHandler.Controller2RI4Mem(TI.Type);
            // The number of bytes expected back is computed by the family from the address span
            // and the type's bytes per address.
            NumBytes = (int)Family.GetNumBytesForPgmMemReceive(TI.StartAddr, TI.EndAddr, Data.GetMemDataBytesPerAddr(RT));
            // Each transfer's data is replaced by the family's reordered buffer.
            TI.Data = Family.AdjPgmMemByteOrderAfterReceive(TI.StartAddr, TI.Data,
                    NumBytes, TI.Type, Data.GetMemDataBytesPerWord(RI4MemTypes.RI_USERID));
		}
	}

    /**
     * Signal Test()
     * @param Buf
     * @param Polarity
     */
    public void VerifySignals(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {

        // Passes the signal test straight to the programming interface, past SendOperation.
        PgmInt.SignalTest(Buf, Polarity, Tries);
    }

    public void setPTGProvider(ProgrammerToGo ptg) {

        ptgProvider = ptg;
    }

    public void setStatusProvider(Status status) {

        statusProvider = status;
    }

    protected void TestWormHandler(OperationInfo OpInfo) {

        try {
            WormHndlr.AdjustOperation(OpInfo);
        } catch (RI4ControllerException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * VerifyDevice()
     * @param ShowMessages
     */
    public void VerifyDevice(boolean ShowMessages) throws RIExceptions {

        // Verifies device contents against the memory model. It covers the whole device when
        // ranges are auto-calculated and the family does not limit verify to used areas; otherwise
        // only loaded ranges. Ranges are adjusted for calibration memory and family exclusions,
        // optionally listed, and sent as a verify operation. A PTG image is built when in PTG
        // mode.
        ArrayList<MemRegionAndData> MRADs;
        MPLABLogger.mplog.fine(EnterFunc + "VerifyDevice()");
        if(Data.GetAutoCalculateRanges() && (Family.VerifyOnlyUsedAreas() == false))
			MRADs = MemHndlr.SelectEntireDeviceForOperationWithBuffer(OperationInfo.Operation.verify, inProgrammerToGoMode);
        else
			MRADs = MemHndlr.GetMemRangesForOperation(null, null, OperationInfo.Operation.verify, false);

        //adjust verify ranges for cal memory
        MRADs = adjustRangesForCalMem(MRADs);
        Family.RemoveMemTypesForOperation(OperationInfo.Operation.verify, MRADs);

        if(ShowMessages) {
            Msgs.KeyOutputStandardMessage("AREAS_TO_VERIFY", true);
            Msgs.OutputMessage(HM.GetMemoryRangeDisplayString(MRADs, Data), false);
        }

        // Begins the controller session unless it was already begun.
        preVerify();
        OperationInfo OpInfo;
        // Null transfers: SendMemoryAndOperation fills each chunk from the memory model and keeps
        // only the verify type from this operation.
        OpInfo = new OperationInfo(null, Operation.verify);
        OpInfo.SetProductionProgramMode(!DebugMode);
        SendMemoryAndOperation(OpInfo, MRADs);
        if (inProgrammerToGoMode) {
            handleProgrammerToGo();
        }
        postVerify();
        
        MPLABLogger.mplog.fine(ExitFunc + "VerifyDevice()");
    }

    protected void preVerify() throws RIExceptions {

        beginOperations();
    }

    protected void postVerify() throws RIExceptions {

    }

    /**
     * BlankCheckDevice()
     */
	public void BlankCheckDevice() throws RIExceptions {	
		// Blank-checks the whole device, less family-excluded types and unselected user IDs.
		// Dual-partition devices are checked as a single partition. The controller's DeviceInfo is
		// swapped for a single-partition copy, and the finally block always restores the saved
		// original.
		ArrayList<MemoryRange> MRegs = null;

		MPLABLogger.mplog.fine(EnterFunc + "BlankCheckDevice()");
        DeviceInfo SaveDI = Data.GetControllerDeviceInfo();

        try {
            MRegs = MemHndlr.SelectEntireDeviceForOperation(OperationInfo.Operation.blankcheck);
            // Family exclusions are applied to the ranges in place.
            Family.RemoveMemoryTypesForOperation(OperationInfo.Operation.blankcheck, MRegs);

            //adjust BC ranges for cal mem
            MRegs = adjustRangesForCalMemMemRegionOnly(MRegs);
            PreBlankCheck(MRegs);

            Msgs.KeyOutputStandardMessage("BLANK_CHECKING", true);

            if (Data.SupportsDualParition()) {
                // The saved DeviceInfo is copied, so the original stays intact for restoring.
                DeviceInfo NewDI = SaveDI.Copy();
                NewDI.SetMemInfo(Data.GetSinglePartitionMemInfo());
                NewDI.setCfgRequiredBitsMask(Data.GetSinglePartitionConfigRequiredMasks());
                Data.GetControllerInitProvider().setDeviceInfo(NewDI);
                // For dual-partition devices the ranges prepared above are replaced by the
                // single-partition whole-device selection.
                MRegs = MemHndlr.SelectEntireSinglePartitionDeviceForOperation();
            }

            SendOperationWithNoMemory(Operation.blankcheck, MRegs, 0);
            postBlankCheck();
        } finally {
            if (Data.SupportsDualParition()) {
                Data.GetControllerInitProvider().setDeviceInfo(SaveDI);
            }
		}

		MPLABLogger.mplog.fine(ExitFunc + "BlankCheckDevice()");
	}

	/**
	 * On devices with user OTP memory that is not selected for programming, user ID ranges are
	 * removed from the list in place before the session begins.
	 */
	protected void PreBlankCheck(ArrayList<MemoryRange> MRegs) throws RIExceptions {
		ArrayList<Integer> Indecies = new ArrayList<Integer>();
        int i = 0;
		for (MemoryRange MR : MRegs) {
			if(MemoryHandler.isUserIdType(MR.Type) && 
				Data.HasMemType(RI4MemTypes.RI_USEROTP) && 
                (Data.GetMemData(RI4MemTypes.RI_USEROTP).MemSelected4Pgm == false))
				Indecies.add(i);
			
			i += 1;
		}
		
		// remove from the back so the remaining indices stay valid
		Collections.reverse(Indecies);
		for (Integer Index : Indecies) {
			MRegs.remove((int)Index);
		}
		
		beginOperations();
	}

	protected void postBlankCheck() {
		
	}

	
    /**
     * SetDebugMode()
     * @param IsDebugMode
     */
    public void SetDebugMode(boolean IsDebugMode){	
		// Keeps this handler's flag and the data object's debug mode in step.
		DebugMode = IsDebugMode;
		Data.SetDebugMode(IsDebugMode);
    }

    /**
     * ReadCustomRange()
     * @param MRADs
     */
	public void ReadCustomRange(Collection<MemRegionAndData> MRADs) throws RIExceptions {
        // Reads each region separately into its own buffer, sizing the read from the region's
        // address span.
        RI4MemTypes Type;
        long Start, bytes;

        for (MemRegionAndData MRAD : MRADs) {
            Type = MRAD.range.Type;
            Start = MRAD.range.Start;
            bytes = Data.ConvertAddrs2Bytes(Type, Start, MRAD.range.End);
            ReadCustomRange(Type, Start, bytes, MRAD.Buffer);
        }
	}

    /**
     * ReadCustomRange()
     * @param Type
     * @param StartAddr
     * @param NumBytes
     */
	public void ReadCustomRange(RI4MemTypes Type, long StartAddr, long NumBytes, byte Buf[]) throws RIExceptions
	{
		// Reads NumBytes starting at StartAddr into Buf. Each returned transfer that starts at or
		// before StartAddr supplies Buf.length bytes from the byte offset of StartAddr. Any copy
		// failure becomes a plain RIExceptions.
		ArrayList<TransferInfo> TIs;
		ArrayList<MemRegionAndData> MRADs = new ArrayList<MemRegionAndData>();
        long Offset;
        // The end address is derived from the byte count for this memory type.
        long EndAddr = Data.ConvertBytes2EndAddr(Type, StartAddr, NumBytes);
        MemoryRange MR = new MemoryRange(StartAddr, EndAddr, Type, false, true, false);
		MRADs.add(new MemRegionAndData(MR, Buf, Data.GetMemDataBytesPerAddr(Type)));
		// Internal read without updating memories: the memory model is unchanged and no messages
		// are printed.
		TIs = ReadDevice(MRADs, false, true, false);
        if((TIs != null) && (TIs.isEmpty() == false)) {
			for(int i = 0; i < TIs.size(); i++)
			{
				try{
                    int BPA = Data.GetMemDataBytesPerAddr(MemoryHandler.Controller2RI4Mem(TIs.get(i).Type));
                    // Example: StartAddr 0x10, transfer start 0x00 and 2 bytes per address give
                    // byte offset 0x20.
                    Offset = StartAddr-TIs.get(i).StartAddr;
					if(Offset >= 0){
                        Offset *= BPA;
						System.arraycopy(TIs.get(i).Data, (int)Offset, Buf, 0, Buf.length);
					}
				}
				catch (Exception Ex) {
					throw new RIExceptions();
				}
			}
        }
	}

    /**
     * Widens the requested range to the memory's boundary, reads the widened range, and copies
     * back only the requested bytes from the first transfer.
     */
    public void ReadCustomRangeWithBoundaryAdjust(RI4MemTypes Type, long StartAddr, long NumBytes, byte Buf[]) throws RIExceptions {

        ArrayList<MemRegionAndData> MRADs = new ArrayList<MemRegionAndData>();
        int Bpa = Data.GetMemDataBytesPerAddr(Type);
        long EndAddr = Data.ConvertBytes2EndAddr(Type, StartAddr, NumBytes);
        MemoryRange MR = new MemoryRange(StartAddr, EndAddr, Type, false, true, false);
        HM.BoundaryAdjustRange(MR, Data.GetMemDataBoundary(Type), false);
        // Size of the widened range in bytes, with inclusive ends. Example: 0x100 to 0x10F at 1
        // byte per address gives 16.
        int Size = (int)((MR.End-MR.Start)*Bpa+Bpa);
        // Byte position of the requested start inside the widened buffer. Example: request 0x105
        // in a range starting at 0x100 gives 5.
        int StartIndex = (int)((StartAddr-MR.Start)*Bpa);
        byte[] Temp;
        Temp = new byte[Size];
        MRADs.add(new MemRegionAndData(MR, Temp, Bpa));
        ArrayList<TransferInfo> tis = ReadDevice(MRADs, false, true, false);
        if ((tis != null) && (!tis.isEmpty())) {
            System.arraycopy(tis.get(0).Data, StartIndex, Buf, 0, Buf.length);
        }
    }

    /**
     * HoldInReset()
     */
    public void HoldInReset()
			throws RIExceptions
    {
		DisplayMCLRMaintainPowerConflictWarning();
        // Sent with no transfers, so the operation only changes reset state.
        SendOperationWithNoMemory(Operation.holdinreset, null, 0);
    }

    /**
     * ReleaseFromReset()
     */
    public void ReleaseFromReset() throws RIExceptions
    {
		DisplayMCLRMaintainPowerConflictWarning();
        SendOperationWithNoMemory(Operation.releasefromreset, null, 0);
    }

    protected void CheckEraseBelowLVP(OperationInfo OpInfo) throws RIExceptions
    {
        // Refuses erase and write operations when the family cannot erase below the LVP threshold,
        // no erase latches are configured, and the tool power level is below the threshold. The
        // message shows both voltages.
        float Lvp, TPL;
        String S;
        Operation Op;
        boolean BadOp;
        TPL = Data.GetToolPowerLevel();
        Lvp = Data.GetLVPThresholdVoltage();
        Op = OpInfo.GetOperationType();
        BadOp = (Op.equals(Operation.erase) || Op.equals(Operation.write));

        if(BadOp && Family.CantEraseBelowLVPThresh() && (Data.GetEraseLatches() == 0))
        {
            if((TPL < Lvp))
            {
                S = String.format(Msgs.GetString("CANT_OP_BELOW_LVPTHRESH"), TPL, Lvp);
                throw new RIExceptions(S, RIExceptions.Type.MAJOR);						
            }
        }
    }

    /**
     * Mutable holder, so a callee can fill the excluded list that ProgramDevice later passes to
     * programOnly.
     */
    class excludeFromOperationInfo {
        ArrayList<MemData> excluded = new ArrayList<>();
    }
}
