/*
 * Wraps a USB access provider as a comm tool addressed by a list handle and tool index, and passes
 * each open, reset, descriptor, transfer and cancel request on to the provider. Connect must
 * succeed first; most other calls return -109 on a closed tool. Each transfer marks its key in the
 * inherited in-use table: writes by pipe number, reads by pipe number with bit 0x80 set. A second
 * transfer on a busy key gets -121. Without a completion handler a transfer blocks and returns the
 * provider result; with one it runs on its own thread, and cancel calls leave a per-key flag that
 * transfers check after a zero-length result.
 */
package com.microchip.mplab.libs.xpressutils;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommConfigurationDescriptor;
import com.microchip.mplab.comm.MPLABCommConstants;
import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommEndpointDescriptor;
import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;
import com.microchip.mplab.comm.MPLABCommStringDescriptor;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.comm.MPLABCommToolInterface2;
import com.microchip.mplab.comm.MPLABCommUSBEndpointInfo;
import com.microchip.mplab.libs.xpressutils.interfaces.MPLABCommXpressAccessInterface2;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.open.util.GateSemaphore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Handle, index, opened flag, active interface, active state and the pipe in-use, cancel and wait
 * tables are inherited from the base tool; this class adds only the access provider.
 */
public class MPLABCommXpressRemoteTool extends MPLABCommTool implements MPLABCommToolInterface2  {
    /**
     * Every device operation goes through this provider. The extended calls test on each use
     * whether it also implements the second access interface, and return not-implemented or null
     * when it does not.
     */
    private MPLABCommXpressRemoteAccess cAccessProvider;

    /**
     * Handle and index go to the base tool and are passed unchanged to every provider call this
     * class makes.
     */
    public MPLABCommXpressRemoteTool(int listHandle, int toolIndex, MPLABCommServiceProviderInterface serviceProvider, MPLABCommXpressRemoteAccess accessProvider) {
        super(listHandle, toolIndex, serviceProvider);
        this.cAccessProvider = accessProvider;
    }

    @Override
    public int Connect() {
        int result;

        // Entry and exit are logged with handle, index and the call stack, so each Connect in the
        // log can be tied to its caller.
        MPLABCommException.LogInformation("MCT:Xpress: enter Connect() h=" + cListHandle + " i=" + cToolIndex);
        MPLABCommException.LogInformation("t="+this.toString());
        MPLABCommException.logCallStack();
        // A Connect on an already open tool does not reopen the device. Only a zero provider
        // result marks the tool open, so a failed open leaves it closed and can be retried.
        if (this.cDeviceOpened == 0) {
            result = cAccessProvider.USB_OpenDevice(cListHandle, cToolIndex);
            if (result == 0) {
                cDeviceOpened = 1;
                // ClaimInterface makes no provider call and only returns a status code, so
                // ignoring its result here leaves nothing unchecked.
                ClaimInterface(cActiveInterface);
            }
        } else {
            // Returned for a repeated Connect, without any call to the provider.
            result = -105;
        }

        MPLABCommException.LogInformation("MCT:Xpress: exit Connect()",result, cListHandle, cToolIndex);
        MPLABLogger.mplog.log(Level.SEVERE,"Xpressutils Remote tool is connected. h="+cListHandle+" i="+cToolIndex+" t="+this.toString());
        return result;
    }

    @Override
    public int ResetTool() {
        int result;

        // The reset goes to the provider only on an open tool; a closed tool gets -109 and the
        // device is not touched.
        if (this.cDeviceOpened == 1) {
            result = this.cAccessProvider.USB_ResetDevice(cListHandle, cToolIndex);
        } else {
            result = -109;
        }

        return result;
    }

    @Override
    public int ClaimInterface(int interfaceNumber) {
        int previousInterfaceNumber = 0;

        // Both outcomes are constants, so callers cannot learn a previous interface number from
        // this method.
        if (this.cDeviceOpened == 1) {
            previousInterfaceNumber = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        } else {
            previousInterfaceNumber = MPLABCommConstants.MPLABCOMM_NOT_OPEN;
        }

        return previousInterfaceNumber;
    }

    @Override
    public int ReleaseInterface(int interfaceNumber) {
        int result = 0;

        if (this.cDeviceOpened == 1) {
            if (interfaceNumber == cActiveInterface) {
                ClaimInterface(0);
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

        if (this.cDeviceOpened == 1) {
            currentInterface = cActiveInterface;
        } else {
            currentInterface = -109;
        }

        return currentInterface;
    }

    @Override
    public Object GetDescriptor(int selection, int subselection, int additionalInfo) {
        Object descriptor = null;
        switch (selection) {
            case -2:{
                // Tool info string supplied by the service provider.
                String s = cServiceProvider.GetToolInfo(cListHandle, cToolIndex, 1);
                // Index -2 marks this string as the provider's tool info rather than a device
                // string.
                MPLABCommStringDescriptor dDescriptor = new MPLABCommStringDescriptor();
                dDescriptor.stringIndex = -2;
                dDescriptor.content = s;
                descriptor = dDescriptor;
                break;
                }
            case 1:{
                // This is the standard 18-byte USB device descriptor. Its 16-bit fields are
                // little-endian: bytes 0x34 then 0x12 at offsets 8 and 9 give a vendor id of
                // 0x1234.
                byte buffer[] = new byte[18];
                int result = cAccessProvider.USB_GetDeviceDescriptor(cListHandle, cToolIndex, buffer);
                if (result>=0) {
                    MPLABCommDeviceDescriptor dDescriptor = new MPLABCommDeviceDescriptor();
                    // Masking with 0xff stops sign extension, so a byte of -1 becomes 255 rather
                    // than -1.
                    dDescriptor.bLength = buffer[0] & 0xff;
                    dDescriptor.bDescriptorType = buffer[1] & 0xff;
                    dDescriptor.wUsbRev = buffer[2] & 0xff;
                    dDescriptor.wUsbRev |= (buffer[3] & 0xff) << 8;
                    dDescriptor.bDeviceClass = buffer[4] & 0xff;
                    dDescriptor.bDeviceSubClass = buffer[5] & 0xff;
                    dDescriptor.bDeviceProtocol = buffer[6] & 0xff;
                    dDescriptor.bEP0MaxPacketSize = buffer[7] & 0xff;
                    dDescriptor.wVendorId = buffer[8] & 0xff;
                    dDescriptor.wVendorId |= (buffer[9] & 0xff) << 8;
                    dDescriptor.wProductId = buffer[10] & 0xff;
                    dDescriptor.wProductId |= (buffer[11] & 0xff) << 8;;
                    dDescriptor.wDeviceRev = buffer[12] & 0xff;
                    dDescriptor.wDeviceRev |= (buffer[13] & 0xff) << 8;;
                    dDescriptor.bManufacturerStringIndex = buffer[14] & 0xff;
                    dDescriptor.bProductStringIndex = buffer[15] & 0xff;
                    dDescriptor.bSerialNumberStringIndex = buffer[16] & 0xff;
                    dDescriptor.bNumberOfConfigurations = buffer[17] & 0xff;
                    descriptor = dDescriptor;
                }
                break;
                }
            case 2:
                // Only a provider with the second interface can read this descriptor; without one
                // the result stays null.
                if (cAccessProvider instanceof MPLABCommXpressAccessInterface2) {
                    MPLABCommXpressAccessInterface2 ap2 = (MPLABCommXpressAccessInterface2)cAccessProvider;
                    MPLABCommConfigurationDescriptor dDescriptor = new MPLABCommConfigurationDescriptor();
                    // The buffer holds additionalInfo bytes, so a zero or negative size makes an
                    // empty array or throws before the provider is asked.
                    dDescriptor.cData = new byte[additionalInfo];
                    int k;
                    // On success cLength records how many bytes the provider filled. A negative
                    // count drops the partly built object, so the caller gets null.
                    if ((k = ap2.USB_GetConfigurationDescriptor(cListHandle, cToolIndex, additionalInfo, dDescriptor.cData))>=0) {
                        dDescriptor.cLength = k;
                    } else {
                        dDescriptor = null;
                    }
                    descriptor = dDescriptor;
                }
                break;
            case 3:
                // Cases 3 and 5 have no braces and share the switch block's scope, which is why
                // their locals carry different names.
                byte buffer[] = new byte[additionalInfo];
                int result = cAccessProvider.USB_GetStringDescriptor(cListHandle, cToolIndex, subselection, additionalInfo, buffer);
                if (result>=0) {
                    MPLABCommStringDescriptor dDescriptor = new MPLABCommStringDescriptor();
                    dDescriptor.stringIndex = subselection;
                    int i;
                    // The text ends at the first zero byte or after additionalInfo bytes. It is
                    // decoded with the platform default charset, so bytes 'A', 'B', 0, 'C' give
                    // "AB".
                    for (i=0;i<additionalInfo;++i) {
                        if (buffer[i]==0) break;
                    }
                    dDescriptor.content = new String(buffer,0,i);
                    descriptor = dDescriptor;
                }
                break;
            case 5:
                // This is the standard 7-byte endpoint descriptor for the endpoint picked by
                // subselection. The max packet size is rebuilt little-endian from offsets 4 and 5,
                // so 0x40, 0x00 gives 64.
                byte buffer2[] = new byte[7];
                int result2 = cAccessProvider.USB_GetEndpointDescriptor(cListHandle, cToolIndex, subselection, buffer2);
                if (result2>=0) {
                    MPLABCommEndpointDescriptor dDescriptor = new MPLABCommEndpointDescriptor();
                    dDescriptor.bLength = buffer2[0] & 0xff;
                    dDescriptor.bDescriptorType = buffer2[1] & 0xff;
                    dDescriptor.bEndpointAddress = buffer2[2] & 0xff;
                    dDescriptor.bAttributes = buffer2[3] & 0xff;
                    dDescriptor.wMaxPacketSize = buffer2[4] & 0xff;
                    dDescriptor.wMaxPacketSize |= (buffer2[5] & 0xff) << 8;
                    dDescriptor.bInterval = buffer2[6] & 0xff;
                    descriptor = dDescriptor;
                }
                break;
        }

        return descriptor;
    }

    @Override
    public int GetStatus(int selection) {
        int result;

        switch (selection) {
            case 0:
                result = this.cActiveState;
                break;
            case 1:
                // Reflects only this object's flag, not a fresh query of the device.
                result = this.cDeviceOpened == 1 ? 2 : 3;
                break;
            case 6:
                result = 0;
                break;
            default:
                result = -114;
                break;
        }

        return result;
    }

    /**
     * Only selection 0 can be written. Its value is stored without a range check and is what
     * GetStatus(0) later returns.
     */
    public int SetStatus(int selection, int value) {
        int result = 0;

        switch (selection) {
            case 0:
                this.cActiveState = value;
                break;
            default:
                result = -114;
                break;
        }

        return result;
    }

    @Override
    public int SetConfiguration(int selection, Object what) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public int WritePipe(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, final MPLABCommCompletionInterface completionHandler, final int timeout) {
        int resultCode = 0;

        if (this.cDeviceOpened == 1) {
            if (this.cPipeInuse.get(pipeNumber) == null) {
                // Any cancel flag left by an earlier transfer is cleared before the key is marked
                // busy, so an old cancel cannot end this transfer.
                this.cPipeCancelRequested.remove(pipeNumber);
                this.cPipeInuse.put(pipeNumber,1);
                if (completionHandler==null) {
                    if (pipeType==2) {
                        resultCode = cAccessProvider.USB_WriteBulkPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    } else if (pipeType==3) {
                        resultCode = cAccessProvider.USB_WriteInterruptPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    } else {
                        resultCode = cAccessProvider.USB_WriteControlPipe(cListHandle, cToolIndex, byteCount, timeout, data);
                    }
                    Integer cr;
                    // A cancel flag changes only a zero result: 0 becomes -129 and the flag is
                    // consumed. A nonzero result is returned as it is, and the flag stays until
                    // the next transfer on this key clears it.
                    if((resultCode==0)&&((cr = this.cPipeCancelRequested.get(pipeNumber))!=null)) {
                        if (cr!=0) {
                            resultCode = -129;
                            this.cPipeCancelRequested.remove(pipeNumber);
                        }
                    }
                    // The key is freed after the call whatever its result, so the next write on
                    // this pipe can start.
                    this.cPipeInuse.remove(pipeNumber);
                } else {
                    // The worker copies the parameters into locals, makes the same provider call
                    // and reports through the handler. The key stays busy until the handler
                    // returns, so a handler that starts another write on the same pipe gets -121.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result =0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int actual;
                            if (l_pipeType==2) {
                                actual = cAccessProvider.USB_WriteBulkPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                            } else if (pipeType==3) {
                                actual = cAccessProvider.USB_WriteInterruptPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                            } else {
                                actual = cAccessProvider.USB_WriteControlPipe(cListHandle, cToolIndex, l_byteCount, l_timeout, l_data);
                            }
                            Integer cr;
                            if((actual==0)&&((cr = cPipeCancelRequested.get(l_pipeNumber))!=null)) {
                                if (cr!=0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeNumber);
                                }
                            }
                            // The handler gets the status and the byte count apart: a negative
                            // value becomes the result with a count of 0. For example -129 gives
                            // result -129 and count 0, while 64 gives result 0 and count 64.
                            if (actual<0) {
                                result = actual;
                                actual = 0;
                            }
                            l_completionHandler.WriteComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                            cPipeInuse.remove(l_pipeNumber);
                        }
                    });
                    t.start();
                }
            } else {
                // Returned when the pipe already has a transfer in flight; the new request is
                // dropped.
                resultCode = -121;
            }
        } else {
            resultCode = -109;
        }

        return resultCode;
    }

    @Override
    public int ReadPipe(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, final MPLABCommCompletionInterface completionHandler, final int timeout) {
        int resultCode = 0;

        if (this.cDeviceOpened == 1) {
            // Every check, flag and release in this method uses this key, while provider calls and
            // handler reports use pipeNumber.
            final int pipeAddress = pipeNumber | 0x80;
            if (this.cPipeInuse.get(pipeAddress) == null) {
                this.cPipeCancelRequested.remove(pipeAddress);
                this.cPipeInuse.put(pipeAddress,1);
                if (completionHandler==null) {
                    if (pipeType==2) {
                        resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    } else if (pipeType==3) {
                        resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    } else {
                        resultCode = cAccessProvider.USB_ReadControlPipe(cListHandle, cToolIndex, byteCount, timeout, data);
                    }
                    Integer cr;
                    // A cancel flag set while a transfer was running turns a zero result into -129
                    // and is consumed. The flag is not checked when the transfer returned data or
                    // an error; it is cleared when the next transfer starts.
                    if(resultCode==0&&((cr = this.cPipeCancelRequested.get(pipeAddress))!=null)) {
                        if (cr!=0) {
                            resultCode = -129;
                            this.cPipeCancelRequested.remove(pipeAddress);
                        }
                    }
                    this.cPipeInuse.remove(pipeAddress);
                } else {
                    // The worker reports through ReadComplete with the plain pipe number and frees
                    // the 0x80 key only after the handler returns.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result =0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            int actual;
                            if (l_pipeType==2) {
                                actual = cAccessProvider.USB_ReadBulkPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                            } else if (pipeType==3) {
                                actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                            } else {
                                actual = cAccessProvider.USB_ReadControlPipe(cListHandle, cToolIndex, byteCount, timeout, data);
                            }
                            Integer cr;
                            if((actual==0)&&((cr = cPipeCancelRequested.get(l_pipeAddress))!=null)) {
                                if (cr!=0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeAddress);
                                }
                            }
                            if (actual<0) {
                                result = actual;
                                actual = 0;
                            }
                            l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                            cPipeInuse.remove(l_pipeNumber | 0x80);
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
    public int ReadPipeContinuous(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, final MPLABCommCompletionInterface completionHandler, final int timeout) {
        int resultCode = 0;

        if (this.cDeviceOpened == 1) {
            final int pipeAddress = pipeNumber | 0x80;
            if (this.cPipeInuse.get(pipeAddress) == null) {
                this.cPipeCancelRequested.remove(pipeAddress);
                this.cPipeInuse.put(pipeAddress,1);
                if (completionHandler==null) {
                    if (pipeType==2) {
                        resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    } else {
                        resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    }
                    Integer cr;
                    if((resultCode==0)&&((cr = this.cPipeCancelRequested.get(pipeAddress))!=null)) {
                        if (cr!=0) {
                            resultCode = -129;
                            this.cPipeCancelRequested.remove(pipeAddress);
                        }
                    }
                    this.cPipeInuse.remove(pipeAddress);
                } else {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // compRes holds the handler's last answer and result the first error;
                            // either one turning nonzero ends the loop.
                            int compRes =0;
                            int result =0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            int actual;
                            if (l_pipeType==2) {
                                // The handler is called only when there is data or an error, so
                                // empty reads pass silently and the loop polls again.
                                while((result==0)&&(compRes==0)) {
                                    actual = cAccessProvider.USB_ReadBulkPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                                    // On bulk pipes these two provider codes are treated as an
                                    // empty read, so the loop keeps polling instead of ending; the
                                    // interrupt loop below has no such mapping.
                                    if ((actual==-10121)||(actual==-150)) {
                                        actual = 0;
                                    }
                                    if (actual==0) {
                                        // Give other threads some time.
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        // A cancel is seen only after an empty read. A pipe that
                                        // keeps returning data therefore goes on until a read
                                        // comes back empty or fails.
                                        if(((cr = cPipeCancelRequested.get(l_pipeAddress))!=null)) {
                                            if (cr!=0) {
                                                actual = -129;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            }
                                        }
                                    }
                                    if (actual<0) {
                                        result = actual;
                                        actual = 0;
                                    }
                                    if ((result<0)||(actual>0)) {
                                        // A handler answer of 0 keeps the loop reading, and
                                        // anything else stops it. The buffer is reused, so the
                                        // handler must take the data before it returns, or the
                                        // next read overwrites it.
                                        compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                                    }
                                }
                            } else {
                                while((result==0)&&(compRes==0)) {
                                    actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                                    if (actual==0) {
                                        // Give other threads some time.
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if(((cr = cPipeCancelRequested.get(l_pipeAddress))!=null)) {
                                            if (cr!=0) {
                                                actual = -129;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            }
                                        }
                                    }
                                    if (actual<0) {
                                        result = actual;
                                        actual = 0;
                                    }
                                    if ((result<0)||(actual>0)) {
                                        compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                                    }
                                }
                            }
                            // The 0x80 key is freed only when the loop ends, so other reads on
                            // this pipe get -121 for the whole run.
                            cPipeInuse.remove(l_pipeNumber | 0x80);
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
    public int ReadPipeAndWait(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, final MPLABCommCompletionInterface completionHandler, final int timeout, final GateSemaphore gateSemaphore) {
        int resultCode = 0;

        if (this.cDeviceOpened == 1) {
            final int pipeAddress = pipeNumber | 0x80;
            if (this.cPipeInuse.get(pipeAddress) == null) {
                this.cPipeCancelRequested.remove(pipeAddress);
                this.cPipeInuse.put(pipeAddress,1);
                if (completionHandler==null) {
                    if (pipeType==2) {
                        resultCode = cAccessProvider.USB_ReadBulkPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    } else {
                        resultCode = cAccessProvider.USB_ReadInterruptPipe(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data);
                    }
                    Integer cr;
                    if((resultCode==0)&&((cr = this.cPipeCancelRequested.get(pipeAddress))!=null)) {
                        if (cr!=0) {
                            resultCode = -129;
                            this.cPipeCancelRequested.remove(pipeAddress);
                        }
                    }
                    this.cPipeInuse.remove(pipeAddress);
                } else {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int compRes =0;
                            int result =0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            GateSemaphore l_gateSemaphore = gateSemaphore;
                            int actual;
                            if (l_pipeType==2) {
                                while((result==0)&&(compRes==0)) {
                                    // The wait state for this read key is reset to 0 before every
                                    // read.
                                    cPipeWaitState.put(l_pipeNumber | 0x80, 0);
                                    actual = 0;
                                    actual = cAccessProvider.USB_ReadBulkPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                                    if (actual==0) {
                                        // Give other threads some time.
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if(((cr = cPipeCancelRequested.get(l_pipeAddress))!=null)) {
                                            if (cr!=0) {
                                                actual = -129;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            }
                                        }
                                    }
                                    if (actual<0) {
                                        result = actual;
                                        actual = 0;
                                    }
                                    if ((result<0)||(actual>0)) {
                                        compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                                        // Only a successful block that the handler accepted
                                        // triggers the hand-off: slot 0 is released, then the
                                        // thread spins without sleeping until slot 1 can be
                                        // acquired.
                                        if ((result>=0)&&(compRes==0)) {
                                            l_gateSemaphore.Release(0);
                                            while(l_gateSemaphore.TryAcquire(1)==false) {

                                            }
                                            // If slot 1 carries -129 as its message, the loop
                                            // ends, and the handler gets one last ReadComplete
                                            // with result -129 and count 0. The return value of
                                            // that call is ignored.
                                            if (l_gateSemaphore.getMessageValue(1)== -129) {
                                                result = -129;
                                                l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, 0);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The interrupt branch repeats the bulk steps, hand-off included,
                                // using interrupt reads.
                                while((result==0)&&(compRes==0)) {
                                    cPipeWaitState.put(l_pipeNumber | 0x80, 0);
                                    actual = 0;
                                    actual = cAccessProvider.USB_ReadInterruptPipe(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data);
                                    if (actual==0) {
                                        // Give other threads some time.
                                        try {Thread.sleep(1);} catch(Exception e) {}
                                        Integer cr;
                                        if(((cr = cPipeCancelRequested.get(l_pipeAddress))!=null)) {
                                            if (cr!=0) {
                                                actual = -129;
                                                cPipeCancelRequested.remove(l_pipeAddress);
                                            }
                                        }
                                    }
                                    if (actual<0) {
                                        result = actual;
                                        actual = 0;
                                    }
                                    if ((result<0)||(actual>0)) {
                                        compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                                        if ((result>=0)&&(compRes==0)) {
                                            l_gateSemaphore.Release(0);
                                            while(l_gateSemaphore.TryAcquire(1)==false) {

                                            }
                                            if (l_gateSemaphore.getMessageValue(1)== -129) {
                                                result = -129;
                                                l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, 0);
                                            }
                                        }
                                    }
                                }
                            }
                            cPipeInuse.remove(l_pipeNumber | 0x80);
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

        if (this.cDeviceOpened == 1) {
            final int pipeAddress = pipeNumber | 0x80;
            if (this.cPipeInuse.get(pipeAddress) != null) {
                this.cPipeCancelRequested.put(pipeAddress, 1);
            } else {
                result = -118;
            }
        } else {
            result = -109;
        }

        return result;
    }

    /**
     * Takes a full key, so callers add 0x80 for reads. The provider is asked to abort first, then
     * the flag is set whatever the provider returned, so a transfer that comes back with 0 reports
     * -129. Returns the provider result, -118 when the key is idle, or -109 when closed.
     */
    public int CancelPipeTransfer(int pipeAddress) {
        int result;

        if (this.cDeviceOpened == 1) {
            if (this.cPipeInuse.get(pipeAddress) != null) {
                result = cAccessProvider.USB_CancelPipeTransfer(cListHandle, cToolIndex, pipeAddress);
                this.cPipeCancelRequested.put(pipeAddress, 1);
            } else {
                result = -118;
            }
        } else {
            result = -109;
        }

        return result;
    }

    @Override
    public int Disconnect() {
        int result;

        MPLABCommException.LogInformation("MCT:Xpress: enter Disconnect() h=" + cListHandle + " i=" + cToolIndex);
        MPLABCommException.LogInformation("t="+this.toString());
        MPLABCommException.logCallStack();
        if (this.cDeviceOpened == 1) {
            ReleaseInterface(cActiveInterface);
            result = cAccessProvider.USB_CloseDevice(cListHandle, cToolIndex);
            this.cDeviceOpened = 0;
        } else {
            result = -109;
        }

        MPLABCommException.LogInformation("MCT:Xpress: exit Disconnect()",result, cListHandle, cToolIndex);
        //This log message is expected to appear within the log file at finest.
        MPLABLogger.mplog.log(Level.FINEST,"Xpressutils Remote tool is disconnected. h="+cListHandle+" i="+cToolIndex+" t="+this.toString());
        return result;
    }

    @Override
    public int WritePipeEx(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, final MPLABCommCompletionInterface completionHandler, final int timeout, final int packetSize, final int fillValue) {
        int resultCode = 0;
        if ((pipeType!=3)
                &&
            (pipeType!=2)) {
            return -114;
        }

        if (!(cAccessProvider instanceof MPLABCommXpressAccessInterface2)) {
            return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        }

        // Kept in a final local so the worker thread below can call it.
        final MPLABCommXpressAccessInterface2 ap2 =(MPLABCommXpressAccessInterface2)cAccessProvider;

        if (this.cDeviceOpened == 1) {
            if (this.cPipeInuse.get(pipeNumber) == null) {
                this.cPipeCancelRequested.remove(pipeNumber);
                this.cPipeInuse.put(pipeNumber,1);
                if (completionHandler==null) {
                    if (pipeType==2) {
                        resultCode = ap2.USB_WriteBulkPipeEx(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    } else {
                        resultCode = ap2.USB_WriteInterruptPipeEx(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    }
                    Integer cr;
                    if((resultCode==0)&&((cr = this.cPipeCancelRequested.get(pipeNumber))!=null)) {
                        if (cr!=0) {
                            resultCode = -129;
                            this.cPipeCancelRequested.remove(pipeNumber);
                        }
                    }
                    this.cPipeInuse.remove(pipeNumber);
                } else {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result =0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int actual;
                            int l_packetSize = packetSize;
                            int l_fillValue = fillValue;
                            if (l_pipeType==2) {
                                actual = ap2.USB_WriteBulkPipeEx(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data, l_packetSize, l_fillValue);
                            } else {
                                actual = ap2.USB_WriteInterruptPipeEx(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data, l_packetSize, l_fillValue);
                            }
                            Integer cr;
                            if((actual==0)&&((cr = cPipeCancelRequested.get(l_pipeNumber))!=null)) {
                                if (cr!=0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeNumber);
                                }
                            }
                            if (actual<0) {
                                result = actual;
                                actual = 0;
                            }
                            // As in WritePipe, a negative provider value reaches the handler as
                            // the result, with a count of 0.
                            l_completionHandler.WriteComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                            cPipeInuse.remove(l_pipeNumber);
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
    public int ReadPipeEx(final int pipeNumber, final int pipeType, final int byteCount, final byte[] data, final MPLABCommCompletionInterface completionHandler, final int timeout, final int packetSize, final int fillValue) {
        int resultCode = 0;
        if ((pipeType!=3)
                &&
                (pipeType!=2)) {
            return -114;
        }

        if (!(cAccessProvider instanceof MPLABCommXpressAccessInterface2)) {
            return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        }

        final MPLABCommXpressAccessInterface2 ap2 =(MPLABCommXpressAccessInterface2)cAccessProvider;

        if (this.cDeviceOpened == 1) {
            final int pipeAddress = pipeNumber | 0x80;
            if (this.cPipeInuse.get(pipeAddress) == null) {
                this.cPipeCancelRequested.remove(pipeAddress);
                this.cPipeInuse.put(pipeAddress,1);
                if (completionHandler==null) {
                    if (pipeType==2) {
                        resultCode = ap2.USB_ReadBulkPipeEx(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    } else {
                        resultCode = ap2.USB_ReadInterruptPipeEx(cListHandle, cToolIndex, pipeNumber, byteCount, timeout, data, packetSize, fillValue);
                    }
                    Integer cr;
                    if((resultCode==0)&&((cr = this.cPipeCancelRequested.get(pipeAddress))!=null)) {
                        if (cr!=0) {
                            resultCode = -129;
                            this.cPipeCancelRequested.remove(pipeAddress);
                        }
                    }
                    this.cPipeInuse.remove(pipeAddress);
                } else {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result =0;
                            int l_pipeNumber = pipeNumber;
                            int l_pipeType = pipeType;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;
                            MPLABCommCompletionInterface l_completionHandler = completionHandler;
                            int l_timeout = timeout;
                            int l_pipeAddress = pipeAddress;
                            int actual;
                            int l_packetSize = packetSize;
                            int l_fillValue = fillValue;
                            if (l_pipeType==2) {
                                actual = ap2.USB_ReadBulkPipeEx(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data, l_packetSize, l_fillValue);
                            } else {
                                actual = ap2.USB_ReadInterruptPipeEx(cListHandle, cToolIndex, l_pipeNumber, l_byteCount, l_timeout, l_data, l_packetSize, l_fillValue);
                            }
                            Integer cr;
                            if((actual==0)&&((cr = cPipeCancelRequested.get(l_pipeAddress))!=null)) {
                                if (cr!=0) {
                                    actual = -129;
                                    cPipeCancelRequested.remove(l_pipeAddress);
                                }
                            }
                            if (actual<0) {
                                result = actual;
                                actual = 0;
                            }
                            l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, result, actual);
                            // The key is rebuilt from the plain pipe number, matching the key set
                            // before the thread started.
                            cPipeInuse.remove(l_pipeNumber | 0x80);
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
    public synchronized int RestartDevice() {
        int resultCode = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
        if (cAccessProvider instanceof  MPLABCommXpressAccessInterface2) {
            if (this.cDeviceOpened == 0) {
                final MPLABCommXpressAccessInterface2 ap2 =(MPLABCommXpressAccessInterface2)cAccessProvider;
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
        if (cAccessProvider instanceof  MPLABCommXpressAccessInterface2) {
            final MPLABCommXpressAccessInterface2 ap2 =(MPLABCommXpressAccessInterface2)cAccessProvider;
            resultCode =  ap2.USB_GetEndpointList(this.cListHandle, this.cToolIndex, buffer);
        }

        return resultCode;
    }

    @Override
    public synchronized ArrayList<MPLABCommUSBEndpointInfo> GetEndpointList() {
        ArrayList<MPLABCommUSBEndpointInfo> epList = null;

        if (cAccessProvider instanceof  MPLABCommXpressAccessInterface2) {
            // At 8 bytes per entry, these 512 bytes hold 64 entries.
            byte[] epBuffer = new byte[256*2];
            final MPLABCommXpressAccessInterface2 ap2 =(MPLABCommXpressAccessInterface2)cAccessProvider;
            int  epCount = ap2.USB_GetEndpointList(this.cListHandle, this.cToolIndex, epBuffer);
            if (epCount>0) {
                epList = new ArrayList<MPLABCommUSBEndpointInfo>();
                for(int epk=0;epk<epCount;++epk) {
                    // Each entry holds four little-endian 16-bit fields.
                    int m = epk*8;
                    MPLABCommUSBEndpointInfo epi = new MPLABCommUSBEndpointInfo();
                    // For example, entry bytes 02 00 40 00 give endpoint number 2 and packet size
                    // 64.
                    epi.cEndpointNumber = ((epBuffer[m+1] & 0xff) << 8)
                            | (epBuffer[m+0] & 0xff);
                    epi.cPacketSize = ((epBuffer[m+3] & 0xff) << 8)
                            | (epBuffer[m+2] & 0xff);
                    epi.cType = ((epBuffer[m+5] & 0xff) << 8)
                            | (epBuffer[m+4] & 0xff);
                    epi.cDirection = ((epBuffer[m+7] & 0xff) << 8)
                            | (epBuffer[m+6] & 0xff);
                    epList.add(epi);
                }
            }
        }

        return epList;
    }

    @Override
    public boolean isDFUCapable() {
        boolean result = false;
        // Reads up to 1024 bytes. A null result, from a failed read or a provider without the
        // second interface, means false.
        MPLABCommConfigurationDescriptor confDesc = (MPLABCommConfigurationDescriptor)GetDescriptor(2, 0, 1024);
        if (confDesc==null) return result;
        int i=0,entryLen,entryType;
        final int USB_DESC_TYPE_INTERFACE =  0x04;
        // Walks the entries by each one's length byte. Bytes 4 to 7 of a standard interface
        // descriptor hold the endpoint count, class, subclass and protocol, so the test asks for
        // no endpoints, class 0xFE, subclass 1 and protocol 1 or 2.
        while(i<confDesc.cLength) {
            entryLen = (confDesc.cData[i+0] & 0x0ff);
            entryType = (confDesc.cData[i+1] & 0x0ff);
            if (entryType==USB_DESC_TYPE_INTERFACE) {
                if ((confDesc.cData[i+4]==(byte)0x00)
                      &&(confDesc.cData[i+5]==(byte)0xFE)
                      &&(confDesc.cData[i+6]==(byte)0x01)
                      &&((confDesc.cData[i+7]==(byte)0x01)||(confDesc.cData[i+7]==(byte)0x02))) {
                    result = true;
                    break;
                }
            }
            // The next entry starts bLength bytes later; cLength bounds the walk at the bytes the
            // provider actually filled.
            i+=entryLen;
        }
        if (!result) {
            // The fallback runs only when no interface matched, and costs a second provider read
            // for the device descriptor.
            MPLABCommDeviceDescriptor devDesc = (MPLABCommDeviceDescriptor)GetDescriptor(1, 0, 0);
            if (devDesc!=null) {
                if((devDesc.wVendorId==0x03eb)&&(cLocalPIDs.contains(devDesc.wProductId))) {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * These are the product ids the fallback accepts. The list is public, static and modifiable,
     * so any code that changes it changes isDFUCapable for every tool.
     */
    public final static ArrayList<Integer> cLocalPIDs = new ArrayList<Integer>(Arrays.asList(12224, 12225, 12226, 12246, 12247, 12248, 12249, 12250, 12251, 12252, 12253, 12254,
            12255, 12256, 12257, 12258, 12259, 12260, 12261, 12262, 12263, 12264, 12265, 12266,
            12267, 12268, 12269, 12270, 12271, 12272, 12273, 12274, 12275, 12276, 12278, 12279,
            12280, 12281, 12282, 12283, 12285, 12286, 12287));
}
