/*
 * Computes checksums for the assembly this object is engaged with, and is registered as a NetBeans
 * lookup service for the Checksum interface. Engage builds a CommonAssemblyData, which supplies
 * the device database, the algorithm and the buffer checksum objects. Each assembly-based method
 * fetches those objects, writes its options into the shared InfoRec, loads the device data and
 * then asks the algorithm for a result. Any exception in that sequence, including a call before
 * Engage or after Dismiss, gives -1, or null for the buffer map. The CRC32 file checksum works
 * apart from all of this and reads the given file directly.
 */
package com.microchip.mplab.mdbcore.checksum;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.checksum.algorithm.CRC32Algorithm;
import com.microchip.mplab.mdbcore.checksum.algorithm.ChecksumAlgorithm;
import com.microchip.mplab.mdbcore.checksum.algorithm.IBufferChecksum;
import com.microchip.mplab.mdbcore.checksum.common.BufferChecksumHelper;
import com.microchip.mplab.mdbcore.checksum.common.ChecksumData;
import com.microchip.mplab.mdbcore.checksum.common.CommonAssemblyData;
import com.microchip.mplab.mdbcore.checksum.devicedatabase.ChecksumDeviceDB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.lookup.ServiceProvider;

/**
 * Implementation of the Checksum interface.
 *
 */
@ServiceProvider(service = Checksum.class)
public class ChecksumImpl implements Party, Checksum {

	/**
	 * Every checksum call fetches these collaborators again from assemblyData, so the fields only
	 * hold whatever the last call used.
	 */
	private ChecksumDeviceDB     checksumdevicedb;
	private ChecksumAlgorithm    checksumalgorithm;
        private IBufferChecksum      bufferChecksum;
	private Assembly		assembly;
	/**
	 * This is null until Engage and again after Dismiss. Each assembly-based method dereferences
	 * it inside its try block, so in those states the methods return -1 or null rather than throw.
	 */
	private CommonAssemblyData	assemblyData = null;
	private final Lock assemblyDataLock = new ReentrantLock();

	public ChecksumImpl() {
		checksumdevicedb = null;
		checksumalgorithm = null;
    }

	/**
	 * Calculate the Checksum of all active regions.
	 *
	 * @param bUseChecksumAsUserID if <code>true</code> use the Checksum as the UserID
	 * @return the checksum or -1 if a problem occurred
	 */

	public long getChecksum(boolean bUseChecksumAsUserID) {
		// -1 is the failure value. It also stays -1 when the algorithm itself returns -1, because
		// the mask below is skipped for that value.
		long lChecksum = -1;

        //Get the checksum data
        try
        {
            checksumdevicedb = assemblyData.getChecksumDeviceDB();
            checksumalgorithm = assemblyData.getChecksumAlgorithm();

            // The flag goes into the shared InfoRec before the device data is loaded, so the
            // algorithm sees it. getBufferChecksum does not write this flag, so the value set here
            // carries over to it.
            assemblyData.setUserIDAsChecksum(bUseChecksumAsUserID);

            // The device data must be loaded before the algorithm runs. Each getChecksumDeviceDB
            // call builds a new ChecksumDeviceDB.
            checksumdevicedb.FillDeviceDataToDataStructure();

            lChecksum = checksumalgorithm.calculateChecksum();

            if (lChecksum != -1){
               // Keeps the low 32 bits as an unsigned value. For example, a result of -2 becomes
               // 0xFFFFFFFE, which is 4294967294.
               lChecksum &= 0xFFFFFFFFL;
            }
        }
        catch (Exception ex) {

               // Any exception maps to -1, including the NullPointerException thrown when no
               // assembly is engaged.
               lChecksum = -1;
        }

		return lChecksum;
	}
        
        
        /**
        * Returns the buffer Checksum value. 
        *
        * @return Map<BufferChecksumHelper.MemoryRegion, Long> contains and return a map having the MemoryRegion as Key and ChecksumValue as the Value.
        */
        public Map<BufferChecksumHelper.MemoryRegion, Long> getBufferChecksum() {
             
        	long lChecksum = 0;
                Map<BufferChecksumHelper.MemoryRegion, Long> checksums = null;
                long programMemoryChecksum = 0;
                long EEPROMDataChecksum = 0;
                long dataFlashChecksum = 0;
                long flashDataChecksum = 0;
                long userIdChecksum = 0;
                long userOtpChecksum = 0;
                long calibrationMemoryChecksum = 0;
                long configurationBitChecksum = 0;
        
                try
                {
                   checksumdevicedb = assemblyData.getChecksumDeviceDB();
                   checksumalgorithm = assemblyData.getChecksumAlgorithm();
                   
                   bufferChecksum = assemblyData.getBufferChecksum();

                   // The device data is loaded before any region is queried. No user-ID flag is
                   // written here, so the value left in InfoRec by an earlier call stays in force.
                   checksumdevicedb.FillDeviceDataToDataStructure(); 
                    
                   // All eight region getters run, then the fuse-word step, and only after that
                   // does getChecksums read the map.
                   programMemoryChecksum = bufferChecksum.getProgramMemoryChecksum();
                   lChecksum=lChecksum+programMemoryChecksum;
                    
                   EEPROMDataChecksum = bufferChecksum.getEEPROMChecksum();
                   lChecksum=lChecksum+EEPROMDataChecksum;
                    
                   dataFlashChecksum = bufferChecksum.getDataFlashChecksum();
                   lChecksum=lChecksum+dataFlashChecksum;
                   
                   flashDataChecksum = bufferChecksum.getFlashDataChecksum();
                   lChecksum=lChecksum+flashDataChecksum;
                   
                   userIdChecksum = bufferChecksum.getUserIdChecksum();
                   lChecksum=lChecksum+userIdChecksum;
                   
                   userOtpChecksum = bufferChecksum.getUserOtpChecksum();
                   lChecksum=lChecksum+userOtpChecksum;
                   
                   calibrationMemoryChecksum = bufferChecksum.getCalibrationMemoryChecksum();
                   lChecksum=lChecksum+calibrationMemoryChecksum;
                  
                   configurationBitChecksum = bufferChecksum.getConfigurationBitsChecksum();
                   lChecksum=lChecksum+configurationBitChecksum;
                   
                   ChecksumData.InfoRec infoRec = assemblyData.getChecksumData().getInfoRec();
                   // Fuse evaluation runs only when the part's FuseSize in InfoRec is non-zero.
                   if (infoRec.Part.FuseSize !=0){
                        checksumalgorithm.checksum_EvalFuseWord(infoRec);
                   }
                   
                   // The map is returned as the buffer checksum object holds it. If any step above
                   // throws, the method returns null instead.
                   checksums = bufferChecksum.getChecksums();
                   
                   if (lChecksum != -1){
                      lChecksum &= 0xFFFFFFFFL;
                   }
                }
                catch (Exception ex) {

                       lChecksum = -1;
                }

		return checksums;
	}
        

	/**
	 * Calculate the unprotected Checksum of all active regions.
	 *
	 * @return the checksum or -1 if a problem occurred
	 */
	public long getUnprotectedChecksum() {
		long lChecksum = -1;

        //Get the checksum data
        try
        {
            checksumdevicedb = assemblyData.getChecksumDeviceDB();
            checksumalgorithm = assemblyData.getChecksumAlgorithm();

            // Forced to false for the unprotected sum, which overwrites whatever an earlier
            // getChecksum call set.
            assemblyData.setUserIDAsChecksum(false);

            checksumdevicedb.FillDeviceDataToDataStructure();

            // calculateUnprotectedChecksum returns an int, and widening it to long sign-extends
            // it. The mask then gives the unsigned 32-bit value: int -2 becomes 4294967294, while
            // int -1 stays -1 and reads as failure.
            lChecksum = checksumalgorithm.calculateUnprotectedChecksum();

            if (lChecksum != -1){
               lChecksum &= 0xFFFFFFFFL;
            }
        }
        catch (Exception ex) {

               lChecksum = -1;
        }

		return lChecksum;
	}

	 /**
     * Calculates the Checksum of all active regions excluding the address provided
	 * 
     *
     * @param bUseChecksumAsUserID if <code>true</code> use the Checksum as the UserID
     * @param AddressToAddChksum Address which will be excluded
     * @return the checksum in a long value
     */
        	public long getChecksum(boolean bUseChecksumAsUserID, long AddressToAddChksum) {
		long lChecksum = -1;

        	try //in case no checksum available
		{
			checksumdevicedb = assemblyData.getChecksumDeviceDB();
			checksumalgorithm = assemblyData.getChecksumAlgorithm();

			assemblyData.setUserIDAsChecksum(bUseChecksumAsUserID);
			// The address goes into the shared InfoRec for the algorithm to exclude. The
			// one-argument getChecksum does not reset it, so it stays in effect for later calls on
			// the same assembly data.
			assemblyData.setAddressToAddChksum(AddressToAddChksum);
			
			checksumdevicedb.FillDeviceDataToDataStructure();

			lChecksum = checksumalgorithm.calculateChecksum();
			if (lChecksum != -1){
				   lChecksum &= 0xFFFFFFFFL;
				}
		}
		catch (Exception ex) {

			   lChecksum = -1;
		}

		return lChecksum;
	}
        
        
        @Override
	public void Engage(Assembly assembly) throws PartyException {
		// Each Engage replaces the assembly data, which drops the cached ChecksumData, algorithm
		// and buffer checksum built for any earlier assembly.
		assemblyData = new CommonAssemblyData(assembly);
	}

	@Override
	public void Dismiss() {
		// Null out objects that refer to CommonAssemblyData
		assemblyData = null;
		assembly = null;
    }
	
	/**
    * Calculates the Checksum only for EE data
    * 
    * @return the checksum in a long value
    */
   @Override
   public long getEEPROMonlyChecksum()
   {
       long lChecksum = -1;

		// Get the checksum data
		try {
			checksumdevicedb = assemblyData.getChecksumDeviceDB();
			checksumalgorithm = assemblyData.getChecksumAlgorithm();

			// The user-ID flag is cleared before the EEPROM-only sum, and likewise before the
			// flash-data-only sum.
			assemblyData.setUserIDAsChecksum(false);

			checksumdevicedb.FillDeviceDataToDataStructure();

			lChecksum = checksumalgorithm.calculateEEPROMChecksum();

			if (lChecksum != -1) {
				// Only the low 16 bits are kept; for example, 0x12345 becomes 0x2345. 0xFFFF
				// widens to a positive long, so a masked result is never negative.
				lChecksum &= 0xFFFF;
			}
		} catch (Exception ex) {

			lChecksum = -1;
		}

		return lChecksum;
   }

   	/**
	 * Calculates the Checksum only for FLASH Data
	 * 
	 * @return the checksum in a long value
	 */
   @Override
   public long getFlashDataonlyChecksum()
   {
	   long lChecksum = -1;

		// Get the checksum data
		try {
			checksumdevicedb = assemblyData.getChecksumDeviceDB();
			checksumalgorithm = assemblyData.getChecksumAlgorithm();

			assemblyData.setUserIDAsChecksum(false);

			checksumdevicedb.FillDeviceDataToDataStructure();

			lChecksum = checksumalgorithm.calculateFlashDataChecksum();

			if (lChecksum != -1) {
				// Same 16-bit truncation as the EEPROM-only sum.
				lChecksum &= 0xFFFF;
			}
		} catch (Exception ex) {

			lChecksum = -1;
		}

		return lChecksum;
   }

   /**
	 * Calculate the CRC32Filechecksum for the given file
	 *
	 * @param pgmImage file path
	 * @return the checksum in a long value
	 */
   @Override
   public long getCRC32FileChecksum(File pgmImage)
   {
	   // Every failure path returns this -1 unchanged. Errors are logged at SEVERE under the
	   // ChecksumAlgorithm logger name, except a failure inside crc32, which is not logged.
	   long lChecksum = -1;
	   RandomAccessFile f;
		byte[] bytes;
		CRC32Algorithm crc32 = new CRC32Algorithm();

		try {
			f = new RandomAccessFile(pgmImage, "r");
			bytes = null;
		} catch (FileNotFoundException ex) {
			Logger.getLogger(ChecksumAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
			return lChecksum;
		}

		try {
			// The whole file is read into one array, sized from the file length narrowed to int.
			bytes = new byte[(int) f.length()];
		} catch (IOException ex) {
			Logger.getLogger(ChecksumAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
			return lChecksum;
		}
		try {
			// readFully throws EOFException, a kind of IOException, if the file holds fewer bytes
			// than the array; the catch below turns that into -1.
			f.readFully(bytes);
			f.close();
		} catch (IOException ex) {
			Logger.getLogger(ChecksumAlgorithm.class.getName()).log(Level.SEVERE, null, ex);
			return lChecksum;
		}

		try {
			// The CRC covers every byte read, since the count passed is the full array length.
			lChecksum = crc32.crc32(bytes, bytes.length);
		} catch (Exception ex) {
			return lChecksum;
		}

	return lChecksum;
   }

}
