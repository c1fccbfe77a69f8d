/*
 * Adapts one USB-attached tool, identified by a list handle and a tool index, to the MPLABComm
 * tool interfaces by passing device operations to an access provider, and some optional calls to
 * its MPLABCommUSBAccessInterface2 extension. Connect and Disconnect keep a connection count, so a
 * tool in shared mode is opened once and closed only on the last disconnect; both also reach a
 * companion tool when the service provider reports one. Pipe transfers mark their pipe address in
 * an in-use map, with 0x80 set for reads, and then either run on the caller's thread or start a
 * new thread that reports to a completion handler. Cancellation sets a per-pipe or per-connection
 * flag that each transfer checks after a zero-length result. Descriptor, endpoint-list and
 * child-interface queries decode little-endian byte buffers or search the service provider's tool
 * sub-list.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.GateSemaphore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The handle, index, counters, shared-mode flag, active interface and the pipe and connection maps
 * used throughout come from MPLABCommTool. Worker threads started by the read and write methods
 * read and write the same maps as the calling thread.
 */
public class MPLABCommUSBTool extends MPLABCommTool implements MPLABCommToolInterface2,
                                                               MPLABCommToolChildAccessInterface,
                                                               MPLABCommToolInterface4 {
    
    private static final Logger LOGGER = Logger.getLogger(MPLABCommUSBTool.class.getName());
    
    /**
     * True from a successful USB_OpenDevice in Connect until the close in Disconnect. Most device
     * methods test it first and return -109 when it is false. setDeviceOpen is the only writer,
     * and it keeps the inherited cDeviceOpened int in step.
     */
    private final AtomicBoolean deviceOpen = new AtomicBoolean(false);

    /**
     * Receives every raw device call made by this class. Optional features such as configuration
     * descriptors, Ex transfers, restart and endpoint lists are used only when this object also
     * implements MPLABCommUSBAccessInterface2. Otherwise those methods return null or
     * MPLABCOMM_NOT_IMPLEMENTED.
     */
    private final MPLABCommUSBAccessInterface cAccessProvider;

    /**
     * Only stores its arguments and does not touch the device. The device is opened later by
     * Connect, so every pipe call before that returns -109.
     */
    public MPLABCommUSBTool(int listHandle,int toolIndex,MPLABCommServiceProviderInterface serviceProvider,MPLABCommUSBAccessInterface accessProvider) {
        super(listHandle,toolIndex,serviceProvider);
        cAccessProvider = accessProvider;
    }
    
    @Override
    public int Connect() {
        fine(() -> "MCT:USB: enter Connect() list:" + cListHandle + " index: " + cToolIndex + " reservedCount: "
                + cReservedCount + " connectCount: " + cConnectCount);
        fine(() -> "t=" + toString());
        MPLABCommException.logCallStack();
        int result;
        // A closed device is opened here. An open device is accepted again only in shared mode
        // (cShared == 1), which just adds to the count. In exclusive mode a second Connect returns
        // -105 and leaves the count unchanged.
        if(!isDeviceOpen()) {
            // A non-zero result from the provider is returned to the caller as it stands. In that
            // case the count, the open flag and the companion tool are left untouched.
            result = cAccessProvider.USB_OpenDevice(cListHandle,cToolIndex);
            if(result == 0) {
                // The count is raised before the open flag is set. This pairs with Disconnect,
                // which closes the device only when the count comes back to zero. For example, two
                // shared Connects give a count of 2, and only the second Disconnect closes the
                // device.
                cConnectCount++;
                setDeviceOpen(true);
                
                // The value is discarded. In this class ClaimInterface only returns a status code
                // and does not change cActiveInterface, so the interface stays at whatever the
                // inherited field already holds.
                ClaimInterface(cActiveInterface); // FIXME - no return value checked
                
                fine(() -> "MCT:USB: cA ");
                
                // The companion is connected only when the device is first opened here. Later
                // shared Connects therefore do not reach it again, and its result is only logged,
                // never returned.
                MPLABCommTool ctool = cServiceProvider.getCompanionTool(cListHandle,cToolIndex);
                if(ctool != null) {
                    int cresult = ctool.Connect();
                    fine(() -> "MCT:USB: cA2 comptool: " + cresult);
                }
                
            }
        } else {
            // cShared is set by SetConfiguration: selection 1 gives shared, selection 0 gives
            // exclusive. The mode is read at Connect time, so changing it affects only later
            // Connect calls on an already open device.
            if(cShared == 1) {
                cConnectCount++;
                fine(() -> "MCT:USB: cB ");
                result = 0;
            } else {
                result = -105;
            }
        }
        fine(() -> "MCT:USB: exit Connect() list:" + cListHandle + ", toolIndex:" + "" + cToolIndex
                + ", reserve Count:" + cReservedCount + ", connectCount: " + cConnectCount + " result: " + result);
        return result;
    }


    @Override
    public int ResetTool() {
        fine(() -> "MCT:USB: enter ResetTool()");
        MPLABCommException.logCallStack();
        int result;
        if(isDeviceOpen()) {
            result = cAccessProvider.USB_ResetDevice(cListHandle,cToolIndex);
        } else {
            result = -109;
        }
        fine(() -> "MCT:USB: exit ResetTool()", result);
        return result;
    }


    @Override
    public int ClaimInterface(int interfaceNumber) {
        int previousInterfaceNumber = 0;
        if(isDeviceOpen()) {
            previousInterfaceNumber = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        } else {
            previousInterfaceNumber = MPLABCommConstants.MPLABCOMM_NOT_OPEN;
        }
        return previousInterfaceNumber;
    }


    @Override
    public int ReleaseInterface(int interfaceNumber) {
        int result = 0;
        if(isDeviceOpen()) {
            if(interfaceNumber == cActiveInterface) {
                ClaimInterface(0); // release the current interface by claiming the default (none)
                cActiveInterface = 0;
            } else {
                result = -119;
            }
        } else {
            result = -109;
        }
        return result;
    }


    @Override
    public int GetClaimedInterface() {
        int currentInterface;
        if(isDeviceOpen()) {
            currentInterface = cActiveInterface; // report our localized interface number
        } else {
            currentInterface = -109;
        }
        return currentInterface;
    }


    @Override
    public Object GetDescriptor(int selection,int subselection,int additionalInfo) {
        Object descriptor = null;
        switch(selection) {
        // Served without any device call, using GetToolInfo item 1 from the service provider. It
        // therefore works even when the device is closed, and stringIndex -2 marks where the text
        // came from.
        case -2: {
            String s = cServiceProvider.GetToolInfo(cListHandle,cToolIndex,1);
            MPLABCommStringDescriptor dDescriptor = new MPLABCommStringDescriptor();
            dDescriptor.stringIndex = -2;
            dDescriptor.content = s;
            descriptor = dDescriptor;
        }   break;
        
        case 1: {
            // A USB device descriptor is 18 bytes. Every byte is masked with 0x00FF so that values
            // of 0x80 or more do not sign-extend. Without the mask, 0x80 would read as -128
            // instead of 128.
            byte[] buffer = new byte[18];
            if(cAccessProvider.USB_GetDeviceDescriptor(cListHandle,cToolIndex,buffer) >= 0) {
                MPLABCommDeviceDescriptor dDescriptor = new MPLABCommDeviceDescriptor();
                dDescriptor.bLength = (buffer[0] & 0x00FF);//  8:bLength
                dDescriptor.bDescriptorType = (buffer[1] & 0x00FF);//  8:bDescriptorType
                // Two-byte fields are little-endian: the low byte comes first and the high byte is
                // shifted left by 8. For example, bytes 0x34 then 0x12 give 0x1234. idVendor,
                // idProduct and bcdDevice are built the same way.
                dDescriptor.wUsbRev = (buffer[2] & 0x00FF);// 16:bcdUsb
                dDescriptor.wUsbRev |= ((buffer[3] & 0x00FF) << 8 );
                dDescriptor.bDeviceClass = (buffer[4] & 0x00FF);//  8:bDeviceClass
                dDescriptor.bDeviceSubClass = (buffer[5] & 0x00FF);//  8:bDeviceSubClass
                dDescriptor.bDeviceProtocol = (buffer[6] & 0x00FF);//  8:bDeviceProtocol
                dDescriptor.bEP0MaxPacketSize = (buffer[7] & 0x00FF);//  8:bMaxPacketSize0
                dDescriptor.wVendorId = (buffer[8] & 0x00FF);// 16:idVendor
                dDescriptor.wVendorId |= ((buffer[9] & 0x00FF) << 8 );
                dDescriptor.wProductId = (buffer[10] & 0x00FF);// 16:idProduct
                dDescriptor.wProductId |= ((buffer[11] & 0x00FF) << 8 );
                dDescriptor.wDeviceRev = (buffer[12] & 0x00FF);// 16:bcdDevice
                dDescriptor.wDeviceRev |= ((buffer[13] & 0x00FF) << 8 );
                dDescriptor.bManufacturerStringIndex = (buffer[14] & 0x00FF);//  8:iManufacturer
                dDescriptor.bProductStringIndex = (buffer[15] & 0x00FF);//  8:iProduct
                dDescriptor.bSerialNumberStringIndex = (buffer[16] & 0x00FF);//  8:iSerialNumber
                dDescriptor.bNumberOfConfigurations = (buffer[17] & 0x00FF);//  8:bNumConfigurations
                descriptor = dDescriptor;
            }
        }   break;
        
        case 2: {
            // Only providers that also implement MPLABCommUSBAccessInterface2 can return a
            // configuration descriptor. Any other provider makes selection 2 return null.
            if(cAccessProvider instanceof MPLABCommUSBAccessInterface2) {
                MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
                MPLABCommConfigurationDescriptor dDescriptor = new MPLABCommConfigurationDescriptor();
                // additionalInfo sets the buffer size. cData keeps the whole buffer, while cLength
                // records only the count the provider returned, so readers should stop at cLength.
                // isDFUCapable asks for 1024 bytes.
                byte[] buffer = new byte[additionalInfo];
                dDescriptor.cData = buffer;
                int k;
                if((k = ap2.USB_GetConfigurationDescriptor(cListHandle,cToolIndex,additionalInfo,buffer)) >= 0) {
                    dDescriptor.cLength = k;
                    descriptor = dDescriptor;
                } else {
                    dDescriptor = null;
                }
            }
        }   break;
        
        case 3: {
            byte[] buffer = new byte[additionalInfo];
            // subselection is the string index and additionalInfo the buffer size. A negative size
            // throws NegativeArraySizeException when the array is created, before the provider is
            // called.
            if(cAccessProvider.USB_GetStringDescriptor(cListHandle,cToolIndex,subselection,additionalInfo,buffer) >= 0) {
                MPLABCommStringDescriptor dDescriptor = new MPLABCommStringDescriptor();
                dDescriptor.stringIndex = subselection;
                
                int i;
                // Finds the first zero byte, or stops at the end of the buffer. Example: bytes
                // 'A','B',0,'C' give i = 2, so the content is "AB".
                for(i = 0;i < additionalInfo && buffer[i] != 0;i++) {}
                
                // ISO-8859-1 maps each byte to one char. The resulting String therefore holds
                // exactly i characters, whatever the byte values are.
                dDescriptor.content = new String(buffer,0,i,StandardCharsets.ISO_8859_1);
                descriptor = dDescriptor;
            }
        }   break;
        
        case 5: {
            // A USB endpoint descriptor is 7 bytes, and subselection picks the endpoint. Only
            // wMaxPacketSize spans two bytes, combined little-endian as in the device descriptor.
            byte[] buffer = new byte[7];
            if(cAccessProvider.USB_GetEndpointDescriptor(cListHandle,cToolIndex,subselection,buffer) >= 0) {
                MPLABCommEndpointDescriptor dDescriptor = new MPLABCommEndpointDescriptor();
                dDescriptor.bLength = (buffer[0] & 0x00FF);//  8:bLength
                dDescriptor.bDescriptorType = (buffer[1] & 0x00FF);//  8:bDescriptorType
                dDescriptor.bEndpointAddress = (buffer[2] & 0x00FF);//  8:bEndpointAddress
                dDescriptor.bAttributes = (buffer[3] & 0x00FF);//  8:bmAttributes
                dDescriptor.wMaxPacketSize = (buffer[4] & 0x00FF);// 16:wMaxPacketSize
                dDescriptor.wMaxPacketSize |= ((buffer[5] & 0x00FF) << 8 );
                dDescriptor.bInterval = (buffer[6] & 0x00FF);//  8:bInterval
                descriptor = dDescriptor;
            }
        }   break;
        
        }
        return descriptor;
    }

    boolean isDeviceOpen() {
        return deviceOpen.get();
    }
    
    /**
     * Writes both the inherited int flag (1 or 0) and the atomic flag, so code reading either sees
     * the same state. Connect sets true only after a successful open, and Disconnect sets false
     * after USB_CloseDevice.
     */
    void setDeviceOpen(boolean open) {
        cDeviceOpened = (open) ? 1 : 0;
        deviceOpen.set(open);

        LOGGER.fine(() ->
                "setDeviceOpen: " + open + " list: " + cListHandle + " toolIndex: " + cToolIndex + " reservation COunt: " +
                        cReservedCount + " connectionCount: " + cConnectCount);
    }


    @Override
    public int GetStatus(int selection){
        int result;
        switch(selection) {
        case 0: result = cActiveState; break; // return the last set state
        case 1: result = isDeviceOpen() ? 2 : 3; break; // This is always ready unless the tool didn't connect
        case 6: result = 0; break;
        case 7: result = cShared; break; // return the last shared mode specified
        default: result = -114;
        }
        return result;
    }


    /**
     * Only selection 0 is writable. It stores cActiveState, which GetStatus(0) later returns.
     * Other selections return -114 and change nothing.
     */
    public int SetStatus(int selection,int value) {
        int result = 0;
        switch(selection) {
            case 0: cActiveState = value; break; // set the last set state
        default: result = -114;
        }
        return result;
    }


    @Override
    public int SetConfiguration(int selection,Object what){
        // Returns -114 for selections other than 0 and 1.
        int result = 0;
        switch (selection) {
        case 0:{
                cShared = 0;
            }   
            break;
        case 1:
                cShared = 1;
            break;
        default:
            result = -114;
            break;
        }
        
        return result;
    }


    @Override
    public int WritePipe(int pipeNumber, int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler, int timeout) {
        int resultCode = 0;
        MPLABCommException.logCallStack();
        if(isDeviceOpen()) {
            // Writes are tracked by the raw pipe number, and reads use the same number with 0x80
            // set. A write and a read on one pipe can therefore run together, but a second write
            // on a busy pipe returns -121.
            Integer v = cPipeInuse.get(pipeNumber);
            if(v == null) {
                cPipeInuse.put(pipeNumber,1);
                if(completionHandler == null) {
                    // The int arguments are evaluated before fine is called, so data[0] is read
                    // even when FINE logging is off. data must therefore hold at least one
                    // element, or the call throws.
                    fine(() -> "MCT:USB: WritePipe() blocked write start ", cToolIndex, byteCount, data[0] & 0xff);
                    fine(() -> "WritePipe() pnum,ptype ", pipeNumber, pipeType);
                    if(pipeType == 2)
                        resultCode = cAccessProvider.USB_WriteBulkPipe(cListHandle, cToolIndex, pipeNumber, byteCount,timeout, data);
                    else if(pipeType == 3)
                        resultCode = cAccessProvider.USB_WriteInterruptPipe(cListHandle, cToolIndex, pipeNumber, byteCount,timeout, data);
                    else
                        resultCode = cAccessProvider.USB_WriteControlPipe(cListHandle, cToolIndex, byteCount,timeout, data);
                    // A zero return from the provider is checked against the cancel flag. If a
                    // cancel was requested the caller gets -129, and the flag is cleared so that
                    // the next transfer on this pipe is not cancelled too.
                    if(resultCode == 0) {
                        Integer cr = cPipeCancelRequested.get(pipeNumber);
                        if(cr != null && cr != 0) {
                            resultCode = -129;
                            cPipeCancelRequested.remove(pipeNumber);
                        } 
                    }
                    // The pipe is released before the blocking call returns. A caller can
                    // therefore issue the next write on the same pipe right away.
                    releasePipe(pipeNumber);
                    fine(() -> "MCT:USB: WritePipe() blocked write end", resultCode, cToolIndex);
                } else {
                    // A new thread is started for each asynchronous call. resultCode stays 0, so
                    // the caller learns the real outcome only through WriteComplete.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            int actual;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            if(l_pipeType == 2) {
                                actual = cAccessProvider.USB_WriteBulkPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                            } else if(pipeType == 3) {
                                actual = cAccessProvider.USB_WriteInterruptPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                            } else {
                                actual = cAccessProvider.USB_WriteControlPipe(cListHandle,cToolIndex,l_byteCount,l_timeout,l_data);
                            }
                            if(actual == 0) {
                                Integer cr;
                                if((cr = cPipeCancelRequested.get(l_pipeNumber)) != null && cr != 0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeNumber);
                                } 
                            }
                            // WriteComplete is always given a non-negative count. A negative
                            // provider value moves into result and actual becomes 0. Example: -129
                            // after a cancel gives result -129 and actual 0, while 64 gives result
                            // 0 and actual 64.
                            if(actual < 0) {
                                result = actual; actual = 0;
                            }
                            l_completionHandler.WriteComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                            // The pipe is released only after WriteComplete returns. While the
                            // handler runs, another WritePipe on the same pipe finds the entry
                            // still marked and gets -121.
                            releasePipe(l_pipeNumber);
                        }
                    });
                    t.start();
                }
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }

        fine(() -> "MCT:USB: exit WritePipe()", resultCode);
        return resultCode;
    }


    @Override
    public int ReadPipe(int pipeNumber, int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler, int timeout) {
        int resultCode = 0;
        MPLABCommException.logCallStack();
        if(isDeviceOpen()) {
            // Sets the high bit, the USB IN-direction bit. Example: pipe 2 becomes 0x82 (130). The
            // cancel flag, the in-use entry and CancelReadPipeTransfer all use this same value.
            int pipeAddress = pipeNumber | 0x80;
            Integer v = cPipeInuse.get(pipeAddress);
            if(v == null) {
                cPipeInuse.put(pipeAddress,1);
                if(completionHandler == null) {
                    fine(()-> "MCT:USB: ReadPipe() blocked read start", cToolIndex, byteCount);
                    fine(()-> "ReadPipe() pnum,ptype ", pipeNumber, pipeType);
                    if(pipeType == 2)
                        resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                    else if(pipeType == 3)
                        resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                    else
                        resultCode = cAccessProvider.USB_ReadControlPipe(cListHandle, cToolIndex, byteCount,timeout, data);
                    if(resultCode == 0) {
                        Integer cr = cPipeCancelRequested.get(pipeAddress);
                        if(cr != null && cr != 0) {
                            resultCode = -129;
                            cPipeCancelRequested.remove(pipeAddress);
                        } 
                    }
                    releasePipe(pipeAddress);
                    // data[0] is read for the log argument after the read completes. Like the
                    // write path, an empty data array throws here.
                    fine(() -> "MCT:USB: ReadPipe() blocked read end", resultCode, cToolIndex, data[0] & 0xff);
                } else {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            int actual;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            if(l_pipeType == 2) {
                                actual = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                            } else if(pipeType == 3) {
                                actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                            } else {
                                actual = cAccessProvider.USB_ReadControlPipe(cListHandle, cToolIndex, byteCount,timeout, data);
                            }
                            if(actual == 0) {
                                Integer cr;
                                if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeAddress);
                                } 
                            }
                            if(actual < 0) {
                                result = actual; actual = 0;
                            }
                            l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                            // The in-use address is recomputed from the pipe number, giving the
                            // same value as pipeAddress. The blocking and threaded paths therefore
                            // release the same entry that was marked.
                            releasePipe(l_pipeNumber | 0x80);
                        }
                    });
                    t.start();
                }
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }

        fine(() -> "MCT:USB: exit ReadPipe()", resultCode);
        return resultCode;
    }


    @Override
    public int ReadPipeContinuous(int pipeNumber, int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler, int timeout) {
        int resultCode = 0;
            if(isDeviceOpen()) {
                int pipeAddress = pipeNumber | 0x80;
                Integer v = cPipeInuse.get(pipeAddress);
                if(v == null) {
                    cPipeInuse.put(pipeAddress,1);
                    if(completionHandler == null) {
                        if(pipeType == 2)
                            resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                        else
                            resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                        if(resultCode == 0) {
                            Integer cr = cPipeCancelRequested.get(pipeAddress);
                            if(cr != null && cr != 0) {
                                resultCode = -129;
                                cPipeCancelRequested.remove(pipeAddress);
                            } 
                        }
                        releasePipe(pipeAddress);
                    } else {
                        fine(() -> "MCT:USB: ReadPipeContinuous() non-blocked read start");
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                int actual;
                                int compRes = 0;
                                int result = 0;
                                int l_pipeNumber = pipeNumber;
                                int l_pipeType = pipeType;
                                int l_byteCount = byteCount;
                                byte[] l_data = data;
                                MPLABCommCompletionInterface l_completionHandler = completionHandler;
                                int l_timeout = timeout;
                                int l_pipeAddress = pipeAddress;
                                if(l_pipeType == 2) {
                                    // The loop keeps going only while no error was recorded and
                                    // the last handler call returned 0. Any non-zero handler
                                    // return stops the reading.
                                    while(result == 0 && compRes == 0) {
                                        actual = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                        // On the bulk pipe, these two provider codes count as "no
                                        // data yet" and the read is tried again. The interrupt
                                        // branch below does not map them, so there they end the
                                        // loop and go to the handler as errors.
                                        if(actual == -10121 || actual == -150) {
                                            actual = 0;
                                        }
                                        // A zero-length read is where the loop pauses for 1 ms and
                                        // looks for a cancel. Without the sleep, an idle pipe
                                        // would spin as fast as the provider returns.
                                        if(actual == 0) {
                                            try {Thread.sleep(1);} catch(Exception e) {}
                                            Integer cr;
                                            if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                                actual = -129;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            } 
                                        }
                                        if(actual < 0) {
                                            result = actual; actual = 0;
                                    } else {
                                        Integer cr;
                                        // A cancel that arrives while data is flowing is also
                                        // honoured. The bytes just read are dropped (actual
                                        // becomes 0) and the handler is called once with -129.
                                        if(actual > 0 &&
                                            (cr = cPipeCancelRequested.get(l_pipeAddress)) != null &&
                                            cr != 0)
                                        {
                                            result = -129; actual = 0;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        } 
                                    }
                                        // The handler is skipped when nothing was read and no
                                        // error occurred. Example: actual 0 with result 0 loops
                                        // again, actual 32 calls ReadComplete with 32, and result
                                        // -129 calls it once with -129 and then the loop ends.
                                        if(result >= 0 && actual <= 0) continue;
                                        compRes = l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                                    }
                                } else {
                                    while(result == 0 && compRes == 0) {
                                        actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                        if(actual == 0) {
                                            try {Thread.sleep(1);} catch(Exception e) {}
                                            Integer cr;
                                            if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                                actual = -129;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            } 
                                        }
                                        if(actual < 0) {
                                            result = actual; actual = 0;
                                        } else {
                                            Integer cr;
                                            if(actual > 0 &&
                                                (cr = cPipeCancelRequested.get(l_pipeAddress)) != null &&
                                                cr != 0)
                                            {
                                                result = -129; actual = 0;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            } 
                                        }
                                        if(result >= 0 && actual <= 0) continue;
                                        compRes = l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                                    }
                                }
                                // Reached only after the loop ends through an error, a cancel or a
                                // non-zero handler return. The pipe therefore stays marked for the
                                // whole stream.
                                releasePipe(l_pipeAddress);
                                fine(() -> "MCT:USB: ReadPipeConinuous() non-blocked read end");
                            }
                        });
                        t.start();
                    }
                } else {
                    resultCode = -121;
                }
            } else {
                resultCode = -109;
            }
        return resultCode;
    }


    @Override
    public int ReadPipeContinuousByConnection(int connectionID, int pipeNumber, int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler, int timeout) {
        int resultCode = 0;
        if(isDeviceOpen()) {
            int pipeAddress = pipeNumber | 0x80;
            Integer v = cPipeInuse.get(pipeAddress);
            if(v == null) {
                cPipeInuse.put(pipeAddress,1);
                // The connection is marked in use whatever its earlier state. Its entry is removed
                // when the stream ends, and CancelRPCAndWait waits for that removal.
                cConnectionInuse.put(connectionID,1);
                if(completionHandler == null) {
                    if(pipeType == 2)
                        resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                    else
                        resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                    if(resultCode == 0) {
                        Integer cr = cConnectionCancelRequested.get(connectionID);
                        if(cr != null && cr != 0) {
                            resultCode = -129;
                            cConnectionCancelRequested.remove(connectionID);
                        } 
                    }
                    // The blocking path clears the connection entry before releasing the pipe. A
                    // later CancelRPCAndWait on this ID therefore returns -118.
                    cConnectionInuse.remove(connectionID);
                    releasePipe(pipeAddress);
                } else {
                    fine(() -> "MCT:USB: ReadPipeContinuous(connectionId) non-blocked read start");
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int actual;
                            int compRes = 0;
                            int result = 0;
                            int l_connectionID = connectionID;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;

                            if(l_pipeType == 2) {
                                while(result == 0 && compRes == 0) {
                                    actual = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                    if(actual == -10121 || actual == -150) {
                                        actual = 0;
                                    }
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cConnectionCancelRequested.get(l_connectionID)) != null && cr != 0) {
                                            actual = -129;
                                            cConnectionCancelRequested.remove(l_connectionID);
                                        } 
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                    } else {
                                        Integer cr;
                                        if(actual > 0 &&
                                            (cr = cConnectionCancelRequested.get(l_connectionID)) != null &&
                                            cr != 0)
                                        {
                                            // In this bulk branch a cancel after data sets result
                                            // to -129 but keeps actual. The handler receives -129
                                            // together with the byte count, whereas the interrupt
                                            // branch below sets the count to 0.
                                            result = -129;
                                            cConnectionCancelRequested.remove(l_connectionID);
                                        } 
                                    }
                                    if(result >= 0 && actual <= 0) continue;
                                    // connectionID is passed where the other continuous reads pass
                                    // the pipe number. The handler can therefore tell several
                                    // streams apart by their ID.
                                    compRes = l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_connectionID,result,actual);
                                }
                            } else {
                                while(result == 0 && compRes == 0) {
                                    actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cConnectionCancelRequested.get(l_connectionID)) != null && cr != 0) {
                                            actual = -129;
                                            cConnectionCancelRequested.remove(l_connectionID);
                                        } 
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                    } else {
                                        Integer cr;
                                        if(actual > 0 &&
                                            (cr = cConnectionCancelRequested.get(l_connectionID)) != null &&
                                            cr != 0)
                                        {
                                            result = -129; actual = 0;
                                            cConnectionCancelRequested.remove(l_connectionID);
                                        } 
                                    }
                                    if(result >= 0 && actual <= 0) continue;
                                    compRes = l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_connectionID,result,actual);
                                }
                            }
                            // This removal is what CancelRPCAndWait polls for. Until it happens, a
                            // stop call keeps waiting for up to its timeout.
                            cConnectionInuse.remove(connectionID);
                            releasePipe(l_pipeAddress);
                            fine(() -> "MCT:USB: ReadPipeConinuous(connectionID) non-blocked read end");
                        }}
                    );
                    t.start();
                }
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }
        return resultCode;
    }


    @Override
    public int CancelReadPipeContinuousByConnection(int connectionID) {
        int result = 0;
        if(isDeviceOpen()) {
            Integer u = cConnectionInuse.get(connectionID);
            if(u != null) {
                cConnectionCancelRequested.put(connectionID,1);
            } else {    
                result = -118;
            }
        } else {
            result = -109;
        }
        return result;
    }


    @Override
    public int ReadPipeAndWait(int pipeNumber, int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler, int timeout, GateSemaphore gateSemaphore) {
        int resultCode = 0;
        if(isDeviceOpen()) {
            int pipeAddress = pipeNumber | 0x80;
            Integer v = cPipeInuse.get(pipeAddress);
            if(v == null) {
                cPipeInuse.put(pipeAddress,1);
                if(completionHandler == null) {
                    if(pipeType == 2)
                        resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                    else
                        resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data);
                    if(resultCode == 0) {
                        Integer cr = cPipeCancelRequested.get(pipeAddress);
                        if(cr != null && cr != 0) {
                            resultCode = -129;
                            cPipeCancelRequested.remove(pipeAddress);
                        } 
                    }
                    releasePipe(pipeAddress);
                } else {
                    Thread t = new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            int actual;
                            int compRes = 0;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            GateSemaphore l_gateSemaphore = gateSemaphore;

                            int handlerState;
                            if(l_pipeType == 2) {
                                while(result == 0 && compRes == 0) {
                                    // Cleared to 0 at the start of every read on the IN address.
                                    // This method itself does not read the entry back.
                                    cPipeWaitState.put(l_pipeNumber | 0x80,0);
                                    handlerState = 0;
                                    actual = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                            actual = -129;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        }
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                    }
                                    if(result >= 0 && actual <= 0) continue;
                                    compRes = l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                                    // The gate is handed over only when the read succeeded and the
                                    // handler asked to continue. An error or a non-zero handler
                                    // return ends the loop without waiting.
                                    if(result >= 0 && compRes == 0) { // and things were not canceled out
                                        // hand the gate to the user and wait until it is given back
                                        l_gateSemaphore.Release(0);
                                        // Polls TryAcquire(1) without sleeping. The worker thread
                                        // does not read again until the user side makes gate 1
                                        // available.
                                        while(!l_gateSemaphore.TryAcquire(1)) {}
                                        // If gate 1 carries message -129, the handler gets one
                                        // more ReadComplete with -129 and 0 bytes. Because result
                                        // is then non-zero, the loop ends and the pipe is
                                        // released.
                                        handlerState = l_gateSemaphore.getMessageValue(1);
                                        if(handlerState == -129) { // if we get the cancel message we have to tell the user right now
                                            result = -129;
                                            l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,0);
                                        }
                                    }
                                }
                            } else {
                                while(result == 0 && compRes == 0) {
                                    cPipeWaitState.put(l_pipeNumber | 0x80,0);
                                    handlerState = 0;
                                    actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                            actual = -129;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        } 
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                    }
                                    if(result >= 0 && actual <= 0) continue;
                                    compRes = l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                                    if(result >= 0 && compRes == 0) { // and things were not canceled out
                                        // hand the gate to the user and wait until it is given back
                                        l_gateSemaphore.Release(0);
                                        while(!l_gateSemaphore.TryAcquire(1)) {}
                                        handlerState = l_gateSemaphore.getMessageValue(1);
                                        if(handlerState == -129) { // if we get the cancel message we have to tell the user right now
                                            result = -129;
                                            l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,0);
                                        }
                                    }
                                }
                            }
                            releasePipe(l_pipeNumber | 0x80);
                        }
                    });
                    t.start();
                }
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }
        return resultCode;
    }
    
    @Override
    public int CancelWritePipeTransfer(int pipeNumber) {
        return CancelPipeTransfer(pipeNumber);
    }
    
    @Override
    public int CancelReadPipeTransfer(int pipeNumber) {
        return CancelPipeTransfer(pipeNumber | 0x80);
    }
    
    @Override
    public int CancelReadPipeContinuous(int pipeNumber) {
        int result = 0;
        if(isDeviceOpen()) {
            int pipeAddress = pipeNumber | 0x80;
            Integer u = cPipeInuse.get(pipeAddress);
            if(u != null) {
                cPipeCancelRequested.put(pipeAddress,1);
            } else {    
                result = -118;
            }
        } else {
            result = -109;
        }
        return result;
    }

    @Override
    public int CancelPipeTransfer(int pipeAddress) {
        int result;
        if(isDeviceOpen()) {
            // see if this pipe address is in use first
            Integer v = cPipeInuse.get(pipeAddress);
            if(v != null) {
                // yes in use
                result = cAccessProvider.USB_CancelPipeTransfer(cListHandle, cToolIndex,pipeAddress);
                cPipeCancelRequested.put(pipeAddress,1);
            } else {    
                result = -118;
            }
        } else {
            result = -109;
        }
        return result;
    }

    /**
     * True only while disconnectOnRemove runs. It tells Disconnect to pass the removal on to the
     * companion tool before disconnecting it.
     */
    private boolean internalDisconnect = false;
    
    @Override
    public int disconnectOnRemove(int flag) {
        internalDisconnect = true;
        cConnectCount = 0;// release everything from us
        Disconnect();
        internalDisconnect = false;
        return 0;
    }
    
    @Override
    public int Disconnect() {
        int result = 0;
        fine(() -> "MCT:USB: enter Disconnect() list:" + cListHandle + " index: " + cToolIndex + " reservedCount: "
                + cReservedCount + " connectCount: " + cConnectCount);
        fine(() -> "t=" + toString());
        MPLABCommException.logCallStack();
        if(isDeviceOpen()) {
            cConnectCount--;
            // The clamp keeps the count from going negative. This matters for disconnectOnRemove,
            // which zeroes the count before calling here.
            if(cConnectCount < 0) cConnectCount = 0;
            if(cConnectCount == 0) {
                fine(() -> "MCT:USB: dA");
                // The interface is released while the device is still open. ReleaseInterface
                // returns -109 once setDeviceOpen(false) has run, so this order matters.
                ReleaseInterface(cActiveInterface);
                
                // The close result becomes the return value. The open flag is cleared even if the
                // close fails, so a later Connect will try to open again.
                result = cAccessProvider.USB_CloseDevice(cListHandle,cToolIndex);

                setDeviceOpen(false);
                MPLABCommTool ctool = cServiceProvider.getCompanionTool(cListHandle,cToolIndex);
                if(ctool != null) {
                    if(internalDisconnect) ctool.disconnectOnRemove(0);
                    int cresult = ctool.Disconnect();
                    fine(() -> "MCT:USB: dA2 comptool: " + cresult);
                }
                
            }
        } else {
            result = -109;
        }
        int rc = result;
        fine(() -> "MCT:USB: exit Disconnect() h:" + cListHandle + ",i:" + cToolIndex + ",rc:" + cReservedCount + ",cc:"
                + cConnectCount, rc);
        return result;
    }


    /**
     * Product IDs checked by the second test in isDFUCapable, together with vendor 0x03EB. The
     * list is public, static and mutable, so any change affects every instance.
     */
    public static final ArrayList<Integer> cLocalPIDs = new ArrayList<>(
            Arrays.asList(12224, 12225, 12226, 12246, 12247, 12248, 12249, 12250, 12251, 12252,
                    12253, 12254, 12255, 12256, 12257, 12258, 12259, 12260, 12261, 12262, 12263,
                    12264, 12265, 12266, 12267, 12268, 12269, 12270, 12271, 12272, 12273, 12274,
                    12275, 12276, 12278, 12279, 12280, 12281, 12282, 12283, 12285, 12286, 12287));

    
    @Override
    public int startStreamingData(int connectionID, int maxByteCount, byte[] dstBuffer,MPLABCommCompletionInterface completionHandler, int timeout) {
        int result = -151;
        MPLABCommTool ctool = cServiceProvider.getCompanionTool(cListHandle,cToolIndex);
        if(ctool != null) {
            result = ctool.ReadPipeContinuousByConnection(connectionID,129,2,maxByteCount,dstBuffer, completionHandler,timeout);
        } else {
            result = ReadPipeContinuousByConnection(connectionID, connectionID, 2, maxByteCount, dstBuffer, completionHandler,timeout);
        }
        return result;
    }
        

    @Override
    public int stopStreamingData(int connectionID) {
        int result = -151;
        MPLABCommTool ctool = cServiceProvider.getCompanionTool(cListHandle,cToolIndex);
        if(ctool != null) {
            result = ((MPLABCommUSBTool)ctool).CancelRPCAndWait(connectionID,5000);
        } else {
            result = CancelRPCAndWait(connectionID, 5000);
        }
        return result;
    }

    @Override
    public int stopStreamingData(int connectionID,int timeout) {
        int result = -151;
        MPLABCommTool ctool = cServiceProvider.getCompanionTool(cListHandle,cToolIndex);
        if(ctool != null) {
            result = ((MPLABCommUSBTool)ctool).CancelRPCAndWait(connectionID,timeout);
        } else {
            result = CancelRPCAndWait(connectionID, timeout);
        }
        return result;
    }
    
    /**
     * Sets the connection's cancel flag, then polls every 50 ms until the stream removes its
     * in-use entry. Example: timeout 5000 gives tto 5100 and 102 polls, about 5.1 s. A timeout of
     * -100 gives 0 polls and returns -150 at once.
     */
    public int CancelRPCAndWait(int connectionID,int timeout) {
        int result = 0;
        if(isDeviceOpen()) {
            Integer u = cConnectionInuse.get(connectionID);
            if(u != null) {
                cConnectionCancelRequested.put(connectionID,1);
                int tto = timeout + 100; // allow 100 ms more than the asked for timeout
                int failsafe = tto/50;
                while(((cConnectionInuse.get(connectionID) != null ) && (failsafe > 0)) ) { 
                    try {Thread.sleep(50);} catch(Exception e) {} 
                    failsafe--;
                }
                // Returns -150 when the poll budget ran out, including the case where the entry
                // cleared during the last poll. It returns 0 when the stream ended in time.
                if(failsafe == 0) result = -150;
            } else {    
                result = -118;
            }
        } else {
            result = -109;
        }
        return result;
    }


    
    //
    // PACKET OVERRIDE FUNCTIONS BELOW
    // these pass a packet size and a fill value through to the access provider
    //


    @Override
    public int WritePipeEx(int pipeNumber,int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler,int timeout,int packetSize,int fillValue) {
        int resultCode = 0;
        MPLABCommException.logCallStack();
        if(!((pipeType == 3) || (pipeType == 2))) return MPLABCommConstants.MPLABCOMM_INVALID_SELECTION;
        if(!(cAccessProvider instanceof MPLABCommUSBAccessInterface2)) return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
        if(isDeviceOpen()) {
            Integer v = cPipeInuse.get(pipeNumber);
            if(v == null) {
                cPipeInuse.put(pipeNumber,1);
                if(completionHandler == null) {
                    // As in WritePipe, data[0] is evaluated for logging on every blocking call, so
                    // data must not be empty.
                    fine(() -> "MCT:USB: WritePipeEx() blocked write start", cToolIndex, byteCount, data[0] & 0xff);
                    fine(() -> "WritePipeEx() pnum,ptype,psize ", pipeNumber, pipeType, packetSize);
                    if(pipeType == 2)
                        resultCode = ap2.USB_WriteBulkPipeEx(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data,packetSize,fillValue);
                    else
                        resultCode = ap2.USB_WriteInterruptPipeEx(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data,packetSize,fillValue);
                    if(resultCode == 0) {
                        Integer cr = cPipeCancelRequested.get(pipeNumber);
                        if(cr != null && cr != 0) {
                            resultCode = -129;
                            cPipeCancelRequested.remove(pipeNumber);
                        } 
                    }
                    releasePipe(pipeNumber);
                    fine(() -> "MCT:USB: WritePipeEx() blocked write end", resultCode, cToolIndex);
                } else {
                    // Same thread and completion pattern as WritePipe. The only difference is that
                    // packetSize and fillValue reach the provider's Ex calls, and there is no
                    // control-pipe branch.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            int actual;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_packetSize = packetSize;
                            int l_fillValue = fillValue;
                            if(l_pipeType == 2) {
                                actual = ap2.USB_WriteBulkPipeEx(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout,l_data, l_packetSize, l_fillValue);
                            } else {
                                actual = ap2.USB_WriteInterruptPipeEx(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout,l_data, l_packetSize, l_fillValue);
                            }
                            if(actual == 0) {
                                Integer cr;
                                if((cr = cPipeCancelRequested.get(l_pipeNumber)) != null && cr != 0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeNumber);
                                } 
                            }
                            if(actual < 0) {
                                result = actual; actual = 0;
                            }
                            l_completionHandler.WriteComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                            releasePipe(l_pipeNumber);
                        }
                    });
                    t.start();
                }
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }
        fine(() -> "MCT:USB: exit WritePipeEx()", resultCode);
        return resultCode;
    }


    @Override
    public int ReadPipeEx(int pipeNumber,int pipeType,int byteCount,byte[] data,MPLABCommCompletionInterface completionHandler,int timeout,int packetSize,int fillValue) {
        int resultCode = 0;
        MPLABCommException.logCallStack();
        if(!((pipeType == 3) || (pipeType == 2))) return MPLABCommConstants.MPLABCOMM_INVALID_SELECTION;
        if(!(cAccessProvider instanceof MPLABCommUSBAccessInterface2)) return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
        if(isDeviceOpen()) {
            int pipeAddress = pipeNumber | 0x80;
            Integer v = cPipeInuse.get(pipeAddress);
            if(v == null) {
                cPipeInuse.put(pipeAddress,1);
                if(completionHandler == null) {
                    fine(() -> "MCT:USB: ReadPipeEx() blocked read start", cToolIndex, byteCount);
                    fine(() -> "ReadPipeEx() pnum,ptype,psize ", pipeNumber, pipeType, packetSize);
                    if(pipeType == 2)
                        resultCode = ap2.USB_ReadBulkPipeEx(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data,packetSize,fillValue);
                    else
                        resultCode = ap2.USB_ReadInterruptPipeEx(cListHandle,cToolIndex,pipeNumber,byteCount,timeout,data,packetSize,fillValue);
                    if(resultCode == 0) {
                        Integer cr = cPipeCancelRequested.get(pipeAddress);
                        if(cr != null && cr != 0) {
                            resultCode = -129;
                            cPipeCancelRequested.remove(pipeAddress);
                        } 
                    }
                    releasePipe(pipeAddress);
                    fine(() -> "MCT:USB: ReadPipeEx() blocked read end", resultCode, cToolIndex, data[0] & 0xff);
                } else {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            int actual;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            int l_packetSize = packetSize;
                            int l_fillValue = fillValue;
                            if(l_pipeType == 2) {
                                actual = ap2.USB_ReadBulkPipeEx(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data,l_packetSize, l_fillValue);
                            } else {
                                actual = ap2.USB_ReadInterruptPipeEx(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data,l_packetSize, l_fillValue);
                            }
                            if(actual == 0) {
                                Integer cr;
                                if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeAddress);
                                } 
                            }
                            if(actual < 0) {
                                result = actual; actual = 0;
                            }
                            l_completionHandler.ReadComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual);
                            releasePipe(l_pipeNumber | 0x80);
                        }
                    });
                    t.start();
                }
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }

        fine(() -> "MCT:USB: exit ReadPipeEx()", resultCode);
        return resultCode;
    }

    @Override
    public synchronized int RestartDevice() {
        int resultCode = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        MPLABCommException.logCallStack();
        if(cAccessProvider instanceof MPLABCommUSBAccessInterface2) {
            // don't do this if attached
            if(!isDeviceOpen()) {
                MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
                resultCode = ap2.USB_RestartDevice(cListHandle,cToolIndex);
            } else {
                resultCode = -157;
            }
        }
        return resultCode;
    }

    @Override
    public synchronized int GetEndpointList(byte[] buffer) {
        int resultCode = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        if(cAccessProvider instanceof MPLABCommUSBAccessInterface2) {
            MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
            resultCode = ap2.USB_GetEndpointList(cListHandle,cToolIndex,buffer);
        }
        return resultCode;
    }

    @Override
    public synchronized ArrayList<MPLABCommUSBEndpointInfo> GetEndpointList(){
        ArrayList<MPLABCommUSBEndpointInfo> epList = null;
        if(cAccessProvider instanceof MPLABCommUSBAccessInterface2) {
            byte[] epBuffer = new byte[512];
            MPLABCommUSBEndpointInfo epi;
            MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
            int epCount = ap2.USB_GetEndpointList(cListHandle,cToolIndex,epBuffer);
            if(epCount > 0) {
                epList = new ArrayList<>();
                int m;
                for(int epk = 0;epk < epCount;epk++) {
                    m = epk * 8; // each endpoint entry is 8 bytes
                    epi = new MPLABCommUSBEndpointInfo();
                    // Each entry holds four little-endian 16-bit fields: number, packet size, type
                    // and direction. Example: bytes 0x81,0x00,0x40,0x00 give endpoint 129 with
                    // packet size 64.
                    epi.cEndpointNumber = ((((epBuffer[m + 1] & 255) << 8) | (epBuffer[m] & 255)));
                    epi.cPacketSize = ((((epBuffer[m + 3] & 255) << 8) | (epBuffer[m + 2] & 255)));
                    epi.cType = ((((epBuffer[m + 5] & 255) << 8) | (epBuffer[m + 4] & 255)));
                    epi.cDirection = ((((epBuffer[m + 7] & 255) << 8) | (epBuffer[m + 6] & 255)));
                    epList.add(epi);
                }
            }
        }
        return epList;
    }
    
    public int getListHandle() {
        return cListHandle;
    }

    @Override
    public boolean isDFUCapable() {
        boolean result = false;
        
        // The first route to knowing is to search the configuration descriptor
        MPLABCommConfigurationDescriptor confDesc = (MPLABCommConfigurationDescriptor)GetDescriptor(2,0, 1024);
        if(confDesc == null) return result; 
        int entryType,entryLen;
        // USB descriptors are chained, and the first byte of each is its own length, so i moves
        // from one descriptor to the next. The walk stops at cLength, the byte count the provider
        // reported.
        for(int i = 0;i < confDesc.cLength;i+=entryLen) {
            entryLen = confDesc.cData[i] & 0xFF;
            entryType = confDesc.cData[i + 1] & 0xFF;
            // Type 4 is an interface descriptor. Its offsets follow the USB standard: byte 4 is
            // bNumEndpoints (0), byte 5 bInterfaceClass (0xFE), byte 6 bInterfaceSubClass (1) and
            // byte 7 bInterfaceProtocol (1 or 2), the DFU class codes.
            if(entryType == 4) {
                if(confDesc.cData[i + 4] == 0x00) {
                    if(confDesc.cData[i + 5] == (byte)0xFE) {
                        if(confDesc.cData[i + 6]  == 0x01) {
                            if(confDesc.cData[i + 7]  == 0x01 || confDesc.cData[i + 7]  == 0x02) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        if(!result) {
                // The second route to knowing only reads the device descriptor
                MPLABCommDeviceDescriptor devDesc = (MPLABCommDeviceDescriptor)GetDescriptor(1,0,0);
                if(devDesc != null) {
                    // The fallback needs both the vendor ID 0x03EB and a product ID found in
                    // cLocalPIDs. contains works here because wProductId is auto-boxed to an
                    // Integer.
                    if(devDesc.wVendorId == 0x03EB) {
                        if(cLocalPIDs.contains(devDesc.wProductId)) {
                            result = true;
                        }
                    }
                }
        }
        
        return result;
    }

    
    @Override
    public int ReadPipeContWithBuffer(final int pipeNumber, final int pipeType,final int byteCount,final int dstBufLength,final ArrayList<byte[]> dstBufList,final MPLABCommReadBufferReadyInterface readBufferReadyHandler,final int timeout) {
        int resultCode = 0;
        // A null handler or an empty buffer list is refused with -166. A null list throws at
        // isEmpty before that check can return.
        if(readBufferReadyHandler == null || dstBufList.isEmpty()) { // you have to send it empty buffers to start - not zero length
            return -166;
        }
        // Only bulk (2) and interrupt (3) pipes are accepted. Any other type returns -114 before
        // the open check.
        if(!((pipeType == 3) || (pipeType == 2))) return -114;
        if(isDeviceOpen()) {
            int pipeAddress = pipeNumber | 0x80;
            Integer v = cPipeInuse.get(pipeAddress);
            if(v == null) {
                cPipeInuse.put(pipeAddress,1);
                    Thread t = new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            int actual;
                            int compRes = 0;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            int l_dstBufLength = dstBufLength;
                            // A shallow copy taken when the thread starts, not when the call is
                            // made. Later changes to the caller's list do not change the rotation,
                            // but the byte arrays themselves are shared.
                            ArrayList<byte[]> l_dstBufList = (ArrayList)dstBufList.clone();
                            MPLABCommReadBufferReadyInterface l_completionHandler = readBufferReadyHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;

                            int index = 0;
                            int listCount = l_dstBufList.size();
                            
                            //strict adherence to the fact that the dstBufLength is the main gating factor
                            if(l_byteCount > l_dstBufLength) {
                                l_byteCount = l_dstBufLength;
                            }
                            byte[] l_data = l_dstBufList.get(index);
                            if(l_pipeType == 2) {
                                while(result == 0 && compRes == 0) {
                                    actual = cAccessProvider.USB_ReadBulkPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                    if(actual == -10121 || actual == -150) {
                                        actual = 0;
                                    }
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                            actual = -129;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        } 
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                    }
                                    if(result >= 0 && actual <= 0) continue;
                                    // index tells the handler which buffer holds the data. The
                                    // next read goes into the following buffer, so the handler
                                    // must finish with a buffer before the rotation comes back to
                                    // it.
                                    compRes = l_completionHandler.ReadBufferComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual,index);
                                    index++;
                                    // Wraps around the list. Example: with 3 buffers the indexes
                                    // run 0, 1, 2, 0, 1 and so on.
                                    if(index == listCount) index = 0;
                                    l_data = l_dstBufList.get(index);
                                    // we get the next one and keep on going
                                }
                            } else {
                                while(result == 0 && compRes == 0) {
                                    actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data);
                                    if(actual == -10121 || actual == -150) {
                                        actual = 0;
                                    }
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                            actual = -129;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        }
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                }
                                    if(result >= 0 && actual <= 0) continue;
                                    compRes = l_completionHandler.ReadBufferComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual,index);
                                    index++;
                                    if(index == listCount) index = 0;
                                    l_data = l_dstBufList.get(index);
                                    // we get the next one and keep on going
                                }
                            }
                             releasePipe(l_pipeNumber | 0x80);
                        }
                    });
                    t.start();
                    // Gives the new reader thread a chance to start before the caller continues.
                    // Nothing here waits for it.
                    Thread.yield();
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }

        return resultCode;
    }

    
    @Override
    public int ReadPipeContWithBufferEx(final int pipeNumber, final int pipeType,final int byteCount,final int dstBufLength,final ArrayList<byte[]> dstBufList,final MPLABCommReadBufferReadyInterface readBufferReadyHandler,final int timeout,final int packetSize,final int fillValue) {
        int resultCode = 0;
        if(readBufferReadyHandler == null || dstBufList.isEmpty()) { // you have to send it empty buffers to start - not zero length
            return -166;
        }
        if(!((pipeType == 3) || (pipeType == 2))) return MPLABCommConstants.MPLABCOMM_INVALID_SELECTION;
        if(!(cAccessProvider instanceof MPLABCommUSBAccessInterface2)) return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        
        if(isDeviceOpen()) {
            int pipeAddress = pipeNumber | 0x80;
            Integer v = cPipeInuse.get(pipeAddress);
            if(v == null) {
                cPipeInuse.put(pipeAddress,1);
                    Thread t = new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // This cast succeeds because the instanceof check on cAccessProvider
                            // ran before the thread was created.
                            MPLABCommUSBAccessInterface2 ap2 = (MPLABCommUSBAccessInterface2)cAccessProvider;
                            int actual;
                            int compRes = 0;
                            int result = 0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            int l_dstBufLength = dstBufLength;
                            ArrayList<byte[]> l_dstBufList = (ArrayList)dstBufList.clone();
                            MPLABCommReadBufferReadyInterface l_completionHandler = readBufferReadyHandler;
                            int l_timeout = timeout;
                            int l_packetSize = packetSize;
                            int l_fillValue = fillValue;
                            int l_pipeAddress = pipeAddress;

                            int index = 0;
                            int listCount = l_dstBufList.size();
                            
                            //strict adherence to the fact that the dstBufLength is the main gating factor
                            if(l_byteCount > l_dstBufLength) {
                                l_byteCount = l_dstBufLength;
                            }
                            byte[] l_data = l_dstBufList.get(index);
                            if(l_pipeType == 2) {
                                while(result == 0 && compRes == 0) {
                                    actual = ap2.USB_ReadBulkPipeEx(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data,l_packetSize,l_fillValue);
                                    if(actual == -10121 || actual == -150) {
                                        actual = 0;
                                    }
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                            actual = -129;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        } 
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                    }
                                    if(result >= 0 && actual <= 0) continue;
                                    compRes = l_completionHandler.ReadBufferComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual,index);
                                    index++;
                                    if(index == listCount) index = 0;
                                    l_data = l_dstBufList.get(index);
                                    // we get the next one and keep on going
                                }
                            } else {
                                while(result == 0 && compRes == 0) {
                                    actual = ap2.USB_ReadInterruptPipeEx(cListHandle,cToolIndex,l_pipeNumber,l_byteCount,l_timeout,l_data,l_packetSize,l_fillValue);
                                    if(actual == -10121 || actual == -150) {
                                        actual = 0;
                                    }
                                    if(actual == 0) {
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if((cr = cPipeCancelRequested.get(l_pipeAddress)) != null && cr != 0) {
                                            actual = -129;
                                            cPipeCancelRequested.remove(l_pipeAddress);
                                        }
                                    }
                                    if(actual < 0) {
                                        result = actual; actual = 0;
                                }
                                    if(result >= 0 && actual <= 0) continue;
                                    compRes = l_completionHandler.ReadBufferComplete(cListHandle,cToolIndex,l_pipeNumber,result,actual,index);
                                    index++;
                                    if(index == listCount) index = 0;
                                    l_data = l_dstBufList.get(index);
                                    // we get the next one and keep on going
                                }
                            }
                             releasePipe(l_pipeNumber | 0x80);
                        }
                    });
                    t.start();
                    Thread.yield(); // give the reader thread a chance to get started
            } else {
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }

        return resultCode;
    }

    
    @Override
    public ArrayList<Integer> getAvailableChildInterfaces() {
        ArrayList<Integer> childInterfaceList = new ArrayList<Integer>();
        
        Map<Integer, MPLABCommToolListInfo> subList = ((MPLABCommUSBServiceProvider)cServiceProvider).getToolSubList(cListHandle);
        
        Set<Integer> keys = subList.keySet();

        int toolIndex = -1;
        // Finds this object's own entry by reference identity, not by equals. An instance missing
        // from the sub-list leaves toolIndex at -1 and gives an empty result.
        for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
            int k = iterator.next();
            if(this == subList.get(k).cTool){
                toolIndex = k;
                break;
            }
        }

        if(toolIndex != -1 && subList.get(toolIndex).cFamilyStatus == 1) {
            for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
                int k = iterator.next();
                if(this != subList.get(k).cTool){
                    MPLABCommToolListInfo tli = subList.get(k);
                    int state = ((MPLABCommUSBServiceProvider)cServiceProvider).GetToolState(cListHandle, tli.cToolIndex, 0);
                    // A substring match links children to the parent. Example: a parent serial
                    // "ABC" matches a child serial "ABC-1", so that child's interface number is
                    // added.
                    if(tli.cFamilyStatus == 2 && tli.cSerialNumber.contains(subList.get(toolIndex).cSerialNumber) && state == 1){
                        childInterfaceList.add(tli.cInterfaceNumber);
                    }
                }
            }
        }

        return childInterfaceList;
    }


    @Override
    public boolean isChildForInterfaceAvailable(int interfaceNumber) {
        boolean childAvailable = false;

        Map<Integer, MPLABCommToolListInfo> sL = ((MPLABCommUSBServiceProvider)cServiceProvider).getToolSubList(cListHandle);

        Set<Integer> keys = sL.keySet();

        int ti = -1;
        for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
            int k = iterator.next();
            if(this == sL.get(k).cTool) {
                ti = k;
                break;
            }
        }

        if(ti != -1 && sL.get(ti).cFamilyStatus == 1) {
            for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
                int k = iterator.next();
                if(this != sL.get(k).cTool){
                    MPLABCommToolListInfo tli = sL.get(k);
                    int state = ((MPLABCommUSBServiceProvider)cServiceProvider).GetToolState(cListHandle, tli.cToolIndex, 0);
                    if(tli.cFamilyStatus == 2 && tli.cSerialNumber.contains(sL.get(ti).cSerialNumber) && state == 1 && interfaceNumber == tli.cInterfaceNumber){
                        childAvailable = true;
                        return childAvailable;
                    }
                }
            }
        } else {
            //The tool is not a composite tool or a child interface
            return childAvailable;
        }
        return childAvailable;
    }


    @Override
    public MPLABCommUSBTool getChildForInterface(int interfaceNumber) {
        MPLABCommException.logCallStack();

        MPLABCommUSBTool childTool = null;

        Map<Integer, MPLABCommToolListInfo> sL = ((MPLABCommUSBServiceProvider)cServiceProvider).getToolSubList(cListHandle);

        Set<Integer> keys = sL.keySet();

        int ti = -1;
        for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
            int k = iterator.next();
            if(this == sL.get(k).cTool) {
                ti = k;
                break;
            }
        }

        if(ti != -1 && sL.get(ti).cFamilyStatus == 1) {
            for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
                int k = iterator.next();
                if(this != sL.get(k).cTool){
                    MPLABCommToolListInfo tli = sL.get(k);
                    if(tli.cFamilyStatus == 2 && tli.cSerialNumber.contains(sL.get(ti).cSerialNumber) && interfaceNumber == tli.cInterfaceNumber) {
                        childTool = tli.cTool;
                        return childTool;
                    }
                }
            }
        } else {
            //The tool is not a composite tool or a child interface
            return childTool;
        }

        return childTool;
    }
    
    /**
     * Does nothing unless the level is enabled. The int arguments are joined with single spaces,
     * trimmed and appended directly to the supplier's text. Example: "MCT:USB: exit ReadPipe()"
     * with -109 logs "MCT:USB: exit ReadPipe()-109".
     */
    private static void log(Level level, Supplier<String> supplier, int... args) {
        if (LOGGER.isLoggable(level)) {
            StringBuilder argString = new StringBuilder();
            for (int i : args) {
                argString.append(i).append(" ");
            }
            LOGGER.log(level, () -> supplier.get() + argString.toString().trim());
        }        
    }
    
    /**
     * With no int arguments, log gets an empty varargs array, so only the supplier's text is
     * logged.
     */
    private static void fine(Supplier<String> supplier) {
        log(Level.FINE, supplier);
    }
    
    /**
     * Passes the int values through to log. The caller evaluates them before this point, whether
     * or not FINE is enabled.
     */
    private static void fine(Supplier<String> supplier, int... args) {
        log(Level.FINE, supplier, args);
    }

    
}
