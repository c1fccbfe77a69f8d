package com.microchip.crownking.edc;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.packs.PackUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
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
        this(DocumentIndex.openDoc(new edcDocumentLocator(acName, "edc:AC")));
        this.acName = acName;
        this.picName = picName;
    }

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
        Document doc = DocumentIndex.openDoc(new edcDocumentLocator(picName, "edc:PIC"));
        if (doc == null)
            throw new Anomaly("Can't find device " + picName);
        return createPICFromDocument(doc);
    }

    public PIC getPIC(String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        File file = PackUtils.getDeviceFile(picName, packName, packVendor, packVersion);
        if (file == null)
            throw new Anomaly("Can't find device " + picName + " in pack " + packVendor + "." + packName + " " + packVersion);
        return createPICFromDocument(DocumentIndex.openDoc(file), packName, packVendor, packVersion);
    }

    protected PIC createPICFromDocument(Document doc) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        PIC pic = new PIC(doc);
        pic.setAC(this);
        return pic;
    }

    protected PIC createPICFromDocument(Document doc, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        PIC pic = new PIC(doc, packName, packVendor, packVersion);
        pic.setAC(this);
        return pic;
    }
}
