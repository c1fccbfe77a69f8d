package com.microchip.mplab.mdbcore.RI4Tool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.MemData;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.RangeOffset;
import com.microchip.mplab.mdbcore.RI4Tool.debuggermodules.DebuggerModuleInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.FieldVal;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RI4Tool.utils.RI4MemoryWriteInfo;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIVer;
import com.microchip.mplab.mdbcore.RealICETool.utils.BitInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.TargetMemoryTransferMgr.MemoryTransfer;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.openide.util.Exceptions;

/**
 * Holds the device, tool and user-option state shared by the RI4 tool code, and answers the
 * RI4DataInterface queries from these fields.
 */
public class RI4Data implements RI4DataInterface {

    protected Assembly Asmbly;

    protected RIMessagesInterface Msgs;
    protected String DevName;
    String HdrName = "";
    protected MemData[] MemoryData;
    protected ArrayList<MemoryTransfer> ShadowRegRemaps = new ArrayList<>();
    protected Map<Long, BitInfo> ShadowBits = new HashMap<>();
    protected FieldVal DevIdInfo;
    protected Map<Long, String> IdRevisions = new TreeMap<>();
    protected String IDRevisionName = "";
    protected boolean HighVoltagePart = false;
    protected Map<Long, Long> CfgRequiredBits = new TreeMap<>();
    protected Map<Long, Long> CfgBlankVals = new TreeMap<>();
    protected RI4FamilyInterface Family;
    protected DebuggerModuleInterface DebugMod;
    protected FamilyDefinitions.Family xPICFamily;
    protected FamilyDefinitions.SubFamily sFamily;

    protected RIVer CurrentFirmwareVersion = new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    protected RI4ControllerExceptionHandler RI4ExHandler;
    protected String atdfArchitecture;
    protected String ControllerBaseClass = "";
    protected boolean UseFRCInDebugMode = false;
    protected boolean UseSWBps = false;
    protected boolean PreserveEEPROM = false;
    protected boolean PreserveDataFlash = false;
    protected boolean PreserveUserIdMem = false;
    protected boolean PreservePgmMem = false;
    protected long PreservePgmStart = 0;
    protected long PreservePgmEnd = 0;
    protected boolean UseLVP = false;

    protected boolean PowerFromTool = false;

    protected volatile boolean ToolBusy = false;
    String ComInterface = "SWD";
    long ComSpeed = 2000;

    private String physicalActivation = "nohv";

    private boolean runTimers = false;

    @Override
    public String GetControllerBaseClass() {
        return ControllerBaseClass;
    }

    @Override
    public FieldVal GetDeviceIdInfo() {
        return DevIdInfo;
    }

    @Override
    public Map<Long, BitInfo> GetShadowBits() {
        return ShadowBits;
    }

    @Override
    public RIMessagesInterface GetRIMessages() {
        return Msgs;
    }

    @Override
    public long ConvertBytes2EndAddr(RI4MemTypes Type, long address, long NumBytes) {
        int BytesPerAddr = GetMemData(Type).bytesPerAddr;

        //gets number of addresses that will be written to
        long Addresses = NumBytes / BytesPerAddr;

        //calculate the end address
        long EndAddr = address + Addresses - 1;

        return EndAddr;
    }

    @Override
    public long ConvertBytes2EndAddr(RI4MemoryWriteInfo MWI) {
        // The buffer length is the byte count, so DataBuf must not be null.
        return ConvertBytes2EndAddr(MWI.Type, MWI.StartAddress, MWI.DataBuf.length);
    }

    @Override
    public long ConvertAddrs2Bytes(RI4MemTypes Type, long Start, long End) {
        int BytesPerAddr = GetMemData(Type).bytesPerAddr;
        return (End - Start + 1) * BytesPerAddr;
    }

    @Override
    public Assembly GetAssembly() {
        return Asmbly;
    }

    @Override
    public RI4FamilyInterface GetFamily() {
        return Family;
    }

    @Override
    public String GetAtdfArchitecture() {
        return atdfArchitecture;
    }

    @Override
    public RI4ControllerExceptionHandler GetRI4ExHandler() {
        return RI4ExHandler;
    }

    @Override
    public FamilyDefinitions.SubFamily GetSubFamily() {
        return sFamily;
    }

    @Override
    public FamilyDefinitions.Family GetXPICFamily() {
        return xPICFamily;
    }

    @Override
    public DebuggerModuleInterface GetDebuggerModule() {
        return DebugMod;
    }

    @Override
    public String GetDeviceName() {
        return DevName;
    }

    @Override
    public String GetHeaderName() {
        return HdrName;
    }

    @Override
    public void SetIDRevsionName(long RevisionNum) {
        // The map holds no null values here, so an unknown revision number gives null, which is
        // stored as the empty string. Callers therefore always get a non-null name.
        IDRevisionName = IdRevisions.get(RevisionNum);
        if (IDRevisionName == null) {
            IDRevisionName = "";
        }
    }

    @Override
    public String GetIDRevisionName() {
        return IDRevisionName;
    }

    @Override
    public boolean IsHeaderBeingUsed() {
        boolean RetVal = false;
        if (!HdrName.isEmpty()) {
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public boolean GetUseFRCInDebugMode() {
        return UseFRCInDebugMode;
    }

    @Override
    public MemoryTransfer[] GetShadowRemaps() {
        MemoryTransfer[] Transfers = null;
        if (ShadowRegRemaps != null) {
            Transfers = new MemoryTransfer[ShadowRegRemaps.size()];
            for (int i = 0; i < ShadowRegRemaps.size(); i++) {
                Transfers[i] = ShadowRegRemaps.get(i).Clone();
            }
        }
        return Transfers;
    }

    @Override
    public Map<Long, Long> GetConfigRequiredMasks() {
        return CfgRequiredBits;
    }

    @Override
    public Map<Long, Long> GetConfigBlankVals() {
        return CfgBlankVals;
    }

    @Override
    public boolean GetAreDynBPsSupported() {
        return true;
    }

    @Override
    public RIVer GetDynamicBPVersion() {
        return new RIVer((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    @Override
    public RIVer GetCurrentFirmwareVersion() {
        return CurrentFirmwareVersion;
    }

    @Override
    public boolean GetAreSoftwareBPsSelected() {
        return UseSWBps;
    }

    @Override
    public void SetSoftwareBPsSelected(boolean Selected) {
        UseSWBps = Selected;
    }

    @Override
    public void SetToolBusy(boolean Busy) {
        String LogStr = "Setting ToolBusy to false";
        if (Busy) {
            LogStr = "Setting ToolBusy to true";
        }
        MPLABLogger.mplog.fine(LogStr);
        ToolBusy = Busy;
    }

    @Override
    public boolean IsToolBusy() {
        String LogStr = "TooBusy not set";
        if (ToolBusy) {
            LogStr = "ToolBusy is set";
        }
        MPLABLogger.mplog.fine(LogStr);

        return ToolBusy;
    }

    @Override
    public boolean WaitForTool(long Timeout) {
        boolean RetVal = IsToolBusy();

        long Time = System.currentTimeMillis();

        while (RetVal) {
            try {
                Thread.sleep(10); //check every 10 mS
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
            RetVal = IsToolBusy();

            long NewTime = System.currentTimeMillis();

            // check for timeout.
            if ((NewTime - Time) > Timeout) {
                break;
            }
        }// while tool busy
        return !RetVal;
    }

    @Override
    public MemData[] GetMemDatas() {
        MemData[] MDs = new MemData[MemoryData.length];

        int i = 0;
        for (MemData MD : MemoryData) {
            MDs[i++] = MD.Clone();
        }

        return MDs;
    }

    /**
     * Returns the list of memory ranges that need to be preserved
     * @return
     * @throws com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions
     */
    public Collection<MemoryRange> GetPreserveMemoryRanges2() throws RIExceptions {
        ArrayList<MemoryRange> MRs = new ArrayList<>();
        MemData[] M = MemoryData;

        if (PreserveEEPROM) {
            MRs.add(new MemoryRange(M[RI4MemTypes.RI_EE.ordinal()].StartAddress, M[RI4MemTypes.RI_EE.ordinal()].EndAddress, RI4MemTypes.RI_EE, false, true, false));
        } //if
        if (PreserveDataFlash) {
            MRs.add(new MemoryRange(M[RI4MemTypes.RI_DATA_FLASH.ordinal()].StartAddress, M[RI4MemTypes.RI_DATA_FLASH.ordinal()].EndAddress, RI4MemTypes.RI_DATA_FLASH,
                    false, true, false));
        } //if
        if (PreserveUserIdMem) {
            MRs.add(new MemoryRange(M[RI4MemTypes.RI_USERID.ordinal()].StartAddress, M[RI4MemTypes.RI_USERID.ordinal()].EndAddress, RI4MemTypes.RI_USERID,
                    false, true, false));
        } //if

        if (PreservePgmMem) {
            // make sure the range lies within program memory
            MemData MD = M[RI4MemTypes.RI_PGM.ordinal()];
            // Both ends must lie within program memory and the start must not be after the end.
            // Otherwise the whole operation fails with a MAJOR error rather than keeping a partial
            // range.
            if ((PreservePgmStart < MD.StartAddress) || (PreservePgmStart > MD.EndAddress)
                    || (PreservePgmEnd < MD.StartAddress) || (PreservePgmEnd > MD.EndAddress)
                    || (PreservePgmStart > PreservePgmEnd)) { // bad start,end

                String ErrMsg = String.format(Msgs.GetString("CANT_PRESERVE_PGM_MEM"),
                        PreservePgmStart, PreservePgmEnd);
                throw new RIExceptions(ErrMsg, RIExceptions.Type.MAJOR);
            } //if
            MRs.add(new MemoryRange(PreservePgmStart, PreservePgmEnd, RI4MemTypes.RI_PGM, false, true, false));
        } //if
        return MRs;
    }

    @Override
    public boolean GetUseLVP() {
        return UseLVP;
    }

    @Override
    public boolean IsHighVoltagePart() {
        return HighVoltagePart;
    }

    @Override
    public boolean GetIsToolPower() {
        return PowerFromTool;
    }

    @Override
    public String getPhysicalActivation() {
        return this.physicalActivation;
    }

    @Override
    public boolean getRunTimers() {
        return this.runTimers;
    }

    @Override
    public String getCommunicationInterface() {
        return this.ComInterface;
    }

    @Override
    public String GetComInterface() {
        return this.ComInterface;
    }

    @Override
    public long GetComSpeed() {
        return this.ComSpeed;
    }

    @Override
    public MemoryTypes.Type resolveControllerMemType(MemoryTypes.Type type, long start) {

        MemoryTypes.Type returnType = type;
        // A Cfg access is treated as OTPConfig only when the device has OTP config memory and the
        // start address lies inclusively within it. Otherwise the type is returned unchanged.
        if (type.equals(MemoryTypes.Type.Cfg)) {

            if (this.GetMemData(RI4MemTypes.RI_OTP_CONFIG).Exists()) {
                long configStart = this.GetMemDataStartAddr(RI4MemTypes.RI_OTP_CONFIG);
                long configEnd = this.GetMemDataEndAddr(RI4MemTypes.RI_OTP_CONFIG);
                if (start >= configStart && start <= configEnd) {

                    returnType = MemoryTypes.Type.OTPConfig;
                }
            }
        }

        return returnType;
    }

    @Override
    public LogQueue getLogQueueProvider() {
        return lQueueProvider;
    }

    protected LogQueue lQueueProvider;

    @Override
    public List<RangeOffset> getProgrammingRangeOffsets() {
        return programmingRangeOffsets;
    }

    protected List<RangeOffset> programmingRangeOffsets = new ArrayList<>();

    public String GetComActivation() {
        return this.physicalActivation;
    }

}
