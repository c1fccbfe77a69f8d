/*
 * Lazily created singleton that builds the runtime-properties object for a connected tool and a
 * device assembly. getToolProperties drives the chain: the tool ID is matched to platform-tool
 * metadata, the metadata names a properties class that is loaded through the thread's context
 * class loader and instantiated by reflection, and the assembly's existing tool properties are
 * copied into the new object. The last session and properties object are kept in fields, so
 * setToolPropertiesInSession writes back whatever the most recent getToolProperties call produced.
 * Load and instantiation failures are logged and turn into null results.
 */
package com.microchip.mplab.ipe.common;

import com.microchip.crownking.PackageLogging;
import com.microchip.crownking.opt.PackageLoggingImpl;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMeta;
import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.openide.util.Lookup;

public class ToolRuntimeProperties {

    private static ToolRuntimeProperties inst;
    private PlatformToolMeta toolMeta = null;
    private RuntimeProperties toolPropsClass = null;
    private AssemblyFactory assemblyFactory;
    private Assembly session = null;
    private ClassLoader classLoader;
    private final static Logger logger = PackageLoggingImpl.getInstance().getLogger();
    private IPELibrary ipeLibs;
    private SharedData sharedData;


    /**
     * Dependencies are resolved once: the SharedData singleton, its library and the
     * AssemblyFactory from the default Lookup.
     */
    private ToolRuntimeProperties() {
        sharedData = SharedData.getSingletonObject();
        ipeLibs = sharedData.getIPELibs();
        // This loader only serves as the non-null check in loadClassByName; classes are actually
        // loaded through the thread's context loader.
        this.classLoader = ClassLoader.getSystemClassLoader();
        assemblyFactory = Lookup.getDefault().lookup(AssemblyFactory.class);
       
    }

    public static ToolRuntimeProperties getInstance() {
        if (inst == null) {
            inst = new ToolRuntimeProperties();
        }
        return inst;
    }

    /**
     * Returns true and sets toolMeta for the first tool whose ID equals the given one ignoring
     * case, e.g. "abc" matches "ABC"; with no match it returns false and toolMeta stays null.
     */
    private boolean initPlatformTool(String toolConnected) {
        boolean retVal = false;
        String platformTool;
        // Cleared first so a failed lookup cannot leave the previous tool's metadata in place.
        toolMeta = null;
        List<PlatformToolMeta> listOfAllTools = PlatformToolMetaManager.getAllTools();
        List<String> platformTools = new LinkedList<>();
        for (PlatformToolMeta meta : listOfAllTools) {
            platformTools.add(meta.getID());
        }

        for (Iterator<String> it = platformTools.iterator(); it.hasNext();) {
            platformTool = it.next();
            if (platformTool.equalsIgnoreCase(toolConnected)) {
                toolMeta = PlatformToolMetaManager.getTool(platformTool);
                retVal = true;
                break;
            }
        }
        return retVal;
    }


    /**
     * Returns null when the named class cannot be loaded or instantiated.
     */
    private RuntimeProperties getRuntimePropertiesClass(PlatformToolMeta toolMeta) {
        String runtimePropsClass = toolMeta.getConfigurationObjectRuntimePropertiesClassName();

        return (RuntimeProperties) instantiateClassByName(runtimePropsClass);
    }

    private void initRuntimeProperties(Assembly device, String toolID) {


        // For an unknown tool nothing changes, so getToolProperties returns whatever an earlier
        // call left in toolPropsClass, or null.
        if (initPlatformTool(toolID)) {
            Properties toolPropsInAssembly = null;
            session = device;
            toolPropsClass = null;
            toolPropsInAssembly = session.GetToolProperties();
            // An assembly with no tool properties first receives a plain RuntimeProperties; the
            // field is then overwritten by the tool-specific object below.
            if (toolPropsInAssembly == null || toolPropsInAssembly.isEmpty()) {
                toolPropsClass = new RuntimeProperties();
                assemblyFactory.SetToolProperties(session, toolPropsClass);
            }

            toolPropsClass = getRuntimePropertiesClass(toolMeta);
            try {
                toolPropsClass.setAssembly(session);
                // Every entry from the assembly's properties is copied into the new object; an
                // empty set copies nothing.
                if (toolPropsInAssembly != null) {
                    for (Map.Entry asmPropsEntry : toolPropsInAssembly.entrySet()) {
                        toolPropsClass.put(asmPropsEntry.getKey(), asmPropsEntry.getValue());
                    }
                }
                // The voltage default is added only when absent and the tool ID, lowercased,
                // contains neither "snap" nor "atmel", e.g. "SNAP" skips it; the value comes from
                // "poweroptions.DefaultPower".
                if (!toolPropsClass.containsKey("voltagevalue") && !toolID.toLowerCase().contains("snap") && !toolID.toLowerCase().contains("atmel")) {
                    toolPropsClass.setProperty("voltagevalue", toolPropsClass.getProperty("poweroptions.DefaultPower"));

                }
            } catch (NullPointerException e) {

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Object instantiateClassByName(String className) {
        Class klass = loadClassByName(className);
        if (klass == null)
            return null;

        try {
            Object obj = null;
            // getConstructors returns public constructors in no set order and only the first is
            // used; if it takes parameters, the session is passed as its one argument, and any
            // failure is logged and yields null.
            Constructor[] consArray = klass.getConstructors();
            // A class with no public constructor yields null without a log entry.
            if (consArray.length > 0) {
                if (consArray[0].getParameterCount() > 0) {
                    obj = consArray[0].newInstance(this.session);
                } else {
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
            logger.severe("Failed to instantiate extension class '" + className + "'.  Reason: " + x + ".");
            logger.severe(PackageLogging.getStackTraceAsString(x));
            return null;
        }
    }
    
	/**
	 * Result may be null when the class could not be created, or a previous result when the tool
	 * ID is unknown.
	 */
	public RuntimeProperties getToolProperties(Assembly dev, String toolID) {
        initRuntimeProperties(dev, toolID);
        
        return toolPropsClass;
    }
    
    public void setToolPropertiesInSession(){
    	// Before any getToolProperties call both fields are null.
    	assemblyFactory.SetToolProperties(this.session, this.toolPropsClass);
    }

    
    private Class loadClassByName(String className) {
        if (this.classLoader == null) {
            logger.severe(String.format("Failed to load extension class '%s'.", className));
            logger.severe("Reason: there is no ClassLoader.");
            return null;
        }

        if (className == null)
            // a missing class name isn't an error, it just means that extension doesn't declare any classes
            return null;

        if ("".equals(className)) {
            // an empty class name _is_ an error, since the extension has declared it, but there's nothing that we
            // can do to load the named class
            logger.severe(String.format("Failed to load nameless extension class."));
            return null;
        }

        try {
            // Loads through the current thread's context class loader, not the classLoader field.
            Class klass = Thread.currentThread().getContextClassLoader().loadClass(className);
            logger.fine("Loaded extension class '" + className + "'.");
            return klass;
        } catch (ClassNotFoundException x) {
            logger.severe("Failed to load extension class '" + className + "'.  Reason: " + x + ".");
            return null;
        }
    }

}
