package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.GateSemaphore;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Forwards calls to the interface to a separate machine.
 */
public class MPLABCommMUSBRemoteTool extends MPLABCommUSBTool
    implements MPLABCommToolInterface2
{
    /**
     * Every USB call is sent through this provider, using cListHandle and cToolIndex to pick the
     * device. Calls that need MPLABCommUSBAccessInterface2 return -120 when the provider does not
     * implement it.
     */
    private MPLABCommMUSBRemoteAccess cAccessProvider;
    private boolean cDebugLogOn;
    private int cDebugLogLine;
    private String cDebugLogName;
    private RandomAccessFile cDebugLogRAFile;

    /**
     * Starts a new log file with line numbering at 1. If the file cannot be opened, cRAFile stays
     * null, and writeDebugLog and closeDebugLog then do nothing because the resulting exception is
     * swallowed.
     */
    public void openDebugLog(String filename)
    {
        cDebugLogLine = 1;
        cDebugLogName = filename.substring(0);
        try
        {
            // Mode "rw" creates the file if it is absent, but writes start at offset 0. An
            // existing file is overwritten from the start rather than appended to.
            cDebugLogRAFile = new RandomAccessFile(cDebugLogName,"rw");
        } catch(Exception ie)
        {
            cDebugLogRAFile = null;
        }
    }

    /**
     * Any write failure is swallowed, including a null file after a failed open. The line counter
     * advances only when the write succeeds.
     */
    public void writeDebugLog(String s)
    {

       try
        {
            cDebugLogRAFile.writeBytes("[" + cDebugLogLine +
                    "] " + System.currentTimeMillis() + ": " + s + "\n");
            cDebugLogLine += 2;
        } catch (Exception ie)
        {
        }
    }

    /**
     * The field is cleared even when close fails, so a later writeDebugLog call becomes a no-op
     * instead of writing to a stale handle.
     */
    public void closeDebugLog()
    {
       try
        {
            cDebugLogRAFile.close();
        } catch (Exception ie)
        {
        }
       cDebugLogRAFile = null;
    }

    public void atomicResetDebugLogLine()
    {
        // mark the starting line
        cDebugLogLine = 1;
    }
    
    public void atomicSetDebugLogName(String filename)
    {
        // set the name of the log file
        cDebugLogName = filename.substring(0);
    }

    /**
     * The file is reopened, appended to and closed on every call. Each line is therefore on disk
     * before the call returns, and no handle is held between calls. The cost is one open and one
     * close per line.
     */
    public void atomicWriteDebugLog(String s)
    {
        try
        {
            // open (or create) the log file for each write
            cDebugLogRAFile = new RandomAccessFile(cDebugLogName,"rw");
            // jump to end of file
            cDebugLogRAFile.seek(cDebugLogRAFile.length());
            cDebugLogRAFile.writeBytes("[" + cDebugLogLine +
                    "] " + System.currentTimeMillis() + ": " + s + "\n");
            cDebugLogLine++;
            cDebugLogRAFile.close();
        } catch (Exception ie)
        {
            // After a failure the field is null, but the next call reopens the file by name, so a
            // single failure does not stop later logging.
            cDebugLogRAFile = null;
        }
    }

    
    /**
     * The null passed to the superclass means this tool has no local access object; all I/O goes
     * through accessProvider instead. Debug logging starts switched off, so the ReadPipe trace
     * lines are skipped until cDebugLogOn is set.
     */
    public MPLABCommMUSBRemoteTool(int providerHandle, int deviceHandle,
            MPLABCommServiceProviderInterface pro,
            MPLABCommMUSBRemoteAccess accessProvider)

    {
        super(providerHandle, deviceHandle, pro, null);                      // do the basics
        cAccessProvider = accessProvider;       //set the remote access method
        cDebugLogOn = false;
        atomicResetDebugLogLine();
        atomicSetDebugLogName("/home/devuser/Temp/riclient.log");
    }

    /**
     * Open connection to USB device
     */
    public int Connect()
    {
        int rc;


        MPLABCommException.LogInformation("MCT:USBR: enter Connect() h:" + this.cListHandle +
                ",i:" + this.cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount);
        MPLABCommException.LogInformation("t=" + this.toString());
        MPLABCommException.logCallStack();

        // Only the first Connect opens the remote device. Later calls on a shared tool just count
        // up, so each must be matched by a Disconnect before the device is actually closed.
        if (cDeviceOpened == 0)
        {
            // A nonzero rc leaves cDeviceOpened at 0 and the count unchanged, so a failed open can
            // be retried.
            rc = cAccessProvider.USB_OpenDevice(cListHandle,cToolIndex);
            if (rc == 0)
            {
                cConnectCount++;
                cDeviceOpened = 1;
                // Claim default interface
                this.ClaimInterface(this.cActiveInterface);
                MPLABCommException.LogInformation("MCT:USBR: cA ");
            }
        } 
        else // previously opened, just increment connect count
        {
            // error on subsequent attempts to connect to a non-shared
            if (this.cShared == 1)
            {
                cConnectCount++;
                rc = 0;
                MPLABCommException.LogInformation("MCT:USBR: cB ");
            }
            else
            {
                // A non-shared tool that is already open refuses a second connection with -105.
                // The connect count is not changed.
                rc = -105;
            }

        }
        MPLABCommException.LogInformation("MCT:USBR: exit Connect() h:" + this.cListHandle +
                ",i:" + this.cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount, rc);
        return rc;
    }

    // ask the remote side to reset the device
    public int ResetTool()
    {
        int rc;

        MPLABCommException.LogInformation("MCT:USBR: enter ResetTool()");

        // Reset is forwarded only while the device is open; otherwise the call returns -109
        // without contacting the remote side.
        if (cDeviceOpened == 1)
        {
            rc = cAccessProvider.USB_ResetDevice(cListHandle,cToolIndex);
        }
        else
        {
            // need to be connected to use this
            rc = -109;
        }
        MPLABCommException.LogInformation("MCT:USBR: exit ResetTool()", rc);

        return rc;
    }


    /**
     * No interface is ever claimed remotely. While open, this always returns -120 ("not
     * supported") and interfaceNumber is ignored.
     */
    public int ClaimInterface(int interfaceNumber)
    {
        int newInterface = 0;
        if (cDeviceOpened == 1)
            newInterface = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;        // no way to ensure the resource is known to be claimed
        else
        {
            // need to be connected to use this
            newInterface = -109;
        }
        return newInterface;
    }

    /**
     * Only the current cActiveInterface can be released. Any other number returns -119. Releasing
     * it resets the active interface to 0.
     */
    public int ReleaseInterface(int interfaceNumber)
    {
        int rc = 0;
        if (cDeviceOpened == 1)
        {
            // Only allow releasing of the "default interface" since we don't actually claim any.
            if (interfaceNumber == this.cActiveInterface)
            {
                // The return value of ClaimInterface is discarded; the effective step is setting
                // cActiveInterface to 0 on the next line.
                ClaimInterface(0);
                cActiveInterface = 0;
            }
            else
            {
                rc = -119;
            }
        }
        else
        {
            // need to be connected to use this
            rc = -109;
        }
        return rc;
    }

    /**
     * Get the most recent interface that the application wants to talk to.
     *
     * @return The integer id of the interface that was last claimed.
     */
    public int GetClaimedInterface()
    {
        int currentInterface;

        // While closed, the error -109 is returned in place of an interface number, so callers
        // must treat negative values as errors and not as ids.
        if (cDeviceOpened == 1)
        {
            currentInterface = this.cActiveInterface;
        }
        else
        {
           currentInterface = -109;
        }
        return currentInterface;
    }


    /**
     * Get Interface Descriptor(s)
     *
     * @param descriptorType   Type of descriptor to return
     * @param interfaceNumber  String or endpoint index to query
     * @param index            Size of the buffer to read into
     *
     * @return The descriptor object, or null if it could not be read
     */
    public Object GetDescriptor(int descriptorType, int interfaceNumber, int index)
    {
        Object o = null;
        MPLABCommStringDescriptor sDescriptor;
        MPLABCommDeviceDescriptor dDescriptor;
        MPLABCommConfigurationDescriptor cDescriptor;
        MPLABCommEndpointDescriptor eDescriptor;
        byte[] buffer;
        int status, i;

        switch (descriptorType)
        {
            case 1: // Device
                // A device descriptor is a fixed 18 bytes. The provider fills this buffer, and the
                // fields are unpacked from fixed offsets.
                buffer = new byte[18];
                status = cAccessProvider.USB_GetDeviceDescriptor(cListHandle,cToolIndex, buffer);
                if (status >= 0)
                {
                    dDescriptor = new MPLABCommDeviceDescriptor();
                    // Each byte is masked with 0xff so values from 0x80 to 0xff stay positive
                    // instead of sign-extending to negative ints.
                    dDescriptor.bLength = buffer[0] & 0xff;
                    dDescriptor.bDescriptorType = buffer[1] & 0xff;
                    // Two-byte fields are little-endian, with the low byte first. For example,
                    // bytes 0x34 and 0x12 at offsets 8 and 9 give wVendorId 0x1234.
                    dDescriptor.wUsbRev = buffer[2] & 0xff;
                    dDescriptor.wUsbRev |= ((buffer[3] & 0xff) << 8);
                    dDescriptor.bDeviceClass = buffer[4] & 0xff;
                    dDescriptor.bDeviceSubClass = buffer[5] & 0xff;
                    dDescriptor.bDeviceProtocol = buffer[6] & 0xff;
                    dDescriptor.bEP0MaxPacketSize = buffer[7] & 0xff;
                    dDescriptor.wVendorId = buffer[8] & 0xff;
                    dDescriptor.wVendorId |= ((buffer[9] & 0xff) << 8);
                    dDescriptor.wProductId = buffer[10] & 0xff;
                    dDescriptor.wProductId |= ((buffer[11] & 0xff) << 8);
                    dDescriptor.wDeviceRev = buffer[12] & 0xff;
                    dDescriptor.wDeviceRev |= ((buffer[13] & 0xff) << 8);
                    dDescriptor.bManufacturerStringIndex = buffer[14] & 0xff;
                    dDescriptor.bProductStringIndex = buffer[15] & 0xff;
                    dDescriptor.bSerialNumberStringIndex = buffer[16] & 0xff;
                    dDescriptor.bNumberOfConfigurations = buffer[17] & 0xff;

                    o = dDescriptor;
                }
                break;

            case 2: // Configuration
                // Configuration descriptors can only be read through MPLABCommUSBAccessInterface2.
                // Other providers return null for this type.
                if (this.cAccessProvider instanceof MPLABCommUSBAccessInterface2)
                {
                    MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;

                    cDescriptor = new MPLABCommConfigurationDescriptor();
                    // index sets the buffer size, so a caller passing 0 gets an empty buffer.
                    // isDFUCapable passes 1024.
                    cDescriptor.cData = new byte[index];
                    int k;

                    k = ap2.USB_GetConfigurationDescriptor(cListHandle, cToolIndex,
                            index, cDescriptor.cData);

                    if (k >= 0)
                    {
                        // cLength holds the count reported by the provider, which can differ from
                        // cData.length. Readers should bound by both, as isDFUCapable does.
                        cDescriptor.cLength = k;

                        o = cDescriptor;
                    }
                }
                break;

            case 3: // String
                // The buffer size comes from the caller. An index of 0 yields an empty string if
                // the provider reports success.
                buffer = new byte[index];
                status = cAccessProvider.USB_GetStringDescriptor(cListHandle, cToolIndex,
                        interfaceNumber, index, buffer);
                if (status >= 0)
                {
                    sDescriptor = new MPLABCommStringDescriptor();
                    sDescriptor.stringIndex = interfaceNumber;

                    // Find end of string.
                    for (i = 0; i < index && buffer[i] != (byte)0; i++)
                    {}
                    // ISO-8859-1 maps each byte to exactly one char. For example, five bytes
                    // before the zero give a five-character string.
                    sDescriptor.content = new String(buffer,0,i,StandardCharsets.ISO_8859_1);
                    o = sDescriptor;
                }
                break;

            // Unlike the other types, this one never returns null: a missing value becomes an
            // empty string. The first pass always runs because tmp starts empty.
            case -2: // Custom String From tool inventory file.
                
                ShuttleValues sv;
                // The lookup is tried at most three times while it yields null or empty. An empty
                // result after three tries is returned as "".
                int retry = 3;
                String tmp = "";

                while ( (tmp == null || tmp.isEmpty()) && retry > 0)
                {
                    sv = new ShuttleValues();
                    sv.cV1 = cListHandle;
                    sv.cV2 = cToolIndex;
                    // The local handle and index are translated into the provider's own pair (cV3,
                    // cV4). If translation fails, the local values are passed unchanged.
                    boolean svb = ((MPLABCommMUSBRemoteProvider)this.cServiceProvider).convertLocalToProvider(sv, this);
                    if (svb)
                    {
                        tmp = cServiceProvider.GetToolInfo(sv.cV3,sv.cV4,1);
                    }
                    else
                    {
                        tmp = cServiceProvider.GetToolInfo(this.cListHandle,this.cToolIndex,1);
                    }
                    retry--;
                }
                sDescriptor = new MPLABCommStringDescriptor();
                sDescriptor.stringIndex = -2;
                if (tmp == null)
                    sDescriptor.content = "";
                else
                    sDescriptor.content = tmp.substring(0);
                o = sDescriptor;
                break;

            case 5: // Endpoint
                // An endpoint descriptor is a fixed 7 bytes. wMaxPacketSize is little-endian,
                // using the same packing as the device descriptor fields.
                buffer = new byte[7];
                status = cAccessProvider.USB_GetEndpointDescriptor(cListHandle, cToolIndex,
                        interfaceNumber, buffer);
                if (status >= 0)
                {
                    eDescriptor = new MPLABCommEndpointDescriptor();
                    eDescriptor.bLength = buffer[0] & 0xff;
                    eDescriptor.bDescriptorType = buffer[1] & 0xff;
                    eDescriptor.bEndpointAddress = buffer[2] & 0xff;
                    eDescriptor.bAttributes = buffer[3] & 0xff;
                    eDescriptor.wMaxPacketSize = buffer[4] & 0xff;
                    eDescriptor.wMaxPacketSize |= ((buffer[5] & 0xff) << 8);
                    eDescriptor.bInterval = buffer[6] & 0xff;

                    o = eDescriptor;
                }
                break;
        }

        return o;
    }// end of GetDescriptor()


    /**
     *
     * @param statusType   Kind of status to get
     *
     * @return The requested status value, or a negative error code
     */
    public int GetStatus(int statusType)
    {
        int status;

        switch (statusType)
        {
            case 0:    // State
                status = this.cActiveState;
                break;

            case 1:
                if (this.cDeviceOpened == 1)
                    status = 2;     // connected
                else
                    status = 3;     // not connected
                break;

            case 6:
                status = 0;
                break;

            default:
                status = -114;
                break;
        }

        return status;
    }


    /**
     *
     * @param statusType   Kind of status to set
     * @param value        Value to set
     *
     * @return 0 on success, otherwise a negative error code
     */
    public int SetStatus(int statusType, int value)
    {
        int rc = 0;

        switch (statusType)
        {
            case 0:    // Operation
                this.cActiveState = value;
                break;

            default:
                rc = -114;
                break;
        }

        return rc;
    }

    /**
     * Select a configuration for the connected device.
     *
     * @param configurationId  Id of the configuration (value of bConfigurationValue specified
     *                           in the configuration descriptor)
     * @param descriptor       Descriptor specifying the configuration's pipes.
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int SetConfiguration(int configurationId, Object descriptor)
    {
        // Not supported
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }


    /**
     * Write data to a tool (blocking or non-blocking)
     *
     * @param pipeNumber      Pipe to communicate with
     * @param xferType        Type of data transfer (control/bulk/interrupt)
     * @param byteCount       Number of bytes to write
     * @param data            Buffer to provide data to transfer to tool
     * @param timeout         Time to wait an operation to complete before returnign an error
     * @param completionHandler   Callback when function completes
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int WritePipe(int pipeNumber, int xferType,
            int byteCount, byte data[],
            final MPLABCommCompletionInterface completionHandler, int timeout)
    {
        int rc = 0;


        if (this.cDeviceOpened == 1)
        {
            // Only one transfer per pipe key can be in progress. A second caller gets -121 until
            // the first one removes the key.
            if (cPipeInuse.get(pipeNumber) == null)
            {
                cPipeInuse.put(pipeNumber, 1);
                if (completionHandler == null)
                {
                    MPLABCommException.LogInformation("MCT:USBR: WritePipe() blocked write start ",cToolIndex);
                    if (xferType == 2)          // bulk
                    {
                        rc = cAccessProvider.USB_WriteBulkPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    else if (xferType == 3)     // interrupt
                    {
                        rc = cAccessProvider.USB_WriteInterruptPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    else
                    {
                        rc = cAccessProvider.USB_WriteControlPipe(cListHandle,cToolIndex,
                                byteCount, timeout, data);
                    }
                    Integer cr;
                    // The cancel flag is checked only when the transfer returned 0. It is then
                    // cleared so it cannot cancel the next transfer. If the transfer failed, the
                    // flag is left in place and will apply to a later transfer that returns 0.
                    if (rc == 0)
                        if ( ( (cr = cPipeCancelRequested.get(pipeNumber)) != null) && (cr != 0) )
                        {
                            rc = -129;          // transfer cancelled
                            cPipeCancelRequested.remove(pipeNumber);
                        }
                    // The key must be removed on every path, or the pipe stays locked and every
                    // later call returns -121.
                    releasePipe(pipeNumber);
                    MPLABCommException.LogInformation("MCT:USBR: WritePipe() blocked write end", rc);
                }
                else
                {
                    // for non-blocking transfer operations, invoke a thread for the I/O
                    final int fpipeNumber = pipeNumber;
                    final int fxferType = xferType;
                    final int fbyteCount = byteCount;
                    // Only the array reference is captured. The caller must not reuse or change
                    // data until WriteComplete has been called.
                    final byte[] fdata = data;
                    final int ftimeout = timeout;
                    Thread t = new Thread(new Runnable() {
                        public void run()
                        {
                            int rc = 0;
                            int pipeNumber = fpipeNumber;
                            int xferType = fxferType;
                            int byteCount = fbyteCount;
                            byte data[] = fdata;
                            int timeout = ftimeout;

                            int byteCountResult = 0;
                            if (xferType == 2)          // bulk
                            {
                                byteCountResult = cAccessProvider.USB_WriteBulkPipe(cListHandle,cToolIndex,
                                        pipeNumber, byteCount, timeout, data);
                            }
                            else if (xferType == 3)     // interrupt
                            {
                                byteCountResult = cAccessProvider.USB_WriteInterruptPipe(cListHandle,cToolIndex,
                                        pipeNumber, byteCount, timeout, data);
                            }
                            else
                            {
                                byteCountResult = cAccessProvider.USB_WriteControlPipe(cListHandle,cToolIndex,
                                        byteCount, timeout, data);
                            }
                            Integer cr;
                            if (byteCountResult == 0)
                                if ( ( (cr = cPipeCancelRequested.get(pipeNumber)) != null) && (cr != 0) )
                                {
                                    byteCountResult = -129;     // transfer cancelled
                                    cPipeCancelRequested.remove(pipeNumber);
                                }
                            // The callback receives either an error code with a byte count of 0,
                            // or rc 0 with the provider's result as the count. It never receives
                            // both an error and a count.
                            if (byteCountResult < 0)
                            {
                                rc = byteCountResult;
                                byteCountResult = 0;
                            }
                            completionHandler.WriteComplete(cListHandle, cToolIndex, pipeNumber,
                                    rc, byteCountResult);

                            // The key is removed only after the callback returns. If the handler
                            // starts another transfer on the same pipe from inside the callback,
                            // that transfer gets -121.
                            releasePipe(pipeNumber);
                        }
                    });
                    // Every non-blocking call starts a new thread, and the method returns 0 even
                    // though the transfer may still fail later.
                    t.start();                           // Now non-blocking return.
                }

            } else
            {
                rc = -121;      // pipe in use
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }


    /**
     * Read data from tool (blocking or non-blocking)
     *
     * @param pipeNumber      Pipe to communicate with
     * @param xferType        Type of data transfer (control/bulk/interrupt)
     * @param byteCount       Number of bytes to transfer
     * @param data            Buffer to provide data to transfer to tool
     * @param timeout         Time to wait an operation to complete before returnign an error
     * @param completionHandler   Callback when function completes
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int ReadPipe(int pipeNumber, int xferType,
            int byteCount, byte data[],
            final MPLABCommCompletionInterface completionHandler, int timeout)
    {
        int rc = 0;

        if (this.cDeviceOpened == 1)
        {
        	
            // These trace lines are written only when cDebugLogOn is set. Each one reopens and
            // closes the log file, which slows the read path.
            if (this.cDebugLogOn)
            {
                atomicWriteDebugLog("PipeRead a");
            }

            // For example, pipe 1 is tracked as 0x81. CancelReadPipeTransfer applies the same OR,
            // so both sides refer to the same entry.
            final int pipeAddress = pipeNumber | 0x80;
            if (cPipeInuse.get(pipeAddress) == null)
            {
                cPipeInuse.put(pipeAddress, 1);
                if (completionHandler == null)
                {
                    MPLABCommException.LogInformation("MCT:USBR: ReadPipe() blocked read start");
                    if (this.cDebugLogOn)
                    {
                        atomicWriteDebugLog("PipeRead b");
                    }
                    if (xferType == 2)          // bulk
                    {
                        rc = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    else if (xferType == 3)     // interrupt
                    {
                        rc = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    else
                    {
                        rc = cAccessProvider.USB_ReadControlPipe(cListHandle,cToolIndex,
                                byteCount, timeout, data);
                    }

                    if (this.cDebugLogOn)
                    {
                        atomicWriteDebugLog("PipeRead c");
                    }

                    if (rc == 0)
                    {
                        if (this.cDebugLogOn)
                        {
                            atomicWriteDebugLog("PipeRead d");
                        }

                        Integer cr;
                        // The flag is looked up under the read key (0x80 set), matching what
                        // CancelReadPipeTransfer and CancelReadPipeContinuous store.
                        if ( ( (cr= cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                        {
                            rc = -129;          // transfer cancelled
                            cPipeCancelRequested.remove(pipeAddress);
                        }

                        if (this.cDebugLogOn)
                        {
                            atomicWriteDebugLog("PipeRead f");
                        }
                    }

                    releasePipe(pipeAddress);

                    if (this.cDebugLogOn)
                    {
                        atomicWriteDebugLog("PipeRead g");
                    }

                    MPLABCommException.LogInformation("MCT:USBR: ReadPipe() blocked read end", rc);


                    if (this.cDebugLogOn)
                    {
                        atomicWriteDebugLog("PipeRead h");
                    }
                }
                else
                {
                    final int fpipeNumber = pipeNumber;
                    final int fxferType = xferType;
                    final int fbyteCount = byteCount;
                    final byte[] fdata = data;
                    final int ftimeout = timeout;

                    // for non-blocking transfer operations, invoke a thread for the I/O
                    Thread t = new Thread(new Runnable() {
                        public void run()
                        {
                            int rc = 0;
                            int pipeNumber = fpipeNumber;
                            int xferType = fxferType;
                            int byteCount = fbyteCount;
                            byte data[] = fdata;
                            int timeout = ftimeout;
                            int byteCountResult = 0;

                            if (xferType == 2)          // bulk
                            {
                                byteCountResult = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,
                                        pipeNumber, byteCount, timeout, data);
                            }
                            else if (xferType == 3)     // interrupt
                            {
                                byteCountResult = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,
                                        pipeNumber, byteCount, timeout, data);
                            }
                            else
                            {
                                byteCountResult = cAccessProvider.USB_ReadControlPipe(cListHandle,cToolIndex,
                                        byteCount, timeout, data);
                            }

                            Integer cr;
                            if (byteCountResult == 0)
                                if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                                {
                                    byteCountResult = -129;     // transfer cancelled
                                    cPipeCancelRequested.remove(pipeAddress);
                                }

                            if (byteCountResult < 0)
                            {
                                rc = byteCountResult;
                                byteCountResult = 0;
                            }

                            // The callback receives the bare pipeNumber, not the 0x80 key.
                            completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                    rc, byteCountResult);

                            releasePipe(pipeAddress);
                        }
                    });
                    t.start();                           // Now non-blocking return.
                }

            } else
            {
                rc = -121;      // pipe in use
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }

    /**
     * Read data from a tool (blocking or non-blocking)
     *
     * @param pipeNumber      Pipe to communicate with
     * @param xferType        Type of data transfer (control/bulk/interrupt)
     * @param byteCount       Number of bytes to write
     * @param data            Buffer to provide data to transfer to tool
     * @param timeout         Time to wait an operation to complete before returnign an error
     * @param completionHandler   Callback when function completes
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int ReadPipeContinuous(int pipeNumber, int xferType,
            int byteCount, byte data[],
            final MPLABCommCompletionInterface completionHandler, int timeout)
    {
        int rc = 0;

        if (this.cDeviceOpened == 1)
        {
            final int pipeAddress = pipeNumber | 0x80;
            if (cPipeInuse.get(pipeAddress) == null)
            {
                cPipeInuse.put(pipeAddress, 1);
                if (completionHandler == null)
                {
                    if (xferType == 2)          // bulk
                    {
                        rc = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    else
                    {
                        rc = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    Integer cr;
                    if (rc == 0)
                        if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                        {
                            rc = -129;          // transfer cancelled
                            cPipeCancelRequested.remove(pipeAddress);
                        }
                    releasePipe(pipeAddress);
                }
                else
                {
                    final int fpipeNumber = pipeNumber;
                    final int fxferType = xferType;
                    final int fbyteCount = byteCount;
                    final byte[] fdata = data;
                    final int ftimeout = timeout;

                    // for non-blocking transfer operations, invoke a thread for the I/O
                    Thread t = new Thread(new Runnable() {
                        public void run()
                        {
                            int rc = 0;
                            int pipeNumber = fpipeNumber;
                            int xferType = fxferType;
                            int byteCount = fbyteCount;
                            byte data[] = fdata;
                            int timeout = ftimeout;
                            int byteCountResult = 0;

                            int compRes = 0;
                            if (xferType == 2)          // bulk
                            {
                                // The loop ends when rc turns negative (an error or a cancel) or
                                // when ReadComplete returns nonzero. A handler that always returns
                                // 0 keeps this thread running until the pipe is cancelled or a
                                // read fails.
                                while ( (rc == 0) && (compRes == 0) )
                                {
                                    byteCountResult = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,
                                            pipeNumber, byteCount, timeout, data);

                                    // An empty read waits 1 ms so an idle pipe does not spin the
                                    // CPU. The cancel flag is checked only at this point, so a
                                    // cancel takes effect at the next read that returns nothing.
                                    if (byteCountResult == 0)
                                    {
                                        try
                                        {
                                            Thread.sleep(1);             // pause only when nothing was read
                                        }
                                        catch (Exception e)
                                        {}

                                        Integer cr;
                                        if (byteCountResult == 0)
                                            if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                                            {
                                                byteCountResult = -129;     // transfer cancelled
                                                cPipeCancelRequested.remove(pipeAddress);
                                            }
                                    }

                                    if (byteCountResult < 0)
                                    {
                                        rc = byteCountResult;
                                        byteCountResult = 0;
                                    }
                                    // on success or no result the pipe remains active
                                    if ( (rc < 0) || (byteCountResult > 0) )
                                    {
                                        compRes = completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                            rc, byteCountResult);
                                    }
                                }
                            } // bulk
                            else
                            {
                                while ( (rc == 0) && (compRes == 0) )
                                {
                                    byteCountResult = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,
                                            pipeNumber, byteCount, timeout, data);

                                    if (byteCountResult == 0)
                                    {
                                        try
                                        {
                                            Thread.sleep(1);             // pause only when nothing was read
                                        } catch (Exception e)
                                        {
                                        }
                                        Integer cr;
                                        if (byteCountResult == 0)
                                            if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                                            {
                                                byteCountResult = -129;     // transfer cancelled
                                                cPipeCancelRequested.remove(pipeAddress);
                                            }
                                    }

                                    if (byteCountResult < 0)
                                    {
                                        rc = byteCountResult;
                                        byteCountResult = 0;
                                    }
                                    // on success or no result the pipe remains active
                                    if ( (rc < 0) || (byteCountResult > 0) )
                                    {
                                        compRes = completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                            rc, byteCountResult);
                                    }

                                }
                            } // !bulk

                            releasePipe(pipeAddress);
                        } // run
                    });
                    t.start();                           // Now non-blocking return.
                }

            } else
            {
                rc = -121;      // pipe in use
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }


    /**
     * Read data from a tool (blocking or non-blocking)
     *
     * @param pipeNumber      Pipe to communicate with
     * @param xferType        Type of data transfer (control/bulk/interrupt)
     * @param byteCount       Number of bytes to write
     * @param data            Buffer to provide data to transfer to tool
     * @param timeout         Time to wait an operation to complete before returnign an error
     * @param completionHandler   Callback when function completes
     * @param gateSemaphore   Thread-safe synchronization object
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int ReadPipeAndWait(int pipeNumber, int xferType,
            int byteCount, byte[] data,
            final MPLABCommCompletionInterface completionHandler, int timeout,
            final GateSemaphore gateSemaphore)
    {
        int rc = 0;

        if (this.cDeviceOpened == 1)
        {
            final int pipeAddress = pipeNumber | 0x80;
            if (cPipeInuse.get(pipeAddress) == null)
            {
                cPipeInuse.put(pipeAddress, 1);
                if (completionHandler == null)
                {
                    if (xferType == 2)          // bulk
                    {
                        rc = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                    else
                    {
                        rc = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data);
                    }
                Integer cr;
                    if (rc == 0)
                        if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                        {
                            rc = -129;          // transfer cancelled
                            cPipeCancelRequested.remove(pipeAddress);
                        }
                    releasePipe(pipeAddress);
                }
                else
                {
                    final int fpipeNumber = pipeNumber;
                    final int fxferType = xferType;
                    final int fbyteCount = byteCount;
                    final byte[] fdata = data;
                    final int ftimeout = timeout;

                    // for non-blocking transfer operations, invoke a thread for the I/O
                    Thread t = new Thread(new Runnable() {
                        public void run()
                        {
                            int rc = 0;
                            int pipeNumber = fpipeNumber;
                            int xferType = fxferType;
                            int byteCount = fbyteCount;
                            byte data[] = fdata;
                            int timeout = ftimeout;
                            int byteCountResult = 0;

                            int state;

                            int compRes = 0;
                            if (xferType == 2)          // bulk
                            {
                                
                                while ( (rc == 0) && (compRes == 0) )
                                {
                                    // Reset the wait state of this pipe
                                    cPipeWaitState.put(pipeNumber | 0x80,0);
                                    state = 0;
                                    byteCountResult = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,
                                            pipeNumber, byteCount, timeout, data);

                                    if (byteCountResult == 0)
                                    {
                                        try
                                        {
                                            Thread.sleep(1);             // pause only when nothing was read
                                        }
                                        catch (Exception e)
                                        {}

                                        Integer cr;
                                        if (byteCountResult == 0)
                                            if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                                            {
                                                byteCountResult = -129;     // transfer cancelled
                                                cPipeCancelRequested.remove(pipeAddress);
                                            }
                                    }

                                    if (byteCountResult < 0)
                                    {
                                        rc = byteCountResult;
                                        byteCountResult = 0;
                                    }
                                    // on success or no result the pipe remains active
                                    if ( (rc < 0) || (byteCountResult > 0) )
                                    {
                                        compRes = completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                            rc, byteCountResult);

                                        // The handshake happens only after a successful delivery
                                        // that the handler accepted. Errors, and handler results
                                        // that end the loop, skip it, so the waiting side gets no
                                        // Release for them.
                                        if ( (rc >= 0) && (compRes == 0) )
                                        {
                                            // Signal the waiting side
                                            gateSemaphore.Release(0);

                                            // Spin until the waiting side answers
                                            while (!gateSemaphore.TryAcquire(1));

                                            // -129 from the waiting side ends the transfer
                                            if (gateSemaphore.getMessageValue(1) == -129)
                                            {
                                                rc = -129;
                                                completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                                    rc, 0);
                                            }
                                        }
                                    }
                                }
                            } // bulk
                            else
                            {
                                while ( (rc == 0) && (compRes == 0) )
                                {
                                    // Reset the wait state of this pipe
                                    cPipeWaitState.put(pipeNumber | 0x80,0);
                                    state = 0;
                                    byteCountResult = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,
                                            pipeNumber, byteCount, timeout, data);

                                    if (byteCountResult == 0)
                                    {
                                        try
                                        {
                                            Thread.sleep(1);             // pause only when nothing was read
                                        } catch (Exception e)
                                        {
                                        }
                                        Integer cr;
                                        if (byteCountResult == 0)
                                            if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                                            {
                                                byteCountResult = -129;     // transfer cancelled
                                                cPipeCancelRequested.remove(pipeAddress);
                                            }
                                    }

                                    if (byteCountResult < 0)
                                    {
                                        rc = byteCountResult;
                                        byteCountResult = 0;
                                    }
                                    // on success or no result the pipe remains active
                                    if ( (rc < 0) || (byteCountResult > 0) )
                                    {
                                        compRes = completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                            rc, byteCountResult);

                                        if ( (rc >= 0) && (compRes == 0) )
                                        {
                                            // Signal the waiting side
                                            gateSemaphore.Release(0);

                                            // Spin until the waiting side answers
                                            while (!gateSemaphore.TryAcquire(1));

                                            // -129 from the waiting side ends the transfer
                                            if (gateSemaphore.getMessageValue(1) == -129)
                                            {
                                                rc = -129;
                                                completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                                    rc, 0);
                                            }
                                        }
                                    }
                                }
                            } // !bulk

                            releasePipe(pipeAddress);
                        }
                    });
                    t.start();                           // Now non-blocking return.
                }

            } else
            {
                rc = -121;      // pipe in use
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }


    /**
     * Cancel a transfer
     *
     * @param pipeNumber  Pipe to cancel
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int CancelWritePipeTransfer(int pipeNumber)
    {
        return CancelPipeTransfer(pipeNumber);
    }


    /**
     * Cancel a transfer
     *
     * @param pipeNumber  Pipe to cancel
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int CancelReadPipeTransfer(int pipeNumber)
    {
        // Read transfers are tracked with 0x80 set, so the same OR is applied here to find the
        // entry. CancelWritePipeTransfer passes the number unchanged.
        return CancelPipeTransfer(pipeNumber | 0x80);
    }

    /**
     * Cancel a transfer
     *
     * @param pipeNumber  Pipe to cancel
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int CancelReadPipeContinuous(int pipeNumber)
    {
        int rc = 0;

        if (this.cDeviceOpened == 1)
        {
            final int pipeAddress = (pipeNumber | 0x80);
            // A pipe with no transfer in progress returns -118, and no flag is left behind to
            // affect a later transfer.
            if (cPipeInuse.get(pipeAddress) != null)
            {
                // pipe exists - note the cancel request for the reading thread
                cPipeCancelRequested.put(pipeAddress,1);
            } 
            else
            {
                // This only sets the flag; no cancel is sent to the provider. The reading thread
                // notices it after its next empty read.
                rc = -118;
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }


    /**
     * Cancel a transfer
     *
     * @param pipeAddress  Raw address of the pipe to cancel
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int CancelPipeTransfer(int pipeAddress)                      // raw pipe address
    {
        int rc;

        if (this.cDeviceOpened == 1)
        {
            if (cPipeInuse.get(pipeAddress) != null)
            {
                // pipe exists - try to cancel it and note cancelling for possible cancel flag
                rc = cAccessProvider.USB_CancelPipeTransfer(cListHandle, cToolIndex, pipeAddress);
                cPipeCancelRequested.put(pipeAddress,1);
            } 
                    
            else
            {
                rc = -118;
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }
        return rc;
    }


    /**
     * Close connection to USB device
     */
    public int Disconnect()
    {
        int rc = 0;

        
        MPLABCommException.LogInformation("MCT:USBR: enter Disconnect() h:" + this.cListHandle +
                ",i:" + this.cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount);
        MPLABCommException.LogInformation("t=" + this.toString());
        MPLABCommException.logCallStack();
        
        if (cDeviceOpened == 1)
        {
            cConnectCount--;
            // The clamp keeps the count at 0 even if it was already 0, for example after
            // disconnectOnRemove.
            if (cConnectCount < 0)
                cConnectCount  = 0;
            if (cConnectCount == 0)
            {
                MPLABCommException.LogInformation("MCT:USBR: dA");
                this.ReleaseInterface(this.cActiveInterface);
                // The interface is released before the device is closed, because ReleaseInterface
                // returns -109 once cDeviceOpened is 0.
                rc = cAccessProvider.USB_CloseDevice(cListHandle,cToolIndex);
                cDeviceOpened = 0;
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }



        MPLABCommException.LogInformation("MCT:USBR: exit Disconnect() h:" + this.cListHandle +
                ",i:" + this.cToolIndex + ",rc:" + cReservedCount + ",cc:" + cConnectCount, rc);
        return rc;
    }

    private boolean internalDisconnect = false;

    // force a full disconnect after the tool was removed
    public int disconnectOnRemove(int panelID)
    {
        internalDisconnect = true;
        cConnectCount = 0;
        Disconnect();
        internalDisconnect = false;
        return 0;
    }
    
    
    /**
     * Write data to a tool (blocking or non-blocking) with optimized packet sizing.
     *
     * @param pipeNumber      Pipe to communicate with
     * @param xferType        Type of data transfer (bulk/interrupt)
     * @param byteCount       Number of bytes to write
     * @param data            Buffer to provide data to transfer to tool
     * @param timeout         Time to wait an operation to complete before returnign an error
     * @param completionHandler   Callback when function completes
     * @param packetSize       Optimal packet size to use to transfer using this pipe and method
     * @param fillValue       Value to place into padded packets
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int WritePipeEx(int pipeNumber, int xferType,
            int byteCount, byte data[],
            final MPLABCommCompletionInterface completionHandler, int timeout,
            int packetSize, int fillValue)
    {
        int rc = 0;
        
        if ( (xferType != 3) &&
                (xferType != 2))
        {
            return -114;
        }

        if (!(this.cAccessProvider instanceof MPLABCommUSBAccessInterface2))
            return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;

       MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;


        if (this.cDeviceOpened == 1)
        {
            if (cPipeInuse.get(pipeNumber) == null)
            {
                cPipeInuse.put(pipeNumber, 1);
                if (completionHandler == null)
                {
                    MPLABCommException.LogInformation("MCT:USBR: WritePipeEx() blocked write start",cToolIndex, byteCount);
                    if (xferType == 2)          // bulk
                    {
                        rc = ap2.USB_WriteBulkPipeEx(cListHandle, cToolIndex,
                                pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    }
                    else
                    {
                        rc = ap2.USB_WriteInterruptPipeEx(cListHandle, cToolIndex,
                            pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    }
                    Integer cr;
                    if (rc == 0)
                        if ( ( (cr = cPipeCancelRequested.get(pipeNumber)) != null) && (cr != 0) )
                        {
                            rc = -129;          // transfer cancelled
                            cPipeCancelRequested.remove(pipeNumber);
                        }
                    releasePipe(pipeNumber);
                    MPLABCommException.LogInformation("MCT:USBR: WritePipeEx() blocked write end",rc);
                }
                else
                {
                    // for non-blocking transfer operations, invoke a thread for the I/O
                    final int fpipeNumber = pipeNumber;
                    final int fxferType = xferType;
                    final int fbyteCount = byteCount;
                    final byte[] fdata = data;
                    final int ftimeout = timeout;
                    final int fpacketSize = packetSize;
                    final int ffillValue= fillValue;
                    Thread t = new Thread(new Runnable() {
                        public void run()
                        {
                            int rc = 0;
                            int pipeNumber = fpipeNumber;
                            int xferType = fxferType;
                            int byteCount = fbyteCount;
                            byte data[] = fdata;
                            int timeout = ftimeout;
                            int packetSize = fpacketSize;
                            int fillValue= ffillValue;

                            int byteCountResult = 0;
                            // l_pipeNumber is the same value as pipeNumber. The write key is the
                            // bare number, matching WritePipe and CancelWritePipeTransfer.
                            int l_pipeNumber = pipeNumber;
                            if (xferType == 2)          // bulk
                            {
                                byteCountResult = ap2.USB_WriteBulkPipeEx(cListHandle, cToolIndex,
                                        pipeNumber, byteCount, timeout, data, packetSize, fillValue);

                            }
                            else
                            {
                                byteCountResult = ap2.USB_WriteInterruptPipeEx(cListHandle, cToolIndex,
                                        pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                            }
                            Integer cr;
                            if (byteCountResult == 0)
                                if ( ( (cr = cPipeCancelRequested.get(l_pipeNumber)) != null) && (cr != 0) )
                                {
                                    byteCountResult = -129;     // transfer cancelled
                                    cPipeCancelRequested.remove(l_pipeNumber);
                                }

                            if (byteCountResult < 0)
                            {
                                rc = byteCountResult;
                                byteCountResult = 0;
                            }
                            completionHandler.WriteComplete(cListHandle, cToolIndex, pipeNumber,
                                    rc, byteCountResult);

                            releasePipe(pipeNumber);
                        }
                    });
                    t.start();                           // Now non-blocking return.
                }

            } else
            {
                rc = -121;      // pipe in use
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }

    
    /**
     * Read data from tool (blocking or non-blocking) with optimized packet sizing.
     *
     * @param pipeNumber      Pipe to communicate with
     * @param xferType        Type of data transfer (bulk/interrupt)
     * @param byteCount       Number of bytes to transfer
     * @param packetSize       Optimal packet size to use with this transfer method
     * @param data            Buffer to provide data to transfer to tool
     * @param timeout         Time to wait an operation to complete before returnign an error
     * @param completionHandler   Callback when function completes
     * @param fillValue        Value to stuff into padded packets.
     *
     * @return The standard MPLABCOMM_* error/status codes on success, otherwise a negative
     *     error code.
     */
    public int ReadPipeEx(int pipeNumber, int xferType,
            int byteCount, byte data[],
            final MPLABCommCompletionInterface completionHandler, int timeout,
            int packetSize, int fillValue)
    {
        int rc = 0;

        if ( (xferType != 3) &&
                (xferType != 2))
        {
            return -114;
        }

        if (!(this.cAccessProvider instanceof MPLABCommUSBAccessInterface2))
            return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;

       MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
 
        if (this.cDeviceOpened == 1)
        {
            final int pipeAddress = pipeNumber | 0x80;
            if (cPipeInuse.get(pipeAddress) == null)
            {
                cPipeInuse.put(pipeAddress, 1);
                if (completionHandler == null)
                {
                    MPLABCommException.LogInformation("MCT:USBR: ReadPipeEx() blocked read start");
                    if (xferType == 2)          // bulk
                    {
                        rc = ap2.USB_ReadBulkPipeEx(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    }
                    else
                    {
                        rc = ap2.USB_ReadInterruptPipeEx(cListHandle,cToolIndex,
                                pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    }
                    Integer cr;
                    if (rc == 0)
                        if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                        {
                            rc = -129;          // transfer cancelled
                            cPipeCancelRequested.remove(pipeAddress);
                        }

                    releasePipe(pipeAddress);
                    MPLABCommException.LogInformation("MCT:USBR: ReadPipeEx() blocked read end", rc);
                }
                else
                {
                    final int fpipeNumber = pipeNumber;
                    final int fxferType = xferType;
                    final int fbyteCount = byteCount;
                    final byte[] fdata = data;
                    final int ftimeout = timeout;
                    final int fpacketSize = packetSize;
                    final int ffillValue = fillValue;

                    // for non-blocking transfer operations, invoke a thread for the I/O
                    Thread t = new Thread(new Runnable() {
                        public void run()
                        {
                            int rc = 0;
                            int pipeNumber = fpipeNumber;
                            int xferType = fxferType;
                            int byteCount = fbyteCount;
                            byte data[] = fdata;
                            int timeout = ftimeout;
                            int byteCountResult = 0;
                            int packetSize = fpacketSize;
                            int fillValue= ffillValue;

                            if (xferType == 2)          // bulk
                            {
                                byteCountResult = ap2.USB_ReadBulkPipeEx(cListHandle,cToolIndex,
                                        pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                            }
                            else
                            {
                                byteCountResult = ap2.USB_ReadInterruptPipeEx(cListHandle,cToolIndex,
                                        pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                            }
                            Integer cr;
                            if (byteCountResult == 0)
                                if ( ( (cr = cPipeCancelRequested.get(pipeAddress)) != null) && (cr != 0) )
                                {
                                    byteCountResult = -129;     // transfer cancelled
                                    cPipeCancelRequested.remove(pipeAddress);
                                }

                            if (byteCountResult < 0)
                            {
                                rc = byteCountResult;
                                byteCountResult = 0;
                            }

                            completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber,
                                    rc, byteCountResult);

                            releasePipe(pipeAddress);
                        }
                    });
                    t.start();                           // Now non-blocking return.
                }     
            } else
            {
                rc = -121;      // pipe in use
            }
        } else
        {
            // need to be connected to use this
            rc = -109;
        }

        return rc;
    }

    /**
     * Restart the device; only allowed while not connected.
     *
     * @return The result of the restart, or a negative error code
     */
    public int RestartDevice()
    {
        int rc;

        if (this.cAccessProvider instanceof MPLABCommUSBAccessInterface2)
        {
            if (cDeviceOpened == 0)
            {
                MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
                rc = ap2.USB_RestartDevice(cListHandle,cToolIndex);
            } 
           
            else
            {
                // can't restart while connected
                rc = -157;
            }
        } else
        {
           rc = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        }

        return rc;
    }

    /**
     * Obtain the endpoint list from an attached device.
     * <p/>
     * <p/>
     * Layout of this data buffer:
     * buffer[0-1] Endpoint Number
     * buffer[2-3] Max packet size
     * buffer[4-5] Transfer Type
     * buffer[6-7] Transfer Direction
     * <p/>
     *
     * @param buffer This is a user allocated buffer
     * <p/>
     * Return 0 or >0 on success
     */
    public synchronized int GetEndpointList(byte[] buffer)
    {
        int rc;

        if (this.cAccessProvider instanceof MPLABCommUSBAccessInterface2)
        {
            MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
            rc = ap2.USB_GetEndpointList(cListHandle, cToolIndex, buffer);
        }
        else
           rc = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;

        return rc;
    }

    /**
     * Get the list of endpoints as a java object array list
     *
     * @return  ArrayList of MPLABCommUSBEndpointInfo classes
     */
    public synchronized ArrayList<MPLABCommUSBEndpointInfo> GetEndpointList()
    {
        ArrayList<MPLABCommUSBEndpointInfo> epList = null;
        
        if (this.cAccessProvider instanceof MPLABCommUSBAccessInterface2)
        {
            int epk;
            int m;
            int epCount;

            // buffer has enough entries for 64 endpoints
            byte[] epBuffer = new byte[512];
            
            MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
            epCount = ap2.USB_GetEndpointList(cListHandle,cToolIndex, epBuffer);

            // A count of 0 or a negative error both return null, not an empty list. A provider
            // without MPLABCommUSBAccessInterface2 also returns null.
            if (epCount > 0)
            {
                epList = new ArrayList<MPLABCommUSBEndpointInfo>();
                for (epk = 0; epk < epCount; epk++)
                {
                    // Entry epk starts at byte epk*8, and each field is a little-endian 16-bit
                    // value. For example, entry 2 starts at byte 16, and bytes 0x40,0x00 at
                    // offsets 18–19 give a packet size of 64.
                    m = epk*8;
                    MPLABCommUSBEndpointInfo epi = new MPLABCommUSBEndpointInfo();
                    epi.cEndpointNumber = (((int)epBuffer[m+1] & 0xff) << 8) | ((int)epBuffer[m] & 0xff);
                    epi.cPacketSize = (((int)epBuffer[m+3] & 0xff) << 8) | ((int)epBuffer[m+2] & 0xff);
                    epi.cType = (((int)epBuffer[m+5] & 0xff) << 8) | ((int)epBuffer[m+4] & 0xff);
                    epi.cDirection = (((int)epBuffer[m+7] & 0xff) << 8) | ((int)epBuffer[m+6] & 0xff);
                    epList.add(epi);
                }
            }
        }

    return epList;
    }

    /**
     * Checks whether the device offers a DFU interface in its configuration
     * descriptor or reports a known DFU VID:PID.
     *
     * @return true if the device is DFU capable
     */
    public boolean isDFUCapable()
    {
        boolean result = false;

        MPLABCommConfigurationDescriptor confDesc;

        // The configuration descriptor is read into a 1024-byte buffer. A null result, from a read
        // failure or a provider without MPLABCommUSBAccessInterface2, means "not capable".
        confDesc = ((MPLABCommConfigurationDescriptor)GetDescriptor(2,0,1024));
        if (confDesc == null)
            return result;

        // The walk is bounded by both the reported length and the array size, so a reported length
        // larger than 1024 cannot read past the buffer.
        int limit = Math.min(confDesc.cLength, confDesc.cData.length);
        // Each descriptor starts with its length byte followed by its type byte, and the walk
        // jumps from one to the next by that length. i + 1 < limit ensures both header bytes
        // exist.
        for (int i = 0; i + 1 < limit; )
        {
            int entryLen = confDesc.cData[i] & 0xff;
            int entryType = confDesc.cData[i+1] & 0xff;

            // A zero length would keep i in place forever, so the walk stops there.
            if (entryLen == 0)
                break;

            // 4 - interface descriptor without endpoints, class 0xfe, subclass 1, protocol 1 or 2
            if ((entryType == 4) && (i + 7 < limit) && (confDesc.cData[i+4] == 0))
            {
                if ( ((confDesc.cData[i + 5] & 0xff) == 0xfe) &&
                     ((confDesc.cData[i + 6] & 0xff) == 0x1) &&
                     (   (((int) confDesc.cData[i + 7] & 0xff) == 1) ||
                         (((int) confDesc.cData[i + 7] & 0xff) == 2)))
                {
                    result = true;
                    break;
                }
            }
            // A length that runs past limit simply ends the loop at the next bounds check.
            i+= entryLen;
        }

        // check for a known VID:PID
        if (!result)
            {
                // This is only reached when no matching interface was found. The device descriptor
                // read ignores its index argument.
                MPLABCommDeviceDescriptor devDesc = (MPLABCommDeviceDescriptor)GetDescriptor(1,0,0);
                if (devDesc != null)
                    if ( (devDesc.wVendorId == 0x3eb) && MPLABCommUSBTool.cLocalPIDs.contains(devDesc.wProductId) )
                    {
                    result = true;
                    }
            }
        return result;
    }
}
