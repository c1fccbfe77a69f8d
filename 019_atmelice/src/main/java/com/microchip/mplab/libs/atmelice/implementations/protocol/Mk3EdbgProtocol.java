/*
 * Uses the EDBG handler, id 32, to read and set the target supply voltage in millivolts and
 * converts between millivolts and volts. Request 32 reads the voltage and request 33 sets it. The
 * two can-methods check support by looking for those same ids in the list that query(0) returns,
 * and failure codes become Mk3EdbgProtocolException.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;
import com.microchip.mplab.logger.MPLABLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Mk3EdbgProtocol extends Mk3Protocol implements SuppliesVoltage {
    
    public Mk3EdbgProtocol(Mk3Transport transport) {
        // 32 is the EDBG protocol handler
        super((byte) 32, transport);
    }

    public double getTargetVoltage() throws RI4ControllerException {
        // 32: get target voltage request
        final byte[] command = ByteBuffer.allocate(2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 32)
                .put((byte) 0)
                .array(); 
        final byte[] response = execute(command);
        final byte[] millivolts = assertAndPeelDataResponse(response);
        // Reads the first two data bytes as a signed little-endian short and divides by 1000. For
        // example, bytes 0x88 0x13 give 5000 mV, which is 5.0 V. Values above 32767 mV would read
        // as negative, and a reply shorter than two bytes throws BufferUnderflowException.
        final double volts = ByteBuffer.wrap(millivolts)
                .order(ByteOrder.LITTLE_ENDIAN)
                .getShort() / 1000.;
        MPLABLogger.mplog.fine(String.format("Mk3EdbgProtocol.getTargetVoltage: %f", volts));
        return volts;
    }

    public double getTargetSupplyVoltage() throws RI4ControllerException {
        // Returns the same reading as getTargetVoltage.
        return getTargetVoltage();
    }

    @Override
    public void setTargetSupplyVoltage(double aVoltage) throws RI4ControllerException {
        // Multiplying by 1000 and casting to short drops any fraction of a millivolt, so 3.3005 V
        // sends 3300, and volts above 32.767 do not fit in the 16-bit field.
        MPLABLogger.mplog.fine(String.format("Mk3EdbgProtocol.setTargetVoltage: %f", aVoltage));
        // 33: set target voltage request, value in millivolts
        final byte[] command = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 33)
                .put((byte) 0)
                .putShort((short) (aVoltage * 1000))
                .array();
        final byte[] response = execute(command);
        // Success is a plain OK reply; no data comes back.
        assertOkResponse(response);
    }

    public boolean canSetTargetSupplyVoltage() throws RI4ControllerException {
        return supportsFunction((byte) 33);
    }

    public boolean canGetTargetSupplyVoltage() throws RI4ControllerException {
        return supportsFunction((byte) 32);
    }
    
    private boolean supportsFunction(byte aFunctionIdentifier) throws RI4ControllerException {
        // Sends a new query on each call, with no caching. Each returned byte is compared with the
        // requested id, so the result is true as soon as one byte matches and false for an empty
        // list.
        final byte[] functionList = query((byte) 0);
        for (byte function : functionList) {
            if (function == aFunctionIdentifier) return true;
        }
        return false;
    }
    
    @Override
    protected Mk3ProtocolException getException(int failureCode) {
        return new Mk3EdbgProtocolException(failureCode);
    }
}
