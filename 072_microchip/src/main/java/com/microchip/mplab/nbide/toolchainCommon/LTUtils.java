/*
 * Static helpers that pull toolchain and device details out of an MPLAB project configuration.
 * Most lookups walk one of two chains: MakeConfiguration to its LanguageToolchainConfiguration to
 * the found LanguageToolchain, or Project lookup to AssemblyProvider to Assembly to device. At the
 * first missing link they log a SEVERE message and return null or an empty string instead of
 * throwing. getConfiguration gathers both chains into one LTUtilsConfiguration, which
 * doesLinkerSuportDebugRanges then reads.
 */
package com.microchip.mplab.nbide.toolchainCommon;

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
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;
import org.openide.util.Lookup;

public class LTUtils {
    
    /**
     * Threshold for doesLinkerSuportDebugRanges, compared with Version.compareTo.
     */
    final private static Version DYNAMIC_RANGES_FIRST_VERSION = new Version("5.00");
    
    /**
     * Returns false when cfg or its linkerVersion is null, so a partial configuration never
     * enables ranges; linkerVersion "5.10" gives true and "4.99" gives false.
     */
    public static boolean doesLinkerSuportDebugRanges(LTUtilsConfiguration cfg) {
        boolean isDynamicRange = false;
        if (null != cfg && null != cfg.linkerVersion) {
            Version act = new Version(cfg.linkerVersion);
            isDynamicRange = act.compareTo(DYNAMIC_RANGES_FIRST_VERSION) >= 0;
        }
        return isDynamicRange;
    }
    
    
     /**
      * Any other configuration type, including null, fails the instanceof check, is logged and
      * yields null.
      */
     public static String pathToBin(ProjectConfiguration pConf) {
        if(!(pConf instanceof MakeConfiguration)) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getIncludes, wrong projectConf type.");
            return null;
        }
        MakeConfiguration makeConf = (MakeConfiguration)pConf;
        return pathToBin(makeConf);
    }
    
     /**
      * Returns the found toolchain's directory, or null when the toolchain configuration or
      * toolchain is missing; makeConf itself must not be null.
      */
     public static String pathToBin(MakeConfiguration makeConf) {
        LanguageToolchainConfiguration languageToolchain = makeConf.getLanguageToolchain();
        if(languageToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::pathToBin, could not get the languageToolchain.");
            return null;
        }
        LanguageToolchain findToolchain = languageToolchain.findToolchain();
        if(findToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::pathToBin, could not find the languageToolchain.");
            return null;
        }
        return findToolchain.getDirectory();
    }
   
     /**
      * Builds the integer part followed by the fraction, left-aligned and zero-padded to three
      * digits: "7.35" becomes "7" + "35 ", then "7350"; "7" becomes "7" + "0  ", then "7000"; ""
      * stays "". A fraction longer than three digits is kept whole, so "7.1234" gives "71234".
      * version must be non-null, and its first two parts must be numeric or parseInt throws.
      */
     public static String version2VersionTimes1000(String version) {
        String ret = "";
        if(!version.isEmpty()) {
            String[] parts = version.split("\\.");
            // Parts after the second are only reported and ignored, so "1.2.3" gives "1200".
            if(parts.length > 2) {
                MPLABLogger.mplog.log(Level.WARNING, "LTUtils::version2VersionTimes1000, unexpected version format: {0}", version);
            }
            int intgrPart = Integer.parseInt(parts[0]);
            int fractPart = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            // fractPart is only printed when there is no fraction; otherwise the raw fraction text
            // is padded.
            ret = intgrPart+String.format("%-3s", parts.length > 1 ? parts[1] : fractPart); // result will look like: 7350 for 7.35 or 7000 for 7
            ret = ret.replace(' ', '0');
        }
        return ret;
    }
     
   
    /**
     * Each missing step from book to project to provider is logged, and null is returned.
     */
    public static Assembly getAssembly(MakeConfigurationBook projectDescriptor) {
        Assembly assembly = null;
        if(projectDescriptor == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getAssembly, the provided MakeConfigurationBook object is null.");
        } else {
            Project project = projectDescriptor.getProject();
            if(project == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getAssembly, could not reach the Project object.");
            } else {
                AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
                if(provider == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getAssembly, could not get assembly provider");
                } else {
                    assembly = provider.getAssembly();
                }
            }
        }
        return assembly;
    }
   
    /**
     * Masks to the low 32 bits before translation, so a sign-extended -1 (0xFFFFFFFFFFFFFFFF) is
     * passed as 0xFFFFFFFF.
     */
    public static long ensureVirtualAddress(VATT vatt, long address) {
        return vatt.GetVirtualAddress(address & 0xFFFFFFFFL);
    }
     
    /**
     * A null project returns null without logging; a missing provider or assembly is logged before
     * returning null.
     */
    public static xPIC getPic(Project project) {
        xPIC pic = null;
        if(project != null) {
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if(provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getPic, could not get the AssemblyProvider.");
            } else {
                Assembly assembly = provider.getAssembly();
                if(assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getPic, could not get the Assembly.");
                } else {
                    pic = assembly.GetDevice();
                }
            }
        }
        return pic;
    }
     
     
    // LT - LanguageTool
    public static LTUtilsConfiguration getConfiguration(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        // Every value starts null and is filled only as far as each lookup chain succeeds, so the
        // result can be partial; isConfigurationAlright reports whether all were found. conf must
        // be non-null.
        String languageVersion = null;
        String linkerVersion = null;
        Assembly assembly = null;
        ReserveMediator resMed = null;
        ToolExecMediator toolExecMediator = null;
        xPIC pic = null;
        
        // assignments to: languageVersion, linkerVersion:
        LanguageToolchainConfiguration languageToolchainCfg = conf.getLanguageToolchain();
        if(languageToolchainCfg != null) {
            LanguageToolchain cs = languageToolchainCfg.findToolchain();
            if(cs != null) {
                LanguageTool lt = cs.getTool(9); // linker tool
                // Without that tool, linkerVersion stays null while the toolchain version is still
                // read.
                if(lt != null) {
                    linkerVersion = lt.getVersion();
                }
                languageVersion = cs.getVersion();
            }
        }
        // assignments to: assembly, resMed, toolExecMediator, pic:
        if(projectDescriptor == null || projectDescriptor.getProject() == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils: project descriptor or project are null.");
        } else {
            Project project = projectDescriptor.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if(provider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "LTUtils: could not get the AssemblyProvider.");
            } else {
                assembly = provider.getAssembly();
                // Without an assembly, the device and both mediators stay null and nothing is
                // logged.
                if(assembly != null) {
                    pic = assembly.GetDevice();
                    Lookup lookup = assembly.getLookup();
                    if(lookup != null) {
                        resMed = lookup.lookup(ReserveMediator.class);
                        toolExecMediator = lookup.lookup(ToolExecMediator.class);
                        // Logged if either mediator is missing, but whichever one was found is
                        // still passed on.
                        if(null == resMed || null == toolExecMediator) {
                            MPLABLogger.mplog.log(Level.SEVERE,"LTUtils: could not get resource mediator or tool exec mediator.");
                        }
                    }
                } 
            }
        }
        return new LTUtilsConfiguration(languageVersion,
                                        linkerVersion,
                                        toolExecMediator,
                                        resMed,
                                        pic,
                                        assembly);
    }
    
    /**
     * Returns an empty string, never null, on any missing link; a null toolchain is handled by the
     * overload below.
     */
    public static String getVersion(MakeConfiguration makeConf) {
        LanguageToolchainConfiguration languageToolchain = makeConf.getLanguageToolchain();
        if(languageToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getVersion, could not get the LanguageToolchainConfiguration.");
            return "";
        }
        LanguageToolchain findToolchain = languageToolchain.findToolchain();
        return getVersion(findToolchain);
    }
     
    public static String getVersion(LanguageToolchain findToolchain) {
        if(findToolchain == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getVersion, could not get the LanguageToolchain.");
            return "";
        }
        String version = findToolchain.getVersion();
        if(version == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "LTUtils::getVersion, could not get the toolchain version.");
            return "";
        }
        return version;
    }
}
