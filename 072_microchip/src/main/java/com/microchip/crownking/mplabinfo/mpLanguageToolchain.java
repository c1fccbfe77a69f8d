package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.Version;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The description of one language toolchain (a compiler plug-in), read from its toolchain
 * document in the mplab namespace (prefix mp):
 * <pre>
 * &lt;mp:languageToolchain xmlns:mp="http://crownking/mplab" mp:id="XC8" mp:name="XC8"
 *     mp:generic="false" mp:oldestknownversion="1.00" mp:supportid="device catalogue support attribute, defaults to the id"
 *     mp:runtimepropertiesclass="..." mp:versionproviderclass="..." mp:helpfileproviderclass="..."
 *     mp:licensinginfoproviderclass="..." mp:optionvalueproviderclass="..." mp:dynamiccapabilitiesproviderclass="..."&gt;
 *   &lt;mp:languageTool .../&gt;                           (any number, see mpLanguageTool)
 *   &lt;mp:configurationObject mp:id="option set id" mp:consumer="tool executable or toolchain id"
 *       mp:referenceclass="class beside the grammar" mp:grammar="grammar path" mp:history="support history path"
 *       mp:runtimepropertiesclass="..." mp:customizername="..." mp:customizerclass="..."/&gt;
 *   &lt;mp:customizerNode mp:name="..." mp:idref="..." mp:class="..."/&gt;   (the toolchain's own node)
 *   &lt;mp:errorParser mp:class="..."/&gt;  &lt;mp:capability mp:name="..." mp:value="true"/&gt;
 *   &lt;mp:makefileWriter&gt;...&lt;/mp:makefileWriter&gt;     (see MakefileWriterXML)
 * &lt;/mp:languageToolchain&gt;
 * </pre>
 * The devices a toolchain supports are those whose support element in the device catalogue
 * names the toolchain's support id.
 */
public class mpLanguageToolchain extends DeviceDendron implements OptionLanguage.Signature.Provider {

    private ClassLoader classLoader;
    private MakefileWriterXML makefileWriterInfo;
    private Map<String, DeviceSupport.ToolSupport> support = null;   // read once from the device catalogue

    public mpLanguageToolchain(Node n) throws MakefileXMLException {
        this(n, null);
    }

    /**
     * n is the toolchain document or its root element; the class loader loads the classes the
     * document names (the context class loader, else this class's loader, when null).
     */
    public mpLanguageToolchain(Node n, ClassLoader cl) throws MakefileXMLException {
        super();
        // Accepts the whole document or its root element; attributes are then read from the
        // element either way.
        node = n.getNodeType() == Node.DOCUMENT_NODE ? ((Document) n).getDocumentElement() : n;
        // Fallback order: the given loader, then the thread's context loader, then this class's
        // own loader.
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
        }
        if (cl == null) {
            cl = mpLanguageToolchain.class.getClassLoader();
        }
        classLoader = cl;
        // Only the first makefileWriter element is read, and it is parsed here, so a
        // MakefileXMLException from it fails the whole constructor; without one the info stays
        // null.
        Node writer = first(node, "makefileWriter");
        if (writer != null) {
            makefileWriterInfo = new MakefileWriterXML(writer);
            makefileWriterInfo.init();
        }
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public String getID() {
        return get("id");
    }

    public String getName() {
        return getElse("name", getID());
    }

    public boolean isGenericToolchain() {
        return getAsBooleanElse("generic", false);
    }

    public String getOldestKnownVersion() {
        return get("oldestknownversion");
    }

    public Version createVersion(String version) {
        return new Version(version);
    }

    public String getRuntimePropertiesClassName() {
        return getElse("runtimepropertiesclass", "");
    }

    public String getVersionProviderClassName() {
        return get("versionproviderclass");
    }

    public String getHelpFileProviderClassName() {
        return get("helpfileproviderclass");
    }

    public String getLicensingInfoProviderClassName() {
        return get("licensinginfoproviderclass");
    }

    public String getOptionValueProviderClassName() {
        return get("optionvalueproviderclass");
    }

    public String getDynamicCapabilitiesProviderClassName() {
        return get("dynamiccapabilitiesproviderclass");
    }

    public MakefileWriterXML getMakefileWriterInfo() {
        return makefileWriterInfo;
    }

    public Boolean hasCapability(String name) {
        // Three outcomes: null when no capability of that name is listed, else its value, true
        // when the value attribute is absent. The first matching element wins; name must not be
        // null.
        for (Node n : children(node, new SpecificNodePredicate("capability"))) {
            if (name.equals(get(n, "name"))) {
                return getAsBooleanElse(n, "value", Boolean.TRUE);
            }
        }
        return null;
    }

    public List<String> getErrorParserClassNames() {
        List<String> res = new ArrayList<String>();
        for (Node n : children(node, new SpecificNodePredicate("errorParser"))) {
            String className = get(n, "class");
            if (className != null && className.length() > 0) {
                res.add(className);
            }
        }
        return res;
    }

    // ---------------------------------------------------------------- language tools

    public List<Node> getLanguageTools() {
        return children(node, new SpecificNodePredicate("languageTool"));
    }

    /** True when the languageTool node is of the flavor given. */
    public boolean is(Node languageToolNode, String flavor) {
        // The flavor argument must not be null; a tool without a flavor attribute is never of any
        // flavor.
        return flavor.equals(get(languageToolNode, "flavor"));
    }

    /**
     * The kind number of a tool flavor: cCompiler 0, ccCompiler 1, assembler 4, linker 9,
     * archiver 10, basicCompiler 11, any other 3.
     */
    public static int kindOf(String flavor) {
        // A null or unknown flavor falls through to 3, so 2 and 5 to 8 are never returned and
        // getLanguageTool finds nothing for them.
        if ("cCompiler".equals(flavor)) {
            return 0;
        } else if ("ccCompiler".equals(flavor)) {
            return 1;
        } else if ("basicCompiler".equals(flavor)) {
            return 11;
        } else if ("assembler".equals(flavor)) {
            return 4;
        } else if ("linker".equals(flavor)) {
            return 9;
        } else if ("archiver".equals(flavor)) {
            return 10;
        }
        return 3;
    }

    /** The first languageTool node of the kind given; null when there is none. */
    public Node getLanguageTool(int kind) {
        for (Node n : getLanguageTools()) {
            // Kind 3 matches the first tool whose flavor is missing or unrecognized.
            if (kindOf(get(n, "flavor")) == kind) {
                return n;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- configuration objects

    private List<Node> getConfigurationObjects() {
        return children(node, new SpecificNodePredicate("configurationObject"));
    }

    private Node getConfigurationObject(String id) {
        for (Node n : getConfigurationObjects()) {
            // A null id matches nothing, not even a configuration object without an id.
            if (id != null && id.equals(get(n, "id"))) {
                return n;
            }
        }
        return null;
    }

    private List<String> configurationObjectAttributes(String attribute) {
        List<String> res = new ArrayList<String>();
        for (Node n : getConfigurationObjects()) {
            // Missing attributes give "" rather than being skipped, keeping the ids and consumers
            // lists index-aligned.
            res.add(getElse(n, attribute, ""));
        }
        return res;
    }

    public List<String> getConfigurationObjectIDs() {
        return configurationObjectAttributes("id");
    }

    /** Index-aligned with getConfigurationObjectIDs. */
    public List<String> getConfigurationObjectConsumers() {
        return configurationObjectAttributes("consumer");
    }

    public String getConfigurationObjectRuntimePropertiesClassName(String id) {
        Node n = getConfigurationObject(id);
        return n == null ? null : get(n, "runtimepropertiesclass");
    }

    @Override
    public OptionLanguage.Signature getSignature(String id) {
        Node n = getConfigurationObject(id);
        if (n == null) {
            return null;
        }
        // A new signature on each call; the runtime properties class comes from the configuration
        // object, not from the toolchain root.
        return new OptionLanguage.Signature(get(n, "referenceclass"), get(n, "grammar"), get(n, "runtimepropertiesclass"));
    }

    /**
     * The support history of a configuration object's options, beside its grammar; null when it
     * has none.
     */
    public InputStream openConfigurationObjectSupportHistoryStream(ClassLoader cl, String id) {
        Node n = getConfigurationObject(id);
        String history = n == null ? null : get(n, "history");
        if (history == null || history.isEmpty()) {
            return null;
        }
        // The Signature is built with the history path only to load the reference class, through
        // cl when given, else the toolchain's loader.
        Class<?> reference = new OptionLanguage.Signature(get(n, "referenceclass"), history, null).getReferenceClass(cl == null ? classLoader : cl);
        // Class.getResourceAsStream resolves a path without a leading slash against the reference
        // class's package, so the history sits beside that class.
        return reference == null ? null : reference.getResourceAsStream(history);
    }

    // ---------------------------------------------------------------- customizer nodes

    private Node getToolchainCustomizerNode() {
        return first(node, "customizerNode");
    }

    public String getToolchainCustomizerNodeName() {
        Node n = getToolchainCustomizerNode();
        // Without a customizerNode element, or without its name attribute, the toolchain's own
        // name is used; only the first such element counts.
        return n == null ? getName() : getElse(n, "name", getName());
    }

    public String getToolchainCustomizerNodeIDRef() {
        Node n = getToolchainCustomizerNode();
        return n == null ? null : get(n, "idref");
    }

    public String getToolchainCustomizerNodeClassName() {
        Node n = getToolchainCustomizerNode();
        return n == null ? null : get(n, "class");
    }

    private List<String> toolCustomizerNodes(String attribute) {
        List<String> res = new ArrayList<String>();
        for (Node n : getLanguageTools()) {
            if (has(n, "customizeridref")) { // a tool without an option set has no node
                // Filtering on customizeridref for all three lists keeps names, idrefs and class
                // names index-aligned; a missing name or class gives "".
                res.add(getElse(n, attribute, ""));
            }
        }
        return res;
    }

    /** Per language tool with an option set, in document order: the name of its customizer node. */
    public List<String> getToolCustomizerNodeNames() {
        return toolCustomizerNodes("customizername");
    }

    public List<String> getToolCustomizerNodeIDRefs() {
        return toolCustomizerNodes("customizeridref");
    }

    public List<String> getToolCustomizerNodeClassNames() {
        return toolCustomizerNodes("customizerclass");
    }

    // ---------------------------------------------------------------- device support

    private Map<String, DeviceSupport.ToolSupport> getSupportMap() {
        // Built on first use and kept; a catalogue failure leaves the devices gathered so far, and
        // that map is cached too, so the catalogue is not asked again.
        if (support == null) {
            Map<String, DeviceSupport.ToolSupport> res = new HashMap<String, DeviceSupport.ToolSupport>();
            // Devices are matched by supportid, or by the id when supportid is absent.
            String supportID = getElse("supportid", getID());
            try {
                for (DeviceSupport.Device dev : DeviceSupport.getInstance().getDevices()) {
                    DeviceSupport.ToolSupport s = dev.getFromToolToSupport().get(supportID);
                    if (s != null) {
                        res.put(dev.getName(), s);
                    }
                }
            } catch (DeviceSupportException | RuntimeException x) {
                Logger.getLogger(mpLanguageToolchain.class.getName()).log(Level.SEVERE, "mpLanguageToolchain: no device support for " + getID(), x);
            }
            support = res;
        }
        return support;
    }

    public List<String> getSupportedDevices() {
        // A copy of the keys, so callers may change it; its order follows the HashMap and is
        // unspecified.
        return new ArrayList<String>(getSupportMap().keySet());
    }

    /** The catalogue's support level of the device; RED when the catalogue names none. */
    public DeviceSupport.ToolSupport getSupport(String device, String version) {
        DeviceSupport.ToolSupport s = getSupportMap().get(device);
        // A device the catalogue doesn't list for this toolchain counts as RED rather than null.
        return s == null ? DeviceSupport.ToolSupport.RED : s;
    }
}
