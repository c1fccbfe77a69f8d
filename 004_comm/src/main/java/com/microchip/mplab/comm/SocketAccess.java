/*
 * Wraps one TCP connection that carries data one way, chosen by cDir: target-to-host objects open
 * and read only the input stream, and host-to-target objects open and write only the output
 * stream. Callers run openSocket, then readSocket or writeSocket, then closeSocket. Results are 0
 * or a byte count on success and negative codes otherwise. cancelReadSocket ends a running read by
 * resetting the shared cReadState.
 */
package com.microchip.mplab.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketAccess {

    /**
     * Values for cDir; a call made against the wrong direction returns a negative code.
     */
    final static int TARGET_TO_HOST = 0;
    final static int HOST_TO_TARGET = 1;

    public String cIPAddress;
    public int cPort;
    public int cDir;
    public Socket cSocket;
    public InputStream cInputStream;
    public OutputStream cOutputStream;
    /**
     * 0 is idle, 1 reading, 2 end of stream seen and 3 timed out; readSocket maps the value left
     * when its loop exits to its return code.
     */
    private int cReadState;

    public SocketAccess(String IPAddress, int Port, int Dir){
        cIPAddress = IPAddress.substring(0);
        cPort = Port;
        cDir = Dir;
        cSocket = null;
        cInputStream = null;
        cOutputStream = null;
        cReadState = 0;
    }

    public int openSocket(){
        return openSocket(5000);
    }

    public int openSocket(int timeout){

        int result = -107;
        long st = System.currentTimeMillis();
        try {
            cSocket = new Socket();
            // This timeout also bounds later blocking reads; pollRead lowers it briefly and then
            // restores it. TCP_NODELAY sends small writes without Nagle buffering.
            cSocket.setSoTimeout(timeout);
            cSocket.setTcpNoDelay(true);
            cSocket.connect(new InetSocketAddress(cIPAddress, cPort), timeout);
            if (cDir == TARGET_TO_HOST) {
                cReadState = 0;
                cInputStream = cSocket.getInputStream();
                cOutputStream = null;
            } else {
                cInputStream = null;
                cOutputStream = cSocket.getOutputStream();
            }
            result = 0;
        } catch (Exception e) {
        }
        return result;
    }

    public int closeSocket() {
        int result = -142;
        try {
            if (cDir == TARGET_TO_HOST) {
                cReadState = 0;
                cInputStream.close();
                cInputStream = null;
            } else {
                cOutputStream.close();
                cOutputStream = null;
            }
            cSocket.close();
            result = 0;
        } catch (Exception e) {
            String tStr = e.toString();
            result = 0;
        }
        return result;
    }

    public int readSocket(byte[] dstBuf,int cnt,int msTimeout) {
        int result = -109;
        int act;

        if (cDir == TARGET_TO_HOST) {
            try {
                long st = System.currentTimeMillis();
                int total = 0;
                int req = cnt;
                cReadState = 1;
                act = 0;
                // Gathers up to cnt bytes, storing each chunk at offset total. For example, with
                // cnt 64 and msTimeout 100, having 40 bytes after 100 ms ends in state 3 and
                // returns -150 rather than the partial count.
                do {
                    result = cInputStream.available();
                    if (result > 0) {
                        act = cInputStream.read(dstBuf, total, req);
                    } else {
                        // available() stays 0 at end of stream, so a short read detects it.
                        act = pollRead(dstBuf, total, req);
                    }
                    // -1 means the peer closed the stream; the read then returns -183 even if some
                    // bytes were already stored.
                    if (act == -1) {
                        cReadState = 2;
                    } else {
                        total += act;
                        req -= act;
                    }
                    long et = System.currentTimeMillis();
                    if ( ((et - st) >= msTimeout) && (total < cnt) ) {
                        cReadState = 3;
                    }
                    Thread.yield();
                } while ((total < cnt) && (cReadState == 1));
                if (cReadState == 1) {
                    result = total;
                } else if (cReadState == 2) {
                    result = -183;
                } else if (cReadState == 3) {
                    result = -150;
                } else {
                    result = -129;
                }
                cReadState = 0;
            } catch (Exception e) {
                result = -113;
            }
        } else {
            result = -114;
        }

        return result;
    }
    
    /**
     * Reads with the shortest socket timeout. Returns 0 if no data came, -1 at end of stream.
     */
    private int pollRead(byte[] dstBuf, int off, int len) throws IOException {
        // Saves the configured timeout so the finally block restores it for later reads, even when
        // the 1 ms read throws.
        int soTimeout = cSocket.getSoTimeout();
        cSocket.setSoTimeout(1);
        try {
            return cInputStream.read(dstBuf, off, len);
        } catch (SocketTimeoutException e) {
            return 0;
        } finally {
            cSocket.setSoTimeout(soTimeout);
        }
    }

    public int cancelReadSocket() {
        // Only has an effect while readSocket is looping; that loop sees state 0 on its next check
        // and exits.
        if (cReadState == 1) {
            cReadState = 0;
            return -117;
        } else {    // not currently reading
            return -118;
        }
    }

    public int writeSocket(byte[] srcBuf,int cnt) {

        int result;

        if (null == srcBuf) {
            return -166;
        }
        if (cDir == HOST_TO_TARGET) {
            try {
                // Writes cnt bytes from index 0 and flushes, so the result is cnt or -142, never a
                // partial count.
                cOutputStream.write(srcBuf, 0, cnt);
                cOutputStream.flush();
                result = cnt;
            } catch (IOException e) {
                result = -142;
            }
        } else {
            result = -114;
        }

        return result;
    }
    
    
}
