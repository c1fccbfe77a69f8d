/*
 * Parses a module element into a Module wrapping a ModuleDataImpl. The module start tag reads its
 * identifying attributes and creates register, property and interrupt handlers. Later start tags
 * are offered to each handler, and one that accepts is passed to a ParsingLock. While the lock
 * stays set, it counts the tags and forwards them to that handler. The module end tag builds the
 * Module from the handlers' results, resets the per-module state and leaves the result in module
 * for getModule.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ModuleDataImpl;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModuleElementHandler extends PCGBaseHandler {

    /**
     * Created once with the object and cleared at each module end, so a second module start adds
     * to an empty list.
     */
    private ArrayList<PCGBaseHandler> delegates = new ArrayList<>();
    private String moduleName;
    private String moduleType;
    private String moduleGroup;
    private String moduleSubgroup;
    private String version;
    private String revision;
    private RegisterElementHandler registerHandler;
    private PropertyElementHandler propertiesHandler;
    private InterruptElementHandler interruptsHandler;
    ParsingLock lock;
    /**
     * Holds the latest finished module and stays null until a module end tag.
     */
    Module module;

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = -1;
        if (qName.equals("module")) {

            // The handler getters return null when the module had no interrupt or property
            // children, and those nulls go into ModuleDataImpl unchanged.
            module = new Module(new ModuleDataImpl(moduleName,
                    moduleType,
                    moduleGroup,
                    moduleSubgroup,
                    version,
                    revision,
                    registerHandler.getRegisters(),
                    interruptsHandler.getInterruptMap(),
                    propertiesHandler.getPropertyMap()));
            
                delegates.clear();
                registerHandler = null;
                propertiesHandler = null;
                interruptsHandler = null;
                moduleName = null;
                moduleType = null;
                moduleGroup = null;
                moduleSubgroup = null;
                version = null;
                revision = null;
                returnValue = 1;
            } else {
                // Outside a lock, end tags return -1.
                if (lock.isLocked()) {
                    lock.countEndTag(qName);
                    returnValue = lock.getHandler().endElementPCG(uri, localName, qName);
                }
            }
        
        return returnValue;
    }

    public Module getModule() {
        return module;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int returnValue = -1;
        if (qName.equals("module")) {
            lock = new ParsingLock();

            moduleType = attributes.getValue("type");
            String name = attributes.getValue("name");
            // Without a name attribute the type doubles as the name, so type="ADC" with no name
            // gives moduleName "ADC".
            moduleName = (name == null)? moduleType : name;
            moduleGroup = attributes.getValue("group");
            moduleSubgroup = attributes.getValue("subgroup");
            revision = attributes.getValue("sub_version");
            // A missing sub_version becomes an empty string, while the other missing attributes
            // stay null.
            if (revision == null) {
                revision = "";
            }
            
            version = attributes.getValue("version");

            registerHandler = new RegisterElementHandler();
            propertiesHandler = new PropertyElementHandler();
            interruptsHandler = new InterruptElementHandler();

            delegates.add(registerHandler);
            delegates.add(propertiesHandler);
            delegates.add(interruptsHandler);
            
            returnValue = 1;
        } else {
            if (!lock.isLocked()) {
                if (!delegates.isEmpty()) {
                    // Each handler returning 1 is passed to lock.lock with the tag name.
                    for (PCGBaseHandler handler : delegates) {
                        int retVal = handler.startElementPCG(uri, localName, qName, attributes);
                        if (retVal == 1) {
                            lock.lock(handler,qName);
                            returnValue = 1;
                        }
                    }
                }
            } else {
                // While locked, the tag is counted and forwarded only to the locked handler.
                lock.countStartTag(qName);
                returnValue = lock.getHandler().startElementPCG(uri, localName, qName, attributes);
            }
        }
        
        // Logs when no handler accepted the tag and none holds the lock; a refusal from the locked
        // handler is not logged.
        if (lock == null || ((returnValue != 1) && !lock.isLocked())) {
            Logger.getLogger("MCCLog").log(WARNING, "Children of type {0} not supported as child of module elements.", qName);
        }
        
        return returnValue;
    }
}
