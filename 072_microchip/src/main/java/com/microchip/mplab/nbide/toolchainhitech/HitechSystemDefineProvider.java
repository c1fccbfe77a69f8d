/*
 * Builds the list of preprocessor macros the HI-TECH compiler predefines for a project
 * configuration, in a fixed order: HI_TECH_C and _MPC_, the compiler version, a family macro, a
 * macro from the device name, then memory-size macros. getDefines casts the configuration to
 * MakeConfiguration and calls the private helpers, each of which appends to the shared result
 * list. Version, family and memory details come from different sources: the toolchain,
 * DeviceSupport and the project's Assembly device. Each is skipped on its own when unavailable.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.DefineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;
import org.openide.util.Exceptions;

/**
 * Provides the system macros predefined by the HI-TECH compiler
 */
public class HitechSystemDefineProvider implements DefineProvider {
    
    private void addVersionDefines(MakeConfiguration makeConf, List<String> res) {
        LanguageToolchainConfiguration languageToolchain = makeConf.getLanguageToolchain();
        if (languageToolchain == null)
            return;
        
        LanguageToolchain findToolchain = languageToolchain.findToolchain();
        if(findToolchain == null)
            return;
        
        String version = findToolchain.getVersion();
        if(version == null)
            return;
        
        // A version without a dot adds nothing. Example: "9.83" splits into "9" and "83" and
        // yields _HTC_VER_MAJOR_=9 and _HTC_VER_MINOR_=83, while "9.8x" fails to parse and adds
        // neither.
        if (version.contains(".")) {
            String[] parts = version.split("\\.");
            int major = -1;
            int minor = -1;
            try {
                major = Integer.valueOf(parts[0].trim());
                minor = Integer.valueOf(parts[1].trim());
            } catch (NumberFormatException ex) {
                // -1 serves as the not-parsed marker, so both macros are added together or not at
                // all.
                major = -1;
                minor = -1;
            }

            if (major != -1 && minor != -1) {
                res.add(String.format("_HTC_VER_MAJOR_=%d", major));
                res.add(String.format("_HTC_VER_MINOR_=%d", minor));
            }
        }
    }
    
    @Override
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath) {
        List<String> res = new ArrayList<>();
        // The cast throws ClassCastException for any other ProjectConfiguration type.
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        
        String device = makeConf.getDevice().getValue();
       
        res.add("HI_TECH_C");
        res.add("_MPC_");
        
        addVersionDefines(makeConf, res);
        
        // With no device name, only the fixed, version and memory-size macros are produced.
        if (device != null) {
            
            try {
                DeviceSupport deviceSupport = DeviceSupport.getInstance();
                DeviceSupport.Device dev = deviceSupport.getDeviceFromDeviceName(device);
                FamilyDefinitions.Family family = (dev != null) ? dev.getFamily() : null;
                
                // Families outside Baseline, Midrange and PIC18, and a name that DeviceSupport
                // does not know, get no family macro, but they still get the device-name macro
                // below.
                if (family != null) switch(family) {
                    case Baseline:                    
                        res.add("__PICC__");
                        res.add("_PIC12");
                        break;
                    case Midrange:
                        res.add("__PICC__");
                        // Example: PIC16F1827 matches the four-digit pattern and gets _PIC14E,
                        // while PIC16F877A has only three digits after F and gets _PIC14.
                        if(isMinrangeEnhanced(device))
                            res.add("_PIC14E");
                        else
                            res.add("_PIC14");
                        break;
                    case PIC18:
                        res.add("__PICC18__");
                        res.add("_PIC18");
                        break;
                    default:
                        break;
                }
            } catch (DeviceSupportException ex) {
                // The trace is printed and the method goes on, so the device-name macro is still
                // added.
                Exceptions.printStackTrace(ex);
            }
            
            res.add(getHitechNameFromMCHPName(device));
        }
        
        addPicDependentMacros(project, projectConf, res);
        return res;
    }
    
    private String getHitechNameFromMCHPName(String device) {
        String htName = device;

        // The checks run in order and only the first match applies. Example: "PIC16F877A" becomes
        // "_16F877A" and "dsPIC30F4011" becomes "_30F4011"; any other prefix keeps the whole name
        // after the underscore.
        if(device.toLowerCase().startsWith("pic"))
            htName = device.substring(3);
        else if(device.toLowerCase().startsWith("dspic"))
            htName = device.substring(5);
        else if(device.toLowerCase().startsWith("rf") && device.toLowerCase().contains("pic")) {
            // Both replacements are case-sensitive: "rfPIC12F675" becomes "rf12F675", then
            // "RF12F675", and finally "_RF12F675".
            htName = device.replace("PIC", "");
            htName = htName.replace("rf", "RF");
        }
            
        return "_" + htName;
    }
    
    private boolean isMinrangeEnhanced(String device) {
        boolean res = false;
        
        // The pattern is unanchored and "[L]?" makes the L optional, so both "PIC16LF1827" and
        // "PIC16F1827" match.
        Pattern p = Pattern.compile("16[L]?F[0-9][0-9][0-9][0-9]");
        Matcher m = p.matcher(device);
        if(m.find())
            res = true;
        
        return res;
    }
    
    private void addPicDependentMacros(Project project, ProjectConfiguration projectConf, List<String> res) {
        
        xPIC pic = getPic(project);
        
        if(pic != null) {
            String formattedSize;

            // Sizes are the end minus the start of each range, printed in hex after a space rather
            // than "=". For example, a code range from 0 to 0x2000 gives "_ROMSIZE 0x2000".
            if(pic.hasEEData()) {
                Pair<Long, Long> pEE = pic.getEEDataRange();
                long size = pEE.second - pEE.first;
                formattedSize = String.format("EEPROM_SIZE 0x%x", size);
                res.add(formattedSize);
            }

            Pair<Long, Long> pRom = pic.getCodeRange();
            long romSize = pRom.second - pRom.first;
            formattedSize = String.format("_ROMSIZE 0x%x", romSize);
            res.add(formattedSize);
        }
    }
    
    /**
     * Returns null for a null project, a missing AssemblyProvider or a missing assembly, and then
     * no memory-size macros are added.
     */
    private xPIC getPic(Project project) {
        xPIC pic = null;
        if(project != null) {
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class );
            if(provider != null) {
                Assembly assembly = provider.getAssembly();
                if(assembly != null)
                    pic = assembly.GetDevice();
            }
        }

        return pic;
    }
}
