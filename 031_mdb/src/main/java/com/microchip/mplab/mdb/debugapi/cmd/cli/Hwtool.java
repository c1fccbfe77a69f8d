/*
 * Implements the hwtool command: it prints the supported tool types, prints ToolFinder's tool
 * index, or selects a tool for the current device and connects to it. run parses its arguments in
 * a fixed order. The -p flag is removed first, then parseIndexParameter consumes an index, serial
 * number or IP address, which leaves only the tool type. The tool's metadata and id are then
 * passed to the debugger, along with the connection type, before connect is called.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.ToolFinder;
import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;
import com.microchip.mplab.mdb.debugapi.completers.BasicCompleter;
import com.microchip.mplab.mdb.debugapi.completers.WhenNeededCompleter;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;

import java.util.LinkedList;
import java.util.Properties;
import java.util.stream.Collectors;

import org.jline.reader.Candidate;

public class Hwtool extends GDBMICommandBase {

    /**
     * Shared by the completer lambda and run, and each of them calls createCmdMap before reading
     * it.
     */
    ToolFinder toolFinder = new ToolFinder();
    /**
     * Holds a serial number or IP address argument with its <sn> or <ipa> prefix kept. It is only
     * read when useIndex is false.
     */
    String additionalToolInfo;
    /**
     * toolIndex and useIndex are reset by every run and then set by parseIndexParameter. useIndex
     * stays true unless a serial number or IP address was given.
     */
    int toolIndex;
    boolean useIndex;
    
    /**
     * Builds the completion tree. The base takes either supported or a tool type, and a tool type
     * may be followed by -p and then an index, or by an index directly.
     */
    public Hwtool() {
        cmdName = "Hwtool";
        cmdClass = GDBMICommand.ECommandClass.deviceAndTool;
        onlineHelp = "Hwtool [toolType] [-p] [index]\n";
        onlineHelp += "Set the debug tool, or list all available hardware tool on the system.\n";
        onlineHelp += "Use the -p option to connect to the tool for programming only.\n";
        onlineHelp += "Use the index option to select the tool if there is more than one instance of a tool type.\n";
        onlineHelp += "Use command hwtool to find the index number of the tool.\n";
        onlineHelp += "\nUse command \"hwtool supported\" (no quotation mark in your input command) to see all the supported tool types.\n";
        
        onlineHelp += "\nhwtool toolType sn\n";
        onlineHelp += "Find the tool with tool's serial number. Note: the sn need to start with <sn>\n";
        onlineHelp += "Example: hwtool icd4 <sn>BUR204420097\n";
        
        onlineHelp += "\nhwtool toolType ipa\n";
        onlineHelp += "Find the network tool with tool's IP address. Note: the ipa need to start with <ipa>\n";
        onlineHelp += "Note: the IP address needs to be in the form xxx.xxx.xxx.xxx \n";
        onlineHelp += "Example: hwtool ice4 <ipa>010.016.024.031\n";
        
        ArgumentCompleter argToolTypeSupported = new ArgumentCompleter("supported", "see all supported tool types");
        
        // Tool-type candidates are built only when completion asks for them, from the
        // supported-tool map. The key is both the inserted value and the display text, and the map
        // value is the description.
        ArgumentCompleter argToolType = new ArgumentCompleter(new WhenNeededCompleter(() -> {
            toolFinder.createCmdMap();
            return new BasicCompleter(toolFinder.getSupportedToolMap().entrySet().stream()
                .map(
                    entry -> new Candidate(
                        entry.getKey(),
                        entry.getKey(),
                        "Tools", 
                        entry.getValue(),
                        null,
                        null,
                        true
                    )
                )   
                 
                .collect(Collectors.toSet()));
        
        },
        false));
        
        ArgumentCompleter argProgrammingFlag = new ArgumentCompleter("-p", "connect to the tool for programming only");
        ArgumentCompleter argIndex = new ArgumentCompleter("", "[index]", "index of tool type instance", false);
        
        argToolType.addSuccessors(argProgrammingFlag, argIndex);
        argProgrammingFlag.addSuccessors(argIndex);
        
        baseArgument.addSuccessors(argToolTypeSupported, argToolType);
    }

    /**
     * Run the Hwtool command.
     * 
     */
    @Override
    public boolean run() {
        // Rebuilt before any branch, so that both the supported list and the lookups below use the
        // current map.
        toolFinder.createCmdMap();
        
        boolean bRet = false;
        Debugger.CONNECTION_TYPE ctype = Debugger.CONNECTION_TYPE.DEBUGGER;
        String toolid = "";
        toolIndex = 0;
        useIndex = true;
        additionalToolInfo = "";
        
        if (cmdArguments.size() == 1 && cmdArguments.get(0).toLowerCase().equals("supported")) {
            
            this.exeResultDescription = toolFinder.getToolTypeSupported();
            return true;
            
        } else if (cmdDebugger.getAssembly() == null && cmdArguments.size() != 0) {
            // A device is needed only when a tool is being chosen. With no arguments this branch
            // is skipped, and the tool index is still printed.
            this.setResultDescription("The device must be set with the Device command before a tool can be used.");
        } else {
        
            toolFinder.init();
            
            // Read here and applied again through SetToolProperties after setTool.
            Properties properties = cmdDebugger.getToolProperties();
            
            if (cmdArguments.size() == 0) {
                toolFinder.showToolIndex();
                return true;
            }

            // -p is recognised only as the second word, and it is removed. For hwtool icd4 -p 1
            // the list becomes [icd4, 1] before the index is parsed.
            if (cmdArguments.size() == 2 || cmdArguments.size() == 3) {
                String opt = cmdArguments.get(1);
                if (opt.equals("-p") || opt.equals("-P")) {
                    ctype = Debugger.CONNECTION_TYPE.PROGRAMMER;
                    cmdArguments.remove(1);
                }
            }

            // Once -p is removed, one word is a bare tool type, and two words add an index, serial
            // number or IP address. Any other count is an invalid parameter error.
            if (cmdArguments.size() == 1 || cmdArguments.size() == 2) {                
                String hardwareToolName = cmdArguments.get(0).toLowerCase();
                
                // On failure, parseIndexParameter has already set or written the message.
                if (!parseIndexParameter(cmdArguments)){
                    return false;
                }
                
                boolean ignoreToolid = false;

                // licensedprogrammer is looked up as licenseddebugger with a programmer
                // connection. pm3 always connects as a programmer, and sim skips the tool-id
                // lookup.
                switch (hardwareToolName) {
                case "licensedprogrammer":
                    hardwareToolName = "licenseddebugger";
                    ctype = Debugger.CONNECTION_TYPE.PROGRAMMER;
                    break;
                case "pm3":
                    ctype = Debugger.CONNECTION_TYPE.PROGRAMMER;
                    break;
                case "sim":
                    ignoreToolid = true;
                    break;
                }

                if (!ignoreToolid) {
                    if(useIndex){
                        toolid = toolFinder.getToolIdByCmdToolName(hardwareToolName, toolIndex);
                    } else {
                        toolid = toolFinder.getToolIdBySNorIPAddress(hardwareToolName, additionalToolInfo);
                    }
                    
                }

                // An unknown tool name is reported before an empty tool id is checked, and sim
                // also needs metadata.
                PlatformToolMeta meta = toolFinder.getPlatformToolMetaByHardwareName(hardwareToolName);

                if (meta == null) {
                    this.exeResultDescription = "system did not find the tool [" + hardwareToolName + "].";
                } else if (!ignoreToolid && toolid.length() == 0) {
                    this.exeResultDescription = "Hardware tool selection " + this.cmdArguments
                            + " not found. Please enter \"hwtool\" for a list of available tools.";
                } else {

                    cmdDebugger.setToolName(hardwareToolName);
                    cmdDebugger.setToolIndex(toolIndex);

                    String toolclass = meta.getClassName();
                    String configurationObjectID = meta.getConfigurationObjectID();
                    String platformToolFlavor = meta.getFlavor();

                    cmdDebugger.setTool(configurationObjectID, toolclass, platformToolFlavor, toolid);
                    cmdDebugger.SetToolProperties(properties);
                    cmdDebugger.setConnectionType(ctype);
                    bRet = cmdDebugger.connect(ctype);
                }

            } else {
                this.setInvalidParamterError();
            }
        }
        
        return bRet;
    }
    
    /**
     * Acts only on a two-word list. A value starting with <sn> or <ipa> switches the lookup to
     * serial number or IP address, and anything else must parse as an int index. On success the
     * second word is removed, leaving only the tool type.
     */
    public boolean parseIndexParameter(LinkedList<String> argList){
        if(argList.size() == 2){
            String indexParameter = argList.get(1);
            if(indexParameter.startsWith("<sn>")){
                additionalToolInfo = indexParameter;
                useIndex = false;
            } else if(indexParameter.startsWith("<ipa>")){
                String ipAddress = indexParameter.replaceFirst("<ipa>","");
                if(ipAddress.length() != 15){
                    this.exeResultDescription = "IP Address "+ ipAddress + " needs to be in xxx.xxx.xxx.xxx\n";
                    return false;
                }
                additionalToolInfo = indexParameter;
                useIndex = false;
            } else {
                try{
                    // For example, hwtool icd4 2 selects index 2. Text such as two throws and is
                    // reported.
                    toolIndex = Integer.valueOf(indexParameter);
                } catch (NumberFormatException e){
                    writeToOutputStream("The [index] parameter is not a valid value.");
                    return false;
                }  
            }
            cmdArguments.remove(1);
        }
               
        return true;
    }

}
