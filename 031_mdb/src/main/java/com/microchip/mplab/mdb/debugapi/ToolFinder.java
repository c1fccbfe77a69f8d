package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.openide.util.Lookup;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

/**
 * Finds the debug tools for the hwtool command: the tool types known from the platform tool
 * descriptions, each under a short command name ("sim" for the simulator, otherwise the tool's
 * name in lower case without blanks, e.g. "icd4"), and the tools attached to the system.
 */
public class ToolFinder {

    /** command tool name -> platform tool */
    private final Map<String, PlatformToolMeta> cmdMap = new TreeMap<>();
    /**
     * Set by init; null until then, or when no communication service was found.
     */
    private MPLABCommProviderInterface mplabComm = null;
    /**
     * Empty and read-only until init finds tools.
     */
    private Map<Integer, String> toolMap = Collections.emptyMap();

    /** Builds the table of the command tool names from the platform tool descriptions. */
    public void createCmdMap() {
        // Cleared first, so a rebuild drops tools no longer described.
        cmdMap.clear();
        for (PlatformToolMeta meta : PlatformToolMetaManager.getAllTools()) {
            // When two tools get the same command name, the later one replaces the earlier.
            cmdMap.put(getCmdToolName(meta), meta);
        }
    }

    private static String getCmdToolName(PlatformToolMeta meta) {
        // The simulator is always "sim", whatever its name.
        if ("simulator".equalsIgnoreCase(meta.getFlavor())) {
            return "sim";
        }
        // Falls back to the ID when there is no name. Example: "MPLAB Tool X-2" lower-cases to
        // "mplab tool x-2", loses the prefix and then every character outside a-z and 0-9, giving
        // "toolx2".
        String name = meta.getName() != null ? meta.getName() : meta.getID();
        name = name.toLowerCase();
        if (name.startsWith("mplab ")) {
            name = name.substring("mplab ".length());
        }
        return name.replaceAll("[^a-z0-9]", "");
    }

    /** command tool name -> tool name, for completion */
    public Map<String, String> getSupportedToolMap() {
        Map<String, String> map = new TreeMap<>();
        for (Map.Entry<String, PlatformToolMeta> e : cmdMap.entrySet()) {
            // The value is null for a tool whose command name came from its ID.
            map.put(e.getKey(), e.getValue().getName());
        }
        return map;
    }

    public String getToolTypeSupported() {
        StringBuilder sb = new StringBuilder("Supported tool types:\n");
        for (Map.Entry<String, String> e : getSupportedToolMap().entrySet()) {
            // The name is padded to 20 columns; %n gives the platform's line separator.
            sb.append(String.format("  %-20s %s%n", e.getKey(), e.getValue()));
        }
        return sb.toString();
    }

    /** Reads the list of attached tools from the communication service, if there is one. */
    public boolean init() {
        // The table is built only once; later calls keep it.
        if (cmdMap.isEmpty()) {
            createCmdMap();
        }
        // Cleared first, so a failed lookup leaves no list from an earlier call.
        toolMap = Collections.emptyMap();
        try {
            mplabComm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
            if (mplabComm != null) {
                Map<Integer, String> tools = mplabComm.GetCurrentToolList();
                if (tools != null) {
                    toolMap = tools;
                }
            }
        } catch (Exception | LinkageError e) {
            // Without the communication library (e.g. no native USB support) only the simulator
            // can be used.
            mplog.log(Level.FINE, "No hardware tool list", e);
            mplabComm = null;
        }
        // True when the service was found, even if it reported no tools.
        return mplabComm != null;
    }

    /** Prints the attached tools, numbered per tool type as hwtool's index expects. */
    public void showToolIndex() {
        // Prints to System.out, not to the interpreter's stream.
        if (toolMap.isEmpty()) {
            System.out.println("No hardware tools found. The simulator is selected with \"hwtool sim\".");
            return;
        }
        System.out.println(String.format("%-20s %-6s %-30s %s", "Tool", "Index", "Name", "Id"));
        for (Map.Entry<String, PlatformToolMeta> e : cmdMap.entrySet()) {
            // The index restarts per type and counts in toolMap's order using isToolOfType, the
            // same way getToolIdByCmdToolName counts. Both must stay alike for a shown index to
            // select that tool. A tool id matching two types is listed under both.
            int index = 0;
            for (Map.Entry<Integer, String> tool : toolMap.entrySet()) {
                if (isToolOfType(tool.getValue(), e.getValue())) {
                    // mplabComm is set here, because toolMap only becomes non-empty when init
                    // found the service.
                    String friendlyName = mplabComm.GetFriendlyName(tool.getKey());
                    System.out.println(String.format("%-20s %-6d %-30s %s", e.getKey(), index, friendlyName, tool.getValue()));
                    index++;
                }
            }
        }
    }

    private static boolean isToolOfType(String toolId, PlatformToolMeta meta) {
        String id = toolId.toLowerCase();
        String name = meta.getName();
        // Substring match on the lower-cased id, first by name, then by product. Empty values are
        // skipped since they would match every id.
        if (name != null && !name.isEmpty() && id.contains(name.toLowerCase())) {
            return true;
        }
        String product = meta.getProduct();
        return product != null && !product.isEmpty() && id.contains(product.toLowerCase());
    }

    /** The id of the index-th attached tool of that type (counting from 0), "" if there is none. */
    public String getToolIdByCmdToolName(String cmdToolName, int index) {
        PlatformToolMeta meta = getPlatformToolMetaByHardwareName(cmdToolName);
        if (meta == null) {
            return "";
        }
        // A negative index, or one past the last tool of the type, gives "".
        int n = 0;
        for (String toolId : toolMap.values()) {
            if (isToolOfType(toolId, meta)) {
                if (n == index) {
                    return toolId;
                }
                n++;
            }
        }
        return "";
    }

    /**
     * The id of the attached tool of that type whose id holds the "<sn>serial" or "<ipa>address"
     * text given, "" if there is none.
     */
    public String getToolIdBySNorIPAddress(String cmdToolName, String additionalToolInfo) {
        PlatformToolMeta meta = getPlatformToolMetaByHardwareName(cmdToolName);
        if (meta == null) {
            return "";
        }
        // Compared ignoring case on both sides.
        String info = additionalToolInfo.toLowerCase();
        for (String toolId : toolMap.values()) {
            if (isToolOfType(toolId, meta) && toolId.toLowerCase().contains(info)) {
                return toolId;
            }
        }
        return "";
    }

    /** The platform tool of the command tool name (ignoring case), or null. */
    public PlatformToolMeta getPlatformToolMetaByHardwareName(String hardwareToolName) {
        if (cmdMap.isEmpty()) {
            createCmdMap();
        }
        // Keys are all lower case, so the lookup ignores case; a null name throws.
        return cmdMap.get(hardwareToolName.toLowerCase());
    }
}
