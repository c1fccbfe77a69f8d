/*
 * Parses manager elements into ManagerDataImpl records kept by manager name. A manager start tag
 * builds five fresh child handlers and a ParsingLock. While no child holds the lock, each later
 * start tag is offered to every handler, and one that accepts is passed to the lock. From then on
 * the lock counts the tags and routes start and end tags to that handler. The manager end tag
 * collects registers, interrupts, properties, additional properties and modules from the handlers,
 * stores the record and drops the per-manager handlers.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ManagerDataImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.ModulesHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ManagerElementHandler extends PCGBaseHandler {

    /**
     * Per-manager list of child handlers; it is rebuilt at every manager start tag and cleared
     * when the manager ends.
     */
    private ArrayList<PCGBaseHandler> delegates;
    private String managerName;
    private RegisterElementHandler registerHandler;
    private PropertyElementHandler propertiesHandler;
    private ModulesHandler modulesHandler;
    private AdditionalPropertiesHandler additionalPropertiesHandler;
    private InterruptElementHandler interruptsHandler;
    /**
     * Created on the first manager and kept across managers; a repeated manager name replaces the
     * earlier record.
     */
    private Map<String, ManagerData> managersMap;
    ParsingLock lock;

    @Override
    public void cleanUp() {
        if (delegates != null) {
            for (PCGBaseHandler delegate : delegates) {
                delegate.cleanUp();
            }
            delegates.clear();
            delegates = null;
        }
        managersMap = null;
        
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = -1;

        if (qName.equals("manager")) {
            ArrayList<Module> modules = modulesHandler.getModules();
            ManagerData module = new ManagerDataImpl(registerHandler.getRegisters(),
                    interruptsHandler.getInterruptMap(),                                                  
                    propertiesHandler.getPropertyMap(),
                    additionalPropertiesHandler.getAdditionalProperties(),
                    modules.toArray(new Module[modules.size()]));

                    // Runs only after getAdditionalProperties has been read above; reversing the
                    // order would store null for the additional properties.
                    additionalPropertiesHandler.cleanUp();
                    managersMap.put(managerName, module);

                    delegates.clear();
                    registerHandler = null;
                    propertiesHandler = null;
                    interruptsHandler = null;
                    managerName = null;
                    returnValue = 1;
        } else {
            // Outside a locked child, end tags are not handled and return -1.
            if (lock != null) {
                if (lock.isLocked()) {
                    lock.countEndTag(qName);
                    returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
                }
            }
        }

        return returnValue;
    }

    public Map<String, ManagerData> getManagerData() {
        return managersMap;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int returnValue = -1;
        if (qName.equals("manager")) {
            if (managersMap == null) {
                managersMap = new HashMap<>();
            }
            delegates = new ArrayList<>();
            // A new lock per manager, so no routing state carries over from the previous manager.
            lock = new ParsingLock();

            managerName = attributes.getValue("name");

            registerHandler = new RegisterElementHandler();
            propertiesHandler = new PropertyElementHandler();
            modulesHandler = new ModulesHandler();
            additionalPropertiesHandler = new AdditionalPropertiesHandler();
            interruptsHandler = new InterruptElementHandler();
            
            // The order decides which handler is asked first, but every handler is still asked,
            // not only the first that accepts.
            delegates.add(propertiesHandler);
            delegates.add(modulesHandler);
            delegates.add(additionalPropertiesHandler);
            delegates.add(registerHandler);
            delegates.add(interruptsHandler);
            returnValue = 1;
        } else {
            if (lock != null) {
                if (!lock.isLocked()) {
                    if (!delegates.isEmpty()) {
                        // Every handler is asked, and each one that returns 1 is passed to
                        // lock.lock with the tag name.
                        for (PCGBaseHandler handler : delegates) {
                            int retVal = handler.startElementPCG(uri, localName, qName, attributes);
                            if (retVal == 1) {
                                lock.lock(handler, qName);
                                returnValue = 1;
                            }
                        }
                    }
                } else {
                    lock.countStartTag(qName);
                    // While locked, the tag is counted on the lock and goes only to the locked
                    // handler, whose result is returned as is.
                    returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
                }
            }
        }

        // A warning is logged when no manager has started yet (lock is null) or when no handler
        // accepted the tag and none holds the lock; tags refused by a locked handler are not
        // logged.
        if (lock == null || ((returnValue != 1) && !lock.isLocked())) {
            Logger.getLogger("MCCLog").log(WARNING, "Children of type {0} not supported as child of manager elements.", qName);
        }

        return returnValue;
    }
}
