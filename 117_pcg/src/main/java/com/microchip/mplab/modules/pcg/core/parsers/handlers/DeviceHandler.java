/*
 * Routes the SAX events of a device description to three sub-handlers: the modules, pins and
 * manager handlers. A start tag named device, in any case, opens a fresh ParsingLock. While that
 * lock is free, each later start tag goes to the first delegate whose startElementPCG returns 1,
 * and that delegate then gets the start and end tags nested inside it until the lock's tag
 * counting releases it. Character data and end of document go to every delegate. The getters read
 * the delegates' results and must run before cleanUp.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import static java.util.logging.Level.WARNING;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.ManagerElementHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceHandler extends PCGBaseHandler {

    private ArrayList<PCGBaseHandler> delegates;
    private ParsingLock lock;
    private ManagerElementHandler managerDelegate;
    private ModulesHandler modulesDelegate;
    private PinsHandler pinDelegate = new PinsHandler();

    public DeviceHandler() {
        modulesDelegate = new ModulesHandler();
        delegates = new ArrayList<>();
        managerDelegate = new ManagerElementHandler();
        // Delegates are offered tags in this order, so if more than one of them accepts a tag, the
        // earlier one in this list gets the lock.
        delegates.add(modulesDelegate);
        delegates.add(pinDelegate);
        delegates.add(managerDelegate);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (delegates != null) {
            for (PCGBaseHandler h : delegates) {
                h.characters(ch, start, length);
            }
        }
    }

    @Override
    public void cleanUp() {
        // Only the fields are cleared; the delegates list still holds the handlers, so characters
        // and endDocument still reach them, but the three getters throw NullPointerException
        // afterwards.
        pinDelegate = null;
        modulesDelegate = null;
        managerDelegate = null;
    }

    @Override
    public void endDocument() throws SAXException {
        for (int i = 0; i < delegates.size(); i++) {
            PCGBaseHandler hand = delegates.get(i);
            hand.endDocument();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The pluginConfiguration end tag is never forwarded; other end tags reach only the locked
        // delegate, and end tags seen while no delegate holds the lock, such as the device end
        // tag, are dropped.
        if (!qName.equals("pluginConfiguration")) {
            if (lock != null && lock.isLocked()) {
                lock.getHandler().endElementPCG(uri, localName, qName);
                lock.countEndTag(qName);
            }
        }
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        return 1;
    }

    public Map<String, ManagerData> getManagerData() {
        return managerDelegate.getManagerData();
    }

    public List<Module> getModules() {
        return modulesDelegate.getModules();
    }

    public PinImpl[] getPins() {
        return pinDelegate.getPins();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase("device")) {
            lock = new ParsingLock();
            return;
        }
        if (lock != null) {
            if (!lock.isLocked()) {
                for (PCGBaseHandler delegate : delegates) {
                    int returnValue = delegate.startElementPCG(uri, localName, qName, attributes);
                    // The start tag that wins the lock has already been passed to the delegate, so
                    // it goes to lock(delegate, qName) rather than to countStartTag.
                    if (returnValue == 1) {
                        lock.lock(delegate, qName);
                        return;
                    }
                }
            } else {
                // Nested start tags go to the locked delegate whatever it returns, and each is
                // counted with countStartTag to pair with the countEndTag call in endElement.
                lock.getHandler().startElementPCG(uri, localName, qName, attributes);
                lock.countStartTag(qName);
            }
        } else {
            Logger.getLogger("MCCLog").log(WARNING, "Tag {0} not supported as child element of tag device", qName);
        }
    }

    /**
     * Returns 1 unconditionally, as endElementPCG does, so as a nested handler this class reports
     * every tag as accepted.
     */
    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        return 1;
    }
}
