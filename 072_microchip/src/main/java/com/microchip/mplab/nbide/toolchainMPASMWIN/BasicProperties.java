/*
 * Holds the project book, configuration and output property map that the assembler and linker
 * subclasses share, plus a CommonPropertiesGetter built once in the constructor for device-family
 * checks. Subclasses call addAbsoluteRelativeProperty to choose between absolute and relative
 * builds from the project's source count and its synthesized mpasmsuite options. getProcessorName
 * turns the configured device name into the form passed to the tools. Both the mode choice and
 * getSeeName read emission pairs by building a fresh MPASMWINSuiteRuntimeProperties, and
 * SEE-family devices take their processor name from getSeeName instead of the device string.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Version;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.List;
import java.util.Properties;

class BasicProperties {

    protected MakeConfigurationBook projectDescriptor;
    protected MakeConfiguration conf;
    protected Properties commandLineProperties;
    /**
     * Set in the constructor; its device is null when the project has no assembly, and isSeeType()
     * is then false.
     */
    protected CommonPropertiesGetter propGetter = null;
    
    // Constructor ==================================================================================================================
    
    public BasicProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        this.projectDescriptor = projectDescriptor;
        this.conf = conf;
        this.commandLineProperties = commandLineProperties;
        // Must be built here, because both subclass constructors test propGetter.isSeeType() right
        // after super(...).
        propGetter = new CommonPropertiesGetter(projectDescriptor, conf);
    }
    
    // Absolute/relative ============================================================================================================
    
    public void addAbsoluteRelativeProperty(Properties commandLineProperties) {
        // Starts false, so more than one source file, no mpasmsuite option set, no emission pairs
        // or no matching pair all end in relative mode.
        boolean useAbsoluteMode = false;
        List<String> filesInSourceDir = XMLBaseMakefileWriter.getListOfSourceFilesInProjects(projectDescriptor, conf);
        // a) if more than 1 source, absolute mode == always false;
        if (filesInSourceDir.size() == 1) {        
            // b) take a look if there is information signaling that the abs mode if valid
            OptionConfiguration confObject = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), "mpasmsuite", null);
            if (confObject != null) {
                // The runtime properties are passed to getEmissionPairs; they mark absolute mode
                // valid only for a single source on a non-SEE device.
                MPASMWINSuiteRuntimeProperties rtp = new MPASMWINSuiteRuntimeProperties(projectDescriptor, conf);
                if (rtp != null) {
                    MPASMWINSuiteRuntimeProperties properties = rtp;
                    if (properties != null) {
                        List<Pair<String, String>> emissionPairs = confObject.getEmissionPairs(properties, null);
                        if (emissionPairs != null) {
                            for(Pair<String, String> pair : emissionPairs) {
                                // Only an absolute-mode pair whose value is exactly the string
                                // true switches the mode. Any other value lets the scan continue
                                // through the remaining pairs.
                                if (pair.first.equals("absolute-mode")) {
                                    if (pair.second.equals("true")) {
                                        useAbsoluteMode = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } 
        // Exactly one of ABSOLUTE and RELATIVE is true, and SEE is cleared; for SEE devices the
        // subclasses write the same three keys with SEE true and both modes false.
        commandLineProperties.put("ABSOLUTE", useAbsoluteMode);
        commandLineProperties.put("RELATIVE", !useAbsoluteMode);
        commandLineProperties.put("SEE", false);
    }
    
    
    /**
     * Compares the version of the toolchain's tool 9 with 4.38; getProcessorName uses it to decide
     * whether the four 18LF J10 names lose their L.
     */
    private boolean supportsL() {
        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        LanguageTool linker = toolchain.getTool(9); 
        Version version = linker.createVersion();
        return version.compareTo(toolchain.getMeta().createVersion("4.38")) >= 0;
    }
    
    /**
     * Same comparison against 4.30, guarding the longer list of 18LF names that lose their F.
     */
    private boolean supportsF() {
        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        LanguageTool linker = toolchain.getTool(9); 
        Version version = linker.createVersion();
        return version.compareTo(toolchain.getMeta().createVersion("4.30")) >= 0;
    }
    
    // processor ====================================================================================================================

    public String getProcessorName() {
        String devicename = conf.getDevice().getValue();
        String s = devicename;
        // SEE devices take their name from getSeeName, such as EEPROM8, and skip both prefix
        // stripping and the final lowercasing.
        if (propGetter.isSeeType()) {
            s = getSeeName();
        } else {
            if (devicename.equalsIgnoreCase("rfPIC12C509AG")) {
                s = "rf509ag";
            } else if (devicename.equalsIgnoreCase("rfPIC12C509AF")) {
                s = "rf509af";
            } else if (devicename.equalsIgnoreCase("rfPIC12F675F")) {
                s = "rf675f";
            } else if (devicename.equalsIgnoreCase("rfPIC12F675H")) {
                s = "rf675h";
            } else if (devicename.equalsIgnoreCase("rfPIC12F675k")) {
                s = "rf675k";
            } else if (devicename.startsWith("PIC")) { // Get rid of the PIC
                s = devicename.substring(3);
            } else if (devicename.startsWith("PS")) { // Get rid of the PS
                s = devicename.substring(2);
            } else if (devicename.startsWith("MCP")) { // Keep name the same
                s = devicename;
            }
        }
        // For a tool older than 4.38 the four J10 parts drop the L. PIC18LF45J10 is first stripped
        // to 18LF45J10, then 18 plus F45J10 gives 18F45J10, which is returned as 18f45j10.
        if (s.startsWith("18LF") && !supportsL()) {
            if (s.equalsIgnoreCase("18LF45J10") || s.equalsIgnoreCase("18LF44J10") ||
                s.equalsIgnoreCase("18LF25J10") || s.equalsIgnoreCase("18LF24J10")) {
                s = s.substring(0, 2) + s.substring(3);
            }
        }
        // For a tool older than 4.30 the listed parts drop the F instead: 18LF14K22 becomes 18L
        // plus 14K22, that is 18L14K22. A name already rewritten above no longer starts with 18LF,
        // so at most one rewrite applies.
        if (s.startsWith("18LF") && !supportsF()) {
            if (s.equalsIgnoreCase("18LF13K22") || s.equalsIgnoreCase("18LF14K22") ||
                s.equalsIgnoreCase("18LF13K50") || s.equalsIgnoreCase("18LF14K50") ||
                s.equalsIgnoreCase("18LF24J11") || s.equalsIgnoreCase("18LF24J50") ||
                s.equalsIgnoreCase("18LF25J11") || s.equalsIgnoreCase("18LF25J50") ||
                s.equalsIgnoreCase("18LF26J11") || s.equalsIgnoreCase("18LF26J50") ||
                s.equalsIgnoreCase("18LF44J11") || s.equalsIgnoreCase("18LF44J50") ||
                s.equalsIgnoreCase("18LF45J11") || s.equalsIgnoreCase("18LF45J50") ||
                s.equalsIgnoreCase("18LF46J11") || s.equalsIgnoreCase("18LF46J50")) {
                s = s.substring(0, 3) + s.substring(4);
            }
        }
        // Lowercasing must come after the 18LF tests, since their startsWith checks are
        // case-sensitive and would miss a lowercased name.
        if (!propGetter.isSeeType()) {
            s = s.toLowerCase();
        }
        return s;
    }
    
    // extended mode =====================================================================================================
    
    public static boolean hasExtendedMode() {
        // Returns a fixed false, so the assembler never adds EXTENDED_MODE and the linker never
        // adds -u_EXTENDEDMODE.
        return false;        
    }
    
    // debugger ==========================================================================================================
    
    public static String getDebuggerName(String debugger) {
        // Maps a platform tool identifier to a debugger macro name, with three identifiers sharing
        // the PK3 name. Simulator and any unlisted tool give an empty string, which both callers
        // treat as no debugger define.
        String res = "";
        if (debugger.equals("RealICEPlatformTool")) {
            res = "__MPLAB_DEBUGGER_REAL_ICE";
        } else if (debugger.equals("ICD3PlatformTool")) {
            res = "__MPLAB_DEBUGGER_ICD3";
        } else if (debugger.equals("PICkit3PlatformTool") || debugger.equals("PK3OBPlatformTool") || debugger.equals("PKOBSKDEPlatformTool")) {
            res = "__MPLAB_DEBUGGER_PK3";
        } else if (debugger.equals("PICkit2PlatformTool")) {
            res = "__MPLAB_DEBUGGER_PICKIT2";
        } else if (debugger.equals("ICD2PlatformTool")) {
            res = "__MPLAB_DEBUGGER_ICD2";
        } else if (debugger.equals("Simulator")) {
            res = "";
        }

        return res;
    }
    
    // SEE ===============================================================================================================
    
    protected String getSeeName() {
        // getSeeType reads the device directly, so this is reached only after isSeeType() is true,
        // as in getProcessorName.
        CommonPropertiesGetter.SeeType type = propGetter.getSeeType();
        String res = type.getVal();
        // Only a dual-width device looks further; bit8 and bit16 return EEPROM8 or EEPROM16
        // directly.
        if (type.equals(CommonPropertiesGetter.SeeType.both)) {
            OptionConfiguration confObject = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), "mpasmsuite", null);
            if (confObject != null) {
                MPASMWINSuiteRuntimeProperties rtp = new MPASMWINSuiteRuntimeProperties(projectDescriptor, conf);
                if (rtp != null) {
                    MPASMWINSuiteRuntimeProperties properties = rtp;
                    if (properties != null) {
                        List<Pair<String, String>> emissionPairs = confObject.getEmissionPairs(properties, null);
                        if (emissionPairs != null) {
                            for(Pair<String, String> pair : emissionPairs) {
                                // The first eeprom-width pair decides: value 8 gives EEPROM8 and
                                // any other value gives EEPROM16. With no such pair the name stays
                                // BOTH.
                                if (pair.first.equals("eeprom-width")) {
                                    if (pair.second.equals("8")) {
                                        res = CommonPropertiesGetter.SeeType.bit8.getVal();
                                        break;
                                    } else {
                                        res = CommonPropertiesGetter.SeeType.bit16.getVal();
                                        break;
                                    }    
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

}
