/*
 * Fills a Properties map with the linker values for one C18 build configuration: the linker
 * script, the processor option, the -z build and debug macros, the -u runtime flags, -w and the
 * instrumented-trace options. The constructor does all of this in one pass. It reads the linker
 * version from the toolchain and gates each key on that version through linkerSupportsOption and a
 * float-based version comparison. A key whose option is unsupported is not put at all. Static
 * helpers also map a device name to the linker's processor name and turn address ranges into -r
 * options, and private helpers filter ReserveRegion lists by memory class.
 */
package com.microchip.mplab.nbide.toolchainC18;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Version;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveRegion;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakefileWriterException;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.netbeans.api.project.Project;
import org.openide.util.Exceptions;

public class LinkerProperties {

    public LinkerProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties commandLineProperties) {
        // linker script
        String linkerScript = getLinkerGldFileName(projectDescriptor, conf);
        // An empty string is stored when the project has no linker script, and that empty value
        // later decides whether P_OPTION is added.
        commandLineProperties.put("LINKER_SCRIPT", linkerScript);

        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        // tool 9 is the linker
        LanguageTool linker = toolchain.getTool(9);
        // The version may be null or empty; every version check below then reports the option as
        // unsupported, so only LINKER_SCRIPT and INSTRUMENTED_TRACE_OPTIONS get set.
        String version = linker.getVersion();

        final String optionPname = "p";
        // The processor is left as a make macro reference, so make supplies the value and this
        // code does not.
        final String pOption = "-p$(MP_PROCESSOR_OPTION_LD) "; //use $(MP_PROCESSOR_OPTION_LD) macro's value
        boolean addPOption = false;
        // Version 4.38 or later always gets -p. Below that, -p is added only when -p and -u are
        // supported (version at least 4.2) and no linker script was found. For example, "4.35"
        // with a script gets no P_OPTION, "4.35" without one gets it, and "4.10" never does.
        if (isOptionPRequired(version)) {
            addPOption = true;
        } else {
            if (linkerSupportsOption("-" + optionPname, version) && linkerSupportsOption("-u", version)) {
                if (linkerScript.length() == 0) {
                    addPOption = true;
                }
            }
        }
        if (addPOption) {
            commandLineProperties.put("P_OPTION", pOption);
        }

        // This holds for any non-empty version, so both Z keys are set whenever a version is
        // known.
        if (linkerSupportsOption("-z", version)) {
            // Z_OPTION
            String Z_OPTIONS = "-z__MPLAB_BUILD=1";
            commandLineProperties.put("Z_OPTIONS", Z_OPTIONS);
            // Z_OPTIONS_DEBUG
            String optionsString = "-z__MPLAB_DEBUG=1";
            // For ICD3PlatformTool the value becomes "-z__MPLAB_DEBUG=1
            // -z__MPLAB_DEBUGGER_ICD3=1". For the simulator or an unknown tool the name is empty
            // and only the first macro remains.
            String debuggerName = getDebuggerName(conf.getPlatformTool().getValue());
            if (debuggerName != null && debuggerName.length() > 0) {
                optionsString += " -z" + debuggerName + "=1";
            }
            commandLineProperties.put("Z_OPTIONS_DEBUG", optionsString);
        }

        // This needs version 4.2 or later. U_OPTIONS is then always put, possibly as an empty
        // string, and each flag carries its own leading space.
        if (linkerSupportsOption("-u", version)) {
            // cruntime
            StringBuilder uOptions = new StringBuilder();
            if (hasCFiles(projectDescriptor, conf)) { // compilable (i.e. not excluded) c-sources are present
                uOptions.append(" -u_CRUNTIME");
            }
            //option extended mode ("-u_EXTENDEDMODE") has an impact on linker and compiler
            if (hasExtendedMode(conf)) {
                uOptions.append(" -u_EXTENDEDMODE");
            }
            commandLineProperties.put("U_OPTIONS", uOptions.toString());
        }

        // -w is accepted for any non-empty version, so W_OPTION is present whenever the version is
        // known.
        if (linkerSupportsOption("-w", version)) {
            commandLineProperties.put("W_OPTION", "-w");
        }

        // compute -l and -z options for trace
        commandLineProperties.put("INSTRUMENTED_TRACE_OPTIONS", getTraceOptions(projectDescriptor, conf));
    }

    /**
     * Takes the first entry of the project's LinkerScript logical folder, quoted for the makefile.
     * It returns an empty string when the folder is missing or empty, so callers never see null.
     */
    private static String getLinkerGldFileName(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        List<String> filesInGldDir = projectDescriptor.getFilesFromLogicalFolder("LinkerScript", conf);
        String res = "";
        if (filesInGldDir != null && filesInGldDir.size() > 0) {
            res = filesInGldDir.get(0); // take the first gld in the list
            res = XMLBaseMakefileWriter.getFileNameQuoted(res);
        }
        return res;
    }

    /**
     * Check if project has at least one C file which is compilable for current
     * configuration. Compilable means not excluded from compile
     * for current configuration
     *
     * @param projDescriptor project descriptor
     * @param conf
     * @return
     */
    protected boolean hasCFiles(MakeConfigurationBook projDescriptor, MakeConfiguration conf) {
        boolean res = false;
        Item[] items = projDescriptor.getProjectItems();
        // A configuration that is not a compile configuration gives false without looking at any
        // item. The loop stops at the first match, and only the exact suffixes ".c" and ".C"
        // count, so ".cpp" files do not.
        if (conf.isCompileConfiguration()) {
            for (int i = 0; i < items.length; i++) {
                ItemConfiguration itemConfiguration = items[i].getItemConfiguration(conf);
                // An item with no configuration for conf is skipped, as are excluded items and
                // items not set up for the compiler tool.
                if (itemConfiguration != null && !itemConfiguration.getExcluded().getValue()
                        && itemConfiguration.isCompilerToolConfiguration()
                        && (items[i].getPath().endsWith(".c")
                        || items[i].getPath().endsWith(".C"))) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns true if a field has >= than the value required. The check is made
     * by float comparisson (not lexical) because a like 4.37 is smaller than
     * 4.9
     *
     * @param a
     * @param b
     * @return
     */
    static boolean isVersionBiggerOrEqualThan(String a, String b) {
        a = a.trim(); //eliminate whitespaces
        b = b.trim();
        float aFloat;
        // A string that does not parse as a float counts as 0.0. A non-numeric a is therefore
        // smaller than any positive b, and two non-numeric strings compare as equal (true). For
        // example, "4.37" against "4.9" is 4.37 >= 4.9, which is false. "4.10" parses as 4.1, so
        // against "4.2" it is also false.
        try {
            aFloat = Float.valueOf(a);
        } catch (NumberFormatException ex) {
            aFloat = (float) 0.0;
        }
        float bFloat;
        try {
            bFloat = Float.valueOf(b);
        } catch (NumberFormatException ex) {
            bFloat = (float) 0.0;
        }
        return aFloat >= bFloat;
    }

    /**
     * check if version=null or different of supported option_name -u 4.2
     * -z,p,w none
     *
     * @param option
     *  option name
     * @param version
     *  version
     */
    public static boolean linkerSupportsOption(String option, String version) {

        // A null or empty version makes every option unsupported before the option name is even
        // looked at.
        if (null == version || version.isEmpty()) {
            return false;
        }

        boolean res = false;

        // Both the '-' and '/' spellings are accepted. -u needs version 4.2 or later, -z, -p and
        // -w need only a known version, and any other option returns false.
        if (option.equals("-u") || option.equals("/u")) {
            res = isVersionBiggerOrEqualThan(version, "4.2");
        } else if (option.equals("-z") || option.equals("/z")
                || option.equals("-p") || option.equals("/p")
                || option.equals("-w") || option.equals("/w")) {
            res = true;
        }
        return res;
    }

    /**
     * linker >=4.38 : OPTION_P is mandatory
     *
     * @param version
     *  c18 version
     */
    private boolean isOptionPRequired(String version) {
        // The float comparison accepts both "4.38" and "4.380". A version string that does not
        // parse counts as 0 and returns false.
        return (version != null && isVersionBiggerOrEqualThan(version, "4.38"));
    }

    /**
     * Returns true if (-a calltree) option is enabled
     *
     * @return true if stack analysis is enabled
     */
    protected boolean isStackAnalysisEnabled() {
        return false;
    }

    /**
     * Maps a device name to the lower-case processor name the linker expects. Five rf devices get
     * fixed short names, the PIC and PS prefixes are stripped, four MCP parts share "eeprom16",
     * and other names pass through. Some 18LF names then lose their L or F when the configured
     * linker is older than 4.38 or 4.30.
     */
    public static String getProcessorNameForLinker(String device, MakeConfiguration conf) {
        String result = device;

        //special cases
        if (device.equalsIgnoreCase("rfPIC12C509AG")) {
            result = "rf509ag";
        } else if (device.equalsIgnoreCase("rfPIC12C509AF")) {
            result = "rf509af";
        } else if (device.equalsIgnoreCase("rfPIC12F675F")) {
            result = "rf675f";
        } else if (device.equalsIgnoreCase("rfPIC12F675H")) {
            result = "rf675h";
        } else if (device.equalsIgnoreCase("rfPIC12F675k")) {
            result = "rf675k";
        } else //generic cases
        {
            // These prefix checks are case-sensitive, unlike the special cases above. For example,
            // "PIC18F4550" becomes "18F4550" here and finally "18f4550".
            if (device.startsWith("PIC")) { // pick from the 3-rd char
                result = device.substring(3);
            } else if (device.startsWith("PS")) {
                result = device.substring(2);
            } else if (device.equalsIgnoreCase("MCP205020")
                    || device.equalsIgnoreCase("MCP25025")
                    || device.equalsIgnoreCase("MCP25050")
                    || device.equalsIgnoreCase("MCP25055")) {
                result = "eeprom16";
            } else if (device.startsWith("MCP")) { // pick the entire name
                result = device;
            }
        }
        // remove L, F
        if (result.startsWith("18LF")) {
            if (!supportsL(conf)) {
                if (result.equalsIgnoreCase("18LF45J10")
                        || result.equalsIgnoreCase("18LF44J10")
                        || result.equalsIgnoreCase("18LF25J10")
                        || result.equalsIgnoreCase("18LF24J10")
                        ) {
                // Drops the L: "18LF45J10" becomes "18" + "F45J10" = "18F45J10", which is returned
                // as "18f45j10".
                result = result.substring(0, 2) + result.substring(3);
                }
            }
            // Drops the F when the linker is below 4.30: "18LF14K22" becomes "18L" + "14K22" =
            // "18L14K22". The two name lists share no entry, so at most one trim applies even when
            // both version checks fail.
            if (!supportsF(conf)) {
                if (result.equalsIgnoreCase("18LF13K22")
                        || result.equalsIgnoreCase("18LF14K22")
                        || result.equalsIgnoreCase("18LF13K50")
                        || result.equalsIgnoreCase("18LF14K50")
                        || result.equalsIgnoreCase("18LF24J11")
                        || result.equalsIgnoreCase("18LF24J50")
                        || result.equalsIgnoreCase("18LF25J11")
                        || result.equalsIgnoreCase("18LF25J50")
                        || result.equalsIgnoreCase("18LF26J11")
                        || result.equalsIgnoreCase("18LF26J50")
                        || result.equalsIgnoreCase("18LF44J11")
                        || result.equalsIgnoreCase("18LF44J50")
                        || result.equalsIgnoreCase("18LF45J11")
                        || result.equalsIgnoreCase("18LF45J50")
                        || result.equalsIgnoreCase("18LF46J11")
                        || result.equalsIgnoreCase("18LF46J50")
                        )
                result = result.substring(0, 3) + result.substring(4);
            } // remove F
        }

        // A name that matches none of the cases is returned unchanged apart from lower-casing.
        return result.toLowerCase(); //everywhere

    }

    private static boolean supportsL(MakeConfiguration conf) {
        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        LanguageTool linker = toolchain.getTool(9);
        Version version = linker.createVersion();
        // Unlike isVersionBiggerOrEqualThan, this compares through the toolchain's Version type
        // and parses the threshold with the same toolchain metadata, so both sides use one scheme.
        return version.compareTo(toolchain.getMeta().createVersion("4.38")) >= 0;
    }

    private static boolean supportsF(MakeConfiguration conf) {
        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        LanguageTool linker = toolchain.getTool(9);
        Version version = linker.createVersion();
        // Same comparison as supportsL, with threshold 4.30; it gates the F-removal list.
        return version.compareTo(toolchain.getMeta().createVersion("4.30")) >= 0;
    }

    /**
     * Returns whether extended mode is used; currently always false.
     *
     * @param conf
     * @return
     */
    public static boolean hasExtendedMode(MakeConfiguration conf) {
        return false;
    }
    
    /**
     *
     * @param rs
     * @param region
     * @return list converted linker ranges for certain action (reserve / map) and memory area
     */
    protected static String rangesToString(List<Pair<Long, Long>> rs, String region) {
        // The region is formatted in once and two %s slots are left for the bounds, so each range
        // needs only one more format call.
        final String tmpl = String.format("-r=%s@0x%s:0x%s", region, "%s", "%s");
        StringBuilder sb = new StringBuilder("");
        boolean first = true;
        for (Pair<Long, Long> r : rs) {
            if (!first) {
                sb.append(" ");
            }
            first = false;

            String begin = Long.toString(r.first, 16).toUpperCase();
            // Pairs are treated as half-open [first, second), so the printed end is second - 1.
            // For example, region R with (0x100, 0x200) gives "-r=R@0x100:0x1FF". Ranges are
            // separated by spaces, and an empty list gives "".
            String end = Long.toString(r.second - 1, 16).toUpperCase();

            sb.append(String.format(tmpl, begin, end));
        }
        return sb.toString();
    }

    /**
     * Returns the trace library name for normal or extended mode
     *
     * @return
     */
    private String getTraceLibrary(boolean extendedMode) {
        return extendedMode ? "Trace18_e.lib" : "Trace18.lib";
    }

    /**
     * The extended mode information is needed for trace debugging because of
     * the incompatible library Trace18(_e).lib
     *
     * @param confBook
     * @param conf
     * @param pic
     * @return true if current toolchain supports and enables "--extended" flag
     */
    private boolean isExtendedModeEnabled(MakeConfigurationBook confBook, MakeConfiguration conf, xPIC pic) {
        boolean extendedModeEnabled = false;

        // Only devices for which isEgg() is true are checked; any other device reports false
        // without reading options.
        if (pic.isEgg()) {
            OptionConfiguration confObject = confBook.getSynthesizedOptionConfiguration(conf.getName(), "C18LanguageToolchain", null);
            if (confObject != null) {
                C18RuntimeProperties rtp = new C18RuntimeProperties(confBook, conf);
                if (rtp != null) {
                    C18RuntimeProperties properties = rtp;
                    if (properties != null) {
                        // Scans the option pairs emitted by the synthesized C18LanguageToolchain
                        // configuration, resolved with a new C18RuntimeProperties, for the key
                        // "extended-mode-mcc18" emitting "--extended". The first match ends the
                        // loop and selects the Trace18_e.lib variant.
                        List<Pair<String, String>> emissionPairs = confObject.getEmissionPairs(properties, null);
                        if (emissionPairs != null) {
                            for (Pair pair : emissionPairs) {
                                if (pair.first.equals("extended-mode-mcc18")
                                        && pair.second.equals("--extended")) {
                                    extendedModeEnabled = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return extendedModeEnabled;
    }
    /**
     * Gather trace library, -z and -l options for the linker
     *
     * @param confBook
     * @param conf
     * @return string containing the trace options for linker, empty if
     * instrumented trace is not enabled
     */
    public String getTraceOptions(MakeConfigurationBook confBook, MakeConfiguration conf) {
        StringBuilder sb = new StringBuilder();

        // Any lookup in the chain of project, assembly provider, assembly and trace setup may come
        // up empty. A missing link, trace being off, or a trace selection other than
        // user-instrumented all return an empty string.
        if (confBook != null) { // using non-null project
            Project project = confBook.getProject();
            AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);

            if (provider != null) {
                Assembly assembly = provider.getAssembly();

                if (assembly != null) {

                        TraceSetupInformationInterface tsi
                                = assembly.getLookup().lookup(TraceSetupInformationInterface.class);

                        if (tsi != null && tsi.isTraceEnabled()
                                && tsi.getTraceSelect() == StreamingDataEnums.eSDTraceSelect.SD_TRACE_SELECT_USER_INSTRUMENTED_TRACE) {
                            
                            // trace library name and trace medium macro
                            sb.append(String.format("%s -z%s",
                                                    getTraceLibrary(isExtendedModeEnabled(confBook, conf, assembly.GetDevice())),
                                                    CompilerProperties.getTraceMediumMacro(tsi.areTraceMacrosDisabled(),
                                                            tsi.getTraceMediumSelection().getValue(),
                                                            tsi.getTraceSPISelection().getValue(),
                                                            assembly.GetDeviceName()
                                                    )
                                                    
                                                    ));

                            // The result has the form "<trace lib> -z<medium macro> -l\"<IDE bin
                            // path>../../tracelibs_hdrs/8-bit\" ", with a trailing space.
                            sb.append(" -l\"");
                            // path to tracelibs_hdrs directory
                            try { sb.append(XMLBaseMakefileWriter.getPathToIDEBin()); } catch (MakefileWriterException ex) { Exceptions.printStackTrace(ex); }
                            sb.append("../../tracelibs_hdrs/8-bit");
                            sb.append("\" ");
                            return sb.toString();
                        }
                    }
            }
        }
        return "";
    }

    private static List<ReserveRegion> selectProgReserves(List<ReserveRegion> allReserves) {
        List<ReserveRegion> result = new ArrayList<ReserveRegion>(); //selected
        for (ReserveRegion r : allReserves) {
            // This is an identity comparison with the class object, so only regions whose memory
            // is exactly ProgramMemory are kept, in their original order.
            if (r.getMemory() == ProgramMemory.class) {
                result.add(r);
            }
        }
        return result;
    }

    private static List<ReserveRegion> selectDataReserves(List<ReserveRegion> allReserves) {
        List<ReserveRegion> result = new ArrayList<ReserveRegion>(); //selected
        for (ReserveRegion r : allReserves) {
            // Same filter as selectProgReserves, but for FileRegisters.
            if (r.getMemory() == FileRegisters.class) {
                result.add(r);
            }
        }
        return result;
    }

    private static ReserveRegion selectLargestReserve(List<ReserveRegion> reserves) {
        ReserveRegion largestReserve = null;
        for (ReserveRegion r : reserves) {
            if (largestReserve == null) {
                largestReserve = r;
            } else if ((r.getEnd() - r.getStart()) > (largestReserve.getEnd() - largestReserve.getStart())) {
                largestReserve = r;
            }
        }
        return largestReserve;
    }

    /**
     * Maps a platform tool id to the -z debugger macro name. Three PICkit 3 variants share one
     * macro. The simulator and any unrecognised id give an empty string, which the constructor
     * treats as no debugger macro.
     */
    public static String getDebuggerName(String debugger) {
        String res = "";
        if (debugger.equals("RealICEPlatformTool")) {
            res = "__MPLAB_DEBUGGER_REAL_ICE";
        } else if (debugger.equals("ICD3PlatformTool")) {
            res = "__MPLAB_DEBUGGER_ICD3";
        } else if (debugger.equals("PICkit3PlatformTool")
                || debugger.equals("PK3OBPlatformTool")
                || debugger.equals("PKOBSKDEPlatformTool")) {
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
}
