/*
 * Builds the PICC18 STD linker's command-line properties. Like the compiler properties, it stores
 * DEBUGGER_NAME and INSTRUMENTED_TRACE_OPTIONS only when a device resolves, but it resolves the
 * device through CompilerProperties.getPic. The trace option is built from a trace library name
 * plus the macro returned by CompilerProperties.getTraceMediumMacro. The debugger option is shared
 * with the compiler through PICC18STDCompilerProperties.getDebuggerName.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;

import org.netbeans.api.project.Project;

public class PICC18STDLinkerProperties
{
    /**
     * Returns false for every input, so getTraceOptions always picks "Trace18.lib" rather than the
     * extended-mode library.
     */
    private boolean isExtendedModeEnabled(MakeConfigurationBook confBook, MakeConfiguration conf, xPIC pic) {
        return false;
    }

    private String getTraceLibrary(boolean extendedMode) {
        return extendedMode ? "Trace18_e.lib" : "Trace18.lib";
    }


    public PICC18STDLinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf,
                                    Properties commandLineProperties) {
        String device = conf.getDevice().getValue();
        xPIC pic = CompilerProperties.getPic(projectDescriptor);
        // With no device resolved, the constructor returns without adding either key.
        if (null == pic) {
            return;
        }

        commandLineProperties.put("DEBUGGER_NAME", PICC18STDCompilerProperties.getDebuggerName(conf));

        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
    }

    /**
     * Returns "" unless trace is enabled and user instrumented trace is selected.
     */
    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        if (confBook != null) {
            Project project = confBook.getProject();
            AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider != null) {
                Assembly assembly = assemblyProvider.getAssembly();
                if (assembly != null) {
                    TraceSetupInformationInterface tinf = assembly.getLookup().
                        lookup(TraceSetupInformationInterface.class);
                    if ((tinf != null) && tinf.isTraceEnabled()) {
                        if (tinf.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) {
                            // Otherwise the result is the library name, then " -z", then the
                            // macro; unlike the compiler's option, it has no trailing space.
                            String traceText = String.format("%s -z%s",getTraceLibrary(isExtendedModeEnabled(confBook, conf, assembly.GetDevice())),
                                                                    CompilerProperties.getTraceMediumMacro(tinf.areTraceMacrosDisabled(),
                                                                    tinf.getTraceMediumSelection().getValue(),
                                                                    tinf.getTraceSPISelection().getValue(),
                                                                    assembly.GetDeviceName()));
                            return traceText;
                        }
                    }
                }
            }
        }
        return "";
    }
}
