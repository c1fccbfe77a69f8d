/*
 * Keeps the user's list of static tool connections as a process-wide singleton and persists it in
 * the module's NetBeans preferences. The first getInstance call loads the holder class, which
 * rebuilds the list from preferences. Every read or write of the list holds lock, and updateTools
 * saves while still holding it, so a reader never sees a half-replaced list. getAllTools hands out
 * a copy, so callers cannot change the stored list.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.mplab.nbide.embedded.ui.options.RemoteConnectionData;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Encapsulates list of {@link RemoteConnectionData} for all
 * static tools added to MPLAB X.
 */
public class StaticToolsManager {
    private final List<RemoteConnectionData>  staticTools;
    private final Object lock;
    
    private StaticToolsManager(List<RemoteConnectionData> staticTools) {        
        this.staticTools = staticTools;
        lock = new Object();
    }
    
    public List<RemoteConnectionData> getAllTools() {
        List<RemoteConnectionData> tools;
        synchronized(lock) {            
            // Copying under the lock gives the caller a snapshot that later updateTools calls do
            // not change.
            tools = new ArrayList<RemoteConnectionData>();
            tools.addAll(staticTools);
        }
        return tools;
    }    
    
    public void updateTools(List<RemoteConnectionData> newTools) {
        synchronized(lock) {
            staticTools.clear();
            staticTools.addAll(newTools);
            // Saving inside the lock keeps the stored preferences in step with the in-memory list.
            saveToDisk();
        }
    }
    
    private static class InstanceHolder {
        /**
         * Holder idiom: restoreFromDisk runs once, when InstanceHolder is first touched by
         * getInstance.
         */
        private static final StaticToolsManager INSTANCE = restoreFromDisk();
    }
    
    public static synchronized StaticToolsManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static Preferences getPreferences() {
        return NbPreferences.forModule(StaticToolsModule.class);
    }
    
    public boolean isEmpty() {
        synchronized(lock) {
            return staticTools.isEmpty();
        }
    }
    
    /**
     * Per-tool keys get the tool's index as a prefix, e.g. the port of tool 1 is stored under
     * "1port".
     */
    private static final String BUILD_TOOL_NUMBER = "staticToolsNumber"; // NO18N
    private static final String BUILD_TOOL_NAME = "hostName"; // NO18N
    private static final String BUILD_TOOL_TYPE = "type"; // NO18N
    private static final String BUILD_TOOL_IPADDRESS = "ip"; // NO18N
    private static final String BUILD_TOOL_PORT = "port"; // NO18N
    private static final String BUILD_TOOL_COM = "com"; // NO18N
    
    private void saveToDisk() {
        // isEmpty takes lock again, which is allowed because Java monitors are reentrant for the
        // thread already holding it.
        if(isEmpty())
        {
            try {
                // Clearing drops every per-index key when no tools remain. Failures are swallowed,
                // and the count of 0 below is still written.
                getPreferences().clear();
            } catch(Throwable x) { /* ignore */ }
        }

        getPreferences().putInt(BUILD_TOOL_NUMBER, staticTools.size());

        int count = 0;
        for(RemoteConnectionData tool : staticTools) {
            getPreferences().put(count + BUILD_TOOL_NAME, tool.hostName);
            getPreferences().putInt(count + BUILD_TOOL_TYPE, tool.connectionType.persistence);
            // Only the fields that matter for the connection type are written: a COM value for
            // serial tools, and address plus port for remote Ethernet or USB tools.
            switch(tool.connectionType) {
                case GENERIC_SERIAL:
                    getPreferences().put(count + BUILD_TOOL_COM, tool.comData);
                    break;
                case REMOTE_ETHERNET:
                case REMOTE_USB:
                    getPreferences().put(count + BUILD_TOOL_IPADDRESS, tool.ipAddress);
                    getPreferences().putInt(count + BUILD_TOOL_PORT, tool.port);
                    break;
                default:
                    break;
            }
            ++count;
        }

        getPreferences().putInt(BUILD_TOOL_NUMBER, count);
    }
    
    private static StaticToolsManager restoreFromDisk() {
        // -1 means nothing was ever saved, which gives an empty list. A stored 0 also gives an
        // empty list, through the loop below.
        int toolsNumber = getPreferences().getInt(BUILD_TOOL_NUMBER, -1);

        if(toolsNumber < 0)
            return new StaticToolsManager(new ArrayList<RemoteConnectionData>());

        List<RemoteConnectionData> staticTools = new ArrayList<RemoteConnectionData>();
        for(int count = 0; count < toolsNumber; ++count) {

            // Every key is read whatever the type, with defaults for absent ones. The constructor
            // receives all of them and may reject the combination.
            String hostName = getPreferences().get(count + BUILD_TOOL_NAME, null);
            int type = getPreferences().getInt(count + BUILD_TOOL_TYPE, -1);
            RemoteConnectionData.Type toolType = RemoteConnectionData.Type.fromPersistence(type);
            String ipAddress = getPreferences().get(count + BUILD_TOOL_IPADDRESS, "");
            // An absent address defaults to "", which splits into a one-element array holding an
            // empty string.
            String addressParts[] = ipAddress.split("\\.");
            int port = getPreferences().getInt(count + BUILD_TOOL_PORT, -1);
            String com = getPreferences().get(count + BUILD_TOOL_COM, null);
            try {
                // An entry the constructor rejects with IllegalArgumentException is skipped, so
                // the restored list can be shorter than the stored count.
                RemoteConnectionData staticTool =
                        new RemoteConnectionData(hostName, toolType, com, Integer.valueOf(port), addressParts);
                staticTools.add(staticTool);
            } catch(IllegalArgumentException ignored) {
                // ignore wrong entry
            }
        }

        return new StaticToolsManager(staticTools);
    }
    
    
}
