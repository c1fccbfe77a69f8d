/*
 * Gathers (name, file) pairs from device elements nested in a supportedDevices element. Two flags
 * track whether the parser is inside supportedDevices and inside a device. Start tags return 1
 * only for those two elements in that nesting, so a device tag outside supportedDevices is refused
 * with -1.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SupportedDeviceHandler extends PCGBaseHandler {

    private boolean foundDevices; // Indicates if <supportedDevices> was found
    private boolean foundDevice; // Indicates if <device> was found
    private ArrayList<Pair<String, String>> devices;

    /**
     * The constructor initializes the list. This needs to be called before the parsing happens
     */
    public SupportedDeviceHandler() {
        devices = new ArrayList<Pair<String, String>>();
    }

    @Override
    public void cleanUp() {
        // After cleanup getSupportedDevices returns null, so the list must be read before this is
        // called.
        devices = null;
    }

    @Override
    public int endElementPCG(String uri, String localName,
                             String qName) throws SAXException {
        // The supportedDevices end tag clears the flag but still returns -1, because only a device
        // end tag returns 1.
        if (foundDevices && qName.equals("supportedDevices")) {
            foundDevices = false;
        }
        if (foundDevices && foundDevice && qName.equals("device")) {
            foundDevice = false;
            return 1;
        }
        return -1;
    }

    public ArrayList<Pair<String, String>> getSupportedDevices() {
        return devices;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (!foundDevices && qName.equals("supportedDevices")) {
            foundDevices = true;
        } else if (foundDevices && qName.equals("device")) {
            foundDevice = true;
            // A device tag missing either attribute gives a null entry in its pair.
            devices.add(new Pair<String, String>(attributes.getValue("name"),
                    attributes.getValue("file")));
        } else {
            return -1;
        }
        return 1;
    }
}
