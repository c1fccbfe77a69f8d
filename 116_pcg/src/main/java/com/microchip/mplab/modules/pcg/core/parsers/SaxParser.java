package com.microchip.mplab.modules.pcg.core.parsers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.DeviceHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.LayerHandler;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.PluginConfigurationHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads the code generator's XML files with SAX. It is given the folder of the XML files: the
 * plugin configuration pluginconfiguration/conf.xml (properties grouped by type, and the supported
 * devices with their device files) is read at once; loadDeviceXml then reads
 * devicexml/&lt;device file&gt; (modules, pins, managers), and loadModules creates the modes of
 * the device's modules from the module jars whose META-INF/layer.xml declares them. A conf.xml file
 * can also be given directly, for reading only the plugin configuration.
 */
public class SaxParser {

    /** path of the plugin configuration below the XML folder */
    public static final String PLUGIN_CONFIGURATION = "pluginconfiguration" + File.separator + "conf.xml";
    /** folder of the device files below the XML folder */
    public static final String DEVICE_FOLDER = "devicexml";

    /**
     * All output goes to the shared "MCCLog" logger.
     */
    private static final Logger LOG = Logger.getLogger("MCCLog");
    private final File base;
    private SAXParser parser;
    private Map<String, Map<String, Property>> configurationMap;
    private List<Pair<String, String>> supportedDevices;
    private DeviceHandler deviceHandler;

    /**
     * Parses the plugin configuration at once; a file that cannot be read or parsed is logged and
     * gives an empty configuration with no supported device.
     */
    public SaxParser(File base) {
        this.base = base;
        // base may be the XML folder or a conf.xml file itself. A null base makes parse throw
        // IllegalArgumentException, which is caught below.
        File configFile = (base != null && base.isDirectory()) ? new File(base, PLUGIN_CONFIGURATION) : base;
        PluginConfigurationHandler handler = new PluginConfigurationHandler();
        try {
            // If the factory does not recognise one of these features, setFeature throws a
            // SAXException. parser then stays null, and no device file can be loaded later.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // external entities are never resolved while parsing
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = factory.newSAXParser();
            parser.parse(configFile, handler);
            configurationMap = handler.getConfigurationMap();
            supportedDevices = handler.getSupportedDevice();
        } catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException ex) {
            LOG.log(Level.SEVERE, "Could not parse the plugin configuration " + configFile, ex);
        } finally {
            // Runs whether parsing succeeded or failed.
            handler.cleanUp();
        }
        // The defaults keep the getters from returning null after a failed parse.
        if (configurationMap == null) {
            configurationMap = new HashMap<>();
        }
        if (supportedDevices == null) {
            supportedDevices = new ArrayList<>();
        }
    }

    /**
     * @return the properties by type and then by name; never null
     */
    public Map<String, Map<String, Property>> getPluginConfigurationMap() {
        return configurationMap;
    }

    /**
     * @return the names of the supported devices, in the order of the plugin configuration
     */
    public String[] getSupportedDevices() {
        String[] retVal = new String[supportedDevices.size()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = supportedDevices.get(i).getValue1();
        }
        return retVal;
    }

    /**
     * @return true if a supported device name contains the given name
     */
    public boolean isDeviceSupported(String device) {
        // Uses the same substring match as getDeviceFile, so a partial name can count as
        // supported.
        return getDeviceFile(device) != null;
    }

    /**
     * Reads the device file of the given device.
     *
     * @return true if the device is supported and its file could be parsed
     */
    public boolean loadDeviceXml(String device) {
        String fileName = getDeviceFile(device);
        // parser is null after a failed constructor or after cleanUp; both cases are logged as an
        // unsupported device.
        if (fileName == null || parser == null) {
            LOG.log(Level.SEVERE, "Device {0} is not supported", device);
            return false;
        }
        File deviceFile = new File(new File(base, DEVICE_FOLDER), fileName).getAbsoluteFile();
        // The handler is replaced before parsing, so after a failed parse the getters read
        // whatever this new handler collected.
        deviceHandler = new DeviceHandler();
        try {
            // Resets the parser to its freshly created state, so the one instance can be reused
            // for each file.
            parser.reset();
            parser.parse(deviceFile, deviceHandler);
            return true;
        } catch (SAXException | IOException ex) {
            LOG.log(Level.SEVERE, "Could not parse the device file " + deviceFile, ex);
            return false;
        }
    }

    /**
     * @return the data of the named manager ("Pin Manager", "Interrupt Manager", "System
     * Module") in the loaded device file, or null
     */
    public ManagerData getManagerData(String managerName) {
        if (deviceHandler == null || deviceHandler.getManagerData() == null) {
            return null;
        }
        return deviceHandler.getManagerData().get(managerName);
    }

    /**
     * @return the pins of the loaded device file
     */
    public PinImpl[] loadPins() {
        return (deviceHandler == null) ? new PinImpl[0] : deviceHandler.getPins();
    }

    /**
     * Creates the modes of the loaded device's modules: the jars in modulesJarBase declare in their
     * META-INF/layer.xml which mode classes serve which module type, version and revision ("*"
     * for any revision). Modules for which no mode could be created are left out.
     */
    public Module[] loadModules(String modulesJarBase) {
        if (deviceHandler == null || deviceHandler.getModules() == null) {
            return new Module[0];
        }
        // A copy is iterated, so the list held by deviceHandler is not walked directly.
        List<Module> deviceModules = new ArrayList<>(deviceHandler.getModules());
        Map<String, List<ModeXMLData>> modulesModes = new HashMap<>();
        URL[] urls = getModulesModes(modulesJarBase, modulesModes);
        List<Module> retVal = new ArrayList<>();
        if (urls != null) {
            // Mode classes see Module and ModuleMode through this class's own loader.
            ClassLoader loader = URLClassLoader.newInstance(urls, getClass().getClassLoader());
            for (Module module : deviceModules) {
                // Example: type "UART", version 1, revision 2 looks up "uart.1.2" and then the
                // wildcard key "uart.1.*".
                String key = module.getModuleType().toLowerCase(Locale.ENGLISH) + '.' + module.getVersion();
                List<ModeXMLData> modes = new ArrayList<>();
                List<ModeXMLData> particular = modulesModes.get(key + '.' + module.getRevision());
                List<ModeXMLData> wildCard = modulesModes.get(key + ".*");
                // Modes for the exact revision are added before the wildcard ones, so they are
                // created first.
                if (particular != null) {
                    modes.addAll(particular);
                }
                if (wildCard != null) {
                    modes.addAll(wildCard);
                }
                for (ModeXMLData mode : modes) {
                    ModuleMode newMode = createModuleMode(module, mode.getInstanceName(), loader);
                    if (newMode != null) {
                        module.addModuleMode(newMode, mode.getIncludePatterns());
                    } else {
                        LOG.log(Level.FINE, "Could not create mode {0} for module {1}", new Object[]{mode.getInstanceName(), module.getModuleName()});
                    }
                }
                // Only modules that got at least one mode are returned.
                if (!module.getModuleModes().isEmpty()) {
                    retVal.add(module);
                } else {
                    LOG.log(Level.FINE, "No supported modes found for module {0}; it will not be used", module.getModuleName());
                }
            }
        } else {
            LOG.log(Level.FINE, "No module jars with modes found in {0}", modulesJarBase);
        }
        // Returns an empty array, not null, when no jar declares modes.
        return retVal.toArray(new Module[retVal.size()]);
    }

    /**
     * Releases what was read; the parser is not meant to be used afterwards.
     */
    public void cleanUp() {
        if (deviceHandler != null) {
            deviceHandler.cleanUp();
        }
        deviceHandler = null;
        if (parser != null) {
            parser.reset();
        }
        parser = null;
        // The maps are left empty rather than null, so the getters still work after cleanUp.
        configurationMap = new HashMap<>();
        supportedDevices = new ArrayList<>();
    }

    /**
     * @return the device file of the last supported device whose name contains device, or null
     */
    private String getDeviceFile(String device) {
        String fileName = null;
        if (device != null) {
            // There is no break, so the last match wins. Example: with "A1" and then "A12" listed,
            // "A1" gives the file of "A12".
            for (Pair<String, String> s : supportedDevices) {
                if (s.getValue1() != null && s.getValue1().contains(device)) {
                    fileName = s.getValue2();
                }
            }
        }
        return fileName;
    }

    /**
     * Reads the layer.xml of every jar in modulesJarBase into map and returns the jars that
     * declared modes, or null if none did.
     */
    private URL[] getModulesModes(String modulesJarBase, Map<String, List<ModeXMLData>> map) {
        List<URL> retVal = new ArrayList<>();
        File jarBaseFolder = new File(modulesJarBase).getAbsoluteFile();
        // list is null when the path is not a folder or cannot be read; both cases return null.
        String[] list = jarBaseFolder.isDirectory() ? jarBaseFolder.list((dir, name) -> name.endsWith(".jar")) : null;
        if (list == null) {
            LOG.log(Level.FINE, "No folder of module jars at {0}", jarBaseFolder);
            return null;
        }
        for (String jarName : list) {
            File jar = new File(jarBaseFolder, jarName);
            // try-with-resources closes the jar on every path, including the continue.
            try (JarFile jarFile = new JarFile(jar)) {
                ZipEntry layerEntry = jarFile.getEntry("META-INF/layer.xml");
                if (layerEntry == null) {
                    continue;
                }
                LayerHandler handler = new LayerHandler();
                try (InputStream in = jarFile.getInputStream(layerEntry)) {
                    // The shared parser is reset before each layer.xml.
                    parser.reset();
                    parser.parse(in, handler);
                }
                Map<String, List<ModeXMLData>> modes = handler.getModes();
                if (modes != null && !modes.isEmpty()) {
                    for (Map.Entry<String, List<ModeXMLData>> e : modes.entrySet()) {
                        // The lists from several jars under the same key are merged, in the order
                        // of the folder listing.
                        map.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll(e.getValue());
                    }
                    // Only jars that declared modes go into the class loader.
                    retVal.add(jar.toURI().toURL());
                }
            } catch (SAXException | IOException ex) {
                LOG.log(Level.SEVERE, "Could not read the modes of " + jar, ex);
            }
        }
        // Returns null rather than an empty array, which is what loadModules tests for.
        return retVal.isEmpty() ? null : retVal.toArray(new URL[retVal.size()]);
    }

    /**
     * Creates an instance of the named mode class through its public constructor taking the
     * Module; null if there is none or it fails.
     */
    private ModuleMode createModuleMode(Module module, String className, ClassLoader loader) {
        if (className == null) {
            return null;
        }
        try {
            // Passing false delays static initialisation until the instance is created. asSubclass
            // throws ClassCastException if the class is not a ModuleMode, which is caught below.
            Class<? extends ModuleMode> aClass = Class.forName(className, false, loader).asSubclass(ModuleMode.class);
            for (Constructor<?> candidate : aClass.getConstructors()) {
                Class<?>[] parameterTypes = candidate.getParameterTypes();
                // The parameter must be exactly Module; a constructor taking a subtype or
                // supertype is not used.
                if (parameterTypes.length == 1 && parameterTypes[0].equals(Module.class)) {
                    // An exception thrown inside the constructor reaches the catch wrapped in an
                    // InvocationTargetException.
                    return (ModuleMode) candidate.newInstance(module);
                }
            }
        } catch (ClassNotFoundException | ClassCastException | InstantiationException
                | IllegalAccessException | InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "Could not create the mode " + className, ex);
        }
        // Also reached, without a log entry, when the class has no public constructor taking a
        // Module.
        return null;
    }
}
