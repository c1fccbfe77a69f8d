/*
 * Finds attached MPLAB X hardware tools and maps short command-line tool names onto them.
 * initialize must run first: it gets the comm provider from the global lookup, takes its current
 * tool list into toolMap and builds the name map. Until it succeeds those fields stay null, so
 * methods that read them cannot be used. A command name is lowercased and translated to a hardware
 * name. That name is then matched as a substring against tool ids, or exactly, ignoring case,
 * against platform tool metadata names.
 */
package debugapi;

import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

/**
 * Enumerate and get information about attached MPLAB X tools
 */
public class ToolFinder {

    /**
     * Initialize this tool-finder object.
     * @return true if initialized, false if not
     */
    public boolean initialize() {
        mplabComm = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
        if (mplabComm != null) {
            // The list is taken once, so tools attached later are not seen until initialize runs
            // again.
            toolMap = mplabComm.GetCurrentToolList();
            initCmdTooName2HWToolNameMap();
            initilized = true;
        }
        // Also returns true if an earlier call succeeded, because initilized is never reset.
        return initilized;
    }

    public Map<Integer, String> getCurrentToolList() {
        return toolMap;
    }

    public String getFriendlyName(int index) {
        return mplabComm.GetFriendlyName(index);
    }

    public String getToolId(int index) {
        String toolId = "";
        // An index not in the map yields an empty string rather than null.
        if (toolMap.containsKey(index)) {
            toolId = toolMap.get(index);
        }
        return toolId;
    }

    /**
     * index picks the nth matching tool, counted from 0, among ids containing the hardware name.
     * For example, with two ids containing "icd 3", index 1 returns the second one met in
     * toolMap's key order. An unknown command name or an index past the matches gives "".
     */
    public String getToolIdByCmdToolName(String cmdToolName, int index) {
        String toolId = "";
        String toolIdFound = "";
        String hwToolName = "";
        int toolInstanceIndex = 0;

        hwToolName = getHWToolName(cmdToolName);
        if (hwToolName.length() > 0) {
            for (int toolKey : toolMap.keySet()) {
                toolId = toolMap.get(toolKey);
                if (ContainsIgoreCase(toolId, hwToolName)) {
                    if (toolInstanceIndex == index) {
                        toolIdFound = toolId;
                        break;
                    } else {
                        // Only matching entries advance the counter, so tools that don't match
                        // never shift the index.
                        toolInstanceIndex++;
                    }
                }
            }
        }

        return toolIdFound;
    }

    public PlatformToolMeta getPlatformToolMetaByCmdToolName(String cmdToolName) {
        // An unknown command name is passed on as an empty hardware name.
        String hwToolName = getHWToolName(cmdToolName);
        return getPlatformToolMetaByHardwareName(hwToolName);
    }

    public PlatformToolMeta getPlatformToolMetaByHardwareName(String hardwareToolName) {
        PlatformToolMeta metaFound = null;
        List<PlatformToolMeta> metas = PlatformToolMetaManager.getAllTools();
        for (PlatformToolMeta meta : metas) {
            // The first exact match, ignoring case, wins. This is unlike the substring match on
            // tool ids. The method returns null when nothing matches.
            if(meta.getName().equalsIgnoreCase(hardwareToolName)) {
                metaFound = meta;
                break;
            }
        }
        return metaFound;
    }

    private String getHWToolName(String cmdToolName) {
        String hwToolName = "";
        // Map keys are lowercase, so lowercasing makes the lookup case-insensitive; a null name
        // throws here.
        cmdToolName = cmdToolName.toLowerCase();
        if(cmdToolName2HWToolNameMap.containsKey(cmdToolName)) {
            hwToolName = cmdToolName2HWToolNameMap.get(cmdToolName);
        }
        return hwToolName;
    }

    private boolean ContainsIgoreCase(String text, String part) {
        text = text.toLowerCase();
        part = part.toLowerCase();
        return text.contains(part);
    }

    /**
     * Only "realice" and "icd3" are known. Any other command name maps to no hardware name, and
     * the lookups above then return "" or null.
     */
    private void initCmdTooName2HWToolNameMap() {
        cmdToolName2HWToolNameMap = new HashMap<String, String>();
        cmdToolName2HWToolNameMap.put("realice", "real ice");
        cmdToolName2HWToolNameMap.put("icd3", "icd 3");
    }
    
    boolean initilized = false;
    MPLABCommProviderInterface mplabComm = null;
    Map<Integer, String> toolMap = null;
    Map<String, String> cmdToolName2HWToolNameMap = null;

}
