package com.microchip.mplab.mdbcore.streamingdataprocessing;
import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.constants.EmbeddedMakeProjectConstants;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class GetTraceOptions {
    private Map<String, String> cPropertyMap; // per-config properties

    // MPLAB X project information
    private Assembly cAssembly = null;

    public int cTraceSelect;
    public int cMedium;
    // Save Power Monitor parameters
    protected boolean cCanDoFLP;
    protected boolean cCanDoPCS;
    protected boolean cPdOnly; // function level profile not supported
    // List of options, mapped by name
    public Map<String, Option> cOptionMap;
    // project type
    EmbeddedMakeProjectConstants.ProjectType gProjectType;

    /**
     * Builds the list of trace and profiling options offered for the current
     * streaming data mediator and registers each option in the option map.
     */
    public List<Option> getOptions() {

        // flag to identify the main trace options which can all be added only if the SDM supports it
        boolean canDoTrace = false;
        boolean canDoInstrumentedTrace = false;
        boolean canDoProfiling = false;
        boolean useTimers = false;
        boolean isSimulator = false;
        boolean resourceIsIFT2 = false;
        List<Option> optList = new ArrayList<Option>();

        boolean hasItmTrace = false;

        StreamingDataCapabilities sdmCap = getSDM().getStreamingDataCapabilities();

        // For these device files without network streaming, trace is only offered
        // when the tool is found and in the expected state
        boolean nsa = sdmCap.getDeviceCapabilities().isNetworkStreamingAllowed();
        // ICE4, ICD5
        String nxmln = sdmCap.getDeviceCapabilities().getXMLFileName();
        // Only for these two device files, and only when network streaming is not allowed, is the
        // connected tool checked before anything else; the file name is lower-cased so the match
        // ignores case.
        if (Arrays.asList("sdmice4.xml","sdmicd5.xml").contains(nxmln.toLowerCase())
                && (nsa == false)) {
            // Check the tool that we are connected to
            StreamingDataMediatorInterface sdmi = getSDM();
            // Only a mediator that implements TdcUtilitiesInterface can report the tool ID; any
            // other mediator skips the tool check and goes on.
            if (sdmi instanceof TdcUtilitiesInterface) {
                TdcUtilitiesInterface tui = (TdcUtilitiesInterface) sdmi;
                String idsn = tui.getAssembly().GetToolID(); // Get the tool ID (serial number)
                MPLABCommProviderInterface mpi = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
                int tindex = mpi.GetToolIndex(0, idsn);
                // A negative index means the tool is not found, so an empty list is returned and
                // no trace option is offered at all.
                if (tindex < 0) { return optList; }
                int constate = mpi.GetToolState(tindex, 6);
                // Any state other than 0 also returns the empty list, leaving the trace options
                // off for this tool.
                if (constate != 0) { return optList; }
            }
        }

        // A null profile name, a null stream list and an empty stream list all return the empty
        // list before any option is built.
        String pf = sdmCap.getProfileName();
        if (pf == null) {
            return optList;     // short circuit if no trace options for this tool
        }
        // check if any stream is known
        ArrayList<Integer> strs = sdmCap.getStreamsSupported();
        if (strs == null) {
            return optList;    // short circuit if no trace options for this tool
        }
        if (strs.isEmpty()) {
            return optList;    // short circuit if no trace options for this tool
        }

        // The profile name "sim" marks the simulator, which turns on the reset options below and
        // leaves out the trace file size option.
        if (sdmCap.getProfileName().equals("sim")) {
            isSimulator = true;
        }

        int rsr = sdmCap.getDeviceCapabilities().getDefaultResource(8, true);
        // A resource of -5 skips the decode scheme check, so resourceIsIFT2 stays false.
        if (rsr != -5) {
            // verify that this is an IFT2 part
            int flpDecodeScheme;
            flpDecodeScheme = sdmCap.getDeviceCapabilities().getResourceDecodeScheme(8, rsr);
            // Decode scheme 26 is what turns on the sub-select option added near the end.
            if (flpDecodeScheme == 26) {
                // add sub-select option
                resourceIsIFT2 = true;
            }
        }

        // determine whether any trace option can be offered
        boolean powerMonitor = false;
        boolean traceOk = false;
        // Any of these three checks sets traceOk; if none does, no selection option is built and,
        // because canDoTrace then stays false, the method returns an empty list.
        if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
            traceOk = true;
        }
        if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {
            traceOk = true;
        }
        if (isPowerMonitorBoardSelected()) {
            powerMonitor = true;
            traceOk = true;
        }
        // force turn off if power module not selected but still selected in trace control option
        if (!powerMonitor) {
            // Selection 5 is the power module value, so a saved power module choice is reset to 0
            // (off) whenever no power monitor board is selected.
            if (cTraceSelect == 5) {
                // toss the power module data if not supported by selected tool/debugger
                cTraceSelect = 0;
            }
        }

        if (traceOk) {
            // Add the main trace option which selects which kind of trace, or profiling, is wanted
            String propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                    .getString("TRACE-SELECTION");

            String value = cPropertyMap.get("tracecontrol.select");
            EnumOption eOpt = new EnumOption(
                    "tracecontrol.select", // String key,
                    propertyDisplayName, // String displayName,
                    "", // String desc,
                    "0", // String normalValue,
                    "0", // String resetValue,
                    "", // String category,
                    true,
                    false
            );
            // add the base off option
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                    .getString("TRACE-SELECTION-OFF");
            EnumOption.Selection sel = new EnumOption.Selection(
                    "tracecontrol.select.off", // String optionID,
                    "0", // String selectionID,
                    selectionDisplayName, // String selectionName,
                    ""
            );
            eOpt.addSelection(sel);

            // With a power monitor board only the off and power module choices are offered; the
            // instruction, instrumented, PC sample, function profile and jump choices are left
            // out.
            if (!powerMonitor) {
                // determine which traces are available from options
                // For instruction trace there are multiple versions available for different types of tracing
                // the etm_itm capability allows us to stream both the ETM and ITM
                if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
                    // When resource 6 is supported, one instruction profiling choice is added with
                    // ID "1" instead of the ETM and ITM sub-selections.
                    if (sdmCap.isStreamAndResouceSupported(3, 6) == 2) {
                        selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                                .getString("TRACE-SELECTION-INSTRUCTION-PROFILING");
                    } else {
                        List<EnumOption.Selection> eiSelections = getEtmItmOPTSelections(sdmCap);
                        if (!eiSelections.isEmpty()) {
                            // select for itm
                            if (!eiSelections.stream().filter(x -> x.getID().equals("tracecontrol.select.itm")).collect(Collectors.toList()).isEmpty()) {
                                hasItmTrace = true;
                            }
                            // Use the Sub Selections List
                            // Stuff it in the tree
                            selectionDisplayName = null;
                            for (EnumOption.Selection s : eiSelections) {
                                eOpt.addSelection(s);
                            }
                        } else {
                            selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                                    .getString("TRACE-SELECTION-INSTRUCTION");
                        }
                    }
                    if (selectionDisplayName != null) {
                        sel = new EnumOption.Selection(
                                "tracecontrol.select.instruction", // String optionID,
                                "1", // String selectionID,
                                selectionDisplayName, // String selectionName,
                                ""
                        );
                        eOpt.addSelection(sel);
                    }
                    // canDoTrace is set even when only sub-selections were added, so the common
                    // trace options still follow.
                    canDoTrace = true;
                }
                if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-INSTRUMENTED");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.instrumented", // String optionID,
                            "2", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoInstrumentedTrace = true;
                }

                if (sdmCap.isStreamAndResouceSupported(7, -1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-PCSAMPLE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.pcsample", // String optionID,
                            "3", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
                    // useTimers is set only here, so the timer and collection interval options
                    // appear only when PC sampling is offered.
                    useTimers = true;
                }

                if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-FUNCTIONPROFILE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.functionprofile", // String optionID,
                            "4", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
                }
            }
            // The power module choice needs both the stream support and a selected board.
            if ((sdmCap.isStreamResouceAndRequestSupported(9, -1, 0) == 2) && powerMonitor) {
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                        .getString("TRACE-SELECTION-POWERMODULE");
                sel = new EnumOption.Selection(
                        "tracecontrol.select.powermodule", // String optionID,
                        "5", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                canDoTrace = true;
            }
            // jump trace selection
            if (!powerMonitor) {
                if (sdmCap.isStreamResouceAndRequestSupported(9, 8, 1) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                            .getString("TRACE-SELECTION-JUMPTRACE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.select.jump", // String optionID,
                            "6", // String selectionID,
                            selectionDisplayName, // String selectionName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                }
            }
            String ws = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle")
                    .getString("TRACE-SELECT-DESCRIPTION");
            // With no arguments, String.format only turns format codes in the bundle text into
            // their output.
            String warning = String.format(ws);
            eOpt.setDesc(warning);
            optList.add(eOpt); // add the trace selection option
            // add change of state handlers for the values in this option
            eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.select.off", this));
            eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.select.instruction", this));
            eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.select.instrumented", this));
            eOpt.addModifier("3", new OptionsModifier(null, "tracecontrol.select.pcsample", this));
            eOpt.addModifier("4", new OptionsModifier(null, "tracecontrol.select.functionprofile", this));
            eOpt.addModifier("5", new OptionsModifier(null, "tracecontrol.select.powermodule", this));
            eOpt.addModifier("6", new OptionsModifier(null, "tracecontrol.select.jump", this));
            eOpt.addModifier("7", new OptionsModifier(null, "tracecontrol.select.itm", this));
            // cOptionMap is keyed by option name; a later put with the same key replaces the
            // earlier option.
            cOptionMap.put("tracecontrol.select", eOpt);
        }

        // if ITM, set the baud rate
        if (hasItmTrace) {
            // The ITM rate defaults to "1" (1 MHz), and the four choices use the rate in MHz as
            // their selection ID.
            String value = cPropertyMap.get("tracecontrol.itm.baudrate2"); // default 1MHz
            EnumOption eOpt = new EnumOption(
                    "tracecontrol.itm.baudrate2",
                    "ITM baud rate",
                    "",
                    "1",
                    "1",
                    "",
                    true, false);
            EnumOption.Selection sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.500khz",
                    ".5",
                    ".5 MHz",
                    "");
            eOpt.addSelection(sel);
            sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.1mhz",
                    "1",
                    "1 MHz",
                    "");
            eOpt.addSelection(sel);
            sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.2mhz",
                    "2",
                    "2 MHz",
                    "");
            eOpt.addSelection(sel);
            sel = new EnumOption.Selection(
                    "tracecontrol.itm.selection.4mhz",
                    "4",
                    "4 MHz",
                    "");
            eOpt.addSelection(sel);
            // add a modifier
            eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.itm.selection.500khz", this));
            eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.itm.selection.1mhz", this));
            eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.itm.selection.2mhz", this));
            eOpt.addModifier("3", new OptionsModifier(null, "tracecontrol.itm.selection.4mhz", this));
            // Add to list
            optList.add(eOpt);
            cOptionMap.put("tracecontrol.itm.baudrate2", eOpt);
        }

        // If one of the main options has been added then add the other common ones
        if (canDoTrace) {
            // if we can do ETM Then we need to specify a file selection dialog
            if ((sdmCap.isStreamAndResouceSupported(3, 10) == 2)
                    || (sdmCap.isStreamAndResouceSupported(3, 11) == 2)) {

                String propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-ETM-SETUP-FILE-PATH-NAME");
                String etmfdesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-ETM-SETUP-FILE-PATH-NAME-DESCRIPTION");

                String value = cPropertyMap.get("tracecontrol.etmtracesetupfiledbx");

                StringOption sOpt = new StringOption(
                        "tracecontrol.etmtracesetupfiledbx",
                        propertyDisplayName, // String displayName,
                        etmfdesc, // String desc,
                        value, // String normalValue,
                        value, // String resetValue,
                        "", // String category,
                        true, // boolean persist,
                        false, // boolean gray,
                        "auto", // String status,
                        true,
                        new ETMSetupFileNameValidator(this));
                sOpt.setIsSuppressedOnReset(true);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.etmtracesetupfiledbx", sOpt);

                propertyDisplayName = "Absolute Path:";
                value = cPropertyMap.get("tracecontrol.etmtracesetupfile");

                // This second path option holds the absolute path; it is grayed and hidden, so it
                // is not edited directly.
                StringOption sOpt2 = new StringOption(
                        "tracecontrol.etmtracesetupfile",
                        propertyDisplayName, // String displayName,
                        "", // String desc,
                        value, // String normalValue,
                        value, // String resetValue,
                        "", // String category,
                        true, // boolean persist,
                        false, // boolean gray,
                        "auto", // String status,
                        false,
                        null);
                sOpt2.setIsSuppressedOnReset(true);
                sOpt2.gray(true);
                sOpt2.hide(true);
                optList.add(sOpt2);
                cOptionMap.put("tracecontrol.etmtracesetupfile", sOpt2);
            }
            String propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-PATH-NAME");
            String tracefiledesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-PATH-NAME-DESCRIPTION");
            String value = cPropertyMap.get("tracecontrol.tracefile");

            StringOption sOpt = new StringOption(
                    "tracecontrol.tracefile",
                    propertyDisplayName, // String displayName,
                    tracefiledesc, // String desc,
                    value,
                    value,
                    "", // String category,
                    true,
                    false,
                    null, // String status,
                    true,
                    new FileNameValidator(this));
            sOpt.setIsSuppressedOnReset(true);
            optList.add(sOpt);
            cOptionMap.put("tracecontrol.tracefile", sOpt);
            // Trace file max size
            if (!isSimulator) {
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-MAX-SIZE");
                value = cPropertyMap.get("tracecontrol.tracefilemax");

                // The default size limit is 10000000 and is not persisted.
                sOpt = new StringOption(
                        "tracecontrol.tracefilemax",
                        propertyDisplayName, // String displayName,
                        "", // String desc,
                        "10000000",
                        "10000000",
                        "", // String category,
                        false,
                        false,
                        null, // String status,
                        false, new FileSizeValidator(this));
                sOpt.setIsSuppressedOnReset(true);
                String desc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-FILE-SIZE-DESC");
                sOpt.setDesc(desc);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.tracefilemax", sOpt);
            }
            // Trace buffer max size
            propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-BUFFER-MAX-SIZE");
            value = cPropertyMap.get("tracecontrol.tracebufmax");

            // The default buffer size is 546000 and is not persisted.
            sOpt = new StringOption(
                    "tracecontrol.tracebufmax",
                    propertyDisplayName, // String displayName,
                    "", // String desc,
                    "546000",
                    "546000",
                    "", // String category,
                    false,
                    false,
                    null, // String status,
                    false, new BufferSizeValidator(this));
            sOpt.setIsSuppressedOnReset(true);
            String desc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-BUFFER-SIZE-DESC");
            String fdesc = String.format(desc);
            sOpt.setDesc(fdesc);
            optList.add(sOpt);
            cOptionMap.put("tracecontrol.tracebufmax", sOpt);

            // Include Time Stamps Setting for output file
            propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-INCLUDE-TIME-STAMP");
            String timeStampDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-INCLUDE-TIME-STAMP-DESCRIPTION");
            value = cPropertyMap.get("tracecontrol.include.timestamp");
            EnumOption eOpt = new EnumOption(
                    "tracecontrol.include.timestamp", //String key,
                    propertyDisplayName, //String displayName,
                    timeStampDesc, //String desc,
                    "timestampenabled", //String normalValue,
                    "timestampenabled", //String resetValue
                    "", //String category,
                    true,
                    false
            );
            eOpt.setIsSuppressedOnReset(true);
            String selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                    "TRACE-INCLUDE-TIME-STAMP-ENABLED");
            EnumOption.Selection sel = new EnumOption.Selection(
                    "tracecontrol.include.timestamp.enabled", // String optionID,
                    "timestampenabled", // String selectionID,
                    selectionDisplayName, // String selectionName,
                    ""
            );
            eOpt.addSelection(sel);
            selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                    "TRACE-FUNCTIONPROFILE-SUMMARY");
            sel = new EnumOption.Selection(
                    "tracecontrol.include.timestamp.dataonly", // String optionID,
                    "summarydataenabled", // String selectionID,
                    selectionDisplayName, // String selectionName,
                    ""
            );
            eOpt.addSelection(sel);
            optList.add(eOpt);
            // add the modifiers
            eOpt.addModifier("timestampenabled", new OptionsModifier(null, "tracecontrol.include.timestamp.enabled", this));
            eOpt.addModifier("summarydataenabled", new OptionsModifier(null, "tracecontrol.include.timestamp.dataonly", this));
            cOptionMap.put("tracecontrol.include.timestamp", eOpt);
            // add the trace stall on full option
            propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-STALL-ON-FULL");
            String traceStallDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                    "TRACE-STALL-ON-FULL-DESCRIPTION");
            value = cPropertyMap.get("tracecontrol.stallontracebufferfull");
            BooleanOption bOpt = new BooleanOption(
                    "tracecontrol.stallontracebufferfull",
                    propertyDisplayName,
                    traceStallDesc,
                    "false",
                    "false",
                    "false",
                    "true"
            );
            bOpt.setIsSuppressedOnReset(true);
            optList.add(bOpt);
            // add change of state handlers for the values in this option
            bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.stallonbufferfull.false", this));
            bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.stallonbufferfull.true", this));
            cOptionMap.put("tracecontrol.stallontracebufferfull", bOpt);

            // add the trace reset on run button (for simulator only)
            if (isSimulator) {
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-RESET-ON-RUN");
                String traceResetDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-ON-RUN-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.traceresetonrun");
                bOpt = new BooleanOption(
                        "tracecontrol.traceresetonrun",
                        propertyDisplayName,
                        traceResetDesc,
                        "false",
                        "false",
                        "false",
                        "true"
                );
                bOpt.setIsSuppressedOnReset(true);
                optList.add(bOpt);
                // add change of state handlers for the values in this option
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.traceresetonrun.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.traceresetonrun.true", this));
                cOptionMap.put("tracecontrol.traceresetonrun", bOpt);
            }
            // add the timestamp reset selection (for simulator only)
            if (isSimulator) {
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION");
                String traceResetTimestampDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.timestamp");
                eOpt = new EnumOption(
                        "tracecontrol.timestamp", //String key,
                        propertyDisplayName, //String displayName,
                        traceResetTimestampDesc, //String desc,
                        "0", //String normalValue,
                        "0", //String resetValue
                        "", //String category,
                        true,
                        false
                );
                eOpt.setIsSuppressedOnReset(true);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-ON-RESET");
                sel = new EnumOption.Selection(
                        "tracecontrol.timestamp.onreset", // String optionID,
                        "0", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-ON-RUN");
                sel = new EnumOption.Selection(
                        "tracecontrol.timestamp.onrun", // String optionID,
                        "1", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-RESET-TIMESTAMP-SELECTION-MANUALLY");
                sel = new EnumOption.Selection(
                        "tracecontrol.timestamp.manually", // String optionID,
                        "2", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                optList.add(eOpt);
                // add the modifiers
                eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.timestamp.onreset", this));
                eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.timestamp.onrun", this));
                eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.timestamp.manually", this));
                cOptionMap.put("tracecontrol.timestamp", eOpt);
            }

            // option to control instrumentation
            // Disable Macros
            if (canDoInstrumentedTrace) {
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-DISABLE-MACROS");
                String traceMacroDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                        "TRACE-DISABLE-MACROS-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.disablemacros");
                bOpt = new BooleanOption(
                        "tracecontrol.disablemacros",
                        propertyDisplayName,
                        traceMacroDesc,
                        "false",
                        "false",
                        "false",
                        "true"
                );
                bOpt.setIsSuppressedOnReset(true);
                optList.add(bOpt);
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.disablemacros.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.disablemacros.true", this));
                cOptionMap.put("tracecontrol.disablemacros", bOpt);

                // trace medium selection
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM");
                String traceMediumDesc = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM-DESCRIPTION");
                value = cPropertyMap.get("tracecontrol.medium");
                eOpt = new EnumOption(
                        "tracecontrol.medium",
                        propertyDisplayName, traceMediumDesc,
                        "0",
                        "0",
                        "",
                        true,
                        false
                );
                eOpt.setIsSuppressedOnReset(true);
                // valFound records that the saved medium matches an offered choice; the port and
                // SPI checks below use it to settle the saved value only once.
                boolean valFound = false;
                if (sdmCap.isStreamAndResouceSupported(2, 0) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString(
                            "TRACE-MEDIUM-NATIVE");
                    sel = new EnumOption.Selection(
                            "tracecontrol.medium.native",
                            "0",
                            selectionDisplayName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    // Native keeps a saved "0" as it is; valFound then stops the later port and
                    // SPI checks from replacing it.
                    if (!valFound) {
                        // This calls equals on the saved property, so a medium entry must be
                        // present in cPropertyMap whenever instrumented trace is offered.
                        if (value.equals("0")) {
                            valFound = true;
                        }
                    }
                }

                if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM-PORT");
                    sel = new EnumOption.Selection(
                            "tracecontrol.medium.port",
                            "1",
                            selectionDisplayName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    if (!valFound) {
                        if (value.equals("0")) {
                            valFound = true;
                            // When the saved medium is still the default "0" but native is not
                            // offered, the first offered alternative is written back to the
                            // option, the property map and cMedium, so the stored value always
                            // names a medium that exists; port wins over SPI because it is checked
                            // first.
                            value = "1".substring(0);
                            eOpt.assign(value);
                            cPropertyMap.put("tracecontrol.medium", value);
                            cMedium = Integer.parseInt(value);
                        } else if (value.equals("1")) {
                            valFound = true;
                        }
                    }
                }

                if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) {
                    selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-MEDIUM-SPI");
                    sel = new EnumOption.Selection(
                            "tracecontrol.medium.spi",
                            "2",
                            selectionDisplayName,
                            ""
                    );
                    eOpt.addSelection(sel);
                    if (!valFound) {
                        if (value.equals("0")) {
                            valFound = true;
                            // Reached with value "0" only when neither native nor port claimed it,
                            // so SPI becomes the stored medium in that case.
                            value = "2".substring(0);
                            eOpt.assign(value);
                            cPropertyMap.put("tracecontrol.medium", value);
                            cMedium = Integer.parseInt(value);
                        } else if (value.equals("2")) {
                            valFound = true;
                        }
                    }
                }

                optList.add(eOpt);
                // add change of state handlers for the values in this option
                eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.medium.native", this));
                eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.medium.port", this));
                eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.medium.spi", this));
                cOptionMap.put("tracecontrol.medium", eOpt);

                // set up the parallel port selection
                if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) {
                    propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-PORT-SELECTION");
                    value = cPropertyMap.get("tracecontrol.portselect");
                    eOpt = new EnumOption(
                            "tracecontrol.portselect",
                            propertyDisplayName, "",
                            "0",
                            "0",
                            "",
                            true, false);
                    eOpt.setIsSuppressedOnReset(true);

                    ArrayList<EnumOption.Selection> asel = getPortSelections();
                    // loop
                    int k = 0;
                    for (EnumOption.Selection s : asel) {
                        eOpt.addSelection(s);
                        // Each selection gets a modifier keyed by its position, "0" upward, so the
                        // list order decides which key maps to which entry.
                        eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.portselect", this));
                        k++;
                    }

                    optList.add(eOpt);
                    cOptionMap.put("tracecontrol.portselect", eOpt);
                }

                // set up the spi selection
                if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) {
                    propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SPI-SELECTION");
                    value = cPropertyMap.get("tracecontrol.spiselect");
                    eOpt = new EnumOption(
                            "tracecontrol.spiselect",
                            propertyDisplayName,
                            "",
                            "0",
                            "0",
                            "",
                            true, false);
                    eOpt.setIsSuppressedOnReset(true);

                    ArrayList<EnumOption.Selection> asel = getSPISelections();
                    // loop
                    int k = 0;
                    for (EnumOption.Selection s : asel) {
                        eOpt.addSelection(s);
                        eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.spiselect", this));
                        k++;
                    }
                    optList.add(eOpt);
                    cOptionMap.put("tracecontrol.spiselect", eOpt);
                }

            }

            // Add the ability to control the Profiling sample period
            // (we can turn this on if the SDM has timers (uses_timers))
            if (canDoProfiling && useTimers) {
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-TIMER-SELECTION");
                value = cPropertyMap.get("tracecontrol.timerselect");
                eOpt = new EnumOption(
                        "tracecontrol.timerselect",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.setIsSuppressedOnReset(true);

                // get a list of available selections
                ArrayList<EnumOption.Selection> asel = getTimerSelections();
                // loop
                int k = 0;
                for (EnumOption.Selection s : asel) {
                    eOpt.addSelection(s);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.timerselect", this));
                    k++;
                }
                // set the description for the timer selection option
                setTimerWarningDescription(eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.timerselect", eOpt);

                // add the timer priority selection button
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-TIMER-PRIORITY");
                value = cPropertyMap.get("tracecontrol.timerpriority");
                eOpt = new EnumOption(
                        "tracecontrol.timerpriority",
                        propertyDisplayName,
                        "",
                        "3",
                        "3",
                        "",
                        true, false);
                eOpt.setIsSuppressedOnReset(true);

                // get a list of available selections
                asel = getTimerPrioritySelections();
                // loop
                k = 0;
                for (EnumOption.Selection s : asel) {
                    eOpt.addSelection(s);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, "tracecontrol.timerpriority", this));
                    k++;
                }
                // set the description for the timer priority option
                setTimerWarningDescription(eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.timerpriority",
                        eOpt);

                // add the collection interval button
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-INTERVAL");
                value = cPropertyMap.get("tracecontrol.collectioninterval");

                sOpt = new StringOption(
                        "tracecontrol.collectioninterval",
                        propertyDisplayName,
                        "",
                        "1",
                        "1",
                        "",
                        false,
                        false,
                        null,
                        false, new CollectionIntervalValidator(this));
                sOpt.setIsSuppressedOnReset(true);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.collectioninterval", sOpt);

                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS");
                value = cPropertyMap.get("tracecontrol.collectionunits");
                // A missing or empty saved unit falls back to "1", the same as the default.
                if (value == null) {
                    value = "1";
                } else if (value.length() == 0) {
                    value = "1";
                }
                eOpt = new EnumOption(
                        "tracecontrol.collectionunits",
                        propertyDisplayName,
                        "",
                        "1",
                        "1",
                        "",
                        true, false);
                eOpt.setIsSuppressedOnReset(true);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-US");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.us", // String optionID,
                        "0", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-MS");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.ms", // String optionID,
                        "1", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-S");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.s", // String optionID,
                        "2", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                selectionDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("PROFILE-COLLECTION-UNITS-CYCLES");
                sel = new EnumOption.Selection(
                        "tracecontrol.collectionunits.cyc", // String optionID,
                        "3", // String selectionID,
                        selectionDisplayName, // String selectionName,
                        ""
                );
                eOpt.addSelection(sel);
                // set the description for the collection units option
                setTimerWarningDescription(eOpt);
                optList.add(eOpt);
                // add the modifiers
                eOpt.addModifier("0", new OptionsModifier(null, "tracecontrol.collectionunits.us", this));
                eOpt.addModifier("1", new OptionsModifier(null, "tracecontrol.collectionunits.ms", this));
                eOpt.addModifier("2", new OptionsModifier(null, "tracecontrol.collectionunits.s", this));
                eOpt.addModifier("3", new OptionsModifier(null, "tracecontrol.collectionunits.cyc", this));
                cOptionMap.put("tracecontrol.collectionunits", eOpt);
            }

            // manage the power monitor
            if (powerMonitor) {
                // add select
                // ask for function level profiling in location/region
                cPdOnly = true;
                cCanDoFLP = false;
                cCanDoPCS = false;
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-SELECTION");
                value = cPropertyMap.get("tracecontrol.powermodule.select");

                // do we have symbols to check
                if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {
                    // see if we are able to check any project symbols
                    boolean needsym = false;
                    // The do-while(false) block runs once and lets the catch leave it with break.
                    do {
                        // for a prebuilt project, look for the function level profiling marker symbol
                        if (gProjectType == EmbeddedMakeProjectConstants.ProjectType.PREBUILT) {
                            needsym = true;
                            SymbolViewProvider svp;
                            // With no SymbolViewProvider, needsym stays true and only power data
                            // is offered.
                            if ((svp = cAssembly.getLookup().lookup(SymbolViewProvider.class)) != null) {
                                try {
                                    // load the symbol table
                                    Iterator i = svp.getAllSymbols().iterator();
                                    while (i.hasNext()) {
                                        Symbol s = (Symbol) i.next();
                                        String sn = s.Name();
                                        // The first symbol whose name contains this marker is
                                        // enough to allow function level profiling.
                                        if (sn.contains("HAS_FUNCTIONLEVELPROF_")) {
                                            needsym = false;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    // An exception while reading the symbols leaves needsym true,
                                    // so only power data is offered.
                                    break;
                                }
                            }
                        }
                    } while (false);
                    if (needsym == false) {
                        cPdOnly = false;
                        cCanDoFLP = true;
                    }
                }

                // Without the function level profiling symbols only Power Data can be selected
                if (cPdOnly) {
                    value = "0";
                    cPropertyMap.put("tracecontrol.powermodule.select", value);
                }

                eOpt = new EnumOption(
                        "tracecontrol.powermodule.select",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.setIsSuppressedOnReset(true);

                // cPdOnly decides which power data selections are returned.
                ArrayList<OptionListSelection> asel = getTargetPowerDataSelections(cPdOnly);
                // loop
                int k = 0;
                for (OptionListSelection s : asel) {
                    eOpt.addSelection(s.cSel);
                    // Each modifier is keyed by position and named by the selection's own name.
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                    k++;
                }

                // add the option
                setPowerMonitorDescriptionEnum(1, eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.powermodule.select", eOpt);

                // add region
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-REGION");
                value = cPropertyMap.get("tracecontrol.powermodule.region");
                eOpt = new EnumOption(
                        "tracecontrol.powermodule.region",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.setIsSuppressedOnReset(true);

                asel = getTargetPowerRegionSelections();
                // loop
                k = 0;
                for (OptionListSelection s : asel) {
                    eOpt.addSelection(s.cSel);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                    k++;
                }

                setPowerMonitorDescriptionEnum(2, eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.powermodule.region", eOpt);

                // add interval
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-INTERVAL");
                value = cPropertyMap.get("tracecontrol.powermodule.interval");

                sOpt = new StringOption(
                        "tracecontrol.powermodule.interval",
                        propertyDisplayName,
                        "",
                        "100",
                        "100",
                        "",
                        false,
                        false,
                        null, false, new PowerMonitorIntervalValidator(this));
                sOpt.setIsSuppressedOnReset(true);
                setPowerMonitorDescriptionString(3, sOpt);

                optList.add(sOpt);
                cOptionMap.put("tracecontrol.powermodule.interval", sOpt);

                // add the PC select
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-PC-SELECT");
                value = cPropertyMap.get("tracecontrol.powermodule.pc.select");
                eOpt = new EnumOption(
                        "tracecontrol.powermodule.pc.select",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        true, false);
                eOpt.setIsSuppressedOnReset(true);

                // The PC selections depend on the function level profiling and PC sampling flags
                // set above.
                asel = getTargetPowerPCSelections(cCanDoFLP, cCanDoPCS);
                // loop
                k = 0;
                for (OptionListSelection s : asel) {
                    eOpt.addSelection(s.cSel);
                    eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                    k++;
                }

                setPowerMonitorDescriptionEnum(4, eOpt);
                optList.add(eOpt);
                cOptionMap.put("tracecontrol.powermodule.pc.select", eOpt);

                // add break selection
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-BREAK");
                value = cPropertyMap.get("tracecontrol.powermodule.break");

                bOpt = new BooleanOption(
                        "tracecontrol.powermodule.break",
                        propertyDisplayName,
                        "",
                        "false",
                        "false",
                        "false",
                        "true"
                );
                bOpt.setIsSuppressedOnReset(true);
                setPowerMonitorDescriptionBoolean(5, bOpt);
                optList.add(bOpt);
                // add change of state handlers for the values in this option
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.powermodule.break.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.powermodule.break.true", this));
                cOptionMap.put("tracecontrol.powermodule.break", bOpt);

                // add break level
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-BREAK-LEVEL");
                value = cPropertyMap.get("tracecontrol.powermodule.break.level");

                sOpt = new StringOption(
                        "tracecontrol.powermodule.break.level",
                        propertyDisplayName,
                        "",
                        "500",
                        "500",
                        "",
                        false,
                        false,
                        null, false, new PowerMonitorLevelValidator(this));
                sOpt.setIsSuppressedOnReset(true);
                setPowerMonitorDescriptionString(6, sOpt);

                optList.add(sOpt);
                cOptionMap.put("tracecontrol.powermodule.break.level", sOpt);

                // add filter
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("POWER-MODULE-FILTER");
                value = cPropertyMap.get("tracecontrol.powermodule.filter");

                bOpt = new BooleanOption(
                        "tracecontrol.powermodule.filter",
                        propertyDisplayName,
                        "",
                        "true",
                        "true",
                        "false",
                        "true"
                );
                bOpt.setIsSuppressedOnReset(true);
                setPowerMonitorDescriptionBoolean(7, bOpt);
                optList.add(bOpt);
                // add change of state handlers for the values in this option
                bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.powermodule.filter.false", this));
                bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.powermodule.filter.true", this));
                cOptionMap.put("tracecontrol.powermodule.filter", bOpt);

            }

            // if we are using IFT2 encoding
            if (resourceIsIFT2) {
                // Control Stream FLP sub select button (for IFT2 encoding only)
                propertyDisplayName = NbBundle.getBundle("com/microchip/mplab/mdbcore/streamingdataprocessing/Bundle").getString("TRACE-SUBSELECT-IFT2-FLP");
                value = cPropertyMap.get("tracecontrol.subselect");
                sOpt = new StringOption(
                        "tracecontrol.subselect",
                        propertyDisplayName,
                        "",
                        "0",
                        "0",
                        "",
                        false,
                        false,
                        null,
                        false,
                        new SubselectValidator(this)
                );
                sOpt.setIsSuppressedOnReset(true);
                optList.add(sOpt);
                cOptionMap.put("tracecontrol.subselect", sOpt);
            }

        }   // end of if(canDoTrace)

        // An empty list is returned when no trace choice could be offered.
        return optList;

    }

}
