/*
 * Builds a list of Module objects from a modules element, handing every child tag to one
 * ModuleElementHandler that is reused for the whole block. The lock is taken when that handler
 * accepts a tag while the lock is free. Each time the end tags release it, the handler's getModule
 * result is appended. The list is never cleared, so several modules blocks add to the same list.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.ModuleElementHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModulesHandler extends PCGBaseHandler {

    private ParsingLock lock;
    private ModuleElementHandler moduleHandler = null;
    private List<Module> modules = new ArrayList<>();
    private boolean rootFound = false;

    @Override
    public void cleanUp() {
    }

    @Override
    public int endElementPCG(String uri, String localName, String qName) throws SAXException {
        int returnValue = 1;
        if (qName.equals("modules")) {
            rootFound = false;
            // The handler is cleaned up and dropped here, so a modules end tag without a preceding
            // modules start tag throws NullPointerException.
            moduleHandler.cleanUp();
            moduleHandler = null;
        } else if (rootFound) {
            returnValue = moduleHandler.endElementPCG(uri, localName, qName);
            if (lock.isLocked()) {
                lock.countEndTag(qName);
                if (!lock.isLocked()) {
                    if (lock.getHandler() == moduleHandler) {
                        modules.add(moduleHandler.getModule());
                    }
                }
            }
        }
        // End tags outside a modules block still return 1, unlike start tags, which return -1
        // there.
        return returnValue;
    }

    public List<Module> getModules() {
        return modules;
    }

    @Override
    public int startElementPCG(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        int returnvalue = 1;
        if (!rootFound && qName.equals("modules")) {
            rootFound = true;
            lock = new ParsingLock();
            moduleHandler = new ModuleElementHandler();
        } else if (rootFound) {
            // Unlike the other handlers, every start tag is forwarded before the lock is checked,
            // and the method returns 1 whatever the handler answers.
            int retVal = moduleHandler.startElementPCG(uri, localName, qName, attributes);
            if (!lock.isLocked()) {
                if (retVal == 1) {
                    lock.lock(moduleHandler, qName);
                }
            } else {
                lock.countStartTag(qName);
            }
        } else {
            returnvalue = -1;
        }
        return returnvalue;
    }
}
