/*
 * Queries the discovery handler, id 0, through the inherited query. Selectors 0 to 3 return their
 * reply bytes unchanged, and selectors -128 to -126 decode the reply as UTF-8 text. Failure codes
 * are wrapped in Mk3DiscoveryProtocolException through getException.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.io.UnsupportedEncodingException;

public class Mk3DiscoveryProtocol extends Mk3Protocol {
    
    public Mk3DiscoveryProtocol(Mk3Transport transport) {
        // 0 is the discovery protocol handler
        super((byte) 0, transport);
    }
    
    @Override
    protected Mk3ProtocolException getException(int failureCode) {
        return new Mk3DiscoveryProtocolException(failureCode);
    }
    
    public byte[] getCommandHandlers() throws Mk3ProtocolException, RI4ControllerException {
        // Returns the raw reply bytes; this class does not parse them.
        return query((byte) 0);
    }
    
    public byte[] getFamilies() throws Mk3ProtocolException, RI4ControllerException {
        return query((byte) 1);
    }

    public byte[] getFunctions() throws Mk3ProtocolException, RI4ControllerException {
        return query((byte) 2);        
    }

    public byte[] getInterfaces() throws Mk3ProtocolException, RI4ControllerException {
        return query((byte) 3);
    }
    
    public String getToolname() throws Mk3ProtocolException, RI4ControllerException {
        // Every Java platform is required to support UTF-8, so the catch branch that returns an
        // empty string is not reached in practice.
        final byte[] response = query((byte) -128);
        try {
            return new String(response, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            return "";
        }
    }
    
    public String getSerialNumber() throws Mk3ProtocolException, RI4ControllerException {
        // Decodes the whole reply, so any padding bytes the device sends stay in the string.
        final byte[] response = query((byte) -127);
        try {
            return new String(response, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            return "";
        }        
    }
    
    public String getManufacturingDate() throws Mk3ProtocolException, RI4ControllerException {
        final byte[] response = query((byte) -126);
        try {
            return new String(response, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {
            return "";
        }        
    }
    
}
