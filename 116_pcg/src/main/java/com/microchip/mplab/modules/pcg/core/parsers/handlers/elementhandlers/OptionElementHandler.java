/*
 * Turns option elements into OptionImpl entries, each holding a name, a numeric value, a
 * description and a mode, and hands them out as an array.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elementsimpl.OptionImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OptionElementHandler extends PCGBaseHandler {

    /**
     * Accumulates over every option tag seen; getOptions returns a new array on each call without
     * clearing the list.
     */
    private ArrayList<Option> currentOptionList = new ArrayList<>();

    @Override
    public void cleanUp() {
        currentOptionList = null;
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        return 1;
    }

    public Option[] getOptions() {
        return currentOptionList.toArray(new Option[currentOptionList.size()]);
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("option")) {
            String name = attributes.getValue("name");
            String valueString = attributes.getValue("value");
            // A missing value reads as "0", which the binary branch parses to 0.
            valueString = (valueString == null) ? "0" : valueString;
            int value;
            // Only a lowercase 0x prefix selects hex. For example, "0x1FF00" parses to 130816 and
            // masks to 0xFF00, which is 65280.
            if (valueString.startsWith("0x")) {
                value = Integer.parseInt(valueString.replaceFirst("0x", ""), 16); //16 is for HEX numbers
                value = value & 0xFFFF;
            } else {
                // The value is given in binary format (base 2), with whitespace removed,
                // and is cropped to 8 bits.
                valueString = valueString.replaceAll("\\s", "");
                value = Integer.parseInt(valueString, 2);
                // For example, "1 0000 0001" becomes "100000001", which is 257 and masks to 1;
                // text that is not binary throws NumberFormatException.
                value = value & 0xFF;
            }
            currentOptionList.add(new OptionImpl(name, value, attributes.getValue("description"), attributes.getValue("mode")));
            return 1;
        }
        return -1;
    }
}
