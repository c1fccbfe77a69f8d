/*
 * Adapts SAX element callbacks to PCG-specific abstract methods: startElement and endElement
 * forward every call to startElementPCG and endElementPCG, which subclasses implement. The int
 * those methods return, such as PARSE_ERROR or PARSE_PARSED, is discarded by the SAX callbacks, so
 * only a thrown SAXException reaches the parser.
 */
package com.microchip.mplab.modules.pcg.core.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class PCGBaseHandler extends DefaultHandler implements PCGParserInterface{

    /** Parsing error. */
    public static final int PARSE_ERROR = -1;

    /** Parsing finished. */
    public static final int PARSE_PARSED = 1;

    @Override
    public void endElement(String namespaceURI,
            String localName,
            String qName) throws SAXException {
        this.endElementPCG(namespaceURI, localName, qName);
    }
    
    public abstract int endElementPCG(String namespaceURI,  String localName, String qName) throws SAXException;
    
    @Override
    public void startElement(String namespaceURI,
            String localName,
            String qName,
            Attributes atts) throws SAXException {
        this.startElementPCG(namespaceURI, localName, qName, atts);
    }
    
    public abstract int startElementPCG(String namespaceURI,
            String localName,
            String qName,
            Attributes atts) throws SAXException;
    /**
     * Clean up hook; does nothing by default.
     */
    public void cleanUp() {
    }    
}
