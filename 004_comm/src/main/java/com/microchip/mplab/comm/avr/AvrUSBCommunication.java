/*
 * Carries packets over a tool's USB pipes. If the tool reports status 0 for query 6 and implements
 * MPLABCommToolInterface2, the constructor takes the endpoint numbers and the packet size from its
 * endpoint list. Otherwise the tool is kept as null, and send and receive return the no-tool code
 * without doing any I/O.
 */
package com.microchip.mplab.comm.avr;

import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.comm.MPLABCommToolInterface2;
import com.microchip.mplab.comm.MPLABCommUSBEndpointInfo;

import java.util.ArrayList;

public class AvrUSBCommunication implements Communication {
    int reqType = 0;
    MPLABCommTool tool;
    /**
     * Defaults, used when the endpoint list holds no endpoint for a direction.
     */
    int cmdWritePort = 1;
    int cmdReadPort = 0x82;
    int cPacketSize = 64;
    int timeout = 5000;

    public AvrUSBCommunication(MPLABCommTool tool, int timeout)  {
        this.timeout = timeout;
        if (tool.GetStatus(6) == 0 && tool instanceof MPLABCommToolInterface2) {
            MPLABCommToolInterface2 toolI2 = (MPLABCommToolInterface2) tool;
            ArrayList<MPLABCommUSBEndpointInfo> epList = toolI2.GetEndpointList();

            // A later endpoint overrides an earlier one of the same direction, and the packet size
            // comes from the last directional endpoint listed.
            for (MPLABCommUSBEndpointInfo usbEP : epList) {
                if (usbEP.cDirection == 0) { // OUT endpoint
                    cmdWritePort = usbEP.cEndpointNumber;
                    cPacketSize = usbEP.cPacketSize;
                } else if (usbEP.cDirection == 1) { // IN endpoint
                    cmdReadPort = usbEP.cEndpointNumber;
                    cPacketSize = usbEP.cPacketSize;
                }
            }
            this.tool = tool;
        } else {
            MPLABCommException.LogInformation("AVR: Tool isn't connected via USB.");
            this.tool = null;
        }
    }

    public int packetSize() {
        return cPacketSize;
    }

    public int send(byte[] data, int count) {
        int res = -0x8e; // no tool

        if (null != tool) {
            // The cast holds because the constructor stores a non-null tool only after the
            // instanceof check passes.
            res = ((MPLABCommToolInterface2) tool).WritePipeEx(this.cmdWritePort, 3, count, data, null, this.timeout, this.cPacketSize, 255);
        }
        return res;
    }

    public int receive(byte[] data, int count) {
        int res = -0x8e; // no tool

        if (null != tool) {
            // Reads at most count bytes into data; the result is passed straight back to the
            // caller, and AvrDapTransport treats a negative value as an error.
            res = ((MPLABCommToolInterface2) tool).ReadPipeEx(this.cmdReadPort, 3, count, data, null, this.timeout, this.cPacketSize, 255);
        }
        return res;
    }
};
