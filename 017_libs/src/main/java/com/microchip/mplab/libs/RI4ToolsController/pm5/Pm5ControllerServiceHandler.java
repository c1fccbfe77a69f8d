/*
 * Relays commands between a socket-based controller service and tool firmware. sendCommand writes
 * the command as JSON, then blocks on a shared lock until the reception thread delivers a reply or
 * an error through receiveString or receiveException. When a reply carries a firmware payload, the
 * payload goes to the firmware and the firmware's answer is sent back as a new command. The loop
 * repeats until a reply without payload supplies the return value. Service errors and any other
 * failure reach the caller as RI4ControllerException.
 */
package com.microchip.mplab.libs.RI4ToolsController.pm5;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.socket.server.client.SocketServerClient;
import com.microchip.mplab.libs.socket.server.client.SocketServiceReceiveCallback;

import java.io.IOException;

public class Pm5ControllerServiceHandler implements SocketServiceReceiveCallback {
    private final Object synchObj = new Object();
    private String serviceResponse;
    private final SocketServerClient ssc;
    private Exception serviceException = null;
    private final ObjectMapper json = new ObjectMapper();
    private final FirmwareCommunications fwCom;
    /**
     * Registers this object for socket callbacks before sendCommand can be used.
     */
    public Pm5ControllerServiceHandler(SocketServerClient client, FirmwareCommunications firmwareComm) throws IOException {
        ssc = client;
        ssc.startReception(this);
        fwCom = firmwareComm;
    }
    public String sendCommand(ControllerServiceCommand command) throws RI4ControllerException {
        String retVal = "";
        try {
            while(true) {
                synchronized(synchObj) {
                    ssc.sendData(json.writeValueAsString(command));
                    // The send happens while the lock is held, and the callbacks must take that
                    // lock to notify. So a reply cannot be delivered before wait releases the
                    // lock, and the wake-up is not lost.
                    synchObj.wait();
                    if(null!=serviceException) throw new RI4ControllerException(RI4EnumExceptions.TODO, serviceException.getLocalizedMessage());
                    ControllerServiceCommandResponse receivedCommand = json.readValue(serviceResponse, ControllerServiceCommandResponse.class);
                    if(!receivedCommand.exception.isEmpty())
                        throw new RI4ControllerException(RI4EnumExceptions.TODO, receivedCommand.exception);
                    // A 4-byte payload with fwResponseCommandId "X" sends those 4 bytes to the
                    // firmware, then sends command "X" carrying the firmware's reply. A null or
                    // empty payload ends the loop.
                    if(null!=receivedCommand.fwPayload && receivedCommand.fwPayload.length>0) {
                        byte[] fwReceivedData = fwCom.sendCommandReceiveResponse(receivedCommand.fwPayload);
                        command = new ControllerServiceCommand();
                        command.commandId = receivedCommand.fwResponseCommandId;
                        command.fwPayload = fwReceivedData;
                        continue;
                    }
                    retVal = receivedCommand.returnValue;
                    break;
                }
            }
        } catch(RI4ControllerException riex) {
            throw riex;
        } catch(Exception ex) {
            throw new RI4ControllerException(RI4EnumExceptions.TODO, ex.getLocalizedMessage());
        }
        return retVal;
    }
    @Override
    public void receiveString(String data) {
        synchronized(synchObj) {
            serviceResponse = data;
            synchObj.notify();
        }
    }
    @Override
    public void receiveException(Exception ex) {
        synchronized(synchObj) {
            serviceException = ex;
            synchObj.notify();
        }
    }
}
