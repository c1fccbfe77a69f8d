package com.microchip.mplab.modules.pcg.core.parsers;

import java.util.logging.Level;

/**
 * Common interface and definitions of attributes and values found in the PCG module XML files.
 */
public interface PCGParserInterface {

    /** Default vector size. */
    static final int DEFAULT_VECTOR_SIZE = 0x04;

    /** Reallocation factor for vectors. */
    static final int DEFAULT_VECTOR_REALLOCATION_SIZE = 2;

    /** Default pin vector size. */
    static final int DEFAULT_PIN_VECTOR_SIZE = 0x10;

    /**
     * Pin vectors start with sixteen entries, against four for other vectors.
     */
    static final int DEFAULT_PIN_VECTOR_REALLOCATION_SIZE = 10;

    /** Xml attribute "alias". */
    static final String ATTRIBUTE_ALIAS = "alias";

    /** Xml attribute "checksum". */
    static final String ATTRIBUTE_CHECKSUM = "checksum";

    /** Xml attribute "comment". */
    static final String ATTRIBUTE_COMMENT = "comment";

    /** Xml attribute "customName". */
    static final String ATTRIBUTE_CUSTOM_NAME = "customName";

    /** Xml attribute "function". */
    static final String ATTRIBUTE_FUNCTION_NAME = "function";

    /** Xml attribute "default". */
    static final String ATTRIBUTE_DEFAULT = "default";

    /** Xml attribute "description". */
    static final String ATTRIBUTE_DESCRIPTION = "description";

    /** Xml attribute "enable". */
    static final String ATTRIBUTE_ENABLE = "enable";

    /** Xml attribute "file". */
    static final String ATTRIBUTE_FILE = "file";

    /** Xml attribute "flag". */
    static final String ATTRIBUTE_FLAG = "flag";

    /** Xml attribute "generated". */
    static final String ATTRIBUTE_GENERATED = "generated";

    /** Xml attribute "hint". */
    static final String ATTRIBUTE_HINT = "hint";

    /** Xml attribute "instanceof". */
    static final String ATTRIBUTE_INSTANCE = "instanceof";

    /** Xml attribute "irq". */
    static final String ATTRIBUTE_IRQ = "irq";
    
    /**
     * Xml attribute "exclude".
     */
    static final String ATTRIBUTE_EXCLUDE = "exclude";

    /** Xml attribute "handler_name". */
    static final String ATTRIBUTE_HANDLER = "handler_name";
    
    /**
     * Xml attribute "hTemplate".
     */
    static final String ATTRIBUTE_H_TEMPLATE = "hTemplate";
    
    /**
     * Xml attribute "cTemplate".
     */
    static final String ATTRIBUTE_C_TEMPLATE = "cTemplate";

    /** Xml attribute "module". */
    static final String ATTRIBUTE_PIN_MODULE = "module";

    /** Xml attribute "mask". */
    static final String ATTRIBUTE_MASK = "mask";

    /** Xml attribute "mode". */
    static final String ATTRIBUTE_MODE = "mode";

    /** Xml attribute "name". */
    static final String ATTRIBUTE_NAME = "name";

    /** Xml attribute "modified". */
    static final String ATTRIBUTE_MODIFIED_BY_USER = "modified";

    /** Xml attribute "module". */
    static final String ATTRIBUTE_MODULE = "module";

    /** Xml attribute "mcc_version". */
    static final String ATTRIBUTE_TOOL_VERSION = "mcc_version";

    /** Xml attribute "device". */
    static final String ATTRIBUTE_DEVICE = "device";

    /** Xml attribute "reload". */
    static final String ATTRIBUTE_RELOAD = "reload";
    
    /**
     * Xml attribute "reloadPin", kept separate from the plain "reload" attribute.
     */
    static final String ATTRIBUTE_PIN_RELOAD = "reloadPin";

    /** Xml attribute "order". */
    static final String ATTRIBUTE_ORDER = "order";

    /** Xml attribute "option". */
    static final String ATTRIBUTE_OPTION = "option";

    /** Xml attribute "path". */
    static final String ATTRIBUTE_PATH = "path";

    /** Xml attribute "direction". */
    static final String ATTRIBUTE_PIN_DIRECTION = "direction";

    /** Xml attribute "start". */
    static final String ATTRIBUTE_PIN_START_VALUE = "start";

    /** Xml attribute "wpu". */
    static final String ATTRIBUTE_PIN_WPU = "wpu";

    /** Xml attribute "lat". */
    static final String ATTRIBUTE_PIN_LAT = "lat";

    /** Xml attribute "tris". */
    static final String ATTRIBUTE_PIN_TRIS = "tris";

    /** Xml attribute "ansel". */
    static final String ATTRIBUTE_PIN_ANSEL = "ansel";

    /** Xml attribute "pps". */
    static final String ATTRIBUTE_PIN_PPS = "pps";

    /** Xml attribute "ppsValue". */
    static final String ATTRIBUTE_PIN_PPS_VALUE = "ppsValue";

    /** Xml attribute "cn". */
    static final String ATTRIBUTE_PIN_IOC = "cn";
    
    /** Xml attribute "ioc". */
    static final String ATTRIBUTE_PIN_IOC_VALUE = "ioc";

    /** Xml attribute "digital". */
    static final String ATTRIBUTE_PIN_DIGITAL = "digital";

    /** Xml attribute "remapTo". */
    static final String ATTRIBUTE_REMAP_TO = "remapTo";

    /** Xml attribute "priority". */
    static final String ATTRIBUTE_PRIORITY = "priority";

    /** Xml attribute "priority_range". */
    static final String ATTRIBUTE_PRIORITY_RANGE = "priority_range";

    /** Xml attribute "sub_version". */
    static final String ATTRIBUTE_SUB_VERSION = "sub_version";

    /** Xml attribute "group". */
    static final String ATTRIBUTE_GROUP = "group";
    
     /** Xml attribute "subgroup". */
    static final String ATTRIBUTE_SUBGROUP = "subgroup";

    /** Xml attribute "version". */
    static final String ATTRIBUTE_VERSION = "version";

    /** Xml attribute "type". */
    static final String ATTRIBUTE_TYPE = "type";

    /** Xml attribute "value". */
    static final String ATTRIBUTE_VALUE = "value";

    /** Xml attribute "vector". */
    static final String ATTRIBUTE_VECTOR = "vector";
    
    /** APFCON attribute*/
    static final String APFCON = "AlternatePinFunction";
    
    /** Xml tag "system". */
    static final String TAG_SYSTEM = "system";

    /** Xml tag "system configuration bits". */
    static final String TAG_SYSTEM_CFG_BITS = "systemConfigurationBits";
    
    /** system modules. */
    static final String TAG_SYSTEM_MODULES = "systemModules";
    
    /** additional setting. */
    static final String TAG_ADDITIONAL_SETTING = "additionalSetting";
    
    /** Xml tag "configuration bits". */
    static final String TAG_CONFIGURATIONBITS = "configurationBits";

    /** Xml tag "configuration". */
    static final String TAG_CONFIGURATION = "configuration";

    /** Xml tag "bit". */
    static final String TAG_CONFIGBIT = "bit";

    /** configuration tag "device". */
    static final String TAG_DEVICE = "device";

    /** configuration tag "family". */
    static final String TAG_FAMILY = "family";

    /** Xml tag "files". */
    static final String TAG_FILES = "files";

    /** Xml tag "file". */
    static final String TAG_FILE = "file";

    /** Xml tag "item". */
    static final String TAG_ITEM = "item";

    /** Xml tag "interrupt". */
    static final String TAG_INTERRUPT = "interrupt";
    
    /** Xml tag "initializer". */
    static final String TAG_INITIALIZER = "initializer";
    
    /** Xml tag "layer". */
    static final String TAG_LAYER = "layer";

    /** Xml tag "mode". */
    static final String TAG_MODE = "mode";

    /** Xml tag "module". */
    static final String TAG_MODULE = "module";

    /** Xml tag "modules". */
    static final String TAG_MODULES = "modules";
    
    /** Xml tag "managers". */
    static final String TAG_MANAGERS = "managers";
    
    /** Xml tag "manager". */
    static final String TAG_MANAGER = "manager";

    /** Xml tag "option". */
    static final String TAG_OPTION = "option";

    /** Xml tag "pattern". */
    static final String TAG_PATTERN = "pattern";

    /** Xml tag "pinNumber". */
    static final String TAG_PIN_NUMBER = "pinNumber";
    
    /** Xml tag "pin". */
    static final String TAG_PIN_PIN = "pin";
    
    /** Xml tag "pins". */
    static final String TAG_PIN_PINS = "pins";
    
    /** Xml tag "package". */
    static final String TAG_PIN_PACKAGE = "package";
    
    /** Xml tag "pluginConfiguration". */
    static final String TAG_PLUGIN_CONFIGURATION = "pluginConfiguration";

    /** Xml tag "pinAlias". */
    static final String TAG_PIN_ALIAS = "pinAlias";
    
    /** Xml tag "pin_mask". */
    static final String TAG_PIN_MASK = "pin_mask";
    
    /** Xml tag "ppsSupport". */
    static final String TAG_PPS_SUPPORT = "ppsSupport";

    /** Xml tag "property". */
    static final String TAG_PROPERTY = "property";
    
    /** Xml tag "additional_properties". */
    static final String TAG_ADDITIONAL_PROPERTIES = "additional_properties";

    /** Xml tag "setting". */
    static final String TAG_SETTING = "setting";

    /** Xml tag "register". */
    static final String TAG_REGISTER = "register";

    /** Xml tag "resource". */
    static final String TAG_RESOURCE = "resource";

    /** Xml tag "supportedDevices". */
    static final String TAG_SUPPORTED_DEVICES = "supportedDevices";
    
    /** Xml tag "constraint". */
    static final String TAG_CONSTRAINT = "constraint";
    
    /** Xml tag "constraintVariable". */
    static final String TAG_CONSTRAINT_VARIABLE = "constraintVariable";

    /**
     * The XML levels form a chain, each 10 above the one before it, starting just above the
     * standard FINEST. FINEST is 300, so XMLFINEST is 310, XMLFINER 320, XMLFINE 330, XMLINFO 340,
     * XMLWARNING 350 and XMLSEVERE 360. All six therefore sit below the standard FINER level of
     * 400, so any logger filtering at FINER or above drops them, including XMLSEVERE.
     */
    Level FINEST = new XMLLevel("XMLFINEST", Level.FINEST.intValue()+10);

    /**
     * Must be declared after FINEST, because interface fields initialise in textual order.
     */
    Level FINER = new XMLLevel("XMLFINER", FINEST.intValue()+10);

    /**
     * Depends on FINER already being set; keep the declaration order.
     */
    Level FINE = new XMLLevel("XMLFINE", FINER.intValue()+10);

    /**
     * Each level reads the one above it, so reordering these fields would fail with a null
     * reference.
     */
    Level INFO = new XMLLevel("XMLINFO", FINE.intValue()+10);

    /**
     * Interface fields are implicitly public static final, so these levels are shared constants.
     */
    Level WARNING = new XMLLevel("XMLWARNING", INFO.intValue()+10);

    /**
     * Highest XML level, still numerically below the standard FINER level.
     */
    Level SEVERE = new XMLLevel("XMLSEVERE", WARNING.intValue()+10);

    /**
     * Internal class to define log levels for the xml readers.
     * @see Level
     */
    class XMLLevel extends Level {

        /**
         * Constructor, define the level.
         * @param name A string defining the level
         * @param level An integer defining the level
         */
        public XMLLevel(String name, int level) {
            // Level's constructor is protected, which is why a subclass is needed to create custom
            // levels.
            super(name,level);
        }
    }
    
}
