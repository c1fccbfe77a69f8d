package com.microchip.crownking.edc;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.packs.PackUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A header (debug adapter) description, root element edc:AC, through which a device is debugged:
 * getPIC reads the device the header serves and links it back to the header.
 */
public class AC extends edcDendron {
    protected String acName;
    protected String picName;

    @Deprecated
    public AC(String acName, String picName) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // When the header is not found, AC(Document) throws before the names are set.
        this(DocumentIndex.openDoc(new edcDocumentLocator(acName, "edc:AC")));
        this.acName = acName;
        this.picName = picName;
    }

    /**
     * Leaves acName and picName null; only the deprecated constructor sets them.
     */
    public AC(Document doc) throws Anomaly {
        if (doc == null)
            throw new Anomaly("Can't find the header description.");
        this.node = doc.getDocumentElement();
    }

    public String getName() {
        return acName;
    }

    public String getPICName() {
        return picName;
    }

    public PIC getPIC() throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Opens and parses the device's document on every call, giving a new PIC each time.
        Document doc = DocumentIndex.openDoc(new edcDocumentLocator(picName, "edc:PIC"));
        if (doc == null)
            throw new Anomaly("Can't find device " + picName);
        return createPICFromDocument(doc);
    }

    public PIC getPIC(String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        File file = PackUtils.getDeviceFile(picName, packName, packVendor, packVersion);
        // A missing device file is an Anomaly naming vendor.name and version.
        if (file == null)
            throw new Anomaly("Can't find device " + picName + " in pack " + packVendor + "." + packName + " " + packVersion);
        return createPICFromDocument(DocumentIndex.openDoc(file), packName, packVendor, packVersion);
    }

    protected PIC createPICFromDocument(Document doc) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        PIC pic = new PIC(doc);
        // Both overloads link the new PIC back to this header before returning it.
        pic.setAC(this);
        return pic;
    }

    protected PIC createPICFromDocument(Document doc, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        PIC pic = new PIC(doc, packName, packVendor, packVersion);
        pic.setAC(this);
        return pic;
    }
    protected MemoryPartition mainPartition;

    /**
     * The header's own memory (its ProgramSpace and DataSpace), read on first use; null when the
     * header describes neither.
     */
    public MemoryPartition getMainPartition() {
        // Built on the first call and kept. A header with neither space is not cached, so it is
        // checked again on each call.
        if (mainPartition == null) {
            List<Node> space_nodes = new ArrayList<Node>();
            Node programSpace = first(node, "ProgramSpace");
            Node dataSpace = first(node, "DataSpace");
            // ProgramSpace, when present, comes before DataSpace in the list.
            if (programSpace != null)
                space_nodes.add(programSpace);
            if (dataSpace != null)
                space_nodes.add(dataSpace);
            if (space_nodes.isEmpty())
                return null;
            // Taken from the document root, so it is found only when the root element is AC in
            // this dendron's namespace. A missing MemTraits gives a null traits argument.
            Node node_MemTraits = walk(node.getOwnerDocument(), "/AC/ArchDef/MemTraits/");
            mainPartition = new MemoryPartition(space_nodes, node_MemTraits == null ? null : new MemTraits(node_MemTraits));
        }
        return mainPartition;
    }

    /**
     * How a device is programmed through this header (its Programming element), or null.
     */
    public Programming getProgramming() {
        Node n = first(node, "Programming");
        // A new Programming is made on each call.
        return n == null ? null : new Programming(n);
    }

    /**
     * Address of the header's device-select register ("targetregisteraddr"); null when not given.
     */
    public Long getTargetRegisterAddr() {
        // Parsed by str2long, so hex needs a 0x prefix, and malformed text throws
        // NumberFormatException.
        return getAsLongElse(node, "targetregisteraddr", null);
    }

    /**
     * Address of a device-select register held in program memory ("targetregisteraddr2"); null when
     * not given.
     */
    public Long getTargetRegisterAddr2() {
        return getAsLongElse(node, "targetregisteraddr2", null);
    }
}
