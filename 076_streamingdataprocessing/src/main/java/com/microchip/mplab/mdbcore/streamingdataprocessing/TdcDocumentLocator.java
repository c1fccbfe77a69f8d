/*
 * Loads an XML document through the inherited MPLABDocumentLocator lookup, using the jar and file
 * name set at construction. CreateDocument takes the stream from locateDoc and builds a
 * namespace-aware, non-validating parser that drops comments; the entity features are set before
 * the builder is made. Any exception from locating, configuring or parsing makes it return null
 * instead of throwing, so callers must check for null.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TdcDocumentLocator extends MPLABDocumentLocator {

    private String cDefaultJarFileName = "";
    private String cDefaultFileName = "";


    public TdcDocumentLocator(String defaultJarFileName, String defaultFileName) {
        cDefaultJarFileName = defaultJarFileName.substring(0);
        cDefaultFileName = defaultFileName.substring(0);

        this.setJar(cDefaultJarFileName);
        this.setFileName(cDefaultFileName);
    }


    public Document CreateDocument() {
        Document doc;

        InputStream is;
        DocumentBuilderFactory dbf;
        DocumentBuilder db;

        try {
            is = this.locateDoc();
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringComments(true);
            dbf.setNamespaceAware(true);
            dbf.setValidating(false);
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db = dbf.newDocumentBuilder();
            doc = db.parse(is);
        } catch (Exception ex) {
            doc = null;
        }
        
        return(doc);
    }
}
