/*
 * Gathers Module objects from a "modules" element. Its opening tag sets rootFound and creates a
 * lock and a ModuleElementHandler. Every nested start and end tag is passed to that handler, and
 * each time the lock releases, the finished module is appended to the list getModules returns.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.parsers.PCGBaseHandler;
import com.microchip.mplab.modules.pcg.core.parsers.ParsingLock;
import com.microchip.mplab.modules.pcg.core.parsers.handlers.elementhandlers.ModuleElementHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ModulesHandler extends PCGBaseHandler {

	private boolean rootFound;
	private ArrayList<Module> modules;
	private ParsingLock lock;
	private ModuleElementHandler moduleHandler;

	public ModulesHandler() {
		super();
		moduleHandler = null;
		modules = new ArrayList<>();
		rootFound = false;
	}

	@Override
	public void cleanUp() {
	}

	@Override
	public int endElementPCG(String uri, String localName, String qName)
			throws SAXException {
		int returnValue;
		if (qName.equals("modules")) {
			rootFound = false;
			// The closing "modules" tag discards the element handler; the collected list stays.
			moduleHandler.cleanUp();
			moduleHandler = null;
			returnValue = 1;
		} else {
			if (rootFound) {

				returnValue = moduleHandler.endElementPCG(uri, localName,
						qName);
				if (lock.isLocked()) {
					lock.countEndTag(qName);
					if (!lock.isLocked()
							&& lock.getHandler() == moduleHandler) {
						// Added at the end tag that frees the lock, so once per element that took
						// the lock.
						modules.add(moduleHandler.getModule());
					}
				}
			} else
				returnValue = 1;
		}

		return returnValue;
	}

	public ArrayList<Module> getModules() {
		return modules;
	}

	@Override
	public int startElementPCG(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		int retVal;
		if (!rootFound && qName.equals("modules")) {
			rootFound = true;
			lock = new ParsingLock();
			moduleHandler = new ModuleElementHandler();
			retVal = 1;
		} else {
			if (rootFound) {
				retVal = moduleHandler.startElementPCG(uri, localName, qName,
						attributes);
				if (!lock.isLocked()) {
					if (retVal == 1)
						lock.lock(moduleHandler, qName);
				} else {
					lock.countStartTag(qName);
				}
				// Inside the root every tag is reported as accepted, even when the element handler
				// returned something else.
				retVal = 1;
			} else
				retVal = -1;
		}

		return retVal;
	}

}
