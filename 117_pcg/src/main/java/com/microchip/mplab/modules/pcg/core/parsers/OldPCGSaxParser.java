/*
 * Reads a plugin's XML configuration with one reused SAX parser and turns it into device, pin,
 * manager and module objects. The constructor parses conf.xml twice: once for the supported
 * devices and their XML file names, and once for plugin properties grouped by family.
 * loadDeviceXml must run next. It parses the chosen device file through DeviceDataHandler, which
 * passes each SAX event to pin, manager, module and system delegates, and loadModules, loadPins,
 * getOscillatorData and getManagerData read what those delegates keep. loadModules then reads
 * META-INF/layer.xml from module jars and creates ModuleMode objects by reflection through a class
 * loader over those jars.
 */
package com.microchip.mplab.modules.pcg.core.parsers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.elements.AdditionalProperty;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.elementsimpl.InterruptImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ManagerDataImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.OptionImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.RegisterImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SettingImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.ModulesHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.modules.controllers.UnsupportedMode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * State is kept between calls. hand and managerData are filled by loadDeviceXml, and cleanUp
 * releases the parser and the manager map, so no parsing or lookup method can be used on an
 * instance after cleanUp.
 */
public class OldPCGSaxParser implements PCGParserInterface {

    /**
     * Read by loadModules. When true, a module with no usable mode class is kept and given an
     * UnsupportedMode. When false, such a module is left out of the returned array. Because the
     * field is public and static, changing it affects every instance.
     */
    public static boolean USE_DEFAULT_MODULE = false;

    /**
     * These are the return codes of the delegates' startElementPCG and endElementPCG.
     * DeviceDataHandler stops offering a start tag to further delegates once one of them returns
     * PARSE_PARSED.
     */
    private static final int PARSE_ERROR = -1;

    private static final int PARSE_PARSED = 1;

    private static final int DEFAULT_VECTOR_SIZE = 4;

    /**
     * This is the starting length of PinHandler's pin array. When the array fills, it grows by
     * DEFAULT_PIN_VECTOR_REALLOCATION_SIZE, so its length goes 16, then 26, then 36.
     */
    private static final int DEFAULT_PIN_VECTOR_SIZE = 16;

    private static final int DEFAULT_VECTOR_REALLOCATION_SIZE = 2;

    private static final int DEFAULT_PIN_VECTOR_REALLOCATION_SIZE = 10;

    /**
     * Plugin root folder. conf.xml is resolved as base/pluginconfiguration/conf.xml, and device
     * files as base/devicexml/ followed by the file name listed in conf.xml.
     */
    File base;

    /**
     * Absolute path of conf.xml. getPluginParameters parses it again on every call.
     */
    File configFile;

    String defaultFreq;

    /**
     * The device XML chosen by the most recent loadDeviceXml call.
     */
    File deviceFile;

    /**
     * One SAXParser is reused for every parse in this class. Parses must therefore run one at a
     * time on an instance.
     */
    SAXParser parser;

    /**
     * Device name from the last loadDeviceXml call. It is set before parsing, so it keeps the new
     * name even when that parse fails.
     */
    String device;

    /**
     * Handler of the last device parse, and null until loadDeviceXml runs. loadModules, loadPins
     * and getOscillatorData read their results from it, so they need loadDeviceXml first.
     */
    DeviceDataHandler hand;

    /**
     * Manager data by manager name, filled by the inner ManagerDataHandler during a device parse.
     * A later manager with the same name replaces an earlier one, and the map is never cleared
     * between devices.
     */
    private HashMap<String, ManagerData> managerData = new HashMap<String, ManagerData> ();

    /**
     * Pairs of device name and relative XML file name, in the order conf.xml lists them.
     */
    ArrayList<Pair<String, String>>supportedDevice;

    /**
     * Plugin properties by family name. Properties outside any family are stored under global. The
     * map is read once, in the constructor.
     */
    private HashMap<String, HashMap<String, String>> configurationMap;

    /**
     * Creates the parser and reads conf.xml. A ParserConfigurationException, SAXException or
     * IOException is logged, not thrown, and any field not yet assigned stays null. For example, a
     * missing conf.xml leaves supportedDevice and configurationMap null.
     */
    public OldPCGSaxParser (File base) {
        this.base = base;
        SAXParserFactory factory;
        try {
            factory = SAXParserFactory.newInstance ();
            // external entities are never resolved while parsing
            factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
            parser = factory.newSAXParser ();
            // The path is built with a forward slash, which java.io.File also accepts on Windows.
            configFile = new File (base.getPath () + "/pluginconfiguration/conf.xml").getAbsoluteFile ();
            // This local variable shadows the field named hand. The field itself is only assigned
            // in loadDeviceXml.
            SupportedDeviceHandler hand = new SupportedDeviceHandler ();
            parser.parse (configFile, hand);
            supportedDevice = hand.getSupportedDevice ();
            // cleanUp only drops the handler's own reference to its list. The list already stored
            // in supportedDevice stays intact and usable.
            hand.cleanUp ();
            // conf.xml is parsed a second time with a different handler because each handler
            // accepts only its own tags and returns PARSE_ERROR for the rest.
            PluginConfigurationHandler pluginHandler = new PluginConfigurationHandler ();
            parser.parse (configFile, pluginHandler);
            configurationMap = pluginHandler.map;
            // As with the device handler, cleanUp drops only the handler's field. configurationMap
            // keeps the map.
            pluginHandler.cleanUp ();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        }
    }

    /**
     * Releases everything this instance holds. Afterwards parser, base and managerData are null,
     * so loadDeviceXml, getManagerData and the other parsing methods can no longer be called on
     * it.
     */
    public void cleanUp () {
        // reset returns the parser to its initial state before the reference is dropped.
        parser.reset ();
        parser = null;
        deviceFile = null;
        configFile = null;
        defaultFreq = null;
        base = null;
        // hand is null when loadDeviceXml was never called.
        if (hand != null) {
            hand.cleanUp ();
        }
        hand = null;
        device = null;
        managerData.clear ();
        managerData = null;
    }

    /**
     * Looks up the data of one manager element by the name it was stored under;
     * AlternatePinFunction elements are stored as Pin Manager. Returns null when no such manager
     * was parsed, which includes any call made before loadDeviceXml.
     */
    public ManagerData getManagerData (String managerName) {
        return managerData.get (managerName);
    }

    /**
     * Looks in every .jar directly inside modulesJarBase for META-INF/layer.xml and parses each
     * with a ModuleModesHandler that writes into the caller's map. The map's keys have the form
     * type.version.sub_version, with the type lower-cased. Only jars whose layer.xml declared at
     * least one mode are returned. When none did, or the folder is missing, the method returns
     * null rather than an empty array, and loadModules checks for that.
     */
    public URL[] getModulesModes (String modulesJarBase, HashMap<String, ArrayList<ModeXMLData>> map) {
        ArrayList<URL> retVal = new ArrayList<URL> ();
        // A relative modulesJarBase is resolved against the JVM's working directory.
        File jarBaseFolder = new File (modulesJarBase).getAbsoluteFile ();
        if (jarBaseFolder.exists () && jarBaseFolder.isDirectory ()) {
            Logger.getLogger ("MCCLog").log (FINE, "Searching folder {0} for module jars", jarBaseFolder.getAbsolutePath ());
            // Filter out all files without a .jar extension
            String[] list = jarBaseFolder.list (new FilenameFilter() {
                @Override
                public boolean accept (final File file, final String fileName) {
                    if (fileName.endsWith (".jar")) {
                        return true;
                    }
                    return false;
                }
            });
            JarFile currentJar = null;
            String currentJarName;
            // Errors in one jar are logged and the loop moves on to the next jar.
            for (int i = 0; i < list.length; i++) {
                currentJarName = list[i];
                try {
                    // Get the Jar object for the jar file passed in
                    File jarFile = new File (jarBaseFolder.getPath () + File.separator + currentJarName).getAbsoluteFile ();
                    currentJar = new JarFile (jarFile);
                    // retrieve the META-INF/layer.xml file as that is what has the
                    // plugin data we need
                    ZipEntry layerEntry = currentJar.getEntry ("META-INF/layer.xml");
                    if (layerEntry != null) {
                        Logger.getLogger ("MCCLog").log (FINE, "Processing {0}", currentJarName);
                        InputStream inputStream = currentJar.getInputStream (layerEntry);
                        // Every handler writes into the same map, so modes from several jars add
                        // up under the same keys.
                        ModuleModesHandler handler = new ModuleModesHandler (map);
                        parser.parse (inputStream, handler);
                        // A jar whose layer.xml declared no mode is not put on the class path,
                        // even though its modes map stays unchanged.
                        if (handler.foundSomething ()) {
                            retVal.add (jarFile.toURI ().toURL ());
                        }
                    } else {
                        Logger.getLogger ("MCCLog").log (FINE, "Jar {0} has no layer.xml. Skipping", currentJarName);
                    }
                } catch (SAXException ex) {
                    Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
                } finally {
                    if (currentJar != null) {
                        try {
                            currentJar.close ();
                        } catch (IOException ex) {
                            Logger.getLogger ("MCCLog").log (FINE, "Jar " + currentJarName + " could not be closed", ex);
                        }
                    }
                }
            }
        } else {
            // A missing folder is only logged at FINE. The method then returns null, and
            // loadModules treats that as no jar being usable.
            Logger.getLogger ("MCCLog").log (FINE, "Tried to search for module jars in {0}\n No such directory!", jarBaseFolder.getAbsolutePath ());
        }
        if (retVal.isEmpty ()) {
            return null;
        }
        return retVal.toArray (new URL[retVal.size ()]);
    }

    /**
     * Returns the module named internal oscillator (case is ignored) from the last device parse.
     * That module is kept out of getModules. The result is null when the device XML has no such
     * module, and loadDeviceXml must have run first.
     */
    public ModuleData getOscillatorData () {
        return hand.getOscillatorData ();
    }

    /**
     * Returns the map read in the constructor. conf.xml is not read again here.
     */
    public HashMap<String, HashMap<String, String>> getPluginConfigurationMap () {
        return configurationMap;
    }

    /**
     * Parses conf.xml again on every call and returns a new family-to-properties map, so edits to
     * the file since construction are picked up. Returns null if parsing fails.
     */
    public HashMap<String, HashMap<String, String>> getPluginParameters () {
        HashMap<String, HashMap<String, String>> retVal = null;
        try {
            PluginConfigurationHandler handler = new PluginConfigurationHandler ();
            parser.parse (configFile, handler);
            retVal = handler.map;
        } catch (SAXException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        }
        return retVal;
    }

    //TODO This should return an object that identifies the device unambiguously
    //not just the string that holds the device's name
    public String[] getSupportedDevices () {
        // Only the device names are returned, in conf.xml order. The XML file names stay inside
        // this class.
        String[] retVal = new String[supportedDevice.size ()];
        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = supportedDevice.get (i).getValue1 ();
        }
        return retVal;
    }

    /**
     * The match is by substring: a configured name matches when it contains the given text. So
     * ABC12 counts as supported if conf.xml lists ABC123.
     */
    public boolean isDeviceSupported (String device) {
        for (Pair<String, String> s : supportedDevice) {
            if (s.getValue1 ().contains (device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads and parses the XML file of the chosen device.
     *
     * @param device The device for which parsing is about to take place.
     * @return true if the device XML file could be parsed, false otherwise.
     */
    public boolean loadDeviceXml (String device) {
        // Finds the XML file with the same substring rule as isDeviceSupported. The loop does not
        // stop at a match, so when several names contain device, the last one in conf.xml order
        // wins. With no match, fileName stays null.
        String fileName = null;
        boolean retVal = false;
        for (Pair<String, String> s : supportedDevice) {
            if (s.getValue1 ().contains (device)) {
                fileName = s.getValue2 ();
            }
        }
        deviceFile = new File (base.getPath () + "/devicexml/" + fileName).getAbsoluteFile ();
        try {
            // A fresh handler replaces any earlier one before parsing, so the previous device's
            // modules and pins are gone even if this parse fails. Manager data is added to
            // managerData without clearing it first.
            hand = new DeviceDataHandler ();
            this.device = device;
            parser.parse (deviceFile, hand);
            // true means the parse finished without a SAXException or IOException. These are the
            // only exception types this method catches.
            retVal = true;
        } catch (SAXException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
        }
        return retVal;
    }

    /*
     * ****************************************************************************************************************
     *          MODULE AND PIN PARSING METHODS
     *****************************************************************************************************************/

    public Module[] loadModules (String modulesJarBase) {
        // Attaches mode objects to the modules of the last device parse and returns the modules
        // that end up usable. Each module's modes come from the map that getModulesModes builds.
        // The modes are created through a class loader over the jars that declared them.
        Logger.getLogger ("MCCLog").log (FINE, "\n***********************\n Loading modules");
        Module[] deviceModules = hand.getModules ();
        // A separate list is used so modules can be removed while the loop still walks the
        // original array.
        ArrayList<Module> deviceModulesList = new ArrayList<Module> (Arrays.asList (deviceModules));
        HashMap<String, ArrayList<ModeXMLData>> modulesModes = new HashMap<String, ArrayList<ModeXMLData>> ();
        URL[] urls = getModulesModes (modulesJarBase, modulesModes);
        if (urls != null) {
            // The new loader's parent is this class's loader, so mode classes in the jars can
            // resolve Module and ModuleMode from here.
            ClassLoader loader = URLClassLoader.newInstance (urls, getClass ().getClassLoader ());
            for (int i = 0; i < deviceModules.length; i++) {
                Module module = deviceModules[i];
                // Two keys are looked up: the exact revision and the * wildcard written in
                // layer.xml. Modes under the exact key are tried first. For example, type UART,
                // version 2 and an empty revision (sub_version missing in the device XML) give
                // uart.2. and uart.2.*.
                ArrayList<ModeXMLData> particularModes = modulesModes.get (module.getModuleType ().toLowerCase (Locale.ENGLISH) + '.' + module.getVersion () + '.' + module.getRevision ());
                ArrayList<ModeXMLData> wildCardModes = modulesModes.get (module.getModuleType ().toLowerCase (Locale.ENGLISH) + "." + module.getVersion () + '.' + "*");
                ArrayList<ModeXMLData> modes = new ArrayList<ModeXMLData> ();
                if (particularModes != null) {
                    modes.addAll (particularModes);
                }
                if (wildCardModes != null) {
                    modes.addAll (wildCardModes);
                }
                if (modes.size () > 0) {
                    for (int j = 0; j < modes.size (); j++) {
                        ModeXMLData mode = modes.get (j);
                        // A mode that cannot be created is skipped, or replaced by an
                        // UnsupportedMode when USE_DEFAULT_MODULE is set. Either way, one failing
                        // class does not stop the module's other modes.
                        ModuleMode newMode = createModuleMode (module, mode.getInstanceName (), loader);
                        if (newMode == null) {
                            Logger.getLogger ("MCCLog").log (FINE, "Could not create mode as an instance of {0} for module type: {1} name: {2}.", new Object[] {mode, module.getModuleType (), module.getModuleName ()});
                            if (USE_DEFAULT_MODULE) {
                                Logger.getLogger ("MCCLog").log (FINE, "Creating as instance of {0}", new Object[] {UnsupportedMode.class.getName ()});
                                newMode = new UnsupportedMode (module, module.getModuleName () + " unsupported", "General configuration Interaface for" + module.getModuleName ());
                            }
                        } else {
                            Logger.getLogger ("MCCLog").log (FINE, "Created an instance of {0} for module type: {1} name: {2}", new Object[] {mode, module.getModuleType (), module.getModuleName ()});
                        }
                        if (newMode != null) {
                            // Each mode is added together with its include patterns from
                            // layer.xml.
                            module.addModuleMode (newMode, mode.getIncludePatterns ());
                        }
                    }
                    // A module whose key matched but whose mode classes all failed to instantiate
                    // has no modes, and is removed.
                    if (module.getModuleModes ().isEmpty ()) {
                        //remove module as it has no supported modes
                        deviceModulesList.remove (module);
                    }
                } else if (USE_DEFAULT_MODULE) {
                    // No key matched the module. With the flag set, it gets a single
                    // UnsupportedMode with no pin patterns.
                    Logger.getLogger ("MCCLog").log (FINE,
                                                     "No supported modes found for module type : {0} name: {1}. Creating as instance of {2}",
                                                     new Object[] {module.getModuleType (),
                                                                   module.getModuleName (),
                                                                   UnsupportedMode.class.
                                                                   getName ()});
                    ModuleMode newMode = new UnsupportedMode (module, module.getModuleName (), module.getModuleName ());
                    module.addModuleMode (newMode, null);
                } else {
                    //no supported modes found for the module - remove it. It will not be used.
                    Logger.getLogger ("MCCLog").log (FINE,
                                                     "No supported modes found for module type : {0} name: {1}. Will drop the module",
                                                     new Object[] {module.getModuleType (),
                                                                   module.getModuleName ()});
                    deviceModulesList.remove (module);
                }
            }
        } else if (USE_DEFAULT_MODULE) {
            // No jar declared any mode. With the flag set, every module gets an UnsupportedMode.
            // Without it, the modules are returned unchanged and without modes, because nothing is
            // removed in this case.
            Logger.getLogger ("MCCLog").log (FINER, "No usable module jars found. Using {0} for all modules", UnsupportedMode.class.getName ());
            for (int i = 0; i < deviceModules.length; i++) {
                Module module = deviceModules[i];
                module.addModuleMode (new UnsupportedMode (module, module.getModuleName (), module.getModuleName ()), null);
            }
        }
        Logger.getLogger ("MCCLog").log (FINEST, "Done loading modules\n***********************\n");
        // A new array is built only when something was removed. Otherwise the array obtained from
        // the handler is returned as it is.
        if (deviceModulesList.size () != deviceModules.length) {
            return deviceModulesList.toArray (new Module[deviceModulesList.size ()]);
        }
        return deviceModules;
    }

    /**
     * Returns the pins of the last device parse, trimmed to the number actually read.
     */
    public PinImpl[] loadPins () {
        return hand.getPins ();
    }

    /*
     * ****************************************************************************************************************
     *          MODULE MODES' PARSING METHODS
     *****************************************************************************************************************/

    private ModuleMode createModuleMode (Module module, String className, ClassLoader loader) {
        // Loads className through loader without initializing it (the second argument is false).
        // It then creates an instance through a public constructor whose one parameter is exactly
        // Module. Returns null when className is null, the class is not found, no such constructor
        // exists, or the constructor throws; each of these failures is logged. A class that is not
        // a ModuleMode makes asSubclass throw ClassCastException, and that exception is not caught
        // here.
        ModuleMode newMode = null;
        Class<? extends ModuleMode> aClass = null;
        if (className != null) {
            try {
                aClass = Class.forName (className, false, loader).asSubclass (ModuleMode.class);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
            }
        }
        if (aClass != null) {
            Constructor<?> constructor = null;
            // getConstructors lists public constructors only, so a non-public constructor taking a
            // Module is never chosen.
            Constructor<?>[] constructors = aClass.getConstructors ();
            for (Constructor<?> candidate : constructors) {
                Class<?>[] parameterTypes = candidate.getParameterTypes ();
                if (parameterTypes.length == 1) {
                    // equals compares the exact class, so a constructor whose parameter is
                    // declared with any other type, even one a Module can be assigned to, does not
                    // match.
                    if (parameterTypes[0].equals (Module.class)) {
                        constructor = candidate;
                        break;
                    }
                }
            }
            try {
                if (constructor != null) {
                    newMode = (ModuleMode) constructor.newInstance (module);
                }
            } catch (InstantiationException ex) {
                Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
            } catch (IllegalArgumentException ex) {
                Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                Logger.getLogger ("MCCLog").log (SEVERE, null, ex);
            }
        }
        return newMode;
    }

    /**
     * Holds five strings for a mode: name, hint, mode class name, and the C and header template
     * names. The fields are final, so values can only be set through the constructor.
     */
    public static class Three {

        private final String name;

        private final String hint;

        private final String modeClass;

        private final String cTemplate;

        private final String hTemplate;

        /**
         * The constructor takes hTemplate before cTemplate, the reverse of the field order, so
         * callers must pass the header template fourth and the C template fifth.
         */
        public Three (String name, String hint, String modeClass, String hTemplate, String cTemplate) {
            this.name = name;
            this.hint = hint;
            this.modeClass = modeClass;
            this.cTemplate = cTemplate;
            this.hTemplate = hTemplate;
        }

        public String getHint () {
            return hint;
        }

        public String getModeClass () {
            return modeClass;
        }

        public String getName () {
            return name;
        }

        public String getcTemplate () {
            return cTemplate;
        }

        public String gethTemplate () {
            return hTemplate;
        }

    }

    /**
     * SAX handler class that determines the list of supported devices and their
     * corresponding XML files
     */
    public static class SupportedDeviceHandler extends PCGBaseHandler {

        /**
         * True while inside supportedDevices. device tags are accepted only while it is set.
         */
        private boolean foundDevices;

        /**
         * True between a device start tag and its end tag.
         */
        private boolean foundDevice;

        /**
         * Kept in document order, with duplicates kept. name and file may each be null when the
         * attribute is missing.
         */
        private ArrayList<Pair<String, String>> devices = new ArrayList<Pair<String, String>> ();

        private int counter;


        /**
         * Only the list reference is dropped. A caller that already took the list keeps it.
         */
        @Override
        public void cleanUp () {
            devices = null;
        }

        /**
         * Clears the nesting flags as supportedDevices and device close.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            if (foundDevices && qName.equals ("supportedDevices")) {
                foundDevices = false;
            }
            if (foundDevices && foundDevice && qName.equals ("device")) {
                foundDevice = false;
            } else {
                return PARSE_ERROR;
            }
            return PARSE_PARSED;
        }

        /**
         * Returns the contents of the "devices" XML element separated into
         * 2 element pairs-> value1 is the device name, value2 is the xml filename
         * for the respective device.
         *
         * @return an ArrayList with the Pair elements as the device name/relative xml file
         */
        public ArrayList<Pair<String, String>> getSupportedDevice () {
            return devices;
        }

        /**
         * Accepts supportedDevices once, and then each device inside it. Each device's name and
         * file attributes become one pair. Every other tag returns PARSE_ERROR.
         */
        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!foundDevices && qName.equals ("supportedDevices")) {
                foundDevices = true;
                return PARSE_PARSED;
            } else if (foundDevices && qName.equals ("device")) {
                foundDevice = true;
                devices.add (new Pair<String, String> (attributes.getValue ("name"),
                                                       attributes.getValue ("file")));
            } else {
                return PARSE_ERROR;
            }
            return PARSE_PARSED;
        }
    }

    /**
     * SAX handler class that collects the plugin configuration properties, grouped
     * by family; properties outside of any family end up in the "global" group
     */
    public static class PluginConfigurationHandler extends PCGBaseHandler {

        /**
         * Public so the outer class can read it directly after parsing. It maps family name to a
         * map of property name to value, with top-level properties under global.
         */
        public HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>> ();

        /**
         * Name attribute of the open family. If the attribute is missing, it is null and becomes a
         * null key in the HashMap.
         */
        private String currentFamily;

        /**
         * These flags record whether a family, a property inside a family, or a top-level property
         * is open, so end tags can be matched to them.
         */
        private boolean foundFamily;

        private boolean foundFamilyProperty;

        private boolean foundSimpleProperty;

        /**
         * Only the handler's reference is dropped. A map already taken by the outer class stays
         * usable.
         */
        @Override
        public void cleanUp () {
            map = null;
        }

        /**
         * Checks the family end tag first. A property end tag reaches the second branch when it
         * closes a property inside a family, and the third when it closes a top-level one.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            if (foundFamily && qName.equals ("family")) {
                foundFamily = false;
            } else if (foundFamily && foundFamilyProperty && qName.equals ("property")) {
                foundFamilyProperty = false;
            } else if (foundSimpleProperty && qName.equals ("property")) {
                foundSimpleProperty = false;
            } else {
                return PARSE_ERROR;
            }
            return PARSE_PARSED;
        }

        /**
         * A property inside a family goes to that family's map, and one outside any family goes to
         * global. Each inner map is created on first use, and a later property with the same name
         * overwrites the earlier value. Example: family A with x=1, then a top-level x=2, gives
         * {A={x=1}, global={x=2}}. A family inside another family returns PARSE_ERROR.
         */
        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!foundFamily && qName.equals ("family")) {
                currentFamily = attributes.getValue ("name");
                foundFamily = true;
            } else if (foundFamily && qName.equals ("property")) {
                foundFamilyProperty = true;
                HashMap<String, String> properties = map.get (currentFamily);
                if (properties == null) {
                    properties = new HashMap<String, String> ();
                    map.put (currentFamily, properties);
                }
                properties.put (attributes.getValue ("name"), attributes.getValue ("value"));
            } else if (qName.equals ("property")) {
                foundSimpleProperty = true;
                HashMap<String, String> properties = map.get ("global");
                if (properties == null) {
                    properties = new HashMap<String, String> ();
                    map.put ("global", properties);
                }
                properties.put (attributes.getValue ("name"), attributes.getValue ("value"));
            } else {
                return PARSE_ERROR;
            }
            return PARSE_PARSED;
        }
    }

    /**
     * An inner class, because its ManagerDataHandler delegate writes into the outer managerData.
     * It routes every SAX event of a device XML to four delegates that keep their own results.
     */
    public class DeviceDataHandler extends DefaultHandler {

        PinHandler pinDelegate = new PinHandler ();

        /**
         * Order matters. A start tag goes only to the first delegate that claims it, so earlier
         * delegates get first pick of tag names several sections share, such as property, register
         * or interrupt.
         */
        ArrayList<PCGBaseHandler> delegates;

        LoadModuleAndDataHandler modulesDelegate = new LoadModuleAndDataHandler ();

        ManagerDataHandler managerDelegate = new ManagerDataHandler ();

        OldPCGSaxParser.SystemDataHandler systemDelegate = new OldPCGSaxParser.SystemDataHandler ();

        /**
         * The order of insertion here is the order in which delegates are asked: pins, managers,
         * modules, then system.
         */
        DeviceDataHandler () {
            delegates = new ArrayList<PCGBaseHandler> ();
            delegates.add (pinDelegate);
            delegates.add (managerDelegate);
            delegates.add (modulesDelegate);
            delegates.add (systemDelegate);
        }


        /**
         * Every delegate gets endDocument. LoadModuleAndDataHandler uses it to trim its module
         * array.
         */
        @Override
        public void endDocument () throws SAXException {
            for (int i = 0; i < delegates.size (); i++) {
                PCGBaseHandler hand = delegates.get (i);
                hand.endDocument ();
            }
        }

        /**
         * Every end tag goes to every delegate, not just the one that claimed the start tag, and
         * the return codes are ignored. Each delegate must therefore check end tags only against
         * its own flags.
         */
        @Override
        public void endElement (String uri, String localName, String qName) throws SAXException {
            for (int i = 0; i < delegates.size (); i++) {
                PCGBaseHandler hand = delegates.get (i);
                hand.endElementPCG (uri, localName, qName);
            }
        }

        /**
         * Modules other than the internal oscillator, trimmed at endDocument.
         */
        public Module[] getModules () {
            return this.modulesDelegate.getModules ();
        }

        public ModuleData getOscillatorData () {
            return this.modulesDelegate.getOscillatorData ();
        }

        public PinImpl[] getPins () {
            return this.pinDelegate.getPins ();
        }

        /**
         * Asks the delegates in list order and stops at the first that returns PARSE_PARSED. A tag
         * no delegate claims is logged as unsupported, except a tag named device, which passes
         * silently.
         */
        @Override
        public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            boolean proc = false;
            for (int i = 0; i < delegates.size (); i++) {
                PCGBaseHandler hand = delegates.get (i);
                int startElementPCG = hand.startElementPCG (uri, localName, qName, attributes);
                if (startElementPCG == PARSE_PARSED) {
                    proc = true;
                    break;
                }
            }
            if (!proc && !qName.equals ("device")) {
                Logger.getLogger ("MCCLog").log (PCGParserInterface.WARNING, "Found unsupported xml tag: {0}", qName);
            }
        }

        /**
         * Drops the direct references first, then calls cleanUp on each delegate through the list,
         * which still holds them, and finally empties the list. getModules, getPins and
         * getOscillatorData must be read before this is called.
         */
        protected void cleanUp () {
            pinDelegate = null;
            modulesDelegate = null;
            managerDelegate = null;
            systemDelegate = null;
            for (int i = 0; i < delegates.size (); i++) {
                delegates.get (i).cleanUp ();
            }
            delegates.clear ();
            delegates = null;
        }
    }

    /**
     * Builds Module objects from the modules section. Each module element can hold registers (with
     * settings and options inside), properties and interrupts. Values for the open module collect
     * in fields and become a ModuleDataImpl when its end tag arrives. The fields are then reset
     * for the next module.
     */
    public static class LoadModuleAndDataHandler extends PCGBaseHandler {

        /**
         * Registers of the open module. The array starts with 5 slots, grows by 5, and is trimmed
         * to registerIndex when the module closes.
         */
        private Register[] moduleData = new Register[5];

        private String moduleName;

        private String moduleType;

        private String moduleGroup;

        private String moduleSubgroup;

        /**
         * Properties of the open module, grouped by their type attribute or under general. null
         * until the module's first property.
         */
        private Map<String, Map<String, Property>> properties;

        /**
         * Interrupts of the open module by name. null until its first interrupt, so a module with
         * none passes null.
         */
        private Map<String, Interrupt> interrupts;

        private String version;

        private String revision;

        /**
         * Settings of the open register. A new map is created at each register start and filled as
         * that register's settings close.
         */
        private Map<String, Setting> settingsMap;

        private SettingImpl currentSetting;

        /**
         * Options collected between a setting's start and end tags.
         */
        private ArrayList<Option> currentOptionList;

        /**
         * Finished modules in document order, filling the first counter slots. The array grows by
         * 5 when full and is trimmed at endDocument.
         */
        private Module[] modules = new Module[10];

        /**
         * The module named internal oscillator, kept apart from modules. A later module with that
         * name replaces an earlier one.
         */
        private ModuleDataImpl oscillatorData;

        /**
         * Number of modules stored so far, which is also the next free slot.
         */
        private int counter;

        /**
         * a reference to the register which is currently being modified. This is here
         * only so we can use it as an alias for a Setting if no Setting is found but a
         * default value is expected.
         */
        private Register currentRegister;

        /**
         * Nesting flags, each true while the matching element is open. The branches test them from
         * the innermost level outward.
         */
        private boolean foundModules;

        private boolean foundModule;

        private boolean foundRegister;

        private boolean foundSetting;

        private boolean foundOption;

        private boolean foundProperty;

        private boolean foundInterrupt;

        /**
         * Next free slot in moduleData for the open module.
         */
        private int registerIndex = 0;

        //setting values;
        String settingName;

        /**
         * Attributes of the open setting. They are held until its end tag builds the SettingImpl,
         * when all its options are known.
         */
        String settingAlias;

        String settingDescription;

        String settingDefault;

        String settingMask;

        /**
         * Drops working state and the modules array, after which getModules returns null.
         * oscillatorData is kept.
         */
        @Override
        public void cleanUp () {
            currentRegister = null;
            currentSetting = null;
            moduleData = null;
            properties = null;
            settingsMap = null;
            currentOptionList = null;
            this.modules = null;
        }

        /**
         * Trims modules to the number actually filled, so callers see no trailing null slots.
         * Example: 12 modules grow the array from 10 to 15 slots, and this cuts it to 12.
         */
        @Override
        public void endDocument () throws SAXException {
            if (this.counter < modules.length) {
                modules = Arrays.copyOf (this.modules, this.counter);
            }
        }

        /**
         * Matches end tags from the innermost element outward. Because DeviceDataHandler sends
         * every end tag here, tags from other sections fall through to PARSE_ERROR with no effect.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            if (foundModules //modules -> module -> register -> setting -> option -> end
                && foundModule
                && foundRegister
                && foundSetting
                && foundOption
                && qName.equals ("option")) {
                    foundOption = false;
                } else if (foundModules //modules -> module -> register -> setting -> end
                           && foundModule
                           && foundRegister
                           && foundSetting
                           && qName.equals ("setting")) {
                               // The setting is built only at its end tag, after all of its option
                               // children have been collected into currentOptionList.
                               currentSetting = new SettingImpl (settingName,
                                                                 settingAlias,
                                                                 settingDescription,
                                                                 settingDefault,
                                                                 currentOptionList.toArray (new Option[currentOptionList.size ()]),
                                                                 settingMask);
                               // Settings are keyed by name, so a later setting with the same name
                               // in the same register replaces the earlier one.
                               settingsMap.put (settingName, currentSetting);
                               foundSetting = false;
                           } else if (foundModules //modules -> module -> register -> end
                                      && foundModule
                                      && foundRegister
                                      && qName.equals ("register")) {
                                          if (settingsMap.isEmpty ()) { //if no setting is defined for the register, then we will use the register as such.
                                              // The added setting uses the register's alias as
                                              // both name and alias, and has no description,
                                              // default, options or mask.
                                              Setting se = new SettingImpl (currentRegister.getAlias (),
                                                                            currentRegister.getAlias (),
                                                                            null,
                                                                            null,
                                                                            null,
                                                                            null);
                                              settingsMap.put (se.getName (), se);
                                          }
                                          foundRegister = false;
                                      } else if (foundModules //modules-> module -> end
                                                 && foundModule
                                                 && qName.equals ("module")) { //end of module
                                                     foundModule = false;
                                                     // Trimming leaves the module an array with no empty
                                                     // slots. A new array is started below, so no two
                                                     // modules share one.
                                                     if (this.registerIndex < this.moduleData.length) {
                                                         this.moduleData = Arrays.copyOf (this.moduleData, this.registerIndex);
                                                     }
                                                     // The comparison ignores case, so a module named
                                                     // Internal Oscillator is stored only as
                                                     // oscillatorData and is not added to modules. Its
                                                     // interrupts are not passed on, but the per-module
                                                     // fields below are still reset.
                                                     if (this.moduleName.toLowerCase (Locale.ENGLISH).equals ("internal oscillator")) {
                                                         this.oscillatorData = new ModuleDataImpl (moduleName,
                                                                                                   moduleType,
                                                                                                   moduleGroup,
                                                                                                   moduleSubgroup,
                                                                                                   version,
                                                                                                   revision,
                                                                                                   moduleData,
                                                                                                   null,
                                                                                                   properties);
                                                     } else {
                                                         // counter is incremented after the store, so it
                                                         // always equals the number of modules kept.
                                                         modules[counter++] = new Module (new ModuleDataImpl (moduleName,
                                                                                                              moduleType,
                                                                                                              moduleGroup,
                                                                                                              moduleSubgroup,
                                                                                                              version,
                                                                                                              revision,
                                                                                                              moduleData,
                                                                                                              interrupts,
                                                                                                              properties));
                                                     }
                                                     moduleData = new Register [5];
                                                     registerIndex = 0;
                                                     properties = null;
                                                     interrupts = null;
                                                     // The array grows as soon as the last slot is used,
                                                     // so the next module has room. Example: after the
                                                     // 10th module, counter is 10 and the array becomes
                                                     // 15 long.
                                                     if (counter >= this.modules.length) {
                                                         this.modules = Arrays.copyOf (this.modules, (counter + 5));
                                                     }
                                                     this.moduleName = null;
                                                     this.moduleType = null;
                                                     this.moduleGroup = null;
                                                     this.moduleSubgroup = null;
                                                     this.version = null;
                                                     this.revision = null;
                                                 } else if (foundModules && qName.equals ("modules")) {
                                                     // Closing modules ends the section, so later module
                                                     // tags are no longer claimed by this handler.
                                                     foundModules = false;
                                                 } else if (foundModules //modules -> module -> property -> end
                                                            && foundModule
                                                            && foundProperty
                                                            && qName.equals ("property")) {
                                                                foundProperty = false;
                                                            } else if (foundModules //modules -> module -> interrupt -> end
                                                                       && foundModule
                                                                       && foundInterrupt
                                                                       && qName.equals ("interrupt")) {
                                                                           foundInterrupt = false;
                                                                       } else {
                                                                           return PARSE_ERROR;
                                                                       }
            return PARSE_PARSED;
        }

        public Module[] getModules () {
            return this.modules;
        }

        public ModuleData getOscillatorData () {
            return this.oscillatorData;
        }

        /**
         * Accepts modules, module, register, setting, option, property and interrupt, each only at
         * its expected nesting depth. Any other tag returns PARSE_ERROR and is offered to the next
         * delegate.
         */
        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!foundModules && qName.equals ("modules")) { //found modules
                foundModules = true;
            } else if (foundModules
                       && qName.equals ("module")) { //found "module" -> new module info;
                // A module without a name attribute is named after its type. A missing sub_version
                // becomes an empty revision, which loadModules puts into its lookup key.
                moduleType = attributes.getValue ("type");
                String name = attributes.getValue ("name");
                if (name == null) {
                    moduleName = moduleType;
                } else {
                    moduleName = attributes.getValue ("name");
                }
                moduleGroup = attributes.getValue ("group");
                moduleSubgroup = attributes.getValue ("subgroup");
                revision = attributes.getValue ("sub_version");
                if (revision == null) {
                    revision = "";
                }
                version = attributes.getValue ("version");
                foundModule = true;
            } else if (foundModules
                       && foundModule
                       && qName.equals ("register")) {//found register
                // Each register gets a new settings map. The map object given to the RegisterImpl
                // is the one that setting end tags later fill.
                settingsMap = new HashMap<String, Setting> ();
                currentRegister = (Register) new RegisterImpl (attributes.getValue ("name"),
                                                               attributes.getValue ("alias"),
                                                               settingsMap);
                // moduleData grows by 5 slots when full; for example, the 6th register copies 5
                // slots into 10.
                if (registerIndex >= moduleData.length) { //reallocate
                    moduleData = Arrays.copyOf (moduleData, moduleData.length + 5);
                }
                moduleData[registerIndex++] = currentRegister;
                foundRegister = true;
            } else if (foundModules && foundModule && foundRegister && //found setting
                       qName.equals ("setting")) {
                            // Each setting gets a new option list, so options never carry over
                            // into the next setting.
                            currentOptionList = new ArrayList<Option> ();
                            foundSetting = true;
                            settingName = attributes.getValue ("name");
                            settingAlias = attributes.getValue ("alias");
                            settingDefault = attributes.getValue ("default");
                            settingDescription = attributes.getValue ("description");
                            settingMask = attributes.getValue ("mask");
                        } else if (foundModules
                                   && foundModule
                                   && foundRegister
                                   && foundSetting
                                   && qName.equals ("option")) {//found option
                                       // A missing value counts as 0. Only a lowercase 0x prefix
                                       // means hexadecimal, masked to 16 bits. Anything else is
                                       // read as binary with all whitespace removed, masked to 8
                                       // bits. Examples: 0x1F gives 31, 0x12345 gives 0x2345, and
                                       // 1000 0001 gives 129. A string that fits neither format
                                       // makes Integer.parseInt throw NumberFormatException, which
                                       // is not caught here.
                                       String name = attributes.getValue ("name");
                                       String valueString = attributes.getValue ("value");
                                       valueString = (valueString == null)
                                                     ? "0"
                                                     : valueString;
                                       int value;
                                       if (valueString.startsWith ("0x")) {//hexadecimal value
                                           value = Integer.parseInt (valueString.replaceFirst ("0x", ""), 16);
                                           value = value & 0xFFFF;
                                       } else {//binary value, whitespace allowed
                                           valueString = valueString.replaceAll ("\\s", "");
                                           value = Integer.parseInt (valueString, 2);
                                           value = value & 0xFF;
                                       }
                                       // Options keep document order. The third and fourth
                                       // constructor arguments are null here, while
                                       // ManagerDataHandler passes an empty string as the third.
                                       currentOptionList.add (new OptionImpl (name, value, null, null));
                                       foundOption = true;
                                   } else if (foundModules && foundModule
                                              && !foundProperty
                                              && qName.equals ("property")) { //found property
                                                  // The branch does not test foundRegister or
                                                  // foundSetting, so a property inside a register also
                                                  // lands in the module's map. Properties are grouped
                                                  // by type, or under general when type is missing,
                                                  // and a same-named property in a group replaces the
                                                  // earlier one. Example: a with type=clock and b
                                                  // without type give {clock={a}, general={b}}.
                                                  if (properties == null) {
                                                      properties = new HashMap<String, Map<String, Property>> ();
                                                  }
                                                  Logger.getLogger ("MCCLog").log (FINEST, "MODULE: {0} found property with NAME: {1} VALUE: {2}", new Object[] {moduleName, attributes.getValue ("name"), attributes.getValue ("value")});
                                                  String type = attributes.getValue ("type");
                                                  Property prop = new Property (attributes.getValue ("name"), attributes.getValue ("alias"), attributes.getValue ("value"));
                                                  if (type != null) {
                                                      Map<String, Property> typeMap = properties.get (type);

                                                      if (typeMap != null) {
                                                          typeMap.put (prop.getName (), prop);
                                                      } else {
                                                          typeMap = new HashMap<String, Property> ();
                                                          typeMap.put (prop.getName (), prop);
                                                          properties.put (type, typeMap);
                                                      }
                                                  } else { //this ends up in the general property map
                                                      Map<String, Property> typeMap = properties.get ("general");
                                                      if (typeMap != null) {
                                                          typeMap.put (prop.getName (), prop);
                                                      } else {
                                                          typeMap = new HashMap<String, Property> ();
                                                          typeMap.put (prop.getName (), prop);
                                                          properties.put ("general", typeMap);
                                                      }
                                                  }
                                                  foundProperty = true;
                                              } else if (foundModules && foundModule
                                                         && !foundInterrupt
                                                         && qName.equals ("interrupt")) {
                                                             // vector and irq are parsed as decimal integers and
                                                             // default to -1 when absent. A non-numeric value
                                                             // throws NumberFormatException. Interrupts are keyed
                                                             // by name, so a repeated name replaces the earlier
                                                             // entry.
                                                             foundInterrupt = true;
                                                             if (this.interrupts == null) {
                                                                 interrupts = new HashMap<String, Interrupt> ();
                                                             }
                                                             String name = attributes.getValue ("name");
                                                             String vectorString = attributes.getValue ("vector");
                                                             int vector = (vectorString == null)
                                                                          ? -1
                                                                          : Integer.parseInt (vectorString);
                                                             String irqString = attributes.getValue ("irq");
                                                             int irq = (irqString == null)
                                                                       ? -1
                                                                       : Integer.parseInt (irqString);
                                                             interrupts.put (name, new InterruptImpl (name,
                                                                                                      attributes.getValue ("flag"),
                                                                                                      attributes.getValue ("enable"),
                                                                                                      attributes.getValue ("priority"),
                                                                                                      attributes.getValue ("priority_range"),
                                                                                                      attributes.getValue ("handler_name"),
                                                                                                      attributes.getValue ("description"),
                                                                                                      vector,
                                                                                                      irq));
                                                        } else {
                                                            return PARSE_ERROR;
                                                        }


            return PARSE_PARSED;
        }

        /**
         * Sets the module array to its starting size of 10 slots.
         */
        LoadModuleAndDataHandler () {
            this.modules = new Module [10];
        }
    }

    /**
     * Builds PinImpl objects from the pins section. pinNumber children add package numbers to the
     * open pin, and pinAlias children are checked for their alias and module attributes.
     */
    public static class PinHandler extends PCGBaseHandler {

        /**
         * Grows in steps of DEFAULT_PIN_VECTOR_REALLOCATION_SIZE and is trimmed to currentPins
         * when pins closes or getPins is called.
         */
        private PinImpl[] pins;

        /**
         * Number of pins stored, which is also the index of the next free slot.
         */
        int currentPins;

        /**
         * The pin being read. It is stored only when its end tag arrives while foundPin is set.
         */
        PinImpl currentPin;

        private boolean foundRoot = false;

        private boolean foundPin = false;

        private boolean foundPackage = false;

        private boolean foundAlias = false;

        /**
         * Sets pins to null, so getPins must be called before this.
         */
        @Override
        public void cleanUp () {
            pins = null;
            currentPin = null;
        }

        /**
         * Matches pinAlias, pinNumber, pin and pins end tags against the open state. Other end
         * tags return PARSE_ERROR.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            if (foundRoot && foundPin && foundAlias && qName.equals ("pinAlias")) {//close alias
                foundAlias = false;
            } else if (foundRoot && foundPin && foundPackage && qName.equals ("pinNumber")) {//close package
                foundPackage = false;
            } else if (foundRoot && foundPin && qName.equals ("pin")) {//close pin
                // The array grows as soon as its last slot is filled, so the next store always has
                // room. With 16 slots, storing the 16th pin grows it to 26.
                pins[currentPins++] = currentPin;
                if (currentPins == pins.length) {
                    pins = Arrays.copyOf (pins, currentPins + DEFAULT_PIN_VECTOR_REALLOCATION_SIZE);
                }
                foundPin = false;
            } else if (foundRoot && qName.equals ("pins")) {//close pins
                foundRoot = false;
                // Trims trailing empty slots once the pins section ends.
                if (currentPins < pins.length) {
                    pins = Arrays.copyOf (pins, currentPins);
                }
            } else {
                return PARSE_ERROR;
            }
            return PARSE_PARSED;
        }

        /**
         * Trims again in case pins never closed. With no pins read, the result is an empty array.
         */
        public PinImpl[] getPins () {
            if (pins.length > currentPins) {
                pins = Arrays.copyOf (pins, currentPins);
            }
            return pins;
        }

        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!foundRoot && qName.equals ("pins")) {//found pins
                foundRoot = true;
            } else if (foundRoot && !foundPin && qName.equals ("pin")) {
                String name = attributes.getValue ("name");
                // A pin with no name or an empty name is skipped. foundPin stays false, so its
                // pinNumber and pinAlias children return PARSE_ERROR, and its end tag stores
                // nothing.
                if (name != null && !"".equals (name)) {
                    currentPin = new PinImpl (attributes.getValue ("name"), attributes.getValue ("lat"), attributes.getValue ("tris"), attributes.getValue ("ansel"), attributes.getValue ("wpu"), attributes.getValue ("pps"), attributes.getValue ("ppsValue"), attributes.getValue ("cn"));
                    foundPin = true;
                }
            } else if (foundRoot && foundPin && !foundPackage && qName.equals ("pinNumber")) {
                // Besides being added to the pin, the package name is passed to the static
                // PinImpl.addPackage, which is called on the class, not on this pin.
                String packageName = attributes.getValue ("package");
                currentPin.addPackageNumber (packageName, attributes.getValue ("value"));
                PinImpl.addPackage (packageName);
                foundPackage = true;
            } else if (foundRoot && foundPin && !foundAlias && qName.equals ("pinAlias")) {
                String alias = attributes.getValue ("alias");
                String module = attributes.getValue ("module");
                // Missing or empty alias and module attributes are reported in one warning. When
                // both are missing, the two messages are joined with no separator.
                if (alias == null || alias.equals ("") || module == null || module.equals ("")) {
                    StringBuilder report = new StringBuilder ();
                    if (alias == null || alias.isEmpty ()) {
                        report.append ("ERROR! The pin ").append (currentPin.
                                                                  getName ()).append (" has a pinAlias tag defined but no alias value or the alias value is empty");
                    }
                    if (module == null || module.isEmpty ()) {
                        report.append ("ERROR! The pin ").append (currentPin.
                                                                  getName ()).append (" has a pinAlias tag defined but it is not referenced to any module (the module attribute is missing or empty)");
                    }
                    Logger.getLogger ("MCCLog").log (WARNING, report.toString ());
                }
                // foundAlias is set only when module is present, non-empty and not exactly
                // Interrupt. Only then does endElementPCG's first branch take the matching end
                // tag. A value such as A/B is warned about as naming several modules.
                if (module != null && !module.isEmpty () && !module.equals ("Interrupt")) {
                    if (module.contains ("/")) {
                        Logger.getLogger ("MCCLog").log (WARNING, "Pin alias {0} declared for multiple modules: {1}", new Object[] {alias, module});
                    }
                    String toLowerCase = module.toLowerCase (Locale.ENGLISH);
                    for (String name : module.split ("/")) {
                        if (toLowerCase.equals ("reset") || toLowerCase.equals ("internal oscillator")) {
                            name = "system";
                        }
                        foundAlias = true;
                    }
                }
            } else {
                return PARSE_ERROR;
            }
            return PARSE_PARSED;
        }



        /**
         * Starts with DEFAULT_PIN_VECTOR_SIZE empty slots and no pins.
         */
        PinHandler () {
            pins = new PinImpl[DEFAULT_PIN_VECTOR_SIZE];
            currentPins = 0;
        }
    }

    /**
     * Reads one jar's layer.xml. A module element (type attribute) holds item elements (version
     * and sub_version), and items hold mode elements (instanceof class name). pin_mask and pattern
     * elements appear either inside a mode or at module level. Each mode becomes a ModeXMLData
     * stored in the shared map under type.version.sub_version, with the type lower-cased.
     */
    public static class ModuleModesHandler extends PCGBaseHandler {

        private boolean foundModule;

        /**
         * The exclude flag of the open pattern, read from its exclude attribute.
         * Boolean.parseBoolean gives true only for true in any letter case, so a missing attribute
         * means false.
         */
        private boolean excludePattern = true;

        /**
         * type attribute of the open module, lower-cased into each map key.
         */
        private String foundType;

        /**
         * Collects the module-level patterns. It is created at the first module-level pin_mask and
         * reset to null when the module closes, so one such mask is accepted per module.
         */
        ModeXMLData global;

        /**
         * version and sub_version of the open item. A missing attribute leaves the value null, and
         * string concatenation writes it into the key as the word null.
         */
        String version;

        String rev;

        private boolean foundGlobalMask;

        private boolean foundGlobalPattern;

        /**
         * The mode currently open. characters adds the text of its pattern elements to it.
         */
        ModeXMLData lastData;

        private boolean foundMode;

        private boolean foundPattern = false;

        private boolean foundPinMask = false;

        private boolean foundRevision;

        /**
         * Set once any mode is seen. getModulesModes uses it to decide whether the jar goes on the
         * class path.
         */
        private boolean foundSomething;

        /**
         * Modes of the open module only, so the module-level patterns reach just these modes.
         */
        private ArrayList<ModeXMLData> localMap;

        /**
         * The caller's map, shared by the handlers of all jars.
         */
        private HashMap<String, ArrayList<ModeXMLData>> map;

        /**
         * Text inside a pattern element becomes a PinPattern with the current exclude flag. It
         * goes to global inside a module-level pin_mask, or to the open mode otherwise. Text
         * anywhere else is ignored.
         */
        @Override
        public void characters (char[] ch, int start, int length) throws SAXException {
            if (foundGlobalPattern) {
                global.addPinPattern (new PinPattern (new String (ch, start, length), excludePattern));
            } else if (foundPattern) {
                lastData.addPinPattern (new PinPattern (new String (ch, start, length), excludePattern));
            }
        }

        /**
         * Drops this handler's references. The entries already written to the shared map stay
         * there.
         */
        @Override
        public void cleanUp () {
            localMap.clear ();
            map = null;
            localMap = null;
            lastData = null;
            global = null;
        }

        /**
         * End tags are matched against the open state, checking module first and a mode's pattern
         * last.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            // When a module closes, the module-wide pin patterns are added to every mode declared
            // inside it. This happens only if a module-level pin_mask was seen. localMap is cleared
            // either way, so the next module starts with no modes.
            if (foundModule && qName.equals ("module")) { //closing module
                if (global != null) {
                    if (localMap != null && localMap.size () > 0) {
                        for (ModeXMLData data : localMap) {
                            data.addPinPatterns (global.getIncludePatterns ());
                        }
                    }
                }
                if (localMap != null) {
                    localMap.clear ();
                }
                global = null;
                foundModule = false;
            } else if (foundModule
                       && foundGlobalMask
                       && !foundMode
                       && qName.equals ("pin_mask")) {//closing global pin_mask
                           foundGlobalMask = false;
                       } else if (foundModule
                                  && foundGlobalMask
                                  && foundGlobalPattern
                                  && qName.equals ("pattern")) {//closing global pattern
                                      foundGlobalPattern = false;
                                  } else if (foundModule && foundRevision && qName.equals ("item")) {
                                      foundRevision = false;
                                  } else if (foundModule && foundRevision && foundMode && qName.equals ("mode")) {
                                      foundMode = false;
                                  } else if (foundModule && foundRevision && foundMode && foundPinMask && qName.equals ("pin_mask")) {
                                      foundPinMask = false;
                                  } else if (foundModule && foundRevision && foundMode && foundPinMask && foundPattern && qName.equals ("pattern")) {
                                      foundPattern = false;
                                  } else {
                                      return PARSE_ERROR;
                                  }
            return PARSE_PARSED;
        }

        /**
         * True when this handler has seen at least one mode.
         */
        public boolean foundSomething () {
            return foundSomething;
        }

        /**
         * module is accepted only when none is open, so a module nested inside another returns
         * PARSE_ERROR.
         */
        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if (!foundModule && qName.equals ("module")) { //found module
                foundType = attributes.getValue ("type");
                foundModule = true;
            } else if (foundModule && !foundGlobalMask && !foundMode && global == null && qName.equals ("pin_mask")) { //found global pin_mask
                // A pin_mask counts as module-level when no mode is open and the module has no
                // module-level mask yet. This covers a pin_mask directly under module, or under an
                // item but outside its modes.
                global = new ModeXMLData ("");
                foundGlobalMask = true;
            } else if (foundModule
                       && foundGlobalMask
                       && !foundGlobalPattern
                       && qName.equals ("pattern")) { //found global pattern
                           String value = attributes.getValue ("exclude");
                           excludePattern = Boolean.parseBoolean (value);
                           foundGlobalPattern = true;
                       } else if (foundModule
                                  && !foundRevision
                                  && qName.equals ("item")) {
                                      // An item sets the version and sub_version under which the
                                      // modes inside it are filed until it closes.
                                      version = attributes.getValue ("version");
                                      rev = attributes.getValue ("sub_version");
                                      foundRevision = true;
                                  } else if (foundModule
                                             && foundRevision
                                             && !foundMode
                                             && qName.equals ("mode")) { //found mode
                                                 // Example: type UART, version 2, sub_version * and
                                                 // instanceof x.Y give the key uart.2.*, which
                                                 // loadModules uses as the wildcard for any UART
                                                 // version 2 revision. If that key already lists a
                                                 // mode with the same class name, the map keeps the
                                                 // earlier entry, but the new ModeXMLData still goes
                                                 // into localMap.
                                                 String mode = attributes.getValue ("instanceof");
                                                 ArrayList<ModeXMLData> modes = map.get (foundType.toLowerCase (Locale.ENGLISH) + "." + version + "." + rev);
                                                 lastData = new ModeXMLData (mode);
                                                 if (localMap == null) {
                                                     localMap = new ArrayList<ModeXMLData> ();
                                                 }
                                                 localMap.add (lastData);
                                                 if (modes != null) {
                                                     if (!contains (modes, mode)) {
                                                         modes.add (lastData);
                                                     }
                                                 } else {
                                                     modes = new ArrayList<ModeXMLData> ();
                                                     modes.add (lastData);
                                                     map.put (foundType.toLowerCase (Locale.ENGLISH) + "." + version + "." + rev, modes);
                                                 }
                                                 foundSomething = true;
                                                 foundMode = true;
                                             } else if (foundModule
                                                        && foundRevision
                                                        && foundMode
                                                        && !foundPinMask
                                                        && qName.equals ("pin_mask")) {
                                                            foundPinMask = true;
                                                        } else if (foundModule
                                                                   && foundRevision
                                                                   && foundMode
                                                                   && foundPinMask
                                                                   && !foundPattern
                                                                   && qName.equals ("pattern")) { //found mode pattern
                                                                       // Each mode pattern reads its own exclude attribute,
                                                                       // overwriting the value left by any earlier pattern.
                                                                       String value = attributes.getValue ("exclude");
                                                                       excludePattern = Boolean.parseBoolean (value);
                                                                       foundPattern = true;
                                                                   } else {
                                                                       return PARSE_ERROR;
                                                                   }
            return PARSE_PARSED;
        }

        /**
         * Linear search that compares instance names with equals.
         */
        private boolean contains (ArrayList<ModeXMLData> list, String modeName) {
            for (ModeXMLData data : list) {
                if (data.getInstanceName ().equals (modeName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Keeps the caller's map and writes into it every mode found in this layer.xml.
         */
        ModuleModesHandler (HashMap<String, ArrayList<ModeXMLData>> map) {
            this.map = map;
        }
    }

    /**
     * An inner class that stores each finished manager in the outer managerData map. It reads
     * manager elements, and AlternatePinFunction elements under the name Pin Manager. The layout
     * is the same as for modules (registers, settings, options, properties, interrupts), plus an
     * additional_properties section whose children are kept as tag name and attribute map.
     */
    public class ManagerDataHandler extends PCGBaseHandler {

        private Register[] moduleData = new Register[5];

        private String moduleName;

        private Map<String, Map<String, Property>> properties;

        private Map<String, Interrupt> interrupts;

        /**
         * Attributes of the additional-property child being read. null when the child has none.
         */
        HashMap<String, String> attributes;

        private Map<String, Setting> settingsMap;

        private SettingImpl currentSetting;

        private ArrayList<Option> currentOptionList;

        AdditionalProperty additionalProperty;

        /**
         * Grows by one element per additional-property child. null when the manager has none.
         */
        AdditionalProperty[] additionalProperties;

        /**
         * a reference to the register which is currently being modified. This is here
         * only so we can use it as an alias for a Setting if no Setting is found but a
         * default value is expected.
         */
        private Register currentRegister;

        /**
         * True while a manager or AlternatePinFunction element is open.
         */
        private boolean foundModule;

        private boolean foundRegister;

        private boolean foundSetting;

        private boolean foundOption;

        private boolean foundProperty;

        private boolean foundAdditionalProperty;

        private boolean foundInterrupt;

        private int registerIndex = 0;

        //setting values;
        String settingName;

        /**
         * Attributes of the open setting, held until its end tag builds the SettingImpl.
         */
        String settingAlias;

        String settingDescription;

        String settingDefault;

        String settingMask;

        /**
         * Leaves the outer managerData map untouched, so manager results stay available through
         * getManagerData.
         */
        @Override
        public void cleanUp () {
            currentRegister = null;
            currentSetting = null;
            moduleData = null;
            properties = null;
            settingsMap = null;
            currentOptionList = null;
        }

        /**
         * Nothing to finish here, because each manager is stored at its own end tag.
         */
        @Override
        public void endDocument () throws SAXException {
        }

        /**
         * Matches end tags from the innermost element outward. Inside additional_properties, any
         * end tag not matched earlier is claimed by the branch just before the error case.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            if (foundModule //manager -> register -> setting -> option -> end
                && foundRegister
                && foundSetting
                && foundOption
                && qName.equals ("option")) {
                    foundOption = false;
                } else if (foundModule //manager -> register -> setting -> end
                           && foundRegister
                           && foundSetting
                           && qName.equals ("setting")) {
                               currentSetting = new SettingImpl (settingName,
                                                                 settingAlias,
                                                                 settingDescription,
                                                                 settingDefault,
                                                                 currentOptionList.toArray (new Option[currentOptionList.size ()]),
                                                                 settingMask);
                               settingsMap.put (settingName, currentSetting);
                               foundSetting = false;
                           } else if (foundModule //manager -> register -> end
                                      && foundRegister
                                      && qName.equals ("register")) {
                                          if (settingsMap.isEmpty ()) { //if no setting is defined for the register, then we will use the register as such.
                                              Setting se = new SettingImpl (currentRegister.getAlias (),
                                                                            currentRegister.getAlias (),
                                                                            null,
                                                                            null,
                                                                            null,
                                                                            null);
                                              settingsMap.put (se.getName (), se);
                                          }
                                          foundRegister = false;
                                      } else if (foundModule && //manager -> end
                                                 (qName.equals ("manager") || qName.equals ("AlternatePinFunction"))) { //end of manager
                                                                                                                        foundModule = false;
                                                                                                                        if (this.registerIndex < this.moduleData.length) {
                                                                                                                            this.moduleData = Arrays.copyOf (this.moduleData, this.registerIndex);
                                                                                                                        }
                                                                                                                        // Stored under moduleName, so a later manager with
                                                                                                                        // the same name replaces this one. A manager without
                                                                                                                        // a name attribute is stored under a null key.
                                                                                                                        OldPCGSaxParser.this.managerData.put (moduleName, new ManagerDataImpl (
                            moduleData, interrupts, properties, additionalProperties, null));
                                                                                                                        // Per-manager state is reset so the next manager
                                                                                                                        // starts empty.
                                                                                                                        moduleData = new Register [5];
                                                                                                                        registerIndex = 0;
                                                                                                                        properties = null;
                                                                                                                        moduleName = null;
                                                                                                                        interrupts = null;
                                                                                                                        additionalProperties = null;
                                                                                                                    } else if (foundModule && foundProperty && qName.equals ("property")) {
                                                                                                                        foundProperty = false;
                                                                                                                    } else if (foundModule && foundAdditionalProperty && qName.equals ("additional_properties")) {
                                                                                                                        foundAdditionalProperty = false;
                                                                                                                    } else if (foundModule && foundInterrupt && qName.equals ("interrupt")) {
                                                                                                                        foundInterrupt = false;
                                                                                                                    } else if (foundModule && foundAdditionalProperty) {
                                                                                                                        // closing tag of an entry inside additional_properties
                                                                                                                    } else {
                                                                                                                        return PARSE_ERROR;
                                                                                                                    }
            return PARSE_PARSED;
        }

        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // A manager takes its name attribute, while AlternatePinFunction always becomes Pin
            // Manager.
            if (!foundModule && (qName.equals ("manager") || qName.equals ("AlternatePinFunction"))) {
                if (qName.equals ("AlternatePinFunction")) {
                    moduleName = "Pin Manager";
                } else {
                    moduleName = attributes.getValue ("name");
                }
                foundModule = true;
            } else if (foundModule //found register
                       && qName.equals ("register")) {
                            // The module handler requires an open modules section; this handler
                            // has no such flag, so a register is accepted anywhere inside an open
                            // manager.
                            settingsMap = new HashMap<String, Setting> ();
                            currentRegister = (Register) new RegisterImpl (attributes.getValue ("name"),
                                                                           attributes.getValue ("alias"),
                                                                           settingsMap);
                            if (registerIndex >= moduleData.length) { //reallocate
                                moduleData = Arrays.copyOf (moduleData, moduleData.length + 5);
                            }
                            moduleData[registerIndex++] = currentRegister;
                            foundRegister = true;
                        } else if (foundModule && foundRegister && //found setting
                                   qName.equals ("setting")) {
                                        currentOptionList = new ArrayList<Option> ();
                                        settingName = attributes.getValue ("name");
                                        settingAlias = attributes.getValue ("alias");
                                        settingDefault = attributes.getValue ("default");
                                        settingDescription = attributes.getValue ("description");
                                        settingMask = attributes.getValue ("mask");
                                        foundSetting = true;
                                    } else if (foundModule
                                               && foundRegister
                                               && foundSetting
                                               && qName.equals ("option")) {//found option
                                                   // The value rules match module options. A lowercase
                                                   // 0x prefix means hex masked to 16 bits, anything
                                                   // else is whitespace-free binary masked to 8 bits,
                                                   // and a missing value means 0. For example, 0x0100
                                                   // gives 256 and 11 gives 3.
                                                   String name = attributes.getValue ("name");
                                                   String valueString = attributes.getValue ("value");
                                                   valueString = (valueString == null)
                                                                 ? "0"
                                                                 : valueString;
                                                   int value;
                                                   if (valueString.startsWith ("0x")) {//hexadecimal value
                                                       value = Integer.parseInt (valueString.replaceFirst ("0x", ""), 16);
                                                       value = value & 0xFFFF;
                                                   } else {//binary value
                                                       valueString = valueString.replaceAll ("\\s", "");
                                                       value = Integer.parseInt (valueString, 2);
                                                       value = value & 0xFF;
                                                   }
                                                   // The third argument is an empty string here, where
                                                   // the module handler passes null.
                                                   currentOptionList.add (new OptionImpl (name, value, "", null));
                                                   foundOption = true;
                                               } else if (foundModule
                                                          && !foundProperty
                                                          && qName.equals ("property")) { //found property
                                                              if (properties == null) {
                                                                  properties = new HashMap<String, Map<String, Property>> ();
                                                              }
                                                              Logger.getLogger ("MCCLog").log (FINEST, "MODULE: {0} found property with NAME: {1} VALUE: {2}", new Object[] {moduleName, attributes.getValue ("name"), attributes.getValue ("value")});
                                                              String type = attributes.getValue ("type");
                                                              Property prop = new Property (attributes.getValue ("name"), attributes.getValue ("alias"), attributes.getValue ("value"));
                                                              if (type != null) {
                                                                  Map<String, Property> typeMap = properties.get (type);

                                                                  if (typeMap != null) {
                                                                      typeMap.put (prop.getName (), prop);
                                                                  } else {
                                                                      typeMap = new HashMap<String, Property> ();
                                                                      typeMap.put (prop.getName (), prop);
                                                                      properties.put (type, typeMap);
                                                                  }
                                                              } else { //this ends up in the general property map
                                                                  Map<String, Property> typeMap = properties.get ("general");
                                                                  if (typeMap != null) {
                                                                      typeMap.put (prop.getName (), prop);
                                                                  } else {
                                                                      typeMap = new HashMap<String, Property> ();
                                                                      typeMap.put (prop.getName (), prop);
                                                                      properties.put ("general", typeMap);
                                                                  }
                                                              }
                                                              foundProperty = true;
                                                          } else if (foundModule && qName.equals ("additional_properties")) {
                                                              // additional_properties only sets the flag. Its
                                                              // children are handled by the last branch.
                                                              foundAdditionalProperty = true;
                                                          } else if (foundModule && !foundInterrupt && qName.equals ("interrupt")) {
                                                              foundInterrupt = true;
                                                              if (this.interrupts == null) {
                                                                  interrupts = new HashMap<String, Interrupt> ();
                                                              }
                                                              String name = attributes.getValue ("name");
                                                              String vectorString = attributes.getValue ("vector");
                                                              int vector = (vectorString == null)
                                                                           ? -1
                                                                           : Integer.parseInt (vectorString);
                                                              String irqString = attributes.getValue ("irq");
                                                              int irq = (irqString == null)
                                                                        ? -1
                                                                        : Integer.parseInt (irqString);
                                                              interrupts.put (name, new InterruptImpl (name,
                                                                                                       attributes.getValue ("flag"),
                                                                                                       attributes.getValue ("enable"),
                                                                                                       attributes.getValue ("priority"),
                                                                                                       attributes.getValue ("priority_range"),
                                                                                                       attributes.getValue ("handler_name"),
                                                                                                       attributes.getValue ("description"),
                                                                                                       vector,
                                                                                                       irq));
                                                          } else if (foundModule && foundAdditionalProperty) {
                                                              // Because this branch comes last, a child of
                                                              // additional_properties named like an earlier
                                                              // branch, such as register or interrupt, is handled
                                                              // by that branch instead. Any other child becomes an
                                                              // AdditionalProperty of its tag name and a map of
                                                              // all its attributes by qualified name, or null when
                                                              // it has none.
                                                              if (attributes.getLength () > 0) {
                                                                  this.attributes = new HashMap<String, String> ();
                                                                  for (int i = 0; i < attributes.getLength (); i++) {
                                                                      this.attributes.put (attributes.getQName (i), attributes.getValue (i));
                                                                  }
                                                              }
                                                              // The array grows by one per child and is copied
                                                              // each time; for example, the third child copies two
                                                              // entries into a new array of three.
                                                              if (additionalProperties == null) {
                                                                  additionalProperties = new AdditionalProperty[1];
                                                              } else {
                                                                  additionalProperties = Arrays.copyOf (additionalProperties, additionalProperties.length + 1);
                                                              }
                                                              additionalProperties[additionalProperties.length - 1] = new AdditionalProperty (qName, this.attributes);
                                                              // Reset so a child without attributes does not reuse
                                                              // the previous child's map.
                                                              this.attributes = null;
                                                          } else {
                                                              return PARSE_ERROR;
                                                          }

            return PARSE_PARSED;
        }

        /**
         * Starts with 5 register slots.
         */
        ManagerDataHandler () {
            moduleData = new Register [5];
        }
    }

    /**
     * Tracks a system section with a two-value state and passes end tags on to its own delegate
     * list. It is last in DeviceDataHandler's order, so it sees only the start tags no other
     * delegate claimed.
     */
    public static class SystemDataHandler extends PCGBaseHandler {

        /**
         * FIND_ROOT means outside a system section, and PARSE means inside one.
         */
        private static final int FIND_ROOT = 0;

        private static final int PARSE = 1;

        /**
         * Delegates for nested content. The list starts empty.
         */
        private ArrayList<PCGBaseHandler> delegates;

        private ModulesHandler modulesDelegate = null;

        private SystemData systemData = null;

        private int state;

        /**
         * Acts only in the PARSE state; in FIND_ROOT every end tag gets PARSE_ERROR. Within PARSE,
         * systemConfigurationBits and systemModules are renamed to configurationBits and modules
         * before being passed on, so delegates see their usual names. The system end tag returns
         * the state to FIND_ROOT.
         */
        @Override
        public int endElementPCG (String uri, String localName, String qName) throws SAXException {
            int parseResult = PARSE_ERROR;
            switch (state) {
                case PARSE:
                    if (qName.equals ("systemConfigurationBits")) {
                           qName = "configurationBits";
                       } else if (qName.equals ("systemModules")) {
                           qName = "modules";
                       }
                    if (qName.equals ("system")) {
                        state = FIND_ROOT;
                        parseResult = PARSE_PARSED;
                    } else {
                        // The first delegate that accepts the end tag stops the loop.
                        for (PCGBaseHandler handler : delegates) {
                            if (handler.endElementPCG (uri, localName, qName) == PARSE_PARSED) {
                                parseResult = PARSE_PARSED;
                                break;
                            }
                        }
                    }
                    break;

            }
            return parseResult;
        }

        /**
         * Returns the non-null modules of modulesDelegate in a new list, or null when there is no
         * modules delegate.
         */
        public ArrayList<Module> getModules () {
            ArrayList<Module> modules = new ArrayList<Module> ();
            if (modulesDelegate != null) {
                // null slots in the delegate's array are skipped.
                for (Module module : modulesDelegate.getModules ()) {
                    if (module != null) {
                        modules.add (module);
                    }
                }
                return modules;
            }
            return null;
        }

        /**
         * Throws IllegalStateException, rather than returning null, when no system data is held.
         */
        public SystemData getSystemData () {
            if (this.systemData == null) {
                throw new IllegalStateException ("The system data has not be loaded by the device XML file");
            }
            return this.systemData;
        }



        /**
         * The switch has only a default branch, so every start tag gets PARSE_ERROR.
         * DeviceDataHandler then logs the tag as unsupported unless it is device.
         */
        @Override
        public int startElementPCG (String uri, String localName, String qName, Attributes attributes) throws SAXException {
            int parseResult = PARSE_ERROR;
            switch (state) {
                default:
                    break;
            }
            return parseResult;
        }

        /**
         * Starts outside any system section, with no delegates.
         */
        SystemDataHandler () {
            this.state = FIND_ROOT;
            this.delegates = new ArrayList<PCGBaseHandler> ();
        }
    }
}
