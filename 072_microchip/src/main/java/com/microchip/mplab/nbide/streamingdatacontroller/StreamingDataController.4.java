package com.microchip.mplab.nbide.streamingdatacontroller;

import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AppInputOutputInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataCaptureInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.GenericDataTransferInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.RunTimeWatchInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.StreamingDataCapabilitiesInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataCapabilities;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.nbide.mplabcommon.constants.EmbeddedMakeProjectConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Builds the option list from the capabilities reported by getSDM(); cOptionMap and cPropertyMap
 * are shared with the modifiers and validators created here, which receive this controller.
 */
public class StreamingDataController implements Party,
         RunTimeWatchInterface, DataCaptureInterface, TraceFileAccessInterface, TraceSetupInformationInterface, TraceDataInterface, AppInputOutputInterface,
         MemoryRangeAccessInterface, AnalyzerDataInterface, GenericDataTransferInterface, StreamingDataCapabilitiesInterface {

     /**
      * Returns an empty list when the capabilities have no profile name or no supported streams,
      * so no trace option is shown in that case. Every option reads its current value from
      * cPropertyMap and is also stored in cOptionMap under its property name, so a later call
      * replaces the entries from the previous call.
      */
     @Override
     public List<Option> getOptions() {
          List<Option> optList = new ArrayList<Option>();
          StreamingDataCapabilities sdmCap = getSDM().getStreamingDataCapabilities();
          String pf = sdmCap.getProfileName();
          if(pf == null) {
               return optList;
          }
          ArrayList<Integer> strs = sdmCap.getStreamsSupported();
          if(strs == null) {
               return optList;
          }
          if(strs.isEmpty()) {
               return optList;
          }
          String propertyDisplayName;
          String value;

          boolean isSimulator = false;
          boolean canDoTrace = false;
          boolean canDoInstrumentedTrace = false;
          boolean canDoProfiling = false;
          boolean useTimers = false;
          boolean powerMonitor = false;

          if (sdmCap.getProfileName().equals("sim")) {
               isSimulator = true;
          }

          boolean traceOk = false;
          // Only a result of 2 counts as supported. Either stream 3 (instruction) or stream 2
          // (instrumented) opens the trace section.
          if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
               traceOk = true;
          }
          if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {
               traceOk = true;
          }

          // A selected power monitor board opens the trace section even when neither trace stream
          // is supported.
          if (isPowerMonitorBoardSelected()) {
               powerMonitor = true;
               traceOk = true;
          }
          
          // Value 5 is the power module selection, which is only added when a power monitor is
          // present. Without one, a stored 5 would point at a selection that does not exist, so it
          // is reset to off.
          if (!powerMonitor) {
               if (cTraceSelect == 5) {
                    cTraceSelect = 0;          // force a back setting
               }
          }

          // The selection values 0 to 6 are fixed codes tied to the modifiers added below.
          // Changing a value here without changing its modifier key breaks the link between them.
          if (traceOk) {

               ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle");
               String defaultTo = "";
               String propertyName = "tracecontrol.select";

               String traceSelection = bundle.getString("TRACE-SELECTION");
               String currentValue = cPropertyMap.get("tracecontrol.select");
               String addn = "";
               // Unlike the other options this one is a LocalEnumOption bound to this controller,
               // and it has no suppressReset call.
               EnumOption eOpt = new LocalEnumOption(this, propertyName, traceSelection, addn, "0", currentValue, defaultTo, true, false);

               String selectionDisplayName = bundle.getString("TRACE-SELECTION-OFF");
               String selectedValue = "0";
               String desc = "";
               EnumOption.Selection sel = new EnumOption.Selection(propertyName + "." + "off", selectedValue, selectionDisplayName, desc);
               eOpt.addSelection(sel);

               // The label changes when resource 6 is also supported on stream 3, but the stored
               // value stays 1 either way.
               if (sdmCap.isStreamAndResouceSupported(3, -1) == 2) {
                    if (sdmCap.isStreamAndResouceSupported(3, 6) == 2) {
                         selectionDisplayName = bundle.getString("TRACE-SELECTION-INSTRUCTION-PROFILING");
                    } else {
                         selectionDisplayName = bundle.getString("TRACE-SELECTION-INSTRUCTION");
                    }
                    selectedValue = "1";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "instruction", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
               }

               if (sdmCap.isStreamAndResouceSupported(2, -1) == 2) {

                    selectionDisplayName = bundle.getString("TRACE-SELECTION-INSTRUMENTED");
                    selectedValue = "2";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "instrumented", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoInstrumentedTrace = true;
               }

               // Among the trace modes, PC sampling is the only one that sets useTimers, so the
               // timer, priority and interval options appear only when it is available.
               if (sdmCap.isStreamAndResouceSupported(7, -1) == 2) {          // basic PC sample
                    selectionDisplayName = bundle.getString("TRACE-SELECTION-PCSAMPLE");
                    selectedValue = "3";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "pcsample", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
                    useTimers = true;
               }

               if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {     // basic function profiling
                    selectionDisplayName = bundle.getString("TRACE-SELECTION-FUNCTIONPROFILE");
                    selectedValue = "4";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "functionprofile", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
                    canDoProfiling = true;
               }

               // The power module entry needs both the request check on stream 9 and a selected
               // power monitor board.
               if (sdmCap.isStreamResouceAndRequestSupported(9, -1, 0) == 2) {
                    if (powerMonitor) {
                         selectionDisplayName = bundle.getString("TRACE-SELECTION-POWERMODULE");
                         selectedValue = "5";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "powermodule", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                         canDoTrace = true;
                    }
               }

               // Jump trace is tested with resource 8 and request 1 on stream 9, which is a
               // different query from the power module entry.
               if (sdmCap.isStreamResouceAndRequestSupported(9, 8, 1) == 2) {          // jump trace
                    selectionDisplayName = bundle.getString("TRACE-SELECTION-JUMPTRACE");
                    selectedValue = "6";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "jump", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);
                    canDoTrace = true;
               }

               String ws = bundle.getString("TRACE-SELECT-DESCRIPTION");
               // String.format is called with no arguments, so a bare % in the bundle text would
               // throw at runtime.
               desc = String.format(ws);
               eOpt.setDesc(desc);
               optList.add(eOpt);


               // Modifiers are registered for all seven values even when the matching selection
               // was not added, so a stale stored value still has a handler.
               eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "off", this));
               eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "instruction", this));
               eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "instrumented", this));
               eOpt.addModifier("3", new OptionsModifier(null, propertyName + "." + "pcsample", this));
               eOpt.addModifier("4", new OptionsModifier(null, propertyName + "." + "functionprofile", this));
               eOpt.addModifier("5", new OptionsModifier(null, propertyName + "." + "powermodule", this));
               eOpt.addModifier("6", new OptionsModifier(null, propertyName + "." + "jump", this));
               cOptionMap.put(propertyName, eOpt);
          }


          // canDoTrace is set only by the selections added above. If traceOk was set only by a
          // power monitor board and the power module entry was skipped, none of the options below
          // are built.
          if (canDoTrace) {

               ResourceBundle bundle = ResourceBundle.getBundle("com/microchip/mplab/nbide/streamingdatacontroller/Bundle");
               String defaultTo = "auto";
               String propertyName = "tracecontrol.tracefile";
               String selectionDisplayName;
               String selectedValue;
               String desc;
               EnumOption.Selection sel;

               propertyDisplayName = bundle.getString("TRACE-FILE-PATH-NAME");
               value = cPropertyMap.get(propertyName);

               String addn = "";
               // The trace file path defaults to "auto". Here the given value is used both as the
               // default and as the current value.
               StringOption sOpt = new StringOption(propertyName, propertyDisplayName, addn, value, value, "", true, false, defaultTo, true, new FileNameValidator(this));
               sOpt.suppressReset(true);
               optList.add(sOpt);
               cOptionMap.put(propertyName, sOpt);

               // The simulator gets no maximum file size option.
               if (!isSimulator) {
                    propertyDisplayName = bundle.getString("TRACE-FILE-MAX-SIZE");
                    propertyName = "tracecontrol.tracefilemax";
                    value = cPropertyMap.get(propertyName);                   // file size maximum
                    sOpt = new StringOption(propertyName, propertyDisplayName, "", value, value, "", false, false, null, false, new FileSizeValidator(this));
                    sOpt.suppressReset(true);

                    desc = bundle.getString("TRACE-FILE-SIZE-DESC");
                    sOpt.setDesc(desc);
                    optList.add(sOpt);
                    cOptionMap.put(propertyName, sOpt);
               }

               propertyDisplayName = bundle.getString("TRACE-BUFFER-MAX-SIZE");
               propertyName = "tracecontrol.tracebufmax";
               value = cPropertyMap.get(propertyName);                   // buffer size maximum
               sOpt = new StringOption(propertyName, propertyDisplayName, "", value, value, "", false, false, null, false, new BufferSizeValidator(this));
               sOpt.suppressReset(true);
               desc = bundle.getString("TRACE-BUFFER-SIZE-DESC");
               String fdesc = String.format(desc);
               sOpt.setDesc(fdesc);
               optList.add(sOpt);
               cOptionMap.put(propertyName, sOpt);

               propertyDisplayName = bundle.getString("TRACE-INCLUDE-TIME-STAMP");
               propertyName = "tracecontrol.include.timestamp";
               value = cPropertyMap.get(propertyName);                   // timestamp
               // Boolean options call equals on the stored value, so cPropertyMap must hold an
               // entry for each of these keys or a NullPointerException is thrown.
               BooleanOption bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
               bOpt.suppressReset(true);
               optList.add(bOpt);
               bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
               bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
               cOptionMap.put(propertyName, bOpt);

               if (canDoProfiling) {
                    propertyDisplayName = bundle.getString("TRACE-FUNCTIONPROFILE-SUMMARY");
                    propertyName = "tracecontrol.functionprofile.summary";
                    value = cPropertyMap.get(propertyName);                   // function profile summary
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);
               }

               propertyDisplayName = bundle.getString("TRACE-STALL-ON-FULL");
               propertyName = "tracecontrol.stallontracebufferfull";
               value = cPropertyMap.get(propertyName);                   // stall on full trace buffer
               bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
               bOpt.suppressReset(true);
               optList.add(bOpt);
               // The modifier names use "stallonbufferfull", which differs from the property key
               // "stallontracebufferfull".
               bOpt.addModifier(false, new OptionsModifier(null, "tracecontrol.stallonbufferfull" + "." + "false", this));
               bOpt.addModifier(true, new OptionsModifier(null, "tracecontrol.stallonbufferfull" + "." + "true", this));
               cOptionMap.put(propertyName, bOpt);

               // Reset on run and the timestamp reset choice are built only for the simulator
               // profile.
               if (isSimulator) {
                    propertyDisplayName = bundle.getString("TRACE-RESET-ON-RUN");
                    propertyName = "tracecontrol.traceresetonrun";
                    value = cPropertyMap.get(propertyName);                      // reset trace on run
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);
               }

               if (isSimulator) {
                    propertyDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION");
                    propertyName = "tracecontrol.timestamp";
                    value = cPropertyMap.get(propertyName);                   // when to reset the timestamp value
                    EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);

                    selectionDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION-ON-RESET");
                    selectedValue = "0";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "onreset", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);


                    selectionDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION-ON-RUN");
                    selectedValue = "1";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "onrun", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);


                    selectionDisplayName = bundle.getString("TRACE-RESET-TIMESTAMP-SELECTION-MANUALLY");
                    selectedValue = "2";
                    desc = "";
                    sel = new EnumOption.Selection(propertyName + "." + "manually", selectedValue, selectionDisplayName, desc);
                    eOpt.addSelection(sel);

                    optList.add(eOpt);

                    eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "onreset", this));
                    eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "onrun", this));
                    eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "manually", this));
                    cOptionMap.put(propertyName, eOpt);
               }

               // The macro and transport medium options belong only to instrumented trace. The
               // native, port and SPI choices each depend on a separate resource of stream 2.
               if (canDoInstrumentedTrace) {
                    propertyDisplayName = bundle.getString("TRACE-DISABLE-MACROS");
                    propertyName = "tracecontrol.disablemacros";
                    value = cPropertyMap.get(propertyName);                   // disable macros as well
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);

                    propertyDisplayName = bundle.getString("TRACE-MEDIUM");
                    propertyName = "tracecontrol.medium";
                    value = cPropertyMap.get(propertyName);                   // medium for transport
                    EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);

                    if (sdmCap.isStreamAndResouceSupported(2, 0) == 2) {       // native/trace hardware is supported
                         selectionDisplayName = bundle.getString("TRACE-MEDIUM-NATIVE");
                         selectedValue = "0";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "native", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                    }

                    if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) { // port options
                         selectionDisplayName = bundle.getString("TRACE-MEDIUM-PORT");
                         selectedValue = "1";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "port", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                    }
                    if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) { // spi options
                         selectionDisplayName = bundle.getString("TRACE-MEDIUM-SPI");
                         selectedValue = "2";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "spi", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                    }

                    optList.add(eOpt);


                    eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "native", this));
                    eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "port", this));
                    eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "spi", this));
                    cOptionMap.put(propertyName, eOpt);

                    if (sdmCap.isStreamAndResouceSupported(2, 4) == 2) {    // port
                         propertyDisplayName = bundle.getString("TRACE-PORT-SELECTION");
                         propertyName = "tracecontrol.portselect";
                         value = cPropertyMap.get(propertyName);                   // port selection
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                         eOpt.suppressReset(true);
                         // The port, SPI and timer lists use the position in the list as the
                         // modifier key, so the order of getPortSelections and the others decides
                         // which value maps to which entry. Every modifier in these lists carries
                         // the bare property name.
                         ArrayList<EnumOption.Selection> asel = getPortSelections();
                         int k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);
                    }

                    if (sdmCap.isStreamAndResouceSupported(2, 5) == 2) {    // spi
                         propertyDisplayName = bundle.getString("TRACE-SPI-SELECTION");
                         propertyName = "tracecontrol.spiselect";
                         value = cPropertyMap.get(propertyName);                   // spi selection
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                         eOpt.suppressReset(true);
                         ArrayList<EnumOption.Selection> asel = getSPISelections();
                         int k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);
                    }
               }

               if (canDoProfiling) {
                    if (useTimers) {
                         propertyDisplayName = bundle.getString("PROFILE-TIMER-SELECTION");
                         propertyName = "tracecontrol.timerselect";
                         value = cPropertyMap.get(propertyName);                  // timer select
                         EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                         eOpt.suppressReset(true);
                         ArrayList<EnumOption.Selection> asel = getTimerSelections();
                         int k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         setTimerWarningDescription(eOpt);
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);

                         propertyDisplayName = bundle.getString("PROFILE-TIMER-PRIORITY");
                         propertyName = "tracecontrol.timerpriority";
                         value = cPropertyMap.get(propertyName);                  // timer interrupt priority
                         // Timer priority defaults to "3", while the other enums default to "0".
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", "3", value, "", true, false);
                         eOpt.suppressReset(true);
                         asel = getTimerPrioritySelections();
                         k = 0;
                         for (EnumOption.Selection s : asel) {
                              eOpt.addSelection(s);
                              eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, propertyName, this));
                              k++;
                         }
                         setTimerWarningDescription(eOpt);
                         optList.add(eOpt);
                         cOptionMap.put(propertyName, eOpt);

                         propertyDisplayName = bundle.getString("PROFILE-COLLECTION-INTERVAL");
                         propertyName = "tracecontrol.collectioninterval";
                         value = cPropertyMap.get(propertyName);                   // sampling
                         // The collection interval defaults to "1".
                         sOpt = new StringOption(propertyName, propertyDisplayName, "", "1", value, "", false, false, null, false, new CollectionIntervalValidator(this));
                         sOpt.suppressReset(true);
                         optList.add(sOpt);
                         cOptionMap.put(propertyName, sOpt);


                         propertyDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS");
                         propertyName = "tracecontrol.collectionunits";
                         value = cPropertyMap.get(propertyName);                     // collection interval units
                         // The units default to "1" (milliseconds in the list below) when no value
                         // or an empty one is stored, and that value also becomes the option's
                         // default.
                         if (value == null) {
                              value = "1";
                         } else if (value.length() == 0) {
                              value = "1";
                         }
                         eOpt = new EnumOption(propertyName, propertyDisplayName, "", value, value, "", true, false);
                         eOpt.suppressReset(true);

                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-US");
                         selectedValue = "0";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "us", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);

                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-MS");
                         selectedValue = "1";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "ms", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);


                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-S");
                         selectedValue = "2";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "s", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);


                         selectionDisplayName = bundle.getString("PROFILE-COLLECTION-UNITS-CYCLES");
                         selectedValue = "3";
                         desc = "";
                         sel = new EnumOption.Selection(propertyName + "." + "cyc", selectedValue, selectionDisplayName, desc);
                         eOpt.addSelection(sel);
                         setTimerWarningDescription(eOpt);
                         optList.add(eOpt);


                         eOpt.addModifier("0", new OptionsModifier(null, propertyName + "." + "us", this));
                         eOpt.addModifier("1", new OptionsModifier(null, propertyName + "." + "ms", this));
                         eOpt.addModifier("2", new OptionsModifier(null, propertyName + "." + "s", this));
                         eOpt.addModifier("3", new OptionsModifier(null, propertyName + "." + "cyc", this));
                         cOptionMap.put(propertyName, eOpt);
                    }
               }

               // The power monitor flags start as power data only with no function level or PC
               // sampling profiling. Function level profiling is enabled below only when the check
               // passes. cCanDoPCS is never set to true in this method.
               if (powerMonitor) {
                    cPdOnly = true;
                    cCanDoFLP = false;
                    cCanDoPCS = false;          // at this point we assume do have power data
                    ////////////////////// POWER DATA
                    propertyDisplayName = bundle.getString("POWER-MODULE-SELECTION");
                    propertyName = "tracecontrol.powermodule.select";
                    value = cPropertyMap.get(propertyName);                       // power data selection
                    if (sdmCap.isStreamAndResouceSupported(8, -1) == 2) {         // check to see if function profiling is supported
                         boolean needsym = false;
                         // For prebuilt projects, function level profiling is enabled only if some
                         // symbol name contains HAS_FUNCTIONLEVELPROF_. The labelled break stops
                         // the search at the first match. If the symbol provider is missing or the
                         // lookup throws, needsym stays true and the mode stays power data only.
                         symbolSearch:
                            if (gProjectType == EmbeddedMakeProjectConstants.ProjectType.PREBUILT) {
                                 // prebuilt images must carry a marker symbol for function-level profiling
                                 needsym = true;
                                 SymbolViewProvider svp;
                                 if ((svp = cAssembly.getLookup().lookup(SymbolViewProvider.class)) != null) {
                                      try {
                                         for (Symbol s : svp.getAllSymbols()) {
                                              String symName = s.Name();
                                              if (symName.contains("HAS_FUNCTIONLEVELPROF_")) {

                                                   needsym = false;
                                                   break symbolSearch;
                                              }

                                         }
                                      } catch (Exception e) {
                                      }
                                 }
                            }
                         if (!needsym) {
                              cPdOnly = false;
                              cCanDoFLP = true;
                         }
                    }

                    // In power data only mode the stored selection is forced to "0" and written
                    // back, so an earlier choice that needed profiling does not remain.
                    if (cPdOnly) {
                         value = "0";
                         cPropertyMap.put(propertyName, value);
                    }

                    EnumOption eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);
                    // The OptionListSelection entries carry their own modifier names, and the
                    // position in the list is the value key.
                    ArrayList<OptionListSelection> asel = getTargetPowerDataSelections(cPdOnly);
                    int k = 0;
                    for (OptionListSelection s : asel) {
                         eOpt.addSelection(s.cSel);
                         eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                         k++;
                    }
                    setPowerMonitorDescriptionEnum(1, eOpt);
                    optList.add(eOpt);
                    cOptionMap.put(propertyName, eOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-REGION");
                    propertyName = "tracecontrol.powermodule.region";
                    value = cPropertyMap.get(propertyName);                       // power region selection
                    eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);
                    asel = getTargetPowerRegionSelections();
                    k = 0;
                    for (OptionListSelection s : asel) {
                         eOpt.addSelection(s.cSel);
                         eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                         k++;
                    }
                    setPowerMonitorDescriptionEnum(2, eOpt);
                    optList.add(eOpt);
                    cOptionMap.put(propertyName, eOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-INTERVAL");
                    propertyName = "tracecontrol.powermodule.interval";
                    value = cPropertyMap.get(propertyName);                  // collection interval
                    // The interval defaults to "100" and the break level to "500". Both are
                    // checked by their validators.
                    sOpt = new StringOption(propertyName, propertyDisplayName, "", "100", value, "", false, false, null, false, new PowerMonitorIntervalValidator(this));
                    sOpt.suppressReset(true);
                    setPowerMonitorDescriptionString(3, sOpt);
                    optList.add(sOpt);
                    cOptionMap.put(propertyName, sOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-PC-SELECT");
                    propertyName = "tracecontrol.powermodule.pc.select";
                    value = cPropertyMap.get(propertyName);                       // PC data selection
                    eOpt = new EnumOption(propertyName, propertyDisplayName, "", "0", value, "", true, false);
                    eOpt.suppressReset(true);
                    asel = getTargetPowerPCSelections(cCanDoFLP, cCanDoPCS);
                    k = 0;
                    for (OptionListSelection s : asel) {
                         eOpt.addSelection(s.cSel);
                         eOpt.addModifier(Integer.toString(k), new OptionsModifier(null, s.cSelName, this));
                         k++;
                    }
                    setPowerMonitorDescriptionEnum(4, eOpt);
                    optList.add(eOpt);
                    cOptionMap.put(propertyName, eOpt);

                    propertyDisplayName = bundle.getString("POWER-MODULE-BREAK");
                    propertyName = "tracecontrol.powermodule.break";
                    value = cPropertyMap.get(propertyName);                       // break on conditions detected
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), false, "false", "true");
                    bOpt.suppressReset(true);
                    setPowerMonitorDescriptionBoolean(5, bOpt);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-BREAK-LEVEL");
                    propertyName = "tracecontrol.powermodule.break.level";
                    value = cPropertyMap.get(propertyName);                       // break level
                    sOpt = new StringOption(propertyName, propertyDisplayName, "", "500", value, "", false, false, null, false, new PowerMonitorLevelValidator(this));
                    sOpt.suppressReset(true);
                    setPowerMonitorDescriptionString(6, sOpt);
                    optList.add(sOpt);
                    cOptionMap.put(propertyName, sOpt);


                    propertyDisplayName = bundle.getString("POWER-MODULE-FILTER");
                    propertyName = "tracecontrol.powermodule.filter";
                    value = cPropertyMap.get(propertyName);                       // filter setting
                    // The filter option is the only boolean here built with true as the fifth
                    // constructor argument; all the others pass false.
                    bOpt = new BooleanOption(propertyName, propertyDisplayName, "", value.equals("true"), true, "false", "true");
                    bOpt.suppressReset(true);
                    setPowerMonitorDescriptionBoolean(7, bOpt);
                    optList.add(bOpt);
                    bOpt.addModifier(false, new OptionsModifier(null, propertyName + "." + "false", this));
                    bOpt.addModifier(true, new OptionsModifier(null, propertyName + "." + "true", this));
                    cOptionMap.put(propertyName, bOpt);
               }


          }



          return optList;
     }

     /**
      * Property values by key. Every key read in getOptions must be present; the boolean keys are
      * dereferenced without a null check.
      */
     private Map<String, String> cPropertyMap;
     private Assembly cAssembly = null;
     /**
      * 5 means the power module mode, and it is reset to 0 when no power monitor board is
      * selected.
      */
     protected int cTraceSelect;
     protected boolean cCanDoFLP;
     protected boolean cCanDoPCS;
     protected boolean cPdOnly;
     /**
      * Option objects by property name, refilled by each call to getOptions.
      */
     public Map<String, Option> cOptionMap;
     EmbeddedMakeProjectConstants.ProjectType gProjectType;

}
