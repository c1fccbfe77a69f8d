package com.microchip.mplab.modules.pcg.core.parsers;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ManagerReloadDataImpl;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ReloadModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.exceptions.CorruptConfigurationFileException;
import com.microchip.mplab.modules.pcg.core.models.DeviceConfigurationModel;
import com.microchip.mplab.modules.pcg.core.utils.KeyValuePair;
import com.microchip.mplab.modules.pcg.core.utils.ModuleUtils;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @brief This class is used to parse and update configuration files.
 *
 */
public class ConfigurationParser implements PCGParserInterface {

    /**
     * XML Document
     */
    private Document dom;

    /**
     * File reference
     */
    private File file;

    /**
     * @brief Recursively removes comments and whitespace-only text nodes, trimming the other text nodes.
     *
     * @param node The node to clean.
     */
    private static void clean(Node node) {
        NodeList childNodes = node.getChildNodes();
        for (int n = childNodes.getLength() - 1; n >= 0; n--) {
            Node child = childNodes.item(n);
            short nodeType = child.getNodeType();

            if (nodeType == Node.ELEMENT_NODE) {
                clean(child);
            } else if (nodeType == Node.TEXT_NODE) {
                String trimmedNodeVal = child.getNodeValue().trim();
                if (trimmedNodeVal.length() == 0) {
                    node.removeChild(child);
                } else {
                    child.setNodeValue(trimmedNodeVal);
                }
            } else if (nodeType == Node.COMMENT_NODE) {
                node.removeChild(child);
            }
        }
    }

    /**
     * Used tool version
     */
    private String toolVersion = null;
    
    /**
     * @brief Constructor for the configuration parser
     *
     * @param configuration The configuration file
     */
    public ConfigurationParser(File configuration) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringElementContentWhitespace(true);
        DocumentBuilder db;
        Document domLocal = null;
        file = configuration;
        try {
            // do not resolve external entities or DTDs from the configuration file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            db = dbf.newDocumentBuilder();
            // A missing or zero-length file is not parsed. A fresh document with a single
            // "configuration" root is built instead, so a first save has a root to attach to.
            if (configuration.exists() && configuration.length() > 0) {
                domLocal = db.parse(configuration);
            } else {
                domLocal = db.newDocument();
                domLocal.appendChild(domLocal.createElement("configuration"));
            }
        } catch (ParserConfigurationException pce) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, pce);
        } catch (SAXException se) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, se);
        } catch (IOException ioe) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, ioe);
        }
        // The field is set only after the try block, so it holds either the fully parsed or
        // created document, or null.
        dom = domLocal;
    }

    /**
     * @brief Append an element to the DOM
     *
     * @param el Node element to append
     *
     */
    public void appendElement(Element el) {
        Element docEle = dom.getDocumentElement();
        docEle.appendChild(el);
    }

    /**
     * @brief Clean up DOM and file links
     *
     *
     */
    public void cleanUp() {
        file = null;
        dom = null;
    }

    /**
     * @brief Creates a new element.
     *
     * @param name The element tag.
     *
     * @return The new element.
     *
     */
    public Element createElement(String name) {
        return dom.createElement(name);
    }

    /**
     * @brief This method will create a node with a unique name. Multiple element will be removed
     * if exists more than one and then the new one will be added.
     *
     * @param name The node ID.
     *
     * @return The element created.
     *
     */
    public Element createUniqueElement(String name) {
        // remove the element if exists another one with the same name
        NodeList nl = dom.getElementsByTagName(name);
        if (nl != null && nl.getLength() != 0) {
            // remove all nodes with this tag
            for (int i = 0; i < nl.getLength(); i++) {
                dom.getDocumentElement().removeChild(nl.item(i));
            }
        }
        // add the new node
        return dom.createElement(name);
    }

    /**
     * @brief Find node that has the given name.
     *
     * @param managerName The name to search for.
     *
     * @return The element found.
     *
     */
    public Element findManagerNode(String managerName) {
        NodeList mcList = dom.getElementsByTagName("manager");
        if ((mcList != null) && (mcList.getLength() > 0)) {
            for (int i = 0; i < mcList.getLength(); ++i) {
                Element element = (Element) mcList.item(i);
                String attName = element.getAttribute("name");
                if (attName != null && attName.equals(managerName)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * @brief Find node that has the given module name and type.
     *
     * @param moduleType The type to search for.
     * @param moduleName The name to search for.
     *
     * @return The element found.
     *
     */
    public Element findModuleNode(String moduleType, String moduleName) {
        NodeList mcList = dom.getElementsByTagName("module");
        if ((mcList != null) && (mcList.getLength() > 0)) {
            for (int i = 0; i < mcList.getLength(); ++i) {
                Element element = (Element) mcList.item(i);
                String attType = element.getAttribute("type");
                if (attType != null && attType.equals(moduleType)) {
                    String attName = element.getAttribute("name");
                    if (attName != null && attName.equals(moduleName)) {
                        return element;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @brief Get all the saved configurations from the XML file.
     *
     * @return Map containing all the saved configurations, associated with their name.
     *
     * @throws CorruptConfigurationFileException In case of invalid configuration file.
     */
    public Map<String, String> getConfigurationBits() throws CorruptConfigurationFileException {
        Map<String, String> returnValue = new HashMap<>();

        NodeList nl = dom.getElementsByTagName("configurationBits");
        if (nl != null) {
            if (nl.getLength() == 1) {
                Element configBits = ((Element) nl.item(0));

                NodeList allConfigBits = configBits.getElementsByTagName("bit");

                for (int i = 0; i < allConfigBits.getLength(); i++) {
                    Element configBit = ((Element) allConfigBits.item(i));
                    returnValue.put(configBit.getAttribute("name"),
                                    configBit.getAttribute("option"));
                }
            } else if (nl.getLength() != 0) {
                throw new CorruptConfigurationFileException(
                        "Multiple declarations for configuration bits");
            }
        }
        return returnValue;
    }

    /**
     * @brief Return the selected frequency of the MCU.
     *
     * @return Value of the selected frequency option.
     *
     * @throws CorruptConfigurationFileException Invalid or corrupt configuration file.
     *
     */
    public String getDeviceFrequency() throws CorruptConfigurationFileException {
        NodeList nl = dom.getElementsByTagName("clock");
        if (nl != null && nl.getLength() == 1) {
            return ((Element) nl.item(0)).getAttribute("option");
        } else if (nl != null && nl.getLength() == 0) {
            return null; // not initialized in file yet
        } else {
            throw new CorruptConfigurationFileException(
                    "Multiple instances of clock found in the xml file");
        }
    }

    /**
     * @brief Get or create the node corresponding to the given manager.
     * This function will remove all the children except the 'file' nodes.
     *
     * @param managerName The name of the manager to be processed.
     *
     * @return The newly created (or found) element.
     *
     */
    public Element getManagerNode(String managerName) {
        Element el = findManagerNode(managerName);

        if (el != null) {
            // remove the children
            NodeList childNodes = el.getChildNodes();
            // Goes backwards because removeChild shrinks the live child list. Text nodes have
            // names like "#text", so they are removed too.
            for (int i = childNodes.getLength() - 1; i >= 0; i--) {
                Node item = childNodes.item(i);
                String nodeName = item.getNodeName();
                if (nodeName != null && !nodeName.equals("file")) {
                    el.removeChild(item);
                }
            }
            return el;
        }

        /* no manager found, create a manager node */
        el = dom.createElement("manager");
        el.setAttribute("name", managerName);

        NodeList nl = dom.getElementsByTagName("managers");
        if (nl != null) {
            if (nl.getLength() == 1) {
                nl.item(0).appendChild(el);
            } else if (nl.getLength() == 0) {
                Element modules = dom.createElement("managers");
                modules.appendChild(el);
                dom.getDocumentElement().appendChild(modules);
            } else if (nl.getLength() > 1) {
                Logger.getLogger("MCCLog").logp(Level.WARNING,
                        ConfigurationParser.class.getName(), "findManagerNode",
                        "Multiple managers nodes found in the config file.");
                for (int i = 0; i < nl.getLength(); i++) {
                    dom.removeChild(nl.item(i));
                }
                Element modules = dom.createElement("managers");
                dom.getDocumentElement().appendChild(modules);
                modules.appendChild(el);
            }
        }

        return el;
    }

    /**
     * @brief Get all the saved configurations from the XML file.
     *
     * @return List containing all the saved configurations, by their name.
     */
    public List<ManagerReloadData> getManagerSavedConfigurations() {
        List<ManagerReloadData> retVal = new ArrayList<>();

        NodeList modulesRoot = dom.getElementsByTagName("managers");
        if (modulesRoot != null && modulesRoot.getLength() == 1) {
            Element modulesNode = (Element) modulesRoot.item(0);
            NodeList modulesNodelist = modulesNode.getElementsByTagName("manager");

            if (modulesNodelist != null && modulesNodelist.getLength() > 0) {
                for (int i = 0; i < modulesNodelist.getLength(); i++) {
                    Element module = (Element) modulesNodelist.item(i);
                    String type = module.getAttribute("type");
                    String name = module.getAttribute("name");
                    String mode = module.getAttribute("mode");
                    String generated = module.getAttribute("generated");
                    String pinReload = module.getAttribute("reloadPin");
                    // Boolean.parseBoolean is true only for "true", ignoring case. A missing
                    // attribute comes back from DOM as "" and so reads as false.
                    boolean wasGenerated = Boolean.parseBoolean(generated);
                    ManagerReloadDataImpl data = new ManagerReloadDataImpl(
                            type, name, mode, pinReload, wasGenerated);

                    NodeList initializers = module.getElementsByTagName("initializer");
                    if (initializers != null && initializers.getLength() > 0) {
                        for (int j = 0; j < initializers.getLength(); j++) {
                            Element initializerElement = (Element) initializers.item(j);
                            ReloadModuleData.ReloadedInitializer initializer
                                    = data.addInitializer(initializerElement.getAttribute("name"),
                                                          initializerElement.getAttribute("comment"));

                            NodeList settings = initializerElement.getElementsByTagName("setting");
                            if (settings != null && settings.getLength() > 0) {
                                for (int q = 0; q < settings.getLength(); q++) {
                                    Element setting = (Element) settings.item(q);
                                    initializer.addSetting(setting.getAttribute("name"),
                                                setting.getAttribute("option"));
                                }
                            }

                            NodeList additionalSettings = initializerElement.getElementsByTagName(
                                    "additionalSetting");
                            if (additionalSettings != null && additionalSettings.getLength() > 0) {
                                for (int q = 0; q < additionalSettings.getLength(); q++) {
                                    Element setting = (Element) additionalSettings.item(q);
                                    initializer.addAdditionalSetting(setting.getAttribute("name"),
                                                setting.getAttribute("option"));
                                }
                            }
                        }
                    }

                    // getElementsByTagName searches all descendants, so this list also holds the
                    // "setting" elements that are nested inside initializers.
                    NodeList otherSettings = module.getElementsByTagName("setting");
                    if (otherSettings != null && otherSettings.getLength() > 0) {
                        for (int j = 0; j < otherSettings.getLength(); j++) {
                            Element setting = (Element) otherSettings.item(j);
                            data.addOtherSettings(setting.getAttribute("name"),
                                                  setting.getAttribute("option"));
                        }
                    }

                    NodeList resources = module.getElementsByTagName("resource");
                    if (resources != null && resources.getLength() > 0) {
                        for (int j = 0; j < resources.getLength(); j++) {
                            Element resource = (Element) resources.item(j);
                            String resourceType = resource.getAttribute("type");
                            if (resourceType != null) {
                                if (resourceType.equals("pin")) {
                                    boolean startValue = false;
                                    boolean wpu = false;
                                    boolean isDigital = false;
                                    int ioc = 0;
                                    String attribute = resource.getAttribute("start");
                                    if (attribute != null) {
                                        startValue = Boolean.parseBoolean(attribute);
                                    }
                                    attribute = resource.getAttribute("wpu");
                                    if (attribute != null) {
                                        wpu = Boolean.parseBoolean(attribute);
                                    }
                                    attribute = resource.getAttribute("digital");
                                    if (attribute != null) {
                                        isDigital = Boolean.parseBoolean(attribute);
                                    }
                                    attribute = resource.getAttribute("ioc");
                                    if (attribute != null && !attribute.isEmpty()) {
                                        // A non-numeric ioc value throws NumberFormatException out
                                        // of this method. An empty value leaves ioc at 0.
                                        ioc = Integer.parseInt(attribute);
                                    }
                                    data.addPinResource(resource.getAttribute("module"),
                                                        resource.getAttribute("name"),
                                                        resource.getAttribute("customName"),
                                                        resource.getAttribute("function"),
                                                        resource.getAttribute("direction"),
                                                        startValue, wpu, isDigital, ioc);
                                } else {
                                    // Every resource type other than "pin" is stored with its
                                    // name, custom name and value, and the pin-only attributes are
                                    // not read.
                                    data.addResource(resourceType,
                                                     resource.getAttribute("name"),
                                                     resource.getAttribute("customName"),
                                                     resource.getAttribute("value"));
                                }
                            }
                        }
                    }

                    // Interrupt entries exist only for managers.
                    // processManagerSaveConfigurationData writes them with module, name and
                    // priority.
                    NodeList interrupts = module.getElementsByTagName("interrupt");
                    if (interrupts != null && interrupts.getLength() > 0) {
                        for (int j = 0; j < interrupts.getLength(); j++) {
                            Element setting = (Element) interrupts.item(j);
                            data.addInterrupt(setting.getAttribute("module"),
                                              setting.getAttribute("name"),
                                              setting.getAttribute("priority"));
                        }
                    }

                    retVal.add(data);
                }
            }
        }
        return retVal;
    }

    /**
     * @brief Get or create the node corresponding to the given module.
     * This function will remove all the children except the 'file' nodes.
     *
     * @param moduleType The type of the module to process.
     * @param moduleName The name of the module.
     * @param moduleMode The name of the module's mode to be processed.
     *
     * @return The newly created (or found) element.
     *
     */
    public Element getModuleNode(String moduleType, String moduleName, String moduleMode) {
        Element el = findModuleNode(moduleType, moduleName);

        if (el != null) {
            // check if this is a different mode
            String mode = el.getAttribute("mode");
            if (mode != null && mode.equalsIgnoreCase(moduleMode)) {
                // Rewrites the mode with the caller's casing. For example, a stored "Timer"
                // becomes "TIMER" if that is what was passed.
                el.setAttribute("mode", moduleMode);
                // remove the children
                NodeList childNodes = el.getChildNodes();
                for (int i = childNodes.getLength() - 1; i >= 0; i--) {
                    Node item = childNodes.item(i);
                    String nodeName = item.getNodeName();
                    if (nodeName != null && !nodeName.equals("file")) {
                        el.removeChild(item);
                    }
                }
                return el;
            }
        }

        /* no module found, create a module node */
        el = dom.createElement("module");
        el.setAttribute("type", moduleType);
        el.setAttribute("name", moduleName);
        el.setAttribute("mode", moduleMode);

        // The new node goes under the single "modules" element, which is created under the root
        // when absent.
        NodeList nl = dom.getElementsByTagName("modules");
        if (nl != null) {
            if (nl.getLength() == 1) {
                nl.item(0).appendChild(el);
            } else if (nl.getLength() == 0) {
                Element modules = dom.createElement("modules");
                modules.appendChild(el);
                dom.getDocumentElement().appendChild(modules); // append to the xml root node
            } else if (nl.getLength() > 1) {
                Logger.getLogger("MCCLog").logp(Level.WARNING,
                        ConfigurationParser.class.getName(), "findModuleNode",
                        "Multiple modules nodes found in the config file.");
                for (int i = 0; i < nl.getLength(); i++) {
                    dom.removeChild(nl.item(i));
                }
                Element modules = dom.createElement("modules");
                dom.getDocumentElement().appendChild(modules); // append to the xml root node
                modules.appendChild(el);
            }
        }

        return el;
    }

    /**
     * @brief Get the saved checksum stored in the configuration file.
     *
     * @param module The module who generated checksum belongs to.
     * @param fileName The name of the file to read checksum.
     * @param extension The file extension to read checksum.
     *
     * @return The checksum of the given file, -1 in case of error.
     *
     */
    public long getModuleSavedCheckSum(ModuleMode module, String fileName, String extension) {
        long returnVal = -1;
        Element moduleNode = findModuleNode(module.getModuleType(), module.getModuleName());
        if (moduleNode != null) {
            String attributeValue = getAttributeValue(moduleNode, "file", "name",
                    fileName + extension, "checksum");
            if (attributeValue != null) {
                try {
                    // A missing checksum attribute reads as "" and fails to parse, so an absent,
                    // empty or non-numeric value all give -1.
                    returnVal = Long.parseLong(attributeValue);
                } catch (NumberFormatException e) {
                } // return -1
            }
        }
        return returnVal;
    }

    /**
     * @brief Get the saved checksum stored in the configuration file.
     *
     * @param fileName The name of the file to read checksum.
     * @param extension The extension of the file to read checksum.
     *
     * @return The checksum of the given file, -1 in case of error.
     *
     */
    public long getSavedCheckSum(String fileName, String extension) {
        String attributeValue = getAttributeValue("file", "name", fileName + extension, "checksum");
        long returnVal = -1;
        if (attributeValue != null) {
            try {
                returnVal = Long.parseLong(attributeValue);
            } catch (NumberFormatException e) {
                returnVal = -1;
            }
        }
        return returnVal;
    }

    /**
     * @brief Get all the saved configurations from the XML file.
     *
     * @return List containing all the saved configurations.
     */
    public List<ReloadModuleData> getSavedConfigurations() {
        List<ReloadModuleData> retVal = new ArrayList<>();

        NodeList modulesRoot = dom.getElementsByTagName("modules");
        if (modulesRoot != null && modulesRoot.getLength() == 1) {
            Element modulesNode = (Element) modulesRoot.item(0);
            NodeList modulesNodelist = modulesNode.getElementsByTagName("module");

            if (modulesNodelist != null && modulesNodelist.getLength() > 0) {
                for (int i = 0; i < modulesNodelist.getLength(); i++) {
                    Element module = (Element) modulesNodelist.item(i);
                    String type = module.getAttribute("type");
                    String name = module.getAttribute("name");
                    String mode = module.getAttribute("mode");
                    String generated = module.getAttribute("generated");
                    boolean wasGenerated = Boolean.parseBoolean(generated);
                    ReloadModuleDataImpl data = new ReloadModuleDataImpl(type, name, mode,
                                                                         module.getAttribute(
                                                                                 "reloadPin"),
                                                                         wasGenerated,
                                                                         module.getAttribute(
                                                                                 "order"));

                    NodeList initializers = module.getElementsByTagName("initializer");
                    if (initializers != null && initializers.getLength() > 0) {
                        for (int j = 0; j < initializers.getLength(); j++) {
                            Element initializerElement = (Element) initializers.item(j);
                            ReloadModuleData.ReloadedInitializer initializer
                                    = data.addInitializer(initializerElement.getAttribute("name"),
                                                          initializerElement.getAttribute("comment"));

                            NodeList settings = initializerElement.getElementsByTagName("setting");
                            if (settings != null && settings.getLength() > 0) {
                                for (int q = 0; q < settings.getLength(); q++) {
                                    Element setting = (Element) settings.item(q);
                                    initializer.addSetting(setting.getAttribute("name"),
                                                setting.getAttribute("option"));
                                }
                            }

                            NodeList additionalSettings = initializerElement.getElementsByTagName(
                                    "additionalSetting");
                            if (additionalSettings != null && additionalSettings.getLength() > 0) {
                                for (int q = 0; q < additionalSettings.getLength(); q++) {
                                    Element setting = (Element) additionalSettings.item(q);
                                    initializer.addAdditionalSetting(setting.getAttribute("name"),
                                                setting.getAttribute("option"));
                                }
                            }
                        }
                    }

                    // As with managers, this descendant search also picks up the settings nested
                    // inside initializers.
                    NodeList otherSettings = module.getElementsByTagName("setting");
                    if (otherSettings != null && otherSettings.getLength() > 0) {
                        for (int j = 0; j < otherSettings.getLength(); j++) {
                            Element setting = (Element) otherSettings.item(j);
                            data.addOtherSettings(setting.getAttribute("name"),
                                                  setting.getAttribute("option"));
                        }
                    }

                    NodeList resources = module.getElementsByTagName("resource");
                    if (resources != null && resources.getLength() > 0) {
                        for (int j = 0; j < resources.getLength(); j++) {
                            Element resource = (Element) resources.item(j);
                            String resourceType = resource.getAttribute("type");
                            if (resourceType != null) {
                                if (resourceType.equals("pin")) {
                                    boolean startValue = false;
                                    boolean wpu = false;
                                    boolean isDigital = false;
                                    int ioc = 0;
                                    String attribute = resource.getAttribute("start");
                                    if (attribute != null) {
                                        startValue = Boolean.parseBoolean(attribute);
                                    }
                                    attribute = resource.getAttribute("wpu");
                                    if (attribute != null) {
                                        wpu = Boolean.parseBoolean(attribute);
                                    }
                                    attribute = resource.getAttribute("digital");
                                    if (attribute != null) {
                                        isDigital = Boolean.parseBoolean(attribute);
                                    }
                                    attribute = resource.getAttribute("ioc");
                                    if (attribute != null && !attribute.isEmpty()) {
                                        ioc = Integer.parseInt(attribute);
                                    }
                                    data.addPinResource(resource.getAttribute("module"),
                                                        resource.getAttribute("name"),
                                                        resource.getAttribute("customName"),
                                                        resource.getAttribute("function"),
                                                        resource.getAttribute("direction"),
                                                        startValue, wpu, isDigital, ioc);
                                } else {
                                    data.addResource(resourceType,
                                                     resource.getAttribute("name"),
                                                     resource.getAttribute("customName"),
                                                     resource.getAttribute("value"));
                                }
                            }
                        }
                    }

                    retVal.add(data);
                }
            }
        }
        return retVal;
    }

    /**
     * @brief Set the selected clock option of the MCU.
     *
     * @param clock Value of the selected clock option.
     *
     */
    public void setSelectedClock(String clock) {
        updateElement("clock", "option", clock);
    }

    /**
     * @brief Get the selected device from the config file.
     *
     * @return <b>String</b> The selected MCU.
     *
     * @throws CorruptConfigurationFileException Invalid or corrupt configuration file.
     *
     */
    public String getSelectedDevice() throws CorruptConfigurationFileException {
        NodeList nl = dom.getElementsByTagName("configuration");
        if (nl != null && nl.getLength() == 1) {
            return ((Element) nl.item(0)).getAttribute("device");
        } else {
            throw new CorruptConfigurationFileException(
                    "Multiple instances of configuration found in the xml file");
        }
    }

    /**
     * @brief Set the selected device.
     *
     * @param selectedDevice The new selected device.
     *
     */
    public void setSelectedDevice(String selectedDevice) {
        updateElement("configuration", "device", selectedDevice);
    }

    /**
     * @brief Get the MCC version used to generate the configuration file.
     *
     * @return The MCC version used to generate the configuration file.
     *
     * @throws CorruptConfigurationFileException Invalid or corrupt configuration file.
     *
     */
    public String getToolVersion() throws CorruptConfigurationFileException {
        
        // if the value was already found return it
        if (toolVersion == null) {
            NodeList nl = dom.getElementsByTagName("configuration");
            if (nl != null && nl.getLength() == 1) {
                String attribute = ((Element) nl.item(0)).getAttribute("mcc_version");
                // A missing attribute is stored as "", and "" is non-null, so it is cached as
                // well.
                toolVersion = attribute == null ? "" : attribute; // default is ""
                return toolVersion;
            } else {
                throw new CorruptConfigurationFileException(
                        "Multiple instances of configuration found in the xml file");
            }
        } else {
            // return the already read value
            return toolVersion;
        }
    }

    /**
     * @brief Set the tool version used to generate the configuration file. This property
     * is also cached to avoid config file read in most cases.
     *
     * @param version New version to put in configuration file.
     *
     */
    public void setToolVersion(String version) {
        // set the field caching the tool version (to avoid file read in next reads).
        toolVersion = version;
        updateElement("configuration", "mcc_version", version);
    }

    /**
     * @brief Check if the given file is saved in the configuration file.
     *
     * @param fileName Name of the saved file.
     * @param extension Extension of the saved file.
     *
     * @return <b>boolean</b> If the file is saved or not.
     *
     */
    public boolean hasSavedFile(String fileName, String extension) {
        return tagExists("file", "name", fileName + extension);
    }

    /**
     * @brief Check if the given file exists for the given module.
     *
     * @param module The module name to check for file.
     * @param fileName Name of the saved file.
     * @param extension Extension of the saved file.
     *
     * @return <b>boolean</b> If the module's file is saved or not.
     *
     */
    public boolean hasSavedModuleFile(ModuleMode module, String fileName, String extension) {
        Element moduleNode = findModuleNode(module.getModuleType(), module.getModuleName());
        if (moduleNode != null) {
            Element el = getElement(moduleNode, "file", "name", fileName + extension);
            return el != null;
        }
        return false;
    }

    /**
     * @brief Checks if a file is modified by the user checked by its name and extension.
     *
     * @param fileName Name of the file to be checked.
     * @param extension File's extension.
     *
     * @return <b>boolean</b> True if the file is modified, False otherwise.
     */
    public boolean isModifiedByUser(String fileName, String extension) {
        // Any value other than "true" (ignoring case), and a missing file entry, both count as not
        // modified.
        String modified = getAttributeValue("file", "name", fileName + extension, "modified");
        if (modified != null) {
            return Boolean.parseBoolean(modified);
        }

        return false;
    }

    /**
     * @brief Determines if the file for given module name and extension was
     * modified by the user or not (if not found in the configuration, return true!)
     *
     * @param module The module name to check for file.
     * @param fileName The file name of the file that is checked
     * @param extension The extension of the file that is checked
     *
     * @return <b>boolean</b> true if the given module's file was modified, false otherwise
     */
    public boolean isModuleModifiedByUser(ModuleMode module, String fileName, String extension) {
        // Unlike isModifiedByUser, a missing module or file entry counts as modified, so the
        // result is true.
        Element moduleNode = findModuleNode(module.getModuleType(), module.getModuleName());
        if (moduleNode != null) {
            String modified = getAttributeValue(moduleNode, "file", "name", fileName + extension,
                                                "modified");
            if (modified != null) {
                return Boolean.parseBoolean(modified);
            }
        }

        return true;
    }

    /**
     * @brief Get the first child value of the given node name.
     *
     * @param tag Tag name to search for.
     *
     * @return <b>String</b> value of the given tag.
     *
     * @throws CorruptConfigurationFileException Invalid or corrupt configuration file.
     *
     */
    public String parseForTag(String tag) throws CorruptConfigurationFileException {
        NodeList nl = dom.getElementsByTagName(tag);
        if (nl != null && nl.getLength() == 1) {
            return nl.item(0).getFirstChild().getNodeValue();
        } else {
            throw new CorruptConfigurationFileException(
                    "Multiple instances of " + tag + " found in the xml file");
        }
    }

    /**
     * @brief Remove the manager node with the given name.
     *
     * @param managerName The name of the manager node to be removed.
     *
     * @return The list of files that were removed.
     *
     */
    public List<Pair<String, String>> removeManager(String managerName) {
        NodeList modulesNodeList = dom.getElementsByTagName("managers");
        List<Pair<String, String>> retVal = new ArrayList<>();
        if (modulesNodeList != null && modulesNodeList.getLength() == 1) {
            Element modulesNode = (Element) modulesNodeList.item(0);
            NodeList moduleElementList = modulesNode.getElementsByTagName("manager");

            if (moduleElementList != null && moduleElementList.getLength() > 0) {
                for (int i = moduleElementList.getLength() - 1; i > -1; i--) {
                    Element moduleElement = (Element) moduleElementList.item(i);
                    String attName = moduleElement.getAttribute("name");
                    if (attName != null && !attName.isEmpty() && attName.equals(managerName)) {
                        // found the node => remove it and collect its files
                        Node parentNode = moduleElement.getParentNode();
                        parentNode.removeChild(moduleElement);

                        NodeList fileNodes = moduleElement.getElementsByTagName("file");
                        if (fileNodes != null && fileNodes.getLength() > 0) {
                            for (int fileIndex = 0; fileIndex < fileNodes.getLength(); fileIndex++) {
                                Element fileElement = (Element) fileNodes.item(fileIndex);
                                String fileName = fileElement.getAttribute("name");
                                String filePath = fileElement.getAttribute("path");
                                retVal.add(new Pair<>(fileName, filePath));
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * @brief Save changes in config file.
     *
     *
     */
    public void saveConfig() {
        try {
            clean(dom.getDocumentElement());
            dom.normalizeDocument();

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            DOMSource source = new DOMSource(dom);
            StreamResult result = new StreamResult(file);

            transformer.transform(source, result);

        } catch (TransformerException ex) {
            Logger.getLogger("MCCLog").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @brief Save the current configuration in the xml file.
     *
     * @param model The device model containing the saved information.
     * @param generated Set true if all selected modules were generated with this save, else false.
     *
     * @return The list of files names and paths that were replaced in this save operation.
     *
     */
    public List<Pair<String, String>> saveConfiguration(DeviceConfigurationModel model,
                                                        boolean generated) {
        setSelectedDevice(model.getSelectedDevice());
        setToolVersion(PCGManager.getManager().getToolVersion());

        FunctionalityManager[] managers = model.getManagers();
        List<Pair<String, String>> filesToRemove = new ArrayList<>();

        // Copied so that changes to the model's own list during the saves do not affect this loop.
        List<ModuleMode> needGeneration = new ArrayList<>(model.getNeedGeneration());

        PinManager pinManager = null;
        // The pin manager is found by its exact name "Pin Manager". If no manager has that name,
        // pinManager stays null and is passed on as null.
        for (int i = 0; i < managers.length; i++) {
            if (managers[i].getManagerName().equals("Pin Manager")) {
                pinManager = (PinManager) managers[i];
                break;
            }
        }

        for (int i = 0; i < managers.length; i++) {
            // An unused manager is removed before any generation check, so its files are always
            // reported for removal.
            if (!managers[i].isUsed()) {
                // this manager wasn't enabled, remove it
                List<Pair<String, String>> managerFiles = removeManager(
                        managers[i].getManagerName());
                filesToRemove.addAll(managerFiles);
                continue;
            }
            if (!managers[i].needsGeneration()) {
                // this manager doesn't need to be saved
                continue;
            }
            ManagerSaveConfigurationData moduleConfiguration = (ManagerSaveConfigurationData) managers[i].
                    getSaveConfiguration();
            if (moduleConfiguration != null) {
                Element rootElement = getManagerNode(managers[i].getManagerName());
                // set the data in the XML file
                processManagerSaveConfigurationData(pinManager, moduleConfiguration,
                                                    rootElement, generated);
            }
        }

        for (ModuleMode module : needGeneration) {
            saveModuleConfiguration(pinManager, module, generated);
        }

        // Save gpio registers too, if gpio was in use
        ModuleMode moduleMode = model.getModule("GPIO").getUsedMode();

        if (moduleMode != null) {
            SaveConfigurationData saveConfiguration = moduleMode.getSaveConfiguration();
            if (saveConfiguration != null) {
                saveModuleConfiguration(pinManager, moduleMode, generated);
            }
        }

        // Modules that are under control are dropped, walking backwards so removals do not skip
        // entries. A saved node for such a module is then not in willGenerate and is removed as
        // well.
        List<Module> reorderedModules = ModuleUtils.reorderModules(model.getEnabledModules());
        for (int i = reorderedModules.size() - 1; i > -1; i--) {
            if (reorderedModules.get(i).isUnderControl()) {
                reorderedModules.remove(i);
            }
        }

        filesToRemove.addAll(updateSavedModules(reorderedModules));
        // The order attribute uses the full enabled list, including modules that are under
        // control, as an index starting at 0.
        updateDisplayIndex(model.getEnabledModules());

        return filesToRemove;
    }

    /**
     * @brief Save module configuration in the xml file.
     *
     * @param pinManager The pinManager for which to save the pins.
     * @param module The module to be saved.
     * @param generated Set true if config has been generated from this operation.
     *
     */
    public void saveModuleConfiguration(PinManager pinManager, ModuleMode module, boolean generated) {
        SaveConfigurationData moduleConfiguration = module.getSaveConfiguration();
        if (moduleConfiguration != null) {
            Element rootElement = getModuleNode(module.getModuleType(),
                                                module.getModuleName(),
                                                module.getModeName());
            // set the data in the XML file
            processSaveConfigurationData(pinManager, moduleConfiguration, rootElement, generated);
        }
    }

    /**
     * @brief Update the xml file with the given values.
     *
     * @param fileName - The name of the file to be updated
     * @param filePath - The path of the file to be updated
     * @param checksum - The checksum of the file
     * @param usingModule - The name of the module using this file
     * @param modifiedByUser - determines if the file was modified by user or not
     *
     */
    public void updateFile(String fileName, String filePath, long checksum,
                           String usingModule, boolean modifiedByUser) {

        if (!tagExists("file", "name", fileName)) {
            addNewFile(fileName, filePath, checksum, usingModule, modifiedByUser);
        } else {
            Element el = getElement("file", "name", fileName);
            // The regex "\\\\" matches a single backslash, so "src\\mcc\\a.c" is stored as
            // "src/mcc/a.c".
            filePath = filePath.replaceAll("\\\\", "/");
            el.setAttribute("path", filePath);
            el.setAttribute("checksum", Long.toString(checksum));
            el.setAttribute("modified", Boolean.toString(modifiedByUser));
        }
    }

    /**
     * @brief Update the xml file which manager was generated.
     *
     * @param managerName The name of the manager to be updated.
     * @param generated Flag indicating if the manager set to generate or not
     *
     */
    public void updateManagerAsGenerated(String managerName, boolean generated) {
        Element moduleNode = findManagerNode(managerName);
        if (moduleNode != null) {
            moduleNode.setAttribute("generated", Boolean.toString(generated));
        }
    }

    /**
     * @brief Update the xml file for the given manager with the given values.
     *
     * @param managerName The name of the manager to update the file
     * @param fileName - The name of the file to be updated
     * @param filePath - The path of the file to be updated
     * @param checksum - The checksum of the file
     * @param modifiedByUser - determines if the file was modified by user or not
     *
     */
    public void updateManagerFile(String managerName, String fileName, String filePath,
                                  long checksum, boolean modifiedByUser) {
        Element moduleNode = findManagerNode(managerName);

        // A manager with no node yet gets one created through getManagerNode. That is safe here
        // because a new node has no children to strip.
        if (moduleNode == null) {
            moduleNode = getManagerNode(managerName);
        }

        if (!tagExists(moduleNode, "file", "name", fileName)) {
            addNewManagerFile(moduleNode, fileName, filePath, checksum, modifiedByUser);
        } else {
            Element el = getElement(moduleNode, "file", "name", fileName);
            filePath = filePath.replaceAll("\\\\", "/");
            el.setAttribute("path", filePath);
            el.setAttribute("checksum", Long.toString(checksum));
            el.setAttribute("modified", Boolean.toString(modifiedByUser));
        }
    }

    /**
     * @brief Update the xml file which module was generated.
     *
     * @param module The module to be updated.
     * @param generated Flag indicating if the module set to generate or not
     *
     */
    public void updateModuleAsGenerated(ModuleMode module, boolean generated) {
        Element moduleNode = findModuleNode(module.getModuleType(), module.getModuleName());
        if (moduleNode != null) {
            moduleNode.setAttribute("generated", Boolean.toString(generated));
        }
    }

    /**
     * @brief Update the xml file for the given module with the given values.
     *
     * @param module The module to update the file on
     * @param fileName - The name of the file to be updated
     * @param filePath - The path of the file to be updated
     * @param checksum - The checksum of the file
     * @param modifiedByUser - determines if the file was modified by user or not
     *
     */
    public void updateModuleFile(ModuleMode module, String fileName, String filePath,
                                 long checksum, boolean modifiedByUser) {
        Element moduleNode = findModuleNode(module.getModuleType(), module.getModuleName());

        if (moduleNode != null) {
            if (!tagExists(moduleNode, "file", "name", fileName)) {
                addNewModuleFile(moduleNode, fileName, filePath, checksum, module.getModuleName(),
                                 modifiedByUser);
            } else {
                Element el = getElement(moduleNode, "file", "name", fileName);
                filePath = filePath.replaceAll("\\\\", "/");
                el.setAttribute("path", filePath);
                el.setAttribute("checksum", Long.toString(checksum));
                el.setAttribute("modified", Boolean.toString(modifiedByUser));
            }
        }
    }

    /**
     * @brief Remove the entry of the given file from the given module's files, if present.
     *
     * @param module The module owning the file
     * @param fileName - The name of the file to be removed
     *
     */
    public void removeModuleFile(ModuleMode module, String fileName) {
        Element moduleNode = findModuleNode(module.getModuleType(), module.getModuleName());
        if (moduleNode != null) {
            Element el = getElement(moduleNode, "file", "name", fileName);
            if (el != null) {
                el.getParentNode().removeChild(el);
            }
        }
    }

    /**
     * @brief Get all module's files.
     *
     * @param moduleType Module type.
     * @param oldName Module's name.
     *
     * @return The list of files and paths of the given module, if any.
     *
     */
    public List<Pair<String, String>> getModuleFiles(String moduleType, String oldName) {
        Element moduleNode = findModuleNode(moduleType, oldName);
        List<Pair<String, String>> retVal = null;
        if (moduleNode != null) {
            NodeList files = moduleNode.getElementsByTagName("file");
            if (files != null) {
                for (int i = 0; i < files.getLength(); i++) {
                    Node item = files.item(i);
                    if (item != null && item instanceof Element) {
                        Element el = (Element) item;
                        if (retVal == null) {
                            retVal = new ArrayList<>();
                        }
                        retVal.add(new Pair<>(el.getAttribute("name"), el.getAttribute("path")));
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * @brief Update the order of the given list of enabled modules.
     *
     * @param enabledModules The list of enabled modules in the configuration file.
     *
     */
    public void updateDisplayIndex(List<Module> enabledModules) {
        // take the new order
        for (int i = 0; i < enabledModules.size(); i++) {
            Module module = enabledModules.get(i);
            Element moduleElement = findModuleNode(module.getModuleType(), module.getModuleName());
            if (moduleElement != null) {
                moduleElement.setAttribute("order", Integer.toString(i));
            }
        }
    }

    /**
     * @brief Write the modules which need to be saved in the configuration file. Saved modules
     * that are not in the given list (or use another mode) are removed, the rest are reordered.
     *
     * @param willGenerate List of the modules which need to be saved.
     *
     * @return The list of files names and paths that were removed in this operation.
     *
     */
    public List<Pair<String, String>> updateSavedModules(List<Module> willGenerate) {
        List<Pair<String, String>> retVal = new ArrayList<>();
        NodeList modulesNodeList = dom.getElementsByTagName("modules");
        if (modulesNodeList != null && modulesNodeList.getLength() == 1) {
            Element modulesNode = (Element) modulesNodeList.item(0);
            NodeList moduleElementList = modulesNode.getElementsByTagName("module");
            if (moduleElementList != null
                && moduleElementList.getLength() > 0) {
                for (int i = moduleElementList.getLength() - 1; i > -1; i--) {
                    Element moduleElement = (Element) moduleElementList.item(i);
                    String attName = moduleElement.getAttribute("name");
                    String mode = moduleElement.getAttribute("mode");
                    // A missing mode compares as "", which never equals a non-empty mode name.
                    mode = mode == null ? "" : mode;
                    if (attName != null && !attName.isEmpty()) {
                        // found the node => check if it's in the list
                        boolean removed = true;
                        for (int index = 0; index < willGenerate.size(); index++) {
                            Module get = willGenerate.get(index);
                            ModuleMode usedMode = get.getUsedMode();
                            if (attName.equals(get.getModuleName())) {
                                if (usedMode != null
                                    && mode.equalsIgnoreCase(usedMode.getModeName())) {
                                    removed = false;
                                    break;
                                }
                            }
                        }

                        if (removed) {
                            Node parentNode = moduleElement.getParentNode();
                            // collect its files first
                            NodeList fileNodes = moduleElement.getElementsByTagName("file");
                            if (fileNodes != null && fileNodes.getLength() > 0) {
                                for (int fileIndex = 0; fileIndex < fileNodes.getLength();
                                     fileIndex++) {
                                    Element fileElement = (Element) fileNodes.item(fileIndex);
                                    String fileName = fileElement.getAttribute("name");
                                    String filePath = fileElement.getAttribute("path");
                                    retVal.add(new Pair<>(fileName, filePath));
                                }
                            }
                            parentNode.removeChild(moduleElement);
                        }
                    }
                }
                // obtain the first node
                Node pivotNode = modulesNode.getFirstChild();
                for (int i = 0; i < willGenerate.size(); i++) {
                    Module module = willGenerate.get(i);
                    Element moduleNode = findModuleNode(module.getModuleType(), module.
                            getModuleName());
                    // A module with no node falls into the else branch and advances the pivot. If
                    // the pivot becomes null, insertBefore appends at the end.
                    if (pivotNode != moduleNode && moduleNode != null) {
                        modulesNode.insertBefore(moduleNode, pivotNode);
                    } else if (pivotNode != null) {
                        pivotNode = pivotNode.getNextSibling();
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * @brief Add a new file to the XML configuration file.
     *
     * @param fileName File name.
     * @param filePath File path
     * @param checksum The checksum of the file
     * @param usingModule The module name which generated this file
     * @param modifiedByUser determines if the file was modified by user or not
     *
     */
    private void addNewFile(String fileName, String filePath, long checksum, String usingModule,
                            boolean modifiedByUser) {
        Element docEle = dom.getDocumentElement();

        Element filesRoot;

        NodeList nl = docEle.getElementsByTagName("files");

        // The lookup is made from the root element, so it covers every descendant named "files".
        if (nl != null && nl.getLength() == 0) {

            filesRoot = dom.createElement("files");
            docEle.appendChild(filesRoot);

        } else if (nl != null && nl.getLength() == 1) {

            filesRoot = (Element) nl.item(0);

        } else {
            Logger.getLogger("MCCLog").logp(Level.WARNING,
                    ConfigurationParser.class.getName(), "addNewFile",
                    "Multiple files nodes found in the config file.");
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    docEle.removeChild(nl.item(i));
                }
            }

            filesRoot = dom.createElement("files");
            docEle.appendChild(filesRoot);
        }

        Element createElement = dom.createElement("file");
        createElement.setAttribute("name", fileName);
        filePath = filePath.replaceAll("\\\\", "/");
        createElement.setAttribute("path", filePath);
        createElement.setAttribute("checksum", Long.toString(checksum));
        createElement.setAttribute("modified", Boolean.toString(modifiedByUser));
        filesRoot.appendChild(createElement);
    }

    /**
     * @brief Add a new manager's file to the XML configuration file.
     *
     * @param node The manager's node in the configuration file
     * @param fileName File name.
     * @param filePath File path.
     * @param checksum The checksum of the file.
     * @param modifiedByUser Determines if the file was modified by user or not.
     */
    private void addNewManagerFile(Element node, String fileName, String filePath,
                                   long checksum, boolean modifiedByUser) {
        // create new child file
        Element createElement = dom.createElement("file");
        createElement.setAttribute("name", fileName);
        filePath = filePath.replaceAll("\\\\", "/");
        createElement.setAttribute("path", filePath);
        createElement.setAttribute("checksum", Long.toString(checksum));
        createElement.setAttribute("modified", Boolean.toString(modifiedByUser));
        // add the new 'file' node to the manager root node
        node.appendChild(createElement);
    }

    /**
     * @brief Add a new module's file to the XML configuration file.
     *
     * @param node The module's node in the configuration file
     * @param fileName File name.
     * @param filePath File path.
     * @param checksum The checksum of the file.
     * @param usingModule The module who created this file.
     * @param modifiedByUser Determines if the file was modified by user or not.
     *
     */
    private void addNewModuleFile(Element node, String fileName, String filePath, long checksum,
                                  String usingModule, boolean modifiedByUser) {
        // create new child file
        Element createElement = dom.createElement("file");
        createElement.setAttribute("name", fileName);
        filePath = filePath.replaceAll("\\\\", "/");
        createElement.setAttribute("path", filePath);
        createElement.setAttribute("checksum", Long.toString(checksum));
        createElement.setAttribute("modified", Boolean.toString(modifiedByUser));
        // add the new 'file' node to the module root node
        node.appendChild(createElement);
    }

    /**
     * @brief Takes the attribute by the given names.
     *
     * @param elementName Element tag.
     * @param identifyingAttributeName Identifying attribute name.
     * @param identifyingAttributeValue Identifying attribute value.
     * @param wantedAttributeValueName Wanted attribute value.
     *
     * @return The value of the found tag attribute.
     *
     */
    private String getAttributeValue(String elementName, String identifyingAttributeName,
                                     String identifyingAttributeValue, String wantedAttributeValueName) {
        Element docEle = dom.getDocumentElement();
        NodeList nl = docEle.getElementsByTagName(elementName);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getAttribute(identifyingAttributeName).equals(identifyingAttributeValue)) {
                    return el.getAttribute(wantedAttributeValueName);
                }
            }
        }
        return null;
    }

    /**
     * @brief Takes the attribute by the given names for the given root node.
     *
     * @param node The node for which the search is made.
     * @param elementName Element tag.
     * @param identifyingAttributeName Identifying attribute name.
     * @param identifyingAttributeValue Identifying attribute value.
     * @param wantedAttributeValueName Wanted attribute value.
     *
     * @return The value of the found tag attribute.
     */
    private String getAttributeValue(Element node, String elementName,
                                     String identifyingAttributeName,
                                     String identifyingAttributeValue, String wantedAttributeValueName) {
        NodeList nl = node.getElementsByTagName(elementName);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getAttribute(identifyingAttributeName).equals(identifyingAttributeValue)) {
                    return el.getAttribute(wantedAttributeValueName);
                }
            }
        }
        return null;
    }

    /**
     * @brief Takes the element specified by tag name and attribute value.
     *
     * @param elementName Element name.
     * @param identifyingAttributeName Identifying attribute name.
     * @param identifyingAttributeValue Identifying attribute value.
     *
     * @return The element found.
     *
     */
    private Element getElement(String elementName, String identifyingAttributeName,
                               String identifyingAttributeValue) {
        Element docEle = dom.getDocumentElement();
        NodeList nl = docEle.getElementsByTagName(elementName);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getAttribute(identifyingAttributeName).equals(identifyingAttributeValue)) {
                    return el;
                }
            }
        }
        return null;
    }

    /**
     * @brief Takes the element specified by tag name and attribute value.
     *
     * @param node The node where element is search for.
     * @param elementName Element name.
     * @param identifyingAttributeName Identifying attribute name.
     * @param identifyingAttributeValue Identifying attribute value.
     *
     * @return The element found.
     *
     */
    private Element getElement(Element node, String elementName,
                               String identifyingAttributeName, String identifyingAttributeValue) {
        NodeList nl = node.getElementsByTagName(elementName);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getAttribute(identifyingAttributeName).equals(identifyingAttributeValue)) {
                    return el;
                }
            }
        }
        return null;
    }

    /**
     * @brief Process the save configuration data for a manager module.
     *
     * @param pinManager The Pin Manager to be used to save pins.
     * @param moduleConfiguration The SaveConfiguration data to be saved.
     * @param rootElement The root node corresponding to the module
     * @param generated Marked true if this data was obtained after a save.
     *
     */
    private void processManagerSaveConfigurationData(PinManager pinManager,
                                                     ManagerSaveConfigurationData moduleConfiguration,
                                                     Element rootElement,
                                                     boolean generated) {

        processSaveConfigurationData(pinManager, moduleConfiguration, rootElement, generated);

        Iterator<Pair<PCGObject, Interrupt>> interruptIterator = moduleConfiguration.
                getInterruptsIterator();

        // A null iterator means there are no interrupts to write.
        if (interruptIterator != null) {
            while (interruptIterator.hasNext()) {
                Pair<PCGObject, Interrupt> current = interruptIterator.next();
                PCGObject source = current.getValue1();
                Interrupt interrupt = current.getValue2();

                Element interruptElement = createElement("interrupt");
                interruptElement.setAttribute("name", interrupt.getName());
                interruptElement.setAttribute("module", source.getName());
                interruptElement.setAttribute("priority", interrupt.getPriority());
                rootElement.appendChild(interruptElement);
            }
        }
    }

    /**
     * @brief Process the save configuration data for a module.
     *
     * @param pinManager The Pin Manager to be used to save pins.
     * @param moduleConfiguration The SaveConfiguration data to be saved.
     * @param rootElement The root node corresponding to the module
     * @param generated Marked true if this data was obtained after a save.
     *
     * @return The module root element
     */
    private Element processSaveConfigurationData(PinManager pinManager,
                                                 SaveConfigurationData moduleConfiguration,
                                                 Element rootElement,
                                                 boolean generated) {
        // mark the module with the generated flag
        rootElement.setAttribute("generated", Boolean.toString(generated));

        // Captured before anything is added. Since the node was reduced to its "file" children,
        // this is the first kept file or null. Inserting before it keeps initializers, settings
        // and resources ahead of all file entries.
        Node fileNode = rootElement.getFirstChild();

        /* add initializers to the module node */
        Iterator<Initializer> initializerIterator = moduleConfiguration.getInitializerIterator();

        while (initializerIterator.hasNext()) {
            Initializer initializer = initializerIterator.next();

            Element initializerElement = createElement("initializer");
            initializerElement.setAttribute("name", initializer.getCustomName());
            initializerElement.setAttribute("comment", initializer.getComment());
            if (fileNode != null) {
                rootElement.insertBefore(initializerElement, fileNode);
            } else {
                rootElement.appendChild(initializerElement);
            }

            Iterator<RegisterInterface> registerIterator = initializer.getRegisters().iterator();

            while (registerIterator.hasNext()) {
                RegisterInterface register = registerIterator.next();
                Iterator<String> settingsIterator = register.getSettingsNameIterator();

                /* add all register settings */
                while (settingsIterator.hasNext()) {
                    String settingName = settingsIterator.next();

                    Element settingElement = createElement("setting");
                    settingElement.setAttribute("name", settingName);
                    settingElement.setAttribute("option", register.getSelectedOption(settingName));
                    initializerElement.appendChild(settingElement);
                }
            }

            /* add additional settings */
            Iterator<String> additionalSettingsIterator = initializer.getAdditionalSettingsIterator();

            while (additionalSettingsIterator.hasNext()) {
                String settingName = additionalSettingsIterator.next();
                // The result of this call is not used. The option is fetched again below when the
                // attribute is set.
                initializer.getAdditionalSettingOption(settingName);

                Element settingElement = createElement("additionalSetting");
                settingElement.setAttribute("name", settingName);
                settingElement.setAttribute("option", initializer.getAdditionalSettingOption(
                        settingName));
                initializerElement.appendChild(settingElement);
            }
        }

        /* add other settings */
        Iterator<KeyValuePair> settingsIterator = moduleConfiguration.getSettingsIterator();

        boolean manualPin = true;
        String pinSave = moduleConfiguration.getSavedProperty("mcc.save.pin");
        // With pin saving set to "auto" or "auto_manual", pin resources are left out of the reload
        // data. Any other value, including null, keeps manual saving.
        if ("auto".equals(pinSave) || "auto_manual".equals(pinSave)) {
            // if pin is set to auto, don't save it in reload data
            manualPin = false;
        }

        rootElement.setAttribute("reloadPin", pinSave);

        while (settingsIterator.hasNext()) {
            KeyValuePair setting = settingsIterator.next();

            String settingName = setting.getKey();
            String settingValue = setting.getValue();

            Element settingElement = createElement("setting");
            settingElement.setAttribute("name", settingName);
            settingElement.setAttribute("option", settingValue);
            if (fileNode != null) {
                rootElement.insertBefore(settingElement, fileNode);
            } else {
                rootElement.appendChild(settingElement);
            }
        }

        Iterator<KeyValuePair> resourcesIterator = moduleConfiguration.getResourcesIterator();

        while (resourcesIterator.hasNext()) {
            KeyValuePair resource = resourcesIterator.next();

            String resourceType = resource.getType();
            String resourceName = resource.getKey();
            String resourceValue = resource.getValue();

            Element resourceElement = createElement("resource");

            if (resourceType.equals("pin")) {
                // Pins are skipped in auto mode, and also when the pin manager has no pin of that
                // name. This also relies on pinManager being non-null whenever a pin resource is
                // met in manual mode.
                if (!manualPin) {
                    continue;
                }

                Pin pin = pinManager.getPin(resourceName);

                if (pin == null) {
                    continue;
                }

                // On this path manualPin is true, so complete is simply whether the resource value
                // parses as "true".
                savePin(resourceElement, pin, manualPin & Boolean.parseBoolean(resourceValue),
                        manualPin);
            } else if (resourceType.equals("module")) {
                // Module resources store only their type and name, with no value.
                resourceElement.setAttribute("type", resourceType);
                resourceElement.setAttribute("name", resourceName);
            } else {
                resourceElement.setAttribute("type", resourceType);
                resourceElement.setAttribute("name", resourceName);
                resourceElement.setAttribute("value", resourceValue);
            }

            if (fileNode != null) {
                rootElement.insertBefore(resourceElement, fileNode);
            } else {
                rootElement.appendChild(resourceElement);
            }
        }

        return rootElement;
    }

    /**
     * @brief Process the save configuration data for a pin.
     *
     * @param resourceElement Destination XML node.
     * @param pin Pin data to be saved.
     * @param complete Full pin data needs to be saved.
     * @param manual Determines if the pin was saved by the user or not.
     *
     */
    private void savePin(Element resourceElement, Pin pin, boolean complete, boolean manual) {
        resourceElement.setAttribute("type", "pin");
        resourceElement.setAttribute("name", pin.getName());
        resourceElement.setAttribute("customName", pin.getCustomName());
        resourceElement.setAttribute("function", pin.getFunctionName());

        if (complete) {
            resourceElement.setAttribute("direction", pin.getDirection().toString());
            resourceElement.setAttribute("start", Boolean.toString(pin.getStartingValue()));
            resourceElement.setAttribute("wpu", Boolean.toString(pin.isWpuEnabled()));
            resourceElement.setAttribute("digital", Boolean.toString(pin.isSetAsDigital()));
            resourceElement.setAttribute("module", pin.getUsingModule().getModuleName());
            if (pin.hasIOC()) {
                resourceElement.setAttribute("ioc", Integer.toString(pin.getIOCEdge()));
            }
        }

        // When not manual, the using module is recorded only if it exists and has a used mode.
        if (!manual) {
            Module usingModule = pin.getUsingModule();
            // TODO make sure that when reloading data, if manual pins are saved after a pin has
            // been automatically created, it will remove the auto pin and use the manual one.
            if (usingModule != null && usingModule.getUsedMode() != null) {
                resourceElement.setAttribute("module", usingModule.getModuleName());
            }
        }
    }

    /**
     * @brief Search for a tag in the xml file that has the passed attribute name set to the passed
     * value. If the tag is found, it returns true. If the tag is not found, it returns false.
     *
     * @param elementName Name to search for.
     * @param identifyingAttributeName The attribute name.
     * @param identifyingAttributeValue The attribute value.
     *
     * @return Whether the wanted element was found or not.
     *
     */
    private boolean tagExists(String elementName, String identifyingAttributeName,
                              String identifyingAttributeValue) {
        Element docEle = dom.getDocumentElement();
        NodeList nl = docEle.getElementsByTagName(elementName);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getAttribute(identifyingAttributeName).equals(identifyingAttributeValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @brief Search for a tag in the xml file that has the passed attribute name set to the passed
     * value. If the tag is found, it returns true. If the tag is not found, it returns false.
     *
     * @param node The root node to search for element.
     * @param elementName Name to search for.
     * @param identifyingAttributeName The attribute name.
     * @param identifyingAttributeValue The attribute value.
     *
     * @return Whether the wanted element was found or not.
     *
     */
    private boolean tagExists(Element node, String elementName, String identifyingAttributeName,
                              String identifyingAttributeValue) {
        NodeList nl = node.getElementsByTagName(elementName);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                if (el.getAttribute(identifyingAttributeName).equals(identifyingAttributeValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @brief Update attribute value for the given element tag.
     *
     * @param tag Tag for which change is made.
     * @param attributeName Attribute to set
     * @param newValue The value to set.
     *
     */
    private void updateElement(String tag, String attributeName, String newValue) {
        NodeList elementsByTagName = dom.getElementsByTagName(tag);
        if (elementsByTagName.getLength() == 0) {
            // save the value in a new XML element
            Element documentElement = dom.getDocumentElement();
            Element createElement = dom.createElement(tag);
            createElement.setAttribute(attributeName, newValue);
            documentElement.appendChild(createElement);
        } else {
            Element el = (Element) elementsByTagName.item(0);
            el.setAttribute(attributeName, newValue);
        }
    }
}
