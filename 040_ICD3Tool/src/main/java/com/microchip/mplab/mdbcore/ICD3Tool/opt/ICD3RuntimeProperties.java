package com.microchip.mplab.mdbcore.ICD3Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.opt.PowerSelections;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.logging.Level;

public class ICD3RuntimeProperties extends RuntimeProperties {
    RuntimeProperties.PicType type;

    @Override
    public void setAssembly(Assembly assembly) {
        super.setAssembly(assembly);   // Do normal processing of setAssembly(assembly)

        logger.log(Level.FINEST, "RealICERuntimeProperties: being created");

        PowerSelections.SetAssembly(assembly);

        //----------------------------------------------------------------------
        // Do properties specific to the PIC selected in the assembly.
        //----------------------------------------------------------------------

        // "Trace works on this device"
        type = getPicType();
        ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);

        if (type.equals(PicType.PIC32)) {
                setProperty("daytona.hastrace", "true");
                setProperty("instrumentedtrace.hastrace", "false"); // PIC32 does not have instrumented trace
        } else {
            setProperty("daytona.hastrace", "false");
            if (type.equals(PicType.MIDRANGE) || type.equals(PicType.BASELINE)) {
                // Midrange and baseline chips do not support Instrumented Trace
                setProperty("instrumentedtrace.hastrace", "false");
            } else {
                setProperty("instrumentedtrace.hastrace", "true");

            }
        }


        xPIC pic;
        Pair<Long, Long> p;
        setProperty("memories.configurationmemory.exists", (hasConfig() ? "true" : "false"));
        setProperty("memories.eeprom.exists", (hasEEPROM() ? "true" : "false"));
        setProperty("memories.id.exists", (hasUserID() ? "true" : "false"));
        setProperty("memories.bootflash.exists", (hasBootConfig() ? "true" : "false"));

        long boundary = getProgramChunkSize();
        setProperty("memories.programmemory.boundary", "0x" + Long.toHexString(boundary));

        pic = getPic();
        p = pic.getInstRange();
        setProperty("memories.programmemory.start.value", ("0x" + Long.toHexString(p.first)));
        // The instruction range end is exclusive, so the displayed end is the last valid address.
        // boundary.minusone is the last address of the first chunk, e.g. start 0 and chunk 0x800
        // gives 0x7ff.
        setProperty("memories.programmemory.end.value", ("0x" + Long.toHexString(p.second - 1))); // -1 because it displays end exclusive
        setProperty("memories.programmemory.boundary.minusone", ("0x" + Long.toHexString(p.first + boundary - 1)));


        //add hints if software breakpoints not supported
        ControlPointMediator cpm = assembly.getLookup().lookup(ControlPointMediator.class);
        setProperty("isSWBPSupported", "false");
        // cpm is dereferenced without a null check, so ControlPointMediator must be present in the
        // assembly lookup.
        if (cpm.getEmulationCapabilities().getSoftwareBreakpointsSupported()) {
            setProperty("isSWBPSupported", "true");
        }

        //add hints if HighVoltage MCLR supported
        setProperty("isHighVoltageMCLRSupported", "false");
        if (pic.hasHighVoltageMCLR()) {
            setProperty("isHighVoltageMCLRSupported", "true");
        }

        //----------------------------------------------------------------------
        // Provide PIC voltage values and maybe other runtime specified property
        //----------------------------------------------------------------------

        float voltage = pic.getVddDefaultVoltage();
        // Converts the voltage to millivolts and rounds down to a multiple of 125, e.g. 3.3V gives
        // 3300, then 3250, then 3.25. Values of 125mV or less are kept as they are.
        int TempInt = (int) (voltage * 1000);
        float TempFloat;

        if (TempInt > 125) // Round down to a multiple of 0.125V, unless below that
        {
            while (TempInt % 125 != 0) {
                TempInt--;
            }
        }

        TempFloat = TempInt;
        TempFloat /= 1000;
        voltage = TempFloat;

        String str = Float.toString(voltage);
        setProperty("poweroptions.DefaultPower", str);

        //----------------------------------------------------------------------
        // Set code guard has secure segment. The hint is false by default,
        // indicating that we should not show the Secure segment options.
        //----------------------------------------------------------------------
        setProperty("hasSecureSegment", "false");
        CodeGuardMediatorInterface CGM = assembly.getLookup().lookup(CodeGuardMediatorInterface.class);
        if (CGM != null && CGM.HasCodeGuard()) {
            setProperty("hasSecureSegment", "true");
        }

        //----------------------------------------------------------------------
        // Set hint to disable FRC powersource for non DSPIC33/PIC24 devices.
        //----------------------------------------------------------------------
        if (pic.getFamily() == FamilyDefinitions.Family.DSPIC33 || pic.getFamily() == FamilyDefinitions.Family.PIC24) {
            setProperty("hwtoolclock.supportsfrc", "true");
        } else {
            setProperty("hwtoolclock.supportsfrc", "false");
        }


        //----------------------------------------------------------------------
        // Set hint on if the mass erase option is available.
        // Mass Erase Option should only show up for PIC24, DSPIC30, DSPIC33
        //----------------------------------------------------------------------
        FamilyDefinitions.Family family = pic.getFamily();
        if (family == FamilyDefinitions.Family.PIC24 || family == FamilyDefinitions.Family.DSPIC30 || family == FamilyDefinitions.Family.DSPIC33) {
            setProperty("programoptions.musterase", "true");
            setProperty("programoptions.eraseb4program", "true"); // mass erase by default
        } else {
            setProperty("programoptions.musterase", "false");
        }

        //----------------------------------------------------------------------
        // Set hint on if the LVP option is available.
        // LVP checkbox should only show for enhanced midrange devices that have the Field.
        //----------------------------------------------------------------------
        if (CfgChecks != null) {
            // haslvp is left unset when no ConfigBitsCheckerInterface is present.
            if (CfgChecks.HasField(0x67) && pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh) {
                setProperty("programoptions.haslvp", "true");
            } else {
                setProperty("programoptions.haslvp", "false");
            }
        }

    }
}
