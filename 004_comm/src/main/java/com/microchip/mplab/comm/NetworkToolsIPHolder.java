package com.microchip.mplab.comm;

import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * NetworkToolsIPHolder is a singleton holder class for maintaing a list of IP addresses
 * to be used in conjunction with the socket/network listings found on the host system.
 * It is up to the NetworkToolsIP Service Provider to poll to see if a result changes.
 * It is also up to the service
 * provider to manage its own version management in public version vs. internal test version
 * based on running the tests for MPLABComm vs. running the tests to debug the Service Provider
 * implementation.  This is done because some Service Providers will use the 'favor' list for
 * a specialized tool (e.g. PVTProgrammer) and those are needed as well for testing purposes.
 */
public class NetworkToolsIPHolder {
    
    private static NetworkToolsIPHolder cNTIPH = null;
    private ArrayList<String> cUserSuppliedNetworkToolIPList;
    private int cIPCount;
    private Object cLock;
    
    private  NetworkToolsIPHolder () {
        this.cUserSuppliedNetworkToolIPList = new ArrayList<>();
        this.cIPCount = 0;
        this.cLock = new Object();
    }

    public static NetworkToolsIPHolder getInstance() {
        NetworkToolsIPHolder ntiph;
        
        // The instance is created on first use and then shared by every caller.
        if (cNTIPH == null) {
            cNTIPH = new NetworkToolsIPHolder();
        }
        
        ntiph = cNTIPH;
        
        return ntiph;
    }
    
    
    /**
     * Removes all of the network tool IP addresses from our internal list.
     * @return standard result of codes
     */
    public int removeAllNetworkToolIPs() {
        // The in-memory list is replaced first, and then the empty list is saved, which clears all
        // the saved preference keys.
        this.cUserSuppliedNetworkToolIPList = new ArrayList<>();
        this.cIPCount = 0;
        
        int res = saveToDisk();
        
        return res;
    }
    
    /**
     * Remove a proper known IP address from Network Tool IP holder so that 
     * new IP's may be added
     * @param ipAddress network IP address - full string of nnn.nnn.nnn.nnn (www.xxx.yyy.zzz).
     * @return standard result of codes
     */
    public int removeNetworkToolIP(String ipAddress) {
        if (ipAddress == null) {
            // -166 is returned for a null address or one that does not have exactly four
            // dot-separated parts. The parts themselves are not checked to be numbers.
            return -166;
        }
        
        /* Basic IP address format verification */
        String[] ts = ipAddress.split("\\.");
        if (ts.length != 4) {
            return -166;
        }
        
        if (this.cUserSuppliedNetworkToolIPList.contains(ipAddress)) {
            this.cUserSuppliedNetworkToolIPList.remove(ipAddress);
        } else {
            // -131 is returned when the address is not in the list; in that case nothing is saved.
            return -131;
        }
        
        int res = saveToDisk();
        
        return res;
    }
    
    /**
     * Add a proper known IP address to Network Tool IP holder
     * @param ipAddress network address full string of nnn.nnn.nnn.nnn
     * @return standard result of codes
     */
    public int addNetworkToolIP(String ipAddress) {
        if (ipAddress == null) {
            return -166;
        }
        
        /* Basic IP address format verification */
        String[] ts = ipAddress.split("\\."); 
        if (ts.length != 4) {
            return -166;
        }
        
        restoreFromDisk();
        // Duplicates are ignored, but the list is still saved on every call.
        if (!this.cUserSuppliedNetworkToolIPList.contains(ipAddress)) {
            this.cUserSuppliedNetworkToolIPList.add(ipAddress);
        }

        int res = saveToDisk();
        
        return res;
    }
    
    public ArrayList<String> getNetworkToolsIPList() {
        // The list is reloaded from preferences on every call, and the live list object is
        // returned, not a copy.
        restoreFromDisk();
        return cUserSuppliedNetworkToolIPList;
    }

    private boolean isEmpty () {
        boolean empty;
        synchronized (cLock) {
            empty = cUserSuppliedNetworkToolIPList.isEmpty();
        }
        return empty;
    }
    
    private static Preferences getPreferences() {
        Preferences pref = NbPreferences.forModule(NetworkToolsIPHolder.class);

        return pref;
    }

    private int saveToDisk () {
        Preferences pref = getPreferences();
        try {
            // All keys are cleared first so that addresses left from a longer, earlier list do not
            // remain.
            pref.clear();
            int key = 0;
            
            // key "k0" holds the number of addresses, followed by one key per address
            int cnt = cUserSuppliedNetworkToolIPList.size();
            pref.putInt("k"+key, cnt);
            for (String s : cUserSuppliedNetworkToolIPList) {
                key++;
                pref.put("k"+ key, s);
            }
        } catch (Throwable t) {
            // Any failure while writing returns -135; success returns 0.
            return -135;
        }
        
        return 0;
    }
    
    private int restoreFromDisk () {
        int ipCnt;
        int cnt = 0;

        this.cUserSuppliedNetworkToolIPList = new ArrayList<>();
        
        Preferences pref = getPreferences();

        try {
            ipCnt = pref.getInt("k0", 0);
            // A missing count key reads as 0, which gives an empty list.
            if (ipCnt == 0) {
                return 0;
            }
            
            for (cnt = 0; cnt < ipCnt; cnt++) {
                String ipa = pref.get("k" +(cnt +1), null);
                // Reading stops at the first missing key, so the return value is the number of
                // addresses actually loaded.
                if (ipa == null) {
                    break;
                }
                cUserSuppliedNetworkToolIPList.add(ipa);
            }
        } catch (Throwable t) {
            return cnt;
        }
        
        return cnt;
    }
}
