package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackCapabilitiesProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The description of one platform tool (a hardware tool or the simulator), read from its tool
 * document in the mplab namespace (prefix mp). The root element carries the tool's attributes,
 * its children the lists:
 * <pre>
 * &lt;mp:platformTool xmlns:mp="http://crownking/mplab"
 *     mp:id="..." mp:name="..." mp:class="tool software class" mp:flavor="debugger|programmer|simulator"
 *     mp:configurationobject="option set id, defaults to mp:id" mp:vendor="..." mp:product="..."
 *     mp:usbvendorid="0x04D8" mp:emulationdescriptorpath="..." mp:executivedescriptorpath="..."
 *     mp:toolpackcapabilitiesprovider="class name"&gt;
 *   &lt;mp:usbproduct mp:id="0x8107"/&gt;                        (any number)
 *   &lt;mp:support mp:id="riced"/&gt; &lt;mp:support mp:id="ricep"/&gt;  (debugger, then programmer;
 *                                                         none: the tool's id)
 *   &lt;mp:capability mp:name="programmer-to-go" mp:value="true"/&gt;
 *   &lt;mp:optionLanguage mp:id="..." mp:referenceclass="..." mp:grammar="..." mp:runtimepropertiesclass="..."/&gt;
 * &lt;/mp:platformTool&gt;
 * </pre>
 * The support ids name the tool's attributes in the device catalogue's support elements (see
 * {@link DeviceSupport.Device#getFromToolToSupport()}).
 */
public class mpPlatformTool extends DeviceDendron implements OptionLanguage.Signature.Provider {

    /**
     * Changes an option document (a grammar) before it is decoded, e.g. by script hooks.
     */
    public interface DocumentChanger {
        Document change(Document doc);
    }

    /**
     * The signature of one of the tool's option languages. With a document changer set, the
     * grammar is parsed, changed and handed on as a new stream.
     */
    public static class OptionLanguageSignatureProxy extends OptionLanguage.Signature {

        /**
         * While null, the grammar stream is passed on unchanged.
         */
        private DocumentChanger docChanger = null;

        public OptionLanguageSignatureProxy(String referenceClassName, String intraJarGrammarPath, String runtimePropsClassName) {
            super(referenceClassName, intraJarGrammarPath, runtimePropsClassName);
        }

        public void setDocChanger(DocumentChanger docChanger) {
            this.docChanger = docChanger;
        }

        public DocumentChanger getDocChanger() {
            return docChanger;
        }

        @Override
        public InputStream openGrammarStream(ClassLoader classLoader) {
            InputStream in = super.openGrammarStream(classLoader);
            if (in == null || docChanger == null) {
                return in;
            }
            try {
                // The original stream is closed here because the caller gets a new stream built
                // from the changed document.
                Document doc = DocumentIndex.openDoc(in, true);
                in.close();
                if (doc == null) {
                    return null;
                }
                // The changer may return a different document; only its return value is written
                // out.
                doc = docChanger.change(doc);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A transformer with no stylesheet writes the DOM out unchanged as XML bytes.
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
                return new ByteArrayInputStream(out.toByteArray());
            } catch (Exception x) {
                Logger.getLogger(mpPlatformTool.class.getName()).log(Level.SEVERE, "mpPlatformTool: cannot change the option grammar " + getReferenceClassName(), x);
                // A failed change gives null, the same result as a missing grammar.
                return null;
            }
        }
    }

    private Document doc;
    private ClassLoader classLoader;
    private ToolPackCapabilitiesProvider toolPackCapabilitiesProvider = null;
    private boolean toolPackCapabilitiesProviderLoaded = false;
    /**
     * Stays null until the first call to getSupportForDebuggerAndProgrammer.
     */
    private List<Map<String, DeviceSupport.ToolSupport>> supportMaps = null;   // read once from the device catalogue

    public mpPlatformTool(Document doc) {
        this(doc, null);
    }

    public mpPlatformTool(Node n) {
        this(n, null);
    }

    /**
     * n is the tool document or its root element; the class loader loads the classes the
     * document names (the context class loader, else this class's loader, when null).
     */
    public mpPlatformTool(Node n, ClassLoader cl) {
        super();
        // Either way, node ends up as the root element, where the tool's attributes are.
        if (n.getNodeType() == Node.DOCUMENT_NODE) {
            doc = (Document) n;
            node = doc.getDocumentElement();
        } else {
            doc = n.getOwnerDocument();
            node = n;
        }
        // Falls back first to the thread's context class loader, then to this class's loader.
        if (cl == null) {
            cl = Thread.currentThread().getContextClassLoader();
        }
        if (cl == null) {
            cl = mpPlatformTool.class.getClassLoader();
        }
        classLoader = cl;
    }

    public Document getDoc() {
        return doc;
    }

    /**
     * The name of the file the document was read from, "" when unknown.
     */
    public String getFilename() {
        String uri = doc == null ? null : doc.getDocumentURI();
        if (uri == null) {
            return "";
        }
        // Keeps the part after the last '/': ".../tools/tool.xml" gives "tool.xml", and a URI
        // without '/' is kept whole.
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    public String getID() {
        return get("id");
    }

    public String getName() {
        return get("name");
    }

    public String getClassName() {
        return get("class");
    }

    public String getFlavor() {
        return get("flavor");
    }

    /**
     * The id of the tool's option set (its configuration object); the tool's id when not given.
     */
    public String getConfigurationObjectID() {
        // Null when neither configurationobject nor id is given.
        return getElse("configurationobject", getID());
    }

    public String getVendor() {
        return get("vendor");
    }

    public String getProduct() {
        return get("product");
    }

    /**
     * "" for a tool without USB.
     */
    public String getUSBVendorID() {
        return getElse("usbvendorid", "");
    }

    public List<String> getUSBProductIDs() {
        List<String> res = new ArrayList<String>();
        for (Node n : children(node, new SpecificNodePredicate("usbproduct"))) {
            String pid = get(n, "id");
            // A usbproduct element without an id is skipped.
            if (pid != null) {
                res.add(pid);
            }
        }
        return res;
    }

    public String getEmulationDescriptorPath() {
        return get("emulationdescriptorpath");
    }

    public String getExecutiveDescriptorPath() {
        return get("executivedescriptorpath");
    }

    /**
     * The value of the named capability, null when the tool does not state it.
     */
    public Boolean hasCapability(String name) {
        for (Node n : children(node, new SpecificNodePredicate("capability"))) {
            if (name.equals(get(n, "name"))) {
                // Only the first capability with that name counts. A capability with no value is
                // true; a value other than "true", "yes" or "1" is false.
                return getAsBooleanElse(n, "value", Boolean.TRUE);
            }
        }
        return null;
    }

    /**
     * The ids under which the device catalogue lists this tool's support: the debugger's first,
     * then the programmer's; the tool's id when the document names none.
     */
    private List<String> getSupportIDs() {
        List<String> res = new ArrayList<String>();
        for (Node n : children(node, new SpecificNodePredicate("support"))) {
            String id = get(n, "id");
            if (id != null) {
                res.add(id);
            }
        }
        // The tool's id is used only when no support element carries an id.
        if (res.isEmpty() && getID() != null) {
            res.add(getID());
        }
        return res;
    }

    /**
     * Device name onto support, for one support id; empty when the device catalogue can't be
     * read.
     */
    private Map<String, DeviceSupport.ToolSupport> getSupport(String supportID) {
        Map<String, DeviceSupport.ToolSupport> res = new HashMap<String, DeviceSupport.ToolSupport>();
        try {
            for (DeviceSupport.Device dev : DeviceSupport.getInstance().getDevices()) {
                DeviceSupport.ToolSupport support = dev.getFromToolToSupport().get(supportID);
                if (support != null) {
                    res.put(dev.getName(), support);
                }
            }
        } catch (DeviceSupportException | RuntimeException x) {
            Logger.getLogger(mpPlatformTool.class.getName()).log(Level.SEVERE, "mpPlatformTool: no device support for " + getID(), x);
        }
        return res;
    }

    /**
     * Device name onto this tool's support of it (the first support id's).
     */
    public Map<String, DeviceSupport.ToolSupport> getSupport() {
        List<Map<String, DeviceSupport.ToolSupport>> maps = getSupportForDebuggerAndProgrammer();
        return maps.isEmpty() ? new HashMap<String, DeviceSupport.ToolSupport>() : maps.get(0);
    }

    /**
     * One map per support id: the debugger's, then the programmer's when the tool has one.
     */
    public List<Map<String, DeviceSupport.ToolSupport>> getSupportForDebuggerAndProgrammer() {
        // Built once per tool, so changes to the catalogue made afterwards are not seen.
        if (supportMaps == null) {
            List<Map<String, DeviceSupport.ToolSupport>> res = new ArrayList<Map<String, DeviceSupport.ToolSupport>>();
            for (String id : getSupportIDs()) {
                res.add(getSupport(id));
            }
            supportMaps = res;
        }
        return supportMaps;
    }

    /**
     * The support of a device as for one support map or two (debugger, programmer), RED when the
     * device is not listed. With a debug header named, the debugging entry is the header's support
     * for the device (RED when the header does not serve it).
     */
    public List<DeviceSupport.ToolSupport> getToolSupportForDevice(String device, String header) {
        List<DeviceSupport.ToolSupport> res = new ArrayList<DeviceSupport.ToolSupport>();
        List<Map<String, DeviceSupport.ToolSupport>> maps = getSupportForDebuggerAndProgrammer();
        // Whether a device is listed depends on the first map alone: a device only the programmer
        // supports gets a single RED entry.
        if (!maps.isEmpty() && maps.get(0).containsKey(device)) {
            for (Map<String, DeviceSupport.ToolSupport> map : maps) {
                // A device missing from the programmer's map gets RED for that entry only.
                res.add(map.containsKey(device) ? map.get(device) : DeviceSupport.ToolSupport.RED);
            }
        } else {
            res.add(DeviceSupport.ToolSupport.RED);
        }
        if (header != null && !header.isEmpty()) {
            DeviceSupport.ToolSupport headerSupport = DeviceSupport.ToolSupport.RED;
            try {
                List<DeviceSupport.HeaderInfoPerDevice> infos = DeviceSupport.getInstance().getHeaderInfoListForDevice(device);
                if (infos != null) {
                    for (DeviceSupport.HeaderInfoPerDevice info : infos) {
                        // Header names match in any case; the first header entry that has a
                        // support value wins.
                        if (header.equalsIgnoreCase(info.getHeader().getName()) && info.getSupport() != null) {
                            headerSupport = info.getSupport();
                            break;
                        }
                    }
                }
            } catch (DeviceSupportException x) {
                Logger.getLogger(mpPlatformTool.class.getName()).log(Level.SEVERE, "mpPlatformTool: no header support for " + device, x);
            }
            // res holds at least one entry here, so the header's support replaces the first entry,
            // even for an unlisted device.
            res.set(0, headerSupport);
        }
        return res;
    }

    /**
     * The signature of the option language with the given id, null when the tool has none.
     * Each call gives a new signature, so a document changer set on it stays with its caller.
     */
    @Override
    public OptionLanguage.Signature getSignature(String languageID) {
        for (Node n : children(node, new SpecificNodePredicate("optionLanguage"))) {
            // A null languageID never matches.
            if (languageID != null && languageID.equals(get(n, "id"))) {
                return new OptionLanguageSignatureProxy(get(n, "referenceclass"), get(n, "grammar"), get(n, "runtimepropertiesclass"));
            }
        }
        return null;
    }

    /**
     * The tool pack capabilities named by the document, made once through the tool's class
     * loader; null when none is named or it can't be made.
     */
    public ToolPackCapabilitiesProvider getToolPackCapabilitiesProvider() {
        if (!toolPackCapabilitiesProviderLoaded) {
            // Set before the attempt, so a failed load is not retried and later calls keep getting
            // null.
            toolPackCapabilitiesProviderLoaded = true;
            String className = get("toolpackcapabilitiesprovider");
            if (className != null && !className.isEmpty()) {
                try {
                    // The class needs a no-argument constructor that can be called from here.
                    toolPackCapabilitiesProvider = (ToolPackCapabilitiesProvider) classLoader.loadClass(className).getDeclaredConstructor().newInstance();
                } catch (Exception | LinkageError x) {
                    Logger.getLogger(mpPlatformTool.class.getName()).log(Level.SEVERE, "mpPlatformTool: cannot create " + className, x);
                }
            }
        }
        return toolPackCapabilitiesProvider;
    }
}
