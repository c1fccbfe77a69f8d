/*
 * Holds the data read for one mode instance: a fixed instance name, a package URL that can be set
 * later, and a list of pin patterns kept free of duplicates by pattern string. The list is created
 * lazily on the first add, so getIncludePatterns returns null until a pattern has been added.
 */
package com.microchip.mplab.modules.pcg.core.parsers;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for holding the mapping data of a mode instance: its name, the package URL and the
 * included pin patterns.  A pattern is only added once.
 */
public class ModeXMLData {
    private final String instanceName;
    private URL packageName;
    private ArrayList<PinPattern> includePatterns;

    public ModeXMLData(String instanceName) {
        this.instanceName = instanceName;
    }
    
    /**
     * Adds the pattern unless one with an equal pattern string is already held; the first one
     * added wins and later duplicates are dropped silently.
     */
    public void  addPinPattern(PinPattern pattern) {
        if (this.includePatterns == null) {
            this.includePatterns = new ArrayList<PinPattern>();
        } 
        PinPattern p = this.get(pattern.getPattern());
        if (p == null)
            this.includePatterns.add(pattern);        
    }
    
     public void  addPinPatterns(List<PinPattern> patterns) {
        for (PinPattern p : patterns) {
            addPinPattern(p);
        }
    }   
    
    public List<PinPattern> getIncludePatterns() {
        return this.includePatterns;
    }
    
    public URL getPackageURL() {
        return this.packageName;
    }
    
    public String getInstanceName() {
        return this.instanceName;
    }
    
    public void setPackageURL(URL packageName) {
        this.packageName = packageName;
    }
    
    /**
     * Linear search by pattern string; returns null when no list exists yet or when no entry
     * matches.
     */
    private PinPattern get(String pattern) {
        if (this.includePatterns != null) {
            for(int i=0; i<this.includePatterns.size(); i++) {
                PinPattern p = this.includePatterns.get(i);
                if (p.getPattern().equals(pattern))
                    return p;
            }
        }
        return null;
    }
}
