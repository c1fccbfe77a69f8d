/*
 * Fills the shared command-line property map with linker settings, building on the base class's
 * device lookup and absolute/relative logic. The constructor reads the version string of the
 * toolchain's tool 9 once and gates each option on it through linkerSupportsOption and
 * isOptionPRequired, which compare versions as major.minor floats. It sets the linker script and
 * the processor, -z, -u and -w options. It then sets either the SEE flags with the output hex name
 * or the absolute/relative flags. hasCFiles and getDebuggerName feed the -u and -z debug strings.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.List;
import java.util.Properties;

public class LinkerProperties extends BasicProperties {

    public LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        super(projectDescriptor, conf, commandLineProperties);

        // ================= Retrieving the information from the configuration object =========================================
        // gld name
        String linkerscript = getLinkerGldFileName();
        // Empty when the LinkerScript folder has no files, which lets the -p option below be added
        // for linkers from 4.2 on.
        commandLineProperties.put("LINKER_SCRIPT", linkerscript);

        // processor option
        LanguageToolchain cs = conf.getLanguageToolchain().findToolchain();
        LanguageTool lt = cs.getTool(9);
        String version = lt.getVersion();
        String pOption = "-p$(MP_PROCESSOR_OPTION) ";

        boolean addPOption = false;
        // From 4.38 on, -p is always added. Below that it needs -u support (4.2 or later, since -p
        // is always supported) and no linker script. For example version 4.35 with no script gets
        // -p, but with a script it does not.
        if (isOptionPRequired(version)) {
            addPOption = true;
        } else if (linkerSupportsOption("-p", version) && linkerSupportsOption("-u", version) && linkerscript.length() == 0) {
            addPOption = true;
        }
        if (addPOption) {
            commandLineProperties.put("P_OPTION", pOption);
        }

        // Z option
        if (linkerSupportsOption("-z", version)) {
            // -z is always supported, so both Z keys are always set. With the ICD3 tool the debug
            // string is -z__MPLAB_DEBUG=1 -z__MPLAB_DEBUGGER_ICD3=1.
            commandLineProperties.put("Z_OPTIONS", "-z__MPLAB_BUILD=1");
            String optionsString = "-z__MPLAB_DEBUG=1";
            String debuggerName = getDebuggerName(conf.getPlatformTool().getValue());
            if (debuggerName != null && debuggerName.length() > 0) {
                optionsString = optionsString + " -z" + debuggerName + "=1";
            }
            commandLineProperties.put("Z_OPTIONS_DEBUG", optionsString);
        }

        // U option
        if (linkerSupportsOption("-u", version)) {
            StringBuilder uOptions = new StringBuilder();
            // Each entry carries its own leading space, so U_OPTIONS is an empty string when
            // neither applies.
            if (hasCFiles()) {
                uOptions.append(" -u_CRUNTIME");
            }
            if (hasExtendedMode()) {
                uOptions.append(" -u_EXTENDEDMODE");
            }
            commandLineProperties.put("U_OPTIONS", uOptions.toString());
        }

        // W option
        if (linkerSupportsOption("-w", version)) {
            commandLineProperties.put("W_OPTION", "-w");
        }
        
        if (propGetter.isSeeType()) {
            commandLineProperties.put("ABSOLUTE", false);
            commandLineProperties.put("RELATIVE", false);
            commandLineProperties.put("SEE", true);
            // SEE builds also get the quoted .HEX name derived from the first source file.
            commandLineProperties.put("SEE_VAL_ONLY_FILE", getOnlyAssemblyFileWithNoExtensionInProject(projectDescriptor, conf));
        } else {
            // absolute/relative
            addAbsoluteRelativeProperty(commandLineProperties);
        }
    }
    
    // Linker script ================================================================================================================
    
    public String getLinkerGldFileName() {
        // Only the first file of the LinkerScript logical folder is used and quoted; a null or
        // empty folder gives an empty string.
        List<String> filesInGldDir = projectDescriptor.getFilesFromLogicalFolder("LinkerScript", conf);
        String res = "";
        if (filesInGldDir != null && filesInGldDir.size() > 0) {
            res = filesInGldDir.get(0);
            res = XMLBaseMakefileWriter.getFileNameQuoted(res);
        }
        return res;
    }
    
    public String getOnlyAssemblyFileWithNoExtensionInProject(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        // Takes the first source file, passes it through getFileMinusExtension, appends .HEX and
        // quotes it; no sources give an empty string.
        List<String> filesInGldDir = XMLBaseMakefileWriter.getListOfSourceFilesInProjects(projectDescriptor, conf);
        String res = "";
        if (filesInGldDir != null && filesInGldDir.size() > 0) {
            res = filesInGldDir.get(0);
            res = XMLBaseMakefileWriter.getFileMinusExtension(res) + ".HEX";
            res = XMLBaseMakefileWriter.getFileNameQuoted(res);
        }
        return res;
    }

    // c files ======================================================================================================================
    
    protected boolean hasCFiles() {
        boolean res = false;
        Item[] items = projectDescriptor.getProjectItems();
        // Only compile configurations are searched; for any other the answer is false without
        // looking at items.
        if (conf.isCompileConfiguration()) {
            for (int i = 0; i < items.length; i++) {
                ItemConfiguration itemConfiguration = items[i].getItemConfiguration(conf);
                if (itemConfiguration != null) {
                    // An item counts only if it has a configuration for conf, is not excluded, is
                    // set up for the compiler tool and its path ends in .c or .C. The first such
                    // item ends the search.
                    if (!itemConfiguration.getExcluded().getValue()) {
                        if (itemConfiguration.isCompilerToolConfiguration()) {
                            if (items[i].getPath().endsWith(".c") || items[i].getPath().endsWith(".C")) {
                                res = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    // version utils ===============================================================================================================
    
    private static boolean isVersionBiggerOrEqualThan(String versionA, String versionB) {
        // Both sides are trimmed and cut to major.minor before parsing, so 4.38.1 against 4.38
        // compares 4.38 >= 4.38, which is true. Text that does not parse as a float gives false.
        versionA = toMajorMinor(versionA.trim());
        versionB = toMajorMinor(versionB.trim());
        try {
            float aFloat = Float.valueOf(versionA).floatValue();
            float bFloat = Float.valueOf(versionB).floatValue();
            return aFloat >= bFloat;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String toMajorMinor(String version) {
        // Finds the dot after the first one: for 4.38.1 the first dot is at 1 and the second at 4,
        // giving 4.38. A version with fewer than two dots is returned whole.
        int secondDot = version.indexOf('.', version.indexOf('.') + 1);
        return secondDot >= 0 ? version.substring(0, secondDot) : version;
    }

    // option support ===============================================================================================================
    
    public static boolean linkerSupportsOption(String option, String version) {
        boolean res = false;
        // Both dash and slash forms are accepted. Only -u depends on the version; -z, -p and -w
        // are always supported, and any other option is not.
        if (option.equals("-u") || option.equals("/u")) {
            res = isVersionBiggerOrEqualThan(version, "4.2");
        } else if (option.equals("-z") || option.equals("/z") ||
                option.equals("-p") || option.equals("/p") ||
                option.equals("-w") || option.equals("/w")) {
            res = true;
        }
        return res;
    }
    
    private boolean isOptionPRequired(String version) {
        // From 4.38 on, the constructor adds -p regardless of the linker script.
        return isVersionBiggerOrEqualThan(version, "4.38");
    }


    // Stack analysis ===============================================================================================================
    
    protected boolean isStackAnalysisEnabled() {
        return false;
    }
      
}
