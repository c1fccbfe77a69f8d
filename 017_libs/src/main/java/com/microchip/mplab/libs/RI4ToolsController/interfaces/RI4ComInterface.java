package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

/**
 * Byte channels to the tool; each ComChannel is a separate stream.
 */
public interface RI4ComInterface {
    public enum ComChannel {
        data, side, streaming, runtime;
    }

    /**
     *
     * @param Channel
     * @param Buf
     * @param Len
     * @return
     * @throws RI4ControllerException
     */
    public boolean Send(ComChannel Channel, byte[] Buf, int Len) throws RI4ControllerException;

    /**
     * @param Channel
     * @param Buf
     * @param Len
     * @return
     * @throws RI4ControllerException
     */
    public int Receive(ComChannel Channel, byte[] Buf, int Len) throws RI4ControllerException;

    /**
     *
     * @param Channel
     * @param Buf
     * @param Offset
     * @param Len
     * @return
     * @throws RI4ControllerException
     */
    public boolean Send(ComChannel Channel, byte[] Buf, int Offset, int Len) throws RI4ControllerException;

    /**
     * @param Channel
     * @param Buf
     * @param Offset
     * @param Len
     * @return
     * @throws RI4ControllerException
     */
    public int Receive(ComChannel Channel, byte[] Buf, int Offset, int Len) throws RI4ControllerException;
    
    /**
     * @param Channel
     * @param Buffer - Buffer in which received bytes should be stored in
     * @param Len - length of input buffer
     * @param completion - End of receive function.
     * @return
     * @throws RI4ControllerException 
     */
    public boolean NonBlockingReceive(ComChannel Channel, byte[] Buffer, int Len, MPLABCommCompletionInterface completion)throws RI4ControllerException;
    /**
     * Keeps receiving into Buffer until CancelContinuousReceive is called for the same channel.
     */
    public boolean NonBlockingContinuousReceive(ComChannel Channel, byte[] Buffer, int Len, MPLABCommCompletionInterface completion)throws RI4ControllerException;
    public void CancelContinuousReceive(ComChannel Channel)throws RI4ControllerException;
    /**
     * Aborts transmission on the channel.
     * @param Channel
     * @throws RI4ControllerException
     */
    public  boolean AbortTx(ComChannel Channel) throws RI4ControllerException;
    
    /**
     * The default has no custom provider and returns null.
     */
    default Object getCustomComProvider()throws RI4ControllerException{
	    return null;
    }
}
