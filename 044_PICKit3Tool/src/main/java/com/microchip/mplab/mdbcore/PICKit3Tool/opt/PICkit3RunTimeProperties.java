/*
 * Publishes device-specific runtime properties as string key/value pairs for the PICkit 3 tool.
 * All of them are computed once in the constructor from the selected device description, plus the
 * config-bit checker and code-guard mediator found through the assembly lookup. The steps run in
 * turn: memory presence flags, program memory start/end/chunk addresses, aux memory, high-voltage
 * MCLR, default power, secure segment, FRC clock support, and erase/LVP programming options, each
 * stored with setProperty. Booleans are written as the strings "true" or "false", and addresses as
 * "0x"-prefixed hex.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.opt.PowerSelections;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class PICkit3RunTimeProperties extends RuntimeProperties {

    /**
     * Device category taken from getPicType during construction.
     */
    RuntimeProperties.PicType type;

    public PICkit3RunTimeProperties(Assembly assembly) {
        super(assembly);

        logger.log(Level.FINEST, "PICkit3RuntimeProperties: being created");

        PowerSelections.SetAssembly(assembly);

        type = getPicType();

        ResourceBundle.getBundle("com/microchip/mplab/mdbcore/PICKit3Tool/PICkit3OutputMsgStrings");

        // May be null; when it is, the LVP option at the end of the constructor is not written at
        // all.
        ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);

        xPIC pic = getPic();
        setProperty("memories.configurationmemory.exists", (hasConfig() ? "true" : "false"));
        // Flash data and EEPROM are reported as exclusive: a device with flash data reports no
        // EEPROM, whatever hasEEPROM would return.
        if (pic.hasFlashData()) {
            setProperty("memories.flashdata.exists", "true");
            setProperty("memories.eeprom.exists", "false");
        } else {
            setProperty("memories.flashdata.exists", "false");
            setProperty("memories.eeprom.exists", (hasEEPROM() ? "true" : "false"));
        }

        setProperty("memories.id.exists", (hasUserID() ? "true" : "false"));
        setProperty("memories.bootflash.exists", (hasBootConfig() ? "true" : "false"));

        // set up word chunks (Boundary) based on which pic we have.
        long boundary = getProgramChunkSize();
        setProperty("memories.programmemory.boundary", "0x" + Long.toHexString(boundary));


        Pair<Long, Long> p = pic.getInstRange();
        setProperty("memories.programmemory.start.value", "0x" + Long.toHexString(p.first));
        // The second element of the instruction range is treated as one past the last address, so
        // a range (0x0, 0x8000) gives an end of 0x7fff.
        setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(p.second - 1));
        // Last address of the first chunk, e.g. start 0x0 with boundary 0x400 gives 0x3ff.
        setProperty("memories.programmemory.boundary.minusone", "0x" + Long.toHexString(p.first + boundary - 1));

        // Store whether Aux is available to the xml system.
        Pair<Long, Long> range = pic.getAuxCodeRange();

        // A nonzero end of the aux code range is taken to mean the device has aux memory.
        if (range.second != 0) {
            // Indicate to the xml that aux memory is available.
            setProperty("memories.aux.exists", "true");

            // adjust program memory end address
            int Iters = 0;
            MemoryModel Mem = assembly.getLookup().lookup(ProgramMemory.class);
            ComponentMemory PgmMem = null, AuxMem, Temp = null;
            xMemTraits.WordTraits PgmTraits;
            long BytesPerAddr;
            long NewEndAddr;

            // Only the first two component memories matter. The end address is recomputed on the
            // second pass from the first component, and with fewer than two components the end
            // from the instruction range stays.
            Iterator<ComponentMemory> MemIter = Mem.GetComponentMemories().iterator();
            while (MemIter.hasNext()) {
                Iters++;
                Temp = MemIter.next(); // Get Memory Object
                if (Iters == 1) {
                    PgmMem = Temp; // Load First Memory object
                }
                if (Iters == 2) {
                    AuxMem = Temp; // Load Second Memory object

                    PgmTraits = pic.getMemTraits().getCodeWordTraits();
                    // Calculate the new region end address by multiplying the size divided
                    // by the number of bytes per address below the end address
                    BytesPerAddr = PgmTraits.getWordSize() / PgmTraits.getAddrInc();
                    // With word size 4 and address increment 2, BytesPerAddr is 2, so a first
                    // component at base 0 with size 0x2000 gives an end of 0xfff.
                    NewEndAddr = PgmMem.BaseAddress() + (PgmMem.Size() / BytesPerAddr) - 1;
                    setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(NewEndAddr));
                }
            }

        } else {
            // Indicate that the xml that aux is not available.
            setProperty("memories.aux.exists", "false");
        }


        setProperty("isHighVoltageMCLRSupported", "false");
        if (pic.hasHighVoltageMCLR()) {
            setProperty("isHighVoltageMCLRSupported", "true");
        }

        float voltage = pic.getVddDefaultVoltage();
        // The default Vdd is handled as whole millivolts in an int, so the rounding below works on
        // exact integers.
        int TempInt = (int) (voltage * 1000);

        // Round the default voltage (in mV) down to a multiple of 125.
        if (TempInt > 125) {
            while (TempInt % 125 != 0) {
                TempInt--;
            }
        }
        float TempFloat = TempInt;

        voltage = TempFloat / 1000;

        String voltageString = Float.toString(voltage);
        setProperty("poweroptions.DefaultPower", voltageString);
        setProperty("hasSecureSegment", "false");

        CodeGuardMediatorInterface CGM = assembly.getLookup().lookup(CodeGuardMediatorInterface.class);

        // Without a code-guard mediator in the lookup, the device is reported as having no secure
        // segment.
        if ((CGM != null) && CGM.HasCodeGuard()) {
            setProperty("hasSecureSegment", "true");
        }

        if ((pic.getFamily() == FamilyDefinitions.Family.DSPIC33) || (pic.getFamily() == FamilyDefinitions.Family.PIC24)) {
            setProperty("hwtoolclock.supportsfrc", "true");
        } else {
            setProperty("hwtoolclock.supportsfrc", "false");
        }

        FamilyDefinitions.Family family = pic.getFamily();

        /**
         * *
         * It is implicit that MUSTERASE() < ERASEB4PROGRAM()
         */
        if ((family == FamilyDefinitions.Family.PIC24) || (family == FamilyDefinitions.Family.DSPIC30) || (family == FamilyDefinitions.Family.DSPIC33)) {
            setProperty("programoptions.musterase", "true");
            setProperty("programoptions.eraseb4program", "true");
        } else {
            setProperty("programoptions.musterase", "false");
        }
        if (CfgChecks != null) {
            // 103: LVP configuration field
            if (CfgChecks.HasField(103) && (pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh)) {
                setProperty("programoptions.haslvp", "true");
            } else {
                setProperty("programoptions.haslvp", "false");
            }
        }

    }
}
