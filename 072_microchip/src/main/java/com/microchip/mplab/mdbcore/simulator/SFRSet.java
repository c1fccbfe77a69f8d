package com.microchip.mplab.mdbcore.simulator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Mirror;
import com.microchip.mplab.logger.MPLABLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * this class is a thin wrapper around a map keyed by address and the SFR it represents
 * it sets up all the SFRs on init, and provides the ability to add new ones on the fly
 */
public class SFRSet {
    /**
     * Several addresses can map to the same SFR object once mirrors are added, so map.size()
     * counts addresses, not distinct SFRs.
     */
    private Map<Long,SFR> map = new HashMap();
    private SimulatorDataStore dataStore;

    /**
     * this is a package private constructor
     */
    SFRSet() {
    }

    /**
     * initialize all the SFRs in the set
     *
     * then map every mirrored address to the SFR at the matching address of the first range
     *
     */
    public void init(SimulatorDataStore dataStore) {
        this.dataStore = dataStore;
        if(this.dataStore != null) {
            SFR newSFR = null;
            SimulatorDataStore.SFRDesc sfrDesc = null;
            for (int sfrIndex = 0; sfrIndex < this.dataStore.getNumSFRs(); sfrIndex++) {
                newSFR = getNewSFR(this.dataStore.getSFR(sfrIndex));
                map.put(newSFR.getAddress(), newSFR);
            }

            List<Mirror> mirrors =  this.dataStore.getMirrors();
            if (mirrors != null) {
                // Mirror ranges are walked in steps of one file-memory word, so range bounds must
                // be whole multiples of this increment.
                long addrInc = this.dataStore.getFileMemory().GetMemoryModel().WordIncrement();
                Pair<Long, Long> firstRange = null;
                int numAddressesInRange = 0;
                Pair<Long, Long> range = null;
                List<Pair<Long, Long>> ranges = null;
                SFR tempSFR = null;

                for (Object mirrorObj : mirrors) {
                    Mirror mirror = (Mirror) mirrorObj;

                    firstRange = mirror.getFirstRange();
                    ranges = mirror.getRanges();

                    // The count excludes the end address, e.g. first=0x100, second=0x110,
                    // addrInc=2 gives 8 addresses, 0x100 to 0x10E.
                    numAddressesInRange = (int) ((firstRange.second - firstRange.first) / addrInc);
                    for (int addressIndex = 0; addressIndex < numAddressesInRange; addressIndex++) {
                        tempSFR = map.get(firstRange.first + (addressIndex * addrInc));

                        // Addresses in the first range with no SFR get no mirror entries.
                        if (tempSFR != null) {
                            // Index 0 is skipped because it is the first range itself; every later
                            // range gets an entry that shares the first range's SFR object.
                            for (int rangeIndex = 1; rangeIndex < ranges.size(); rangeIndex++) {
                                map.put(ranges.get(rangeIndex).first + (addressIndex * addrInc), tempSFR);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After this call the map is null, so any later lookup on this set throws a
     * NullPointerException until the set is rebuilt.
     */
    public void deInit() {
        // A mirrored SFR appears under several keys, so its deInit runs once for each address it
        // is mapped at.
        for(Map.Entry<Long,SFR> entry: map.entrySet()) {
            entry.getValue().deInit();
        }
        map.clear();
        map = null;
        this.dataStore = null;
    }

    /**
     *
     * @return number of SFRs in the set
     */
    public int getNumSFRs() {
        return map.size();
    }

    /**
     *
     * @param index
     * @return the index'th SFR stored
     */
    public SFR getSFR(int index) {
        // The order follows HashMap iteration, so an index gives no stable address order, and it
        // may return mirrored SFRs more than once.
        SFR retVal = null;
        if ((index < 0) || (index >= map.size()))
            return retVal;
        Iterator i = map.values().iterator();
        while(i.hasNext() && index >= 0) {
            retVal = (SFR)i.next();
            index--;
        }
        return retVal;
    }

    /**
     *
     * @param address
     * @return a handle to the sfr at the address, or null if there is none
     */
    public SFR getSFR(long address) {
        return map.get(address);
    }

    /**
     * log that an SFR was added
     * may be overriden to filter what gets logged
     * @param sfr
     */
    protected void logSFR(SFR sfr) {
        MPLABLogger.mplog.fine("SFR added:  " + sfr.getName() + " @ 0x" + Long.toHexString(sfr.getAddress()));
    }

    /**
     *
     * @param name
     * @return a handle to the SFR requested
     *
     * dynamically adds an SFR if it is not found in the set
     */
    public SFR getSFR(String name) {
         // The linear search returns whichever match the map yields first, which for a mirrored
         // SFR is the same object under any key.
         SFR retVal = null;
         Iterator i = map.values().iterator();
         while(i.hasNext()) {
            SFR sfr = (SFR)i.next();
            if (sfr.getName().equals(name)) {
                retVal = sfr;
                break;
            }
        }
        // An SFR not yet built is created from the data store on first request by name and kept,
        // so later calls find it in the map.
        if ((retVal == null) && (this.dataStore != null))  {
            for (int sfrIndex = 0; sfrIndex < this.dataStore.getNumSFRs(); sfrIndex++) {
                SimulatorDataStore.SFRDesc sfrDesc = dataStore.getSFR(sfrIndex);
                if(sfrDesc.getName().contentEquals(name)) {
                    SFR newSFR = getNewSFR(sfrDesc);
                    map.put(newSFR.getAddress(), newSFR);
                    logSFR(newSFR);
                    retVal = newSFR;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * returns a new SFR object matching the sfrDesc passed in
     * may be overridden in derived classes
     * @param sfrDesc
     * @return the new SFR, initialized from sfrDesc
     */
    protected SFR getNewSFR(SimulatorDataStore.SFRDesc sfrDesc) {
        SFR newSFR = null;
        // The data store is dereferenced here, so this must not be called before init has set a
        // non-null data store.
        if(sfrDesc.getPortalType() == SimulatorDataStore.PortalType.UNK) {
            dataStore.getDeviceFamily();
            newSFR = new SFRDefault();
        } else {
            newSFR = new SFRPortal();
        }
        if (newSFR != null) {
            // Peripheral memory takes precedence, and SFR memory is used only when no peripheral
            // memory exists.
            if(dataStore.getPeripheralMemory() != null){
                newSFR.init(sfrDesc, dataStore.getPeripheralMemory().GetMemoryModel().GetUnemulatedPhysicalMemory(), dataStore);
            }
            else{
                newSFR.init(sfrDesc, dataStore.getSFRMemory().GetMemoryModel().GetUnemulatedPhysicalMemory(), dataStore);
            }
        }
        return newSFR;
    }
}
