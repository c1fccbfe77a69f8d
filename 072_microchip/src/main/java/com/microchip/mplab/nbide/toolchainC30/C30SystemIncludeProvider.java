/*
 * Computes the system include directories for a C30 project by anchoring a family-specific list of
 * relative paths at the folder of the toolchain's first tool. getIncludes resolves the toolchain,
 * the tool, the executable path, its directory, the device and the family in turn. At the first
 * missing piece it logs and returns an empty list. The family, refined by substrings of the device
 * name, picks one of the six static lists, and each entry is prefixed with the executable's
 * directory.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;
import org.openide.util.Exceptions;

public class C30SystemIncludeProvider implements IncludeProvider{
   
    /**
     * Shared IDE logger used for each early-exit message in getIncludes.
     */
    private static final Logger logger = MPLABLogger.mplog;

    /**
     * Each list is an anonymous ArrayList subclass filled in its instance initializer. getIncludes
     * only reads these shared lists and returns its own new list.
     */
    public static final List<String> C30_SYSTEM_INCLUDES = new ArrayList<String>() 
    {
        {
            // Entries are relative to the executable's folder, so each first steps up one level
            // before entering include or support.
            add("../include");                            // NOI18N
            add("../support/generic/h");                  // NOI18N
            add("../support/dsPIC30F/h");                 // NOI18N
            add("../support/peripheral_30F_24H_33F");     // NOI18N 
        }
    };    
    public static final List<String> C33F_SYSTEM_INCLUDES = new ArrayList<String>() 
    {
        {
            add("../include");                            // NOI18N
            add("../support/generic/h");                  // NOI18N
            add("../support/dsPIC33F/h");                 // NOI18N
            add("../support/peripheral_30F_24H_33F");     // NOI18N 
        }
    }; 
    public static final List<String> C33E_SYSTEM_INCLUDES = new ArrayList<String>() 
    {
        {
            add("../include");                            // NOI18N
            add("../support/generic/h");                  // NOI18N
            add("../support/dsPIC33E/h");                 // NOI18N
            add("../support/peripheral_30F_24H_33F");     // NOI18N 
        }
    };     
    public static final List<String> C24F_SYSTEM_INCLUDES = new ArrayList<String>() 
    {
        {
            add("../include");                            // NOI18N
            add("../support/generic/h");                  // NOI18N
            add("../support/PIC24F/h");                   // NOI18N
            // The PIC24F list uses peripheral_24F, while PIC24H shares peripheral_30F_24H_33F with
            // the dsPIC lists.
            add("../support/peripheral_24F");             // NOI18N
        }
    };  
    public static final List<String> C24H_SYSTEM_INCLUDES = new ArrayList<String>() 
    {
        {
            add("../include");                            // NOI18N
            add("../support/generic/h");                  // NOI18N
            add("../support/PIC24H/h");                   // NOI18N
            add("../support/peripheral_30F_24H_33F");     // NOI18N
        }
    };   
    public static final List<String> C24E_SYSTEM_INCLUDES = new ArrayList<String>() 
    {
        {
            add("../include");
            add("../support/generic/h");
            add("../support/PIC24E/h");
            // PIC24E takes the same peripheral_24F folder as PIC24F.
            add("../support/peripheral_24F");
        }
    };      

    @Override
    public List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath) {

        // Returned as is on every early exit, so callers get an empty list rather than null when a
        // piece is missing.
        List<String> res = new ArrayList<String>(); 
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        LanguageToolchain toolchain = makeConf.getLanguageToolchain().findToolchain();
        
        if(toolchain == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get language tool chain");
            return res;
        }
        
        // Only the first tool of the toolchain is used to locate the install folder.
        LanguageTool tool = toolchain.getTool(0);
        if(tool == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get language");
            return res;
        }
        
        String exe = tool.getPath();
        if(exe == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get path to executable");
            return res;
        }
        
        // Strips the file name; for example, /opt/c30/bin/pic30-gcc gives /opt/c30/bin, and a path
        // with no separator gives null.
        String path = getDirName(exe);
        if(path == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not path");
            return res;
        }

        String device = makeConf.getDevice().getValue();
        if(device == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get device");
            return res;
        }
            
        // Get devicefamily from DeviceSupport
        FamilyDefinitions.Family family=null;
        try {
            DeviceSupport deviceSupport = DeviceSupport.getInstance();
            // An unknown device leaves family null, so it reaches the family check below.
            DeviceSupport.Device dev = deviceSupport.getDeviceFromDeviceName(device);
            if (dev != null) {
                family = dev.getFamily();
            }
        } catch (DeviceSupportException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Covers both a device name DeviceSupport does not know and a DeviceSupport failure.
        if (family == null) {
            logger.log(Level.SEVERE, "C30SystemIncludeProvider::getIncludes, Could not get family");
            return res;
        }   

        switch (family) {

            case PIC24:
                // Tests run in order on the lower-cased name: hj selects the PIC24H list, else ep
                // selects PIC24E, else PIC24F. There is no separate ka or kl case here, unlike the
                // define provider.
                if(device.toLowerCase().contains("hj"))       res = C24H_SYSTEM_INCLUDES;
                else if (device.toLowerCase().contains("ep")) res = C24E_SYSTEM_INCLUDES;                    
                else res = C24F_SYSTEM_INCLUDES;
                break;
            case DSPIC30:
                res = C30_SYSTEM_INCLUDES;
                break;
            case DSPIC33:
                if(device.toLowerCase().contains("ep"))       res = C33E_SYSTEM_INCLUDES;
                else                                          res = C33F_SYSTEM_INCLUDES;
                break;
            // Other families leave res as the empty list, so the result is empty.
            default:
                break;   
        }
                
        // Builds a new list, so the shared static lists are never handed to callers. Example:
        // directory /opt/c30/bin and entry ../include give /opt/c30/bin/../include.
        List<String> resWithPath = new ArrayList<String>();
        for(String aPath : res) {
            resWithPath.add(path + "/" + aPath);
        }
        return resWithPath;
    }

    /**
     * Returns the text before the last separator. A forward slash is used when present, and a
     * backslash only when there is no forward slash, so C:\c30\bin\gcc.exe gives C:\c30\bin. A
     * path with neither separator gives null.
     */
    public static final String getDirName(String path) {
        int sep = path.lastIndexOf('/');
        if(sep == -1) {
            sep = path.lastIndexOf('\\');
        }
        if(sep != -1) {
            return path.substring(0, sep);
        } else {
            return null;
        }
    }
}
