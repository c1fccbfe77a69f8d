/*
 * Derives a per-host identifier from a network hardware address inside a lazily created singleton.
 * The constructor looks up the local host's interface, or falls back to the first suitable
 * interface in a scan. It then shuffles the address bytes, reads them as a hex number, rewrites
 * that number in base 35 and groups the result with dashes. The getters return both cached values.
 */
package com.microchip.mplab.mdbcore.common.utils.hostinfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostInfoGetter {

    private byte[] macAddress;
    private String encodedMacAddress;
    private static final Logger LOGGER = Logger.getLogger(HostInfoGetter.class.getName());
    
    private static final class LazyHolder {
        /**
         * The JVM initializes this holder once, on the first getInstance call.
         */
        private static final HostInfoGetter INSTANCE = new HostInfoGetter();
    }
 
    public static HostInfoGetter getInstance() {
        return LazyHolder.INSTANCE;
    }

    private HostInfoGetter() {
        doInit();
    } 
    
    private void doInit() {
        this.macAddress = retrieveNetworkMacAddress();

        // Must run after the address is stored, because encodeMacAddress reads the field.
        this.encodedMacAddress = encodeMacAddress();
        
        
    }
      
    private byte[] retrieveNetworkMacAddress() {
        try {
            InetAddress ipAddr = InetAddress.getLocalHost();
            NetworkInterface network = NetworkInterface.getByInetAddress(ipAddr);
            byte[] mac = network.getHardwareAddress();
            return mac;
        } catch (UnknownHostException | NullPointerException | SocketException ex) {
            byte[] macAddr = retrieveNetworkMacAddress1();
            return macAddr;
        } 
    }


     public String encodeMacAddress() {

        // A null or empty address, as returned by the fallback, encodes to "0".
        if (macAddress == null || macAddress.length != 6) {
               return "0";
        }

        String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                macAddress[0], macAddress[1], macAddress[2], macAddress[3], macAddress[4], macAddress[5]);

        // Bytes are shuffled before being turned into the identifier
        String mac = String.format("%02X%02X%02X%02X%02X%02X",
                macAddress[2], macAddress[5], macAddress[0], macAddress[4], macAddress[1], macAddress[3]);

        // Twelve hex digits are at most 48 bits, so parsing into a long cannot overflow.
        long id = Long.parseLong(mac, 16);

        String idString = Long.toString(id, 35);

        // Inserts a dash after each four characters except the last group, so "abcdefghij" becomes
        // "abcd-efgh-ij".
        return idString.replaceAll("(.{4})(?!$)", "$1-");
    }   
     
    private byte[] retrieveNetworkMacAddress1() {
        int ifaceCount = 0;
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface iface = interfaces.nextElement();
                ifaceCount++;
                // Filters out 127.0.0.1 and inactive interfaces 
                if (    iface.isLoopback() ||
                        !iface.isUp() ||
                        iface.isVirtual() ||
                        iface.isPointToPoint()
                        ) { 
                    continue;
                } 
                
                byte[] mac = iface.getHardwareAddress(); 
                // Returns the first interface that passes the filter, even if its hardware address
                // is null.
                return mac;
            } 
        }
        catch (SocketException e) { }
        
        LOGGER.log(Level.FINEST, "No good id. {0}", ifaceCount);
        return new byte[0];
    }

    /**
     * Returns the cached array itself, so changes to it are visible to later callers.
     */
    public byte[] getMacAddress() {
        return macAddress;
    }
       
    public String getUniqueHostIdentifier() {
        return encodedMacAddress;
    }        
}
