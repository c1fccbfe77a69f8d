/*
 * Builds a map from interrupt name to InterruptImpl out of the attributes of each interrupt
 * element; other start tags are refused with -1.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elementsimpl.InterruptImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InterruptElementHandler extends PCGBaseHandler {
    /**
     * Created on the first interrupt tag, so it stays null when none is seen; a repeated name
     * replaces the earlier entry.
     */
    private HashMap<String ,Interrupt> interruptMap;

    @Override
    public void cleanUp() {
        interruptMap = null;
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        // Returns 1 for any end tag, so a caller forwarding end tags always sees them as handled.
        return 1;
    }

    public HashMap<String ,Interrupt> getInterruptMap() {
        return interruptMap;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("interrupt")) {
            if (interruptMap == null) {
                interruptMap = new HashMap<>();
            }
            String name = attributes.getValue("name");
            String vectorStr = attributes.getValue("vector");
            // A missing vector or irq attribute becomes -1, while a present but non-numeric one
            // throws NumberFormatException from the parse; vector="12" gives 12.
            int vector = (vectorStr == null)? -1 : Integer.parseInt(vectorStr);
            
            String irqStr = attributes.getValue("irq");
            int irq = (irqStr == null)? -1 : Integer.parseInt(irqStr);
            
            interruptMap.put(name, new InterruptImpl(name, attributes.getValue("flag"),
                    attributes.getValue("enable"),
                    attributes.getValue("priority"),
                    attributes.getValue("priority_range"),
                    attributes.getValue("handler_name"),
                    attributes.getValue("description"),
                    vector,
                    irq));
            
            return 1;
        }
        
        return -1;
    }
}
