/*
 * Keeps one shared handler that turns a device assembly and a connected tool id into an option
 * book for the preferences views. initializeOptionLanguage matches the tool meta, sets up the
 * script runner through initScript, merges the assembly's tool properties into one runtime
 * property set, snapshots it into defaultProps and then builds and loads the book in
 * createOptionBook. Most other public methods read, reset or push that same runtime set, snapshot
 * and book, so initialization must run first. The nested CommandLoader is given to scripts as
 * "ide" so they can add categories, options and device actions to the option XML tree that
 * OptModifier passes them.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.PackageLogging;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionBook;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.OptionGrammarCache;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.PackageLoggingImpl;
import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.lib.scripting.MapWithDefaults;
import com.microchip.mplab.lib.scripting.ScriptOptValidator;
import com.microchip.mplab.libs.scripting.runner.ScriptControllerException;
import com.microchip.mplab.libs.scripting.runner.ScriptRunner;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.PICKit3Tool.opt.PICkit3RunTimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ScriptMediator;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Creates the OptionBook for viewing in the preferences using the OptionGrammarCache.
 */
public class OptLanguageHandler {

    /**
     * Created lazily by getInstance; every caller shares one handler and so one runtime property
     * set, option book and script runner.
     */
    private static OptLanguageHandler inst;
    private AssemblyFactory assemblyFactory;
    /**
     * Device assembly given to the last initializeOptionLanguage call; loadPropsFromEnvironment,
     * initScript, resetAllOptions and the reflective constructor call in instantiateClassByName
     * all depend on it being set.
     */
    private Assembly session = null;
    /**
     * Only checked for null in loadClassByName; the load itself goes through the current thread's
     * context class loader.
     */
    private ClassLoader classLoader;
    private static final Logger logger = PackageLoggingImpl.getInstance().getLogger();
    /**
     * Live property set for the current tool: registered on the assembly, loaded into the option
     * book, and edited in place by the reset and set methods.
     */
    private RuntimeProperties toolRuntimeProps = null;
    /**
     * Meta of the matched tool, or null after a failed match; the power-panel and script-settings
     * methods do nothing while it is null.
     */
    private PlatformToolMeta toolMeta = null;
    private OptionBook optionsBook;
    private IPELibrary ipeLibs;
    private SharedData sharedData;
    /**
     * Snapshot of the runtime properties taken during initialization; resetAllOptionsOfCategory
     * copies values back from it.
     */
    private Properties defaultProps = null;
    private UIBuilder uiBuilder = null;
    /**
     * Signature of the matched tool; createOptionBook builds from it and initScript casts it to
     * OptionLanguageSignatureProxy to attach the document changer.
     */
    private OptionLanguage.Signature sig = null;

    /**
     * Runner obtained from the assembly's ScriptMediator, falling back to a Jython 2.7 runner when
     * setup fails or yields null.
     */
    public ScriptRunner runner;
    private ScriptMediator mediator;
    /**
     * Id that ScriptOptValidator.addNewRunner returned for registeredRunner; -1 until the first
     * registration. addTextPropertyExt writes it into validator attributes.
     */
    int runnerId = -1;
    private ScriptRunner registeredRunner = null;
    
    /**
     * The same loader is handed to scripts both as the "ide" global and as the argument of
     * onloadDFP.
     */
    public final CommandLoader cmdloader = new CommandLoader();
    /**
     * Set by initScript from whether the tool device script file exists; when true, power panels
     * use the programoptions category and chip-erase settings are pushed to the runner.
     */
    private boolean checkForPythonFileExists = false;
    /**
     * Maps the last segment of a script command path to its function name; cleared at the start of
     * each initScript.
     */
    private Map<String, String> deviceActions = new HashMap();

    /**
     * Collects the shared data, library, assembly factory and UI builder singletons once;
     * defaultProps is created here and afterwards only cleared or added to, never replaced.
     */
    private OptLanguageHandler() {
        this.sharedData = SharedData.getSingletonObject();
        ipeLibs = this.sharedData.getIPELibs();
        this.classLoader = ClassLoader.getSystemClassLoader();
        assemblyFactory = Lookup.getDefault().lookup(AssemblyFactory.class);
        defaultProps = new Properties();
        uiBuilder = UIBuilder.getInstance();
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static OptLanguageHandler getInstance() {
        if (inst == null) {
            inst = new OptLanguageHandler();
        }
        return inst;
    }

    /**
     * Initialize PlatformTool to get the complete Option into the trees
     *
     * @param toolConnected -- Name of the tool detected by the Tool Status Link
     * Panel
     * @return Flag that indicates success(true)/failure(false)
     */
    private boolean initPlatformTool(String toolConnected) {
        // Reset first so that a failed match leaves toolMeta null instead of the previously
        // matched tool.
        toolMeta = null;
        /*
        * Check the PlatFormID with the IDs of all available tools
         */
        List<PlatformToolMeta> listOfAllTools = PlatformToolMetaManager.getAllTools();
        // Ids of all known tools, in the order the manager lists them.
        List<String> platformTools = new LinkedList();
        for (PlatformToolMeta meta : listOfAllTools) {
            platformTools.add(meta.getID());
        }
        // The first id equal to the trimmed tool name, ignoring case, wins; for example "  abc "
        // matches id "ABC". Only the argument is trimmed, not the ids.
        for (String platformTool : platformTools) {
            if (platformTool.equalsIgnoreCase(toolConnected.trim())) {
                // The meta is fetched again by the matched id rather than taken from the loop.
                toolMeta = PlatformToolMetaManager.getTool(platformTool);
                break;
            }
        }
        return toolMeta != null;

    }

    /**
     * Creates the runtime property class that the tool meta names, through reflection; the result
     * is null if the class cannot be loaded or built.
     */
    private RuntimeProperties getRuntimeProperties(PlatformToolMeta toolMeta) {
        String runtimePropsClass = toolMeta.getConfigurationObjectRuntimePropertiesClassName();
        return (RuntimeProperties) instantiateClassByName(runtimePropsClass);
    }

    /**
     * Initialize Option Language by loading the GUI related items
     *
     * @param device
     * @param toolConnected -- Name of the tool detected by the Tool Status Link
     * Panel
     * @param isEnvLoad
     * @param isToolStatusAvailFlag
     * @return Flag that indicates success(true)/failure(false)
     */
    public boolean initializeOptionLanguage(Assembly device, String toolConnected, boolean isEnvLoad, boolean isToolStatusAvailFlag) {

        // Becomes false only when no tool matches; an environment load that skips the whole load
        // still returns true.
        boolean retVal = true;
        /* Clean the results of last session */
        session = null;
        /* Take the Assembly that is specific for the device alone */
        session = device;
        /*
         * Skip initialization when the tool status is available for a supported tool other than PM3
         */
        if (isToolStatusAvailFlag && !sharedData.isSelectedToolNotSupported() && !toolConnected.contains("PM3")) {
            // Returns before defaultProps, the tool properties or the book are touched, so the
            // previous book stays in place although session has already been replaced.
            return false;
        }
        Properties toolPropsInAssembly = null;
        // Cleared here but refilled only in the load branch below, so with isEnvLoad true the
        // snapshot stays empty until loadPropsFromEnvironment adds to it.
        defaultProps.clear();
        // The directory is the ptg.dir preference, defaulting to the netbeans.user property plus
        // "/PTG", then "/" and the device name; for user dir U and device D that gives U/PTG/D.
        assemblyFactory.ChangeDirectory(session, PreferencesHandler.getSingletonInstance().getUserPreferencesInstance().getPreferences().get("ptg.dir", System.getProperty("netbeans.user") + "/PTG") + "/" + session.GetDeviceName());
        // initPlatformTool returns false when the tool id matches no known tool, leaving toolMeta
        // null.
        boolean toolInit = initPlatformTool(toolConnected);
        /*
         * Initialize the tool and load all data
         */
        if (toolInit && !isEnvLoad) {
            // Signature is looked up by the tool's own id; initScript, called next, also needs
            // toolMeta and session set.
            String platformTool = toolMeta.getID();
            sig = toolMeta.getSignature(platformTool);
            // Cleared so the empty-properties branch below starts from a new RuntimeProperties
            // object.
            this.toolRuntimeProps = null;
            //Load Python Scripting Related Information
            initScript();
            /*
             * If the RealICE or ICE 4 tool is selected set Single Compiler
             */
            if (toolMeta.getName().toLowerCase().contains("real") || toolMeta.getName().toLowerCase().contains("ice 4")) {
                // The name is lower-cased before the substring tests, so they ignore case; the
                // compiler is changed with two empty arguments.
                assemblyFactory.ChangeCompiler(session, "", "");
            }
            /*
             * Existing Tool properties of Assembly is used to setup runtimeProps for Tool selected.
             */
            toolPropsInAssembly = session.GetToolProperties();
            /*
             * If there are no props available for the tool then change the tool
             * of the Assembly and set empty runtime props for PICkit3.
             */
            if (toolPropsInAssembly == null || toolPropsInAssembly.isEmpty()) {
                // Always null at this point, because it was cleared above and initScript does not
                // set it, so a new empty set is created.
                if (toolRuntimeProps == null) {
                    toolRuntimeProps = new RuntimeProperties();
                }
                String toolMetaName = toolMeta.getName();
                // Every tool except the one with the excluded name is switched on the assembly;
                // that tool keeps the assembly's current tool entry.
                if (!toolMetaName.equalsIgnoreCase("pm3")) {
                    assemblyFactory.ChangeTool(session, toolMeta.getID(), toolMeta.getClassName(), toolMeta.getFlavor(), toolMeta.getID());
                }
                if (toolMetaName.equalsIgnoreCase("PICkit3")) {
                    // Only this tool name gets the empty set registered here; every tool gets a
                    // set registered again inside the try block below.
                    assemblyFactory.SetToolProperties(session, toolRuntimeProps);
                }
            }
            /* Tool parameters are populated from the Assembly to create the option book
             */
            try {
                if (toolMeta.getName().equalsIgnoreCase("PICkit3")) {
                    // PICkit3 gets its own properties class. Other tools instantiate the class
                    // named by the tool meta, which may yield null, and then empty props are
                    // used.
                    toolRuntimeProps = new PICkit3RunTimeProperties(session);
                } else {
                    // Any other tool instantiates the class named by its meta; a null result, from
                    // a missing class or failed construction, falls back to empty properties.
                    toolRuntimeProps = getRuntimeProperties(toolMeta);
                    if (toolRuntimeProps == null) {
                        toolRuntimeProps = new RuntimeProperties();
                    }
                }
                // The new set is registered and bound to the session before the assembly's earlier
                // tool properties are copied into it.
                assemblyFactory.SetToolProperties(session, toolRuntimeProps);
                toolRuntimeProps.setAssembly(session);
                if (toolPropsInAssembly != null) {
                    // Every earlier assembly property is copied in, overwriting any key the new
                    // set already held.
                    for (Map.Entry asmPropsEntry : toolPropsInAssembly.entrySet()) {
                        toolRuntimeProps.put(asmPropsEntry.getKey(), asmPropsEntry.getValue());
                    }
                }
                /*if voltagevalue value is not available for a tool , then take value from the default power option
                 */
                if (!toolRuntimeProps.containsKey("voltagevalue") && toolRuntimeProps.getProperty("poweroptions.DefaultPower") != null && !toolConnected.toLowerCase().contains("snap") && !toolConnected.toLowerCase().contains("atmel") && !toolConnected.toLowerCase().contains("pm3")) {
                    // The default power value is copied only when voltagevalue is missing, the
                    // default exists, and the connected tool string contains none of the three
                    // excluded names in any case.
                    toolRuntimeProps.setProperty("voltagevalue", toolRuntimeProps.getProperty("poweroptions.DefaultPower"));
                }
                //default communication.interface property should be passed to the tool
                if (toolRuntimeProps.containsKey("communication.interface.default")) {
                    String property = toolRuntimeProps.getProperty("communication.interface.default");
                    // A default of "dw" in any case leaves communication.interface as it is; any
                    // other default, for example "swd", replaces it.
                    if (!property.equalsIgnoreCase("dw")) {
                        toolRuntimeProps.setProperty("communication.interface", toolRuntimeProps.getProperty("communication.interface.default"));
                    }

                }
                // To get correct speeds
                if (toolRuntimeProps.containsKey("communication.speed.default")) {
                    // The default speed, when present, always replaces the current speed.
                    toolRuntimeProps.setProperty("communication.speed", toolRuntimeProps.getProperty("communication.speed.default"));
                }
                if (toolRuntimeProps.containsKey("2wire")) {
                    // The 2wire value is mirrored into communication.interface.jtag whenever the
                    // key exists.
                    toolRuntimeProps.setProperty("communication.interface.jtag", toolRuntimeProps.getProperty("2wire"));
                }
                // Snapshot taken after the default adjustments above but before tool.id and the
                // toolpack keys are added, so those keys are not part of it.
                defaultProps.putAll(toolRuntimeProps);
                /*
                * This tool id corresponds to UID of the tool.
                 */
                String toolID = PreferencesHandler.getSingletonInstance().getCorePreferencesInstance().getPreferences().get("tool.id", "");
                // A stored core-preference tool.id wins; an empty or missing preference falls back
                // to the meta id.
                if (!toolID.isEmpty()) {
                    toolRuntimeProps.put("tool.id", toolID);
                } else {
                    toolRuntimeProps.put("tool.id", toolMeta.getID());
                }
                // User preference keyed by the tool id holds the chosen toolpack version, or an
                // empty string when none is stored.
                String val = SharedData.getSingletonObject().getUserProps().getPreferences().get(toolMeta.getID(), "");
                /*
                * If no specific tool pack version is selected then update option should be updated with uselatestoolpack.
                */
                if (val.isEmpty() || val.equalsIgnoreCase("latest")) {
                    // Empty or "latest" in any case selects the latest pack; any other value, for
                    // example "2.1", is stored as packversion together with the specific-pack
                    // option.
                    toolRuntimeProps.put("toolpack.updateoptions", "toolpack.updateoptions.uselatestoolpack");
                } else {
                    toolRuntimeProps.put("toolpack.updateoptions.packversion", val);
                    toolRuntimeProps.put("toolpack.updateoptions", "toolpack.updateoptions.specifictoolpack");
                }
            } catch (NullPointerException ex) {
                // Failures are logged and the book is still created below from whatever properties
                // were filled in by then.
                logger.log(Level.SEVERE, "Failed to populate tool properties", ex);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Failed to populate tool properties", ex);
            }

            /* Create the OptionBook for view */
            createOptionBook();
        } else if (!toolInit) {
            // No tool matched, so no properties, runner or book are set up.
            logger.severe("Failed to create session for the tool");
            retVal = false;
        }

        return retVal;
    }

    /**
     * If user clicks cancel in device related page/ tool window, then old tool
     * related props is saved to assembly
     *
     * @param toolId
     */
    public void loadPropsFromEnvironment(String toolId) {
        // Unlike initializeOptionLanguage, this uses the session set earlier, does not run
        // initScript, and adds to defaultProps without clearing it first.
        boolean toolInit = initPlatformTool(toolId);
        if (toolInit) {
            toolRuntimeProps = getRuntimeProperties(toolMeta);
            if (toolRuntimeProps == null) {
                toolRuntimeProps = new RuntimeProperties();
            }
            // Cleared so that only the assembly's properties end up in the set, whatever the
            // constructor put there.
            toolRuntimeProps.clear();
            // Read before the tool is changed and the new set is registered below, so it holds
            // what the assembly had when this call began.
            Properties props = session.GetToolProperties();
            String toolMetaName = toolMeta.getName();
            if (!toolMetaName.equalsIgnoreCase("pm3")) {
                assemblyFactory.ChangeTool(session, toolMeta.getID(), toolMeta.getClassName(), toolMeta.getFlavor(), toolMeta.getID());
            }
            assemblyFactory.SetToolProperties(session, toolRuntimeProps);
            toolRuntimeProps.setAssembly(session);

            for (Map.Entry entry : props.entrySet()) {
                // Keys and values are cast to String, so every entry of the assembly's properties
                // must be a string.
                String property = (String) entry.getKey();
                String value = (String) entry.getValue();
                toolRuntimeProps.setProperty(property, value);
            }
            String platformTool = toolMeta.getID();
            // Signature must be refreshed before createOptionBook, which builds from sig.
            sig = toolMeta.getSignature(platformTool);
            defaultProps.putAll(toolRuntimeProps);
            createOptionBook();
        } else {
            logger.severe("Failed to create session for the tool");
        }
    }

    /**
     * Create the OptionBook from the signature using the OptionGrammarCache.
     */
    private void createOptionBook() {
        // Any exception while building or loading is caught here, so callers see only a null or
        // partly loaded book, never an exception.
        try {
            // Cleared first so that if creation throws, the field stays null and the category and
            // power-panel getters return null.
            optionsBook = null;
            optionsBook = OptionGrammarCache.getInstance().createOptionBook(sig, toolRuntimeProps);
            // The book is created from the properties and then loaded with the same set to fill in
            // the current values.
            optionsBook.load(toolRuntimeProps);          
            //Saves coreProps to preference now modified
            PreferencesHandler.getSingletonInstance().setCoreProps(toolRuntimeProps);
            // Both flags start false for each new book and are set only by hidden categories found
            // below.
            sharedData.setMemSettingsUnavailable(false);
            sharedData.setPwrSettingsUnavailable(false);
            for (OptionCategory optCtg : optionsBook.getOptionCategories()) {
                /*
                 * Hidden power or memories categories mark the related settings as unavailable.
                 */
                if (optCtg.getName().toLowerCase().contains("power") && optCtg.isHidden() && !Boolean.parseBoolean(toolRuntimeProps.getProperty("programoptions.haslvp")) && !Boolean.parseBoolean(toolRuntimeProps.getProperty("isHighVoltageMCLRSupported"))) {
                    sharedData.setPwrSettingsUnavailable(true);
                }
                // Any hidden category whose name contains "memories", in any case, marks the
                // memory settings unavailable.
                if (optCtg.getName().toLowerCase().contains("memories") && optCtg.isHidden()) {
                    sharedData.setMemSettingsUnavailable(true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(); 
            logger.severe("Failed to generate options for the tool");
        }
    }

    /**
     * API used to create UI components based on the caption and text of each
     * runtime property.
     *
     * @param category
     * @return Viewer component to the view through which the properties can be
     * modified.
     */
    public Object getOptionsBasedOnCategory(String category) {
        // Returns null until both a session and a book exist.
        if (session != null && optionsBook != null) {
            return uiBuilder.getViewerPane(category, optionsBook);
        }
        return null;
    }

    public void setChipEraseDynamicPropsToScriptRunner() {
        //Remove this condition to load python file for all tool
        if (toolMeta != null && optionsBook != null && checkForPythonFileExists) {
            // Wraps the live runtime properties as the script global "settings"; nothing is put
            // unless a tool device script file was found.
            runner.put("settings", new MapWithDefaults(toolRuntimeProps));
        }
    }
    
    /**
     *
     * @return python file enable/disable status
     */
    public boolean isPythonScriptEnabled() {
        return checkForPythonFileExists;
    }
    
    /**
     * API used to create power settings panel for fetching the power settings
     * properties.
     *
     * @return Power properties panel.
     */
    public Object getPwrOptionsFromProgOptions() {
        // With a script file the generic programoptions category is always used; otherwise the
        // category id is picked by the exact tool name, ignoring case, with two names sharing one
        // category and any other name using programoptions.
        if (toolMeta != null && optionsBook != null) {
            if (checkForPythonFileExists) {
                return uiBuilder.getPowerOptionsFromProgOptions("programoptions", optionsBook);
            } else {
                if (toolMeta.getName().equalsIgnoreCase("PICkit 4")) {
                    return uiBuilder.getPowerOptionsFromProgOptions("pickit4tooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("PICkit 5")) {
                    return uiBuilder.getPowerOptionsFromProgOptions("pickit5tooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("snap")) {
                    return uiBuilder.getPowerOptionsFromProgOptions("snaptooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("ice 4")) {
                    return uiBuilder.getPowerOptionsFromProgOptions("ice4tooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("PM5 Program Adapter")) {
                    return uiBuilder.getPowerOptionsFromProgOptions("pickit4tooloptions", optionsBook);
                } 
                else {
                    return uiBuilder.getPowerOptionsFromProgOptions("programoptions", optionsBook);
                }
            }
        }
        return null;
    }

    /**
     * Returns null on any failure; every failure except a class without public constructors is
     * logged.
     */
    private Object instantiateClassByName(String className) {
        Class klass = loadClassByName(className);
        if (klass == null) {
            return null;
        }
        try {
            Object obj = null;
            // Only public constructors are considered; a class with none yields null with no log
            // entry.
            Constructor[] consArray = klass.getConstructors();
            // The public constructor with the fewest parameters is used (reflection lists them in
            // no set order); one with parameters is called with the session alone.
            Arrays.sort(consArray, Comparator.comparingInt(Constructor::getParameterCount));
            // Sorted by parameter count, so index 0 is the constructor with the fewest parameters.
            if (consArray.length > 0) {
                if (consArray[0].getParameterCount() > 0) {
                    // Only the session is passed, so a constructor needing more or different
                    // parameters throws and ends in the generic catch, returning null.
                    obj = consArray[0].newInstance(session);
                } else {
                    // With a no-argument constructor first, the class is created through
                    // Class.newInstance.
                    obj = klass.newInstance();
                }
                logger.fine("Instantiated extension class '" + className + "'.");
            }
            return obj;
        } catch (InstantiationException x) {
            logger.severe("Failed to instantiate extension class '" + className + "'.  Reason: " + x + ".");
            return null;
        } catch (IllegalAccessException x) {
            logger.severe("Failed to instantiate extension class '" + className + "'.  Reason: " + x + ".");
            return null;
        } catch (Exception x) {
            // Any other failure, such as wrong arguments or an exception from the constructor, is
            // logged with its stack trace.
            logger.severe("Failed to instantiate extension class '" + className + "'.  Reason: " + x + ".");
            logger.severe(PackageLogging.getStackTraceAsString(x));
            return null;
        }
    }

    /**
     * API used to get the tool properties for Runtime data of the tool.
     *
     * @return Tool Properties
     */
    public RuntimeProperties getToolProperties() {
        // Returns the field itself, so edits by callers change the same set the assembly and
        // option book work with.
        return toolRuntimeProps;
    }

    /**
     * API to set the modified properties through UI to the runtime data of the
     * tool. This API should be used when Apply/OK button is clicked in the
     * Preferences.
     *
     * @param props
     */
    public void setToolPropertiesInSession(Properties props) {
        // The set is emptied and refilled in place rather than replaced, so other holders of this
        // reference see the new values; it must already exist.
        toolRuntimeProps.clear();
        toolRuntimeProps.putAll(props);
        // Pushes the updated set through the IPE library into the core session.
        ipeLibs.setCorePropertiesInSession(toolRuntimeProps);
    }

    /**
     * API to set the current runtime properties of the tool into the session.
     */
    public void setToolPropertiesIntoSession() {
        // Same push as setToolPropertiesInSession, without changing the set first.
        ipeLibs.setCorePropertiesInSession(toolRuntimeProps);
    }

    /**
     * API to reset all options of the category based on the default property
     *
     * @param category
     */
    public void resetAllOptionsOfCategory(String category) {
        // Needs a created book. Each option of the category whose id matches gets its snapshot
        // value back, and options with no snapshot value are removed from the live set.
        for (OptionCategory ctg : optionsBook.getOptionCategories()) {
            if (ctg.getID().equals(category)) {
                for (Option opt : ctg.getOptions()) {
                    if (defaultProps.containsKey(opt.getID())) {
                        toolRuntimeProps.setProperty(opt.getID(), defaultProps.getProperty(opt.getID()));
                    } else {
                        toolRuntimeProps.remove(opt.getID());
                    }
                }
            }
        }
        try {
            /*
            * If the partition value contains 2 then the ranges property is reset
            * to its default value.
             */
            if(toolRuntimeProps.getProperty("partition").contains("2")) {
                toolRuntimeProps.setProperty("memories.programmemory.ranges", toolRuntimeProps.getProperty("memories.programmemory.ranges.default"));
            }
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.INFO, e.getMessage());
        }
        // Reloads the book so the views show the restored values.
        optionsBook.load(toolRuntimeProps);
    }

    /**
     * Picks the category id exactly as getPwrOptionsFromProgOptions does, so a reset acts on the
     * same panel that was built.
     */
    public void resetPwrOptionsFromProgOptions() {
        if (toolMeta != null && optionsBook != null) {
            if (checkForPythonFileExists) {
                uiBuilder.resetPwrOptionsFromProgOptions("programoptions", optionsBook);
            } else {                
                if (toolMeta.getName().equalsIgnoreCase("PICkit 4")) {
                    uiBuilder.resetPwrOptionsFromProgOptions("pickit4tooloptions", optionsBook);                    
                } else if (toolMeta.getName().equalsIgnoreCase("PICkit 5")) {
                    uiBuilder.resetPwrOptionsFromProgOptions("pickit5tooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("snap")) {
                    uiBuilder.resetPwrOptionsFromProgOptions("snaptooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("ice 4")) {
                    uiBuilder.resetPwrOptionsFromProgOptions("ice4tooloptions", optionsBook);
                } else if (toolMeta.getName().equalsIgnoreCase("PM5 Program Adapter")) {
                    uiBuilder.resetPwrOptionsFromProgOptions("pickit4tooloptions", optionsBook);
                } else {
                    uiBuilder.resetPwrOptionsFromProgOptions("programoptions", optionsBook);
                }
            }
        }
    }

    /**
     * API to reset all the options of the tool to default
     */
    public void resetAllOptions(){
        // Reruns the full initialization for the current session and selected tool with both flags
        // false, so the early return and the environment skip are both bypassed and defaults are
        // rebuilt from the assembly.
        initializeOptionLanguage(session, sharedData.getIDofTheToolSelected(), false, false);	
    }
	
    /**
     * API to get the OptionBook associated with the option language.
     *
     * @return OptionBook related to the present Session.
     */
    public OptionBook getOptionBook() {
        return optionsBook;
    }

    /**
     * Returns null without logging for a null name, and with logging for an empty name, a missing
     * loader or a class that cannot be found.
     */
    private Class loadClassByName(String className) {
        if (classLoader == null) {
            logger.severe(String.format("Failed to load extension class '%s'.", className));
            logger.severe("Reason: there is no ClassLoader.");
            return null;
        }
        if (className == null) {
            return null;
        }
        if ("".equals(className)) {
            logger.severe(String.format("Failed to load nameless extension class."));
            return null;
        }
        try {
            // Loads through the current thread's context class loader, not through the stored
            // classLoader field.
            Class klass = Thread.currentThread().getContextClassLoader().loadClass(className);
            logger.fine("Loaded extension class '" + className + "'.");
            return klass;
        } catch (ClassNotFoundException x) {
            logger.severe("Failed to load extension class '" + className + "'.  Reason: " + x + ".");
            return null;
        }
    }
    
    /**
     * Needs a created book; reloads it from the live properties after they were changed elsewhere.
     */
    public void updateOptionBook() {
        optionsBook.load(toolRuntimeProps);
    }
    
    /**
     * Lets scripts edit the option XML before it is shown: onShowPropsDFP runs first, then
     * onShowProps, each on the same document and each only if the script defines it.
     */
    class OptModifier implements PlatformToolMeta.DocumentChanger {

        public Document change(Document in) {
            runner.executeFunctionIfPresent("onShowPropsDFP", new Object[]{in});
            runner.executeFunctionIfPresent("onShowProps", new Object[]{in});
            // Scripts change the document in place; the same document object is returned.
            return in;
        }
    }

    /**
     * A new changer is made on each call; each one uses whatever runner the field holds when
     * change runs.
     */
    public PlatformToolMeta.DocumentChanger getChanger() {
        return new OptModifier();
    }
    
    /**
     * Returns the live map that CommandLoader.addCommandWithArgs fills, not a copy.
     */
    public Map getDeviceActionsMap() {
        return deviceActions;
    }

    /**
     * Script-facing helper that adds option elements to an option XML tree and registers device
     * actions.
     */
    public class CommandLoader {

        /**
         * Name of the load function last passed to setCommandsKey.
         */
        private String source;

        /**
         * Namespace used for every element and attribute the loader creates.
         */
        String uri = "http://crownking/opt";

        public CommandLoader() {
        }

        /**
         * Builds an enumOption element with one selection child per valid choice line and places
         * it at the location, replacing any sibling with the same id.
         */
        public void addEnumProperty(Document tree, String id, String location, String name, String desc, String defaultVal, String choicesString) {

            InsertionPoint n = findInsertionPoint(tree, location);
            if (n == null) {
                return;
            }
            // Each line of choicesString is one selection, written as text|name or text|name|desc.
            String[] choices = choicesString.split("\n");
            if (choices.length == 0) {
                runner.printErrorMessage("No selections were provided in <" + choicesString + ">. "
                        + "Please state selection list as \n separated selections , e.g. <text1|name1|desc1\ntext2|name2|desc2> or <text|name|desc>", "Script error");
                return;
            }

            Element newNode = tree.createElementNS(uri, "opt:enumOption");
            newNode.setAttributeNS(uri, "opt:id", id);
            newNode.setAttributeNS(uri, "opt:name", name);
            newNode.setAttributeNS(uri, "opt:textdefault", defaultVal);
            // An empty description leaves the element without text content.
            if (!"".equals(desc)) {
                newNode.setTextContent(desc);
            }

            for (String c : choices) {
                // For example "a|A|first" gives text a, name A and content first; "a" alone has
                // one part, is reported and skipped, and the enum is still added with the other
                // selections.
                String[] options = c.split("\\|");
                if (options.length < 2) {
                    runner.printErrorMessage("Selection <" + c + "> is incomplete. "
                            + "Please describe as  <text|name> or <text|name|desc>", "Script error");
                } else {
                    Element selectionNode = tree.createElementNS(uri, "opt:selection");
                    selectionNode.setAttributeNS(uri, "opt:text", options[0]);
                    selectionNode.setAttributeNS(uri, "opt:name", options[1]);
                    if (options.length > 2) {
                        selectionNode.setTextContent(options[2]);
                    }
                    // Inserting before null appends, so selections keep the order of the input
                    // lines.
                    newNode.insertBefore(selectionNode, null);
                }
            }

            insertOrReplaceNodeBefore(n, newNode, id, true);
        }

        public String expandProjectMacros(String projectName, String params) {
            // Passes a null configuration and debug mode true.
            return expandProjectMacrosEx(projectName, null, params, true);
        }

        /**
         * Returns the same fixed string whatever the arguments are.
         */
        public String expandProjectMacrosEx(String projectName, String conf, String params, boolean debugMode) {
            return "board.xboard";
        }

        public void addTextProperty(Document tree, String id, String location, String name, String desc, String defaultVal) {
            // A null validator means no validator attributes are written.
            addTextPropertyExt(tree, id, location, name, desc, defaultVal, null);
        }

        public void addBooleanProperty(Document tree, String id, String location, String name, String desc, boolean defaultVal) {

            InsertionPoint n = findInsertionPoint(tree, location);
            if (n == null) {
                return;
            }

            Element newNode = tree.createElementNS(uri, "opt:booleanOption");
            newNode.setAttributeNS(uri, "opt:id", id);
            newNode.setAttributeNS(uri, "opt:name", name);
            // The boolean default is written as the string "true" or "false".
            newNode.setAttributeNS(uri, "opt:booldefault", defaultVal ? "true" : "false");
            // The description is always set as text content, even when empty.
            newNode.setTextContent(desc);

            insertOrReplaceNodeBefore(n, newNode, id, true);
        }

        public void addCommand(String directory, String func) {
            addCommandWithArgs(directory, func);
        }

        public void addCommandWithArgs(String directory, String func) {
            // Only the last |-separated segment becomes the key; for example "Tools|Erase" maps
            // Erase to func, and a later command ending in the same segment overwrites it.
            String[] list = directory.split("\\|");
            deviceActions.put(list[list.length - 1], func);
        }

        public void addPropCategory(Document tree, String id, String location, String name) {
            InsertionPoint n = findInsertionPoint(tree, location);
            if (n == null) {
                return;
            }

            Element newNode = tree.createElementNS(uri, "opt:optionCategory");
            newNode.setAttributeNS(uri, "opt:id", id);
            newNode.setAttributeNS(uri, "opt:name", name);

            // With replace false, an existing category with the same id is kept and the call
            // returns without inserting, leaving the new element and the child added below outside
            // the tree.
            insertOrReplaceNodeBefore(n, newNode, id, false);

            // Each newly added category gets this one string-option child, whose showif refers to
            // ${dummy}.
            Element dummyChild = tree.createElementNS(uri, "opt:stringOption");
            dummyChild.setAttributeNS(uri, "opt:id", "lastid");
            dummyChild.setAttributeNS(uri, "opt:name", "last");
            dummyChild.setAttributeNS(uri, "opt:showif", "${dummy}");
            newNode.appendChild(dummyChild);
        }

        /**
         * parent is the node that gets the new child; child is the existing element it goes
         * before, or null to append.
         */
        class InsertionPoint {
            Node parent;
            Node child;
        }

        /**
         * The location is a |-separated path of opt:id values where * matches any id. All but the
         * last segment lead to the parent; the last names the sibling to insert before. For
         * "a|b|c" the parent is the element b reached through a, and the new node goes before its
         * child c.
         */
        private InsertionPoint findInsertionPoint(Document tree, String location) {
            String[] path = location.split("\\|");
            int pathLength = path.length;

            InsertionPoint p = new InsertionPoint();
            // A single-segment location gives the document itself as the parent.
            p.parent = searchNode(tree, path, 0, pathLength - 1);
            if (p.parent == null) {
                runner.printErrorMessage("Location " + location + " was not found in the opt file ", "Script error");
                return null;
            }
            // A missing last segment is not an error: child stays null and the new node is
            // appended.
            p.child = searchNode(p.parent, path, pathLength - 1, pathLength);

            return p;
        }

        /**
         * Depth-first with backtracking: if a matching branch fails deeper down, later siblings
         * are still tried. Returns the node reached once idx equals maxL; elements without opt:id
         * read as an empty string and match only * or an empty segment.
         */
        Node searchNode(Node n, String[] kw, int idx, int maxL) {
            if (idx == maxL) {
                return n;
            }

            for (n = n.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element e = (Element) n;
                String id = e.getAttribute("opt:id");
                if (kw[idx].equals("*") || id.equals(kw[idx])) {
                    Node answer = searchNode(n, kw, idx + 1, maxL);
                    if (answer != null) {
                        return answer;
                    }
                }
            }
            return null;
        }

        public void addTextPropertyExt(Document tree, String id, String location, String name, String desc, String defaultVal, String validator) {
            InsertionPoint n = findInsertionPoint(tree, location);
            if (n == null) {
                return;
            }

            Element newNode = tree.createElementNS(uri, "opt:stringOption");
            newNode.setAttributeNS(uri, "opt:id", id);
            newNode.setAttributeNS(uri, "opt:name", name);
            if (validator != null) {
                // opt:a0 carries runnerId and opt:a1 the validator name; runnerId is whatever
                // initScript last registered, or -1 if it never ran.
                newNode.setAttributeNS(uri, "opt:a0", Integer.toString(runnerId));
                newNode.setAttributeNS(uri, "opt:a1", validator);
                newNode.setAttributeNS(uri, "opt:validatorclass", "com.microchip.mplab.lib.scripting.ScriptOptValidator");
            }
            // The default is written as textpreferred, unlike the textdefault attribute of enum
            // options.
            newNode.setAttributeNS(uri, "opt:textpreferred", defaultVal);
            newNode.setTextContent(desc);

            insertOrReplaceNodeBefore(n, newNode, id, true);
        }

        public void setCommandsKey(String s) {
            this.source = s;
        }

        /**
         * Scans the parent's element children for one with the same opt:id; with replace the first
         * match is removed and the new node takes its place, otherwise the call returns without
         * inserting anything.
         */
        private void insertOrReplaceNodeBefore(InsertionPoint ip, Node newNode, String id, boolean replace) {
            Node pn = ip.parent;
            Node n = ip.child;
            for (Node cn = pn.getFirstChild(); cn != null; cn = cn.getNextSibling()) {
                if (cn.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element prevElement = (Element) cn;
                String nodeId = prevElement.getAttribute("opt:id");
                if (nodeId.equals(id)) {
                    // When the match is the anchor itself, the anchor first moves to its next
                    // sibling so the new node still lands where the removed one was.
                    if (n == cn) {
                        n = n.getNextSibling();
                    }
                    if (replace) {
                        pn.removeChild(cn);
                    } else {
                        return;
                    }
                    break;
                }
            }

            // A null anchor, from a missing last segment or a removed last child, appends at the
            // end.
            if (n == null) {
                pn.appendChild(newNode);
            } else {
                pn.insertBefore(newNode, n);
            }
        }

        public int getVersion() {
            // Fixed value returned to scripts.
            return 1360;
        }
    }
    
    public void loadScriptCommands() {
        // Runs on a new thread, so the caller goes on, for example to build the option book, while
        // scripts still load; nothing here waits for the thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadToolScripts();
            }
        });
        t.start();
    }

    private void loadToolScripts() {
        try {
            // Loads in order: the tool device module, its properties_ file, the shared
            // properties_device.py, and then calls onloadDFP.
            File f = runner.getToolDeviceFile();
            if (f != null) {
                runner.loadModule(f);
                runner.loadFileIfExists(runner.getRepoLocation(), "properties_" + f.toString());
            }
            runner.loadFileIfExists(runner.getRepoLocation(), "properties_device.py");
            loadScriptCommands("onloadDFP");
        } catch (ScriptControllerException | NullPointerException ex) {
            // A script error or a NullPointerException ends the sequence at that step and is only
            // logged at INFO.
            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
        }
    }

    private void loadScriptCommands(String loadFuncName) {
        try {
            // The function name is recorded on the loader before the script is called with the
            // loader as its one argument.
            cmdloader.setCommandsKey(loadFuncName);
            runner.executeFunctionIfPresent(loadFuncName, new Object[]{cmdloader});
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
        }
    }
    
    public void initScript() {
        // Cleared first so actions from a previous tool's scripts do not remain.
        deviceActions.clear();
        // Needs session set; the mediator comes from the assembly's lookup.
        mediator = session.getLookup().lookup(ScriptMediator.class);

        try {
            String platformID = toolMeta.getID();
            String platformName = toolMeta.getName();
            // Setup uses the meta id and name, so toolMeta must be set before this call.
            runner = mediator.setupRunner(platformID, platformName);
            if (runner != null) {
                File toolDeviceFile = runner.getToolDeviceFile();
                if (toolDeviceFile != null) {
                    // The flag is set only when the tool device file exists. A file object for a
                    // missing path clears it, like a null file.
                    checkForPythonFileExists = toolDeviceFile.exists();
                } else {
                    checkForPythonFileExists = false;
                }
            }
        } catch (Exception e) {
                // Any exception during setup falls back to the mediator's Jython 2.7 runner.
                runner = mediator.getScriptRunner(ScriptRunner.Type.JYTHON2_7);
        }
        if (runner == null) {
            // Also covers a setupRunner call that returned null without throwing.
            runner = mediator.getScriptRunner(ScriptRunner.Type.JYTHON2_7);
        }

        // The runner is registered with ScriptOptValidator whenever it differs from the one last
        // registered, so validators written by addTextPropertyExt carry the current runner's id.
        if (runnerId < 0 || runner != registeredRunner) {
            // Registration happens whenever the runner differs from the one last registered, so
            // validators written by addTextPropertyExt carry the current runner's id.
            runnerId = ScriptOptValidator.addNewRunner(runner);
            registeredRunner = runner;
        }

        // Exposed to scripts as the "ide" global before the background loading begins.
        runner.put("ide", cmdloader);
        loadScriptCommands();
        ((PlatformToolMeta.OptionLanguageSignatureProxy)sig).setDocChanger(getChanger());
    }
}
