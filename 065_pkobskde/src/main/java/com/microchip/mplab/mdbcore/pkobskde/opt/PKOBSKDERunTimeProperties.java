/*
 * Fills the runtime property table for the device when setAssembly runs, reading the device
 * description (xPIC and its main partition), the config-bits and code-guard services in the
 * assembly's Lookup, and the saved tool Properties. Results are written as strings through
 * setProperty, with hex values in lower case and an 0x prefix; a later write to a key replaces an
 * earlier one, so statement order matters.
 */
package com.microchip.mplab.mdbcore.pkobskde.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.CodeGuardMediator.CodeGuardMediatorInterface;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigBitsCheckerInterface;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.opt.PowerSelections;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;

public class PKOBSKDERunTimeProperties extends RuntimeProperties {
	
    PicType type;
    
    @Override
    public void setAssembly(Assembly assembly) {
        super.setAssembly(assembly);
        logger.log(Level.FINEST, "PICkit3RuntimeProperties: being created");
        PowerSelections.SetAssembly(assembly);
        type = getPicType();
        ResourceBundle.getBundle("com/microchip/mplab/mdbcore/PICKit3Tool/PICkit3OutputMsgStrings");

        ConfigBitsCheckerInterface CfgChecks = assembly.getLookup().lookup(ConfigBitsCheckerInterface.class);

        xPIC pic = getPic(); 
        
        Properties Props = assembly.GetToolProperties();
        
        // These flags come from inherited helpers; memories.eeprom.exists is written again just
        // below, so its final value depends on the data flash test.
        setProperty("memories.configurationmemory.exists", hasConfig() ? "true" : "false");
        setProperty("memories.eeprom.exists", hasEEPROM() ? "true" : "false");
        setProperty("memories.id.exists", hasUserID() ? "true" : "false");
        setProperty("memories.bootflash.exists", hasBootConfig() ? "true" : "false");

        xMemoryPartition xmp = pic.getMainPartition();
        // Data flash and EEPROM are treated as exclusive: a device with data flash space reports
        // no EEPROM even if hasEEPROM is true.
        if ((xmp != null) && xmp.hasDataFlashSpace()) {
            setProperty("memories.dataflash.exists", "true");
            setProperty("memories.eeprom.exists", "false");
        } else {
            setProperty("memories.dataflash.exists", "false");
            setProperty("memories.eeprom.exists", hasEEPROM() ? "true" : "false");
        }

        setProperty("memories.userid.exists", xmp.hasUserOTP() ? "true" : "false");

        // boundary is reused for the EEPROM latch and data flash sizes; the program chunk size is
        // kept in programBoundary, which feeds boundary.minusone below.
        long boundary = getProgramChunkSize();
        final long programBoundary = boundary;
        setProperty("memories.programmemory.boundary", "0x" +  Long.toHexString(boundary)); 
        
        // Each boundary key is written only when its memory exists; for an absent memory this
        // method writes no value for it.
        if (xmp.hasEEData()) {
            boundary = pic.getEedataLatches();
            setProperty("memories.eeprom.boundary", "0x" + Long.toHexString(boundary));
        }
        if (xmp.hasDataFlashSpace()){
            boundary = pic.getMemTraits().getDataFlashWordTraits().getWordSize();
            setProperty("memories.dataflash.boundary", "0x" + Long.toHexString(boundary));
        }

        Pair<Long, Long> p = pic.getInstRange();

        setProperty("memories.programmemory.start.value", "0x" + Long.toHexString(p.first));
        // getInstRange gives an exclusive end, so one is subtracted; for a range of 0 to 0x8000
        // the stored values are 0x0 and 0x7fff.
        setProperty("memories.programmemory.end.value", "0x" + Long.toHexString(p.second - 1));
        // Last address of the first program chunk: with a start of 0 and a chunk of 0x40 this is
        // 0x3f.
        setProperty("memories.programmemory.boundary.minusone", "0x" + Long.toHexString(p.first + programBoundary - 1));

        Pair<Long, Long> range = pic.getAuxCodeRange();

        if (range.second != 0) {
            setProperty("memories.aux.exists", "true");
        } else {
            setProperty("memories.aux.exists", "false");
        }

        setProperty("isHighVoltageMCLRSupported", "false");
        if (pic.hasHighVoltageMCLR()) {
            setProperty("isHighVoltageMCLRSupported", "true");        
        }

        float voltage = pic.getVddDefaultVoltage();
        
        // Works in integer millivolts: 3.3 V becomes 3300, which the loop lowers one at a time to
        // 3250, so 3.25 is stored; values of 125 mV or less skip the loop.
        int TempInt = (int)(voltage * 1000);
		// round down to the closest 125mV step
		if (TempInt > 125) {
			while ((TempInt % 125) != 0) TempInt -= 1;
		}
        float TempFloat = (float)TempInt;
        voltage = TempFloat / 1000;
        setProperty("poweroptions.DefaultPower", Float.toString(voltage));

        setProperty("hasSecureSegment", "false");
        CodeGuardMediatorInterface CGM  = assembly.getLookup().lookup(CodeGuardMediatorInterface.class);
        if ((CGM != null) && CGM.HasCodeGuard()) {
            setProperty("hasSecureSegment", "true");
        }

        // FRC clock support is reported only for DSPIC33 and PIC24 family devices.
        if (pic.getFamily() == FamilyDefinitions.Family.DSPIC33 || pic.getFamily() == FamilyDefinitions.Family.PIC24) {
            setProperty("hwtoolclock.supportsfrc", "true");
        } else {
            setProperty("hwtoolclock.supportsfrc", "false");
        }
        
        // Without a config-bits checker neither LVP key is written, and programoptions.mustuselvp
        // is never set to false here; the condition matches the one PKOBSKDEData uses to force
        // UseLVP.
        if (CfgChecks != null) {
            if  (CfgChecks.HasField(103) && (pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh)) {
                setProperty("programoptions.haslvp", "true");
                setProperty("programoptions.mustuselvp", "true");
            } else {
                setProperty("programoptions.haslvp", "false");
            }
        }

        // A saved range string wins; otherwise one is built from the saved start and end. Parsing
        // both as hex only checks them: a missing key throws NullPointerException and bad hex
        // throws NumberFormatException, and either falls back to the partition's whole instruction
        // range, so 0 to 0x8000 gives "0-7fff".
        if (Props.getProperty("memories.programmemory.ranges", "").isEmpty()) {
            long Start, End;
            try {
                String StartStr = Props.getProperty("memories.programmemory.start");
                String EndStr = Props.getProperty("memories.programmemory.end");
                StartStr = StartStr.replace("0x", "");
                EndStr = EndStr.replace("0x", "");
                Start = Long.parseLong(StartStr, 16);
                End =  Long.parseLong(EndStr, 16);
                // The saved strings are stored with 0x removed and in their original case, not the
                // parsed numbers.
                setProperty("memories.programmemory.ranges", String.format("%s-%s", StartStr, EndStr));
            } catch (Exception Ex) {
                Start = (long) pic.getMainPartition().getInstRange().first;
                End = (long) pic.getMainPartition().getInstRange().second - 1;
                setProperty("memories.programmemory.ranges", String.format("%x-%x", Start, End));
            }
        }

        // The instruction RAM range is only filled for devices with SPI flash, using the same
        // parse-then-fallback steps; the fallback still uses the main program instruction range.
        if (pic.getMainPartition().hasSPIFlashMemory()) {
            if (Props.getProperty("memories.instruction.ram.ranges", "").isEmpty()) {
                long Start, End;
                try {
                    String StartStr = Props.getProperty("memories.instruction.ram.start.value");
                    String EndStr = Props.getProperty("memories.instruction.ram.end.value");
                    StartStr = StartStr.replace("0x", "");
                    EndStr = EndStr.replace("0x", "");
                    Start = Long.parseLong(StartStr, 16);
                    End =  Long.parseLong(EndStr, 16);
                    setProperty("memories.instruction.ram.ranges", String.format("%s-%s", StartStr, EndStr));
                } catch (Exception Ex) {
                    Start = (long) pic.getMainPartition().getInstRange().first;
                    End = (long) pic.getMainPartition().getInstRange().second - 1;
                    setProperty("memories.instruction.ram.ranges", String.format("%x-%x", Start, End));
                }
            }
        }
        
        // The preserve range is copied without parsing; if either saved key is missing, the range
        // becomes the empty string.
        if (Props.getProperty("programoptions.preserveprogram.ranges", "").isEmpty()) {
            try {
                String StartStr = Props.getProperty("programoptions.preserveprogramrange.start");
                String EndStr = Props.getProperty("programoptions.preserveprogramrange.end");
                StartStr = StartStr.replace("0x", "");
                EndStr = EndStr.replace("0x", "");
                setProperty("programoptions.preserveprogram.ranges", StartStr + "-" + EndStr);
            } catch (Exception Ex) {
                setProperty("programoptions.preserveprogram.ranges", "");
            }
        }
        
	}
}
