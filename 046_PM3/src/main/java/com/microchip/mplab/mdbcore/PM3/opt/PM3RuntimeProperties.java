/*
 * Publishes device capabilities for the selected assembly as string runtime properties. The values
 * come from the assembly's PIC description and its program-memory model: which memories exist, the
 * program and auxiliary address ranges, the Vdd/Vpp voltages, and the family-dependent erase and
 * low-voltage-programming options. Each value is written with setProperty as a string, with
 * booleans as "true"/"false" and addresses as hex with a "0x" prefix. Everything is computed once
 * inside setAssembly, so the properties reflect whichever assembly was set last.
 */
package com.microchip.mplab.mdbcore.PM3.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Iterator;
import java.util.logging.Level;

public class PM3RuntimeProperties extends RuntimeProperties {
    
    /**
     * Filled from getPicType() during setAssembly and null before the first call.
     */
    PicType type;
    
    @Override
    public void setAssembly(Assembly assembly) {
        super.setAssembly(assembly);
        logger.log(Level.FINEST,"Pm3RuntimeProperties: being created");
        PowerSelections.SetAssembly(assembly);
        VppSelections.SetAssembly(assembly);
        type = getPicType();
        // May be null when the assembly's lookup has no config-bits checker, in which case the
        // low-voltage-programming property below is left unset.
        ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);
        setProperty("memories.configurationmemory.exists", this.hasConfig()?"true":"false");
        xPIC pic = this.getPic();
       // Devices with data flash have no EEPROM
       xMemoryPartition xmp = pic.getMainPartition();
       // Data flash is detected either from the PIC itself or from its main partition, which may
       // be null; when either reports it, EEPROM is forced to "false" regardless of hasEEPROM().
       if (pic.hasFlashData() || (xmp !=null && xmp.hasDataFlashSpace())) {
           setProperty("memories.flashdata.exists", "true");
           setProperty("memories.eeprom.exists", "false");
       } else {
           setProperty("memories.flashdata.exists", "false");
           setProperty("memories.eeprom.exists", this.hasEEPROM()?"true":"false");
       }
       setProperty("memories.id.exists", this.hasUserID()?"true":"false");
       setProperty("memories.bootflash.exists", this.hasBootConfig()?"true":"false");
       setProperty("memories.calmem.exists", this.hasCALMEM()?"true":"false");
 
        long boundary = getProgramChunkSize();

        setProperty("memories.programmemory.boundary", "0x"+ Long.toHexString(boundary));
        Pair<Long, Long> p = pic.getInstRange();
        setProperty("memories.programmemory.start.value", "0x"+ Long.toHexString(p.first));
        // The instruction range's second value is treated as exclusive, so for a range of (0x0,
        // 0x8000) the end written is 0x7fff.
        setProperty("memories.programmemory.end.value", "0x"+ Long.toHexString(p.second-1L));
        // Last address of the first programming chunk, e.g. start 0x0 with a boundary of 0x800
        // gives 0x7ff.
        setProperty("memories.programmemory.boundary.minusone", "0x"+ Long.toHexString(p.first + boundary -1L));
        
        Pair<Long, Long> range = pic.getAuxCodeRange();
        // An auxiliary code range whose end is zero is taken to mean the device has no auxiliary
        // memory.
        if (range.second != 0) {
            setProperty("memories.aux.exists", "true");
            int Iters = 0;
            MemoryModel Mem = assembly.getLookup().lookup(ProgramMemory.class);
            ComponentMemory PgmMem = null;
            ComponentMemory Temp = null;
            Iterator MemIter = Mem.GetComponentMemories().iterator();
            // First component is main program memory, second is auxiliary memory
            while (MemIter.hasNext()) {
                Iters ++;
                Temp = (ComponentMemory)MemIter.next();
                if (Iters == 1) {
                    PgmMem = Temp;
                }
                if (Iters == 2) {
                    ComponentMemory AuxMem = Temp;
                    xMemTraits.WordTraits  PgmTraits = pic.getMemTraits().getCodeWordTraits();
                    // Converts byte sizes into address units; for example, a 4-byte code word with
                    // an address increment of 2 gives 2 bytes per address.
                    long BytesPerAddr = PgmTraits.getWordSize() / PgmTraits.getAddrInc();
                    // Replaces the end value set from the instruction range; for example, base 0x0
                    // and a size of 0x10000 bytes at 2 bytes per address give 0x7fff.
                    long NewEndAddr =  PgmMem.BaseAddress() + (PgmMem.Size() / BytesPerAddr) - 1L;
                    setProperty("memories.programmemory.end.value", "0x"+ Long.toHexString(NewEndAddr));
                    long AuxStart = AuxMem.BaseAddress();
                    setProperty("memories.aux.start.value", "0x"+ Long.toHexString(AuxStart));
                    long AuxEnd = AuxMem.BaseAddress() +  (AuxMem.Size() / BytesPerAddr) - 1L;
                    setProperty("memories.aux.end.value", "0x"+ Long.toHexString(AuxEnd));
                }
            }
        } else {
            setProperty("memories.aux.exists", "false");
        }
        
        float MaxVoltage = pic.getVddMaxVoltage();
        float MinVoltage = pic.getVddMinVoltage();
        float NominalVoltage = pic.getVddDefaultVoltage(); 
        // The application voltage starts out equal to the nominal default Vdd.
        float AppVoltage = pic.getVddDefaultVoltage(); 
        float VppVoltage = pic.getVppDefaultVoltage(); 
        
        setProperty("poweroptions.vddmin.value", Float.toString(MinVoltage));
        setProperty("poweroptions.vddmax.value", Float.toString(MaxVoltage));
        setProperty("poweroptions.vddnom.value", Float.toString(NominalVoltage));
        setProperty("poweroptions.vddapp.value", Float.toString(AppVoltage));
        setProperty("poweroptions.vpp.value", Float.toString(VppVoltage));

        // Written as "false" first, so the property always exists and is only overwritten when the
        // PIC reports high-voltage MCLR.
        setProperty("isHighVoltageMCLRSupported","false");
        if (pic.hasHighVoltageMCLR()) {
            setProperty("isHighVoltageMCLRSupported","true");
        }
        
        FamilyDefinitions.Family family = pic.getFamily();
        
        // For PIC24 and dsPIC30/33 a chip erase is required and erase-before-program is enabled;
        // other families only get musterase set to "false", so eraseb4program keeps whatever value
        // it had.
        if ((family == FamilyDefinitions.Family.PIC24) || (family == FamilyDefinitions.Family.DSPIC30) || (family == FamilyDefinitions.Family.DSPIC33)) {
            setProperty("programoptions.musterase", "true");
            setProperty("programoptions.eraseb4program", "true");
        } else {
            setProperty("programoptions.musterase", "false");
        }
        if (CfgChecks != null) {
            // LVP is reported only when the checker has field 103 and the subfamily is not PIC18K.
            if (CfgChecks.HasField(103)  && (pic.getSubFamily() != FamilyDefinitions.SubFamily.PIC18K)) {
                setProperty("programoptions.haslvp", "true");
            } else {
                setProperty("programoptions.haslvp", "false");
            }
        }

    }
}
