/*
 * Derives the debugger's runtime option properties from the selected device once an assembly is
 * set. These cover trace support by device type, which memories exist, program and auxiliary
 * address ranges, breakpoint and clock capabilities, default power, and erase, LVP and Vpp-first
 * options. Each value is stored as a string through setProperty. GetNodeAttributeText reads one
 * attribute from the device's XML document and supplies the Vpp-first option.
 */
package com.microchip.mplab.mdbcore.ICD3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.opt.PowerSelections;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Iterator;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ICD3RuntimeProperties extends RuntimeProperties {
    
    /**
     * Device type cached when the assembly is set; it selects the trace properties.
     */
    PicType type;
    

    public ICD3RuntimeProperties() {
        super();
    }
    
    /**
     * Calls super first, then fills the properties from the assembly's device and lookups; the
     * mediator, config-bit checker and CodeGuard lookups may be absent and are null-checked before
     * use.
     */
    @Override
    public void setAssembly(Assembly assembly){
        super.setAssembly(assembly);
        logger.log(Level.FINEST, "RealICERuntimeProperties: being created");
        PowerSelections.SetAssembly(assembly);
        type = getPicType();

        ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
        String DevName = assembly.GetDeviceName();

        // collect properties that might change according to the pic
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        // Stays null without a ControlPointMediator, and the breakpoint and FRC checks below then
        // report false.
        EmulationCapabilities emuCaps = null;
        if(cpm != null){
            //check for null; we need emul caps in this class
            emuCaps = cpm.getEmulationCapabilities();
        }

        // Only PIC32 reports hardware trace; every other type offers instrumented trace except
        // midrange and baseline.
        if (type.equals(PicType.PIC32)) {
            setProperty("daytona.hastrace", "true");
            setProperty("instrumentedtrace.hastrace", "false");
        }
        else {
            setProperty("daytona.hastrace", "false");
            if(type.equals(PicType.MIDRANGE) || type.equals(PicType.BASELINE)) {
                setProperty("instrumentedtrace.hastrace", "false");
            } else {
                setProperty("instrumentedtrace.hastrace", "true");
            }
        }
        xPIC pic = getPic();

        setProperty("memories.configurationmemory.exists", hasConfig()?"true":"false");

        setProperty("memories.calmem.exists", pic.hasCalibrationMemory()?"true":"false");
        xMemoryPartition xmp = pic.getMainPartition();

        // When the main partition has data-flash space, EEPROM is reported absent.
        if (xmp != null && xmp.hasDataFlashSpace()) {
            setProperty("memories.dataflash.exists", "true");
            setProperty("memories.eeprom.exists", "false");
        } else {
            setProperty("memories.dataflash.exists", "false");
            setProperty("memories.eeprom.exists", hasEEPROM() ? "true" : "false");
        }

        // Flash data likewise turns EEPROM off; this block writes memories.eeprom.exists a second
        // time.
        if(pic.hasFlashData())
        {
            setProperty("memories.flashdata.exists","true");
            setProperty("memories.eeprom.exists","false");
        } else {
            setProperty("memories.flashdata.exists","false");
            setProperty("memories.eeprom.exists", hasEEPROM()?"true":"false");
        }
        setProperty("memories.id.exists", hasUserID()?"true":"false");

        setProperty("memories.userotp.exists", (xmp != null && xmp.hasUserOTP())?"true":"false");
        setProperty("memories.bootflash.exists", hasBootConfig()?"true":"false");

        // program memory specific values
        long boundary = getProgramChunkSize();
        setProperty("memories.programmemory.boundary","0x"+Long.toHexString(boundary));
        // The instruction range is used as half-open, so end.value is second minus 1; e.g. range
        // (0x0, 0x8000) with boundary 0x800 gives end 0x7fff and boundary.minusone 0x7ff, the last
        // address of the first chunk.
        Pair<Long,Long> p = pic.getInstRange();
        setProperty("memories.programmemory.start.value","0x"+Long.toHexString(p.first));
        setProperty("memories.programmemory.end.value","0x"+Long.toHexString(p.second-1));
        setProperty("memories.programmemory.boundary.minusone","0x"+Long.toHexString(p.first+boundary-1));  //for autolimiting values

        Pair<Long,Long> range = pic.getAuxCodeRange();

        // A non-zero upper bound of the auxiliary code range marks auxiliary memory, and the
        // program memory end is then recomputed from the component memories.
        if (range.second != 0) {
            setProperty("memories.aux.exists","true");

            int Iters = 0;
            MemoryModel Mem = assembly.getLookup().lookup(ProgramMemory.class);
            ComponentMemory PgmMem = null;
            ComponentMemory Temp = null;
            // Relies on the list order: first entry program memory, second auxiliary; further
            // entries are ignored.
            Iterator<ComponentMemory> MemIter = Mem.GetComponentMemories().iterator();

            // The first component memory is program memory, the second is auxiliary memory
            while (MemIter.hasNext())
            {
                Iters++;
                Temp = MemIter.next();
                if (Iters == 1) PgmMem = Temp;
                if (Iters == 2) {
                    ComponentMemory AuxMem = Temp;
                    xMemTraits.WordTraits PgmTraits = pic.getMemTraits().getCodeWordTraits();

                    // Change the reported end program memory space to the number of bytes in the memory
                    long BytesPerAddr = PgmTraits.getWordSize() / PgmTraits.getAddrInc();
                    // Component sizes are in bytes, so they are divided by bytes per address; e.g.
                    // a 4-byte code word with address increment 2 gives 2, and a 0x30000-byte
                    // memory at base 0 ends at 0x17fff.
                    long NewEndAddr = PgmMem.BaseAddress() + (PgmMem.Size() / BytesPerAddr) - 1;
                    setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(NewEndAddr));
                    long AuxStart = AuxMem.BaseAddress();
                    setProperty("memories.aux.start.value", "0x" + Long.toHexString(AuxStart));
                    long AuxEnd = AuxMem.BaseAddress() + (AuxMem.Size() / BytesPerAddr) - 1;
                    setProperty("memories.aux.end.value", "0x" + Long.toHexString(AuxEnd));
                }
            }
        } else {
            setProperty("memories.aux.exists","false");
        }

        // Defaults to false; only emulation capabilities that allow software breakpoints turn it
        // on.
        setProperty("isSWBPSupported","false");
        // set if software breakpoints are supported
        if(emuCaps != null && emuCaps.getSoftwareBreakpointsSupported()){
            setProperty("isSWBPSupported","true");
        }

        setProperty("isHighVoltageMCLRSupported","false");
        if (pic.hasHighVoltageMCLR())
            setProperty("isHighVoltageMCLRSupported", "true");
        // round the default power down to a multiple of 125 mV
        float voltage = pic.getVddDefaultVoltage();
        // Rounds the default Vdd down to a multiple of 125 mV one millivolt at a time; e.g. 3300
        // mV drops to 3250 mV and is written as "3.25". Values of 125 mV or less are left as they
        // are.
        int TempInt = (int)(voltage*1000);
        final int Step = 125;
        if (TempInt > Step) {
            while ((TempInt % Step) != 0) TempInt--;
        }
        float TempFloat = TempInt;
        voltage = TempFloat/1000;                   //Change to a floating point voltage
        String voltageText = Float.toString(voltage);

        setProperty("poweroptions.DefaultPower",voltageText);
        setProperty("hasSecureSegment", "false");

        CodeGuardMediatorInterface CGM = assembly.getLookup().lookup(CodeGuardMediatorInterface.class);
        // Reported only when a CodeGuard mediator exists and says the part has CodeGuard.
        if ((CGM != null) && CGM.HasCodeGuard()) {
            setProperty("hasSecureSegment", "true");
        }

        // set if debugger can supply frc
        if(emuCaps != null &&
                (pic.getFamily() == FamilyDefinitions.Family.DSPIC33||
                 pic.getFamily() == FamilyDefinitions.Family.PIC24) &&
                 (!emuCaps.getEmulEngineName().equals("icdv5")) ){
            // FRC is offered for PIC24 and dsPIC33 parts unless the emulation engine is named
            // icdv5.
            setProperty("hwtoolclock.supportsfrc", "true");
        }else{
            setProperty("hwtoolclock.supportsfrc", "false");
        }

        // set if debugger needs to erase everything at once
        // when programming flash
        FamilyDefinitions.Family family = pic.getFamily();
        // These families also force erase-before-program on; other families leave that option
        // unset here.
        if ( family == FamilyDefinitions.Family.PIC24||family == FamilyDefinitions.Family.DSPIC30||family == FamilyDefinitions.Family.DSPIC33 ){
            setProperty("programoptions.musterase", "true");
            setProperty("programoptions.eraseb4program", "true");
        }else{
            setProperty("programoptions.musterase", "false");
        }

        // set if the debugger can support LVP
        if (CfgChecks != null && CfgChecks.HasField(0x67)) {      // See if the part has LVP capabilities
            // Reached only when the config-bit checker exists and has the LVP field; otherwise
            // haslvp is not set here. Other subfamilies get LVP only for the listed K50 name
            // fragments.
            if (pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh)                          // Midrange enhanced devices always support LVP
                setProperty("programoptions.haslvp", "true");
            else {
                if (DevName.contains("45K50") || DevName.contains("25K50") || DevName.contains("24K50"))      // these K50 devices support LVP
                    setProperty("programoptions.haslvp", "true");
                else
                    setProperty("programoptions.haslvp", "false");
            }
        }

         // set if the VppFirst option should be set.
        String Val = GetNodeAttributeText("/PIC/Programming", "edc:hasvppfirst", pic);
        // A missing node or attribute gives null and counts as false; only the exact text "true"
        // enables Vpp-first.
        if (Val != null && Val.equals("true"))
            setProperty("programoptions.hasvppfirst", "true");
        else
            setProperty("programoptions.hasvppfirst", "false");
    }
    
    /**
     * Retrieves the supplied Item node attribute text, using the supplied FullNodePath into the pic variable.
     *
     *  pic - ThePIC from which to retrieve the node
     * FullNodePath - The Path and Node name to retrieve from the pic Document
     *  item - The name of the attribute to retrieve
     *
     * @return  The text value retrieved, or null if the node or attribute is missing
     */
    protected String GetNodeAttributeText(String FullNodePath, String Item, PIC pic)
    {
        String RetStr = null;
        Document doc = pic.getDoc();
        Node node = pic.walk(doc, FullNodePath);

        // When walk finds no node the method returns null without reading attributes.
        if (node != null)
        {
            NamedNodeMap NNM = node.getAttributes();
            if (NNM != null) {
                // node is reused to hold the attribute node, whose value is the returned text.
                node = NNM.getNamedItem(Item);
                if (node != null) {
                    RetStr = node.getNodeValue();
                }
            }
        }

        return RetStr;
    }
        
    
    
}
