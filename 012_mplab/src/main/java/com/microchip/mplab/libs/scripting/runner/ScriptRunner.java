package com.microchip.mplab.libs.scripting.runner;

import com.microchip.mplab.lib.scripting.ArmConstants;
import com.microchip.mplab.lib.scripting.ArmMPUConstants;
import com.microchip.mplab.lib.scripting.ScriptMessageListener;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;

/**
 *
 * ScriptRunner extends the BasicScriptRunner with the location of the device scripts
 */
public class ScriptRunner extends com.microchip.mplab.libs.scripting.runner.BasicScriptRunner {

    /** 
     * Enumeration that explicitly points to the environements that are supported.
     */
    public static enum Type {

        /**
         * A pure Python 2.7 environment.
         */
        JYTHON2_7,
    }
    
    private final List<String> importedScripts = new ArrayList<String>();

    /**
     * The location of the repo containing official device scripts - DFP/scripts.
     */
    private String repoLocation = null;
    
    /**
     * The device script file name. Not being set means something is wrong and warrants error.
     */
    private File toolDeviceFile;
    
    private String toolID; // both for scripts and for stopping the scripts
    
    /**
     * A script runner is constructed to facilitate a set of scripts.
     * 
     * @param seCreator The script engine creator object.
     * @param pListener The object which needs to be updated when new 
     * output is received from the script.
     * @param setToolbarActions The receiver of toolbar actions
     */
    protected ScriptRunner(BasicScriptRunner.ScriptEngineCreator seCreator,
            ScriptMessageListener pListener, Consumer<AbstractAction[]> setToolbarActions)
        {
        super(seCreator, pListener, setToolbarActions);
        }

    /**
     * Create a script runner.
     *
     * @param seCreator The script engine creator object.
     * @param pListener The object which needs to be updated when new 
     * output is received from the script.
     * @param setToolbarActions The receiver of toolbar actions
     * @return an initialized script runner
     */
    public static ScriptRunner create(BasicScriptRunner.ScriptEngineCreator seCreator,
            ScriptMessageListener pListener, Consumer<AbstractAction[]> setToolbarActions)
        {
        return new ScriptRunner(seCreator, pListener, setToolbarActions);
        }
    
    /**
     * Finds the device script for the device and tool, and sets up the script globals.
     * @param dev The currently selected device
     * @param architecture The Architecture (CORTEX-M0+, ..) of the current device
     * @param scriptNamePrefix The prefix of the script file name
     * @param ToolID The ID of the tool
     * @param toolName The name of the tool that requires these scripts
     */
    public void setRepoInfo(Device dev,
                                    String architecture, String scriptNamePrefix, String ToolID, String toolName)
        {
        this.toolID = ToolID;
        // The architecture is lowercased for the file name lookup, but the checks at line 848 use
        // the original case.
        ScriptFinder finder = new ScriptFinder(dev, architecture.toLowerCase(), scriptNamePrefix);
        repoLocation = finder.getDFPScriptsLocation();
        toolDeviceFile = finder.getToolDeviceFile();
        this.toolName = toolName; // to show user which is used just in case

        // Without a script, neither MPLAB_DEVICE_SCRIPTS nor arm is defined, and
        // loadDefaultModules must not be called.
        if (toolDeviceFile==null) return; // no script will do when requested

        if (!finder.isScriptFromDFP())
            this.printErrorMessage("Using a custom device script: " + toolDeviceFile.toString()
            + "\nDelete or rename this file to use the official script from the MPLAB installation.", toolName);

        // we let the path point to the folder where the .py files came from
        this.put("MPLAB_DEVICE_SCRIPTS", repoLocation);
        
        // The match is case-sensitive on the architecture string as passed in. Architectures that
        // are neither CORTEX-M, CORTEX-A nor ARM9 get no arm global.
        if (architecture.contains("CORTEX-M")) 
            this.put("arm", new ArmConstants());
        else if (architecture.contains("CORTEX-A") || architecture.contains("ARM9")) 
            this.put("arm", new ArmMPUConstants());
        }

    /**
     * @return the ToolID that is used for this tool's entry point in the language .py module
     */
    public String getToolID()
        {
        return toolID;
        }

    /**
     * Loads the official device and overrides files, if such exist.
     */
    public void loadDefaultModules()
        {
        // Requires a prior setRepoInfo that found a file; if toolDeviceFile is null,
        // toolDeviceFile.getParent throws.
        loadModule(toolDeviceFile);
        File overridesFile = new File(toolDeviceFile.getParent(),
            "mplab_overrides.py"); // this file may exist, or be created by the user
        // The overrides file is loaded after the device script so its definitions replace the
        // device script's.
        if (overridesFile.exists()) loadModule(overridesFile);
        }

    /**
     * Loads the file as an additional module, if it exists.
     * @param filePath
     * @param fileName
     */
    public void loadFileIfExists(final String filePath, final String fileName)
        {
        File scriptFile = new File(filePath, fileName);
        if (!scriptFile.exists()) return;

        this.loadModule(scriptFile);
        }
    
    /**
     * @return The file that was chosen to be the device script.
     */
    public File getToolDeviceFile()
        {
        return toolDeviceFile;
        }
        
    /**
     * @return Returns the location of the DFP that provided the script.
     */
    public String getRepoLocation()
        {
        return repoLocation;
        }
}
