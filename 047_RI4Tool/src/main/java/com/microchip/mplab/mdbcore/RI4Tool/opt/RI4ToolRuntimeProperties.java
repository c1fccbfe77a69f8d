/*
 * Builds the string-valued option properties that describe a debug tool's memory, power,
 * programming and trace settings for the device of an assembly. Each value is stored on this
 * object with setProperty. setAssembly carries the whole flow: it reads the device description
 * from the xPIC, then queries services from the assembly's lookup, such as the control point
 * mediator, the config bits checker, program memory, streaming data and code guard. It writes
 * "true"/"false" flags and hex ranges, and a few values go back into the assembly's own tool
 * properties. The protected helpers and the inner EEPROMHandler supply per-device answers to that
 * flow, and subclasses can override them.
 */
package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RI4Tool.data.helpers.DataBoundaryHelper;
import com.microchip.mplab.mdbcore.RI4Tool.families.FamilyCreator;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4Family;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.DefStreamingDataMediator;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataMediatorInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RI4ToolRuntimeProperties extends RuntimeProperties
{
    /**
     * Factory hook that setAssembly calls once per run. The family it yields may be null, or
     * GetFamily may throw RIExceptions, and either case falls back to a default RI4Family.
     */
    protected FamilyCreator getFamilyCreator(xPIC pic)
    {
        return new FamilyCreator(pic);
    }
    
    /**
     * Recomputes every property for this assembly, then returns a fresh Properties filled from
     * this object's entries at that moment. Later changes to this object do not reach the returned
     * copy.
     */
    public Properties getToolProperties(Assembly assembly)
    {
        setAssembly(assembly);
        Properties props = new Properties();
        props.putAll(this);
        return props;
    }
    
    /**
     * Copy properties from the passed assembly's properties set
     * @param assembly Which assembly to copy from.
     */
    @Override
    public void setAssembly(Assembly assembly)
    {
        // The superclass setup runs before anything else here. The rest of the method reads the
        // device through getPic() and the assembly's lookup.
        super.setAssembly(assembly);
        
        
        
        // The power selection helper receives the assembly before any property is computed.
        RI4PowerSelections.SetAssembly(assembly);
        

        
        xPIC pic = getPic();
        // if we can read firmware from supplied packs, enable the custom firmware parts page
        setProperty("firmwarepage.supporttoolpacks", MPLABDocumentLocator.isReadingFromDFPFeatureEnabled() ? "true": "false");

        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
        FamilyCreator FC = getFamilyCreator(pic);

        HelpfulMethods HM = new HelpfulMethods();

        EEPROMHandler eeH = new EEPROMHandler(pic);

        
            // Stays false when no ProgramMemory is registered in the lookup. When true, it later
            // turns off preserving program memory and data flash.
            boolean pgmMemIsRAM = false;
            MemoryModel mem;
            if ((mem = (MemoryModel) assembly.getLookup().lookup(ProgramMemory.class)) != null) 
            {
                pgmMemIsRAM = mem.GetPhysicalMemory().IsRAM();
            }
       
        // Baseline values. A later setProperty with the same key replaces an earlier one, so the
        // RAM check below can switch program-memory preserving back off.
        setProperty("memories.always.autoselect", "false");

        setProperty("programoptions.canpreserve.pgm","true");

        setProperty("memories.programmemory.show","true");
        
        setProperty("bluetoothoptions.enable","true");
        
        // Program memory that is RAM is reported as not preservable.
        if(pgmMemIsRAM)
        {
            setProperty("programoptions.canpreserve.pgm","false");
        }

        // GetFamily returning null and GetFamily throwing RIExceptions both end in a default
        // RI4Family, so ri4Family is non-null for the rest of the method.
        RI4FamilyInterface ri4Family = null;
        try
        {
           ri4Family = FC.GetFamily();
           if(ri4Family == null)
           {
                 ri4Family = new RI4Family();
           }
        }
        catch(RIExceptions riEx)
        {
            ri4Family = new RI4Family();
        }

        FamilyDefinitions.Family family = pic.getFamily();
        String DevName = assembly.GetDeviceName();
        EmulationCapabilities emuCaps = null;

        // This is the assembly's own tool property set, not this object. Writes to Props below
        // change what the assembly holds.
        Properties Props = assembly.GetToolProperties();
        
        boolean InDualPanelMode = false;
       
        if (cpm != null)
        {
            emuCaps = cpm.getEmulationCapabilities();
        }
        xMemoryPartition xmp = pic.getMainPartition();

        if (InDualPanelMode)
        {
            // for the moment try using the first panel only to
            // see how a dual panel device will compare....
            xmp = (xMemoryPartition) pic.getIDOntoPartition().get("first");
            // tell the leftmost memory page there is a second partition...
            setProperty("memories.programmemory.partition2.exists", "true"); // dual panel with different address ranges
        }

        // Any exception from the device or from the min/max lookup skips all three power
        // properties, and whatever values they held before are kept.
        float voltage = 0f;
        try
        {
            voltage = pic.getVddDefaultVoltage();

            // Converts volts to whole millivolts by truncation, e.g. 5.0 V gives 5000.
            int TempInt = (int) (voltage * 1000f);
            
            float Min = getMinAndMaxVdd().get(0);
            float Max = getMinAndMaxVdd().get(1);

            // round the default voltage down to a multiple of 125 mV
            if(TempInt > 125)
            {
                // Steps down one millivolt at a time until the value is a multiple of 125. For
                // example, 3300 reaches 3250 after 50 steps, while 5000 is kept as it is. Values
                // of 125 or less skip this loop.
                while ((TempInt % 125) != 0)
                {
                    --TempInt;
                }
            }
            
            float TempFloat = (float)TempInt;
            voltage = (TempFloat / 1000f);
            String str = Float.toString(voltage);

            // Float.toString gives text such as "3.25" for 3250 mV.
            setProperty("poweroptions.DefaultPower", str);
            str = Float.toString(Min);
            setProperty("poweroptions.voltagevalue.min", str);
            str = Float.toString(Max);
            setProperty("poweroptions.voltagevalue.max", str);

        }
        catch (Exception e)
        {
        }

        // The instruction trace flag is only written when the mediator is a
        // DefStreamingDataMediator. It is true when the list requested with id 3 is non-null and
        // non-empty; with any other mediator the key is not touched.
        StreamingDataMediatorInterface sdm = assembly.getLookup().lookup(StreamingDataMediatorInterface.class);
        if (sdm instanceof DefStreamingDataMediator)
        {
            DefStreamingDataMediator dsdm = (DefStreamingDataMediator) sdm;
            ArrayList<StreamingDataObject> sdoList = dsdm.getStreamingDataObjectList(3);
            if (sdoList == null || sdoList.isEmpty())
            {
                setProperty("Instructiontrace.is.present", "false");
            }
            else
            {
                setProperty("Instructiontrace.is.present", "true");
            }
        }

        // The clock tab defaults to shown, and only the PIC32 branch below hides it.
        setProperty("hwtoolclock.show.tab", "true");
        
        // PIC32 uses the daytona trace and no instrumented trace. Midrange and Baseline get
        // neither kind. Every other family gets instrumented trace.
        if (family == FamilyDefinitions.Family.PIC32)
        {
            setProperty("daytona.hastrace", "true");
            setProperty("instrumentedtrace.hastrace", "false");
            setProperty("hwtoolclock.show.tab", "false");
        }
        else
        {
            setProperty("daytona.hastrace", "false");
            if ((family == FamilyDefinitions.Family.Midrange)
                    || (family == FamilyDefinitions.Family.Baseline))
            {
                setProperty("instrumentedtrace.hastrace", "false");
            }
            else
            {
                setProperty("instrumentedtrace.hastrace", "true");
            }
        }

        // FRC clock support needs all three: emulation capabilities present, a dsPIC33 or PIC24
        // device, and an engine name other than "icdv5".
        if (emuCaps != null
            && (pic.getFamily() == FamilyDefinitions.Family.DSPIC33 || pic.getFamily() == FamilyDefinitions.Family.PIC24)
            && !emuCaps.getEmulEngineName().equals("icdv5"))
        {
            setProperty("hwtoolclock.supportsfrc", "true");
        }
        else
        {
            setProperty("hwtoolclock.supportsfrc", "false");
        }

        // Written false first so the key always has a value; it turns true only when the
        // capabilities report software breakpoints.
        setProperty("isSWBPSupported", "false");
        if (emuCaps != null && emuCaps.getSoftwareBreakpointsSupported())
        {
            setProperty("isSWBPSupported", "true");
        }
        
        // Only one of the two keys is written in a given run. ITM support sets the trace flag;
        // otherwise the instruction speed display is enabled. Neither key is written false here.
        if ( emuCaps != null && emuCaps.getSupportsItmTrace())
        {
            setProperty("trace.supports.itm", "true");
        }
        else
        {
            setProperty("hwtoolclock.show.instruction.speed", "true");
        }

        // Defaults to false; getIsSimulataneousDebugSupported decides the true case.
        setProperty("isSimultaneousDebugSupported", "false");
        if (getIsSimulataneousDebugSupported(pic))
        {
            setProperty("isSimultaneousDebugSupported", "true");
        }

        //Show erase options in program settings for PIC24 and dsPIC families
        if (family == FamilyDefinitions.Family.PIC24 
                || family == FamilyDefinitions.Family.DSPIC30
                || family == FamilyDefinitions.Family.DSPIC33)
        {
            // PIC24, dsPIC30 and dsPIC33 get both erase options. Other families only get
            // musterase=false, and eraseb4program is left untouched for them.
            setProperty("programoptions.musterase", "true");
            setProperty("programoptions.eraseb4program", "true");
        }
        else
        {
            setProperty("programoptions.musterase", "false");
        }
        
        // Written false first; if hasHighVoltageMCLR throws, the flag stays false.
        setProperty("isHighVoltageMCLRSupported", "false");
        try
        {
            if (pic.hasHighVoltageMCLR())
            {
                setProperty("isHighVoltageMCLRSupported", "true");
            }
        } catch (Exception e){
            
        }
        
        // The secure segment flag needs a CodeGuard mediator in the lookup that reports
        // HasCodeGuard.
        setProperty("hasSecureSegment", "false");
        CodeGuardMediatorInterface CGM = assembly.getLookup().lookup(CodeGuardMediatorInterface.class);
        if (CGM != null)
        {
            if(CGM.HasCodeGuard())
            {
                setProperty("hasSecureSegment", "true");
                
            }
        }
        
        // A non-zero end in the auxiliary code range marks a device with auxiliary flash.
        Pair<Long,Long> range = pic.getAuxCodeRange();
        if (range.second != 0) 
        {
            setProperty("memories.aux.exists", "true");
            int Iters = 0;            
            MemoryModel Mem = (MemoryModel ) assembly.getLookup().lookup(ProgramMemory.class);
            ComponentMemory PgmMem = null;
            ComponentMemory Temp = null;
            // Only the first two component memories are used: the first is taken as main program
            // memory and the second as auxiliary memory. Any further entries are iterated but
            // ignored.
            Iterator<ComponentMemory> MemIter = Mem.GetComponentMemories().iterator();
            while (MemIter.hasNext())
            {
                Iters++;
                Temp = MemIter.next();
                if (Iters == 1)
                {
                    PgmMem = Temp;
                }
                if (Iters == 2)
                {
                    ComponentMemory AuxMem = Temp;
                    xMemTraits.WordTraits PgmTraits = pic.getMemTraits().getCodeWordTraits();
                    // Converts Size(), treated as a byte count, into address units. For example, a
                    // 4-byte word with an address increment of 2 gives 2 bytes per address.
                    long BytesPerAddr = PgmTraits.getWordSize()/PgmTraits.getAddrInc();
                    // Inclusive end address. With base 0 and size 0x1000 bytes at 2 bytes per
                    // address, the result is 0x7ff.
                    long NewEndAddr = PgmMem.BaseAddress() + (PgmMem.Size()/BytesPerAddr) - 1;
                    setProperty("memories.programmemory.end.value","0x"+Long.toHexString(NewEndAddr));
                    
                    long AuxStart = AuxMem.BaseAddress();
                    setProperty("memories.aux.start.value","0x"+Long.toHexString(AuxStart));
                    // Same conversion for the auxiliary block, e.g. base 0x7fc000 and size 0x8000
                    // at 2 bytes per address end at 0x7fffff.
                    long AuxEnd = (AuxMem.BaseAddress())+ (AuxMem.Size()/BytesPerAddr) - 1;
                    setProperty("memories.aux.end.value","0x"+Long.toHexString(AuxEnd));
                }
            }
        }
        else
        {
            setProperty("memories.aux.exists", "false");
        }
        // ARM devices report no calibration memory at this point; other families ask the
        // partition.
        if (pic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT))
        {
            setProperty("memories.calmem.exists","false");

        }
        else
        {
            setProperty("memories.calmem.exists",xmp.hasCalibrationMemory() ? "true" : "false");
        }

        boolean hasUserOTP = xmp.hasUserOTP();

        /*
         * device files have subtle differences:
         * some contain hasUserOTP elements, some contain
         * userIDOTP elements for both UserID and UserOTP, and some
         * have "userids" with a banks="something" for UserIDs and
         * UserOTPs.  To catch all this, this code expects that all device
         * files have at least one definitions for a "userids" region.
         * This first ID is checked if it belongs to bank "userotp".
         */
        if (hasUserOTP == false)
        {
            // The && short-circuits, so the first user ID region is only read when the partition
            // has user IDs. Its OTP flag then stands for the whole device.
            hasUserOTP = xmp.hasUserID() && new Region(xmp.getUserIDRegions().get(0)).isOTP();
        }
        
        setProperty("memories.calmem.exists",xmp.hasCalibrationMemory() ? "true" : "false");
        
        setProperty("memories.userotp.exists",hasUserOTP ? "true" : "false");
        setProperty("memories.configurationmemory.exists",hasConfig() ? "true" : "false");

        setProperty("memories.dataflash.exists", (xmp.hasDataFlashSpace()) ? "true" : "false");
        // Data flash can be preserved whenever it exists, unless program memory is RAM, which is
        // checked next.
        setProperty("memories.canpreserve.dataflash", (xmp.hasDataFlashSpace()) ? "true" : "false");

        if (pgmMemIsRAM)
        {
           setProperty("memories.canpreserve.dataflash", "false");
        }

        if (xmp.hasDataFlashSpace())
        {
            // The range end is exclusive, so one is subtracted. For example, 0x7000 to 0x7100
            // becomes "7000-70ff", with no 0x prefix.
            setProperty("memories.dataflash.default", String.format("%x-%x", xmp.getDataFlashSpaceRange().first, xmp.getDataFlashSpaceRange().second - 1));
        }
        
        // RWW memory exists when the partition's region map has an entry named "RWW".
        setProperty("memories.rww.exists", ((xmp.getIDOntoRegion().get("RWW"))!=null) ? "true" :"false");
        setProperty("memories.eeprom.exists", (eeH.hasEEPROM()) ? "true" : "false");

        // Written empty first, so devices without EEPROM still have the key.
        setProperty("memories.eedata.default", "");

        if (eeH.hasEEPROM())
        {
            // The magic EEData range is used when the memory traits report it; otherwise the plain
            // EEData range is used. Either way the exclusive end is turned inclusive.
            if (eeH.hasEEMagic == true)
            {
                setProperty("memories.eedata.default", String.format("%x-%x", eeH.getMagicEEDataRange().first, eeH.getMagicEEDataRange().second - 1));
            }
            else
            {
                setProperty("memories.eedata.default", String.format("%x-%x", eeH.getEEDataRange().first, eeH.getEEDataRange().second - 1));
            }
        }

        setProperty("memories.flashdata.exists", (xmp.hasFlashData()) ? "true" : "false");
        setProperty("memories.id.exists", xmp.hasUserID() ? "true" : "false");

        // Boot flash is only shown when the device has a boot config and the family does not treat
        // the boot region as ROM.
        if (xmp.hasBootConfig())
        {
            setProperty("memories.bootflash.exists", xmp.hasBootConfig() ? "true" : "false");
            setProperty("memories.show.bootflash", ri4Family.bootRegionIsROM() ? "false" : "true");
        }
        else
        {
            setProperty("memories.show.bootflash", "false");
        }

        // An exception at any step stops the later boundary properties from being written. The
        // earlier ones keep what they were given.
        try
        {
            // The program memory boundary comes from the family-aware helper; the empty string is
            // passed as its last argument.
            long boundary = (new DataBoundaryHelper(ri4Family)).determinePgmMemBoundary(pic, xmp, "");
            setProperty("memories.programmemory.boundary", "0x" + Long.toHexString(boundary));

            boundary = eeH.getBoundary();
            setProperty("memories.eeprom.boundary", "0x" + Long.toHexString(boundary));

            if (xmp.hasDataFlashSpace())
            {
                // The data flash boundary is the data flash word size, written in hex.
                boundary = pic.getMemTraits().getDataFlashWordTraits().getWordSize();
                setProperty("memories.dataflash.boundary", "0x" + Long.toHexString(boundary));
            }

        }
        catch (Exception e)
        {
        }

        if (InDualPanelMode)
        {
            setProperty("memories.configurationmemory2.exists", "true");
            setProperty("memories.programmemory.partition2.exists", "true"); // dual panel with different address ranges
        }
        else
        {
            setProperty("memories.programmemory.partition2.exists", "false"); // not dual panel with different address ranges
            setProperty("memories.configurationmemory2.exists", "false");
        }

        // The instruction range end is exclusive. For example, 0x0 to 0x8000 gives start 0x0, end
        // 0x7fff and the range string "0-7fff".
        Pair<Long, Long> p = xmp.getInstRange();
        setProperty("memories.programmemory.start.value", "0x" + Long.toHexString(p.first));
        setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(p.second - 1));
        setProperty("memories.programmemory.range.string", String.format("%x-%x", p.first, p.second - 1));

        if (InDualPanelMode)
        {
            xMemoryPartition MP = (xMemoryPartition) pic.getIDOntoPartition().get("second");

            p = MP.getInstRange();

            setProperty("memories.programmemory.partition2.start.value", "0x" + Long.toHexString(p.first));
            setProperty("memories.programmemory.partition2.end.value", "0x" + Long.toHexString(p.second - 1));
        }

        // VPP-first is offered only when supportsVPPFirst() is true and the device's Programming
        // node has the attribute text exactly "true". A missing attribute returns null and counts
        // as false.
        String Val = GetNodeAttributeText("/PIC/Programming", "edc:hasvppfirst", pic);
        
        if (supportsVPPFirst() && Val != null && Val.equals("true"))
        {
            setProperty("programoptions.hasvppfirst", "true");
        }
        else
        {
            setProperty("programoptions.hasvppfirst", "false");
        }

        // The default program range comes either from all executable regions, when the provider
        // says so for this device and family, or from one named or first program region.
        AllExcecutableRangesProvider ranges = new AllExcecutableRangesProvider();

        if(ranges.useAllExecutableRegions(DevName, pic.getFamily(), xmp, ri4Family,pgmMemIsRAM))
        {
            xMemoryPartition tempXMP;
            
            if (InDualPanelMode)
            {
                tempXMP = (xMemoryPartition) pic.getIDOntoPartition().get("first");
            }
            else
            {
                // The "only" partition is preferred; the main partition is used when no such entry
                // exists.
                tempXMP = (xMemoryPartition) pic.getIDOntoPartition().get("only");
                
                if (tempXMP == null)
                {
                    tempXMP = pic.getMainPartition();
                }
            }
            
            range = ranges.getMinMaxAddresses(pic, tempXMP, true);   
        }
        else // old style programmable ranges here
        {
            // The family may name a custom program region, depending on whether program memory is
            // RAM; its range comes from HelpfulMethods.
            String PgmName = ri4Family.GetCustomPgmMemRegion(pgmMemIsRAM);
            if ( PgmName != null)
            {
                range = HM.GetCodeRegionRange(xmp,PgmName);
            }
            else // try using the 'first' PGM mem
            {
                range = xmp.getInstRange();
                // A zero end means the main partition has no instruction range, so the "only"
                // partition's range is tried when present.
                if(range.second == 0)
                {
                    xMemoryPartition xmpOnly = (xMemoryPartition) pic.getIDOntoPartition().get("only");
                    if( xmpOnly != null)
                    {
                        range = xmpOnly.getInstRange();
                    }
                }
            }
        }
        
        // Start is inclusive and End is made inclusive. For example, a range of (0x0, 0x2000) is
        // stored as "0-1fff".
        long Start = range.first;
        long End = range.second - 1;
        
        setProperty("memories.programmemory.ranges.default", String.format("%x-%x", Start, End));

        String Temp = Props.getProperty("memories.programmemory.ranges", "");
        
        // The assembly's range is rebuilt when it is empty or only refers back to the
        // default-range key.
        if (Temp.isEmpty() || Temp.contains("programmemory.ranges.default"))
        {
            try
            {
                String StartStr = Props.getProperty("memories.programmemory.start");
                String EndStr = Props.getProperty("memories.programmemory.end");
                // Only a lower-case "0x" prefix is stripped. Parsing validates both values, and on
                // success the stripped strings are stored as given. For example, "0x0" and
                // "0x1FFF" become "0-1FFF".
                StartStr = StartStr.replace("0x", "");
                EndStr = EndStr.replace("0x", "");
                Start = Long.parseLong(StartStr, 16);
                End = Long.parseLong(EndStr, 16);
                Props.setProperty("memories.programmemory.ranges", String.format("%s-%s", StartStr, EndStr));
            }
            catch (Exception Ex)
            {
                // A missing start or end (a null replace throws) or unparsable hex stores the
                // computed default range in hex.
                Props.setProperty("memories.programmemory.ranges", String.format("%x-%x", Start, End));
            }

        }

        // here only one set of preserve ranges regardless of family now
        if (Props.getProperty("programoptions.preserveprogram.ranges", "").isEmpty())
        {
            // The key is checked in the assembly's properties, but the result is written to this
            // object.
            try
            {
                String StartStr = Props.getProperty("programoptions.preserveprogramrange.start");
                String EndStr = Props.getProperty("programoptions.preserveprogramrange.end");

               StartStr = StartStr.replace("0x", "");
               EndStr = EndStr.replace("0x", "");
   
               // For example, start "0x100" and end "0x1ff" give "100-1ff".
               setProperty("programoptions.preserveprogram.ranges", StartStr+"-"+EndStr);
            }
            catch (Exception Ex)
            {
                // just set as empty if there's any issue
                 setProperty("programoptions.preserveprogram.ranges", ""); 
            }
        }

        // Both helpers return "true" or "false" text. The high-voltage helper also writes the
        // pgmentry defaults as a side effect.
        String          SupportsHvp  = GetHighVoltagePGMEntrySupport(pic);
        String          SupportsLvp  = GetLowVoltagePGMEntrySupport(pic);

        setProperty("programoptions.onevoltageoption", "false");

        // A single voltage option is shown when exactly one of the two entry modes is supported.
        if (!SupportsHvp.equals(SupportsLvp))
        {
            setProperty("programoptions.onevoltageoption", "true");
        }

        setProperty("programoptions.haslvp",SupportsLvp);        
        setProperty("programoptions.hashvp",SupportsHvp);

        setProperty("has.risky.configs", "false");

        setProperty("memories.otpconfigs.exists", "false");
        // OTP configs are reported only when a config bits checker exists and says the device has
        // OTP config.
        if(CfgChecks != null)
        {
            if(CfgChecks.getHasOTPConfig())
                setProperty("memories.otpconfigs.exists", "true");
        }
        String projectName = this.getProjectName();
        // The programmer-to-go default name is the project name plus "_ptg", e.g. "blink_ptg".
        setProperty("programmerToGoDefaultImageName", projectName + "_ptg");
        String imageName = Props.getProperty("programmerToGoImageName", projectName + "_ptg");
        // The assembly's chosen image name wins over the default. The path is written back into
        // the assembly's properties with forward slashes.
        Props.setProperty("programmerToGoFilePath",this.getProjectDirectory()+"/"+imageName);
        // The JTAG choice is only written for PIC32 names not starting with "MGC"; nothing is
        // written in other cases.
        if (pic.getFamily().equals(FamilyDefinitions.Family.PIC32) && !DevName.startsWith("MGC") )
        {
            setProperty("needs.jtag.choice", "true");
        }

        
        // Scripting properties and the AVR/ARM flags are applied after everything above, so they
        // can set keys that were written earlier.
        AIceScriptingPropertyHandler AIceProps = new AIceScriptingPropertyHandler(assembly,this);
        AIceProps.SetProperties();
        handleAtmelFamilyConsiderations( pic );
        setProperty("use.smart.programming", "false");
        // Smart programming follows the family's allowEfficiencyImprovements answer and is false
        // otherwise.
        if ( ri4Family.allowEfficiencyImprovements())
        {
            setProperty("use.smart.programming", "true");
        }
    }

    protected String getProjectDirectory()
    {
        // Backslashes become forward slashes so that getProjectName can split on "/".
        return assembly.GetDirectory().replace("\\", "/");
    }
    
    protected String getProjectName()
    {
        String projectName = "";
        try
        {
            String projectPath = this.getProjectDirectory();
            // The split regex matches a literal ".X", and everything from the first ".X" onward is
            // dropped. For example, "C:/work/blink.X" gives "C:/work/blink", and the last segment
            // is "blink". Any exception yields the empty string.
            String[] dirs = projectPath.split("\\.X");
            dirs = dirs[0].split("/");
            projectName = dirs[dirs.length-1];
        }
        catch (Exception ex)
        {
            projectName = "";
        }
        return projectName;
    }
    protected void handleAtmelFamilyConsiderations( xPIC pic )
    {
        // Writes three flags as "true"/"false" text: AVR, ARM, and whether either one applies.
        Boolean isAvr = pic.getFamily().equals(FamilyDefinitions.Family.AVR);
        setProperty("avr.selected", isAvr.toString());
        Boolean isArm = pic.getFamily().equals(FamilyDefinitions.Family.ARM32BIT);
        setProperty("arm.selected", isArm.toString());
        Boolean isAvrOrArm = isAvr | isArm;
        setProperty("arm.or.avr.selected", isAvrOrArm.toString());
    }
    
    /**
     * True when the device shares its power supply and is a slave core, or when it is one of two
     * named FPGA devices.
     */
    protected boolean getIsSimulataneousDebugSupported(xPIC pic)
    {
        boolean retVal = false;
        
        Boolean shares = false;
        if (pic.getPower() != null)
        {
            // The non-short-circuit & calls isSlaveCore even when sharesPowerSupply is false. The
            // check is skipped entirely when getPower() is null.
            shares = (pic.getPower().sharesPowerSupply() & pic.isSlaveCore());
        }
        
        if ((shares != null) && (shares == true))
        {
            retVal = true;
        }
        else if (pic.getName().equals("PIC32CZ8110CA90208S1_FPGA") ||
                 pic.getName().equals("PIC32CK2051GC03144S1_FPGA"))
        {
            retVal = true;
        }
        
        return retVal;
    }
    
    /**
     * True only when devName exactly matches an entry in this fixed list, compared
     * case-sensitively.
     */
    protected boolean getIsSSMDevice(String devName)    
    {
        boolean retVal = false;
        
        ArrayList<String> ssmDevices = new ArrayList<>(Arrays.asList("PIC32MX534F064L", "PIC32MX534F064H",
                "PIC32MX564F064L", "PIC32MX564F064H", "PIC32MX564F128L", "PIC32MX564F128H", 
                "PIC32MX664F064L", "PIC32MX664F064H", "PIC32MX664F128L", "PIC32MX664F128H",
                "PIC32MX675F256L", "PIC32MX675F256H","PIC32MX775F256L", "PIC32MX775F256H", 
                "PIC32MX775F512L", "PIC32MX775F512H","PIC32MX764F128L", "PIC32MX764F128H",
                "PIC32MX320F032H", "PIC32MX320F064H", "PIC32MX320F128H", "PIC32MX340F128H", 
                "PIC32MX340F128L", "PIC32MX340F256H", "PIC32MX340F512H", "PIC32MX320F128L",
                "PIC32MX360F256L", "PIC32MX360F512L", "PIC32MX420F032H", "PIC32MX440F128H",
                "PIC32MX440F256H", "PIC32MX440F512H", "PIC32MX440F128L", "PIC32MX460F256L",
                "PIC32MX460F512L", "PIC32MX575F256L", "PIC32MX575F256H", "PIC32MX575F512L",
                "PIC32MX575F512H", "PIC32MX675F512L", "PIC32MX675F512H", "PIC32MX695F512L",
                "PIC32MX695F512H", "PIC32MX795F512L", "PIC32MX795F512H"));
        
        if(ssmDevices.contains(devName))
        {
            retVal = true;
        }
        
        return retVal;
    }   

    /**
     * Returns a two-element list, with the minimum at index 0 and the maximum at index 1, as
     * setAssembly reads it.
     */
    protected ArrayList<Float> getMinAndMaxVdd()
    {
        xPIC pic = getPic();    
        ArrayList<Float> val = new ArrayList<Float>();
        val.add(pic.getVddMinVoltage());
        val.add(pic.getVddMaxVoltage());
        return val;
    }
    /**
     * Determine if the device supports high voltage programming.
     * @return "true" if supported, "false" otherwise.
     */

    protected String  GetHighVoltagePGMEntrySupport(xPIC pic)
    {
        // If hasHighVoltageMCLR2 returns normally, the result follows its answer. If it throws,
        // the result is "false" and no pgmentry defaults are written.
        String RetVal = "true";
        try
        {
            boolean HasHighVoltage = pic.getPower().hasHighVoltageMCLR2();
            if (!HasHighVoltage)
            {
                RetVal = "false";
                // Without high voltage, the entry default and voltage are both set to low. With
                // high voltage, only the default is set, to high.
                setProperty("programoptions.pgmentry.default", "low");
                setProperty("programoptions.pgmentry.voltage", "low");
            }
            else
            {
                setProperty("programoptions.pgmentry.default", "high");
            }
        }
        catch(Exception Ex) 
        { 
            RetVal = "false"; 
        }
        return RetVal;
    }


    /**
     * Determine if the device supports low voltage programming.
     * @return "true" if supported, "false" otherwise.
     */
    protected String GetLowVoltagePGMEntrySupport(xPIC pic)
    {
        // Any exception from the programming lookup leaves the "false" default.
        String RetVal = "false";
        try
        {
            if (  pic.getProgramming().haslvp2() ) 
            {
                RetVal = "true";
            }
        } 
        catch (Exception e) { }
        
        return RetVal;
    }
    /*
     * Gets the string value text for an attribute of a node from the passed pic.
     * Returns null if the node or the attribute is not found.
     */

    protected String GetNodeAttributeText(String FullNodePath, String Item, PIC pic)
    {
        // Walks the device document to the given path. It returns the attribute's value text, or
        // null when the node, its attribute map or the named attribute is missing.
        String RetStr = null;
        Document doc = pic.getDoc();
        Node node = pic.walk(doc, FullNodePath);
        if (node != null)
        {
            NamedNodeMap NNM = node.getAttributes();
            if (NNM != null)
            {
                node = NNM.getNamedItem(Item);
                if (node != null)
                {
                    RetStr = node.getNodeValue();
                }
            }
        }
        return RetStr;
    }

    /**
     * Scans every Pin under PinList and each VirtualPin inside it, returning true on the first
     * name that equals PinName exactly. A device with no PinList gives false.
     */
    protected boolean HasPin(xPIC pic, String PinName)
    {
        boolean HasPin = false;
        edcDendron edcUtil = new edcDendron();
        Node pinList = pic.first("PinList");
        if (pinList != null)
        {
            Node pin = edcUtil.first(pinList, "Pin");
            while (pin != null)
            {
                String name = null;
                Node virtualPin = edcUtil.first(pin, "VirtualPin");
                while (virtualPin != null)
                {
                    name = edcUtil.get(virtualPin, "name");
                    if (name.equals(PinName))
                    {
                        HasPin = true;
                        return HasPin;
                    }
                    virtualPin = edcUtil.next(virtualPin, "VirtualPin");
                }
                pin = edcUtil.next(pin, "Pin");
            }
        }
        return HasPin;
    }

    /**
     * Overridable hook; returning true here leaves the VPP-first option to the device attribute
     * alone.
     */
    protected boolean supportsVPPFirst()
    {
        return true;
    }

    /**
     * Overridable hook that reports no eFuse memory for any device here.
     */
    protected boolean getHasEfuseMem(xPIC pic)
    {
        return false;
    }

    // collects the EEPROM / Magic EEData ranges and boundary of the device

    class EEPROMHandler
{
        private xPIC pic;

        /**
         * All values are read from the device once, in the constructor, and the getters return
         * that snapshot.
         */
        public EEPROMHandler(xPIC chip)
        {
            pic = chip;
            init();
        }

        public boolean hasEEPROM()
        {
            return hasEE;
        }

        public boolean hasEEDataMagic()
        {
            return hasEEMagic;
        }

        public Pair<Long, Long> getMagicEEDataRange()
        {
            return eeMagicRange;
        }

        public Pair<Long, Long> getEEDataRange()
        {
            return eeDataRange;
        }

        public long getBoundary()
        {
            return boundary;
        }

        public boolean getEEPROMIsDataFlash()
        {
            return eepromIsDataFlash;
        }

        /**
         * Each value is read directly from the device; the empty if blocks leave the read values
         * unchanged.
         */
        private void init()
        {
            hasEE = pic.hasEEData();
            if (!hasEE)
            {
            }

            hasEEMagic = pic.getMemTraits().hasEEDataMagic();
            if (!hasEEMagic)
            {
            }
            eeMagicRange = pic.getMainPartition().getMagicEEDataRange();
            if (eeMagicRange == null)
            {
            }
            eeDataRange = pic.getMainPartition().getEEDataRange();
            if (eeDataRange == null)
            {
            }
            boundary = pic.getEedataLatches();
            if (boundary == 0)
            {
            }
        }
        /**
         * Field initializers run before the constructor body, so init() assigns over these
         * defaults rather than being reset by them.
         */
        boolean hasEE = false;
        boolean hasEEMagic = false;
        Pair<Long, Long> eeMagicRange = null;
        Pair<Long, Long> eeDataRange = null;
        /**
         * getEedataLatches() replaces this value whenever init() completes.
         */
        long boundary = Long.MAX_VALUE;
        boolean eepromIsDataFlash = false;
    }
}
// end RI4ToolRuntimeProperties
