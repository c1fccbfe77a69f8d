/*
 * Drives a serial-port tool through an MPLABCommSerialAccess object, turning the generic tool
 * calls (connect, reset, configure, read, write, cancel, disconnect) into port calls keyed by the
 * list handle and tool index. Most port methods first require cDeviceOpened to be 1, which only
 * Connect sets and only Disconnect clears. Reads and writes are serialized per tool through two
 * in-use maps keyed by cInUseSelect. A call adds its key, and the key is removed when a
 * synchronous call ends or, with a completion handler, when the worker thread finishes after
 * calling the handler. Asynchronous calls return 0 at once and report through WriteComplete or
 * ReadComplete, with a negative port result passed as the result and 0 as the byte count.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.GateSemaphore;

import java.util.HashMap;
import java.util.Map;

public class MPLABCommSerialTool extends MPLABCommTool implements MPLABCommToolInterface3 {

    /**
     * Performs every port operation here (open, reset, configure, read, write, cancel, close); it
     * is set once by the constructor and never replaced.
     */
    private MPLABCommSerialAccess cAccessProvider;
    /**
     * Single key used for the in-use maps and for the cPipeInuse and cPipeWaitState lookups; it is
     * computed once in the constructor.
     */
    private int cInUseSelect;
    /**
     * Busy markers for writes and reads: the presence of cInUseSelect means a transfer in that
     * direction is running, and the stored value 1 is never read. A second transfer in the same
     * direction gets -121 until the key is removed.
     */
    protected Map<Integer, Integer> cWritePipeInuse;
    protected Map<Integer, Integer> cReadPipeInuse;

    public MPLABCommSerialTool(int listHandle, int toolIndex, MPLABCommServiceProviderInterface serviceProvider, MPLABCommSerialAccess accessProvider) {
        super(listHandle, toolIndex, serviceProvider);
        cAccessProvider = accessProvider;
        // Packs the list handle into the high 16 bits and the tool index into the low 16, e.g.
        // listHandle 3 and toolIndex 2 give 0x30002 (196610); keys stay distinct only while
        // toolIndex is non-negative and fits in 16 bits.
        cInUseSelect = (listHandle << 16) | toolIndex;
        // The maps are per instance, so they only serialize calls made on this object.
        cWritePipeInuse = new HashMap<>();
        cReadPipeInuse = new HashMap<>();
    }

    @Override
    public int Connect() {

        int result;
        // Opening is allowed only from the closed state; a repeated Connect returns -105 without
        // touching the port.
        if (cDeviceOpened == 0) {
            result = cAccessProvider.OpenDevice(cListHandle, cToolIndex);
            // The opened flag is set only when OpenDevice returns 0, so any failure code leaves
            // the tool closed and is passed back unchanged.
            if (result == 0) {
                cDeviceOpened = 1;
            }
        } else {
            result = -105;
        }
        return result;
    }

    @Override
    public int ResetTool() {

        int result;
        // Resetting needs an open device; otherwise it returns -109, the same code the read, write
        // and cancel methods return for a closed device.
        if (cDeviceOpened == 1) {
            result = cAccessProvider.ResetDevice(cListHandle, cToolIndex);

        } else {
            result = -109;
        }
        return result;
    }

    @Override
    public int ClaimInterface(int interfaceNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public int ReleaseInterface(int interfaceNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public int GetClaimedInterface() {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public Object GetDescriptor(int selection, int subselection, int additionalInfo) {

        Object descriptor = null;
        // Selection -2 skips the open check because it only asks the service provider for tool
        // information; any other selection needs an open device, and the method returns null while
        // the device is closed.
        if ((cDeviceOpened == 1) || (selection == -2)) {

            switch (selection) {
                // Selection 90 reads the port configuration into a 256-byte buffer and unpacks
                // fields at offsets 0, 4, 8, 16, 20, 24 and 28; if GetConfigurationDescriptor
                // returns nonzero, null is returned.
                case 90: {
                    byte[] buffer = new byte[256];
                    if (cAccessProvider.GetConfigurationDescriptor(cListHandle, cToolIndex, 256, buffer) == 0) {
                        MPLABCommSerialDescriptor sDescriptor = new MPLABCommSerialDescriptor();
                        sDescriptor.cBitsPerByte = MPLABCommSerialDescriptor.getValue(buffer, 0, 0);
                        sDescriptor.cBaudRate = MPLABCommSerialDescriptor.getValue(buffer, 4, 0);
                        sDescriptor.cStopBitsSelect = MPLABCommSerialDescriptor.getValue(buffer, 8, 0);
                        sDescriptor.cParityScheme = MPLABCommSerialDescriptor.getValue(buffer, 16, 0);
                        // Offset 12, which SetConfiguration fills with the parity-checking flag,
                        // is not read; the flag is rebuilt from the scheme instead, so a nonzero
                        // scheme always reads back as checking on.
                        sDescriptor.cParityCheckingOn = sDescriptor.cParityScheme != 0;
                        sDescriptor.cCTSValue = MPLABCommSerialDescriptor.getValue(buffer, 20, 0);
                        sDescriptor.cRTSValue = MPLABCommSerialDescriptor.getValue(buffer, 24, 0);
                        sDescriptor.cDTRValue = MPLABCommSerialDescriptor.getValue(buffer, 28, 0);
                        descriptor = sDescriptor;
                    }
                }
                break;

                case -2: {
                    // Uses selector 1 of GetToolInfo and wraps whatever string comes back, with no
                    // null check, in a descriptor whose stringIndex is -2.
                    String s = cServiceProvider.GetToolInfo(cListHandle, cToolIndex, 1);
                    MPLABCommStringDescriptor dDescriptor = new MPLABCommStringDescriptor();
                    dDescriptor.stringIndex = -2;
                    dDescriptor.content = s;
                    descriptor = dDescriptor;
                }
                break;

                default:
                    break;
            }
        }
        return descriptor;
    }

    @Override
    public int GetStatus(int selection) {

        int result;
        // Selection 6 reports 2 whether or not the device is open; any other selection returns
        // -114.
        switch (selection) {
            case 6:
                result = 2;
                break;

            default:
                result = -114;
                break;
        }
        return result;
    }

    @Override
    public int SetConfiguration(int selection, Object what) {
        // -114 stays the result for a closed device, for a selection other than 90, or for a
        // descriptor whose parity flag and scheme disagree; otherwise the port's own result is
        // returned.
        int result = -114;

        if (cDeviceOpened == 1) {
            switch (selection) {
                case 90: {

                    // what must be an MPLABCommSerialDescriptor: any other type throws
                    // ClassCastException, and null throws NullPointerException when its fields are
                    // read.
                    MPLABCommSerialDescriptor sDescriptor = (MPLABCommSerialDescriptor) what;
                    // parity checking flag and parity scheme must agree
                    if (!((sDescriptor.cParityCheckingOn && (sDescriptor.cParityScheme == 0))
                            || (!(sDescriptor.cParityCheckingOn) && (sDescriptor.cParityScheme != 0)))) {

                        // Reached only for flag on with a nonzero scheme, or flag off with scheme
                        // 0; for example flag on with scheme 0 skips the write and leaves -114.
                        // Fields use the same offsets that GetDescriptor reads, plus offset 12 for
                        // the flag as 1 or 0.
                        byte[] buffer = new byte[256];
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cBitsPerByte, buffer, 0, 0);
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cBaudRate, buffer, 4, 0);
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cStopBitsSelect, buffer, 8, 0);
                        int v = sDescriptor.cParityCheckingOn ? 1 : 0;
                        MPLABCommSerialDescriptor.setValue(v, buffer, 12, 0);
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cParityScheme, buffer, 16, 0);
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cCTSValue, buffer, 20, 0);
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cRTSValue, buffer, 24, 0);
                        MPLABCommSerialDescriptor.setValue(sDescriptor.cDTRValue, buffer, 28, 0);
                        // Only the first 32 bytes are passed, covering the eight 4-byte slots at
                        // offsets 0 through 28; the rest of the buffer is not sent.
                        result = cAccessProvider.SetConfigurationDescriptor(cListHandle, cToolIndex, 32, buffer);
                    }
                }
                break;

                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public int WritePipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout) {

        int resultCode = 0;

        if (cDeviceOpened == 1) {
            // Only one write per tool may be outstanding; a second call while the key is present
            // returns -121 without touching the port.
            if (cWritePipeInuse.containsKey(cInUseSelect) == false) {
                cWritePipeInuse.put(cInUseSelect, 1);

                if (completionHandler == null) {
                    // Synchronous write: WritePort's value is returned directly and the busy key
                    // is cleared right after, so the next write can start as soon as this call
                    // returns.
                    resultCode = cAccessProvider.WritePort(cListHandle, cToolIndex, timeout, byteCount, data);
                    cWritePipeInuse.remove(cInUseSelect);
                } else {
                    // Asynchronous write: the method returns 0 while a new thread performs the
                    // write and calls WriteComplete, and only then frees the busy key. A write
                    // issued from inside WriteComplete therefore gets -121.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            int result = 0;
                            int actual = cAccessProvider.WritePort(cListHandle, cToolIndex, timeout, byteCount, data);

                            // A negative port result becomes the reported error with 0 bytes;
                            // otherwise the reported result is 0 and actual is the port's value.
                            if (actual < 0) {
                                result = actual;
                                actual = 0;
                            }
                            completionHandler.WriteComplete(cListHandle, cToolIndex, pipeNumber, result, actual);
                            cWritePipeInuse.remove(cInUseSelect);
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
    public int ReadPipe(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout) {
        int resultCode = 0;
        if (cDeviceOpened == 1) {
            // ReadPipe, ReadPipeEx2, ReadPipeContinuous and ReadPipeAndWait share this one busy
            // key, so any running read blocks the others until it finishes.
            if (cReadPipeInuse.containsKey(cInUseSelect) == false) {
                cReadPipeInuse.put(cInUseSelect, 1);

                if (completionHandler == null) {
                    // Synchronous read: pulls data in chunks of at most 10000 bytes through
                    // tempBuf and appends each chunk to data at dstIndex, so data must hold at
                    // least byteCount bytes; e.g. byteCount 25000 with full reads takes 10000,
                    // 10000, then 5000.
                    int totalBytesRead = 0, bytesRemaining = byteCount, workingTimeout = timeout;
                    byte[] tempBuf = new byte[10000];
                    int dstIndex = 0;
                    boolean keepTrying = true;
                    long t2, tStart = System.currentTimeMillis();

                    while (keepTrying) {
                        int bytesToRead;

                        if (bytesRemaining > 10000) {
                            bytesToRead = 10000;
                        } else {
                            bytesToRead = bytesRemaining;
                        }
                        resultCode = cAccessProvider.ReadPort(cListHandle, cToolIndex, workingTimeout, bytesToRead, tempBuf);

                        // A negative ReadPort code ends the loop and is returned as is, discarding
                        // any count already gathered; a zero-length read falls through to the time
                        // check.
                        if (resultCode >= 0) {
                            if (resultCode > 0) {
                                totalBytesRead += resultCode;
                                System.arraycopy(tempBuf, 0, data, dstIndex, resultCode);
                                dstIndex += resultCode;
                                bytesRemaining -= resultCode;
                            }
                            // With byteCount 0, the first non-negative ReadPort result ends the
                            // loop with the total read so far.
                            if (totalBytesRead < byteCount) {
                                t2 = System.currentTimeMillis() - tStart;
                                // Once the overall timeout has passed with too few bytes, the
                                // partial count is returned, or -150 if nothing arrived; e.g. 300
                                // of 1000 bytes returns 300.
                                if (t2 >= timeout) {
                                    resultCode = (totalBytesRead == 0) ? -150 : totalBytesRead;
                                    keepTrying = false;
                                } else {
                                    workingTimeout -= t2;
                                }
                            } else {
                                // 	enough has been read
                                resultCode = totalBytesRead;
                                keepTrying = false;
                            }
                        } else {
                            keepTrying = false;
                        }
                    }
                    tempBuf = null;
                    cReadPipeInuse.remove(cInUseSelect);
                } else {
                    // Asynchronous ReadPipe makes a single ReadPort call for the full byteCount
                    // straight into data, with no chunking or retry, then reports through
                    // ReadComplete and frees the busy key; the method itself returns 0.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            int l_pipeNumber = pipeNumber;
                            int l_result = 0;
                            int l_timeout = timeout;
                            int l_byteCount = byteCount;
                            byte[] l_data = data;

                            int l_actual = cAccessProvider.ReadPort(cListHandle, cToolIndex, l_timeout, l_byteCount, l_data);

                            if (l_actual < 0) {
                                l_result = l_actual;
                                l_actual = 0;
                            }

                            completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, l_result, l_actual);
                            cReadPipeInuse.remove(cInUseSelect);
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
    public int ReadPipeEx2(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout, int select, int addInfo) {
        int resultCode = 0;

        // select 0 is plain ReadPipe, and 1 and 2 are the variants below; any other value returns
        // -114 without checking the device.
        if (select == 0) {
            resultCode = ReadPipe(pipeNumber, pipeType, byteCount, data, completionHandler, timeout);
        } else if (select == 1) {

            if (cDeviceOpened == 1) {
                if (cReadPipeInuse.containsKey(cInUseSelect) == false) {
                    cReadPipeInuse.put(cInUseSelect, 1);

                    if (completionHandler == null) {
                        // select 1, synchronous: reads directly into data and repeats while
                        // ReadPort returns 0, passing the full timeout each time, until the
                        // timeout has passed and -150 is returned. The first nonzero result, a
                        // count or an error, is returned as is.
                        boolean keepTrying = true;
                        long t1, t2;
                        t1 = System.currentTimeMillis();
                        while (keepTrying) {
                            resultCode = cAccessProvider.ReadPort(cListHandle, cToolIndex, timeout, byteCount, data);
                            if (resultCode == 0) {
                                t2 = System.currentTimeMillis() - t1;
                                if (t2 >= timeout) {
                                    resultCode = -150;
                                    keepTrying = false;
                                }
                            } else {
                                keepTrying = false;
                            }
                        }
                        cReadPipeInuse.remove(cInUseSelect);
                    } else {
                        // select 1 with a handler acts like asynchronous ReadPipe: one read into
                        // data, then ReadComplete, then the busy key is freed.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                int l_pipeNumber = pipeNumber;
                                int l_result = 0;
                                int l_timeout = timeout;
                                int l_byteCount = byteCount;
                                byte[] l_data = data;

                                int l_actual = cAccessProvider.ReadPort(cListHandle, cToolIndex, l_timeout, l_byteCount, l_data);

                                if (l_actual < 0) {
                                    l_result = l_actual;
                                    l_actual = 0;
                                }

                                completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, l_result, l_actual);
                                cReadPipeInuse.remove(cInUseSelect);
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
        } else if (select == 2) {
            if (cDeviceOpened == 1) {
                if (cReadPipeInuse.containsKey(cInUseSelect) == false) {
                    cReadPipeInuse.put(cInUseSelect, 1);

                    if (completionHandler == null) {
                        // select 2, synchronous: the same chunked loop as ReadPipe, but a timeout
                        // with only part of byteCount returns -150 instead of the partial count,
                        // so the caller gets either the full count or a negative code.
                        int totalBytesRead = 0, bytesRemaining = byteCount, workingTimeout = timeout;

                        byte[] tempBuf = new byte[10000];
                        int dstIndex = 0;
                        boolean keepTrying = true;
                        long t2, tStart = System.currentTimeMillis();

                        while (keepTrying) {
                            int bytesToRead;

                            if (bytesRemaining > 10000) {
                                bytesToRead = 10000;
                            } else {
                                bytesToRead = bytesRemaining;
                            }
                            resultCode = cAccessProvider.ReadPort(cListHandle, cToolIndex, workingTimeout, bytesToRead, tempBuf);

                            if (resultCode >= 0) {
                                if (resultCode > 0) {
                                    totalBytesRead += resultCode;
                                    System.arraycopy(tempBuf, 0, data, dstIndex, resultCode);
                                    dstIndex += resultCode;
                                    bytesRemaining -= resultCode;
                                }
                                if (totalBytesRead < byteCount) {
                                    t2 = System.currentTimeMillis() - tStart;
                                    if (t2 >= timeout) {
                                        resultCode = -150;
                                        keepTrying = false;
                                    } else {
                                        workingTimeout -= t2;
                                    }
                                } else {
                                    // 	enough has been read
                                    resultCode = totalBytesRead;
                                    keepTrying = false;
                                }
                            } else {
                                keepTrying = false;
                            }
                        }
                        tempBuf = null;
                        cReadPipeInuse.remove(cInUseSelect);
                    } else {
                        // select 2 with a handler runs the chunked loop on the worker thread, so,
                        // unlike the other asynchronous reads, it keeps reading until byteCount is
                        // reached, the timeout passes, or the port fails.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                int l_pipeNumber = pipeNumber;
                                int l_resultCode = 0;
                                int l_timeout = timeout;
                                int l_byteCount = byteCount;

                                byte[] l_data = data;

                                int l_totalBytesRead = 0, l_bytesRemaining = l_byteCount, l_workingTimeout = l_timeout;

                                byte[] l_tempBuf = new byte[10000];
                                int l_dstIndex = 0;
                                boolean l_keepTrying = true;
                                long l_t2, l_tStart = System.currentTimeMillis();

                                while (l_keepTrying) {
                                    int l_bytesToRead;

                                    if (l_bytesRemaining > 10000) {
                                        l_bytesToRead = 10000;
                                    } else {
                                        l_bytesToRead = l_bytesRemaining;
                                    }
                                    l_resultCode = cAccessProvider.ReadPort(cListHandle, cToolIndex, l_workingTimeout, l_bytesToRead, l_tempBuf);

                                    if (l_resultCode >= 0) {
                                        if (l_resultCode > 0) {
                                            l_totalBytesRead += l_resultCode;
                                            System.arraycopy(l_tempBuf, 0, l_data, l_dstIndex, l_resultCode);
                                            l_dstIndex += l_resultCode;
                                            l_bytesRemaining -= l_resultCode;
                                        }
                                        if (l_totalBytesRead < l_byteCount) {
                                            l_t2 = System.currentTimeMillis() - l_tStart;
                                            if (l_t2 >= l_timeout) {
                                                l_resultCode = -150;
                                                l_keepTrying = false;
                                            } else {
                                                l_workingTimeout -= l_t2;
                                            }
                                        } else {
                                            // 	enough has been read
                                            l_resultCode = l_totalBytesRead;
                                            l_keepTrying = false;
                                        }
                                    } else {
                                        l_keepTrying = false;
                                    }
                                }
                                // Converts the loop outcome to callback form: a non-negative count
                                // becomes actual with result 0, while -150 or a port error stays
                                // as the result with actual 0; e.g. 512 bytes read is reported as
                                // result 0, actual 512.
                                int l_actual = 0;
                                if (l_resultCode >= 0) {
                                    l_actual = l_resultCode;
                                    l_resultCode = 0;
                                }
                                completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipeNumber, l_resultCode, l_actual);
                                cReadPipeInuse.remove(cInUseSelect);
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
        } else {
            resultCode = -114;
        }
        return resultCode;
    }

    @Override
    public int ReadPipeContinuous(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout) {
        int resultCode = 0;
        if (cDeviceOpened == 1) {
            if (cReadPipeInuse.containsKey(cInUseSelect) == false) {
                cReadPipeInuse.put(cInUseSelect, 1);

                if (completionHandler == null) {
                    // Without a handler this is one ReadPort call whose result is returned.
                    resultCode = cAccessProvider.ReadPort(cListHandle, cToolIndex, timeout, byteCount, data);
                    cReadPipeInuse.remove(cInUseSelect);
                } else {
                    // With a handler the thread reads repeatedly into the same data buffer, so the
                    // handler must use the bytes before it returns; the thread stops when ReadPort
                    // fails or ReadComplete returns nonzero.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // let the thread run continuously until a stop is requested or an error occurs

                            int compRes = 0;
                            int result = 0;

                            while ((result == 0) && (compRes == 0)) {
                                int actual = cAccessProvider.ReadPort(cListHandle, cToolIndex, timeout, byteCount, data);
                                // An empty read sleeps 5 ms before retrying so the loop does not
                                // spin; an interrupt during the sleep is ignored.
                                if (actual == 0) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (Exception e) {
                                    }
                                }

                                if (actual < 0) {
                                    result = actual;
                                    actual = 0;
                                }

                                // ReadComplete is called only for data or an error, never for an
                                // empty read; an error is delivered once and then ends the loop.
                                if ((result < 0) || (actual > 0)) {
                                    compRes = completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber, result, actual);
                                }
                            }
                            cReadPipeInuse.remove(cInUseSelect);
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
    public int ReadPipeAndWait(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout, GateSemaphore gateSemaphore) {
        int resultCode = 0;
        if (cDeviceOpened == 1) {
            if (cReadPipeInuse.containsKey(cInUseSelect) == false) {
                cReadPipeInuse.put(cInUseSelect, 1);

                if (completionHandler == null) {
                    resultCode = cAccessProvider.ReadPort(cListHandle, cToolIndex, timeout, byteCount, data);
                    cReadPipeInuse.remove(cInUseSelect);
                } else {
                    // With a handler the thread takes turns with the caller through gateSemaphore:
                    // after each delivered read it calls Release(0), then polls TryAcquire(1)
                    // without sleeping until that succeeds, and only then reads again.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // let the thread run continuously until a stop is requested or an error occurs

                            int compRes = 0;
                            int result = 0;

                            while ((result == 0) && (compRes == 0)) {

                                // This tool's cPipeWaitState entry is reset to 0 at the start of
                                // every pass.
                                cPipeWaitState.put(cInUseSelect, 0);
                                int state = 0;
                                int actual = cAccessProvider.ReadPort(cListHandle, cToolIndex, timeout, byteCount, data);
                                if (actual < 0) {
                                    result = actual;
                                    actual = 0;
                                }

                                if ((result < 0) || (actual > 0)) {
                                    // A nonzero ReadComplete return or a port error skips the gate
                                    // exchange, and the loop then ends.
                                    compRes = completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber, result, actual);
                                    // let the caller know how it went then go into wait for another read pipe
                                    if ((result >= 0) && (compRes == 0)) {
                                        boolean gotit = false;
                                        gateSemaphore.Release(0);
                                        // wait until the gate is handed back
                                        while (gotit == false) {
                                            gotit = gateSemaphore.TryAcquire(1);
                                        }

                                        // A message value of -129 on gate 1 makes the thread send
                                        // one more ReadComplete with result -129 and 0 bytes;
                                        // result is then nonzero, so the loop ends and the busy
                                        // key is freed. Any other value goes on to the next read.
                                        if (gateSemaphore.getMessageValue(1) == -129) {
                                            // send one last read specifying cancelled then exit loop
                                            result = -129;
                                            completionHandler.ReadComplete(cListHandle, cToolIndex, pipeNumber, result, 0);
                                        }
                                    }
                                }
                            }
                            cReadPipeInuse.remove(cInUseSelect);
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

    /**
     * Per-pipe cancellation is not supported; only CancelPipeTransfer reaches the port.
     */
    @Override
    public int CancelWritePipeTransfer(int pipeNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public int CancelReadPipeTransfer(int pipeNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public int CancelReadPipeContinuous(int pipeNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    @Override
    public int CancelPipeTransfer(int pipeAddress) {
        int result;
        if (cDeviceOpened == 1) {
            // A transfer can be cancelled only while this tool's key is present in cPipeInuse;
            // otherwise -118 is returned and the port is not called.
            if (cPipeInuse.get(cInUseSelect) != null) {
                result = cAccessProvider.CancelPortTransfer(cListHandle, cToolIndex);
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

        if (cDeviceOpened == 1) {
            // ReleaseInterface is called with cActiveInterface before closing; in this class it
            // only returns MPLABCOMM_NOT_IMPLEMENTED, and its result is ignored.
            ReleaseInterface(cActiveInterface);
            result = cAccessProvider.CloseDevice(cListHandle, cToolIndex);
            // cDeviceOpened is cleared whatever CloseDevice returns, so a failed close still marks
            // the tool closed and Connect can be called again.
            cDeviceOpened = 0;
        } else {
            result = -109;
        }
        return result;
    }
}
