/*
 * Holds one assembly and builds the checksum collaborators on demand, passing itself to each so
 * they all work from the same ChecksumData. ChecksumData, memory, algorithm and buffer checksum
 * are each created on first request and then reused, while the device database is rebuilt on every
 * request. ChecksumImpl creates one instance per Engage, so the cached objects last until the next
 * Engage or Dismiss.
 */
package com.microchip.mplab.mdbcore.checksum.common;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.checksum.algorithm.BufferChecksum;
import com.microchip.mplab.mdbcore.checksum.algorithm.ChecksumAlgorithm;
import com.microchip.mplab.mdbcore.checksum.algorithm.ChecksumAlgorithmImpl;
import com.microchip.mplab.mdbcore.checksum.algorithm.IBufferChecksum;
import com.microchip.mplab.mdbcore.checksum.devicedatabase.ChecksumDeviceDB;
import com.microchip.mplab.mdbcore.checksum.devicedatabase.ChecksumDeviceDBImpl;
import com.microchip.mplab.mdbcore.checksum.memory.ChecksumMemory;
import com.microchip.mplab.mdbcore.checksum.memory.ChecksumMemoryImpl;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.util.logging.Level;

/**
 * This class gives access to various pieces of data collected or used to initialize the checksum objects.
 * In general, the assembly data is kept here until such time as it is no longer needed.
 *
 */
public class CommonAssemblyData {

    private Assembly assembly = null;
    private ChecksumData checksumdata;
    private ChecksumMemory checksummemory;
	private ChecksumDeviceDB checksumdevicedb;
	private ChecksumAlgorithm    checksumalgorithm;
       private IBufferChecksum  bufferChecksum;
     private MPLABLogger logger = null;
   
		/**
	 * Sole constructor.
	 * @param assembly the assembly the checksum data belongs to
	 */
    @SuppressWarnings("unchecked")
	public CommonAssemblyData(Assembly assembly) {
                     // The logger is only used to report a null assembly.
                     logger = MPLABLogger.getLogger ("com.microchip.mplab.mdbcore.checksum");
      
		this.assembly = assembly;

		checksumdata = null;
		checksumalgorithm = null;
		checksumdevicedb = null;
		checksumalgorithm = null;
		bufferChecksum = null;

		// A null assembly is logged but does not stop construction. getDevice and getMemory
		// dereference the assembly, so they throw NullPointerException on such an instance.
		if (assembly == null)
                {
			if (logger != null)
                            logger.logp(Level.INFO, getClass().getName(),"ChecksumDeviceDBImpl()", "*** Failed Constructor - Assembly object is null! ");
		}
	}

    public xPIC getDevice() {
    	return assembly.GetDevice();
    }

    @SuppressWarnings("unchecked")
	public PhysicalMemory getMemory(Class cMemory){
    	MemoryModel Mem = null;

    	PhysicalMemory physicalmemory = null;
    	// Returns null when the assembly's lookup holds nothing of the requested class. Whatever
    	// it does find is cast to MemoryModel before its physical memory is read.
    	if ((Mem = (MemoryModel) assembly.getLookup().lookup(cMemory)) != null)
    	{
    		physicalmemory = Mem.GetPhysicalMemory();
    	}

    	return physicalmemory;
    }

	public Assembly getAssembly(){
		return assembly;
	}

	public ChecksumData getChecksumData(){
		// Created once and then shared, so flags written through the setters below reach every
		// collaborator that reads this ChecksumData.
		if(checksumdata == null)
		{
			checksumdata = new ChecksumData();
		}

		return checksumdata;
	}
        
         public IBufferChecksum getBufferChecksum(){
		if(bufferChecksum == null)
		{
			bufferChecksum = new BufferChecksum(this);
		}

		return bufferChecksum;
	}
        
        public boolean isUserIDAsChecksum()
        {
        	// Depends on getChecksumData having already created checksumdata; otherwise this line
        	// throws NullPointerException. The two setters below have the same precondition.
        	return checksumdata.getInfoRec().IdsAreChecksums;
        }
        
        public void setUserIDAsChecksum(boolean bUserIDAsChecksum){
        	checksumdata.getInfoRec().IdsAreChecksums=bUserIDAsChecksum;
        }
        
        public void setAddressToAddChksum(long address){
			checksumdata.getInfoRec().AddressToAddChksum = address;
		}
        
      public ChecksumMemory getChecksumMemory()
      {
      	if(checksummemory == null)
      	{
      		checksummemory = new ChecksumMemoryImpl(this);
		}

  		return checksummemory;
   }

		
      public ChecksumDeviceDB getChecksumDeviceDB()
		{
			// Unlike the other getters, this one builds a new device database on every call
			// instead of caching it.
			checksumdevicedb = new ChecksumDeviceDBImpl(this);
			return checksumdevicedb;
		}
      
     public ChecksumAlgorithm getChecksumAlgorithm()
		{
			// Cached, so each caller gets the same algorithm instance for the life of this
			// assembly data.
			if(checksumalgorithm == null)
			{
				checksumalgorithm = new ChecksumAlgorithmImpl(this);
			}
			return checksumalgorithm;
		}
}
