/*
 * Fills the compiler's command-line Properties for one make configuration: processor name,
 * debugger options from LinkerProperties, instrumented-trace flags read from the project's
 * assembly, and a version-dependent frame-pointer option. The constructor does all the work
 * through helpers that fall back to empty strings, so the values it puts are never null, which
 * Properties would reject.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.LanguageToolchainConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

import org.netbeans.api.project.Project;

public class CompilerProperties {
    
    public CompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        commandLineProperties.put("PROCESSOR_NAME_FOR_COMPILER", getProcessorNameForCompiler(conf.getDevice().getValue()));
        LinkerProperties.addDebuggerNameOptions(projectDescriptor, conf, commandLineProperties);
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
        commandLineProperties.put("FRAME_POINTER_FIX", getFramePointerFixValue(conf));
    }

    /**
     * Parses the version of the toolchain's first tool as a float. A missing configuration,
     * toolchain, tool or version gives "", and a version of 2.0 or above adds the option with its
     * own leading space.
     */
    private String getFramePointerFixValue(MakeConfiguration conf) {
        String res = "";
        LanguageToolchainConfiguration lts = conf.getLanguageToolchain();
        if (lts == null){
            return res;
        }
        
        LanguageToolchain cs = lts.findToolchain();
        if (cs == null){
            return res;
        }
        LanguageTool t = cs.getTool(0);
        if (t == null){
            return res;
        }
        String version = t.getVersion();
        if (version != null && version.length() > 0){
            // A version that is not a plain number, such as "v2", throws NumberFormatException and
            // is treated like an old version; "2.01" parses and qualifies, "1.11" does not.
            try {
                Float fVersion = Float.valueOf(version);
                if (fVersion >= 2.0f){
                    res = " -fframe-base-loclist";
                }
            } catch (NumberFormatException e){
            }
        }

        return res;
    }

    /**
     * Drops the first three characters, e.g. "ABC123" becomes "123"; a name shorter than three
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String getProcessorNameForCompiler(String deviceName){
        return deviceName.substring(3, deviceName.length());
    }
    
    /**
     * A true isDisabled gives "off" regardless of the rest; otherwise medium 0 gives dc, medium 1
     * picks a port name by tracePort 0 to 10, and medium 2 picks spi1 or spi2 by traceSPI. Other
     * values give "", e.g. (false, 1, 4, 0) is portdhi but (false, 1, 11, 0) is empty.
     */
    public static String getTraceMediumMacro(boolean isDisabled, int traceMedium,int tracePort, int traceSPI){
        if (isDisabled){
            return "off";
        } else {
            if (traceMedium == 0){
                return "dc";
            } else if (traceMedium == 1){
                if (tracePort == 0) {
                    return "porta";
                } else if (tracePort == 1) {
                    return "portbhi";
                } else if (tracePort == 2) {
                    return "portc";
                } else if (tracePort == 3) {
                    return "portd";
                } else if (tracePort == 4) {
                    return "portdhi";
                } else if (tracePort == 5) {
                    return "porte";
                } else if (tracePort == 6) {
                    return "portf";
                } else if (tracePort == 7) {
                    return "portg";
                } else if (tracePort == 8) {
                    return "portghi";
                } else if (tracePort == 9) {
                    return "porth";
                } else if (tracePort == 10) {
                    return "portj";
                }
            } else if (traceMedium == 2){
                if (traceSPI == 0){
                    return "spi1";
                } else if (traceSPI == 1){
                    return "spi2";
                }
            }
        }
        return "";
    }

    /**
     * Returns flags only when the lookups from book to project, assembly and trace setup all
     * succeed and trace is enabled in user-instrumented mode; otherwise returns "".
     */
    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf){
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
            if (provider != null) {
                Assembly assembly = provider.getAssembly();
                if (assembly != null){
                    TraceSetupInformationInterface tsi = assembly.getLookup().
                            lookup(TraceSetupInformationInterface.class);
                    if (tsi != null && tsi.isTraceEnabled() && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE){
                            // The trailing space lets the result be concatenated before later
                            // options, e.g. macro spi2 gives "-include InstrumentedTrace.h
                            // -mit=spi2 ".
                            return String.format("-include InstrumentedTrace.h -mit=%s ",
                                    getTraceMediumMacro(tsi.areTraceMacrosDisabled(), 
                                    tsi.getTraceMediumSelection().getValue(),
                                    tsi.getTracePortSelection().getValue(),
                                    tsi.getTraceSPISelection().getValue()));
                    }
                }
            }
        }
        return "";
    }
}
