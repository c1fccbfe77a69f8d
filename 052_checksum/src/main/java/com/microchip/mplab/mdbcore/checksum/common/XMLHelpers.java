package com.microchip.mplab.mdbcore.checksum.common;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM helper for the checksum code: building it sets up a namespace-aware document builder that
 * does not resolve external entities, and fails with ParserConfigurationException when the
 * platform cannot provide one.
 */
public class XMLHelpers {

    /**
     * Both entity features are switched off before the builder is made, so documents parsed with
     * it do not pull in external general or parameter entities.
     */
    public XMLHelpers() throws ParserConfigurationException {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setNamespaceAware(true);
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Builder = domFactory.newDocumentBuilder();
    }

    /**
     * Set only by the constructor, so it is never null once an instance exists.
     */
    private DocumentBuilder Builder;
}
