/*
 * Adapts the generic tool calls to a set of client socket connections that all go to one address
 * and port. Connect opens between 1 and 32 connections through a client handler and records each
 * successful handle under its pipe index. The write, read and cancel calls look up that handle by
 * pipe number and pass the work to the handler. The shared open flag gates every transfer: calls
 * before Connect or after Disconnect return -109, and a pipe with no handle returns -114. Most
 * other tool operations return the not-implemented constant.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.open.util.GateSemaphore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/***************************************************************
 * <p>Title: MPLABCommSocketTool</p>
 * <p>Description: Socket connections</p>
 ****************************************************************
 */
public class MPLABCommSocketTool extends MPLABCommTool {
    
    private MPLABCommSocketServiceProvider cParent;
    /**
     * Created anew on each successful entry into Connect, so it is null until the first Connect;
     * the transfer methods rely on the open flag to avoid touching it before then.
     */
    private MPLABCommSocketClientHandler cClient;
    
    private String cIpAddress;
    private int cPort;
    /**
     * Clamped in the constructor to 1..32; for example 0 becomes 1 and 40 becomes 32.
     */
    private int cNumberOfSockets;
    
    // pipe number -> socket connection handle
    private Map<Integer, Integer> cConnection;

    public MPLABCommSocketTool(int listHandle, int toolIndex, 
            MPLABCommSocketServiceProvider serviceProvider,
            String ipAddress, int port, int numberOfSockets){
        super( listHandle, toolIndex, serviceProvider);
 
        this.cParent = serviceProvider;
   
        // Dereferences ipAddress, so a null address fails here with a NullPointerException.
        this.cIpAddress = ipAddress.substring(0);
        this.cPort = port;
        this.cNumberOfSockets = numberOfSockets;
        // keep the number of sockets between 1 and 32
        if ( cNumberOfSockets <= 0) cNumberOfSockets = 1;
        else if (cNumberOfSockets > 32) cNumberOfSockets = 32;
        // Keys are loop indices 0..n-1, but only for opens that succeeded, so a failed open leaves
        // a gap at that pipe number.
        cConnection = new HashMap<Integer, Integer>();
    }

    /**
     * Opens the connections only once; a second call while opened returns -105. When at least one
     * open succeeds the return value is the loop count, which is the clamped socket count;
     * otherwise it is the result of the last failed open.
     */
    public int Connect() {
        int result = 0;

        // Guards against opening a second set of sockets over live ones; Disconnect resets the
        // flag so Connect can run again.
        if (cDeviceOpened == 0 ){
            cClient = new MPLABCommSocketClientHandler(cListHandle, cToolIndex);

            int s = 0;
            // open a given number of connections
            for (s=0;s<cNumberOfSockets;s++){
                // Each iteration overwrites result; a negative value is a failed open, and that
                // index gets no map entry.
                result = cClient.openClientSocket(cIpAddress, cPort);
                if (result >= 0){
                    // success, keep the connection handle for this pipe
                    cConnection.put(s,result);
                    cDeviceOpened = 1;
                }
            }
            // With 4 sockets where pipe 2 fails, the map holds pipes 0, 1 and 3 and the result is
            // 4. If every open fails, the flag stays 0 and the last negative code is returned.
            if (cDeviceOpened == 1) result = s;
        }else{
            result = -105;
        }
        return result;
    }

    public int ResetTool() {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    public int ClaimInterface(int interfaceNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    public int ReleaseInterface(int interfaceNumber) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    public int GetClaimedInterface() {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    public Object GetDescriptor(int selection, int subselection, int additionalInfo) {
        // The int constant is autoboxed to an Integer to fit the Object return type.
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    public int GetStatus(int selection) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    public int SetConfiguration(int selection, Object what) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

   public int WritePipe(int pipeNumber, int pipeType, int byteCount, byte[] data,
            MPLABCommCompletionInterface completionHandler, int timeout) {
        int result = 0;

        // check if the device is connected
        if (cDeviceOpened == 1) {
            int socketConnection =0;
            try{
                // A pipe with no entry makes get return null, and unboxing that null throws; the
                // catch turns this into -114.
                socketConnection =cConnection.get(pipeNumber);
            }catch (Exception e){ return -114;}
            // perform the transfer
            result = cClient.writeToClientSocket(socketConnection,
                    byteCount, data, completionHandler, timeout);
        } else {
            // Returned when Connect has not succeeded, or after Disconnect.
            result = -109;
        }
        return result;
    }

   public int ReadPipe(int pipeNumber, int pipeType, int byteCount, byte[] data,
            MPLABCommCompletionInterface completionHandler, int timeout) {
        int result = 0;

        // check if the device is connected
        if (cDeviceOpened == 1) {

            int socketConnection =0;
            try{
                // Same lookup rule as WritePipe: an unmapped pipe gives -114 before the handler is
                // called.
                socketConnection =cConnection.get(pipeNumber);
            }catch (Exception e){ return -114;}

            // perform the transfer
            result = cClient.readFromClientSocket(socketConnection,
                    byteCount,data, completionHandler, timeout);
        } else {
            result = -109;
        }

        return result;
    }

    public int ReadPipeContinuous(int pipeNumber, int pipeType, int byteCount, byte[] data,
            MPLABCommCompletionInterface completionHandler, int timeout) {
        int result = 0;

        // check if the device is connected
        if (cDeviceOpened == 1) {

            int socketConnection =0;
            try{
                // The handle is passed to the handler's continuous read, which takes the same
                // arguments as the single read.
                socketConnection =cConnection.get(pipeNumber);
            }catch (Exception e){ return -114;}
            // perform the transfer

            result = cClient.readFromClientSocketContinous(socketConnection,
                    byteCount,data, completionHandler, timeout);
        } else {
            result = -109;
        }

        return result;
    }

    public int ReadPipeAndWait(int pipeNumber, int pipeType, int byteCount, byte[] data, MPLABCommCompletionInterface completionHandler, int timeout, GateSemaphore gateSemaphore) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }
    
    /**
     * Write, read and continuous-read cancels all share one path, because each pipe maps to a
     * single socket whatever the transfer direction.
     */
    public int CancelWritePipeTransfer(int pipe) {
        return CancelPipeTransfer(pipe);
    }

    public int CancelReadPipeTransfer(int pipe) {
        return CancelPipeTransfer(pipe);
    }

    public int CancelReadPipeContinuous(int pipe) {
        return CancelPipeTransfer(pipe);
    }

    public int CancelPipeTransfer(int pipe) {
        int result = 0;

        // check if the device is connected
        if (cDeviceOpened == 1) {

            int socketConnection =0;
            try{
                socketConnection =cConnection.get(pipe);
            }catch (Exception e){ return -114;}

            // cancel the pending operation
            result = cClient.cancelClientSocketOperation(socketConnection);
        } else {
            result = -109;
        }

        return result;
    }

    public int Disconnect() {
        int result = 0;

        // check if the device is connected
        if (cDeviceOpened == 1) {

            Set<Integer> keys = cConnection.keySet();

            // Only the last close's code survives in result; an exception on one key is swallowed
            // so that the remaining sockets are still closed.
            for (int k : keys){

                try{
                    int socketConnection =cConnection.get(k);

                    // close the connection
                    result = cClient.closeClientSocket(socketConnection);
                }catch (Exception e){ }

            }
            // Clearing the map and the flag together leaves the object ready for a fresh Connect,
            // which builds a new handler.
            cConnection.clear();
            cDeviceOpened = 0;
        } else {
            result = -109;
        }
        return result;
    }

}
