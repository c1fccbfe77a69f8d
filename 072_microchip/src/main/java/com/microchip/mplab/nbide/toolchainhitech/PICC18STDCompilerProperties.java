/*
 * Builds the PICC18 STD compiler's command-line properties for a project configuration. The
 * constructor resolves the device through the project's assembly. Only when a device is found does
 * it store a debugger option under DEBUGGER_NAME and an instrumented trace option under
 * INSTRUMENTED_TRACE_OPTIONS. The debugger option depends on the selected platform tool and the
 * toolchain version. The trace option comes from the assembly's trace setup, which
 * getTraceMediumMacro turns into an __IT macro by trace medium, SPI bus and device name. The
 * static helpers keep no state beyond the fixed device-name tables, and getDebuggerName is also
 * called by the linker properties.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;

public class PICC18STDCompilerProperties
{
    /**
     * Fills commandLineProperties in place. If no device resolves, it returns without adding
     * either key, so callers must not expect them to exist. Both values stored are non-null
     * strings, possibly empty, which matters because Properties rejects null values.
     */
    public PICC18STDCompilerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf,
                                    Properties commandLineProperties) {
        String device = conf.getDevice().getValue();

        xPIC pic = getPic(projectDescriptor);
        if (null == pic) {
            return;
        }

        commandLineProperties.put("DEBUGGER_NAME", getDebuggerName(conf));

        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
    }

    /**
     * Walks from the project's lookup to the AssemblyProvider, then the Assembly, then its device.
     * A null descriptor returns null without logging, while a missing provider or assembly is
     * logged as SEVERE before returning null.
     */
    public static xPIC getPic(MakeConfigurationBook projDescriptor) {
        xPIC pic = null;
        if (projDescriptor != null) {
            Project project = projDescriptor.getProject();
            AssemblyProvider assemblyProvider = project.getLookup().lookup(AssemblyProvider.class);
            if (assemblyProvider == null) {
                MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly provider");
            }
            else {
                Assembly assembly = assemblyProvider.getAssembly();
                if (assembly == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "HI-TECH CompilerProperties::getPic, could not get assembly");
                }
                else {
                    pic = assembly.GetDevice();
                }
            }
        }
        return pic;
    }

    public static String getDebuggerName(MakeConfiguration conf)
    {
        String res = "";
        String debugger = conf.getPlatformTool().getValue();

        HiTechVersion V952 = new HiTechVersion("9.52");
        HiTechVersion currentVersion = new HiTechVersion(conf.getLanguageToolchain().findToolchain().getVersion());

        // Returns "" when no option applies. ICD2 is matched before the version test, so it gives
        // "--debugger=icd2" on any toolchain version, while every other tool needs a version
        // comparing at or above 9.52. For example, PICkit3PlatformTool yields "" on 9.51 and
        // "--debugger=realice" on 9.52, and any unlisted tool yields "".
        if (debugger.equals("ICD2PlatformTool")) {
            res = "--debugger=icd2";
        } else if (currentVersion.compareTo(V952) >= 0) {
            if (  (debugger.equals("RealICEPlatformTool")) ||
                  (debugger.equals("PICkit3PlatformTool")) ||
                  (debugger.equals("PK3OBPlatformTool")) ||
                  (debugger.equals("PKOBSKDEPlatformTool")) ) {
            res = "--debugger=realice";
            } else if (debugger.equals("ICD3PlatformTool")) {
                res = "--debugger=icd3";
            } else if (debugger.equals("PICkit2PlatformTool")) {
                res = "--debugger=pickit2";
            }
        }
        return res;
    }

    // Strips the "pic"/"dspic" prefix; "rfpic" names get an "RF" prefix instead.
    public static String getProcessorNameForCompiler(String deviceName)
    {
        // The prefix test is case-insensitive, but the slice is taken from the original string, so
        // case is kept. For example, "PIC18F4520" gives "18F4520" and "dsPIC30F2010" gives
        // "30F2010"; a name with none of the prefixes comes back unchanged.
        String res = deviceName;
        String lowerCaseDeviceName = deviceName.toLowerCase();

        if (lowerCaseDeviceName.startsWith("rfpic")) {
            res = "RF" + deviceName.substring(8);
        } else if (lowerCaseDeviceName.startsWith("pic")) {
            res = deviceName.substring(3);
        } else if(lowerCaseDeviceName.startsWith("dspic")){
            res = deviceName.substring(5);
        }
        return res;
    }


    /** Return a string with the extension removed from the passed file path */
    public static final String getFileMinusExtension(String path) {
        String res = path;
        int lastPeriodIndex = path.lastIndexOf(".");
        // Only the last period counts, and a period at index 0 is ignored. So "main.c" becomes
        // "main" and "a.b.c" becomes "a.b", while ".config" and "Makefile" come back unchanged.
        if (lastPeriodIndex > 0) {
            res = path.substring(0,lastPeriodIndex);
        }
        return res;
    }

    /**
     * Return the Instrumented Trace macro corresponding to the given trace medium and SPI selection
     * @param traceDisabled: True if tracing is disabled, else false if enabled
     * @param traceMedium: The selected trace medium
     * @param traceSPI: The selected SPI bus, used when the trace medium is SPI
     * @param devName: The device name
     *
     */
    public static String getTraceMediumMacro(boolean traceDisabled, int traceMedium, int traceSPI, String devName) {

        // The disabled flag wins over any medium. Media 0 and 1 map straight to fixed macros, and
        // medium 2 picks by SPI bus and then by device name. Any other medium, or medium 2 with an
        // SPI value other than 0 or 1, returns "" rather than throwing.
        if (traceDisabled) {
            return "__IT=0x0";
        }
        if (traceMedium == 0) {
            return "__IT=0x101";
        }
        else if (traceMedium == 1) {
            return "__IT=0x111";
        }
        else if (traceMedium == 2) {
            if (traceSPI == 0) {  // SPI bus 1
                // For example, a name containing "2431" gives "__IT=0x123" on bus 1, and a name
                // matching none of the 0x123 parts gives "__IT=0x121".
                if ( deviceUsesTraceMedium123(devName) ) {
                    return "__IT=0x123";
                }
                else {
                    return "__IT=0x121";
                }
            }
            else if (traceSPI == 1) { // SPI bus 2
                // On bus 2 the 0x124 table is checked before the 0x125 table, so a name matching
                // both gets "__IT=0x124". A name containing only "J11" gives "__IT=0x125", and a
                // name matching neither falls back to "__IT=0x122".
                if ( deviceUsesTraceMedium124(devName) ) {
                    return "__IT=0x124";
                }
                if ( deviceUsesTraceMedium125(devName) ) {
                    return "__IT=0x125";
                }
                return "__IT=0x122";
            }
        }

        return "";
    }


    //!
    //! Device name parts that select trace medium '0x123' on SPI bus 1
    //!
    static String[] traceMedium123Users = {
    (  "4431" ),
    (  "4331" ),
    (  "2431" ),
    (  "2331" )
    };

    public static boolean deviceUsesTraceMedium123 (String dev) {
        // A plain case-sensitive substring test, so a part may match anywhere in the name. The
        // first matching entry returns true, and no match returns false; a null dev throws
        // NullPointerException at the first contains call.
        for (String afam : traceMedium123Users) {
            if(dev.contains(afam)){
                return true;
            }
        }
        return false;
    }


    //!
    //! Device name parts that select trace medium '0x124' on SPI bus 2
    //!
    static String[] traceMedium124Users = {
    (  "45J10" ),
    (  "44J10" )
    };

    public static boolean deviceUsesTraceMedium124 (String dev) {
        // The same substring test as deviceUsesTraceMedium123, applied to the two 0x124 parts.
        for (String afam : traceMedium124Users) {
            if(dev.contains(afam)){
                return true;
            }
        }
        return false;
    }

    //!
    //! Device name parts that select trace medium '0x125' on SPI bus 2
    //!
    static String[] traceMedium125Users = {
        (  "J11" ),
        (  "J16" ),
        (  "J50" ),
        (  "J55" )
    };

    public static boolean deviceUsesTraceMedium125 (String dev) {
        // The same test against the 0x125 parts; these are short, so any name containing, say,
        // "J50" matches.
        for (String afam : traceMedium125Users) {
            if(dev.contains(afam)){
                return true;
            }
        }
        return false;
    }

    //!
    //!  Trace medium codes, indexed by trace medium value.
    //!
    static String [] commonTraceMediums = {
    (  "0x000"       ),
    (  "0x101"       ),
    (  "0x111"       ),
    (  ""            ),
    (  "0x114"       ),
    (  "0x115"       ),
    (  ""            ),
    (  "0x117"       ),
    (  "0x118"       ),
    (  "0x119"       ),
    (  ""            ),
    (  "0x11B"       ),
    (  "0x11C"       ),
    (  "0x121"       ),
    (  "0x122"       ),
    (  ""            ),
    (  ""            )
    };

    public static String getCommonTraceMedium(int tmsv) {
        // Indexes the table directly, so tmsv must be 0 through 16 or
        // ArrayIndexOutOfBoundsException is thrown. Indexes 3, 6, 10, 15 and 16 hold "" and return
        // an empty string.
        return commonTraceMediums[tmsv];
    }

    /**
     * Repeats the lookup that getPic does, here to reach the assembly's trace setup and device
     * name. It returns "" unless trace is enabled and the user instrumented trace mode is
     * selected.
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
                            String traceMediumText = getTraceMediumMacro(tinf.areTraceMacrosDisabled(),
                                                                  tinf.getTraceMediumSelection().getValue(),
                                                                  tinf.getTraceSPISelection().getValue(),
                                                                  assembly.GetDeviceName());
                            // The result keeps a trailing space: an enabled medium 1 gives
                            // "-d__IT=0x111 -zTrace18.h ", and an empty macro still gives "-d
                            // -zTrace18.h ".
                            return java.lang.String.format("-d%s -z%s ",traceMediumText,"Trace18.h");
                        }
                    }
                }
            }
        }
        return "";
    }
}
