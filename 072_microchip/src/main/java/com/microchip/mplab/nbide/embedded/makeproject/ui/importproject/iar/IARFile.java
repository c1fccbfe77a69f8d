/*
 * Pairs a file on disk from a converted IAR project with its project Item, the names of
 * configurations that exclude it, and whether the file was absent when it was last set.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an object to hold a file for a project 
 *  being converted, together with its project Item.
 */
public class IARFile implements ConvertedFile{
    private File systemFile;
    private Item projectItem;
    private List<String> excludedConfigurations;
    private boolean missing;
    
    public IARFile(File f, Item projectItem) {        
        this.systemFile = f;
        this.projectItem = projectItem;
        this.excludedConfigurations = new ArrayList<>();
        // Missing is read from the file system only here and in setSystemFile, so a file created
        // or deleted later is not reflected until setSystemFile is called again.
        this.missing = !f.exists();
    }

    public File getSystemFile() {
        return systemFile;
    }

    public void setSystemFile(File f) {
        this.systemFile = f;
        this.missing = !f.exists();
    }

    public Item getProjectItem() {
        return projectItem;
    }
    
    public void setProjectItem(Item projectItem) {
        this.projectItem = projectItem;
    }
    
    public List<String> getExcludedConfigurations() {
        // Returns the internal list itself, so changes made by callers alter this file's
        // exclusions.
        return excludedConfigurations;
    }
    
    public void addExcludedConfiguration(String configurationName) {
        // Names are appended as given, and repeats are kept.
        excludedConfigurations.add(configurationName);
    }

    @Override
    public boolean isMissing() {
        return missing;
    }
    
}
