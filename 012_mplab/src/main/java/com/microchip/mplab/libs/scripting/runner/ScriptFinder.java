package com.microchip.mplab.libs.scripting.runner;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * One object per tool-device combination - defines the rules where script directories are
 * part of a DFP.
 *
 */
@SuppressWarnings("WeakerAccess")
public class ScriptFinder
    {
    /**
     * Property naming the folder which is known to define the
     * custom scripting option.
     */
    public static final String SCRIPT_LOCATION_PROPERTY_NAME = "MPLAB_DEVICE_SCRIPTS";
    /**
     * The device name, such as PIC18F25K22
     * this String is for easy compare, taken wholesale in lower case.
     */
    private final String deviceName;

    /**
     * The architecture of the device in device folder under "device" name
     */
    private String deviceArchitecture;

    /**
     * The script name prefix,
     * this String is for easy compare, taken wholesale in lower case.
     */
    private final String scriptPrefix;

    /**
     * The location of the repo with scripts.
     */
    private String repoLocation;
    
    /**
     * The device name is kept as low-case, and so is the script prefix.
     * @param thisDevice The currently selected device
     * @param thisDeviceFolder The Architecture (CORTEX-M0+, ..) of the current device
     * @param scriptNamePrefix The prefix of the script file name
     */
    public ScriptFinder (Device thisDevice, String thisDeviceFolder, String scriptNamePrefix) 
        {
        // Names are lowercased so they line up with the lowercase script file names. The
        // architecture is stored as given, so callers must lowercase it themselves.
        deviceName = thisDevice.getName().toLowerCase(Locale.ENGLISH);
        scriptPrefix = scriptNamePrefix.toLowerCase(Locale.ENGLISH);
        deviceArchitecture = thisDeviceFolder;
        
        // find the folder for the default scripts
        Path devFolder = thisDevice.getPICLocation().getParent().getParent();
        // current device folder
        String packLocation = devFolder.toString();

        // see if there are any scripts in this location
        repoLocation = findScriptsTwoLayers(packLocation);
        // otherwise the scripts folder is next to or above the device folder
        if (repoLocation == null) {
            // If no script file was found, repoLocation still points at a folder: pack/scripts if
            // it exists, otherwise a sibling scripts folder.
            repoLocation = java.nio.file.Paths.get(packLocation, "scripts").toString();
            File testfile = new File(packLocation, "scripts");
            if (testfile.exists()) {
                repoLocation = java.nio.file.Paths.get(packLocation, "scripts").toString();
            } else {
                repoLocation = java.nio.file.Paths.get(devFolder.getParent().toString(), "scripts").toString();
            }
        }
        // Runs last so that a user override replaces any DFP file found above.
        findToolDeviceOverrides();
        }
        
    private String toolDeviceFile = null;

    /**
     * Set when no user override script was found.
     */
    private boolean isUsingDFPfile = false;

    /**
     * Looks in the directory for a script named after the device or,
     * failing that, after the architecture.
     * @param dir The directory to look at
     * @return True if a script file was found
     */
    private boolean setToolDeviceAtDir(String dir)
        {
        // A device-specific script is tried first, then the architecture-wide one. For example,
        // with prefix "pkob4" and device "pic18f25k22" the names are pkob4_pic18f25k22.py, then
        // pkob4_<arch>.py.
        String[] tdNames = new String[] {
            scriptPrefix+"_"+deviceName+".py",
            scriptPrefix+"_"+deviceArchitecture+".py"
        };
        for (String td : tdNames)
            {
            File f = java.nio.file.Paths.get(new File(dir).getAbsolutePath(), td).toFile();
            if (f.exists())
                {
                this.toolDeviceFile = f.toString();
                return true;
                }
            }
        return false;
        }

    /**
     * @return The script file we decided to use, or null if none was found
     */
    public File getToolDeviceFile()
        {
        return this.toolDeviceFile==null ? null : new File(this.toolDeviceFile);
        }

    /**
     * @return True if no user override script was found
     */
    public boolean isScriptFromDFP(){return this.isUsingDFPfile;}

    /**
     * The location of the DFP scripts folder.
     * This location is used as the MPLAB_DEVICE_SCRIPTS property
     */
    public String getDFPScriptsLocation()
        {
        return this.repoLocation;
        }

    /**
     * Try to deduce which .py file is to be used with the tool/device combination.
     * User overrides take precedence over the DFP scripts.
     */
    public void findToolDeviceOverrides()
        {
        String userPath;
        // first property that tells where to find - fastest option
        userPath = System.getProperty(SCRIPT_LOCATION_PROPERTY_NAME, "");
        // The system property takes precedence over the home folder.
        if (!userPath.isEmpty())
            if (this.setToolDeviceAtDir(userPath)) return;

        // if there is a user folder, we look there
        userPath = System.getProperty("user.home");
        if (!userPath.isEmpty()) {
            userPath = java.nio.file.Paths.get(userPath, ".mplab_scripts").toString();
            if (setToolDeviceAtDir(userPath)) return; }

        // Reached only when no user override was found.
        isUsingDFPfile = true;

        // fall back to the DFP scripts folder if nothing was found yet
        if (this.toolDeviceFile==null)
            this.setToolDeviceAtDir(repoLocation);
        }

    /**
     * search subfolders for a valid script file 
     * @param dir the location of the DFP "scripts" folder
     * @return the folder that has script file, if found
     */
    private String findScriptsSubfolders(String dir)
        {
        try {
            if (this.setToolDeviceAtDir(dir)) return dir;
            File root = new File(dir);
            // listFiles returns null if dir is missing. The resulting NullPointerException is
            // caught below and treated as not found.
            for (File f : root.listFiles())
                if (f.isDirectory() && this.setToolDeviceAtDir(f.toString())) return f.toString();
            return null;
        } catch (Exception ex) {
            return null; // nothing found at location
        }
        }
    /**
     * search subfolders for a valid location of .py files
     * @param dir0 the location of the DFP directory
     * @return the location of .py file, if found
     */
    private String findScriptsTwoLayers(String dir0)
        {
        try{
            String dir = Paths.get(dir0, "scripts").toString();
            String sr = findScriptsSubfolders(dir);
            if (sr != null) return sr;
            // Scripts may also sit in a folder that is a sibling of the pack folder.
            dir = Paths.get(dir0, "..", "scripts").toString();
            sr = findScriptsSubfolders(dir);
            if (sr == null) return null;
            return sr;
        } catch (Exception ex) {
            return null; // nothing found at location
        }
        }
    }
