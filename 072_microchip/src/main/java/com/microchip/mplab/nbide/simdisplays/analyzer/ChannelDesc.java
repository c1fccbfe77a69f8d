/*
 * Describes one analyzer channel (an analog pin, a digital pin or a bus of digital pins) and reads
 * that channel's value out of an AnalyzerEntry, picking the read by type. toString writes the
 * channel as "TYPE = { name }" or "BUS = { name [ pin pin ] }", and fromString parses that form
 * back into a new ChannelDesc. The XYPlot subplot is only stored here for callers to set and
 * fetch.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

import com.microchip.mplab.mdbcore.common.streamingdata.AnalyzerEntry;

import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;

public class ChannelDesc {
    public enum Type {
        ANALOG_PIN, DIGITAL_PIN, BUS
    };
    private Type type = Type.DIGITAL_PIN;
    private String name = null;
    private ArrayList<String> busDesc = null;
    private XYPlot subplot = null;
    
    public ChannelDesc(String name, Type type, ArrayList<String> busDesc) {
        this.name = name;
        this.busDesc  = busDesc;
        // A non-null pin list always makes the channel a BUS, whatever type was passed in.
        if(busDesc != null)
            this.type = Type.BUS;
        else
            this.type = type;
    }
    
    public Type getType(){
        return type;
    }
    
    public String getName(){
        return name;
    }
    
    public ArrayList<String> getBusDesc(){
        return busDesc;
    }
    
    public void changeBusDesc(ArrayList<String> busDesc){
        this.busDesc = busDesc;
    }
    
    public XYPlot getSubplot(){
        return subplot;
    }
    
    public void setSubplot(XYPlot subplot){
        this.subplot = subplot;
    }
    
    /**
     * Matches on name and type only, so two buses with different pin lists still count as the
     * same.
     */
    public boolean isSame(ChannelDesc desc){
        return name.equals(desc.getName()) && type.equals(desc.getType());
    }
    
    /**
     * Pin 0 of the list is the lowest bit: for pins [A, B] with A=1 and B=0, the loop adds B (0),
     * shifts to 0, then adds A, giving 1. An empty list returns 0.
     */
    public int getBusValue(AnalyzerEntry entry) {
        int size = busDesc.size();
        int val = 0;
        for(int i = size - 1; i >= 0; i--) {
            String pinName = busDesc.get(i);
            val = val + entry.getDigitalPin(pinName).getValue();
            // Skipping the shift after the last pin keeps the lowest bit from being doubled.
            if(i != 0) val = val << 1;
        }
        return val;
    }
    
    public double getChannelValue(AnalyzerEntry entry) {
        switch (getType()) {
            case BUS:
                return getBusValue(entry);
            case ANALOG_PIN:
                return entry.getAnalogPin(name);
            case DIGITAL_PIN:
                default:
                return entry.getDigitalPin(name).getValue();
        }
    }
    
    @Override
    public String toString() {
        String result = type.toString() + " = { " + name;
        switch(type) {      
            case BUS:
                result += " [ ";
                for(String busElement : busDesc) {
                    result += busElement;
                    result += " ";
                }
                result += "] } ";
            break;
            default:
                result += " } ";
        }
        return result;
    }
    
    public static ChannelDesc fromString(String line) {
        String s = line.trim();
        if(s.startsWith(Type.ANALOG_PIN.toString())){
            String name = s.substring(s.indexOf('{')+1,s.indexOf('}')).trim();
            // Rewrites a trailing P or N after a C…IN… pattern to + or -, so "C1IN1P" becomes
            // "C1IN1+".
            String pinName = name.replaceAll("(C.*IN.*)P","$1+").replaceAll("(C.*IN.*)N", "$1-");
            return new ChannelDesc(pinName,Type.ANALOG_PIN,null);
        } else if(s.startsWith(Type.DIGITAL_PIN.toString())) {
            String name = s.substring(s.indexOf('{')+1,s.indexOf('}')).trim();
            String pinName = name.replaceAll("(C.*IN.*)P","$1+").replaceAll("(C.*IN.*)N", "$1-");
            return new ChannelDesc(pinName,Type.DIGITAL_PIN,null);
        } else if(s.startsWith(Type.BUS.toString())) {
            // For a bus, the name ends at '[' rather than '}', and the pins are the
            // space-separated words between '[' and ']'.
            String name = s.substring(s.indexOf('{')+1,s.indexOf('[')).trim();
            String busElements = s.substring(s.indexOf('[')+1, s.indexOf(']')).trim();
            String[] elements = busElements.split(" ");
            ArrayList<String> elementsList = new ArrayList<String>();
            for(int i = 0; i < elements.length; i++) {
                if(elements[i].equals("]"))
                    break;
                String pinName = elements[i].replaceAll("(C.*IN.*)P","$1+").replaceAll("(C.*IN.*)N", "$1-");
                elementsList.add(pinName);
            }
            return new ChannelDesc(name,Type.BUS,elementsList);
        }
        // Any line that starts with none of the three type names gives null.
        return null;
    }
}
