package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.opt.Version;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.makeproject.HotProject;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;
import org.openide.util.Lookup;

public class LTUtils {

    public static final String MEMORY_FILE_ADDRESS_PRE = "dist/${CND_CONF}/${IMAGE_TYPE}/";
    public static final String MEMORY_FILE_NAME = "memoryfile.xml";
    public static final String MEMORY_FILE_ADDRESS = MEMORY_FILE_ADDRESS_PRE + MEMORY_FILE_NAME;

    public static MakeConfiguration getActiveConfigurationForCurrentProject() {
        MakeConfiguration conf = null;
        Project currentProject = HotProject.getProject(); // returns null or project
        if (null != currentProject) {
            if (currentProject instanceof MakeProject) {
                MakeProject mp = (MakeProject) currentProject;
                conf = mp.getActiveConfiguration();// returns null or configuration
            }
        }
        return conf;
    }

    public static LanguageToolchainMeta getToolchainMeta(MakeConfiguration makeConfiguration){
        // makeConfiguration must be non-null; a missing toolchain configuration or toolchain
        // yields null.
        LanguageToolchainConfiguration configuration = makeConfiguration.getLanguageToolchain();
        if (null==configuration){
            return null;
        }
        LanguageToolchain toolchain = configuration.findToolchain();
        if (null==toolchain){
            return null;
        }
        return toolchain.getMeta();
    }

    public static String getCompilerAddress(MakeConfiguration conf, int compilerIndex) {
        // conf and its language toolchain must be non-null, otherwise this throws
        // NullPointerException.
        LanguageToolchain cs = conf.getLanguageToolchain().findToolchain();
        String normalizedPath = null;
        if (null != cs) {
            LanguageTool compiler = cs.getTool(compilerIndex);
            if (null != compiler) {
                return compiler.getPath();
            }
        }
        // Reached only when the toolchain or the tool at compilerIndex is missing; always null
        // here.
        return normalizedPath;

    }

    /**
     * first linker version supporting the dynamic (debug) ranges
     */
    
    private static final Version DYNAMIC_RANGES_FIRST_VERSION = new Version("5.00");

    /**
     *
     * @param cfg custom tool configuration
     * @return true if the toolchain linker version is at least DYNAMIC_RANGES_FIRST_VERSION
     */
    public static boolean doesLinkerSuportDebugRanges(LTUtilsConfiguration cfg) {
        // A missing configuration or unknown linker version counts as no support.
        if (cfg==null || null == cfg.linkerVersion) {
            return false;
        }
        Version act = new Version(cfg.linkerVersion);
        return act.compareTo(DYNAMIC_RANGES_FIRST_VERSION) >= 0;
    }

    /**
     *
     * @param cfg custom tool configuration
     * @param startingVersion first toolchain version supporting DualBoot
     * @return true if dualboot is supported by the toolchain and device is supporting dualboot
     */
    public static Boolean isDualBootSupported(LTUtilsConfiguration cfg, Version startingVersion) {
        // The Boolean result is never null; every failure path yields false.
        if (cfg==null || null == cfg.languageToolVersion) {
            return false;
        }
        Version act = new Version(cfg.languageToolVersion);
        if (act.compareTo(startingVersion) < 0) {
            return false;
        }

        if (cfg.pic == null) {
            return false;
        }
        // Dual boot needs the toolchain version at or above startingVersion and at least one
        // memory partition on the device.
        Map<String, MemoryPartition> partitionMap = cfg.pic.getIDOntoPartition();
        if (null == partitionMap || partitionMap.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Reads the value currently held by the specific option's emission field
     *
     * @param projectDescriptor project's config book
     * @param conf config to read the option from
     * @param configurationFileID config file ID
     * @param optionGroupID ID of the option's group
     * @param optionID ID of the option
     * @return the option's current value or null, if it could not be read
     */
    public static String readOptionEmittedValue(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String configurationFileID, String optionGroupID, String optionID) {
        if (null == projectDescriptor || null == conf || null == configurationFileID || null == optionID) {
            return null;
        }

        // The configuration is looked up by name in the config book, so conf must belong to
        // projectDescriptor.
        OptionConfiguration synthetizedConfiuration = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), configurationFileID, null);
        if (null == synthetizedConfiuration) {
            return null;
        }

        Properties properties = synthetizedConfiuration.getProperties();
        if (null == properties) {
            return null;
        }

        String emittedOptionValue = null;
        // optionGroupID is not null-checked above and is passed on as given.
        List<Pair<String, String>> emissionPairs = synthetizedConfiuration.getEmissionPairs(properties, optionGroupID);
        for (Pair<String, String> pair : emissionPairs) {
            // The first emission pair with a matching ID wins; if none matches the result is null.
            if (optionID.equals(pair.first)) {
                emittedOptionValue = pair.second;
                break;
            }
        }

        return emittedOptionValue;
    }

    /**
     * Reads the value currently held by the specific option's internal field
     *
     * @param projectDescriptor project's config book
     * @param conf config to read the option from
     * @param configurationFileID config file ID
     * @param optionID ID of the option
     * @return the option's current value or null, if it could not be read
     */
    public static String readOptionValue(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String configurationFileID, String optionID) {
        if (null == projectDescriptor || null == conf || null == configurationFileID || null == optionID) {
            return null;
        }

        OptionConfiguration synthetizedConfiuration = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), configurationFileID, null);
        if (null == synthetizedConfiuration) {
            return null;
        }

        Properties properties = synthetizedConfiuration.getProperties();
        if (null == properties) {
            return null;
        }

        Object value = properties.get(optionID);
        if (null != value) {
            return value.toString();
        } else {
            return null;
        }

    }

    /**
     *
     * @param pConf ProjectConfiguration
     * @return String with path... or null
     */
    public static String pathToBin(ProjectConfiguration pConf) {
        if (!(pConf instanceof MakeConfiguration)) {
            // The log message names getIncludes although it comes from pathToBin.
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getIncludes, wrong projectConf type.");
            return null;
        }
        MakeConfiguration makeConf = (MakeConfiguration) pConf;
        return pathToBin(makeConf);
    }

    /**
     *
     * @param makeConf MakeConfiguration
     * @return String with path... or null
     */
    public static String pathToBin(MakeConfiguration makeConf) {
        // makeConf must be non-null; lookup failures are logged and give null.
        LanguageToolchainConfiguration languageToolchain = makeConf.getLanguageToolchain();
        if (languageToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::pathToBin, could not get the languageToolchain.");
            return null;
        }
        LanguageToolchain findToolchain = languageToolchain.findToolchain();
        if (findToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::pathToBin, could not find the languageToolchain.");
            return null;
        }
        return findToolchain.getDirectory();
    }

    
    /**
     *     
     * @param version String with the version in form "xx.yy" formed by two integer numbers (xx, yy) separated by '.'.
     * @return String composed by the integer part followed by the fractional number left-aligned in three digits and padded with 0 digits on the right. Examples: "13.11" -> "13110" , "5" -> "5000" 
     */
    public static String version2VersionTimes1000(String version) {
        String ret = "";
       if (!version.isEmpty()) {
          String[] parts = version.split("\\.");

           // Parts after the second are only logged and then ignored, so "1.2.3" gives "1200".
           if (parts.length > 2) {
                 MPLABLogger.mplog.log(Level.WARNING, "LTUtils::version2VersionTimes1000, unexpected version format: {0}", version);
           }
           // Non-numeric parts make parseInt throw NumberFormatException; a null version throws
           // before the empty check.
           int intgrPart = Integer.parseInt(parts[0]);
           int fractPart = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
           // The fraction's digits, leading zeros kept, are left-aligned in three characters and
           // the spaces become zeros: "13.11" becomes "13" + "11 " -> "13110", "5.05" -> "5050".
           ret = intgrPart + String.format("%-3s", parts.length > 1 ? parts[1] : fractPart);
           ret = ret.replace(' ', '0');
       }
       return ret;
    }

    /**
     *
     * @param project Project shall have ConfigurationBookProvider in its lookup
     * @return null or MakeConfigurationBook
     */
    public static MakeConfigurationBook getMakeConfigurationBook(Project project) {
        // The project must be non-null; only a missing provider gives null.
        ConfigurationBookProvider descProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        if (descProvider != null) {
            return descProvider.getConfigurationBook();
        } else {
            return null;
        }
    }

    /**
     * gets MakeConfig from projectConf...
     *
     * @param projectConfiguration
     * @return null or MakeConfiguration
     */
    public static MakeConfiguration getMakeConfiguration(ProjectConfiguration projectConfiguration) {
        if (projectConfiguration instanceof MakeConfiguration) {
            return (MakeConfiguration) projectConfiguration;
        } else {
            return null;
        }
    }

    /**
     * gets the assembly for the project for the project descriptor
     *
     * @param projectDescriptor
     * @return the assembly or null
     */
    public static Assembly getAssembly(MakeConfigurationBook projectDescriptor) {
        Assembly assembly = null;
        if (projectDescriptor == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getAssembly, the provided MakeConfigurationBook object is null.");
        } else {
            Project project = projectDescriptor.getProject();
            if (project == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getAssembly, could not reach the Project object.");
            } else {
                final AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
                if (provider == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getAssembly, could not get assembly provider");
                } else {
                    assembly = provider.getAssembly();
                }
            }
        }
        return assembly;
    }

    public static long ensureVirtualAddress(VATT vatt, long address) {
        // only the lower 32 bits of the address are used
        return vatt.GetVirtualAddress(0xFFFFFFFFl & address);
    }

    public static xPIC getPic(Project project) {
        xPIC pic = null;
        if (project != null) {
            final AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getPic, could not get the AssemblyProvider.");
            } else {
                final Assembly assembly = provider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getPic, could not get the Assembly.");
                } else {
                    pic = assembly.GetDevice();
                }
            }
        }
        return pic;
    }

    public static LTUtilsConfiguration getConfiguration(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        String languageVersion = null;
        String linkerVersion = null;
        Assembly assembly = null;
        ReserveMediator resMed = null;
        ToolExecMediator toolExecMediator = null;
        xPIC pic = null;
                
        LanguageToolchainConfiguration languageToolchainCfg = conf.getLanguageToolchain();
        if (null != languageToolchainCfg) {
            LanguageToolchain cs = languageToolchainCfg.findToolchain();
            if (null != cs) {
                // Tool index 9 is taken as the linker; its version stays null if the toolchain has
                // no such tool.
                LanguageTool lt = cs.getTool(9); // linker tool
                if (null != lt) {
                    linkerVersion = lt.getVersion();
                }
                languageVersion = cs.getVersion();
            }
        }
        
        // Failures here are only logged; the configuration is still built with null members, which
        // isConfigurationAlright reports.
        if (null == projectDescriptor || null == projectDescriptor.getProject()) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils: project descriptor or project are null.");
        } else {
            Project project = projectDescriptor.getProject();
            final AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (null == provider) {
                MPLABLogger.mplog.log(Level.SEVERE, "LTUtils: could not get the AssemblyProvider.");
            } else {
                assembly = provider.getAssembly();
                if (null != assembly) {
                    pic = assembly.GetDevice();
                    Lookup lookup = assembly.getLookup();
                    if (null != lookup) {
                        resMed = lookup.lookup(ReserveMediator.class);
                        toolExecMediator = lookup.lookup(ToolExecMediator.class);
                        if (null == resMed || null == toolExecMediator) {
                            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils: could not get resource mediator or tool exec mediator.");
                        }
                    }
                }
            }
        }
        // The linker and toolchain versions are filled independently of the project lookups, so
        // either side may be missing alone.
        return new LTUtilsConfiguration(languageVersion, linkerVersion, toolExecMediator, resMed, pic, assembly, projectDescriptor, conf);
    }


    /**
     *
     * @param minimumAllowedVersion String representing minimum allowed version, string is in Crownking form
     * @param makeConf MakeConfiguration of the project to get toolchain version from
     * @return true if toolchain version is equal or greater than expected minimum create version, false in other case or in case of error
     */
    public static boolean toolchainVersionGreaterOrEqualTo(String minimumAllowedVersion, MakeConfiguration makeConf) {
        if (null == makeConf || null == minimumAllowedVersion) {
            return false;
        }
        
        String currentVersion = getVersion(makeConf);
        // An empty version string stands for any lookup failure in getVersion, so it is treated as
        // not meeting the minimum.
        if (null == currentVersion || 0 == currentVersion.length()) {
            return false;
        }
        Version actual = new Version(currentVersion);
        Version reference = new Version(minimumAllowedVersion);
        return actual.compareTo(reference) >= 0;
    }


    /**
     * 
     * @param makeConf 
     * @return String version of toolchain that is connected with make configuration, empty string in case of some problem
     */
    public static String getVersion(MakeConfiguration makeConf) {
        // makeConf must be non-null; every later failure gives "" rather than null.
        LanguageToolchainConfiguration languageToolchain = makeConf.getLanguageToolchain();
        if (languageToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getVersion, could not get the LanguageToolchainConfiguration.");
            return "";
        }
        LanguageToolchain findToolchain = languageToolchain.findToolchain();
        return getVersion(findToolchain);
    }

    /**
     * 
     * @param findToolchain
     * @return String version string in Crownking form
     */
    public static String getVersion(LanguageToolchain findToolchain) {
        if (findToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getVersion, could not get the LanguageToolchain.");
            return "";
        }
        
        String versionResult = findToolchain.getVersion();
        if (versionResult == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getVersion, could not get the toolchain version.");
            return "";
        }
        
        return versionResult;
    }


    /**
     * 
     * @param projectDescriptor
     * @param conf
     * @param borderVersion version string in CK form; for versions equal or grater to this one the "-no-legacy-libc" flag is emitted when option is disabled.
     * @param configurationFileID c compiler file ID
     * @param optionID option ID
     * @return String parameter to be emitted or empty string
     */
    public static String getLegacyLibcEmissionValue(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String borderVersion, String configurationFileID, String optionID) {
        String emission = "";
        final String optionValue = readOptionValue(projectDescriptor, conf, configurationFileID, optionID);
        if (null == optionValue) {
            // An unreadable option emits nothing, regardless of toolchain version.
            return emission; // unknown get or set legacy flag value - no emission
        }
        
        // Any value other than "true", ignoring case, counts as not selected.
        boolean optionSelected = Boolean.valueOf(optionValue);
        if (optionSelected) {
            emission = "-legacy-libc";
        } else {
            boolean legacyLibcEnabled = LTUtils.toolchainVersionGreaterOrEqualTo(borderVersion , conf); 
            // An unselected option emits "-no-legacy-libc" only for toolchains at or above
            // borderVersion, and nothing for older or unknown versions.
            emission = legacyLibcEnabled? "-no-legacy-libc" : ""; // disabled legacy libc has a flag only from borderVersion on
        }

        return emission;
    }

    
    
}
