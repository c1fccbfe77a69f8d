/*
 * Builds the macros the IDE treats as predefined by the XC8 compiler for a project. getDefines
 * starts from fixed names and then passes one list through helpers that append device memory
 * sizes, chip name, family, debugger and version macros. Each entry is written as "NAME value" or
 * as a bare "NAME". The helpers are public static and can be used on their own, and getPic finds
 * the device through the project's AssemblyProvider lookup.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.DefineProvider;
import com.microchip.mplab.nbide.toolchainCommon.LTUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;
import org.openide.util.Exceptions;

public class XC8SystemDefineProvider implements DefineProvider {

    private static final String[] PREDEFINED_MACROS = {
        "HI_TECH_C 1",
        "_HTC_VER_PATCH_",
        "_HTC_EDITION_",
        "__XC 1",
        "__XC8 1",
        "_MPC_ 1",
        "_BANKBITS_",
        "_GPRBITS_",
        "__FILE__",
        "__LINE__",
        "__DATE__",
        "__TIME__",};

    @Override
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String pathToBin) {
        List<String> ret = Arrays.asList(PREDEFINED_MACROS);
        // Arrays.asList gives a fixed-size view of the array, and appending to that view would
        // throw UnsupportedOperationException, so the helpers get an ArrayList copy instead.
        ret = new ArrayList<String>(ret);
        macroMEMSIZE(project, ret);
        // Only a MakeConfiguration yields the configuration-based macros. Any other type keeps
        // just the fixed and memory macros and is logged.
        if (projectConf instanceof MakeConfiguration) {
            MakeConfiguration makeConf = (MakeConfiguration) projectConf;
            String chipName = macroCHIPNAME(makeConf); //eg. _18F1320
            addIfNotNull(ret, chipName);
            if (chipName != null) {
                // For chip 18F1320, both "_18F1320 1" and "__18F1320 1" end up in the list.
                ret.add("_" + chipName); //eg. __18F1320
            }
            macroCHIPFAMILY(makeConf, ret);
            macroDEBUGGER(makeConf, project, ret);
            macroVERSION(makeConf, ret);
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::getDefines, expecting a MakeConfiguration.");
        }
        return ret;
    }

    /**
     * Adds "__XC8_<v> 1" only when LTUtils returns a non-empty times-1000 string. A dotted version
     * is split too, so "1.34" gives "_HTC_VER_MAJOR_ 1" and "_HTC_VER_MINOR_ 34". A non-numeric
     * part resets both numbers to -1, and then neither macro is added.
     */
    public static void macroVERSION(MakeConfiguration makeConf, List<String> ret) {
        String version = LTUtils.getVersion(makeConf);
        String versionTimes1000 = LTUtils.version2VersionTimes1000(version);
        String xc8Version = versionTimes1000.isEmpty() ? null : "__XC8_" + versionTimes1000 + " 1";
        addIfNotNull(ret, xc8Version);
        if (version.contains(".")) {
            String[] parts = version.split("\\.");
            int major = -1;
            int minor = -1;
            try {
                major = Integer.valueOf(parts[0].trim());
                minor = Integer.valueOf(parts[1].trim());
            }
            catch (NumberFormatException ex) {
                major = -1;
                minor = -1;
            }
            if (major != -1 && minor != -1) {
                ret.add("_HTC_VER_MAJOR_ " + major);
                ret.add("_HTC_VER_MINOR_ " + minor);
            }
        }
    }

    /**
     * Each size is a range's end minus its start, so a code range from 0 to 32768 gives "_ROMSIZE
     * 32768". EEPROM size needs EE data, and "_COMMON_ 1" needs scratch RAM. With no device found,
     * nothing is added.
     */
    public static void macroMEMSIZE(Project project, List<String> ret) {
        xPIC pic = getPic(project);
        if (pic != null) {
            if (pic.hasEEData()) {
                Pair<Long, Long> eeRange = pic.getEEDataRange();
                long eeSize = eeRange.second - eeRange.first;
                ret.add("_EEPROMSIZE " + eeSize);
            }
            Pair<Long, Long> romRange = pic.getCodeRange();
            long romSize = romRange.second - romRange.first;
            ret.add("_ROMSIZE " + romSize);

            if (pic.hasScratchRAM()) {
                ret.add("_COMMON_ 1");
            }
        }
    }

    /**
     * Returns null for a null project, a missing AssemblyProvider or a missing assembly. Only the
     * last two cases are logged.
     */
    public static xPIC getPic(Project project) {
        xPIC pic = null;
        if (project != null) {
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::getPic, could not get the AssemblyProvider.");
            } else {
                Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::getPic, could not get the Assembly.");
                } else {
                    pic = assembly.GetDevice();
                }
            }
        }
        return pic;
    }

    /**
     * "icd3" gives "__MPLAB_ICD3__ 1" and "MPLAB_ICD 3", while a bare "icd" gives "__MPLAB_ICD__
     * 1" and "MPLAB_ICD 1". Any "realice..." gives "__MPLAB_REALICE__ 1", and "pickit3" gives
     * "__MPLAB_PICKIT3__ 1". Any other setting adds nothing.
     */
    public static void macroDEBUGGER(MakeConfiguration makeConf, Project project, List<String> ret) {
        String debugger = XC8LanguageToolchain.debugger(makeConf);
        if (null == debugger) {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::macroDEBUGGER, could not retrieve the debugger setting.");
        } else {
            if (debugger.startsWith("icd")) {
                String icdNo = debugger.substring("icd".length());
                ret.add(String.format("__MPLAB_ICD%s__ 1", icdNo));
                ret.add("MPLAB_ICD " + (icdNo.isEmpty() ? "1" : icdNo));
            } else {
                if (debugger.startsWith("realice")) {
                    ret.add("__MPLAB_REALICE__ 1");
                } else {
                    if (debugger.startsWith("pickit")) {
                        ret.add(String.format("__MPLAB_PICKIT%s__ 1", debugger.substring("pickit".length())));
                    }
                }
            }
        }
    }

    /**
     * Baseline adds "__PICC__" and "_PIC12 1", Midrange adds "__PICC__" with "_PIC14E 1" or
     * "_PIC14 1", and PIC18 adds "__PICC18__" and "_PIC18 1". Other families, an empty name or a
     * DeviceSupportException add nothing.
     */
    public static void macroCHIPFAMILY(MakeConfiguration makeConf, List<String> ret) {
        String deviceName = XC8ChipDependentProperties.chipname(makeConf); //e.g. PIC18F2520
        if (!deviceName.isEmpty()) {
            try {
                DeviceSupport deviceSupport = DeviceSupport.getInstance();
                DeviceSupport.Device dev = deviceSupport.getDeviceFromDeviceName(deviceName);
                // A name that DeviceSupport does not know gives no family macro.
                FamilyDefinitions.Family family = (dev != null) ? dev.getFamily() : null;
                if (family != null) switch (family) {           //e.g. PIC18, Midrange
                    case Baseline:
                        ret.add("__PICC__");
                        ret.add("_PIC12 1");
                        break;
                    case Midrange:
                        ret.add("__PICC__");
                        // The test runs on the full name, so "PIC16F1937" gets "_PIC14E 1" while
                        // "PIC16F877A" gets "_PIC14 1".
                        ret.add(isMinrangeEnhanced(deviceName) ? "_PIC14E 1" : "_PIC14 1");
                        break;
                    case PIC18:
                        ret.add("__PICC18__");
                        ret.add("_PIC18 1");
                        break;
                    default:
                        break;
                }
            } catch (DeviceSupportException ex) {
                Exceptions.printStackTrace(ex);
            }
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::macroCHIPFAMILY, could not compute the chip name.");
        }
    }

    /**
     * Matches "F1" anywhere in the name and does not check the family itself, which is why
     * macroCHIPFAMILY calls it only in the Midrange case.
     */
    public static boolean isMinrangeEnhanced(String device) {
        return device.contains("F1"); // 10F1XX, 12F1XX, 16F1XX are enhanced mid-range architecture
    }

    /**
     * Returns "_<short name> 1", or null for an empty short name. Callers skip a null result
     * through addIfNotNull or a null check.
     */
    public static String macroCHIPNAME(MakeConfiguration makeConf) {
        String ret = null;
        String deviceName = XC8ChipDependentProperties.chipnameShort(makeConf); //e.g. 18F1320
        if (!deviceName.isEmpty()) {
            ret = "_" + deviceName + " 1";  //eg. 18F1338 -> _18F1338 1
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8SystemDefineProvider::macroCHIPNAME, could not compute the chip name.");
        }
        return ret;
    }

    private static void addIfNotNull(List<String> ret, String toAdd) {
        if (null != toAdd) {
            ret.add(toAdd);
        }
    }
}
