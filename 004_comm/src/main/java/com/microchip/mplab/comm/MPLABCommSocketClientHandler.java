/*
 * Opens TCP client connections, hands each one out as a small pipe number, and then reads from or
 * writes to them either on the calling thread or on a new thread for each call that reports
 * through MPLABCommCompletionInterface. Reads, writes and close return -114 for a pipe that is not
 * in cActiveSocketList. A read or write claims its pipe in cPipeInuse before it touches the
 * streams and releases the pipe when it is done, after any completion callback. Other callers get
 * -121 while the pipe is claimed. A cancel request is only a flag, and an operation checks it
 * after its transfer.
 */
package com.microchip.mplab.comm;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Manages up to MAX_CONNECTIONS client sockets keyed by a small "pipe" number. cPipeInuse allows
 * one read or write per pipe at a time, and cPipeCancelRequested marks pipes whose current or next
 * operation should report -129. The maps are ConcurrentHashMaps shared with worker threads, and a
 * pipe is claimed atomically with putIfAbsent.
 */
public class MPLABCommSocketClientHandler {
    
    /**
     * Limits how many connections can be open and also keeps pipe numbers in the range 0 through
     * 15.
     */
    private static final int MAX_CONNECTIONS = 16;
    /**
     * Passed unchanged to every ReadComplete and WriteComplete call so the handler can tell which
     * provider instance reported.
     */
    private int cListHandle;
    private int cToolIndex;
    /**
     * Hold the address and port of the most recent openClientSocket call, and each open overwrites
     * them, so with several pipes open they describe only the last one.
     */
    private String cIpAddress;
    private int cPort;
    /**
     * Maps a pipe number to its socket and streams, and its size is what openClientSocket compares
     * against MAX_CONNECTIONS.
     */
    private Map<Integer, MPLABCommSocketInformation> cActiveSocketList;
    private int cCancel;
    private MPLABCommCompletionInterface cCompletionHandler;
    /**
     * The presence of a key marks the pipe busy, not its value, and the value stored is always 1.
     */
    private Map<Integer, Integer> cPipeInuse;
    /**
     * Holds 1 for a pipe whose cancel has been requested but not yet picked up, and the operation
     * that picks it up removes the key.
     */
    private Map<Integer, Integer> cPipeCancelRequested;
    /**
     * Most recent worker thread started for each pipe, so closeClientSocket can tell when it is
     * being called from inside that pipe's own completion callback.
     */
    private Map<Integer, Thread> cPipeWorker;
    
    /** This is the class constructor
     * 
     * @param listHandle
     *      This is the list handle passed back to completion handlers to
     *      identify this communications provider instance.
     * 
     * @param toolIndex
     *      This is the Communications Provider specific value used to be able to 
     *      distinguish between multiple instances of this provider type.  It is
     *      passed back to completion handlers.
     */
    public MPLABCommSocketClientHandler(int listHandle, int toolIndex) {
        this.cListHandle = listHandle;        
        this.cToolIndex = toolIndex;        
        this.cIpAddress = null;        
        // Default port until openClientSocket sets the real one.
        this.cPort = 8000;        
        this.cActiveSocketList = new ConcurrentHashMap<>();        
        this.cCancel = 0;        
        this.cCompletionHandler = null; 
        this.cPipeInuse = new ConcurrentHashMap<>();
        this.cPipeCancelRequested = new ConcurrentHashMap<>();        
        this.cPipeWorker = new ConcurrentHashMap<>();
    }
    
    /** This method is used to open a client socket
     * 
     * @param ipAddress This is the IP address of the server to connect to
     * @param port This is the port that the server is listening on
     * @return Returns the pipe that identifies the new connection, otherwise a
     *         negative value indicating the reason for the failure
     */
    public int openClientSocket(String ipAddress, int port)
    {
        int result = 0;
        int i = 0;
        
        // Refuses with -146 once 16 pipes are open, before any connection is attempted.
        if (cActiveSocketList.size() >= MAX_CONNECTIONS) {
            return -146;
        }
        this.cIpAddress = ipAddress;
        this.cPort = port;
        try {
            // Connects before a slot is chosen, so an unknown host or a refused connection lands
            // in the catch and returns -142.
            Socket s = new Socket(InetAddress.getByName(ipAddress), cPort);
            // Takes the lowest free pipe number, so with pipes 0 and 2 open the new connection
            // gets 1.
            for(i = 0; i < MAX_CONNECTIONS; i++) {
                if (!cActiveSocketList.containsKey(i)) {
                    MPLABCommSocketInformation si = new MPLABCommSocketInformation();
                    si.cSocket = s;
                    si.cInputStream = s.getInputStream();
                    si.cOutputStream = s.getOutputStream();
                    cActiveSocketList.put(i, si);
                    result = i;
                    break;
                }
            }
        } catch (Exception ex) {
            result = -142;
        }
        return result;
    }
    
    /** This method is used to close a client socket
     * 
     * @param pipe This is the associated client that is being closed
     * @return  Returns value >= 0 if successful, otherwise a negative indicating
     *          the reason for the failure
     */
    public int closeClientSocket(int pipe)
    {
        if (!cActiveSocketList.containsKey(pipe)) {
            return -114;
        }
        int result = 0;
        Socket as = cActiveSocketList.get(pipe).cSocket;
        try {
            as.close();
            // Closing the socket makes a blocked read or write on this pipe fail, and the loop
            // waits for that operation to clear its in-use mark, unless called from that pipe's own
            // worker thread. Only then is the pipe removed.
            while (cPipeInuse.containsKey(pipe) && cPipeWorker.get(pipe) != Thread.currentThread()) {
                Thread.yield();
            }
            // The pipe number becomes free for openClientSocket only here, and a close that throws
            // leaves it listed.
            cActiveSocketList.remove(pipe);
        } catch (Exception e) {
            result = -142;
        }
        
        return result;
    }
    
    public int readFromClientSocket(int pipe, int count, byte[] dstData, MPLABCommCompletionInterface completionHandler, int timeout )
    {
        int result = 0;
        
        if (!cActiveSocketList.containsKey(pipe)) {
            return -114;
        }
        
        // Atomic claim: only one caller gets null back, and the others fall through to -121.
        if (cPipeInuse.putIfAbsent(pipe, 1) == null) {
            
            // No handler means a blocking call whose return value is the byte count or an error
            // code, while with a handler the work moves to a new thread and this method returns 0
            // at once.
            if (completionHandler == null) {
                InputStream inputStream = cActiveSocketList.get(pipe).cInputStream;
                try {
                    // Socket timeouts are in milliseconds, and a negative timeout makes
                    // setSoTimeout throw, which nulls the stream and gives -151.
                    if ( timeout > 0  )
                        cActiveSocketList.get(pipe).cSocket.setSoTimeout(timeout);
                    else    // for zero return immediately timeout, set to 10mS
                        cActiveSocketList.get(pipe).cSocket.setSoTimeout(10);
                    
                 } catch (Exception e) { inputStream = null; }
                
                if(inputStream != null) {
                    int act = 0;
                    int total = 0;
                    int remainder = count;
                    try {
                        // A zero timeout is a poll that returns whatever one read gets, possibly
                        // fewer than count bytes, or 0 when nothing arrives within the 10 ms
                        // limit.
                        if (timeout == 0 ) {
                            if(inputStream.available() > 0 ) {
                                act = inputStream.read(dstData, 0, count);
                                if (act >= 0) {
                                    result = act;
                                } else {
                                    result = -113;
                                }
                            } else {
                                // Nothing is buffered, so a single read waits up to 10 ms: a
                                // timeout is caught by the inner catch and leaves result at 0,
                                // while a peer that closed makes read return -1 and gives -152.
                                result = 0;
                                try {
                                    act = inputStream.read(dstData, 0, count);
                                    if (act >= 0) {
                                        result = act;
                                    } else {
                                        result = -152;
                                    }
                                 } catch (SocketTimeoutException e2) {
                                }
                            }
                        } else {
                            // A positive timeout keeps reading until count bytes are in dstData or
                            // a read returns -1, so with count 10 and a peer that sends 4 and then
                            // closes, the call returns 4. The timeout applies to each read, not
                            // the whole call, and a timeout partway through returns -150 and drops
                            // the partial total.
                            boolean reading = true;
                            while(reading && remainder > 0) {
                                act = inputStream.read(dstData, total, remainder);
                                if(act > 0) {
                                    total += act;
                                    remainder -= act;
                                } else {
                                    reading = false;
                                }
                            }
                            result = total;
                        }
                    } catch (SocketTimeoutException e1) {
                        result = -150;
                        if (timeout == 0 )
                            result = 0;
                    } catch (Exception e) {
                        result = -113;
                    }
                    // The cancel check runs after the transfer, so a cancelled read still fills
                    // dstData but returns -129 instead of the count.
                    Integer cr;
                    if((cr = cPipeCancelRequested.get(pipe)) != null) {
                        if(cr != 0) {
                            result = -129;
                            cPipeCancelRequested.remove(pipe);
                        }
                    }
                } else {
                    result = -151;
                }
                // Released only once the result is final, so a second caller cannot start on this
                // pipe while this one still uses the stream.
                cPipeInuse.remove(pipe);
            } else {
                // Async path: the worker reads until count bytes are in or the stream ends, then
                // calls ReadComplete with the status in result and the bytes actually read in
                // total.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int result = 0;
                        
                        int l_pipe = pipe;
                        cPipeWorker.put(l_pipe, Thread.currentThread());
                        int l_count = count;
                        byte[] l_dstData = dstData;
                        MPLABCommCompletionInterface l_completionHandler = completionHandler;
                        int l_timeout = timeout;
                        
                        int act = 0;
                        int total = 0;
                        InputStream inputStream = cActiveSocketList.get(pipe).cInputStream;
                        try {
                            // Unlike the synchronous path, a timeout of 0 is passed straight
                            // through, and that makes each read wait with no limit.
                            cActiveSocketList.get(pipe).cSocket.setSoTimeout(timeout);
                        } catch (Exception e) { inputStream = null; }

                        if(inputStream != null) {
                            int remainder = l_count;
                            try {
                                boolean reading = true;
                                while(reading && remainder > 0) {
                                    act = inputStream.read(l_dstData, total, remainder);
                                    if(act > 0) {
                                        total += act;
                                        remainder -= act;
                                    } else {
                                        reading = false;
                                    }
                                }
                            } catch (SocketTimeoutException e) {
                                // On a timeout or error, total still holds the bytes already
                                // copied, and ReadComplete receives it together with the negative
                                // result.
                                result = -150;
                            } catch (Exception e) {
                                result = -113;
                            }
                        } else {
                            result = -151;
                        }
                        Integer cr;
                        if((cr = cPipeCancelRequested.get(l_pipe)) != null) {
                            if(cr != 0) {
                                result = -129;
                                cPipeCancelRequested.remove(l_pipe);
                            }
                        }
                        // The callback runs before cPipeInuse is cleared, so a read or write
                        // started from inside the callback gets -121. A closeClientSocket call
                        // from inside it still returns, because cPipeWorker names this thread.
                        l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipe, result, total);
                        cPipeInuse.remove(pipe);
                        return;
                    }
                });
                t.start();
            }
        } else {
            result = -121;
        }
        return result;
    }

    
    /**
     * Starts a worker that reads repeatedly into the start of dstData and reports each chunk
     * through ReadComplete, so each callback's data overwrites the previous chunk. The call
     * returns 0 at once.
     */
    public int readFromClientSocketContinous(int pipe, int count, byte[] dstData, MPLABCommCompletionInterface completionHandler, int timeout )
    {
        int result = 0;
        
        if (!cActiveSocketList.containsKey(pipe)) {
            return -114;
        }
        
        if (completionHandler == null) {
            return -114;
        }
        
        if (cPipeInuse.putIfAbsent(pipe, 1) == null) {
            
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    int result = 0;

                    int l_pipe = pipe;
                    cPipeWorker.put(l_pipe, Thread.currentThread());
                    int l_count = count;
                    byte[] l_dstData = dstData;
                    MPLABCommCompletionInterface l_completionHandler = completionHandler;
                    int l_timeout = timeout;

                    int total = 0;
                    InputStream inputStream = cActiveSocketList.get(pipe).cInputStream;
                    try {
                        cActiveSocketList.get(pipe).cSocket.setSoTimeout(timeout);
                    } catch (Exception e) { inputStream = null; }

                    if(inputStream != null) {
                        int act = 0;
                        int compRes = 0;
                        // Loops until an error or a cancel sets result negative or the handler
                        // returns non-zero from ReadComplete, and a handler that returns 0 keeps
                        // the stream running.
                        while(result == 0 && compRes == 0) {
                            act = 0;
                            try {
                                // A timeout leaves act at 0, which only triggers the 1 ms pause
                                // and the cancel check, so a timeout is never reported here.
                                act = inputStream.read(l_dstData, 0, l_count);
                            } catch (SocketTimeoutException e2) {
                            } catch (Exception e3) {
                                result = -113;
                            }
                            if(act == 0) {
                                try {Thread.sleep(1);} catch (Exception e) {}
                                Integer cr;
                                if ((cr = cPipeCancelRequested.get(l_pipe)) != null) {
                                    if(cr != 0) {
                                        result = -129;
                                        cPipeCancelRequested.remove(l_pipe);
                                    }
                                }
                            }
                            // End of stream gives -152, and the callback then gets -1 as its byte
                            // count.
                            if(act == -1) {
                                result = -152;
                            }
                            // Callbacks fire only for data or a failure: for example, 3 bytes
                            // arriving calls ReadComplete with result 0 and count 3, and the loop
                            // continues if it returns 0.
                            if(result < 0 || act > 0) {
                                compRes = l_completionHandler.ReadComplete(cListHandle, cToolIndex, l_pipe, result, act);
                            }
                        }                        
                    } else {
                        result = -151;
                    }
                    
                    cPipeInuse.remove(pipe);
                        
                    return;
                }
            });
            t.start();
        } else {
            result = -121;
        }
        return result;
    }
    
    public int writeToClientSocket(int pipe, int count, byte[] srcData, MPLABCommCompletionInterface completionHandler, int timeout )
    {
        int result = 0;
        
        if (!cActiveSocketList.containsKey(pipe)) {
            return -114;
        }
        
        if (cPipeInuse.putIfAbsent(pipe, 1) == null) {
                    
            // A synchronous write blocks until the bytes are written and flushed and then returns
            // count, and the timeout argument is not applied to writes.
            if (completionHandler == null) {
                OutputStream outputStream = cActiveSocketList.get(pipe).cOutputStream;
                if(outputStream != null) {
                    try {
                        outputStream.write(srcData, 0, count);
                        outputStream.flush();
                        result = count;
                    } catch (Exception e) {
                        result = -112;
                    }
                    // As with reads, a pending cancel replaces even a successful result with -129
                    // after the data has been sent.
                    Integer cr;
                    if((cr = cPipeCancelRequested.get(pipe)) != null) {
                        if(cr != 0) {
                            result = -129;
                            cPipeCancelRequested.remove(pipe);
                        }
                    }
                } else {
                    result = -151;
                }
                cPipeInuse.remove(pipe);
            } else {
                // The worker writes and flushes, then passes the status and l_count to
                // WriteComplete before releasing the pipe, and it reports l_count even when the
                // write failed.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int result = 0;
                        
                        int l_pipe = pipe;
                        cPipeWorker.put(l_pipe, Thread.currentThread());
                        int l_count = count;
                        byte[] l_srcData = srcData;
                        MPLABCommCompletionInterface l_completionHandler = completionHandler;
                        int l_timeout = timeout;
                        
                        int total = 0;
                        OutputStream outputStream = cActiveSocketList.get(pipe).cOutputStream;

                        if(outputStream != null) {
                            try {
                                outputStream.write(l_srcData, 0, l_count);
                                outputStream.flush();
                                result = l_count;
                            } catch (Exception e) {
                                result = -112;
                            }
                        } else {
                            result = -151;
                        }
                        Integer cr;
                        if((cr = cPipeCancelRequested.get(l_pipe)) != null) {
                            if(cr != 0) {
                                result = -129;
                                cPipeCancelRequested.remove(l_pipe);
                            }
                        }
                        l_completionHandler.WriteComplete(cListHandle, cToolIndex, l_pipe, result, l_count);
                        cPipeInuse.remove(pipe);
                        return;
                    }
                });
                t.start();
            }
        } else {
            result = -121;
        }
        return result;
    }
    
    /**
     * Only records the request: it returns -117 when it newly sets the flag and -149 if one is
     * already pending. The pipe is not checked, so the flag is picked up by whichever operation on
     * that pipe next finishes.
     */
    public int cancelClientSocketOperation(int pipe )
    {
        int result = -117;
        if (cPipeCancelRequested.putIfAbsent(pipe, 1) == null) {
        } else {
            result = -149;
        }
        return result;
    }


}
