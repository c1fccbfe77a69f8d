/*
 * Turns controller data objects into text lines and sends each line to a log queue and, if asked,
 * to an output window. LogObject picks a formatter by the object's runtime type. Most formatters
 * write a header line and then a line built from a format string that Msgs returns for a key.
 * Every formatter line passes through log, which queues it and can also echo it. preMethodLog and
 * postMethodLog wrap a call's parameters or return value in begin and end marker lines. Formatters
 * catch their own exceptions, so a malformed object cuts its output short and does not fail the
 * caller.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PtgImageInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.logger.logqueue.LogQueue;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogAssist 
{
    /**
     * Stores the two collaborators that log depends on: Msgs supplies format strings and window
     * output, and lQueue receives every queued line. Neither is checked for null here, so a null
     * only shows up later as a failure that log ignores.
     */
    public LogAssist(RIMessagesInterface Messages,LogQueue lQueue)
    {
        Msgs=Messages;
        lQProvider=lQueue;
    }
    
    /**
     * The instanceof chain is checked top to bottom and the first match wins, so a class that
     * extends an earlier-tested type gets the earlier formatter. A null O matches no branch and
     * falls through to LogToString, where toString throws; that logs only the logToString
     * exception notice. Any type that is not listed, Boolean included, is logged through its
     * toString.
     */
    public void LogObject(Object O, Level level, String prefix,boolean outputToWindow)
    {
        // A null prefix is replaced so that concatenation does not print the word "null" before
        // every line.
        if(prefix == null)
            prefix = "";
        
        if(O instanceof OperationInfo)
            LogOperationInfo((OperationInfo)O,level,prefix,outputToWindow);
        else if(O instanceof DeviceInfo)
            LogDeviceInfo((DeviceInfo)O,level,prefix,outputToWindow);
        else if(O instanceof BasicInfo)
            LogBasicInfo((BasicInfo)O,level,prefix,outputToWindow);
        else if(O instanceof String)
            logString((String)O,prefix,level,outputToWindow);
        else if(O instanceof FirmwareInfo)
            LogFirmwareInfo((FirmwareInfo)O,level,prefix,outputToWindow);
        else if(O instanceof VoltagesInfo)
            LogVoltagesInfo((VoltagesInfo)O,level,prefix,outputToWindow);
        else if(O instanceof TargetIDInfo)
            LogTargetIDInfo((TargetIDInfo)O,level,prefix,outputToWindow);
        else if(O instanceof PowerInfo)
            LogPowerInfo((PowerInfo)O,level,prefix,outputToWindow);
        else if(O instanceof ToolInfo)
            LogToolInfo((ToolInfo)O,level,prefix,outputToWindow);
        else if(O instanceof UpdateFirmwareInfo)
            LogUpdateFirmwareInfo((UpdateFirmwareInfo)O,level,prefix,outputToWindow);
        else if(O instanceof Integer)
            LogInteger((Integer)O,prefix,level,outputToWindow);
        else if(O instanceof Long)
            LogLong((Long)O,prefix,level,outputToWindow);
        else if(O instanceof TransferInfo)
            LogTransferInfo((TransferInfo)O,level,prefix,outputToWindow);
        else if(O instanceof BitSetInfo)
            LogBitSetInfo((BitSetInfo)O,level,prefix,outputToWindow);
        else if(O instanceof StackSnapshotData)
            LogStackSnapshotData((StackSnapshotData)O,level,prefix,outputToWindow);
        else if(O instanceof PtgImageInfo)
                logPtgImageInfo((PtgImageInfo)O,level,prefix,outputToWindow);
        else if(O instanceof List)
        {
            // Only PtgImageInfo and TransferAndHash elements of a list are logged; any other
            // element is skipped without a line. Elements are not sent back through LogObject.
            List list = (List)O;
            
            Object subO;
            
            for(Iterator i = list.iterator(); i.hasNext(); )
            {
                subO = i.next();
                if(subO instanceof PtgImageInfo)
                    logPtgImageInfo((PtgImageInfo) subO,level,prefix,outputToWindow);
                
                // This is a separate if rather than an else, so each element is tested against
                // both types on its own.
                if(subO instanceof TransferAndHash)
                    logTransferAndHash((TransferAndHash) subO, level, prefix, outputToWindow);
            }
        }
        else
            LogToString(O,prefix,level,outputToWindow);
    }
    
    /**
     * A null b throws inside the try, and the only output is the exception notice on
     * MPLABLogger.mplog.
     */
    protected void logBoolean(Boolean b,String prefix, Level level,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + b.toString(), level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logBoolean");
        }
    }
    
    protected void LogInteger(Integer i,String prefix, Level level,boolean outputToWindow)
    {
        try
        {
            // Prints lowercase hex with no 0x prefix. For example, 255 gives "ff", and -1 gives
            // "ffffffff" because the two's-complement bits are printed.
            String temp=String.format("%x", i);
            log(prefix + " " + temp, level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logInteger");
        }
    }
    
    protected void LogLong(Long i,String prefix, Level level,boolean outputToWindow)
    {
        try
        {
            // Same hex form for 64-bit values, so Long -1 gives "ffffffffffffffff".
            String temp=String.format("%x", i);
            log(prefix + " " + temp, level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logLong");
        }
    }
    
    protected void LogToString(Object o,String prefix, Level level,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + o.toString(), level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logToString");
        }
    }
    
    protected void logString(String string, String prefix, Level level,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + string, level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logString");
        }
    }
    
    protected void LogUpdateFirmwareInfo(UpdateFirmwareInfo info, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("UPDATE_FIRMWARE_INFO"), level,outputToWindow);
            // A null license is replaced with the text "null" before formatting, and the update id
            // is passed as it stands.
            log(prefix + " " + String.format(Msgs.GetString("UPDATE_FIRMWARE_INFO_MEMBERS"), (info.getLicense() == null?"null":info.getLicense()), info.getUpdateId()), level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogUpdateFirmwareInfo");
        }
    }
    
    protected void LogFirmwareInfo(FirmwareInfo fInfo, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            byte[] mac = fInfo.getMacAddress();
            // The MAC bytes are joined as signed decimals with no separator. For example, {0x12,
            // (byte)0xAB} becomes "18-85". A null or empty array leaves the string empty.
            String macStr = "";
            if((mac != null) && (mac.length > 0))
            {
                for(byte b : mac)
                {
                    macStr += Byte.toString(b);
                }
            }
            log(prefix + " " + Msgs.GetString("FIRMWARE_INFO"), level,outputToWindow);
            // Fourteen arguments are passed in a fixed order, so FIRMWARE_INFO_MEMBERS must
            // consume them in that order. If the string has more placeholders than arguments,
            // String.format throws, only the header line survives, and the exception notice
            // follows.
            log(prefix + " " + String.format(Msgs.GetString("FIRMWARE_INFO_MEMBERS"), 
                    Boolean.toString(fInfo.getBoot()), 
                    (fInfo.getBootVersion() == null? "null":fInfo.getBootVersion().toString()), 
                    (fInfo.getApVersion() == null?"null":fInfo.getApVersion().toString()),
                    (fInfo.getFpgaVersion() == null?"null":fInfo.getFpgaVersion().toString()),
                    (fInfo.getScriptVer() == null?"null":fInfo.getScriptVer().toString()),
                    macStr,
                    fInfo.getDevID(), fInfo.getDevID1(), fInfo.getDevSN0(), fInfo.getDevSN1(),
                    fInfo.getSerialNumber(),
                    fInfo.getAppCommitID(), fInfo.getScriptCommitID(),
                    fInfo.getPCB_ID()), level, outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogFirmwareInfo");
        }
    }
    
    protected void LogVoltagesInfo(VoltagesInfo vInfo, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("VOLTAGES_INFO"), level,outputToWindow);
            // The eight readings are passed in this order, internal Vdd and Vpp, then target Vdd
            // and Vpp, then sense, temperature, current sense and voltage sense, and the format
            // string must match that order.
            log(prefix + " " + String.format(Msgs.GetString("VOLTAGES_INFO_MEMBERS"), vInfo.getInternalVdd(), vInfo.getInternalVpp(), vInfo.getTargetVdd(), vInfo.getTargetVpp(), vInfo.getVddSense(), vInfo.getTemp(), vInfo.getVddCurrentSense(), vInfo.getVddVoltageSense()), level, outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogVoltagesInfo");
        }
    }
    
    protected void LogPowerInfo(PowerInfo pi, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("POWER_INFO"), level,outputToWindow);
            // The boolean flags are turned into text before formatting, and the voltage is passed
            // as it stands between them.
            log(prefix + " " + String.format(Msgs.GetString("POWER_INFO_MEMBERS"), Boolean.toString(pi.isShotDownSystem()), Boolean.toString(pi.isIsToolPower()), pi.getVoltage(), Boolean.toString(pi.isUseVppFirst()), Boolean.toString(pi.isUseLowVoltageProgramming()),Boolean.toString(pi.getMaintainActivePower())), level, outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogPowerInfo");
        }
    }
    
    protected void LogTransferInfo(TransferInfo transfer, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            // A transfer whose EndAddr is 0 writes nothing at all, not even a header. This also
            // hides such transfers when LogOperationInfo loops over them.
            if(transfer.EndAddr != 0)
            {
                int BufLen=0;
                // A null Data array is reported as a length of 0 instead of throwing.
                if(transfer.Data != null)
                {
                    BufLen=transfer.Data.length;
                }
                // A null Type throws at toString, and the exception notice replaces the whole
                // line.
                log(prefix + " " + String.format(Msgs.GetString("TRANSFER_INFO_MEMBERS"), transfer.StartAddr, transfer.EndAddr, BufLen, transfer.Type.toString(), transfer.Mask), level, outputToWindow);
            }
        }
        catch(Exception Ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogTransferInfo");
        }
    }
    
    protected void LogBitSetInfo(BitSetInfo bsi, Level level, String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("BITSET_INFO"), level,outputToWindow);
            log(prefix + " " + String.format(Msgs.GetString("BITSET_INFO_MEMBERS"), bsi.Address, bsi.Mask, bsi.SetVal, bsi.Type.toString()), level, outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogBitSetInfo");
        }
    }
    
    protected void LogStackSnapshotData(StackSnapshotData ssd, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            Collection<Long> levels = ssd.getLevels();
            
            String levelsStr = "";
            
            if(levels != null)
            {
                for(Long l : levels)
                {
                    // Each level is written as hex followed by ", ", which leaves a trailing
                    // separator. For example, levels 0x100 and 0x2A give "100, 2a, ". Null levels
                    // give an empty string.
                    levelsStr += Long.toHexString(l) + ", ";
                }
            }
            
            log(prefix + " " + Msgs.GetString("STACK_SNAPSHOT_DATA"), level, outputToWindow);
            log(prefix + " " + String.format(Msgs.GetString("STACK_SNAPSHOT_MEMBERS"), ssd.getPC(), ssd.getStackPointer(), levelsStr), level, outputToWindow);
        }
        catch(Exception e)
        {
        }
    }
    
    protected void LogOperationInfo(OperationInfo OpInfo, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("OPERATION_INFO"), level,outputToWindow);
            log(prefix + " " + String.format(Msgs.GetString("OPERATION_INFO_MEMBERS"), OpInfo.GetOperationType().toString(), OpInfo.GetFlags(), String.valueOf(OpInfo.GetEraseBeforeProgram()), String.valueOf(OpInfo.GetProductionProgramMode())), level, outputToWindow);
            // Each transfer goes through LogTransferInfo, which catches its own errors, so one bad
            // transfer does not stop the loop. A null transfer collection throws in this outer try
            // after the two lines above have already been logged.
            for(TransferInfo TI : OpInfo.GetTransfers())
                LogTransferInfo(TI,level,prefix,outputToWindow);
        }
        catch(Exception Ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogOperationInfo");
        }
    }
    
    public void LogTargetIDInfo(TargetIDInfo ti, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("TARGET_ID_INFO"), level,outputToWindow);
            log(prefix + " " + String.format(Msgs.GetString("TARGET_ID_INFO_INFO_MEMBERS"), ti.GetDeviceID()), level, outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogTargetIDInfo");
        }
    }
    
    public void LogBasicInfo(BasicInfo BI, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("BASIC_INFO"), level,outputToWindow);	
            log(prefix + " " + String.format(Msgs.GetString("BASIC_INFO_MEMBERS"), BI.GetScriptStream().toString(), BI.getFlavor().toString()), level, outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogBasicInfo");
        }
    }
    
    public void LogToolInfo(ToolInfo TI, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            // Both pairs are fetched before anything is logged, but they are only dereferenced
            // after the header line. A null pair therefore leaves the header and then the
            // exception notice. In the arguments the PGC value comes before the PGD value, and
            // then the configs in the same order.
            Pair<ToolInfo.PGCPGDConfig,Integer > PGD = TI.getPullInfoPGD();
            Pair<ToolInfo.PGCPGDConfig,Integer > PGC = TI.getPullInfoPGC();
            log(prefix + " " + Msgs.GetString("TOOL_INFO"), level,outputToWindow);
            log(prefix + " " + String.format(Msgs.GetString("TOOL_INFO_MEMBERS"), TI.getSpeedLevel(), PGC.second, PGD.second, PGC.first.toString(), PGD.first.toString(), TI.getICSPSel()), level, outputToWindow);
        }
        catch(Exception Ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogToolInfo");
        }
    }
    
    public void LogDeviceInfo(DeviceInfo DevInfo, Level level,String prefix,boolean outputToWindow)
    {
        try
        {
            log(prefix + " " + Msgs.GetString("DEVICE_INFO"), level,outputToWindow);
            log(prefix + " " + String.format(Msgs.GetString("DEVICE_INFO_MEMBERS"), DevInfo.getPCAddress(), DevInfo.getVpp(), String.valueOf(DevInfo.isUseRowEraseIfVoltageIsLow()), DevInfo.getVoltageBelowWhichUseRowErase(), DevInfo.getDeviceName(), DevInfo.getProgrammerType()), level, outputToWindow);
            log(prefix + " " + Msgs.GetString("MEM_INFO"), level,outputToWindow);
            // One line is written per memory region, in the order getMemInfo returns them.
            for(MemInfo M : DevInfo.getMemInfo())
            {
                log(prefix + " " + String.format(Msgs.GetString("DEVICE_INFO_MEMINFO_MEMBERS"), M.getMask(), String.valueOf(M.exists()), M.getStartAddr(), M.getEndAddr(), M.getRowSize(), M.getRowEraseSize(), M.getAddrInc(), M.getWidthProgram()), level, outputToWindow);
            }
            
            log(prefix + " " + Msgs.GetString("CONFIG_BITS_MASKS"), level,outputToWindow);
            
            // Entries are logged in the map's own iteration order.
            Iterator It = DevInfo.getCfgRequiredBitsMask().entrySet().iterator();
            while (It.hasNext()) 
            {
                Map.Entry pairs = (Map.Entry)It.next();
                // Casting Object to long unboxes through Long. A key or value stored as any other
                // type, such as Integer, throws ClassCastException, which ends the remaining
                // output for this device.
                long Addr=(long) pairs.getKey();
                long Mask=(long) pairs.getValue();
                log(prefix + " " + String.format(Msgs.GetString("DEVICE_INFO_CONFIG_BITS_MASK"), Addr,Mask), level,outputToWindow);
            }
        }
        catch(Exception Ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogDeviceInfo");
        }
    }

    public void logPtgImageInfo(PtgImageInfo info, Level level, String prefix,boolean outputToWindow) {
        try
        {
            // Only the header is written; none of the image's contents are formatted.
            log(prefix + " " + Msgs.GetString("PTG_IMAGE_INFO"), level,outputToWindow);
        }
        catch(Exception ex)
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logPtgImageInfo");
        }
    }

    public void logTransferAndHash(TransferAndHash info, Level level, String prefix,boolean outputToWindow) 
    {
        try
        {
            log(prefix + " " + Msgs.GetString("TRANSFER_AND_HASH"), level,outputToWindow);
            // A null memory type throws at toString after the header line, and the member line is
            // replaced by the exception notice.
            log(prefix + " " + String.format(Msgs.GetString("TRANSFER_AND_HASH_MEMBERS"),info.getStartAddr(),info.getEndAddr(),info.getMemType().toString()),level,outputToWindow);
        } 
        catch(Exception ex) 
        {
            MPLABLogger.mplog.log(level, "Exception thrown in logTransferAndHash");
        }
    }

    /**
     * These lines go straight to MPLABLogger.mplog instead of through log. They never reach the
     * queue or the window, whatever outputToWindow says. The prefix is also joined with no space,
     * and a null list writes nothing.
     */
    public void LogUsedMemoryRanges(ArrayList<MemoryRange> regions, Level level,String prefix,boolean outputToWindow) 
    {
        try
        {
            if(regions != null)
            {
                MPLABLogger.mplog.log(level,prefix + Msgs.GetString("USED_MEMORY_RANGES"));
                
                for(MemoryRange region : regions)
                {
                    MPLABLogger.mplog.log(level,prefix + String.format(Msgs.GetString("MEMORY_REGION_MEMBERS"),region.Start,region.End,(region.isExternal ? "true":"false"),region.Type.toString()));
                }
            }
        } 
        catch(Exception ex) 
        {
            MPLABLogger.mplog.log(level, "Exception thrown in LogUsedMemoryRanges");
        }

    }
    
    protected void log(String message, Level level, boolean outputToWindow)
    {
        try
        {
            // The line is queued first. If queueLog throws, the window echo is skipped as well,
            // because both share one try.
            MPLABLogger.queueLog(level,message,lQProvider);
            if(outputToWindow)
                Msgs.OutputMessage(message,false);
        }
        catch(Exception ex)
        {
            // failures while logging are ignored
        }
    }
    
    /**
     * The output runs in a fixed order: a FINE "Pre:" line that starts with a newline, then the
     * FINER " Payload" marker, each parameter through LogObject, and finally " Payload End". A
     * null parameter list gives one " null" line in place of the parameters.
     */
    public void preMethodLog(String logPrefix, String methodName,ArrayList<Object> parameters, boolean outputToWindow)
    {
        log("\n" + logPrefix + " Pre:" + methodName, Level.FINE, outputToWindow);
        
        log(logPrefix + " Payload", Level.FINER, outputToWindow);
        
        if(parameters != null)
        {
            for(Object o: parameters)
                LogObject(o,Level.FINER,logPrefix,outputToWindow);
        }
        else
        {
            log(logPrefix + " null", Level.FINER, outputToWindow);
        }
        log(logPrefix + " Payload End", Level.FINER, outputToWindow);
    }
    
    public void postMethodLog(String logPrefix, String methodName,Object returnVal, boolean outputToWindow)
    {        
        // log the return value as an object
        log(logPrefix + " Post:" + methodName, Level.FINE, outputToWindow);
        
        // This mirrors preMethodLog: the FINER " Return Value" marker, the value or " null", and
        // then " Return End", all at FINER under a FINE "Post:" line.
        log(logPrefix + " Return Value", Level.FINER, outputToWindow);
        if(returnVal != null)
        {
            LogObject(returnVal, Level.FINER,logPrefix,outputToWindow);
        }
        else
        {
            log(logPrefix + " null", Level.FINER, outputToWindow);
        }
        
        log(logPrefix + " Return End", Level.FINER, outputToWindow);
    }
    
    protected static final Logger Logr = MPLABLogger.getLogger("MPLAB");
    /**
     * Package-private, and read by every formatter for format strings by key and by log for window
     * output.
     */
    RIMessagesInterface Msgs;
    
    public static final String controllerInterfaceLogPrefix = "GEN4_TO_CONTROLLER_LOG:";
    /**
     * These markers are the same text that preMethodLog and postMethodLog write as literals. If
     * either side changes alone, the two stop matching.
     */
    public static final String payloadBegin = " Payload";
    public static final String payloadEnd = " Payload End";
    public static final String returnBegin = " Return Value";
    public static final String returnEnd = " Return End";
    public static final String PreFunc = " Pre:";
    public static final String PostFunc = " Post:";
    
    public static final String outputControllerInfoProp = "gen4.output.controller.methods";
    
    /**
     * The queue that every line passed to log is handed to.
     */
    LogQueue lQProvider;
}
