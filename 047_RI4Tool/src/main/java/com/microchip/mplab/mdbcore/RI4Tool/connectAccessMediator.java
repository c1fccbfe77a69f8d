package com.microchip.mplab.mdbcore.RI4Tool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

// This class is used for managing concurrent connect operations. It is package level.
class connectAccessMediator {
    
    // basic setup - for each connection register. Starts disconnected
    public void register(String toolSerialNum) {
        // Registering the same serial number again keeps the existing entry, so a lock already
        // held for that tool is not replaced.
        DeviceAndLock dal = connectInfo.get(toolSerialNum);
        if (dal == null) {
            // This is a new connection so create the object
            connectInfo.put(toolSerialNum, new DeviceAndLock());
        }
    }
    
    public boolean getConnectPermission(String toolSerialNum, String deviceName, long timeout) {
        boolean retVal = false;
        DeviceAndLock dal = connectInfo.get(toolSerialNum);
        if (dal != null && dal.tryLock(deviceName, timeout)) {
            retVal = true;
        } // end if dal
        else {
            // No valid lock, or the lock wasn't acquired in time => permission is still granted
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Releases the lock taken by getConnectPermission for this tool. Serial numbers that were
     * never registered are ignored.
     */
    public void endConnect(String toolSerialNum) {
        DeviceAndLock dal = connectInfo.get(toolSerialNum);
        if (dal != null) {
            dal.unLock();
        } // end if
    }

    /**
     * Returns true only when this tool currently records a different, non-empty active device
     * name. An unregistered serial number gives false.
     */
    public boolean ignorePlugNPlay(String toolSerialNumber, String deviceName) {
        boolean retVal = false;
        DeviceAndLock dal = connectInfo.get(toolSerialNumber);
        if (dal != null) {
            if (dal.checkActiveDevice(deviceName)) {
                retVal = true;
            }
        } // end if dal
        return retVal;
    }

    /**
     * Pairs one tool's connect lock with the name of the device that last took it. An empty name
     * means no device holds it.
     */
    class DeviceAndLock {
        private String device = "";
        private ReentrantLock lock;
        
        public DeviceAndLock() {
            lock = new ReentrantLock();
        }
        
        public boolean tryLock(String deviceName, long timeout) {
        	boolean retVal = false;
        	try {
            	// The timeout is in milliseconds. The device name is recorded only after the lock
            	// is actually acquired.
            	if (lock.tryLock(timeout, TimeUnit.MILLISECONDS)) {
            		retVal = true;
            		device = deviceName;
            	}
        	} catch (InterruptedException e) {
        	    // do nothing
        	}
            // An interrupt while waiting gives false, the same result as a timeout.
            return retVal;
        }
        
        /**
         * Uses the ReentrantLock from the calling thread. If that thread does not hold the lock,
         * unlock throws, and the exception is swallowed here.
         */
        public void unLock() {
            try {
                lock.unlock();
            }
            catch (Exception e) {
                // Problem in unlocking the device.
                return;
            }
            finally {
                // The active device name is cleared even when unlock threw, so checkActiveDevice
                // reports no active device afterwards.
                device = "";
            }
        }

        public boolean checkActiveDevice(String deviceName) {
            boolean retVal = true; // assume another device is active (i.e. activeDevice != deviceName)
            // An empty name means no connect is in progress. A matching name means this same
            // device holds the lock. Neither case counts as another active device.
            if (device.isEmpty() || device.equals(deviceName)) {
                retVal = false;
            }
            return retVal;
        }
    }
    
    // This map is used to track device access. 
    private Map<String, DeviceAndLock> connectInfo = new ConcurrentHashMap<String, DeviceAndLock>();
}
