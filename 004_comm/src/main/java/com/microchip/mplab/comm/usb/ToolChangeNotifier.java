/*
 * Turns plug-state changes in a map of ToolInfoObject entries into MPLABComm events and delivers
 * them. notifyForChangedToolsInList walks the map from key 0 and queues an add or remove event for
 * each changed entry. It then calls notifyChangedPlugState, which sends the queued events to the
 * provider and then to each tool, and clears both queues. configure sets the filtering and the
 * list handle used by every queued event, so it should run before a scan.
 */
package com.microchip.mplab.comm.usb;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommUSBServiceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolChangeNotifier {

    private static final Logger LOGGER = Logger.getLogger(ToolChangeNotifier.class.getName());
    /**
     * Index of the entry being scanned, shared with the enqueue methods, which use it as the
     * event's list index. Called outside the scan loop, they see whatever index the last scan
     * left.
     */
    private int toolIndex;
    private boolean excludeNotifies;
    private Map<Integer, Integer> vidToInterface;
    private int listHandle;

    private final MPLABCommUSBServiceProvider provider;

    public ToolChangeNotifier(MPLABCommUSBServiceProvider provider) {
        this.provider = provider;
    }

    /**
     * Provider events are a subset of the tool queue: filtering can keep an event out of this list
     * but never out of toolObserverEvents.
     */
    private final List<MPLABCommEvent> providerObserverEvents = new ArrayList<>();
    private final List<EventToolPair> toolObserverEvents = new ArrayList<>();

    public void notifyForChangedToolsInList(final Map<Integer, ToolInfoObject> toolInfo) {
        toolIndex = 0;
        ToolInfoObject tObj;

        // Stops at the first missing key, so keys must run 0, 1, 2 and so on without gaps. With
        // keys 0, 1 and 3, entry 3 is never visited.
        while ((tObj = toolInfo.get(toolIndex)) != null) {
            LOGGER.log(Level.FINER, "MCSP:USB: toolIndex: {0} tool:{1}", new Object[]{toolIndex, tObj.cFullDescription2});
            if (tObj.cChanged) {
                // The flag is cleared before queuing, so each change is reported only once even if
                // the same map is scanned again.
                tObj.cChanged = false;
                if (tObj.cState == 1) {
                    enqueuePluggedNotification(tObj);
                } else {
                    enqueueUnpluggedNotification(tObj);
                }
            }
            toolIndex++;
        }
        notifyChangedPlugState();
    }

    /**
     * Marks the tool with status 0. Unless notifications are excluded, it queues a type-0 event
     * for the tool and, if not filtered out, for the provider.
     */
    void enqueueUnpluggedNotification(ToolInfoObject tObj) {
        LOGGER.fine(() -> "MCSP:USB: remove notify tool: " + toolIndex);
        tObj.cTool.SetStatus(0, 0);
        if (!excludeNotifies) {
            boolean doNotify = true;
            if (null != vidToInterface && vidToInterface.containsKey(tObj.cVid)) {
                int interfaceHandling = vidToInterface.get(tObj.cVid);
                // A vidToInterface value of 0 for this VID limits provider events to SINGLE and
                // PARENT entries. A CHILD entry (status 2) is still queued for its own tool.
                if (interfaceHandling == 0) {
                    if ((tObj.cFamilyStatus != ToolInfoObject.FAMILY_STATUS_SINGLE)
                          && (tObj.cFamilyStatus != ToolInfoObject.FAMILY_STATUS_PARENT)) {
                        doNotify = false;
                    }
                }
            }
            // A true result from the trace check suppresses the provider event. Otherwise the
            // parent-based check runs and the decision above stands.
            if (!provider.checkSetCompanionToolFromTrace(tObj, listHandle, toolIndex)) {
                provider.checkSetCompanionToolFromParent(tObj, listHandle, toolIndex);
            } else {
                doNotify = false;
            }
            MPLABCommEvent evt = new MPLABCommEvent(0,
                    provider, listHandle, toolIndex, tObj.cTool);
            if (doNotify) {
                providerObserverEvents.add(evt);
            }
            toolObserverEvents.add(EventToolPair.of(evt, tObj.cTool));
        }
    }

    /**
     * Same flow as enqueueUnpluggedNotification, but with status 1 and event type 1, which
     * notifyChangedPlugState logs as an add.
     */
    void enqueuePluggedNotification(ToolInfoObject tObj) {
        LOGGER.fine(() -> "MCSP:USB: add notify " + toolIndex);
        tObj.cTool.SetStatus(0, 1);
        if (!excludeNotifies) {
            boolean doNotify = true;
            if (null != vidToInterface && vidToInterface.containsKey(tObj.cVid)) {
                int interfaceHandling = vidToInterface.get(tObj.cVid);
                if (interfaceHandling == 0) {
                    if ((tObj.cFamilyStatus != ToolInfoObject.FAMILY_STATUS_SINGLE)
                          && (tObj.cFamilyStatus != ToolInfoObject.FAMILY_STATUS_PARENT)) {
                        doNotify = false;
                    }
                }
            }
            if (!provider.checkSetCompanionToolFromTrace(tObj, listHandle, toolIndex)) {
                provider.checkSetCompanionToolFromParent(tObj, listHandle, toolIndex);
            } else {
                doNotify = false;
            }
            MPLABCommEvent evt = new MPLABCommEvent(1,
                    provider, listHandle, toolIndex, tObj.cTool);
            if (doNotify) {
                providerObserverEvents.add(evt);
            }
            toolObserverEvents.add(EventToolPair.of(evt,tObj.cTool));
        }
    }

    void notifyChangedPlugState() {
        providerObserverEvents.forEach(evt -> {
            String msg = (evt.EventType == 1) ? "Add" : "Remove";
            // Each call has its own try block, so a failing PreNotify still lets Notify run, and
            // one bad event does not stop the rest of the queue.
            try {
                provider.PreNotify(evt);          // Synchronous update
            } catch (Exception ex) {
                LOGGER.info(() -> "MCUSP: Update " + msg + " PreNotify " + evt.ListIndex);
                LOGGER.log(Level.INFO, ex, () -> "MCUSP: synchronous notify error: " + ex.getMessage());
            }
            try {
                provider.Notify(evt);             // Asynchronous update
            } catch (Exception ex) {
                LOGGER.info(() ->"MCUSP: Update " + msg + " Notify " + evt.ListIndex);
                LOGGER.log(Level.INFO, ex, () -> "MCUSP: asynchronous notify error: " + ex.getMessage());
            }
        });
        providerObserverEvents.clear();

        toolObserverEvents.forEach(eventPair -> {
            MPLABCommEvent evt = eventPair.event();
            String msg = (evt.EventType == 1) ? "Added" : "Removed";
            try {
                eventPair.tool().Notify(evt);
            } catch (Exception ex) {
                LOGGER.info(() -> "MCUSP: Notify event list: " + evt.ListHandle + " toolIndex: " + evt.ListIndex + " -> " + msg );
                LOGGER.log(Level.INFO, ex, () -> "MPLABCommUSBTool: notify error: " + ex.getMessage());
            }
        });
        toolObserverEvents.clear();
    }

    /**
     * These are read-only live views rather than copies, and they are empty once
     * notifyChangedPlugState has run.
     */
    List<MPLABCommEvent> getProviderObserverEvents() {
        return Collections.unmodifiableList(providerObserverEvents);
    }
    List<EventToolPair> getToolObserverEvents() {
        return Collections.unmodifiableList(toolObserverEvents);
    }

    /**
     * Until this is called, excludeNotifies is false, vidToInterface is null (so nothing is
     * filtered) and listHandle is 0.
     */
    public void configure(boolean excludeNotifies, Map<Integer,Integer> vidToInterface, int listHandle) {
        this.excludeNotifies = excludeNotifies;
        this.vidToInterface = vidToInterface;
        this.listHandle = listHandle;
    }
}
