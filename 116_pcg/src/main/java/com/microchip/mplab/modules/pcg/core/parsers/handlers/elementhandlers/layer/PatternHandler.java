/*
 * Reads one pattern element into a PinPattern. The start tag resets the text and reads the exclude
 * attribute, text chunks between the tags are appended, and the end tag closes the element. Tag
 * names match in any letter case, and a pattern start tag seen while one is open is refused.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.layer;

import com.microchip.mplab.modules.pcg.core.custom.PinPattern;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PatternHandler extends PCGBaseHandler {

    /**
     * Parsed with Boolean.parseBoolean, so only "true" in any letter case sets it; a missing
     * attribute gives false.
     */
    private boolean exclude ;
    /**
     * True between the pattern start and end tags; text outside that span is ignored.
     */
    private boolean foundRoot;
    private String pattern;

    public PatternHandler()
    {
        super();
        this.exclude = false;
        this.foundRoot = false;

    }


    public void characters(char ch[], int start, int length) throws SAXException {
        if ( foundRoot == true ) {
            // The parser may split the text into several chunks, so each chunk is appended.
            String chunk = new String(ch, start, length);
            pattern = (pattern == null) ? chunk : pattern + chunk;
        }
    }


    /**
     * Clean up resources such as lists when they are no longer needed
     */
    public void cleanUp()
    {
        pattern = null;
    }


    public int endElementPCG(String uri, String localName,
            String qName)
    throws SAXException {
        if(foundRoot && qName.equalsIgnoreCase("pattern"))
        {
            foundRoot = false;
            return 1;
        }
        return -1;
    }


    public PinPattern getPinPattern()
    {
        // Missing or empty text yields null, so callers skip it; whitespace-only text is not empty
        // and still yields a pattern.
        if (pattern != null && !pattern.isEmpty()) {
            return new PinPattern(this.pattern, this.exclude);
        }
        else return null;
    }

    public int startElementPCG(String uri, String localName,
            String qName, Attributes attributes)
    throws SAXException {
        if(foundRoot == false && qName.equalsIgnoreCase("pattern") ) {
            foundRoot = true;
            pattern = null;
            String excl = attributes.getValue("exclude");
            this.exclude = Boolean.parseBoolean(excl);
            return 1;
        }
        return -1;
    }


}
