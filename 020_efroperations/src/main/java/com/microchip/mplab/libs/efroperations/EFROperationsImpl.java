/*
 * Drives a chip's flash through a monitor access service as a fixed series of states: initialize,
 * optionally pre-scan and post-scan the bus, prepare access on a port, then read, write, verify or
 * erase flash or work GPNVM bits, and finally release. The single int cState records where in that
 * series the object stands. Almost every public method first checks it with isValidState and
 * returns a negative code (usually -114) instead of acting when the state is wrong. All session
 * objects (the access service, chip descriptor, flash controller and lock table) live in one
 * OperationElements created on initialization and shared by every later call. Most public methods
 * are synchronized on this object.
 */
package com.microchip.mplab.libs.efroperations;

import com.microchip.mplab.libs.sambamonitoraccess.SAMBAMonitorAccessInterface;

import java.util.Collection;
import java.util.Iterator;

import org.openide.util.Lookup;

public class EFROperationsImpl implements EFROperationsInterface  
{
    //*****************************************************************************************************************
    public static final int             RWV_LIMIT = 512; // maximum bytes per read/write/verify transfer
    /**
     * Starts at NEEDS_INITIALIZATION and is moved forward by the setup methods, each only after a
     * zero result from the service.
     */
    private int                     cState = EFROP_STATE_NEEDS_INITIALIZATION;
    /**
     * Null until initializeOperations runs. Methods that check the state return their error code
     * before touching it in the initial state.
     */
    private OperationElements       cOperationElements = null;
    /**
     * Kept so accessPreparation can re-initialize the service with the same path after a port
     * attempt fails.
     */
    private String                  cOptionalPortPath = null;
    //*****************************************************************************************************************
 
    @Override
    public int getCurrentState()
    {
        return (cState);
    }
    
    @Override
    public synchronized int initializeOperations(String optionalPortPath)
    {
        // -149 is returned when the object is not waiting for initialization.
        int   result = -149;

        // Stored before the state check, so even a rejected call replaces the saved path.
        cOptionalPortPath = optionalPortPath;
        if(isValidState(EFROP_STATE_NEEDS_INITIALIZATION) == false)
        {
            return(result);
        }
        
        // A fresh holder on every initialization, so objects from an earlier session are dropped.
        cOperationElements = new OperationElements();
        
        Lookup cServicesLookup = Lookup.getDefault();
        Lookup.Template<SAMBAMonitorAccessInterface> cServicesTemplate = new Lookup.Template<> (SAMBAMonitorAccessInterface.class);
        Lookup.Result<SAMBAMonitorAccessInterface> cServicesResults = cServicesLookup.lookup(cServicesTemplate);
        Collection<? extends SAMBAMonitorAccessInterface> cServices = cServicesResults.allInstances();
        
        // use the first registered monitor access service
        Iterator iterator = cServices.iterator();
        if (iterator.hasNext()) 
        {
            SAMBAMonitorAccessInterface smai = (SAMBAMonitorAccessInterface) iterator.next();
            cOperationElements.cSAMBAAccess = smai;
        }
        
        // -131 when the global Lookup holds no registered access service.
        if(cOperationElements.cSAMBAAccess == null)
        {
            return (-131);
        }
        // A nonzero service result is passed straight back and the state stays at
        // NEEDS_INITIALIZATION, so the call can be repeated.
        result = cOperationElements.cSAMBAAccess.initialize(optionalPortPath);
        if(result != 0)
        {
            return (result);
        }
        cState = EFROP_STATE_NEEDS_BUS_PRESCAN;
        // With a null or empty path the bus must be scanned first, leaving state 4. A non-empty
        // path skips the scan and leaves state 2 (ACCESS_PREP).
        if((optionalPortPath != null) && (optionalPortPath.isEmpty() == false))
        {
            cState = EFROP_STATE_NEEDS_ACCESS_PREP;
        }
        result = 0;
        return (result);
    }
    @Override
    public synchronized int doPreScan()
    {
        int     result;
        
        if(isValidState(EFROP_STATE_NEEDS_BUS_PRESCAN) == false)
        {
            return (-114);
        }
        // The state advances to POSTSCAN only on 0; otherwise it stays put, so the pre-scan can be
        // retried.
        result = cOperationElements.cSAMBAAccess.doPreScan();
        if(result == 0)
        {
            cState = EFROP_STATE_NEEDS_BUS_POSTSCAN;
        }
        return (result);
    }
    @Override
    public synchronized int doPostScan()
    {
        int     result;
        
        if(isValidState(EFROP_STATE_NEEDS_BUS_POSTSCAN) == false)
        {
            return (-114);
        }
        // On 0 the object moves on to access preparation; otherwise it stays in POSTSCAN.
        result = cOperationElements.cSAMBAAccess.doPostScan();
        if(result == 0)
        {
            cState = EFROP_STATE_NEEDS_ACCESS_PREP;
        }
        return (result);
    }
    @Override
    public String getPortName()
    {
        // Returns a name only after scanning or in a ready session. In any other state it returns
        // null.
        if((isValidState(EFROP_STATE_NEEDS_ACCESS_PREP)) || (isValidState(EFROP_STATE_READY_OR_RELEASE)))
        {
            return (cOperationElements.cSAMBAAccess.getPortName());
        }
        return (null);
    }
    @Override
    public synchronized int accessPreparation()
    {
        // Stays -131 when the service offers no ports, because the loop body never runs.
        int     res = -131;
        
        if(isValidState(EFROP_STATE_NEEDS_ACCESS_PREP) == false)
        {
            return (-114);
        }
        
        // Tries ports in the order the service lists them and stops at the first that fully
        // prepares. After each failure the service is force-released and re-initialized with the
        // saved path, so the next port starts from a fresh service. If that release fails, the
        // loop stops and returns its code.
        for (String port: cOperationElements.cSAMBAAccess.getPossiblePorts()) 
        {
            res = accessPreparation(port);
            
            if(res == 0)
            {
                break;
            }
            
            res = cOperationElements.cSAMBAAccess.release(true);
            if(res != 0)
            {
                /* weird error */
                break;
            }
            res = cOperationElements.cSAMBAAccess.initialize(cOptionalPortPath);
        }
        
        return (res);
    }
    
    /**
     * Opens one port, configures it, sets mode 0, identifies the chip and reads its flash info.
     * Each step runs only if the one before returned 0. On any failure the port is closed again
     * and the code returned; on success the state becomes READY_OR_RELEASE.
     */
    private int accessPreparation(final String port)
    {
        int     result = -131;
             
        result = cOperationElements.cSAMBAAccess.openPort(port);
        if(result == 0)
        {
            result = cOperationElements.cSAMBAAccess.setConfiguration();
            if(result == 0)
            {
                result = cOperationElements.cSAMBAAccess.setMode(0);
            }
            if(result == 0)
            {
                // A new identification object for each attempt, so series data from an earlier
                // port does not carry over.
                cOperationElements.cChipIdentification = new ChipIdentification();
                result = cOperationElements.cChipIdentification.initializeChipSeries();
                if(result == 0)
                {
                    cOperationElements.cChipDescriptor = cOperationElements.cChipIdentification.chipid_identity_series(cOperationElements.cSAMBAAccess);
                    if(cOperationElements.cChipDescriptor != null)
                    {
                        cOperationElements.cEEFlashController = new EEFlashController();
                        cOperationElements.cEEFlashLocks = new EEFlashLocks();
                        // The long result is narrowed to int. The lock table passed here is the
                        // one writeFlash and eraseFlash later hand to eefc_unlock.
                        result = (int)cOperationElements.cEEFlashController.eefc_read_flash_info(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, cOperationElements.cEEFlashLocks);
                    }
                    else
                    {
                        // -131 when chip identification returned no descriptor.
                        result = -131;
                    }
                }
            }
            // Closing on failure lets accessPreparation try the next port without this one still
            // open.
            if(result != 0)
            {
                cOperationElements.cSAMBAAccess.closePort();
            }
            else
            {
                cState = EFROP_STATE_READY_OR_RELEASE;
            }
        }
        return (result);
    }
    
    @Override
    public synchronized int releaseAll()
    {
        int     result;
        
        // Accepted when ready or when the state is NEEDS_RELEASE; in any other state it returns
        // -114.
        if((isValidState(EFROP_STATE_READY_OR_RELEASE) == false) && (isValidState(EFROP_STATE_NEEDS_RELEASE) == false))
        {
            return (-114);
        }
        result = cOperationElements.cSAMBAAccess.closePort();
        // The state returns to NEEDS_INITIALIZATION only when closePort gives 0, but release()
        // runs either way.
        if(result == 0)
        {
            cState = EFROP_STATE_NEEDS_INITIALIZATION;
        }
        
        cOperationElements.cSAMBAAccess.release();
        
        return (result);
    }
    @Override
    public synchronized int releaseAll(boolean override)
    {
        int     result;
        
        // The forced path skips the state check, discards the closePort and release results,
        // always resets the state and returns 0.
        if(override == true)
        {
            result = cOperationElements.cSAMBAAccess.closePort(override);
            cState = EFROP_STATE_NEEDS_INITIALIZATION;

            result = cOperationElements.cSAMBAAccess.release(override);
            return 0;
        }
        return (releaseAll());
    }
           
    @Override
    public long getFlashBaseAddress()
    {
        // -114 is returned as the address itself when the object is not ready.
        long    result = -114;
     
        if(isValidState(EFROP_STATE_READY_OR_RELEASE) == false)
        {
            return (result);
        }
        // Taken from the descriptor found during access preparation.
        result = cOperationElements.cChipDescriptor.flash_addr;       
        
        return (result);
    }
    
    @Override
    public synchronized int readFlash(long relativeStartAddress, int byteCount, byte[] dstBuffer)
    {
        int     actual = 0;
        int     result;
        byte[]  buffer;
        long    curAddr;
        int     total, count;
        
        if(isValidState(EFROP_STATE_READY_OR_RELEASE) == false)
        {
            return (-114);
        }

        // One reusable RWV_LIMIT-byte staging buffer. For example, byteCount 1300 is read as 512,
        // 512 and then 276, with curAddr moving by what each read returned.
        buffer = new byte[RWV_LIMIT];
        total = 0;
        curAddr = relativeStartAddress;
        
        while(total < byteCount)
        {
            count = Math.min(RWV_LIMIT, (byteCount - total));
            
            result = cOperationElements.cEEFlashController.eefc_read(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, buffer, curAddr, count);
            // A negative read result replaces the byte count as the return value. A zero result
            // ends the loop, keeping the count read so far.
            if(result < 0)
            {
                actual = result;
                break;
            }
            if(result <= 0)
            {
                break;
            }
            // Only the bytes actually read are copied and counted, so a short read is followed by
            // a read of the remainder at the advanced address.
            System.arraycopy(buffer, 0, dstBuffer, total, result);
            total += result;
            curAddr += result;
            actual = total;
        }
        // The bytes read, which can be fewer than byteCount when a read returned 0, or a negative
        // device code.
        return (actual);
    }
    @Override
    public synchronized int writeFlash(long relativeStartAddress, int byteCount, byte[] srcBuffer)
    {
        int                 actual = 0;
        int                 result, total, count;
        boolean             res;
        byte[]    buffer;
        long                curAddr;

 
        if(isValidState(EFROP_STATE_READY_OR_RELEASE) == false)
        {
            return (-114);
        }
        // The whole target range is unlocked first. If that fails, nothing is written and -164 is
        // returned.
        res = cOperationElements.cEEFlashController.eefc_unlock(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, cOperationElements.cEEFlashLocks, relativeStartAddress, byteCount);
        if(res == true)
        {
            buffer = new byte[RWV_LIMIT];
            total = 0;
            curAddr = relativeStartAddress;
            while(total < byteCount)
            {
                count = Math.min(RWV_LIMIT, (byteCount - total));

                // srcBuffer must hold at least byteCount bytes, or arraycopy throws. Each chunk is
                // taken from offset total.
                System.arraycopy(srcBuffer, total, buffer, 0, count);
                result = cOperationElements.cEEFlashController.eefc_write(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, buffer, curAddr, count);
                // Same result rules as readFlash: a negative result is returned, and zero stops
                // early with the partial count.
                if(result < 0)
                {
                    actual = result;
                    break;
                }
                if(result <= 0)
                {
                    break;
                }
                total += result;
                curAddr += result;
                actual = total;
            }
            return (actual);
        }
        else
        {
            actual = -164;
        }
        
        return (actual);
    }
    @Override
    public synchronized int verifyFlash(long relativeStartAddress, int byteCount, byte[] srcBuffer)
    {
        int     actual = 0, i;
        int     result, total, count;
        byte[]       buffer;
        long            curAddr;
 
        
        if(isValidState(EFROP_STATE_READY_OR_RELEASE) == false)
        {
            return (-114);
        }
        buffer = new byte[RWV_LIMIT];
        total = 0;
        curAddr = relativeStartAddress;
        while(total < byteCount)
        {
            count = Math.min(RWV_LIMIT, (byteCount - total));
            
            // Reads back in chunks of at most RWV_LIMIT bytes and compares each byte with
            // srcBuffer at the same running offset.
            result = cOperationElements.cEEFlashController.eefc_read(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, buffer, curAddr, count);
            if(result < 0)
            {
                actual = result;
                break;
            }
            if(result <= 0)
            {
                break;
            }
            for(i = 0; i < result; i++)
            {
                // The first mismatch sets -165 and ends the scan of this chunk.
                if(buffer[i] != srcBuffer[i + total])
                {
                    actual = -165;
                    break;
                }
            }
            // actual holds the nonnegative running total unless a mismatch set -165, so only a
            // mismatch returns here, without the count matched so far.
            if(actual < 0)
            {
                return  (actual);
            }
            
            total += result;
            curAddr += result;
            actual = total;
        }
        return (actual);
    }
    
    @Override
    public synchronized int eraseFlash()
    {
        int             result = -164;
        boolean         res;
        long            r;
        
        if(isValidState(EFROP_STATE_READY_OR_RELEASE) == false)
        {
            return (-114);
        }
        // The whole flash is unlocked from relative address 0. flash_size is scaled by 1024 to get
        // a byte count, so 512 becomes 524288.
        res = cOperationElements.cEEFlashController.eefc_unlock(cOperationElements.cSAMBAAccess, 
                                                                cOperationElements.cChipDescriptor, 
                                                                cOperationElements.cEEFlashLocks,
                                                                0L, (cOperationElements.cChipDescriptor.flash_size * 1024L));
        if(res == true)
        {
            r = cOperationElements.cEEFlashController.eefc_erase_all(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor);

            // The long result is narrowed to int. -164 remains when the unlock failed.
            result = (int)r;
        }
        
        return (result);
    }
    @Override
    public synchronized int accessGPNVM(int action, int gpnvmNumber)
    {
       int            result = 0;
       
        if(isValidState(EFROP_STATE_READY_OR_RELEASE) == false)
        {
            return (-114);
        }
        // action must be one of the three GPNVM constants; any other value returns -166 without
        // touching the device. gpnvmNumber & ~0L keeps every bit and only widens the int to long.
        switch(action)
        {
            case EFROP_GPNVM_GET:      
            {
                result = cOperationElements.cEEFlashController.eefc_get_gpnvm(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, (gpnvmNumber & ~0L));
                break;
            }
            case EFROP_GPNVM_SET:      
            {
                result = cOperationElements.cEEFlashController.eefc_set_gpnvm(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, (gpnvmNumber & ~0L));
                break;                
            }
            case EFROP_GPNVM_CLEAR:      
            {
                result = cOperationElements.cEEFlashController.eefc_clear_gpnvm(cOperationElements.cSAMBAAccess, cOperationElements.cChipDescriptor, (gpnvmNumber & ~0L));
                break;
            }
            default:
            {
                result = -166;
                break;
            }
        }
        return (result);
    }
    
    @Override
    public int rawWriteWord(long address, long value)
    {
        int    result;
        
        // Has no state check and no lock. It writes straight through the service, so
        // initializeOperations must already have set cOperationElements.
        result = cOperationElements.cSAMBAAccess.writeWord(address, value);
        return (result);
    }
    
    private boolean isValidState(int expectedState)
    {
        // A plain equality test against the single current state.
        if(expectedState == cState)
        {
            return (true);
        }
        return (false);
    }
}
