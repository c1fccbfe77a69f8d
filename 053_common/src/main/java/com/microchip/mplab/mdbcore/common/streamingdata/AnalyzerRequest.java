/*
 * Bundles a sampling request: the resource (the simulator by default), digital and analog pin name
 * lists, and an AnalyzerEntry for results. The lists and the entry are handed out by reference, so
 * changes made through the getters or the add/remove methods affect the same objects that
 * consumers see.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import java.util.ArrayList;

public class AnalyzerRequest {
    private StreamingDataEnums.eSDResource cResource;
    private ArrayList<String> digitalPinNames;
    private ArrayList<String> analogPinNames;
    private AnalyzerEntry entry;

    public AnalyzerRequest() {
        cResource = StreamingDataEnums.eSDResource.SD_RESOURCE_SIMULATOR;
        digitalPinNames = new ArrayList<>();
        analogPinNames = new ArrayList<>();
        entry = new AnalyzerEntry();
    }

    public void setResource(StreamingDataEnums.eSDResource resource) {
        cResource = resource;
    }

    public StreamingDataEnums.eSDResource getResource() {
        return(cResource);
    }

    /**
     * Keeps the caller's list itself, so later add and remove calls change that list. A null
     * argument would make those calls throw.
     */
    public void setDigitalPins(ArrayList<String> pinNames) {
        digitalPinNames = pinNames;
    }

    public void setAnalogPins(ArrayList<String> pinNames) {
        analogPinNames = pinNames;
    }

    public void addDigitalPin(String pinName) {
        digitalPinNames.add(pinName);
    }

    public void removeDigitalPin(String pinName) {
        // ArrayList.remove(Object) drops only the first matching name, so a pin added twice needs
        // two removals.
        digitalPinNames.remove(pinName);
    }

    public void addAnalogPin(String pinName) {
        analogPinNames.add(pinName);
    }

    public void removeAnalogPin(String pinName) {
        analogPinNames.remove(pinName);
    }

    public AnalyzerEntry getEntry() {return entry;}

    public void setEntry(AnalyzerEntry entry) {this.entry = entry;}

    public ArrayList<String> getDigitalPinNames() {return digitalPinNames;}

    public ArrayList<String> getAnalogPinNames() {return analogPinNames;}
}
