/*
 * Groups a register trace request: the resource (the simulator by default), the list of variables
 * to trace, and a RegisterTraceEntry that receives results. The list and the entry are shared by
 * reference with callers.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import java.util.ArrayList;
import java.util.List;

public class RegisterTraceRequest {
    private StreamingDataEnums.eSDResource cResource;
    private List<RegisterTraceMemObject> registerTraceVariables;
    private RegisterTraceEntry entry;

    public RegisterTraceRequest() {
        cResource = StreamingDataEnums.eSDResource.SD_RESOURCE_SIMULATOR;
        registerTraceVariables = new ArrayList<>();
        entry = new RegisterTraceEntry();
    }

    public void setResource(StreamingDataEnums.eSDResource resource) {
        cResource = resource;
    }

    public StreamingDataEnums.eSDResource getResource() {
        return(cResource);
    }

    /**
     * Keeps the caller's list itself, so later add and remove calls act on it. An unmodifiable
     * list would make them throw.
     */
    public void setRegisterTraceVariables(List<RegisterTraceMemObject> variables) {
        registerTraceVariables = variables;
    }

    public void addRegisterTraceVariable(RegisterTraceMemObject variable) {
        registerTraceVariables.add(variable);
    }

    public void removeRegisterTraceVariable(RegisterTraceMemObject variable) {
        // RegisterTraceMemObject does not override equals, so only that same instance is removed.
        registerTraceVariables.remove(variable);
    }

    public RegisterTraceEntry getEntry() {return entry;}

    public void setEntry(RegisterTraceEntry entry) {this.entry = entry;}

    public List<RegisterTraceMemObject> getRegisterTraceVariables() {return registerTraceVariables;}
}
